/*
 * Rows for the power-cut notice list. Each item is a map whose "title", "cuttime" and "cutcontent"
 * values fill the title, time and area texts. Items are swapped in with setItems, and the caller
 * must then call notifyDataSetChanged.
 */
package com.prilerex.sztv.electricity.adapter;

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
 * 停电公示列表：每行的 title、cuttime（起止时间）、cutcontent（停电区域）
 */
public class PowerFailadapter extends BaseAdapter {
	private final Context mContext;
	private List<Map<String, String>> mItems;

	public PowerFailadapter(Context context) {
		mContext = context;
	}

	public void setItems(List<Map<String, String>> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		// Reports zero rows until setItems supplies a list.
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
			// Inflates only when no recycled row is offered. All three texts are then overwritten,
			// so a reused row shows no stale values.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.elec_powercut_item, null);
		}
		// A missing key yields null, which TextView shows as empty text.
		Map<String, String> item = mItems.get(position);
		((TextView) convertView.findViewById(R.id.elec_powercut_item_title)).setText(item.get("title"));
		((TextView) convertView.findViewById(R.id.elec_powercut_item_time)).setText(item.get("cuttime"));
		((TextView) convertView.findViewById(R.id.elec_powercut_item_area)).setText(item.get("cutcontent"));
		return convertView;
	}
}
