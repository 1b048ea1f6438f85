/*
 * Shows a list of image URL strings as full-size, zoomable images, one per item. Each row inflates
 * a MatrixImageView with a progress bar. ImageLoader fetches the image for that row's URL and
 * drives the bar while it loads. Rows are recycled through a ViewHolder kept on the row view.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.prilerex.sztv.R;
import com.prilerex.sztv.util.ImageLoader;
import com.prilerex.sztv.util.widget.MatrixImageView;

import java.util.List;

/**
 * 爆料图片查看时的adapter
 *
 */
public class DiclosureImageDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mImageUrlList;
	private ImageLoader mImageLoader;

	/**
	 * The list is held by reference, so rows reflect later changes to it once the adapter is told
	 * the data changed.
	 */
	public DiclosureImageDetailAdapter(Context context, List<String> imageUrlList) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageUrlList = imageUrlList;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return mImageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.matrix_gallery_image_item, null);
			holder.matrixImageView = (MatrixImageView) convertView.findViewById(R.id.matrix_image);
			holder.progress=(ProgressBar) convertView.findViewById(R.id.disclosure_pic_prograss);
			// The holder goes in the keyed tag slot. The plain tag is overwritten below with the
			// image view, and the two slots do not clash.
			convertView.setTag(R.id.matrix_image, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.matrix_image);
		}

		String urlString = mImageUrlList.get(position);
		convertView.setTag(holder.matrixImageView);
		// The image view carries its row's URL as its tag, so code holding the view can read which
		// URL it was bound to.
		holder.matrixImageView.setTag(urlString);
		mImageLoader.displayImageWithPb(urlString, holder.matrixImageView,holder.progress);

		return convertView;
	}

	public static class ViewHolder{
		public MatrixImageView matrixImageView;
		public ProgressBar progress;
	}
}
