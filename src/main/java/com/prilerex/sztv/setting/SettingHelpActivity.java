/*
 * Shows the help page, titled, on the plain_screen layout, with no behavior beyond that setup.
 */
package com.prilerex.sztv.setting;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 使用帮助（新版本首次启动时打开）
 */
public class SettingHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("使用帮助");
	}
}
