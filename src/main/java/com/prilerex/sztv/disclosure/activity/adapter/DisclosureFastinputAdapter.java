/*
 * Adapter that shows each quick-tag string of the disclosure form as one text row. It keeps the
 * caller's list itself, so changes to that list appear after notifyDataSetChanged.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;

import java.util.ArrayList;

/**
 * 发爆料的快速标签
 */
public class DisclosureFastinputAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mTags;

	public DisclosureFastinputAdapter(Context context, ArrayList<String> tags) {
		mInflater = LayoutInflater.from(context);
		mTags = tags;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return mTags == null ? 0 : mTags.size();
	}

	@Override
	public Object getItem(int position) {
		return mTags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; a recycled row just gets its text
			// replaced.
			convertView = mInflater.inflate(R.layout.disclosure_fastinput_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item)).setText(mTags.get(position));
		return convertView;
	}
}
