/*
 * Adapts payment records to water_search_item rows showing the payment date and the amount
 * received; the detail lines of each record are not shown here. It shares the row layout and view
 * ids with ArrearAdapter and WaterPriceAdapter.
 */
package com.prilerex.sztv.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.water.model.PayRecordModel;

import java.util.List;

/**
 * 缴费记录列表：每行为缴费日期及收款金额
 */
public class PayRecordAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<PayRecordModel> mList;

	public PayRecordAdapter(Context context, List<PayRecordModel> list) {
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
		// Reuses a recycled row when one is given; both fields are rewritten on every call, so no
		// value from an earlier position survives.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.water_search_item, null);
		}
		PayRecordModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.water_search_item_name)).setText(model.getDate());
		((TextView) convertView.findViewById(R.id.water_search_item_value)).setText(model.getMoney());
		return convertView;
	}
}
