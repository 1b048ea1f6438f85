/*
 * Lists nearby bus lines (BusLineNearbyModel) in bus_line_nearby_list_item rows, giving each a
 * status text whose wording, color and companion label depend on the model's distance count. The
 * three colors are resolved once in the constructor and reused by getView for every row. Rows are
 * recycled through a view holder stored as the view's tag, and each call rewrites every field the
 * branches touch.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusLineNearbyModel;

import java.util.ArrayList;

public class BusLineNearbyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BusLineNearbyModel> busLineList;
	/**
	 * Resolved color values rather than resource ids, so getView can pass them straight to
	 * setTextColor without a resource lookup per row.
	 */
	private int colorBlue;
	private int colorOrange;
	private int colorGray;
	
	public BusLineNearbyAdapter(ArrayList<BusLineNearbyModel> busLineNearbyList,Context context) {
		super();
		this.busLineList = busLineNearbyList;
		
		colorBlue = context.getResources().getColor(R.color.bus_fav_near_font_state_blue);
		colorOrange = context.getResources().getColor(R.color.bus_fav_near_font_state_orange);
		colorGray = context.getResources().getColor(R.color.bus_fav_near_font_state_gray);;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStoreViewHolder busStoreViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_line_nearby_list_item,null);
			busStoreViewHolder = new BusStoreViewHolder();
			busStoreViewHolder.lineName = (TextView) convertView.findViewById(R.id.bus_line_nearby_list_item_name);
			busStoreViewHolder.distance = (TextView) convertView.findViewById(R.id.bus_line_nearby_list_item_state1);
			busStoreViewHolder.state2 = (TextView) convertView.findViewById(R.id.bus_line_nearby_list_item_state2);
			busStoreViewHolder.discription = (TextView) convertView.findViewById(R.id.bus_line_nearby_list_item_discription);
			convertView.setTag(busStoreViewHolder);
		} else {
			busStoreViewHolder = (BusStoreViewHolder) convertView.getTag();
		}

		BusLineNearbyModel busLineNearbyModel = (BusLineNearbyModel) getItem(position);
		busStoreViewHolder.lineName.setText(busLineNearbyModel.getLName());
		
		// Three cases by distance: 3 shows "3站" in blue with state2 visible; 0 shows the arrival
		// text in orange; any negative value shows the model's own Distince_str in gray. state2 is
		// hidden with INVISIBLE rather than GONE, so it keeps its space and the row layout does
		// not shift between cases.
		if (busLineNearbyModel.getDistince()>0) {
			busStoreViewHolder.state2.setVisibility(View.VISIBLE);
			busStoreViewHolder.distance.setText(busLineNearbyModel.getDistince()+"站");
			busStoreViewHolder.distance.setTextColor(colorBlue);
		} else if(busLineNearbyModel.getDistince()==0){
			// Each branch sets state2's visibility together with the text and color, since a
			// recycled row may come from a row that was in another case.
			busStoreViewHolder.state2.setVisibility(View.INVISIBLE);
			busStoreViewHolder.distance.setText("即将进站");
			busStoreViewHolder.distance.setTextColor(colorOrange);
		} else {
			busStoreViewHolder.state2.setVisibility(View.INVISIBLE);
			busStoreViewHolder.distance.setText(busLineNearbyModel.getDistince_str());
			busStoreViewHolder.distance.setTextColor(colorGray);
		}
		
		// Set outside the branches because the description does not depend on the distance.
		busStoreViewHolder.discription.setText(busLineNearbyModel.getVicinity_station_info());
		
		return convertView;
	}

	private static class BusStoreViewHolder {
		private TextView lineName;
		private TextView distance;
		private TextView state2;
		private TextView discription;
	}

}
