/*
 * Lists the bus lines serving a station (BusStationDetailModel) in bus_station_detail_list_item
 * rows, with a status text colored by how many stops away the next bus is. The branching matches
 * the nearby-line adapter, except that a negative count always shows one fixed string instead of
 * text taken from the model. Colors are resolved once in the constructor, and rows are recycled
 * through a holder kept in the view tag.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusStationDetailModel;

import java.util.ArrayList;

public class BusStationDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BusStationDetailModel> busStationList;
	/**
	 * Resolved color ints, looked up once and reused for every row.
	 */
	private int colorBlue;
	private int colorOrange;
	private int colorGray;
	
	public BusStationDetailAdapter(ArrayList<BusStationDetailModel> busStationNearbyList,Context context) {
		super();
		this.busStationList = busStationNearbyList;
		
		colorBlue = context.getResources().getColor(R.color.bus_fav_near_font_state_blue);
		colorOrange = context.getResources().getColor(R.color.bus_fav_near_font_state_orange);
		colorGray = context.getResources().getColor(R.color.bus_fav_near_font_state_gray);;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busStationList.size();
	}

	@Override
	public Object getItem(int position) {
		return busStationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStoreViewHolder busStoreViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_station_detail_list_item,null);
			busStoreViewHolder = new BusStoreViewHolder();
			busStoreViewHolder.name = (TextView) convertView.findViewById(R.id.bus_station_detail_list_item_name);
			busStoreViewHolder.distance = (TextView) convertView.findViewById(R.id.bus_station_detail_list_item_state1);
			busStoreViewHolder.state2 = (TextView) convertView.findViewById(R.id.bus_station_detail_list_item_state2);
			busStoreViewHolder.discription = (TextView) convertView.findViewById(R.id.bus_station_detail_list_item_discription);
			convertView.setTag(busStoreViewHolder);
		} else {
			busStoreViewHolder = (BusStoreViewHolder) convertView.getTag();
		}

		BusStationDetailModel busStationDetailModel = (BusStationDetailModel) getItem(position);
		busStoreViewHolder.name.setText(busStationDetailModel.getLName());
		
		// Examples: 2 gives "2站" in blue with state2 visible; 0 gives the arrival text in orange;
		// -1 or any other negative value gives the fixed text in gray, with state2 INVISIBLE so
		// its space is kept.
		if (busStationDetailModel.getDistince()>0) {
			busStoreViewHolder.state2.setVisibility(View.VISIBLE);
			busStoreViewHolder.distance.setText(busStationDetailModel.getDistince()+"站");
			busStoreViewHolder.distance.setTextColor(colorBlue);
		} else if(busStationDetailModel.getDistince() == 0){
			// Each branch resets state2's visibility along with the text and color, since the row
			// may be recycled from a different case.
			busStoreViewHolder.state2.setVisibility(View.INVISIBLE);
			busStoreViewHolder.distance.setText("即将进站");
			busStoreViewHolder.distance.setTextColor(colorOrange);
		}  else {
			busStoreViewHolder.state2.setVisibility(View.INVISIBLE);
			busStoreViewHolder.distance.setText("暂未发车");
			busStoreViewHolder.distance.setTextColor(colorGray);
		}
		
		// The direction is set whatever the distance case.
		busStoreViewHolder.discription.setText(busStationDetailModel.getLDirection());
		return convertView;
	}

	private static class BusStoreViewHolder {
		private TextView name;
		private TextView distance;
		private TextView state2;
		private TextView discription;
	}

}
