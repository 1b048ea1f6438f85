/*
 * Binds comment entries to rows showing the author's avatar, name, relative time and message.
 * Tapping a row's reply icon does nothing locally. It posts a message carrying that comment's user
 * name and id to the Handler passed in, and the Handler's owner decides what happens next. Avatars
 * load through FinalBitmap, with the default user icon shown while loading and on failure. The
 * last row can show a load-more footer, governed by setIsNeedMore.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.model.DisclosureComment;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 爆料评论 ListView_Item适配器
 */
public class DisclosureCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<DisclosureComment.Comment> mListData;
	private boolean isNeedMore;
	/**
	 * Receives the reply messages built in getView. It must be non-null before any reply icon is
	 * tapped.
	 */
	private Handler mHandler;
	private FinalBitmap fb;

	public DisclosureCommentAdapter(Context context,
			ArrayList<DisclosureComment.Comment> listData,Handler handle) {
		mInflater = LayoutInflater.from(context);
		isNeedMore = true;
		mListData = listData;
		mHandler=handle;
		fb=FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
	}

	public void setIsNeedMore(boolean isNeedMore) {
		this.isNeedMore = isNeedMore;
	}

	@Override
	public int getCount() {

		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData == null ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.disclosure_list_comment_item, null);
			holder.mCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.disclosure_comment_layout);
			holder.mAuther=(TextView) convertView.findViewById(R.id.comment_item_name);
			holder.mTime=(TextView) convertView.findViewById(R.id.comment_item_time);
			holder.mComment=(TextView) convertView.findViewById(R.id.comment_item_comment);
			holder.mLine=convertView.findViewById(R.id.detail_item_line);
			holder.mMoreLayout=(LinearLayout) convertView.findViewById(R.id.detail_item_morelayout);
			holder.mReplayImageView=(ImageView) convertView.findViewById(R.id.comment_item_replay);
			holder.usericon=(CircularImage) convertView.findViewById(R.id.detail_item_usericon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DisclosureComment.Comment comment=mListData.get(position);
		
		fb.display(holder.usericon, comment.getAvatar());
		
		holder.mAuther.setText(comment.getUname());
		holder.mTime.setText(TimeUtil.getLastTime(comment.getDateline()));
		holder.mComment.setText(comment.getMessage());
		// A new listener is set on each bind, so the comment it captures is the one the row now
		// shows. On a recycled row this replaces the old listener.
		holder.mReplayImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("DisclosureCommentActivity_bundle_username",
						comment.getUname());
				// Appending an empty string turns the numeric user id into text. Receivers of a
				// message with what 0 read these two keys.
				bundle.putString("DisclosureCommentActivity_bundle_userid", comment.getUid()+"");
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		// Only a list with exactly one row hides the divider. INVISIBLE keeps its space, so the
		// row height does not change. Every other position, first and last included, shows the
		// divider.
		if (position == 0 && getCount() == 1) {
			holder.mLine.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			holder.mLine.setVisibility(View.VISIBLE);
		} else if (position == getCount() - 1) {
			holder.mLine.setVisibility(View.VISIBLE);
		} else {
			holder.mLine.setVisibility(View.VISIBLE);
		}
		// The footer shows on the last row when there are at least 15 rows, the count is a
		// multiple of 15, and isNeedMore holds. For example, 15 rows show it at position 14; 20
		// rows never show it.
		if(position==getCount()-1&&getCount()%15==0&&isNeedMore&&getCount()>=15)
		{
			holder.mMoreLayout.setVisibility(View.VISIBLE);
		}else{
			holder.mMoreLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public LinearLayout mCommentLayout;
		public TextView mAuther;
		public TextView mTime;
		public TextView mComment;
		public ImageView mReplayImageView;
		public LinearLayout mMoreLayout;
		public View mLine;
		public CircularImage usericon;
	}
}
