/*
 * Shows a ranking of users by number of uploaded traffic reports: each row has the rank number,
 * nickname, avatar and report count, and the first three rows are tinted with their own colors.
 * Data arrives through setData, which replaces the list and redraws; until then the adapter
 * reports no rows. List order is taken as the ranking, so a row's position plus one is its
 * displayed rank.
 */
package com.prilerex.sztv.traffic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.model.UploadRankModel.UserInfo;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class UploadRankAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Null until setData is called; getCount and getItem treat null as an empty list.
	 */
	private List<UserInfo> data;

	private Context mContext;
	private FinalBitmap fb;

	public UploadRankAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
	}

	/**
	 * Passing null empties the list; the adapter keeps the caller's list object, not a copy.
	 */
	public void setData(List<UserInfo> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data == null ? null : data.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.traffic_rank_item, null);
			holder = new ViewHolder();
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			holder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.usericon = (CircularImage) convertView.findViewById(R.id.traffic_list_item_usericon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo info = (UserInfo) getItem(pos);
		// Evaluated left to right, so pos + 1 is added numerically before the string join:
		// position 0 shows "1".
		holder.tv_no.setText(pos + 1 + "");
		// A null or empty nickname shows the anonymous placeholder text instead.
		if (TextUtils.isEmpty(info.getNick())) {
			holder.tv_nickname.setText("匿名");
		} else {
			holder.tv_nickname.setText(info.getNick());
		}
		// Uses the placeholder head icon while loading and when the avatar URL fails.
		fb.display(holder.usericon, info.getAvatar());
		holder.tv_number.setText(info.getTraffic_count() + "条");
		
		// Rows are recycled, so rows past the top three must be set back to black or they would
		// keep a rank color.
		if (pos == 0) {
			holder.tv_no.setTextColor(mContext.getResources().getColor(R.color.rank_1));
			holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.rank_1));
			holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.rank_1));
		} else if (pos == 1) {
			holder.tv_no.setTextColor(mContext.getResources().getColor(R.color.rank_2));
			holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.rank_2));
			holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.rank_2));
		} else if (pos == 2) {
			holder.tv_no.setTextColor(mContext.getResources().getColor(R.color.rank_3));
			holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.rank_3));
			holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.rank_3));
		} else {
			holder.tv_no.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_nickname.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation and reused through the row's tag.
	 */
	private class ViewHolder {
		TextView tv_no;
		TextView tv_nickname;
		public CircularImage usericon;
		TextView tv_number;
	}

}
