/*
 * Shows a ranking list loaded from RestService.getRank, with pull-to-refresh to reload it.
 * onCreate builds the views and starts the first load. Each load, whether initial or a refresh,
 * runs a new GetRankTask, which fetches on a background thread while a non-cancelable progress
 * dialog is shown. When the task finishes it ends the pull-to-refresh state and fills the adapter
 * only when the reply has error code "0" and non-null data; otherwise it toasts a failure message.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.adapter.UploadRankAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.UploadRankModel;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

/**
 * @功能 报州排行榜
 */
public class TrafficRankActivity extends Activity {

	private PullToRefreshListView pulllist;
	private ListView lv_list;
	private UploadRankAdapter adapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_setting_rank);

		findView();
		loadData();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void findView() {
		((Button)findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pulllist = (PullToRefreshListView) findViewById(R.id.rank_list);
		pulllist.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
		
		lv_list = pulllist.getRefreshableView();
		lv_list.setDivider(getResources().getDrawable(R.drawable.line));
		adapter = new UploadRankAdapter(this);
		lv_list.setAdapter(adapter);
	}

	private void loadData() {
		// A fresh task is created on each call, since an AsyncTask instance can be executed only
		// once.
		new GetRankTask(this).execute();
	}

	private class GetRankTask extends AsyncTask<Void, Void, Void> {
		private UploadRankModel model;
		private ProgressDialog progressDialog;
		private Context mContext;

		public GetRankTask(Context context) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("加载中");
			progressDialog.setIndeterminate(true);
			// Non-cancelable, so the user waits until the load finishes.
			progressDialog.setCancelable(false);
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Skips the dialog when the activity is finishing, since showing a dialog on a closing
			// window can fail.
			if (!((Activity) mContext).isFinishing()
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		
		protected Void doInBackground(Void... params) {
			// Stored in a field because doInBackground returns nothing; onPostExecute reads it on
			// the UI thread.
			model = RestService.getRank();
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!((Activity) mContext).isFinishing()
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Called on success and failure alike so the pull header always resets.
			pulllist.onRefreshComplete();
			
			// On failure the adapter keeps whatever data it already had.
			if(model!=null && model.getErrorCode().equals("0") && model.getData()!=null){
				adapter.setData(model.getData());
			}else{
				Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
