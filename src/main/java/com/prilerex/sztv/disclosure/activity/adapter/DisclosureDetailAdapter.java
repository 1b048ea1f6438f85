/*
 * Binds the comments under one disclosure to rows showing author, avatar, relative time, message
 * and reply count. A row's reply button opens DisclosureCommentActivity and passes it both that
 * comment and the disclosure model given to the constructor. A divider separates rows, and a
 * load-more footer can appear on the last row until setIsNeedMore(false) is called.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.activity.DisclosureCommentActivity;
import com.prilerex.sztv.disclosure.model.DisclosureComment;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 爆料详情 ListView_Item适配器
 */
public class DisclosureDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<DisclosureComment.Comment> mListData;
	/**
	 * Used to start the comment activity. No FLAG_ACTIVITY_NEW_TASK is set on the intent, so this
	 * needs to be an Activity context.
	 */
	private Context mContext;
	private boolean isNeedMore;
	/**
	 * The disclosure these comments belong to. It is attached unchanged to every reply intent.
	 */
	private DisclosureModel mModel;
    private FinalBitmap fb;
	public DisclosureDetailAdapter(Context context,
			ArrayList<DisclosureComment.Comment> listData,DisclosureModel model) {
		mInflater = LayoutInflater.from(context);
		isNeedMore = true;
		mListData = listData;
		mContext=context;
		mModel=model;
		fb=FinalBitmap.create(mContext);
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
					R.layout.disclosure_list_detail_item, null);
			holder.mAuther=(TextView) convertView.findViewById(R.id.detail_item_name);
			holder.mNum=(TextView) convertView.findViewById(R.id.detail_item_commentsize);
			holder.mTime=(TextView) convertView.findViewById(R.id.detail_item_time);
			holder.mComment=(TextView) convertView.findViewById(R.id.detail_item_comment);
			holder.mLine=convertView.findViewById(R.id.detail_item_line);
			holder.mMoreLayout=(LinearLayout) convertView.findViewById(R.id.detail_item_morelayout);
			holder.mBtn=(Button) convertView.findViewById(R.id.disclosure_detail_replay);
			holder.usericon=(CircularImage) convertView.findViewById(R.id.detail_item_usericon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DisclosureComment.Comment comment=mListData.get(position);
		
		holder.mAuther.setText(comment.getUname());
		holder.mTime.setText(TimeUtil.getLastTime(comment.getDateline()));
		holder.mComment.setText(comment.getMessage());
		holder.mNum.setText(comment.getReplyed_num());
		
		fb.display(holder.usericon, comment.getAvatar());
		// Position 0 is checked first, so a single-row list keeps its divider. Otherwise only the
		// last row hides it, and GONE also removes its space.
		if(position==0)
		{
			holder.mLine.setVisibility(View.VISIBLE);
		}else if(position==getCount()-1){
			holder.mLine.setVisibility(View.GONE);
		}else {
			holder.mLine.setVisibility(View.VISIBLE);
		}
		// Same footer rule as the other lists. For example, 30 rows show it at position 29; 29
		// rows never show it.
		if(position==getCount()-1&&getCount()%15==0&&isNeedMore&&getCount()>=15)
		{
			holder.mMoreLayout.setVisibility(View.VISIBLE);
		}else{
			holder.mMoreLayout.setVisibility(View.GONE);
		}
		// Set again on each bind, so the captured comment belongs to the row currently shown.
		holder.mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, DisclosureCommentActivity.class);
				// putExtra only accepts these objects if they are Serializable or Parcelable. The
				// key strings must match what DisclosureCommentActivity reads.
				intent.putExtra("DisclosureCommentActivity_bundle_comment", comment);
				intent.putExtra("DisclosureDetailActivity.BUNDLE_DISCLOSURE_MODEL", mModel);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public TextView mAuther;
		public TextView mTime;
		public TextView mNum;
		public TextView mComment;
		public Button mBtn;
		public LinearLayout mMoreLayout;
		public View mLine;
		public CircularImage usericon;
	}
}
