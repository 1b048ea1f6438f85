/*
 * Turns one month's statement records into rows showing title, time and amount. getCount treats a
 * null model or a null list as zero rows, so the list never asks getItem or getView for a position
 * outside the record list.
 */
package com.prilerex.sztv.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.personal.model.PersonalOrderStatementModel;

/**
 * 对账单明细：一个月的充值、消费记录，model 为 null 时为空列表
 */
public class PersonalBillDetailAdapter extends BaseAdapter {
	private Context mContext;
	private PersonalOrderStatementModel mModel;

	public PersonalBillDetailAdapter(Context context, PersonalOrderStatementModel model) {
		mContext = context;
		mModel = model;
	}

	@Override
	public int getCount() {
		// A null model or null record list gives an empty list instead of an exception.
		return mModel == null || mModel.getList() == null ? 0 : mModel.getList().size();
	}

	@Override
	public PersonalOrderStatementModel.Record getItem(int position) {
		return mModel.getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so the parent ListView adds the row itself; a
			// recycled convertView is reused and all three texts are overwritten.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_bill_item, parent, false);
		}
		// Title and time are shown as received; the amount string gets the yuan suffix.
		PersonalOrderStatementModel.Record record = getItem(position);
		((TextView) convertView.findViewById(R.id.personal_bill_item_title)).setText(record.getTitle());
		((TextView) convertView.findViewById(R.id.personal_bill_item_time)).setText(record.getTime());
		((TextView) convertView.findViewById(R.id.personal_bill_item_money)).setText(record.getMoney() + "元");
		return convertView;
	}
}
