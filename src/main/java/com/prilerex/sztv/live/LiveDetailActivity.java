/*
 * Shows a screen titled 直播 whose plain text view reads 节目单： followed by the intent's
 * programScheduleId string extra; when that extra is missing, the concatenation shows "null".
 */
package com.prilerex.sztv.live;

import android.os.Bundle;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 直播节目：显示传入的节目单编号 programScheduleId
 */
public class LiveDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("直播");
		((TextView) findViewById(R.id.plain_screen_text)).setText("节目单：" + getIntent().getStringExtra("programScheduleId"));
	}
}
