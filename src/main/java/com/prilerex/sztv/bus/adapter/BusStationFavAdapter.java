/*
 * Lists favourite bus stations (BusStationFavModel) in bus_station_fav_list_item rows, each
 * showing the station name and its address. getView inflates a row and attaches a holder only when
 * there is no recycled view to reuse, then rewrites both texts from the item at the given
 * position.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusStationFavModel;

import java.util.ArrayList;

public class BusStationFavAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Stored by reference, so the adapter reads the caller's current list on every call.
	 */
	private ArrayList<BusStationFavModel> busStationFavList;

	public BusStationFavAdapter(ArrayList<BusStationFavModel> busStationFavList,Context context) {
		super();
		this.busStationFavList = busStationFavList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busStationFavList.size();
	}

	@Override
	public Object getItem(int position) {
		return busStationFavList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so an id names a slot, not a station.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStoreViewHolder busStoreViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_station_fav_list_item,
					null);
			busStoreViewHolder = new BusStoreViewHolder();
			busStoreViewHolder.stationName = (TextView) convertView.findViewById(R.id.bus_station_fav_list_item_name);
			busStoreViewHolder.discription = (TextView) convertView.findViewById(R.id.bus_station_fav_list_item_startstation);
			convertView.setTag(busStoreViewHolder);
		} else {
			busStoreViewHolder = (BusStoreViewHolder) convertView.getTag();
		}

		BusStationFavModel busStationFavModel = (BusStationFavModel) getItem(position);
		busStoreViewHolder.stationName.setText(busStationFavModel.getSName());
		// The address is written into the second text view on every call, so a recycled row never
		// keeps another station's details.
		busStoreViewHolder.discription.setText(busStationFavModel.getAddress());

		return convertView;
	}

	private static class BusStoreViewHolder {
		private TextView stationName;
		private TextView discription;
	}

}
