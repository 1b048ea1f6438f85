/*
 * Lets the user turn each traffic category, plus an "all" switch, on or off, and stores each
 * choice in the preferences returned by StaticMethod.getSharedPreferences. onCreate finds the
 * eight switch images, then initSetting reads each stored value, defaulting to on, and draws the
 * matching on or off image. Each tap flips the in-memory flag, redraws that switch and writes the
 * new value at once through saveState, so the stored state matches the screen. The same click
 * handler also closes the page from the back button and starts other traffic screens for several
 * view ids.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.util.StaticMethod;

/**
 * 过滤信息界面
 *
 */
public class TrafficFilterActivity extends Activity implements View.OnClickListener {
	private SharedPreferences share;

	/**
	 * Public preference keys, one per switch: "all" belongs to switch_0, and the seven category
	 * keys belong to switch_1 to switch_7 in the same order as the category names shown for
	 * traffic reports.
	 */
	public static final String TRAFFIC_TYPE_ALL = "all"; // 交通信息全部
	public static final String TRAFFIC_TYPE_CHANGTONG = "changtong"; // 交通信息—畅通
	public static final String TRAFFIC_TYPE_SHIGU = "shigu"; // 交通信息—事故
	public static final String TRAFFIC_TYPE_YONGDU = "yongdu"; // 交通信息—拥堵
	public static final String TRAFFIC_TYPE_GUANZHI = "guanzhi"; // 交通信息—管制
	public static final String TRAFFIC_TYPE_SHIGONG = "shigong"; // 交通信息—施工
	public static final String TRAFFIC_TYPE_ZHANGAI = "zhangai"; // 交通信息—障碍
	public static final String TRAFFIC_TYPE_YUJING = "yujing"; // 交通信息—预警


