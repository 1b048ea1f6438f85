/*
 * Shows a paged list of traffic reports in a pull-to-refresh list and keeps each row's play flag
 * in step with player broadcasts. The first page is loaded directly in onCreate. Each later load,
 * from a pull-down refresh or from scrolling to the bottom, goes through mHandler message 0, which
 * broadcasts a stop-play intent and then runs a new GetStreetTrafficListTask. The task fetches
 * page mPageNum in the background, and parseTrafficData appends the results to the shared
 * mTrafficModelList. onPostExecute then picks between the list, the empty view and a toast, and
 * decides whether the load-more footer stays. PollingReceiver lives from onCreate to onDestroy and
 * clears the play flag of the row that stopped or completed.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.traffic.adapter.MyTrafficAdapter;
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

public class MyTrafficActivity extends BaseActivity implements View.OnClickListener {

	private Button left_btn;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private LinearLayout mNoDataLayout;
	
	/**
	 * Backing list owned by this activity and shared with the adapter, so it is only ever cleared
	 * or appended to, never replaced.
	 */
	private List<TrafficModel> mTrafficModelList;
	private MyTrafficAdapter mTrafficAdapter;
	private String mRoadTitle;
	private String cate = "";
	
	private Context mContext;
	private int mErrorCode;
	private int mPageNum = 1;
	private final int mNumPerPage = 10;
	/**
	 * Total count reported by the server, compared with the list size to decide whether more pages
	 * remain.
	 */
	private int mTotalNum;
	private View mFootView;
	private PollingReceiver pollingReceiver;
	private GetStreetTrafficListTask mGetStreetTrafficListTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_my_activity);
		mContext = this;
		Intent intent=getIntent();
		findViewById(R.id.left_btn).setOnClickListener(this);
		// Reads the road id, title, favorite flag and recommended street item from the intent;
		// none of them is passed to the list request made here.
		mRoadId=intent.getStringExtra("roadId");
		mRoadTitle=intent.getStringExtra("roadTitle");
		isFavorite=intent.getBooleanExtra("isFavorite", false);
		model = (RecommendStreetModel.RecommendStreetItem) intent
				.getSerializableExtra("RecommendStreetItem");
		// findView must run before the clear below, because mTrafficModelList is created there.
		initCate();
		findView();
		initView();
		mPageNum = 1;
		mTrafficModelList.clear();
		mGetStreetTrafficListTask = new GetStreetTrafficListTask();
		mGetStreetTrafficListTask.execute();
		registerReceiver();
	}
	
	/**
	 * Builds a comma-separated list of enabled category numbers from seven preference flags, each
	 * defaulting to true. With only shigu and yongdu enabled, the string grows to "2,3," and the
	 * trailing comma is trimmed to "2,3". With all flags off, cate stays empty.
	 */
	private void initCate(){
		SharedPreferences share = StaticMethod.getSharedPreferences(this);
		cate = "";
		boolean changtong = share.getBoolean("changtong", true);
		if(changtong){
			cate += "1,";
		}
		boolean shigu = share.getBoolean("shigu", true);
		if(shigu){
			cate += "2,";
		}
		boolean yongdu = share.getBoolean("yongdu", true);
		if(yongdu){
			cate += "3,";
		}
		boolean guanzhi = share.getBoolean("guanzhi", true);
		if(guanzhi){
			cate += "4,";
		}
		boolean shigong = share.getBoolean("shigong", true);
		if(shigong){
			cate += "5,";
		}
		boolean zhangai = share.getBoolean("zhangai", true);
		if(zhangai){
			cate += "6,";
		}
		boolean yujing = share.getBoolean("yujing", true);
		if(yujing){
			cate += "7,";
		}
		// Every appended piece ends with a comma, so a comma means exactly one trailing separator
		// to drop.
		if(cate.contains(",")){
			cate = cate.substring(0, cate.length() - 1);
		}
		LogUtill.i("TrafficVoiceActivity cate:" + cate);
	}
	
	/**
	 * A started broadcast is also subscribed to, but PollingReceiver only acts on stopped and
	 * completed.
	 */
	private void registerReceiver(){
		 pollingReceiver = new PollingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STARTED");
        intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STOPED");
        intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_COMPLETED");
        registerReceiver(pollingReceiver, intentFilter);
	}
	
	/**
	 * Linear search by id using equals, returning the first matching index, or -1 when the model
	 * is null, the list is empty or nothing matches.
	 */
	private int getIndex(TrafficModel model){
		if(model != null && mTrafficModelList != null && mTrafficModelList.size() > 0){
			for(int i = 0;i < mTrafficModelList.size();i++){
				TrafficModel tmp = mTrafficModelList.get(i);
				if(tmp.getId().equals(model.getId())){
					return i;
				}
			}
		}
		return -1;
	}
	
    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Only delegates to the superclass; paging state is rebuilt by a fresh load in onCreate, not
	 * restored from the bundle.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
    }

	private void findView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_street_traffic_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mNoDataLayout = (LinearLayout) findViewById(R.id.no_data);
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.news_comment_more_layout, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth=metric.widthPixels;

		mTrafficModelList = new ArrayList<TrafficModel>();
		mTrafficAdapter = new MyTrafficAdapter(this, mTrafficModelList);
		// The footer is added before setAdapter, which older platform versions require for
		// footers.
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mTrafficAdapter);
		
		setIsNeedNotNetPic(true);
	}

	private void initView() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row's position equals the list size, so taps on it are ignored here.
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
				// 非触摸滚动且已滚到最底部时加载下一页
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				        && isRefreshFoot) {
					// A load is skipped while the previous task is still running or a delayed load
					// is already queued, so one scroll cannot request two pages.
					if (!AsyncTaskUtil
					        .isAsyncTaskFinished(mGetStreetTrafficListTask)
					        || mHandler.hasMessages(0))
						return;
					// Stops at the end of the data. With mTotalNum 23 and 23 items held, no
					// further page is requested; an empty list also never pages.
					if (mTrafficModelList.size() >= mTotalNum||mTrafficModelList.size()==0) {
						return;
					}
					if (mListView.getFooterViewsCount() == 0) {

						return;
					}
					// The page is bumped before the delayed load; onPostExecute steps it back if
					// that load fails.
					mPageNum++;
					mHandler.sendEmptyMessageDelayed(0,300);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			        int visibleItemCount, int totalItemCount) {
				// isRefreshFoot is true only while the last row, which includes the footer, is on
				// screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh that arrives while a load is running is dropped rather than queued.
				if (AsyncTaskUtil
				        .isAsyncTaskFinished(mGetStreetTrafficListTask)) {
					mPageNum = 1;
					mTrafficModelList.clear();
					mTrafficAdapter.notifyDataSetChanged();
					mHandler.sendEmptyMessageDelayed(0,
					        300);
				}
			}
		});
	}
	
	/**
	 * Appends the parsed page to mTrafficModelList. mTotalNum is only updated when errorCode is 0.
	 * On malformed JSON the exception is logged and mErrorCode is set to -1, so the load counts as a data error.
	 */
	private void parseTrafficData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				mTotalNum = dataObject.getInt("total");
				String jsonArray = dataObject.getString("list");
				Gson gson = new Gson();
				List<TrafficModel> list = gson.fromJson(jsonArray,
				        new TypeToken<List<TrafficModel>>() {
				        }.getType());
				mTrafficModelList.addAll(list);
				LogUtill.i("parseRoadData list size:" + mTrafficModelList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			mErrorCode = -1;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}	
	}
	private void showTip(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	/**
	 * Page size sent to the server; mNumPerPage is not used by the request.
	 */
	private final static int LOADSTREETDATA_COUNT = 15;// 每次加载15条路况数据
	/**
	 * Never set to true in this class, so the progress dialog appears only if something else sets
	 * it; it is cleared once the dialog is dismissed.
	 */
	private boolean mNeedDialog;
	private boolean isRefreshFoot;
	private String mRoadId;
	private boolean isFavorite;
	private RecommendStreetModel.RecommendStreetItem model;

	class GetStreetTrafficListTask extends AsyncTask<String, Integer, String> {
		private Dialog dialog;

		@Override
        protected void onPreExecute() {
	        super.onPreExecute();
	       
	        if (mNeedDialog) {
		        dialog = ProgressDialog.show(MyTrafficActivity.this, "",
		                "正在加载，请稍候...");
		        dialog.setCancelable(false);
		        dialog.show();
	        }
        }
		@Override
		protected String doInBackground(String... params) {
			// Any exception from the request leaves the result null, which onPostExecute treats as
			// a network failure.
			String responseString = null;
			try {
				responseString=RestService.getMyTrafficList(mPageNum + "", LOADSTREETDATA_COUNT+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog) {
					if (dialog.isShowing()) {
						mNeedDialog = false;
						dialog.dismiss();
					}
				}
				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode;
				backCode = Constant.NetworkFeedback.SUCCESS;
				// Null or empty means NETWORK_FAILED. Error code 4 stays SUCCESS, any other
				// non-zero code is DATA_ERROR, and code 0 with an empty list is NO_DATA.
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseTrafficData(result);
					if (mErrorCode != 0) {
						// 错误码4表示没有相关路况数据，按成功处理
						if (mErrorCode != 4) {
							backCode = Constant.NetworkFeedback.DATA_ERROR;
						}
					} else {
						// An empty list here can only come from a refresh or the first page, since
						// paging stops when the list is empty.
						if (mTrafficModelList != null) {
							if (mTrafficModelList.size() == 0) {
								backCode = Constant.NetworkFeedback.NO_DATA;
								mNoDataLayout.setVisibility(View.VISIBLE);
								if (mListView.getFooterViewsCount() != 0) {
									mListView.removeFooterView(mFootView);
								}
							}
						}
					}
				}

				switch (backCode) {
				case SUCCESS:
					// Code 4 shows the empty view and a toast but leaves the footer as it was.
					if (mErrorCode == 4) {
						mNoDataLayout.setVisibility(View.VISIBLE);
						StaticMethod.showToastShort(MyTrafficActivity.this, "没有搜索到相关路况数据");
					} else {
						mNoDataLayout.setVisibility(View.GONE);
						// The footer is removed once every item is loaded. With total 23 and 15
						// per page, page 1 leaves 15 items, so the footer stays; page 2 brings the
						// list to 23, so it is removed.
						if (mTrafficModelList.size() == mTotalNum) {
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						} else {
							if (mListView.getFooterViewsCount() == 0) {
								mListView.addFooterView(mFootView);
							}
						}
					}	
					break;
				case NO_DATA:
				default:
					// Failures share this branch with NO_DATA. On page 1 the footer goes away; on
					// later pages mPageNum is stepped back so the next scroll asks for the same
					// page again. If page 3 fails, mPageNum returns to 2, and the next scroll sets
					// it to 3 again.
					if (mPageNum == 1 && mListView.getFooterViewsCount() != 0) {
						mListView.removeFooterView(mFootView);
					}
					if (mPageNum != 1) {
						mPageNum--;
					}
					StaticMethod.showToastShort(MyTrafficActivity.this,
					        backCode.getValue());
					break;
				}
			}
			// Runs even when the task was cancelled, so the list view always reflects the current
			// list.
			mTrafficAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Message 0 is the single entry point for later loads; playback is stopped first so no row
	 * keeps playing while the list is rebuilt.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				{
					Intent intent_stop = new Intent("com.prilerex.sztv.STOP_PLAY");
					mContext.sendBroadcast(intent_stop);
					// An AsyncTask can execute only once, so each load creates a new task and
					// stores it for the isAsyncTaskFinished checks.
					mGetStreetTrafficListTask = new GetStreetTrafficListTask();
					mGetStreetTrafficListTask.execute();
					break;
				}
			}
		}
	};
	/**
	 * Both handled actions clear the play flag of the row matching the broadcast model by id; a
	 * model not in the list is ignored.
	 */
	private class PollingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.prilerex.sztv.PLAYER_STATE_COMPLETED".equals(action)){
				TrafficModel model = (TrafficModel) intent.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if(position != -1){
					TrafficModel mmodel = mTrafficModelList.get(position);
					if(mmodel != null){
						mmodel.setPlay(false);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			}else if("com.prilerex.sztv.PLAYER_STATE_STOPED".equals(action)){
				TrafficModel model = (TrafficModel) intent.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if(position != -1){
					TrafficModel mmodel = mTrafficModelList.get(position);
					if(mmodel != null){
						mmodel.setPlay(false);
					}
					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			}
		}
    }
	/**
	 * Only delegates to the superclass; playback is stopped in onDestroy, not here.
	 */
	@Override  
	protected void onStop() {
	    super.onStop();
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver and then broadcasts a stop, so playback started from this list
		// ends with the activity.
		if(pollingReceiver != null){
			unregisterReceiver(pollingReceiver);
		}
		Intent intent_stop = new Intent("com.prilerex.sztv.STOP_PLAY");
		 sendBroadcast(intent_stop);
	    super.onDestroy();
	}
	/**
	 * Only delegates to the superclass, so back and other keys behave as default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
