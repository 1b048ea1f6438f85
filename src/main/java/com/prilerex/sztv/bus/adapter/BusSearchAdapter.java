/*
 * Shows the results of one of three bus searches in bus_search_list_item rows, filling the same
 * two text views from different model getters depending on the search type. The type is fixed when
 * the adapter is built, so every row of one adapter takes the same branch, and switching search
 * type needs a new adapter. Rows are recycled through a holder kept in the view tag.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusSearchModel;

import java.util.ArrayList;

public class BusSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<BusSearchModel> busSearchList;
	/**
	 * Set once in the constructor; any value other than 1001 or 1002 falls through to the transfer
	 * case in getView.
	 */
	private int searchType;

	public BusSearchAdapter(ArrayList<BusSearchModel> busSearchList,int searchType, Context context) {
		super();
		this.busSearchList = busSearchList;
		this.searchType = searchType;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		return busSearchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStoreViewHolder busStoreViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_search_list_item,
					null);
			busStoreViewHolder = new BusStoreViewHolder();
			busStoreViewHolder.name = (TextView) convertView.findViewById(R.id.bus_search_item_name);
			busStoreViewHolder.discription = (TextView) convertView.findViewById(R.id.bus_search_item_discription);
			convertView.setTag(busStoreViewHolder);
		} else {
			// A recycled row reuses the holder attached when it was first inflated.
			busStoreViewHolder = (BusStoreViewHolder) convertView.getTag();
		}

		BusSearchModel busSearchModel = (BusSearchModel) getItem(position);
		// 1001: line search, 1002: station search, otherwise transfer search
		if (searchType == 1001) {
			busStoreViewHolder.name.setText(busSearchModel.getLineLName());
			busStoreViewHolder.discription.setText(busSearchModel.getLineLDirection());
		} else if (searchType == 1002) {
			busStoreViewHolder.name.setText(busSearchModel.getStationName());
			busStoreViewHolder.discription.setText(busSearchModel.getStationRoad());
		} else {
			busStoreViewHolder.name.setText(busSearchModel.getSwitchName());
			// The transfer case adds a fixed label in front of the address, so an address "X"
			// shows as "地址：X".
			busStoreViewHolder.discription.setText("地址："+busSearchModel.getSwitchAddress());
		}

		return convertView;
	}

	/**
	 * Static holder for the two text views every search type fills.
	 */
	private static class BusStoreViewHolder {
		private TextView name;
		private TextView discription;
	}

}
