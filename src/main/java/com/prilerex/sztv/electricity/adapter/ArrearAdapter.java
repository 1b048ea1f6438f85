/*
 * Shows arrears with one row per ArrearModel: the month string and the owe_sum total, exactly as
 * received. The list is kept by reference, so edits to it appear after notifyDataSetChanged.
 */
package com.prilerex.sztv.electricity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.electricity.model.ArrearModel;

import java.util.List;

/**
 * 欠费列表：每行为月份及欠费总额
 */
public class ArrearAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<ArrearModel> mList;

	public ArrearAdapter(Context context, List<ArrearModel> list) {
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
			// Inflates only when no recycled row is offered. A reused row has both texts
			// overwritten below, so no old values remain.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.electricity_arrear_item, null);
		}
		// position comes from the ListView and stays below getCount, which is the list size.
		ArrearModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.electricity_arrear_item_month)).setText(model.getMonth());
		((TextView) convertView.findViewById(R.id.electricity_arrear_item_sum)).setText(model.getOwe_sum());
		return convertView;
	}
}
