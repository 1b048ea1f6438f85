/*
 * Lists saved bus items (BusStoreModel) that mix stations and lines in bus_store_list rows,
 * choosing the title format and icon for each item by its category. getView reuses recycled rows
 * through a holder stored in the tag and rebuilds both the title and the icon on every call.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusStoreModel;

import java.util.ArrayList;

public class BusLineStoreAdapter extends BaseAdapter {

	/**
	 * Category value that marks a station; every other value, including unknown ones, is drawn as
	 * a bus line.
	 */
	private final int CATEGORY_STATION = 1;
	private LayoutInflater inflater;
	private ArrayList<BusStoreModel> busStoreList;

	public BusLineStoreAdapter(ArrayList<BusStoreModel> busStoreList,Context context) {
		super();
		this.busStoreList = busStoreList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busStoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return busStoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusStoreViewHolder busStoreViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_store_list, null);
			busStoreViewHolder = new BusStoreViewHolder();
			busStoreViewHolder.title = (TextView) convertView.findViewById(R.id.bus_store_title);
			busStoreViewHolder.pic = (ImageView) convertView.findViewById(R.id.bus_store_list_image);
			convertView.setTag(busStoreViewHolder);
		} else {
			busStoreViewHolder = (BusStoreViewHolder) convertView.getTag();
		}
		
		BusStoreModel busStoreModel = (BusStoreModel) getItem(position);

		// Station example: title "A", road "B" gives "A(B)". Line example: title "5", start-end
		// "X-Y" gives "5路\tX-Y", with a tab between the line label and its endpoints.
		if (busStoreModel.getCategoty() == CATEGORY_STATION) {
			busStoreViewHolder.title.setText(busStoreModel.getTitle()+"("+busStoreModel.getRoad()+")");

			// The icon is set as the ImageView's background, not its image source; both branches
			// set it, so a recycled row never keeps the other category's icon.
			busStoreViewHolder.pic.setBackgroundResource(R.drawable.bus_ico_buspoint_on);
		} else {
			busStoreViewHolder.title.setText(busStoreModel.getTitle() + "路\t"+ busStoreModel.getStartEndStation());

			busStoreViewHolder.pic.setBackgroundResource(R.drawable.bus_ico_bus);
		}

		return convertView;
	}

	static class BusStoreViewHolder {
		private TextView title;
		private ImageView pic;
	}
}
