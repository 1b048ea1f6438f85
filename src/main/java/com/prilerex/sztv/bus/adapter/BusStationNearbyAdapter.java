/*
 * Binds nearby-station models to rows that show the station name and the distance with the metre
 * suffix, for example 350 shown as 350 followed by the suffix. A row is inflated, and its two text
 * views are cached in a holder tag, only when no recycled convertView is passed in. Recycled rows
 * reuse the cached views.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusStationNearbyModel;

import java.util.ArrayList;

/**
 * Lists stations near the rider with their distance in metres.
 */
public class BusStationNearbyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BusStationNearbyModel> list;

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes are what
	 * getCount and getView see.
	 */
	public BusStationNearbyAdapter(ArrayList<BusStationNearbyModel> list,Context context) {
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
		// The position serves as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_nearby_station_layout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.bus_nearby_station_name);
			holder.discription = (TextView) convertView.findViewById(R.id.bus_nearby_station_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusStationNearbyModel model = (BusStationNearbyModel) getItem(position);
		holder.title.setText(model.getSName());
		holder.discription.setText(model.getDistance()+"米");
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView discription;
	}

}
