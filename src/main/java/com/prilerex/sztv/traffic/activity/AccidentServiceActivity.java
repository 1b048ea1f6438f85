/*
 * Lists accident services loaded from the server and gives the list adapter the device's location.
 * onCreate starts a location request and LoadServiceTask side by side, and each finishes on its
 * own. The first non-null fix is stored, the client is stopped and the adapter gets the location.
 * The task shows a progress dialog, fetches the model off the UI thread, then either gives the
 * items to the adapter or shows a failure toast.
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.adapter.AccidentServiceAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.AccidentServiceModel;
import com.prilerex.sztv.util.BaiduMapUtil;

import java.util.List;

/**
 * 
 * 这里是事故服务列表的展示Activity
 * 
 */
public class AccidentServiceActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private AccidentServiceAdapter adapter;
	
	private BDLocation currentLocation;//当前位置
	/**
	 * This initializer runs before onCreate, but fixes can only arrive after start() in onCreate,
	 * which comes after findView() creates the adapter the listener uses.
	 */
	private LocationClient mLocClient = BaiduMapUtil.getLocationClient(new BDLocationListener(){

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){
				currentLocation = location;
				// Stopping at the first fix makes this a one-time lookup.
				mLocClient.stop();
				adapter.setCurrentLocation(currentLocation);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_accident_service);
		findView();
		mLocClient.start();
		new LoadServiceTask(this).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the client in case no fix came before the screen closed.
		mLocClient.stop();
		super.onDestroy();
	}

	private void findView() {
		Button btn = ((Button) findViewById(R.id.left_btn));
		btn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_list);
		adapter = new AccidentServiceAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	public class LoadServiceTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private ProgressDialog progressDialog;

		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs them in that order, so
		 * the result is visible on the UI thread.
		 */
		private AccidentServiceModel model;

		public LoadServiceTask(Context context) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("加载中");
			progressDialog.setIndeterminate(true);
			// The dialog can't be cancelled, so the list stays blocked until the request returns.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The isFinishing check keeps a dialog from being shown or dismissed on a screen that
			// is closing.
			if (!((Activity) mContext).isFinishing() && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			model = RestService.getAccidentService();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!((Activity) mContext).isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success needs a model, an error code equal to the string "0" and non-null data; any
			// other case shows the toast and leaves the adapter unchanged.
			if (model == null || !model.getErrorCode().equals("0") || model.getData()== null) {
				Toast.makeText(mContext, "数据加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				List<AccidentServiceModel.AccidentServiceItem> modelList = model.getData();
				adapter.setData(modelList);
			}
		}
	}

}
