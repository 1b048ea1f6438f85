/*
 * Opens a second-level page that shows the plain_screen layout under the movie-ticket title.
 */
package com.prilerex.sztv.movieticket.activity;

import android.os.Bundle;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;

/**
 * 电影票
 */
public class TicketTabActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.plain_screen);
		setTitle("电影票");
	}
}
