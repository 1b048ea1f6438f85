/*
 * Shows the user's collected items in an expandable list with three groups, ordered news, images
 * and videos. When loaded, it mirrors them into two offline SQLite tables. onCreate runs findView,
 * then prepareData, which builds the group titles and opens the writable database. It then starts
 * CollectedNewsTask, then initView, which builds the adapter from mHead and mChild. When the task
 * succeeds, it fills mChild keyed by group title, updates the three counters, refreshes the
 * adapter and calls updateSQLite. A reload is started by a handler message with what == 1, or by
 * an activity result with request code 0, 1 or 2 and RESULT_OK. The database is closed in finish
 * or after a failed fetch. updateSQLite reopens it if needed.
 */
package com.prilerex.sztv.personal.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.google.gson.Gson;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.mainPage.TipActivity;
import com.prilerex.sztv.news.model.ImageNewsListItemModel;
import com.prilerex.sztv.news.video.VideoNewsModel;
import com.prilerex.sztv.personal.adapter.PersonalStoreExpandableListAdapter;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.CollectedNewsModel;
import com.prilerex.sztv.personal.model.NewCollectedNewsModel;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 我的收藏界面 包含新闻，图片和视屏
 * 
 */

public class PersonalMyCollectionActivity extends BaseActivity {

	private ExpandableListView mList;
	private Map<String, List<CollectedNewsModel>> mChild;
	private List<String> mHead;
	private TextView mTvCollectedNewsNumber;
	private TextView mTvCollectedVideosNumber;
	private TextView mTvCollectedImagesNumber;
	private PersonalStoreExpandableListAdapter mExpandable;
	private BaseDataModel<NewCollectedNewsModel> mCollectedNews;
	// 用于请求
	private CollectedNewsTask mCollectedNewsTask;
	private List<CollectedNewsModel> commonCollectedNewsList;
	private List<CollectedNewsModel> commonCollectedImageList;
	private List<CollectedNewsModel> commonCollectedVideoList;
	private Context mContext;
	private SQLiteDatabase sql;
	private DatabaseHelper mDatabaseHelper;
      ArrayList<CollectedNewsModel> mCollected;
      private LinearLayout mFavEmpty;
      private LinearLayout personal_count_bar;
      
	  /**
	   * This handler is passed to every adapter instance. A message with what == 1 reloads the
	   * collection, and any other code is ignored.
	   */
	  private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCollectedNewsTask();
				break;

