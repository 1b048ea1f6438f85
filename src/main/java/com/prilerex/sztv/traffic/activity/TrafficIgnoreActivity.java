/*
 * Shows a titled settings screen built from an empty layout; it registers no listeners and keeps
 * no state.
 */
package com.prilerex.sztv.traffic.activity;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 路况屏蔽设置
 */
public class TrafficIgnoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.traffic_empty_activity);
		setTitle("屏蔽设置");
	}
}
