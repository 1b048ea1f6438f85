/*
 * QR-scan screen that only shows the plain layout in the shared second-level frame and sets its
 * title.
 */
package com.thotino.sztv.zxing;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 二维码扫描（摄像头由宿主设备提供）
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("二维码");
	}
}
