/*
 * Loads one news item's comments page by page into a list, with a footer row that fetches the next
 * page. The current page number is the state shared by loading and posting. Each load snapshots
 * it, and a result whose page no longer matches is dropped. A successful post clears the text box
 * and reloads from page 1, and posting needs a logged-in user.
 */
package com.prilerex.sztv.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条新闻的评论（newsType：1 新闻，5 图片新闻，6 视频新闻），分页读取，登录后可发表评论。
 */
public class NewsCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page size sent to the server; a page that comes back full is also the signal that more may
	 * exist.
	 */
	private static final int NUM_PER_PAGE = 20;

	private String mNewsId;
	private int mNewsType;
	/**
	 * Next page to request, starting at 1; it advances only after a page is parsed successfully.
	 */
	private int mPageNum = 1;
	private ArrayList<JSONObject> mComments = new ArrayList<JSONObject>();
	private CommentAdapter mAdapter = new CommentAdapter();

	private ListView mListView;
	private View mFootView;
	private TextView mEmptyView;
	private EditText mEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.news_comment_activity);
		mNewsId = getIntent().getStringExtra("newsId");
		mNewsType = getIntent().getIntExtra("newsType", 1);
		setTitle(getIntent().getStringExtra("title"));
		mListView = (ListView) findViewById(R.id.news_comment_list);
		mEmptyView = (TextView) findViewById(R.id.news_comment_empty);
		mEditText = (EditText) findViewById(R.id.news_comment_edit);
		findViewById(R.id.news_comment_submit).setOnClickListener(this);
		mFootView = LayoutInflater.from(this).inflate(R.layout.news_comment_more_layout, null);
		mFootView.setOnClickListener(this);
		// The footer is added before setAdapter so the list includes it, and the same view is
		// checked in onClick to tell a "more" tap from the submit button.
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		new GetCommentTask().execute();
	}

	@Override
	public void onClick(View v) {
		// The footer and the submit button share this handler; only the footer loads more.
		if (v == mFootView) {
			new GetCommentTask().execute();
			return;
		}
		// A userId of 0 means no one is logged in, so the user is sent to login instead of
		// posting.
		if (Constant.userId == 0) {
			StaticMethod.showToast(this, "登录后才可以发表评论");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		String comment = mEditText.getText().toString().trim();
		if ("".equals(comment)) {
			return;
		}
		// The check runs on the trimmed text; blank text returns above with no message.
		if (comment.length() > 495) {
			StaticMethod.showToastShort(this, "输入内容不能超过500字");
			return;
		}
		new SubmitTask(comment).execute();
	}

	class GetCommentTask extends AsyncTask<Void, Void, String> {
		/**
		 * Captured when the task is created, so the request and the staleness check both use the
		 * page that was current at that moment.
		 */
		private final int page = mPageNum;

		@Override
		protected String doInBackground(Void... params) {
			try {
				return HttpClientUtil.executeGet(Constant.URL + "?method=GetComentList&appVersion=" + Constant.appVersion
						+ "&type=" + mNewsType + "&relateId=" + mNewsId + "&numPerPage=" + NUM_PER_PAGE
						+ "&requiredPage=" + page, null);
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Example: two quick footer taps both request page 2; the first success sets mPageNum
			// to 3, so the second result is dropped instead of adding page 2 again. A reload after
			// posting also drops any page still in flight.
			if (page != mPageNum) {
				return;
			}
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			int count = 0;
			// "" means the request failed; a body that parses but lacks errorCode "0" counts as a
			// data error.
			if (!"".equals(result)) {
				try {
					JSONObject json = new JSONObject(result);
					backCode = Constant.NetworkFeedback.DATA_ERROR;
					if ("0".equals(json.getString("errorCode"))) {
						JSONArray list = json.getJSONArray("list");
						// A page-1 result replaces the list, which is how the reload after posting
						// removes stale comments.
						if (page == 1) {
							mComments.clear();
						}
						count = list.length();
						for (int i = 0; i < count; i++) {
							mComments.add(list.getJSONObject(i));
						}
						// Set from the snapshot rather than incremented, so the next page number
						// always follows the page that actually arrived.
						mPageNum = page + 1;
						backCode = Constant.NetworkFeedback.SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mAdapter.notifyDataSetChanged();
			// Shown only after a full page of 20; a shorter page, a failure or a stale result
			// hides it.
			mFootView.setVisibility(count == NUM_PER_PAGE ? View.VISIBLE : View.GONE);
			// The empty hint appears only when a successful load left no comments, never after a
			// failed one.
			mEmptyView.setVisibility(mComments.size() == 0 && backCode == Constant.NetworkFeedback.SUCCESS ? View.VISIBLE
					: View.GONE);
			if (backCode != Constant.NetworkFeedback.SUCCESS) {
				StaticMethod.showToastShort(NewsCommentActivity.this, backCode.getValue());
			}
		}
	}

	class SubmitTask extends AsyncTask<Void, Void, String> {
		private final String comment;

		SubmitTask(String comment) {
			this.comment = comment;
		}

		@Override
		protected String doInBackground(Void... params) {
			// The comment text is URL-encoded because it is placed in a GET query string; the
			// other values are added as they are.
			String url = Constant.URL + "?method=SaveComent&appVersion=" + Constant.appVersion + "&type=" + mNewsType
					+ "&relateId=" + mNewsId + "&userId=" + Constant.userId + "&comment=" + URLEncoder.encode(comment);
			// 新浪用户附带用户名
			if (1 == Constant.loginType) {
				url += "&username=" + URLEncoder.encode(Constant.sinaUserName);
			}
			try {
				JSONObject json = new JSONObject(HttpClientUtil.executeGet(url, null));
				// Returns null on success and otherwise a message; IO and parse failures map to
				// the shared network and data error texts.
				return "0".equals(json.getString("errorCode")) ? null : json.getString("errorMessage");
			} catch (IOException e) {
				return Constant.NetworkFeedback.NETWORK_FAILED.getValue();
			} catch (JSONException e) {
				return Constant.NetworkFeedback.DATA_ERROR.getValue();
			}
		}

		@Override
		protected void onPostExecute(String error) {
			if (error != null) {
				StaticMethod.showToastShort(NewsCommentActivity.this, error);
				return;
			}
			mEditText.setText("");
			StaticMethod.showToastShort(NewsCommentActivity.this, "评论发表成功!");
			// Resetting to page 1 before loading makes the new task clear and refill the list so
			// the new comment is shown.
			mPageNum = 1;
			new GetCommentTask().execute();
		}
	}

	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused; the name, content and date are all reset on each bind,
			// and missing keys show as "".
			if (convertView == null) {
				convertView = LayoutInflater.from(NewsCommentActivity.this).inflate(R.layout.news_comment_item, null);
			}
			JSONObject comment = mComments.get(position);
			((TextView) convertView.findViewById(R.id.news_comment_item_name)).setText(comment.optString("userName"));
			((TextView) convertView.findViewById(R.id.news_comment_item_content)).setText(comment.optString("comment"));
			((TextView) convertView.findViewById(R.id.news_comment_item_time)).setText(comment.optString("date"));
			return convertView;
		}
	}
}