			default:
				break;
			}
		}
	};
      
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitLayout(R.layout.personal_store);
		mContext = this;
		setTitle("我的收藏");
		// The tip screen (type 7) opens unless the stored flag has been set to false. When the
		// flag is absent, it defaults to true.
		if(StaticMethod.getBoolean(this, "needPersonalCollectionTip", true)){
			Intent tipIntent=new Intent(this, TipActivity.class);
			tipIntent.putExtra("type", 7);
			startActivity(tipIntent);
		}
		findView();
		prepareData();
		getCollectedNewsTask();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		mCollected = new ArrayList<CollectedNewsModel>();
		// Returning true overrides the default toggle. Expanding one group collapses all the
		// others. For example, tapping group 2 expands it and collapses groups 0 and 1.
		mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Log.e("groupPosition", "" + groupPosition);
				if (mList.isGroupExpanded(groupPosition)) {
					mList.collapseGroup(groupPosition);
				} else {
					mList.expandGroup(groupPosition);
					for (int i = 0; i < mHead.size(); i++) {
						if (i != groupPosition) {
							mList.collapseGroup(i);
						}
					}
				}
				return true;
			}
		});
		mExpandable = new PersonalStoreExpandableListAdapter(this, mHead,
				mChild,mHandler);
		mList.setAdapter(mExpandable);
		mList.setGroupIndicator(null);
		mList.setDividerHeight(0);		
		// The news group, index 0, starts out expanded.
		mList.expandGroup(0);
	}

	private void findView() {
		mList = (ExpandableListView) findViewById(R.id.personal_store_exlist);
		mTvCollectedNewsNumber = (TextView) findViewById(R.id.personal_store_news);
		mTvCollectedVideosNumber = (TextView) findViewById(R.id.personal_store_vedio);
		mTvCollectedImagesNumber = (TextView) findViewById(R.id.personal_store_image);
		mFavEmpty = (LinearLayout) findViewById(R.id.personal_news_fav);	
		personal_count_bar = (LinearLayout) findViewById(R.id.personal_count_bar);
		personal_count_bar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PersonalMyCollectionActivity.this, PersonalMyTimeCollectionActivity.class);
				startActivity(intent);
			}
		});
		Intent intent = getIntent();
		// The launching intent must carry a favoritesNum extra holding a numeric string. If the
		// extras are null, or the value is missing or non-numeric, this throws before the screen
		// is shown.
		String mNum = intent.getExtras().getString("favoritesNum");
		// A count of zero shows the empty notice right away, before any fetch. The task can also
		// show it later.
		if(Integer.valueOf(mNum) == 0) {
			mFavEmpty.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 填充数据
	 */
	private void prepareData() {

		// 填充组数据
		mHead = new ArrayList<String>();
		// This order fixes the group indexes: 0 is news, 1 is images and 2 is videos. doSucess
		// relies on these indexes through mHead.get.
		mHead.add("新闻");
		mHead.add("图片");
		mHead.add("视频");
		mChild = new HashMap<String, List<CollectedNewsModel>>();

		mDatabaseHelper = new DatabaseHelper(this);
		// The writable database is kept in a field, and updateSQLite writes through it.
		sql = mDatabaseHelper.getWritableDatabase();
		// Both offline tables are emptied in updateSQLite, just before the fetched collection
		// is written back.

	}

	/**
	 * 获取收藏列表信息
	 */
	private void getCollectedNewsTask() {
		// 当前Task已完成的话新建Task，否则继续使用当前Task
		if (AsyncTaskUtil.isAsyncTaskFinished(mCollectedNewsTask)) {
			// If a task is still running, the call does nothing and no second load is queued.
			mCollectedNewsTask = new CollectedNewsTask("正在加载，请稍后...", mContext);
			mCollectedNewsTask.execute();
		}
	}

	/**
	 * 向离线包中更新数据
	 */
	private void updateSQLite() {
		Gson gson = new Gson();
		// Reopens the database if finish or doFail already closed it.
		if (!sql.isOpen()) {
			sql = mDatabaseHelper.getWritableDatabase();
		}
		// 重新加载时先清空离线表，以免重复插入
		sql.execSQL("DELETE FROM news_context_sztv");
		sql.execSQL("DELETE FROM NEWS_STORE");
		// Each news item gets its own thread to download the page HTML, so rows are inserted in
		// whatever order the threads finish. When the device is offline or the download throws,
		// str stays empty and the row is still written with favorite = 1.
		for (final CollectedNewsModel model : commonCollectedNewsList) {
			new Thread() {
				@Override
				public void run() {
					String str = "";
					if (SystemUtil.checkNetworkConnectionState(mContext)) {
						try {
							// The page address is Constant.IP, followed by
							// news/Clientview/<newsid>.html, with the app version added as a query
							// parameter.
							str = HttpClientUtil.executeGet(Constant.IP
									+ "news/Clientview/" + model.getNewsid()
									+ ".html?appVersion=" + Constant.appVersion,
									null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// SQLiteDatabase throws IllegalStateException once closed. A late thread can
					// hit this after finish or doFail has closed the database, and the exception
					// is caught here.
					try {
						sql.execSQL("INSERT INTO news_context_sztv(news_id,news_title,news_context,favorite,userId) VALUES(?,?,?,1,?)",
								new Object[] { model.getNewsid(), model.getTitle(), str, Constant.userId });
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		// Each image item is converted to an ImageNewsListItemModel and stored as JSON with TYPE
		// 0. Integer.valueOf throws if newstype is not numeric.
		for (CollectedNewsModel model : commonCollectedImageList) {
			ImageNewsListItemModel mImageNewsListItemModel = new ImageNewsListItemModel();
			mImageNewsListItemModel.setNewsTitleString(model.getTitle());
			mImageNewsListItemModel.setImageSrcString(model.getImg());
			mImageNewsListItemModel.setNewsIdString(model.getNewsid());
			mImageNewsListItemModel.setType(Integer.valueOf(model.getNewstype()));
			String jsonString = gson.toJson(mImageNewsListItemModel);
			ContentValues values = new ContentValues();
			values.put("NEWS_ID", mImageNewsListItemModel.getNewsIdString());
			values.put("NEWS_DATA", jsonString);
			values.put("TYPE", 0);
			sql.insert("NEWS_STORE", null, values);
		}

		// Each video item is stored as a JSON VideoNewsModel with TYPE 1. create_time is mapped to
		// time and digest to content.
		for (CollectedNewsModel model : commonCollectedVideoList) {
			VideoNewsModel mVideoNewsModel = new VideoNewsModel();
			mVideoNewsModel.setId(model.getNewsid());
			mVideoNewsModel.setTitle(model.getTitle());
			mVideoNewsModel.setImgSrc(model.getImg());
			mVideoNewsModel.setTime(model.getCreate_time());
			mVideoNewsModel.setContent(model.getDigest());
			String data = gson.toJson(mVideoNewsModel);
			ContentValues values = new ContentValues();
			values.put("NEWS_ID", mVideoNewsModel.getId());
			values.put("NEWS_DATA", data);
			values.put("TYPE", 1);
			sql.insert("NEWS_STORE", null, values);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A matching result starts a reload and then rebuilds the adapter from the current mHead
		// and mChild. The fresh data reaches the new adapter only when the task's doSucess calls
		// setData on it.
		if ((requestCode == 0 || requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
			getCollectedNewsTask();
			mExpandable = new PersonalStoreExpandableListAdapter(
					PersonalMyCollectionActivity.this, mHead, mChild,mHandler);
			mList.setAdapter(mExpandable);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
		// The database is closed after super.finish(). Background insert threads may still be
		// running at this point.
		if (sql.isOpen()) {
			sql.close();
		}
	}

	/**
	 * 获取收藏列表的任务
	 */
	class CollectedNewsTask extends BaseTask {

		public CollectedNewsTask(String preDialogMessage, Context context) {
			super(preDialogMessage, context);
		}

		public CollectedNewsTask(Context context) {
			super(context);
		}

		@Override
		public String getData() throws Exception {

			// The result is kept in mCollectedNews for doSucess, and the returned string is
			// unused.
			mCollectedNews = RestService.getCollectedNews();
			return null;
		}

		@Override
		public void onStateError(String resString) {

		}

		@Override
		public void doSucess() {
			// 有收藏数据则刷新列表和离线数据，否则显示空收藏提示
			if (mCollectedNews != null && mCollectedNews.getData() != null && mCollectedNews.getData().getCount() != null) {
				// Each list is stored under its group title. Video goes under mHead.get(2) and
				// images under mHead.get(1), which matches the order set in prepareData.
				commonCollectedNewsList = mCollectedNews.getData().getNormal();
				mChild.put(mHead.get(0), commonCollectedNewsList);

				commonCollectedVideoList = mCollectedNews.getData().getVideo();
				mChild.put(mHead.get(2), commonCollectedVideoList);

				commonCollectedImageList = mCollectedNews.getData().getImage();
				mChild.put(mHead.get(1), commonCollectedImageList);

				// The counts arrive as strings and are shown unchanged in the three counters.
				String mNormal = mCollectedNews.getData().getCount().getNormal();
				String mVideo = mCollectedNews.getData().getCount().getVideo();
				String mImage = mCollectedNews.getData().getCount().getImage();

				mTvCollectedNewsNumber.setText(mNormal);
				mTvCollectedVideosNumber.setText(mVideo);
				mTvCollectedImagesNumber.setText(mImage);
				// The adapter gets the refilled map and then redraws.
				mExpandable.setData(mChild);
				mExpandable.notifyDataSetChanged();
				// The offline tables are rewritten only after a successful fetch that includes
				// counts.
				updateSQLite();
			} else {
				mFavEmpty.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void doFail() {
			// A failed fetch closes the database. The next updateSQLite call reopens it.
			if (sql.isOpen()) {
				sql.close();
			}
		}
	}

}
