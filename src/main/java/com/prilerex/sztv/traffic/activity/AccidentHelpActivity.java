/*
 * Shows the accident-help screen and opens the claim service point list or the quick-handling
 * demo, depending on which of its two buttons is tapped.
 */
package com.prilerex.sztv.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 事故快处帮助：理赔服务点、事故快处演示
 */
public class AccidentHelpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.traffic_accident_help);
		setTitle("事故快处帮助");
		findViewById(R.id.accident_help_service).setOnClickListener(this);
		findViewById(R.id.accident_help_try).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click from any other view matches no case and does nothing, so a new button needs its
		// own case here.
		switch (v.getId()) {
		case R.id.accident_help_service:
			startActivity(new Intent(this, AccidentServiceActivity.class));
			break;
		case R.id.accident_help_try:
			startActivity(new Intent(this, AccidentTryActivity.class));
			break;
		}
	}
}
