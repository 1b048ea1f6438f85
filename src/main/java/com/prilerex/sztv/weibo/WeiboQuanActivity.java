/*
 * Weibo screen that only shows the plain layout in the shared second-level frame and sets its
 * title.
 */
package com.prilerex.sztv.weibo;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 微博圈
 */
public class WeiboQuanActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("微博圈");
	}
}
