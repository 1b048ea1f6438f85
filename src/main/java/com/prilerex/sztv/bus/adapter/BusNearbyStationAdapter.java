/*
 * Lists bus stations near the user (BusNearbyStationModel) in bus_nearby_station_layout rows, each
 * with a name and a distance followed by a metre unit. New rows are inflated and given a holder
 * tag, recycled rows reuse that holder, and both texts are rewritten on each call so no stale
 * values remain.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusNearbyStationModel;

import java.util.ArrayList;

public class BusNearbyStationAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so the adapter reflects the caller's current list contents.
	 */
	private ArrayList<BusNearbyStationModel> busStationDetailList;

	public BusNearbyStationAdapter(ArrayList<BusNearbyStationModel> busStationDetailList,Context context) {
		super();
		this.busStationDetailList = busStationDetailList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busStationDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return busStationDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; nothing here ties an id to a particular station.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStationDetailViewHolder busStationDetailViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_nearby_station_layout,null);
			busStationDetailViewHolder = new BusStationDetailViewHolder();
			busStationDetailViewHolder.stationName = (TextView) convertView.findViewById(R.id.bus_nearby_station_name);
			busStationDetailViewHolder.stationDistance = (TextView) convertView.findViewById(R.id.bus_nearby_station_distance);
			convertView.setTag(busStationDetailViewHolder);
		} else {
			busStationDetailViewHolder = (BusStationDetailViewHolder) convertView.getTag();
		}
		
		BusNearbyStationModel busStationDetailModel = (BusNearbyStationModel) getItem(position);
		
		busStationDetailViewHolder.stationName.setText(busStationDetailModel.getName());
		// The distance is concatenated with no formatting, so its printed form follows whatever
		// type getDistance returns; an integer 250 would show as "250米".
		busStationDetailViewHolder.stationDistance.setText(busStationDetailModel.getDistance()+"米");
		
		return convertView;
	}

	/**
	 * Non-static inner holder, so each instance keeps a reference to its adapter.
	 */
	class BusStationDetailViewHolder {
		private TextView stationName;
		private TextView stationDistance;
	}
}
