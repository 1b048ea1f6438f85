/*
 * Opens a second-level page that shows the plain_screen layout under the appointment-booking
 * title.
 */
package com.prilerex.sztv.medical;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 预约挂号
 */
public class MedicalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("预约挂号");
	}
}
