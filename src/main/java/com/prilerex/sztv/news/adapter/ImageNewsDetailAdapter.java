/*
 * Supplies one full-size picture per view for an image-news gallery. Each view pairs an ImageView
 * with a ProgressBar that ImageLoader.displayImageWithPb manages while the picture loads. Views
 * are recycled.
 */
package com.prilerex.sztv.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prilerex.sztv.R;
import com.prilerex.sztv.news.model.ImageNewsDetailModel;
import com.prilerex.sztv.util.ImageLoader;

import java.util.List;

/** 图片新闻的大图；ImageLoader把图缓存为 src.hashCode()+".png"，下载时从缓存拷贝 */
public class ImageNewsDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageNewsDetailModel> mList;
	private ImageLoader mImageLoader;

	public ImageNewsDetailAdapter(Context context, List<ImageNewsDetailModel> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_image_news_detail_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.news_image_news_detail_item_image);
		// The bar is handed to ImageLoader along with the image so it can follow the loading of
		// this source.
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.news_image_news_detail_item_progress);
		String src = mList.get(position).getSrcString();
		// The tag is replaced on every bind so the view's current source is known even when it was
		// recycled.
		image.setTag(src);
		mImageLoader.displayImageWithPb(src, image, progressBar);
		return convertView;
	}
}
