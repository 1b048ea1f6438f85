/*
 * Shows a user's water account in three tabs: payment records, arrears and water prices. Each tab
 * click shows its ListView and hides the other two. The uid from the BUNDLE_KEY extra is passed to
 * RestService by two AsyncTasks that fill the payment and arrears lists, while a BaseTask started
 * in findView fills the price list once. Tapping a payment record opens PayRecordDetailActivity
 * with that record. The right title button starts LoginActivity for a result, and a RESULT_OK
 * reply clears and refetches the payment and arrears lists when one of their tabs was current.
 */
package com.prilerex.sztv.water;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.water.adapter.ArrearAdapter;
import com.prilerex.sztv.water.adapter.PayRecordAdapter;
import com.prilerex.sztv.water.adapter.WaterPriceAdapter;
import com.prilerex.sztv.water.model.ArrearModel;
import com.prilerex.sztv.water.model.PayRecordModel;
import com.prilerex.sztv.water.model.WaterPriceModel;
import com.prilerex.sztv.water.model.http.RestService;

import java.util.ArrayList;
import java.util.List;

/**
 * 用水查询
 * 
 */
public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Extra key under which the caller passes the uid used in every payment and arrears request.
	 */
	public static final String BUNDLE_KEY = "SearchActivity_BUNDLE";
	private TextView mJfTextView;
	private TextView mQfTextView;
	private TextView mSjTextView;
	private ImageView mJFCursor;
	private ImageView mQfCursor;
	private ImageView mSjCursor;

	private ListView mJFListView;
	private ListView mQFListView;
	private ListView mSjListView;

	private String mUid;

	private List<PayRecordModel> mPayRecordModelList;// 交费记录数据
	private List<ArrearModel> mArrearModelList;// 欠费数据
	private List<WaterPriceModel> mPriceModels;

	private PayRecordAdapter mPayRecordAdapter;
	private ArrearAdapter mArrearAdapter;
	private WaterPriceAdapter mPriceAdapter;
	private BaseDataModel<List<WaterPriceModel>> mWaterPriceModel;

	/**
	 * Tab markers stored in mCurrentPageIndex; onActivityResult switches on them to decide what to
	 * reload.
	 */
	private final int SHOW_PAY_RECORD = 2;// 当前选中的卡标志
	private final static int SHOW_SJGC = 3;
	private final int SHOW_ARREAR = 4;
	/**
	 * Starts at 2, the value of SHOW_PAY_RECORD, so the payment tab counts as current until
	 * another tab is clicked.
	 */
	private int mCurrentPageIndex = 2;
	/**
	 * Request code for the LoginActivity launch, matched in onActivityResult.
	 */
	private final int START_LOGIN = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setInitSecondLayout(R.layout.water_search_activity);

		this.setTitle("用水查询");
		this.setRightBtn("切换户名");// 切换用户
		this.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen is finished before LoginActivity is started for a result under
				// START_LOGIN.
				finish();
				// 跳转到登陆页面
				Intent intentToLogin = new Intent(SearchActivity.this,
						LoginActivity.class);
				startActivityForResult(intentToLogin, START_LOGIN);
			}
		});
		mUid = getIntent().getStringExtra(BUNDLE_KEY);
		findView();
		// 请求交费记录
		GetPayRecordTask getPayRecordTask = new GetPayRecordTask();

		// The empty array only fills the varargs parameter; doInBackground ignores its params and
		// reads mUid instead.
		getPayRecordTask.execute(new Integer[][] {});

		// 请求欠费数据;
		GetArrearListTask getArrearListTask = new GetArrearListTask();
		// Started alongside the payment request, so two progress dialogs can be up at once; each
		// task dismisses only its own.
		getArrearListTask.execute(new Integer[][] {});
	}

	private void findView() {
		mJfTextView = (TextView) this.findViewById(R.id.water_jf_record);
		mQfTextView = (TextView) this.findViewById(R.id.water_qf);
		mSjTextView = (TextView) this.findViewById(R.id.water_gz);
		mJFCursor = (ImageView) this.findViewById(R.id.water_jf_record_cursor);
		mQfCursor = (ImageView) this.findViewById(R.id.water_qf_cursor);
		mSjCursor = (ImageView) this.findViewById(R.id.water_gz_cursor);

		// Each tab handler below sets one of these ListViews VISIBLE and the other two GONE, then
		// records the tab in mCurrentPageIndex.
		mJFListView = (ListView) this.findViewById(R.id.water_jf_list);
		mQFListView = (ListView) this.findViewById(R.id.water_qf_list);
		mSjListView = (ListView) this.findViewById(R.id.water_sj_list);

		mJfTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mJfTextView.setTextColor(getResources().getColor(
						R.color.cursor));
				mQfTextView.setTextColor(getResources()
						.getColor(R.color.black));
				mSjTextView.setTextColor(getResources().getColor(
						R.color.black));
				mJFCursor.setVisibility(View.VISIBLE);
				mQfCursor.setVisibility(View.INVISIBLE);
				mSjCursor.setVisibility(View.INVISIBLE);
				mJFListView.setVisibility(View.VISIBLE);
				mQFListView.setVisibility(View.GONE);
				mSjListView.setVisibility(View.GONE);
				mCurrentPageIndex = SHOW_PAY_RECORD;

			}
		});
		mQfTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mJfTextView
						.setTextColor(getResources().getColor(R.color.black));
				mQfTextView
						.setTextColor(getResources().getColor(R.color.cursor));
				mSjTextView
						.setTextColor(getResources().getColor(R.color.black));
				mJFCursor.setVisibility(View.INVISIBLE);
				mQfCursor.setVisibility(View.VISIBLE);
				mSjCursor.setVisibility(View.INVISIBLE);
				mJFListView.setVisibility(View.GONE);
				mQFListView.setVisibility(View.VISIBLE);
				mSjListView.setVisibility(View.GONE);
				mCurrentPageIndex = SHOW_ARREAR;

			}
		});
		mSjTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mJfTextView
						.setTextColor(getResources().getColor(R.color.black));
				mQfTextView
						.setTextColor(getResources().getColor(R.color.black));
				mSjTextView
						.setTextColor(getResources().getColor(R.color.cursor));
				mJFCursor.setVisibility(View.INVISIBLE);
				mQfCursor.setVisibility(View.INVISIBLE);
				mSjCursor.setVisibility(View.VISIBLE);

				mJFListView.setVisibility(View.GONE);
				mQFListView.setVisibility(View.GONE);
				mSjListView.setVisibility(View.VISIBLE);
				mCurrentPageIndex = SHOW_SJGC;

			}
		});
		mPriceModels = new ArrayList<WaterPriceModel>();
		mPriceAdapter = new WaterPriceAdapter(SearchActivity.this, mPriceModels);
		mSjListView.setAdapter(mPriceAdapter);
		// Runs once while the screen is built. doSucess appends to mPriceModels without clearing,
		// and onActivityResult does not reload the price tab after a login.
		BaseTask task = new BaseTask(SearchActivity.this) {

			@Override
			public void onStateError(String resString) {
			}

			@Override
			public String getData() throws Exception {
				// The response goes into mWaterPriceModel, which doSucess reads afterwards; the
				// returned string is not used here.
				mWaterPriceModel = RestService.getWaterprice();
				return null;
			}

			@Override
			public void doSucess() {
				if (mWaterPriceModel != null
						&& mWaterPriceModel.getData() != null) {
					mPriceModels.addAll(mWaterPriceModel.getData());
					mPriceAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void doFail() {
			}
		};
		task.execute();

		// 交费记录
		// 实例化Adapter

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tHeaderView = inflater.inflate(
				R.layout.water_search_list_item_header, null);
		LinearLayout tHeaderTopLayout = (LinearLayout) tHeaderView
				.findViewById(R.id.water_search_list_header_top_layout);// 表格头
		TextView tHeaderButtomTextView = (TextView) tHeaderView
				.findViewById(R.id.water_search_list_header_buttom);
		// The table-style top part of the header is hidden, leaving only the bottom caption as the
		// amount column title.
		tHeaderTopLayout.setVisibility(View.GONE);
		tHeaderButtomTextView.setText("收款金额(元)");

		// Header and footer are added before setAdapter, the order older Android versions require
		// for ListView. With one header, record i sits at position i + 1, which onItemClick relies
		// on.
		mJFListView.addHeaderView(tHeaderView);// 设置标题
		View tFootView = inflater.inflate(R.layout.water_search_list_item_footer,
				null);
		mJFListView.addFooterView(tFootView);// 列表尾

		mPayRecordModelList = new ArrayList<PayRecordModel>();
		mPayRecordAdapter = new PayRecordAdapter(SearchActivity.this, mPayRecordModelList);
		mJFListView.setAdapter(mPayRecordAdapter);

		// 绑定监听
		mJFListView.setOnItemClickListener(this);

		// 欠费列表
		// 实例化Adapter

		tHeaderView = inflater.inflate(R.layout.water_search_list_item_header,
				null);
		// A fresh header and footer are inflated for the arrears list because a view can have only
		// one parent, so the payment list's header and footer cannot be reused.
		LinearLayout aHeaderTopLayout = (LinearLayout) tHeaderView
				.findViewById(R.id.water_search_list_header_top_layout);// 表格头
		TextView aHeaderButtomTextView = (TextView) tHeaderView
				.findViewById(R.id.water_search_list_header_buttom);
		aHeaderTopLayout.setVisibility(View.GONE);
		tFootView = inflater.inflate(R.layout.water_search_list_item_footer, null);
		TextView footText = (TextView) tFootView
				.findViewById(R.id.water_list_foottext);
		ImageView footImage = (ImageView) tFootView
				.findViewById(R.id.water_list_footiamge);
		aHeaderButtomTextView.setText("欠费总额(元)");

		mQFListView.addHeaderView(tHeaderView);

		footText.setText("请您按照水费卡上约定时间及时缴纳水费，共筑和谐用水环境。\n\n\n注：\n1.由于滞纳金为实时计算，当前显示的欠费总额不包含滞纳金\n2.如有相关疑问，请致电客服热线60000000咨询");
		footText.setTextColor(getResources().getColor(R.color.gray6));
		footText.setTextSize(14);
		// The arrears footer shows only its text; its image is hidden.
		footImage.setVisibility(View.GONE);

		mQFListView.addFooterView(tFootView);
		mArrearModelList = new ArrayList<ArrearModel>();
		// 实例化Adapter
		mArrearAdapter = new ArrearAdapter(SearchActivity.this,
				mArrearModelList);
		mQFListView.setAdapter(mArrearAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to the START_LOGIN request reloads anything; every other code
		// reaches a plain break.
		switch (requestCode) {
		case START_LOGIN:
			switch (resultCode) {
			case RESULT_OK:

				// Both lists are cleared and both fetched again, still with the same mUid. The price
				// tab triggers no reload.
				switch (mCurrentPageIndex) {
				case SHOW_PAY_RECORD:
					mArrearModelList.clear();
					mPayRecordModelList.clear();
					GetPayRecordTask getPayRecordTask = new GetPayRecordTask();
					getPayRecordTask.execute(new Integer[][] {});
					new GetArrearListTask().execute(new Integer[][] {});

					break;

				case SHOW_ARREAR:
					mArrearModelList.clear();
					mPayRecordModelList.clear();
					GetArrearListTask getArrearListTask = new GetArrearListTask();

					getArrearListTask.execute(new Integer[][] {});
					new GetPayRecordTask().execute(new Integer[][] {});
					break;

				case SHOW_SJGC:

					break;

				default:
					break;
				}

				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 新建退出确认对话框
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		// Only id 1 builds the quit-confirmation dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.quit_title)
					.setMessage(R.string.quit_message)
					.setPositiveButton(R.string.quit_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// Yes finishes the activity and then dismisses dialog 1
									// through the activity's managed-dialog calls; No just
									// dismisses the dialog.
									finish();
									SearchActivity.this.dismissDialog(1);
								}
							})
					.setNegativeButton(R.string.quit_no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
		}
		return dialog;
	}

	/**
	 * 交费记录列表点击调用的方法
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 表头和列表尾不响应点击
		if (position < 1 || mPayRecordModelList.size() == position - 1) {

		} else {
			// 切换到详细交费信息的界面
			Intent intent = new Intent();
			// Positions are shifted by the header. With 3 records the header is 0, records are 1
			// to 3 and the footer is 4, so position 2 opens record index 1 and position 4 is
			// ignored.
			intent.setClass(SearchActivity.this, PayRecordDetailActivity.class);
			intent.putExtra("PayRecordModel",
					mPayRecordModelList.get(position - 1));
			startActivity(intent);

		}
	}

	/**
	 * 交费记录请求后台任务
	 */
	class GetPayRecordTask extends
			AsyncTask<Integer[], Integer, BaseDataModel<List<PayRecordModel>>> {
		/**
		 * Progress dialog that cannot be cancelled; it is shown in onPreExecute and dismissed in
		 * onPostExecute, both of which AsyncTask runs on the UI thread.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SearchActivity.this, "", "正在加载，请稍候...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected BaseDataModel<List<PayRecordModel>> doInBackground(
				Integer[]... params) {
			// Runs on AsyncTask's background thread. The result may be null, and onPostExecute
			// checks it before use.
			BaseDataModel<List<PayRecordModel>> m = RestService
					.getPayRecord(mUid);
			return m;
		}

		@Override
		protected void onPostExecute(BaseDataModel<List<PayRecordModel>> result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog closes whatever the result holds.
			dialog.dismiss();
			// On a null result or null data the previous records stay. notifyDataSetChanged still
			// runs, so an earlier clear from onActivityResult still shows.
			if (result != null && result.getData() != null) {
				mPayRecordModelList.clear();
				mPayRecordModelList.addAll(result.getData());
			}
			mPayRecordAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 欠费记录请求后台任务
	 */
	class GetArrearListTask extends
			AsyncTask<Integer[], Integer, BaseDataModel<List<ArrearModel>>> {

		/**
		 * Handled the same way as the dialog in GetPayRecordTask.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(SearchActivity.this, "", "正在加载，请稍候...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected BaseDataModel<List<ArrearModel>> doInBackground(
				Integer[]... params) {

			BaseDataModel<List<ArrearModel>> m = RestService
					.getArrearList(mUid);
			return m;
		}

		@Override
		protected void onPostExecute(BaseDataModel<List<ArrearModel>> result) {
			super.onPostExecute(result);
			dialog.dismiss();

			// Same rule as the payment task: rows are replaced only when data arrives, and the
			// adapter is notified either way.
			if (result != null && result.getData() != null) {
				mArrearModelList.clear();
				mArrearModelList.addAll(result.getData());
			}
			mArrearAdapter.notifyDataSetChanged();
		}
	}

}
