/*
 * Shows a paged, pull-to-refresh list of traffic items for one road named in the launching Intent,
 * and lets a logged-in user add or remove that road as a favorite. onCreate reads the extras,
 * builds a category filter from shared preferences, wires the list and starts the first
 * GetStreetTrafficListTask. Later pages and refreshes go through mHandler's message 0, which
 * broadcasts a stop-play action and then starts a new task. Each task appends its page to
 * mTrafficModelList, which the adapter shares, and mTotalNum decides whether the load-more footer
 * stays. The favorite tasks flip isFavorite and set a result Intent for the caller, while a
 * receiver clears an item's play flag when the player reports it stopped or completed.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.traffic.adapter.StreetTrafficAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.RecommendStreetModel;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StreetTrafficActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBackButton;
	private Context mContext;
	private TextView mTitleView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private StreetTrafficAdapter mTrafficAdapter;
	private List<TrafficModel> mTrafficModelList;
	private LinearLayout mNoDataLayout;
	private View mFootView;
	private GetStreetTrafficListTask mGetStreetTrafficListTask;
	/**
	 * Last errorCode read by parseTrafficData, or -1 after a parse failure; onPostExecute reads it
	 * right after parsing.
	 */
	private int mErrorCode;
	private String mRoadId;
	private String mRoadTitle;
	/**
	 * Comma-separated category numbers built by initCate and sent with every list request.
	 */
	private String cate = "";
	/**
	 * 1-based page to request: incremented before a load-more, reset to 1 on refresh, and stepped
	 * back by one when a later page fails.
	 */
	private int mPageNum = 1;
	private final int mNumPerPage = 10;
	/**
	 * Total item count reported by the server; load-more stops and the footer is removed once the
	 * list size reaches it.
	 */
	private int mTotalNum;
	/**
	 * Set by onScroll while the last adapter row, which can be the footer, is on screen.
	 */
	private boolean isRefreshFoot;
	private boolean isFavorite = false;// 默认为非收藏状态
	private Button mFaveriteButton;
	/**
	 * Set true only by the favorite button; a task started while it is true shows a non-cancelable
	 * progress dialog, and the task that dismisses its dialog clears it.
	 */
	private boolean mNeedDialog;
	/**
	 * Passed back with the new favorite state in the result Intent.
	 */
	private RecommendStreetModel.RecommendStreetItem model;
	private PollingReceiver pollingReceiver;// 用于广播接收
	/**
	 * 延迟启动列表加载任务
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is posted with a 300 ms delay by both load-more and refresh; the scroll
			// listener checks hasMessages(0) so a second one is not queued.
			switch (msg.what) {
			case 0:
				// 停止播放
				Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
				mContext.sendBroadcast(intent);

				// A new instance is needed each time because an AsyncTask can execute only once.
				mGetStreetTrafficListTask = new GetStreetTrafficListTask();
				mGetStreetTrafficListTask.execute();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_street_traffic_activity);
		mContext = this;
		Intent intent = getIntent();
		mRoadId = intent.getStringExtra("roadId");
		mRoadTitle = intent.getStringExtra("roadTitle");
		isFavorite = intent.getBooleanExtra("isFavorite", false);
		model = (RecommendStreetModel.RecommendStreetItem) intent
				.getSerializableExtra("RecommendStreetItem");
		initCate();
		findView();
		initView();

		// The first load starts directly instead of through mHandler, so no stop-play broadcast is
		// sent for it.
		mPageNum = 1;
		mTrafficModelList.clear();
		mGetStreetTrafficListTask = new GetStreetTrafficListTask();
		mGetStreetTrafficListTask.execute();

		registerReceiver();
	}

	/**
	 * 初始化分类数据
	 */
	private void initCate() {
		// Unset flags default to true, so with nothing saved cate becomes "1,2,3,4,5,6,7"; with
		// only shigu and yongdu true it becomes "2,3".
		SharedPreferences share = StaticMethod.getSharedPreferences(this);
		cate = "";
		boolean isChangtong = share.getBoolean("changtong", true);
		if (isChangtong) {
			cate += "1,";
		}
		boolean isShigu = share.getBoolean("shigu", true);
		if (isShigu) {
			cate += "2,";
		}
		boolean isYongdu = share.getBoolean("yongdu", true);
		if (isYongdu) {
			cate += "3,";
		}
		boolean isGuanzhi = share.getBoolean("guanzhi", true);
		if (isGuanzhi) {
			cate += "4,";
		}
		boolean isShigong = share.getBoolean("shigong", true);
		if (isShigong) {
			cate += "5,";
		}
		boolean isZhangai = share.getBoolean("zhangai", true);
		if (isZhangai) {
			cate += "6,";
		}
		boolean isYujing = share.getBoolean("yujing", true);
		if (isYujing) {
			cate += "7,";
		}
		// Drops the trailing comma; if every flag is false, cate stays empty.
		if (cate.contains(",")) {
			cate = cate.substring(0, cate.length() - 1);
		}
		LogUtill.i("TrafficVoiceActivity cate:" + cate);
	}

	/**
	 * 注册播放状态广播接收
	 */
	private void registerReceiver() {
		pollingReceiver = new PollingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STARTED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STOPED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_COMPLETED");
		registerReceiver(pollingReceiver, intentFilter);
	}

	/**
	 * 
	 * <br/>
	 * 方法描述: 获取model在listview中的索引
	 * 
	 * @param model
	 * @return 索引，找不到时为-1
	 */
	private int getIndex(TrafficModel model) {
		// Compares ids rather than object identity, so a model carried in an Intent matches the
		// list entry with the same id; the first match wins.
		if (model != null && mTrafficModelList != null
				&& mTrafficModelList.size() > 0) {
			for (int i = 0; i < mTrafficModelList.size(); i++) {
				TrafficModel tmp = mTrafficModelList.get(i);
				if (tmp.getId().equals(model.getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	public void onPause() {
		super.onPause();
		// Forwards the pause to MobclickAgent.
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Must run before initView and before any load, because it creates mTrafficModelList and the
	 * adapter that shares it.
	 */
	private void findView() {
		mBackButton = (Button) findViewById(R.id.left_btn);
		mFaveriteButton = (Button) findViewById(R.id.right_btn);
		if (isFavorite) {
			mFaveriteButton
					.setBackgroundResource(R.drawable.traffic_street_faverite_focus);
		}
		mTitleView = (TextView) this
				.findViewById(R.id.traffic_street_traffic_search_title);
		mTitleView.setText(mRoadTitle + "路段");
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.traffic_street_traffic_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(this.getResources().getDrawable(R.drawable.line));
		mNoDataLayout = (LinearLayout) this.findViewById(R.id.no_data);
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.news_comment_more_layout, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		// The adapter holds this same list instance, so later clear and addAll calls appear after
		// notifyDataSetChanged.
		mTrafficModelList = new ArrayList<TrafficModel>();
		mTrafficAdapter = new StreetTrafficAdapter(this, mTrafficModelList);
		// Before API 19 a ListView only accepted footers added before setAdapter, hence this
		// order.
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mTrafficAdapter);
		setIsNeedNotNetPic(true);
	}

	private void initView() {
		mBackButton.setOnClickListener(this);
		mFaveriteButton.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size belong to the footer and are ignored.
				if (position >= mTrafficModelList.size()) {
					return;
				}
				TrafficModel model = mTrafficModelList.get(position);
				Intent intent = new Intent(mContext,
						TrafficDetailNewActivity.class);
				intent.putExtra("TrafficModel", model);
				startActivity(intent);
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the list is not being dragged, the last row is visible, no
				// load is running and none is queued.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& isRefreshFoot
						&& AsyncTaskUtil.isAsyncTaskFinished(mGetStreetTrafficListTask)
						&& !mHandler.hasMessages(0)) {
					// 当滚动结束时并且拉到底部并且异步任务结束
					if (mTrafficModelList.size() < mTotalNum
							&& mTrafficModelList.size() != 0) {
						if (mListView.getFooterViewsCount() != 0) {
							mPageNum++;
							mHandler.sendEmptyMessageDelayed(0, 300);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this is true once the footer row itself
				// comes into view.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 当滚动至最后一个Item的时候
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh during a running load is ignored; otherwise the list is
						// cleared at once, before the delayed reload of page 1.
						if (AsyncTaskUtil.isAsyncTaskFinished(mGetStreetTrafficListTask)) {
							mPageNum = 1;
							mTrafficModelList.clear();
							mHandler.sendEmptyMessageDelayed(0, 300);
						}
					}
				});
	}

	/**
	 * Appends the parsed page to mTrafficModelList instead of replacing it, so callers clear the
	 * list before starting again from page 1.
	 */
	private void parseTrafficData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// mErrorCode is set before anything else. On a nonzero code, neither the list nor
			// mTotalNum is touched. Any parse exception is swallowed and marks mErrorCode as
			// nonzero.
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				mTotalNum = dataObject.getInt("total");
				String jsonArray = dataObject.getString("list");
				Gson gson = new Gson();
				// Gson maps the "list" string into TrafficModel objects by field name.
				List<TrafficModel> list = gson.fromJson(jsonArray,
						new TypeToken<List<TrafficModel>>() {
						}.getType());
				mTrafficModelList.addAll(list);
				LogUtill.i("parseRoadData list size:" + mTrafficModelList.size());
			}
		} catch (Exception e) {
			mErrorCode = -1;
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;

		case R.id.right_btn:
			// Without a login the tap does nothing here.
			if (isLogin()) {
				mNeedDialog = true;
				if (isFavorite) {
					DeleteFavoriteTask task = new DeleteFavoriteTask();
					task.execute();
				} else {
					AddFavoriteTask task = new AddFavoriteTask();
					task.execute();
				}
			}
			break;
		}
	}

	private void showTip(String message) {
		// Null or empty messages show nothing, so a blank errorMsg from the server gives no toast.
		if (!TextUtils.isEmpty(message)) {
			Toast mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Non-null once onCreate has registered the receiver.
		if (pollingReceiver != null) {
			unregisterReceiver(pollingReceiver);
		}
		// 停止播放广播
		Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * 
	 * 增加收藏
	 * 
	 */
	class AddFavoriteTask extends AsyncTask<String, Integer, String> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(StreetTrafficActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				// Any exception leaves the response null, which onPostExecute reports as a network
				// error.
				responseString = RestService.addFavoriteStreet(mRoadId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				if (result == null || "".equals(result)) {
					showTip("网络异常，请重试！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Both keys must be present; a missing key throws, the exception is only
						// printed, and the button keeps its current look.
						int errorcode = jsonObject.getInt("errorCode");
						String errormsg = jsonObject.getString("errorMsg");
						if (errorcode == 0) {
							showTip("收藏成功！");
							isFavorite = true;
							mFaveriteButton
									.setBackgroundResource(R.drawable.traffic_street_faverite_focus);
							Intent intent = new Intent();
							intent.putExtra("isFavorite", isFavorite);
							intent.putExtra("RecommendStreetItem", model);
							// RESULT_OK with the new state and the road item lets the launching
							// screen update its copy; it is delivered when this activity finishes.
							setResult(RESULT_OK, intent);
						} else {
							showTip(errormsg);
							// On a server error the button is set back to the non-favorite look.
							isFavorite = false;
							mFaveriteButton
									.setBackgroundResource(R.drawable.traffic_street_faverite_unfocus);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 
	 * 
	 * 取消收藏
	 * 
	 */
	class DeleteFavoriteTask extends AsyncTask<String, Integer, String> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(StreetTrafficActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				// Any exception leaves the response null, reported below as a network error.
				responseString = RestService.deleteFavoriteStreet(mRoadId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				if (result == null || "".equals(result)) {
					showTip("网络异常，请重试！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						String errormsg = jsonObject.getString("errorMsg");
						if (errorcode == 0) {
							showTip("收藏已取消！");
							isFavorite = false;
							mFaveriteButton
									.setBackgroundResource(R.drawable.traffic_street_faverite_unfocus);
							Intent intent = new Intent();
							intent.putExtra("isFavorite", isFavorite);
							intent.putExtra("RecommendStreetItem", model);
							setResult(RESULT_OK, intent);
						} else {
							showTip(errormsg);
							// A failed delete restores the favorite look.
							isFavorite = true;
							mFaveriteButton
									.setBackgroundResource(R.drawable.traffic_street_faverite_focus);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Fetches one page for mRoadId, cate and mPageNum, appends it through parseTrafficData, then
	 * sets the empty view, footer and page number from the outcome.
	 */
	class GetStreetTrafficListTask extends AsyncTask<String, Integer, String> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(StreetTrafficActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				// mPageNum and cate are read on the background thread when the task runs, not when
				// it is created.
				responseString = RestService.getStreetTrafficList(mRoadId, cate,
						mPageNum + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog != null && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				// Ends the pull-to-refresh animation for every non-cancelled result, success or
				// failure.
				mPullToRefreshListView.onRefreshComplete();
				// backCode stays SUCCESS for errorCode 4 as well, and the SUCCESS branch below
				// then shows it as the no-data message.
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if (result != null && !("").equals(result)) {
					parseTrafficData(result);
					if (mErrorCode == 0) {
						// 获取数据成功
						if (mTrafficModelList != null
								&& mTrafficModelList.size() == 0) {
							// 没有数据
							backCode = Constant.NetworkFeedback.NO_DATA;
							mNoDataLayout.setVisibility(View.VISIBLE);
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						}
					} else if (mErrorCode != 4) {
						// 错误码4按无路况数据处理，其余为数据错误
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					}
				} else {
					// 网络错误
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				}
				switch (backCode) {
				case SUCCESS:
					if (mErrorCode == 0) {
						mNoDataLayout.setVisibility(View.GONE);
						// With mTotalNum 12 and pages of 10, size 10 after page 1 keeps the
						// footer, and size 12 after page 2 removes it.
						if (mTrafficModelList.size() == mTotalNum) {
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						} else {
							if (mListView.getFooterViewsCount() == 0) {
								mListView.addFooterView(mFootView);
							}
						}
					} else {
						// Reached when a nonzero errorCode was left as SUCCESS, which is errorCode
						// 4.
						mNoDataLayout.setVisibility(View.VISIBLE);
						StaticMethod.showToastShort(StreetTrafficActivity.this,
								"没有搜索到相关路况数据");
					}
					break;
				default:
					// 请求失败或没有数据
					if (mListView.getFooterViewsCount() != 0) {
						mListView.removeFooterView(mFootView);
					}
					// Undoes the load-more increment so the next scroll asks for the same page
					// again; page 1 is never decremented.
					if (mPageNum != 1) {
						mPageNum = mPageNum - 1;
					}
					StaticMethod.showToastShort(StreetTrafficActivity.this,
							backCode.getValue());
					break;
				}
			}
			// Runs even for a cancelled task, so the adapter still sees any clear done by a
			// refresh.
			mTrafficAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * <br/>
	 * 类描述: 广播接收。 <br/>
	 */
	private class PollingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Completed and stopped are handled the same way: the matching row's play flag is
			// cleared and the list redrawn.
			if ("com.prilerex.sztv.PLAYER_STATE_COMPLETED".equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				// Items no longer in the list, for example after a refresh, are ignored.
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(false);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STOPED".equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(false);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STARTED".equals(action)) {
			}

		}
	}

}
