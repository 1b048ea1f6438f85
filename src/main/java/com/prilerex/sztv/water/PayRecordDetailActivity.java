/*
 * Shows the detail lines of one PayRecordModel as stacked rows whose backgrounds together form one
 * rounded box. The model is read from the "PayRecordModel" extra that SearchActivity puts in its
 * Intent. The screen also reports resume and pause to the MobclickAgent analytics.
 */
package com.prilerex.sztv.water;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.water.model.PayRecordModel;

public class PayRecordDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInitSecondLayout(R.layout.water_pay_record_detail_activity);
		setTitle("缴费记录");

		// 得到传递过来的值
		PayRecordModel payRecordModel = (PayRecordModel) getIntent()
				.getSerializableExtra("PayRecordModel");
		// 动态加载行
		LinearLayout layout = (LinearLayout) findViewById(R.id.water_record_list);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Each detail becomes one inflated row. A lone row gets the fully rounded background;
		// otherwise the first row gets the top piece, the last the bottom and the rest the center,
		// so 3 details give top, center, bottom.
		for (int i = 0; i < payRecordModel.getDetail().size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.water_payrecord_list, null);
			TextView name = (TextView) view
					.findViewById(R.id.water_pay_record_detail_name);
			TextView detail = (TextView) view
					.findViewById(R.id.electricity_pay_record_detail_fee);

			name.setText(payRecordModel.getDetail().get(i).getName());
			detail.setText(payRecordModel.getDetail().get(i).getValue());
			if (payRecordModel.getDetail().size() == 1) {
				view.setBackgroundResource(R.drawable.setting_box_circle);
			} else if (i == 0) {
				view.setBackgroundResource(R.drawable.setting_box_top);
			} else if (i == payRecordModel.getDetail().size() - 1) {
				view.setBackgroundResource(R.drawable.setting_box_bottom);
			} else {
				view.setBackgroundResource(R.drawable.setting_box_center);
			}
			layout.addView(view, params);
		}
	}

	//友盟统计

	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the MobclickAgent.onResume call so each visible period of this screen is
		// reported to the agent.
		MobclickAgent.onPause(this);
	}
}
