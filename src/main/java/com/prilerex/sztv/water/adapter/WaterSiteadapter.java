/*
 * Shows payment sites as rows built from string maps keyed sitetitle, distance, siteaddress,
 * sitetel and isNear. setItems swaps in a new list without notifying, so the caller follows it
 * with notifyDataSetChanged. Until the first setItems call the adapter reports no rows.
 */
package com.prilerex.sztv.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;

import java.util.List;
import java.util.Map;

/**
 * 缴费网点列表：名称、距离、地址、电话；isNear为"1"的网点标“最近”
 */
public class WaterSiteadapter extends BaseAdapter {
	private final Context mContext;
	private List<Map<String, String>> mItems;

	public WaterSiteadapter(Context context) {
		mContext = context;
	}

	public void setItems(List<Map<String, String>> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, which covers the time before setItems is called.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.water_site_item, null);
		}
		Map<String, String> item = mItems.get(position);
		((TextView) convertView.findViewById(R.id.water_site_item_title)).setText(item.get("sitetitle"));
		((TextView) convertView.findViewById(R.id.water_site_item_distance)).setText(item.get("distance"));
		((TextView) convertView.findViewById(R.id.water_site_item_address)).setText(item.get("siteaddress"));
		((TextView) convertView.findViewById(R.id.water_site_item_tel)).setText(item.get("sitetel"));
		// Only the exact string "1" shows the nearest-site marker; a missing key or any other
		// value hides it, which also clears a marker left on a recycled row.
		convertView.findViewById(R.id.water_site_item_near).setVisibility("1".equals(item.get("isNear")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
