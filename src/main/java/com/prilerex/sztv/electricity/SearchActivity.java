/*
 * Shows one electricity account's payment records or monthly bills in a single list, with two tabs
 * to switch between them. The account number arrives as an intent extra. Each tab click calls
 * load, which recolours the tabs, clears the list and fetches the chosen data through RestService
 * on a BaseTask. The task writes one summary string per record into the adapter and keeps the
 * models in mPayRecords or mBills, so tapping row n opens the detail screen for model n. A
 * separate button opens the arrears list.
 */
package com.prilerex.sztv.electricity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.electricity.model.BillModel;
import com.prilerex.sztv.electricity.model.PayRecordModel;
import com.prilerex.sztv.electricity.util.RestService;
import com.prilerex.sztv.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 用电查询：户号的缴费记录、电费账单，以及欠费明细入口
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String BUNDLE_KEY = "SearchActivity_BUNDLE";
	private String mUid;
	private TextView mPayTab, mBillTab;
	private ListView mListView;
	private TextView mEmptyView;
	private ArrayAdapter<String> mAdapter;
	private List<PayRecordModel> mPayRecords = new ArrayList<PayRecordModel>();
	private List<BillModel> mBills = new ArrayList<BillModel>();
	/** true 时列表为缴费记录，否则为电费账单 */
	private boolean mShowPay = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_search_activity);
		// If the extra is missing, mUid is null, and string concatenation shows the title as "户号
		// null".
		mUid = getIntent().getStringExtra(BUNDLE_KEY);
		setTitle("户号 " + mUid);
		mPayTab = (TextView) findViewById(R.id.electricity_search_pay);
		mBillTab = (TextView) findViewById(R.id.electricity_search_bill);
		mListView = (ListView) findViewById(R.id.electricity_search_list);
		mEmptyView = (TextView) findViewById(R.id.electricity_search_empty);
		// The empty view doubles as the status line: the task writes network, server or no-data
		// messages into it, and it is visible only while the adapter has no rows.
		mListView.setEmptyView(mEmptyView);
		mAdapter = new ArrayAdapter<String>(this, R.layout.electricity_search_item, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mPayTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(true);
			}
		});
		mBillTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(false);
			}
		});
		findViewById(R.id.electricity_search_arrear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchActivity.this, ArrearListActivity.class));
			}
		});
		// The screen opens on the payment tab.
		load(true);
	}

	private void load(final boolean pay) {
		// Set before the request, so onItemClick opens the detail screen that matches the
		// highlighted tab.
		mShowPay = pay;
		mPayTab.setTextColor(getResources().getColor(pay ? R.color.cursor : R.color.black));
		mBillTab.setTextColor(getResources().getColor(pay ? R.color.black : R.color.cursor));
		// Clearing first keeps the other tab's rows off screen while the new request runs.
		mAdapter.clear();
		new BaseTask("正在加载，请稍候...", this) {
			BaseDataModel<List<PayRecordModel>> payResult;
			BaseDataModel<List<BillModel>> billResult;

			@Override
			public String getData() throws Exception {
				// Only one of payResult and billResult is filled per task. The other stays null,
				// which doSucess relies on when it picks the result by pay.
				if (pay) {
					payResult = RestService.getPayRecord(mUid);
				} else {
					billResult = RestService.getBill(mUid);
				}
				return null;
			}

			@Override
			public void doSucess() {
				BaseDataModel<?> result = pay ? payResult : billResult;
				// RestService returns null when the request or JSON parse threw.
				if (result == null) {
					mEmptyView.setText(Constant.NetworkFeedback.NETWORK_FAILED.getValue());
				} else if (!"0".equals(result.getErrorCode())) {
					mEmptyView.setText(result.getErrorMessage());
				} else if (pay) {
					// The stored list replaces the old one, so row indexes match model indexes. A
					// record with fee_all "120.5" shows as its pay_date followed by "  缴费120.5元".
					mPayRecords = payResult.getData();
					for (PayRecordModel m : mPayRecords) {
						mAdapter.add(m.getPay_date() + "  缴费" + m.getFee_all() + "元");
					}
				} else {
					mBills = billResult.getData();
					for (BillModel m : mBills) {
						mAdapter.add(m.getMonth() + "  用电" + m.getSum_value() + "度  电费" + m.getSum_price() + "元");
					}
				}
				// NO_DATA is set only for a successful but empty response, so it does not
				// overwrite the network or server message set above.
				if (mAdapter.getCount() == 0 && result != null && "0".equals(result.getErrorCode())) {
					mEmptyView.setText(Constant.NetworkFeedback.NO_DATA.getValue());
				}
			}

			@Override
			public void doFail() {
				mEmptyView.setText(Constant.NetworkFeedback.DATA_ERROR.getValue());
			}

			@Override
			public void onStateError(String message) {
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// position indexes straight into the current tab's model list. This holds because rows
		// were added in list order.
		if (mShowPay) {
			intent = new Intent(this, PayRecordDetailActivity.class);
			intent.putExtra("PayRecordModel", mPayRecords.get(position));
		} else {
			intent = new Intent(this, BillDetailActivity.class);
			intent.putExtra("BillMode", mBills.get(position));
		}
		startActivity(intent);
	}
}
