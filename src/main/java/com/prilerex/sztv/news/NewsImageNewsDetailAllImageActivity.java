/*
 * Lists the images of one image news item in a grid and hands the tapped position back to the
 * activity that started it. onCreate reads the serialized model list and the title from the
 * launching Intent. findView then builds the adapter over that list, and initView attaches the
 * adapter and the item-click listener to the grid. A tap on a cell returns its position under
 * "Index" with RESULT_OK and closes the screen.
 */
package com.prilerex.sztv.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.adapter.ImageNewsDetailAllAdapter;
import com.prilerex.sztv.news.model.ImageNewsDetailModel;

import java.util.ArrayList;
import java.util.List;

public class NewsImageNewsDetailAllImageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final String TAG = "NewsImageNewsDetailAllImageActivity";

	private GridView mGridView;
	private ImageNewsDetailAllAdapter mImageNewsDetailAdapter;

	private List<ImageNewsDetailModel> mImageNewsDetailModelList;

	private String mNewsTitleString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.news_image_news_detail_all_image_activity);
		Intent intent = getIntent();
		// The cast expects the caller to have put an ArrayList under "ImageNewsDetailModelList".
		// The list has to be read before findView, which hands it to the adapter.
		mImageNewsDetailModelList = (ArrayList<ImageNewsDetailModel>) intent
				.getSerializableExtra("ImageNewsDetailModelList");
		mNewsTitleString = intent.getStringExtra("NewsTitle");
		findView();
		// findView must run first, because initView uses the grid and the adapter that findView
		// creates.
		initView();

		setIsNeedNotNetPic(true);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		mGridView = (GridView) findViewById(R.id.news_image_news_detail_all_image_grid_view);
		mImageNewsDetailAdapter = new ImageNewsDetailAllAdapter(this,
				mImageNewsDetailModelList);
	}

	private void initView() {
		setTitle(mNewsTitleString);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mImageNewsDetailAdapter);

	}

	@Override
	public void onClick(View view) {
		// No view id is handled here, so every click falls through to default.
		switch (view.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		switch (adapterView.getId()) {
		case R.id.news_image_news_detail_all_image_grid_view:
			Intent intent = new Intent();
			// position is the zero-based index of the tapped cell among the adapter's items.
			intent.putExtra("Index", position);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

}
