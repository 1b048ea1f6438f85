/*
 * Activity registered as a click listener whose handler takes no action.
 */
package com.prilerex.sztv.electricity;

import android.app.Activity;
import android.view.View;

/**
 * 类说明 故障详情
 */
public class ReportDetailActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {

	}
}
