/*
 * Shows bus line search results (BusLineModel) in bus_search_line_result rows: the title is the
 * line name with a fixed suffix appended, and the second text is the line's direction. A view
 * holder kept in the row tag avoids repeating the child lookups when the list view recycles a row.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusLineModel;

import java.util.ArrayList;

public class BusLineSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BusLineModel> busLineList;

	public BusLineSearchAdapter(ArrayList<BusLineModel> busLineList,Context context) {
		super();
		// Stored by reference, so the adapter reads the caller's current list on each query.
		this.busLineList = busLineList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position is returned as the id, so ids are only stable while the list order is.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusLineSearchViewHolder busLineSearchViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_search_line_result, null);
			busLineSearchViewHolder = new BusLineSearchViewHolder();
			busLineSearchViewHolder.title = (TextView) convertView.findViewById(R.id.bus_search_line_result_list_title);
			busLineSearchViewHolder.busText = (TextView) convertView.findViewById(R.id.bus_search_line_result_list_posotion_text);
			convertView.setTag(busLineSearchViewHolder);
		} else {
			busLineSearchViewHolder = (BusLineSearchViewHolder) convertView.getTag();
		}

		BusLineModel busLineModel = (BusLineModel) getItem(position);
		// The suffix comes from this line, not from the model: a name of 12 shows as "12路".
		busLineSearchViewHolder.title.setText(busLineModel.getLName()+"路");
		busLineSearchViewHolder.busText.setText(busLineModel.getLDirection());

		return convertView;
	}
	/**
	 * Non-static inner holder, so each instance keeps a reference to the adapter that created it.
	 */
	class  BusLineSearchViewHolder{
		private TextView title;
		private TextView busText;
	}
}
