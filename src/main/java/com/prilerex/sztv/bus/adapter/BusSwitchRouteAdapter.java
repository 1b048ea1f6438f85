/*
 * Binds transfer plans to rows with a heading and the plan's summary, reusing recycled rows
 * through a holder tag. The heading comes from the overridable title method, so a subclass can
 * change only the heading while keeping the row binding and recycling.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;

import java.util.ArrayList;

/**
 * Lists the transfer plans of a search, numbered, with each plan's summary.
 */
public class BusSwitchRouteAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BusRouteDetailModel> list;

	/**
	 * The list is held by reference; callers see their own later changes on the next redraw.
	 */
	public BusSwitchRouteAdapter(ArrayList<BusRouteDetailModel> list,Context context) {
		super();
		this.list = list;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids and are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_switch_route_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.bus_switch_route_item_title);
			holder.discription = (TextView) convertView.findViewById(R.id.bus_switch_route_item_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusRouteDetailModel model = (BusRouteDetailModel) getItem(position);
		holder.title.setText(title(model, position));
		holder.discription.setText(model.getDetail());
		return convertView;
	}

	/** The row's title: the plan's number. */
	protected String title(BusRouteDetailModel model, int position) {
		// Positions start at 0, so position 0 is labelled plan 1 and position 4 is labelled plan
		// 5.
		return "方案"+(position+1);
	}

	private static class ViewHolder {
		private TextView title;
		private TextView discription;
	}

}
