/*
 * Shows one payment record taken from the serializable "PayRecordModel" intent extra, writing its
 * fee, penalty, total, payment type and collecting unit into the matching text views. The screen
 * title is set, the record is printed to standard output, and analytics sessions are started and
 * stopped with resume and pause.
 */
package com.prilerex.sztv.electricity;

import android.os.Bundle;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.model.PayRecordModel;

/**
 * 名称：缴费记录详情页 <br>
 */
public class PayRecordDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_pay_record_detail_activity);

		setTitle("缴费记录");
		// 接受传递过来的参数
		PayRecordModel payRecordModel = (PayRecordModel) this.getIntent().getSerializableExtra("PayRecordModel");
		System.out.println(payRecordModel);
		// 电费
		TextView feeTextView = (TextView) findViewById(R.id.electricity_pay_record_detail_fee);
		// Appending "" turns the amount into text, so setText shows the value itself.
		feeTextView.setText(payRecordModel.getFee() + "");
		// 罚息金额
		TextView punishmentTextView = (TextView) findViewById(R.id.electricity_pay_record_detail_punishment);
		punishmentTextView.setText(payRecordModel.getFee_punishment() + "");
		// 交易金额
		TextView summaryTextView = (TextView) findViewById(R.id.electricity_pay_record_detail_summary);
		summaryTextView.setText(payRecordModel.getFee_all() + "");
		// 交易类型
		TextView typeValueTextView = (TextView) findViewById(R.id.electricity_pay_record_detail_type);
		typeValueTextView.setText(payRecordModel.getPay_type());
		// 收款供电所
		TextView unitValueTextView = (TextView) findViewById(R.id.electricity_pay_record_detail_unit);
		unitValueTextView.setText(payRecordModel.getUnit());
	}
	
	// 友盟统计
	@Override
	protected void onResume() {
		// Analytics session tracking is paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
