/*
 * Shows water-quality notices in a pull-to-refresh list with two tabs. The selected tab sets mType
 * to "1" or "2", and each fetch passes that value to RestService.getNoticList. Tab clicks,
 * pull-to-refresh and onCreate all fetch through startGsTask, whose success callback replaces the
 * rows in mModels and notifies mAdapter. Tapping a row opens NoticeDetailedActivity with that
 * row's NoticeItemModel.
 */
package com.prilerex.sztv.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;
import com.prilerex.sztv.water.adapter.NoticeListAdapter;
import com.prilerex.sztv.water.model.NoticeItemModel;
import com.prilerex.sztv.water.model.NoticeListModel;
import com.prilerex.sztv.water.model.http.RestService;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeNewActivity extends BaseActivity {
	private TextView mGsTitle;
	private TextView mPsTitle;
	private ImageView mGsCursor;
	private ImageView mPsCursor;
	private PullToRefreshListView  mPullToRefreListView;
	private ListView mListView;
	private NoticeListModel mListModel;
	/**
	 * Row data for mAdapter. It is assigned late in onCreate, after the tab listeners are
	 * registered. Those listeners only run once onCreate has returned, so by then the list exists.
	 */
	private ArrayList<NoticeItemModel> mModels = null;
	private NoticeListAdapter mAdapter;
	/**
	 * The most recently started task; doSucess compares itself with this field to drop results
	 * from older requests.
	 */
	private BaseTask mGsTask;
	private LinearLayout myallpage;
	

	/**
	 * Notice type sent with every request: "1" for the first tab, which is the default on open,
	 * and "2" for the second.
	 */
	private String mType = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitLayout(R.layout.water_powercutnewlist);
		setSecondLayout();
		setTitle("水质公告");
		mGsTitle = (TextView) findViewById(R.id.water_gssz);
		mPsTitle = (TextView) findViewById(R.id.water_pssz);
		
		mGsCursor = (ImageView) findViewById(R.id.water_gssz_cursor);
		mPsCursor = (ImageView) findViewById(R.id.water_pssz_cursor);
		
		myallpage = (LinearLayout) findViewById(R.id.myallpage);
		
		mPullToRefreListView = (PullToRefreshListView) findViewById(R.id.water_gs_list);
		mListView = mPullToRefreListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));//添加分割线

		mGsTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mGsTitle.setTextColor(getResources().getColor(R.color.cursor));
				mPsTitle.setTextColor(getResources().getColor(R.color.black));
		
				mGsCursor.setVisibility(View.VISIBLE);
				mPsCursor.setVisibility(View.GONE);
				// Clearing and notifying before the fetch empties the list at once, so notices of
				// the other type are not shown under this tab while the new request runs.
				mType = "1";
				mModels.clear();
				mAdapter.notifyDataSetChanged();
				startGsTask();
			}
		});

		mPsTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPsTitle.setTextColor(getResources().getColor(R.color.cursor));
				mGsTitle.setTextColor(getResources().getColor(R.color.black));
			
				mPsCursor.setVisibility(View.VISIBLE);
				mGsCursor.setVisibility(View.GONE);
				mType = "2";
				mModels.clear();
				mAdapter.notifyDataSetChanged();

				startGsTask();
			}
		});
		mModels = new ArrayList<NoticeItemModel>();
		mAdapter = new NoticeListAdapter(NoticeNewActivity.this, mModels);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mModels directly. The NoticeItemModel is cast to Serializable
				// so it can travel as an Intent extra under the key "NoticeDetailedActivity.key".
				Intent i = new Intent(NoticeNewActivity.this,
						NoticeDetailedActivity.class);
				i.putExtra("NoticeDetailedActivity.key", (Serializable) mModels
						.get(position));
				startActivity(i);
			}
		});
		mPullToRefreListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// A pull reloads whichever type is currently selected; onRefreshComplete in
				// doSucess or doFail ends the refresh indicator.
				startGsTask();

			}
		});

		startGsTask();

		setIsNeedNotNetPic(true);

	}

	/**
	 * Each call builds and runs a new task. The list is replaced wholesale on success, and
	 * only the most recently started request updates what is shown.
	 */
	private void startGsTask() {
		final String type = mType;
		mGsTask = new BaseTask(NoticeNewActivity.this) {
			private NoticeListModel model;

			@Override
			public void onStateError(String resString) {

			}

			@Override
			public String getData() throws Exception {
				// The type is captured when the task is created, not when the request runs.
				model = RestService.getNoticList(type);
				return null;
			}

			@Override
			public void doSucess() {
				if (this != mGsTask) {
					return;
				}
				mListModel = model;
				// Called before the null check so the refresh indicator stops even when the
				// response carries no data.
				mPullToRefreListView.onRefreshComplete();
				// On a null model or null data the previous rows stay on screen.
				if (mListModel != null && mListModel.getData() != null) {
					mModels.clear();
					mModels.addAll(mListModel.getData());
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void doFail() {
				// On failure only the indicator stops; the list keeps whatever rows it already
				// had.
				mPullToRefreListView.onRefreshComplete();
			}

		};
		mGsTask.execute();
	}
}
