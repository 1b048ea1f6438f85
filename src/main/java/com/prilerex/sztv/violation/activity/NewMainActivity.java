/*
 * Violation-query screen that only shows the plain layout inside the shared second-level frame and
 * sets its title.
 */
package com.prilerex.sztv.violation.activity;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 违章查询
 */
public class NewMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("违章查询");
	}
}
