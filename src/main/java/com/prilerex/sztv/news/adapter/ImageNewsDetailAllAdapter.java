/*
 * Shows the small version of each picture of an image news item in a grid or list. Each cell
 * starts with the default drawable and then loads the small source.
 */
package com.prilerex.sztv.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.news.model.ImageNewsDetailModel;
import com.prilerex.sztv.util.ImageLoader;

import java.util.List;

/** 图片新闻全部图片的缩略图 */
public class ImageNewsDetailAllAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageNewsDetailModel> mList;
	private ImageLoader mImageLoader;

	public ImageNewsDetailAllAdapter(Context context, List<ImageNewsDetailModel> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_image_news_detail_all_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.news_image_news_detail_all_item_image);
		// The small source is used rather than the full one that ImageNewsDetailAdapter shows.
		String src = mList.get(position).getSmallSrcString();
		// This reset keeps a recycled cell from briefly showing another picture.
		image.setImageResource(R.drawable.news_image_default);
		image.setTag(src);
		mImageLoader.displayImage(src, image);
		return convertView;
	}
}
