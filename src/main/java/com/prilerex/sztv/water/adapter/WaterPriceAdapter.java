/*
 * Adapts water price entries to water_search_item rows, with the usage category on the left and
 * the unit price plus a per-ton suffix on the right. The list is held by reference and read on
 * each getCount and getView call.
 */
package com.prilerex.sztv.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.water.model.WaterPriceModel;

import java.util.List;

/**
 * 水价列表：每行为用水类别及单价
 */
public class WaterPriceAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<WaterPriceModel> mList;

	public WaterPriceAdapter(Context context, List<WaterPriceModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.water_search_item, null);
		}
		WaterPriceModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.water_search_item_name)).setText(model.getType());
		((TextView) convertView.findViewById(R.id.water_search_item_value)).setText(model.getPrice() + "元/吨");
		return convertView;
	}
}
