/*
 * Feeds the main disclosure list. Each row shows title, text, creation time, reply count, author
 * and, when present, a strip of thumbnails. A video mark appears when the item has a video play
 * URL. buildImageLayout rebuilds the thumbnail strip from scratch on every bind: a video frame
 * first, then picture thumbnails, at most three tiles in all. All images load through one shared
 * FinalBitmap, with a default subject image shown while loading and on failure. A load-more footer
 * can show on the last row while setIsNeedMore allows it.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.util.DensityUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class DisclosureMainAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isNeedMore;
	private ArrayList<DisclosureModel> mListData;
	private FinalBitmap mFinalBitmap;


	/**
	 * The parameter shadows the field, hence this.mListData. The list is held by reference.
	 */
	public DisclosureMainAdapter(Context context, ArrayList<DisclosureModel> mListData) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isNeedMore = true;
		this.mListData = mListData;
		mFinalBitmap = FinalBitmap.create(context);
		mFinalBitmap.configLoadingImage(R.drawable.news_subject_default);
		mFinalBitmap.configLoadfailImage(R.drawable.news_subject_default);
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
			convertView = mInflater.inflate(R.layout.disclosure_mainlist_item, null);
			holder.mtitle = (TextView) convertView.findViewById(R.id.disclosure_list_title);
			holder.mvideo = (ImageView) convertView.findViewById(R.id.disclosure_list_videomark);
			holder.mImageLayout = (LinearLayout) convertView.findViewById(R.id.disclosure_mainlist_iamgelayout);
			holder.mcontent = (TextView) convertView.findViewById(R.id.disclosure_list_maintext);
			holder.mtotalnum = (TextView) convertView.findViewById(R.id.disclosure_pinglunnum);
			holder.musernam = (TextView) convertView.findViewById(R.id.disclosure_username);
			holder.mTime = (TextView) convertView.findViewById(R.id.disclosure_time);
			holder.mMoreLayout = (LinearLayout) convertView.findViewById(R.id.detail_morelayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DisclosureModel model = mListData.get(position);
		holder.mtitle.setText(model.getTitle());
		holder.mcontent.setText(model.getText());
		// Keeps the first 16 characters of the creation time. A shorter string throws
		// StringIndexOutOfBoundsException.
		holder.mTime.setText(model.getCreate_time().substring(0, 16));
		holder.mtotalnum.setText(String.valueOf(model.getReplynum()));
		holder.musernam.setText(model.getCreator_name());
		if (AppUtils.isBlank(model.getVideoPlayUrl())) {
			holder.mvideo.setVisibility(View.GONE);
		} else {
			holder.mvideo.setVisibility(View.VISIBLE);
		}

		// The strip is hidden only when there are no pictures and no video thumbnail. Otherwise it
		// is refilled, because a recycled row still holds the previous item's tiles.
		if (model.getPic().size() == 0 && AppUtils.isBlank(model.getVideoPicUrl())) {
			holder.mImageLayout.setVisibility(View.GONE);
		} else {
			holder.mImageLayout.setVisibility(View.VISIBLE);
			buildImageLayout(holder.mImageLayout, model);
		}

		// For example, 45 rows with isNeedMore set show the footer at position 44.
		if (position == getCount() - 1 && getCount() % 15 == 0 && isNeedMore && getCount() >= 15) {
			holder.mMoreLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mMoreLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void buildImageLayout(LinearLayout v, DisclosureModel model) {
		// Clears the tiles left over from whatever item this recycled layout showed before.
		v.removeAllViews();
		// Every tile shares these LayoutParams. Width is full with weight 1, so tiles split the
		// row equally. Height is 100dp converted to pixels. The margins of 5 are raw pixels.
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 100), 1);
		params.setMargins(5, 0, 5, 0);

		// The video tile stacks the center-cropped thumbnail and a centered, padded play icon in
		// one FrameLayout, both filling it.
		if (!TextUtils.isEmpty(model.getVideoPicUrl())) {
			FrameLayout fra = new FrameLayout(mContext);
			android.widget.LinearLayout.LayoutParams videoparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView videopic = new ImageView(mContext);
			videopic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mFinalBitmap.display(videopic, model.getVideoPicUrl());
			fra.addView(videopic, videoparams);

			ImageView video_bg = new ImageView(mContext);
			video_bg.setScaleType(ImageView.ScaleType.CENTER);
			video_bg.setPadding(10, 10, 10, 10);
			video_bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.disclose_play_vedio));
			fra.addView(video_bg, videoparams);

			v.addView(fra, params);
		}
		ArrayList<String> urls = new ArrayList<String>();
		// The cap is checked after each add: at most 2 pictures join a video tile, otherwise 3.
		// For example, 5 pictures plus a video give the video tile and the first 2 small pictures.
		for (int i = 0; i < model.getPic().size(); i++) {
			urls.add(((DisclosureModel.Pic) model.getPic().get(i)).getPicUrlSmall());
			if (!TextUtils.isEmpty(model.getVideoPicUrl())) {
				if (urls.size() == 2) {
					break;
				}
			} else {
				if (urls.size() == 3) {
					break;
				}
			}

		}

		// Each capped small-size URL gets its own center-cropped ImageView, loaded by the shared
		// FinalBitmap.
		for (String url : urls) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mFinalBitmap.display(imageView, url);
			imageView.setLayoutParams(params);
			v.addView(imageView,params);
		}

	}

	class ViewHolder {
		public TextView mtitle;
		public TextView musernam;
		public TextView mTime;
		public TextView mcontent;
		public TextView mtotalnum;
		public LinearLayout mMoreLayout;
		public ImageView mvideo;
		public LinearLayout mImageLayout;
	}
}