	/**
	 * Each switch view is paired with a flag holding its current state; the flag drives both the
	 * drawn image and the saved value.
	 */
	private ImageView switch0;
	private boolean switch0_on;
	private ImageView switch1;
	private boolean switch1_on;
	private ImageView switch2;
	private boolean switch2_on;
	private ImageView switch3;
	private boolean switch3_on;
	private ImageView switch4;
	private boolean switch4_on;
	private ImageView switch5;
	private boolean switch5_on;
	private ImageView switch6;
	private boolean switch6_on;
	private ImageView switch7;
	private boolean switch7_on;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_filter_activity);
		findView();
		initSetting();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void findView() {
		Button left_btn = (Button) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(this);

		switch0 = (ImageView) findViewById(R.id.switch_0);
		switch0.setOnClickListener(this);
		switch1 = (ImageView) findViewById(R.id.switch_1);
		switch1.setOnClickListener(this);
		switch2 = (ImageView) findViewById(R.id.switch_2);
		switch2.setOnClickListener(this);
		switch3 = (ImageView) findViewById(R.id.switch_3);
		switch3.setOnClickListener(this);
		switch4 = (ImageView) findViewById(R.id.switch_4);
		switch4.setOnClickListener(this);
		switch5 = (ImageView) findViewById(R.id.switch_5);
		switch5.setOnClickListener(this);
		switch6 = (ImageView) findViewById(R.id.switch_6);
		switch6.setOnClickListener(this);
		switch7 = (ImageView) findViewById(R.id.switch_7);
		switch7.setOnClickListener(this);

	}

	/**
	 * On shows traffic_setting_on and off shows traffic_setting_off; the view's image is replaced
	 * on each call.
	 */
	private void changeSwitch(ImageView iv, boolean on) {
		if (on) {
			iv.setImageResource(R.drawable.traffic_setting_on);
		} else {
			iv.setImageResource(R.drawable.traffic_setting_off);
		}
	}

	/**
	 * Must run after findView, because changeSwitch draws into the switch views found there. A key
	 * that was never saved reads as true, so a fresh install shows every switch on.
	 */
	private void initSetting() {
		share = StaticMethod.getSharedPreferences(TrafficFilterActivity.this);
		// 默认，各类开关均为打开
		switch0_on = share.getBoolean(TRAFFIC_TYPE_ALL, true);
		switch1_on = share.getBoolean(TRAFFIC_TYPE_CHANGTONG, true);
		switch2_on = share.getBoolean(TRAFFIC_TYPE_SHIGU, true);
		switch3_on = share.getBoolean(TRAFFIC_TYPE_YONGDU, true);
		switch4_on = share.getBoolean(TRAFFIC_TYPE_GUANZHI, true);
		switch5_on = share.getBoolean(TRAFFIC_TYPE_SHIGONG, true);
		switch6_on = share.getBoolean(TRAFFIC_TYPE_ZHANGAI, true);
		switch7_on = share.getBoolean(TRAFFIC_TYPE_YUJING, true);

		changeSwitch(switch0, switch0_on);
		changeSwitch(switch1, switch1_on);
		changeSwitch(switch2, switch2_on);
		changeSwitch(switch3, switch3_on);
		changeSwitch(switch4, switch4_on);
		changeSwitch(switch5, switch5_on);
		changeSwitch(switch6, switch6_on);
		changeSwitch(switch7, switch7_on);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.left_btn: // 关闭页面
			finish();
			break;
		case R.id.switch_0:
			// Flips only this flag; toggling the all switch leaves the seven category switches and
			// their stored values unchanged.
			switch0_on = (switch0_on == true) ? false : true;
			changeSwitch(switch0, switch0_on);
			saveState(TRAFFIC_TYPE_ALL, switch0_on);
			break;
		case R.id.switch_1:
			switch1_on = (switch1_on == true) ? false : true;
			changeSwitch(switch1, switch1_on);
			saveState(TRAFFIC_TYPE_CHANGTONG, switch1_on);
			break;
		case R.id.switch_2:
			switch2_on = (switch2_on == true) ? false : true;
			changeSwitch(switch2, switch2_on);
			saveState(TRAFFIC_TYPE_SHIGU, switch2_on);
			break;
		case R.id.switch_3:
			switch3_on = (switch3_on == true) ? false : true;
			changeSwitch(switch3, switch3_on);
			saveState(TRAFFIC_TYPE_YONGDU, switch3_on);
			break;
		case R.id.switch_4:
			switch4_on = (switch4_on == true) ? false : true;
			changeSwitch(switch4, switch4_on);
			saveState(TRAFFIC_TYPE_GUANZHI, switch4_on);
			break;
		case R.id.switch_5:
			switch5_on = (switch5_on == true) ? false : true;
			changeSwitch(switch5, switch5_on);
			saveState(TRAFFIC_TYPE_SHIGONG, switch5_on);
			break;
		case R.id.switch_6:
			switch6_on = (switch6_on == true) ? false : true;
			changeSwitch(switch6, switch6_on);
			saveState(TRAFFIC_TYPE_ZHANGAI, switch6_on);
			break;
		case R.id.switch_7:
			switch7_on = (switch7_on == true) ? false : true;
			changeSwitch(switch7, switch7_on);
			saveState(TRAFFIC_TYPE_YUJING, switch7_on);
			break;
		// These branches open other traffic screens for the matching view ids.
		case R.id.my_traffic:
			intent = new Intent(TrafficFilterActivity.this,
					MyTrafficActivity.class);
			startActivity(intent);
			break;
		case R.id.ranking_text:
			intent = new Intent(TrafficFilterActivity.this,
					TrafficRankActivity.class);
			startActivity(intent);
			break;
		case R.id.filter_text:
			intent = new Intent(TrafficFilterActivity.this,
					TrafficFilterActivity.class);
			startActivity(intent);
			break;
		case R.id.ignore_text:
			intent = new Intent(TrafficFilterActivity.this,
					TrafficIgnoreActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * commit writes the single key synchronously, so the value is stored before onClick returns.
	 */
	private void saveState(String key, boolean b) {
		SharedPreferences.Editor updateEditor = share.edit();
		updateEditor.putBoolean(key, b);
		updateEditor.commit();
	}

}
