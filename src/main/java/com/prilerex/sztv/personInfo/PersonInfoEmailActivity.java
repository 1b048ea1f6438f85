/*
 * Shows the private-message screen in the common second-level layout with the title "私信".
 */
package com.prilerex.sztv.personInfo;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 私信（未读私信通知打开）
 */
public class PersonInfoEmailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.personinfo_email);
		setTitle("私信");
	}
}
