/*
 * Hosts four activities as tabs of a tab host and uses four image views from the layout as the
 * visible tab buttons. findView registers the tabs in the order voice, video, accident, filtrate,
 * so their indexes 0 to 3 match the TAB_ constants. onClick selects a tab by index and then
 * redraws all four images, giving the tapped one its focus drawable and the others their unfocus
 * drawables. Until the first tap, the images keep whatever the layout assigns.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;

/**
 * 路况TAB
 * 语音，视频，出警，过滤
 */
public class TrafficTabActivity extends TabActivity implements View.OnClickListener {

	private ImageView mOoiceImageView;
	private ImageView mVideoImageView;
	private ImageView mAccidentImageView;
	private ImageView mFiltrateImageView;
	private TabHost mTabHost;

	/**
	 * These indexes depend on the addTabSpec call order in findView; reordering those calls
	 * requires changing the constants too.
	 */
	private final int TAB_VOICE = 0;
	private final int TAB_VIDEO = 1;
	private final int TAB_ACCIDENT = 2;
	private final int TAB_FILTRATE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_tab_activity);
		findView();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MobclickAgent pause and resume calls are kept paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void findView() {
		// getTabHost needs the content view, so setContentView in onCreate must come before
		// findView.
		mTabHost = this.getTabHost();
		addTabSpec("voice", TrafficVoiceActivity.class);
		addTabSpec("video", TrafficVideoWebActivity.class);
		addTabSpec("accident", AccidentMainActivity.class);
		// The filtrate tab shows TrafficSettingActivity.
		addTabSpec("filtrate", TrafficSettingActivity.class);

		mOoiceImageView = (ImageView) findViewById(R.id.traffic_tab_voice);
		mVideoImageView = (ImageView) findViewById(R.id.traffic_tab_video);
		mAccidentImageView = (ImageView) findViewById(R.id.traffic_tab_accident);
		mFiltrateImageView = (ImageView) findViewById(R.id.traffic_tab_filtrate);
	}

	private void initView() {
		mOoiceImageView.setOnClickListener(this);
		mVideoImageView.setOnClickListener(this);
		mAccidentImageView.setOnClickListener(this);
		mFiltrateImageView.setOnClickListener(this);
	}

	/**
	 * 新建TabView以及对应的Intent
	 */
	private void addTabSpec(String tagString, Class<?> classes) {
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagString);
		// The indicator text is empty, so the image views act as the real tab buttons.
		tabSpec.setIndicator("");
		// Each tab runs its own activity, started from this intent.
		tabSpec.setContent(new Intent(this, classes));
		mTabHost.addTab(tabSpec);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.traffic_tab_voice:
			// Each case sets all four images, so exactly one shows its focus drawable after any
			// tap.
			mTabHost.setCurrentTab(TAB_VOICE);
			mOoiceImageView
					.setImageResource(R.drawable.traffic_tab_voice_focus);
			mVideoImageView
					.setImageResource(R.drawable.traffic_tab_video_unfocus);
			mAccidentImageView
					.setImageResource(R.drawable.traffic_tab_accident_unfocus);
			mFiltrateImageView
					.setImageResource(R.drawable.traffic_tab_filtrate_unfocus);
			break;
		case R.id.traffic_tab_video:
			mTabHost.setCurrentTab(TAB_VIDEO);
			mOoiceImageView
					.setImageResource(R.drawable.traffic_tab_voice_unfocus);
			mVideoImageView
					.setImageResource(R.drawable.traffic_tab_video_focus);
			mAccidentImageView
					.setImageResource(R.drawable.traffic_tab_accident_unfocus);
			mFiltrateImageView
					.setImageResource(R.drawable.traffic_tab_filtrate_unfocus);
			break;
		case R.id.traffic_tab_accident:
			mTabHost.setCurrentTab(TAB_ACCIDENT);
			mOoiceImageView
					.setImageResource(R.drawable.traffic_tab_voice_unfocus);
			mVideoImageView
					.setImageResource(R.drawable.traffic_tab_video_unfocus);
			mAccidentImageView
					.setImageResource(R.drawable.traffic_tab_accident_focus);
			mFiltrateImageView
					.setImageResource(R.drawable.traffic_tab_filtrate_unfocus);
			break;
		case R.id.traffic_tab_filtrate:
			mTabHost.setCurrentTab(TAB_FILTRATE);
			mOoiceImageView
					.setImageResource(R.drawable.traffic_tab_voice_unfocus);
			mVideoImageView
					.setImageResource(R.drawable.traffic_tab_video_unfocus);
			mAccidentImageView
					.setImageResource(R.drawable.traffic_tab_accident_unfocus);
			mFiltrateImageView
					.setImageResource(R.drawable.traffic_tab_filtrate_focus);
			break;
		default:
			break;
		}
	}
}
