/*
 * Shows one billing record, passed in the intent under the key BillMode, by writing its peak,
 * valley and summary value and price into six text views. Each value is turned into text by
 * appending it to a new StringBuilder, and the record itself is printed to standard output. The
 * caller must use the key BillMode exactly, since getSerializableExtra matches the key string as
 * written.
 */
package com.prilerex.sztv.electricity;

import android.os.Bundle;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.model.BillModel;

public class BillDetailActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_bill_detail_activity);
		setTitle("用电查询");
		
		BillModel billModel = (BillModel) getIntent().getSerializableExtra("BillMode");
		System.out.println(billModel);

		TextView peakValueTextView = (TextView) findViewById(R.id.electricity_bill_detail_peak_value);
		peakValueTextView.setText(new StringBuilder().append(billModel.getPeak_value()).toString());
		TextView peakPriceTextView = (TextView) findViewById(R.id.electricity_bill_detail_peak_price);
		peakPriceTextView.setText(new StringBuilder().append(billModel.getPeak_price()).toString());
		TextView valleyValueTextView = (TextView) findViewById(R.id.electricity_bill_detail_valley_value);
		valleyValueTextView.setText(new StringBuilder().append(billModel.getValley_value()).toString());
		TextView valleyPriceTextView = (TextView) findViewById(R.id.electricity_bill_detail_valley_price);
		valleyPriceTextView.setText(new StringBuilder().append(billModel.getValley_price()).toString());
		TextView summaryValueTextView = (TextView) findViewById(R.id.electricity_bill_detail_summary_value);
		summaryValueTextView.setText(new StringBuilder().append(billModel.getSum_value()).toString());
		TextView summaryPriceTextView = (TextView) findViewById(R.id.electricity_bill_detail_summary_price);
		summaryPriceTextView.setText(new StringBuilder().append(billModel.getSum_price()).toString());
		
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
