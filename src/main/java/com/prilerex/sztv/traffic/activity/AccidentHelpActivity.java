package com.prilerex.sztv.traffic.activity;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 事故快处帮助
 */
public class AccidentHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.traffic_empty_activity);
		setTitle("事故快处帮助");
	}
}
