/*
 * Loads up to 20 electricity arrears records from Constant.ELECTRICITY_NEWS_URL with a GET in an
 * AsyncTask, shows them under a header row and opens ArrearDetailActivity for a tapped record. The
 * task shows a non-cancelable progress dialog and fetches the response text in the background.
 * Back on the UI thread, parseArrearList fills mArrearModelList and sets mErrorCode. The adapter
 * was built on that same list object, so notifyDataSetChanged is enough to show new rows. Failures
 * are sorted into NetworkFeedback values and reported by toast.
 */
package com.prilerex.sztv.electricity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.adapter.ArrearAdapter;
import com.prilerex.sztv.electricity.model.ArrearModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrearListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private final String TAG = "ArrearListActivity";
	
	private ListView mListView;
	private List<ArrearModel> mArrearModelList;
	private int mErrorCode;
	private ArrearAdapter mArrearAdapter;
	
	private View mHeaderView;
	private LinearLayout mHeaderTopLayout;
	private TextView mHeaderButtomTextView;
	
	/**
	 * The request is fixed to page 1 with page_count 20; no later pages are requested anywhere in
	 * this class.
	 */
	private String mGetArrearListUrlString = Constant.ELECTRICITY_NEWS_URL + "?method=GetElectricityArrears&page_count="
	+ 20 + "&page=1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_arrear_activity);
		
		findView();
	    initView();
		
		// The header takes list position 0, so every record row is shifted down by one.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mArrearAdapter);
	    
		GetArrearListTask getArrearListTask = new GetArrearListTask();
	    // The empty Integer[][] only fills the varargs parameter; doInBackground never reads
	    // params.
	    getArrearListTask.execute(new Integer[][]{});
		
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
	

	
	/**
	 * 查找指定控件
	 */
	private void findView() {
		mListView = (ListView) findViewById(R.id.electricity_arrear_list);
		
		//初始化List列表头
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mHeaderView = mInflater.inflate(R.layout.electricity_search_list_item_header, null);
		mHeaderTopLayout = (LinearLayout) mHeaderView.findViewById(R.id.electricity_search_list_header_top_layout);
		mHeaderButtomTextView = (TextView) mHeaderView.findViewById(R.id.electricity_search_list_header_buttom);
		
		setTitle("欠费明细");
		
		// Created once and shared with the adapter; parseArrearList appends to it instead of
		// replacing it, so the adapter keeps seeing the same list.
		mArrearModelList = new ArrayList<ArrearModel>();
		mArrearAdapter = new ArrearAdapter(this, mArrearModelList);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		mListView.setOnItemClickListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.line);
		mListView.setDivider(drawable);
		mHeaderTopLayout.setVisibility(View.GONE);
		mHeaderButtomTextView.setText("欠费总额(元)");
	
	}
	
	/**
	 * 解析欠费列表
	 * @param jsonString
	 */
	private void parseArrearList(String jsonString) {	
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// getInt throws if errorCode is missing or not numeric. The exception is only printed
			// and mErrorCode keeps its old value, 0 on the first call, so the result is then
			// reported as NO_DATA.
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				String jsonArray = jsonObject.getString("list");
				Gson gson = new Gson();
				// The TypeToken keeps the generic element type, so Gson builds ArrearModel objects
				// instead of untyped maps.
				List<ArrearModel> list = gson.fromJson(jsonArray, new TypeToken<List<ArrearModel>>(){}.getType());
				mArrearModelList.addAll(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.electricity_arrear_list:
			// Position 0 is the header, so it opens nothing; row n maps to index n-1, e.g.
			// position 3 opens the record at index 2.
			if (position == 0) {
				return;
			}
			Intent intent = new Intent(this, ArrearDetailActivity.class);
			intent.putExtra("ArrearModel", mArrearModelList.get(position - 1));
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 获取欠费列表
	 */
	class GetArrearListTask extends AsyncTask<Integer[], Integer, String> {
		private Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so the user waits until onPostExecute dismisses it.
			dialog = ProgressDialog.show(ArrearListActivity.this, "", "正在加载，请稍候...");

			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(Integer[]... params) {
			String responseString = null;
			try {
				// An IOException leaves responseString null, which onPostExecute reports as
				// NETWORK_FAILED.
				responseString = HttpClientUtil.executeGet(mGetArrearListUrlString, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Log.e(TAG, mGetArrearListUrlString);
			
			Log.e(TAG, String.valueOf(responseString));
			
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// Checked in order: a null or empty reply gives NETWORK_FAILED, a nonzero errorCode
			// gives DATA_ERROR and errorCode 0 with no records gives NO_DATA. Anything else stays
			// SUCCESS, the only case with no toast.
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;

			if (result == null || "".equals(result)) {
				backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			} else {
				parseArrearList(result);
				if (mErrorCode != 0) {
					backCode = Constant.NetworkFeedback.DATA_ERROR;
				} else {
					if (mArrearModelList.size() == 0) {
						backCode = Constant.NetworkFeedback.NO_DATA;
					}
				}
			}

			switch (backCode) {
			case SUCCESS:
				break;
			default:
				StaticMethod.showToastShort(ArrearListActivity.this, backCode.getValue());
				break;
			}
			// Runs in every case, so the list refreshes even after an error.
			mArrearAdapter.notifyDataSetChanged();
		
		}
		
	}
	

}
