/*
 * Adapts a ChannelModel list to rows that show only each channel's title, reusing recycled row
 * views.
 */
package com.prilerex.sztv.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.news.model.ChannelModel;

import java.util.ArrayList;

/** 频道列表（“更多”频道） */
public class ChannelAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ChannelModel> mList;

	public ChannelAdapter(Context context, ArrayList<ChannelModel> list) {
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
		// The position doubles as the id; channels are not keyed by their channel id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the item layout's root layout params are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_channel_item, null);
		}
		((TextView) convertView.findViewById(R.id.news_channel_item_title)).setText(mList.get(position).getTitleString());
		return convertView;
	}
}
