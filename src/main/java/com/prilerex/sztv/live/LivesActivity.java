/*
 * Opens a second-level page that shows the plain_screen layout under the live-broadcast title.
 */
package com.prilerex.sztv.live;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 直播
 */
public class LivesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("直播");
	}
}
