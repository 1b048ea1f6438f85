/*
 * Shows one arrears record, passed in the intent under the key ArrearModel, by writing its
 * fee_need, fee_indeed, owe_electricity, owe_damage and owe_sum values into five text views. Each
 * value is turned into text by appending it to a new StringBuilder.
 */
package com.prilerex.sztv.electricity;

import android.os.Bundle;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.model.ArrearModel;

public class ArrearDetailActivity extends BaseActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_arrear_detail_activity);
		setTitle("欠费明细");
		
		// The caller must put a serializable ArrearModel under exactly this key, as
		// ArrearListActivity does for the tapped row.
		ArrearModel arrearModel = (ArrearModel) getIntent().getSerializableExtra("ArrearModel");	
		
		TextView mFeeNeedTextView = (TextView) findViewById(R.id.electricity_arrear_detail_fee_need);
		mFeeNeedTextView.setText(new StringBuilder().append(arrearModel.getFee_need()).toString());
		TextView mFeeIndeedTextView = (TextView) findViewById(R.id.electricity_arrear_detail_fee_indeed);
		mFeeIndeedTextView.setText(new StringBuilder().append(arrearModel.getFee_indeed()).toString());
		TextView mOweElectricityTextView = (TextView) findViewById(R.id.electricity_arrear_detail_owe_electricity);
		mOweElectricityTextView.setText(new StringBuilder().append(arrearModel.getOwe_electricity()).toString());
		TextView mOwnDamageTextView = (TextView) findViewById(R.id.electricity_arrear_detail_owe_damage);
		mOwnDamageTextView.setText(new StringBuilder().append(arrearModel.getOwe_damage()).toString());
		TextView mOwnSumTextView = (TextView) findViewById(R.id.electricity_arrear_detail_owe_sum);
		mOwnSumTextView.setText(new StringBuilder().append(arrearModel.getOwe_sum()).toString());
	}
	
	@Override
	protected void onResume() {
		// Paired with MobclickAgent.onPause below, so the analytics library sees each resume and
		// pause of this screen.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
