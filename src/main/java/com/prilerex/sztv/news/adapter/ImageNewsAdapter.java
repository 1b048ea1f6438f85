/*
 * Adapts image-news list items to rows with a title and a thumbnail. Tapping a row opens
 * NewsImageNewsDetailActivity with the whole item passed as a Serializable extra. ImageLoader is
 * created once per adapter and shared by all rows.
 */
package com.prilerex.sztv.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.news.NewsImageNewsDetailActivity;
import com.prilerex.sztv.news.model.ImageNewsListItemModel;
import com.prilerex.sztv.util.ImageLoader;

import java.util.List;

/** 图片新闻列表，点击一行打开该图片新闻 */
public class ImageNewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageNewsListItemModel> mList;
	private ImageLoader mImageLoader;

	public ImageNewsAdapter(Context context, List<ImageNewsListItemModel> list) {
		mContext = context;
		mList = list;
		mImageLoader = new ImageLoader(context);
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_image_news_list_item, null);
		}
		// Final so that the click listener below opens this row's item even after the view is
		// recycled for another position, because each getView call replaces the listener.
		final ImageNewsListItemModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.news_image_news_list_item_title)).setText(model.getNewsTitleString());
		ImageView image = (ImageView) convertView.findViewById(R.id.news_image_news_list_item_image);
		// A recycled row would otherwise show the previous item's image until the new one loads.
		image.setImageResource(R.drawable.news_image_default);
		// The tag holds the source the row is now meant to show; each rebind overwrites it.
		image.setTag(model.getImageSrcString());
		mImageLoader.displayImage(model.getImageSrcString(), image);
		// The listener is set on the row view itself, so tapping any part of the row opens the
		// detail.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsImageNewsDetailActivity.class);
				// The key must match what the detail activity reads.
				intent.putExtra("ImageNewsListItemModel", model);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
