/*
 * Binds a list of favourite bus lines (BusLineFavModel) to rows of the bus_line_fav_list_item
 * layout, each showing the line name and its direction text. getView inflates a row and attaches a
 * view holder as its tag only when no recycled view is passed in, then fills both text views from
 * the item at that position.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusLineFavModel;

import java.util.ArrayList;

public class BusLineFavAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the caller's list directly, so later changes to it are read by the next getCount and
	 * getItem calls.
	 */
	private ArrayList<BusLineFavModel> busLineList;

	public BusLineFavAdapter(ArrayList<BusLineFavModel> busLineFavList,Context context) {
		super();
		this.busLineList = busLineFavList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busLineList.size();
	}

	@Override
	public Object getItem(int position) {
		return busLineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id is tied to where an item sits rather than to
		// the item itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStoreViewHolder busStoreViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_line_fav_list_item,
					null);
			busStoreViewHolder = new BusStoreViewHolder();
			busStoreViewHolder.lineName = (TextView) convertView.findViewById(R.id.bus_line_fav_list_item_name);
			busStoreViewHolder.discription = (TextView) convertView.findViewById(R.id.bus_line_fav_list_item_startstation);
			convertView.setTag(busStoreViewHolder);
		} else {
			// A recycled row already carries the holder set when it was inflated, so the
			// findViewById lookups are not repeated.
			busStoreViewHolder = (BusStoreViewHolder) convertView.getTag();
		}

		BusLineFavModel busLineFavModel = (BusLineFavModel) getItem(position);
		busStoreViewHolder.lineName.setText(busLineFavModel.getLName());
		// Both texts are overwritten on every call, which is what replaces a recycled row's old
		// values.
		busStoreViewHolder.discription.setText(busLineFavModel.getLDirection());

		return convertView;
	}

	private static class BusStoreViewHolder {
		private TextView lineName;
		private TextView discription;
	}

}
