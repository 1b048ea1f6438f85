/*
 * Adapts water-quality notices to water_notice_item rows that show the title and date; the detail
 * address in each item is not used here. The list is held by reference, so the owner changes it
 * and then calls notifyDataSetChanged.
 */
package com.prilerex.sztv.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.water.model.NoticeItemModel;

import java.util.ArrayList;

/**
 * 水质公告列表：标题及日期
 */
public class NoticeListAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<NoticeItemModel> mList;

	public NoticeListAdapter(Context context, ArrayList<NoticeItemModel> list) {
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
		// Inflates a row only when the list view offers no recycled one; both texts are set every
		// time, so a reused row never shows stale data.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.water_notice_item, null);
		}
		NoticeItemModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.water_notice_item_title)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.water_notice_item_date)).setText(model.getDate());
		return convertView;
	}
}
