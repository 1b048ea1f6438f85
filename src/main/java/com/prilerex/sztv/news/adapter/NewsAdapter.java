/*
 * Binds NewsModel rows, switching one layout between a news row (title, summary, time, optional
 * thumbnail) and a single "more" text line. Read items get a different title color, and the
 * thumbnail is hidden when there is no image source.
 */
package com.prilerex.sztv.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.ImageLoader;

import java.util.ArrayList;

/**
 * 新闻列表：type 1 为新闻（已读的标题变灰），type 3 为“更多”行（显示其内容文字）
 */
public class NewsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NewsModel> mList;
	private ImageLoader mImageLoader;

	public NewsAdapter(Context context, ArrayList<NewsModel> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, null);
		}
		NewsModel model = mList.get(position);
		View newsLayout = convertView.findViewById(R.id.news_list_item_layout);
		TextView more = (TextView) convertView.findViewById(R.id.news_list_item_more);
		// Row views are recycled between both kinds of rows, so each branch sets the visibility of
		// both parts.
		if (model.getType() == 3) {
			newsLayout.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			// The content string is shown as-is, so the activity can swap "更多" for a loading
			// message and notify.
			more.setText(model.getContentString());
			return convertView;
		}
		newsLayout.setVisibility(View.VISIBLE);
		more.setVisibility(View.GONE);
		TextView title = (TextView) convertView.findViewById(R.id.news_list_item_title);
		title.setText(model.getTitleString());
		// The read flag comes from the model; the activity sets it from the database.
		title.setTextColor(mContext.getResources().getColor(
				model.isReaded() ? R.color.news_list_readed : R.color.news_list_unread));
		((TextView) convertView.findViewById(R.id.news_list_item_content)).setText(model.getContentString());
		((TextView) convertView.findViewById(R.id.news_list_item_time)).setText(model.getTimeString());
		ImageView image = (ImageView) convertView.findViewById(R.id.news_list_item_image);
		String src = model.getImgSrcString();
		image.setTag(src);
		// An empty or null source hides the image so the text takes the full width.
		if (TextUtils.isEmpty(src)) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// A placeholder is shown until ImageLoader delivers the image for this tag.
			image.setImageResource(R.drawable.news_image_default);
			mImageLoader.displayImage(src, image);
		}
		return convertView;
	}
}
