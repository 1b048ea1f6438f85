/*
 * Shows one topic: a header with its image and summary, then the topic's news items; tapping an
 * item opens it in NewsContentActivity. One GET fills both the header and the list, and the header
 * is added as a non-selectable row above the adapter's items.
 */
package com.prilerex.sztv.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.news.adapter.NewsAdapter;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.ImageLoader;
import com.prilerex.sztv.util.StaticMethod;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题：图片和导语，下面是专题里的新闻，点击打开新闻
 */
public class NewsSubjectDetailActivity extends BaseActivity {
	private String mSubjectId;
	private String mSubjectTitle;
	private ArrayList<NewsModel> mNewsList = new ArrayList<NewsModel>();
	private NewsAdapter mAdapter;
	private View mHeader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.news_subject_detail_activity);
		mSubjectId = getIntent().getStringExtra("subjectId");
		mSubjectTitle = getIntent().getStringExtra("subjectTitle");
		setTitle(mSubjectTitle);
		ListView listView = (ListView) findViewById(R.id.news_subject_list);
		mHeader = LayoutInflater.from(this).inflate(R.layout.news_subject_header, null);
		// isSelectable is false, so tapping the header does not reach the item click listener.
		listView.addHeaderView(mHeader, null, false);
		mAdapter = new NewsAdapter(this, mNewsList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for the header row, so position maps to the right
				// NewsModel without subtracting 1.
				NewsModel model = (NewsModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(NewsSubjectDetailActivity.this, NewsContentActivity.class);
				intent.putExtra("newsId", model.getNewsIdString());
				intent.putExtra("newsTitle", model.getTitleString());
				intent.putExtra("channelName", mSubjectTitle);
				startActivity(intent);
			}
		});
		new GetSubjectTask().execute();
	}

	class GetSubjectTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				return HttpClientUtil.executeGet(Constant.URL + "?method=GetSubjectById&appVersion=" + Constant.appVersion
						+ "&subjectId=" + mSubjectId, null);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			if (!"".equals(result)) {
				try {
					JSONObject json = new JSONObject(result);
					backCode = Constant.NetworkFeedback.DATA_ERROR;
					// errorCode is read as an int here, so a non-numeric value throws and is
					// treated as a data error.
					if (json.getInt("errorCode") == 0) {
						JSONObject subject = json.getJSONObject("subject");
						((TextView) mHeader.findViewById(R.id.news_subject_summary)).setText(subject.getString("summary"));
						ImageView image = (ImageView) mHeader.findViewById(R.id.news_subject_image);
						// The tag is set to the same URL before displayImage is called on this
						// view.
						image.setTag(subject.getString("image"));
						new ImageLoader(NewsSubjectDetailActivity.this).displayImage(subject.getString("image"), image);
						JSONArray list = json.getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.getJSONObject(i);
							NewsModel model = new NewsModel();
							model.setNewsIdString(item.getString("newsId"));
							model.setTitleString(item.getString("title"));
							model.setContentString(item.getString("content"));
							model.setTimeString(item.getString("date"));
							JSONObject img = item.optJSONObject("image");
							// An item with no image object gets "" as its source.
							model.setImgSrcString(img == null ? "" : img.getString("src"));
							model.setType(1);
							mNewsList.add(model);
						}
						// An empty list counts as NO_DATA and shows a toast, even though the
						// header has already been filled.
						backCode = list.length() == 0 ? Constant.NetworkFeedback.NO_DATA : Constant.NetworkFeedback.SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path; if parsing fails partway, items added before the failure stay in
			// the list and are shown.
			mAdapter.notifyDataSetChanged();
			if (backCode != Constant.NetworkFeedback.SUCCESS) {
				StaticMethod.showToastShort(NewsSubjectDetailActivity.this, backCode.getValue());
			}
		}
	}
}
