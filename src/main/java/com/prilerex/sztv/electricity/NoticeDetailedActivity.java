/*
 * Shows one power-outage notice in full: it reads the notice list under "key" and an index under
 * "position" from the launching intent, then fills the area, start-time, end-time and content
 * views from that one entry.
 */
package com.prilerex.sztv.electricity;

import android.os.Bundle;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.entity.getPowerFailMessage;

import java.util.ArrayList;

/**
 * 类说明 停电公示_详细信息
 */
public class NoticeDetailedActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.elec_powercutcontent);
		ArrayList<getPowerFailMessage> stringList = this.getIntent()
				.getParcelableArrayListExtra("key");
		// Defaults to 0 when the extra is absent; the list screen sends the tapped row position
		// minus one, so this indexes straight into the passed list.
		int postion = getIntent().getIntExtra("position", 0);
		TextView areaview = (TextView) findViewById(R.id.elec_powercut_area);
		areaview.setText(stringList.get(postion).getPowerTitle());
		TextView startTime = (TextView) findViewById(R.id.elec_powerstarttime);
		startTime.setText("开始时间：" + stringList.get(postion).getStartTime());
		TextView endTime = (TextView) findViewById(R.id.elec_powerendtime);
		endTime.setText("结束时间：" + stringList.get(postion).getEndTime());
		TextView content = (TextView) findViewById(R.id.elec_powercontent);
		content.setText(stringList.get(postion).getPowerArea());
		setTitle("停电公示详情");
	}

	// 友盟统计
	@Override
	protected void onResume() {
		// Analytics session tracking is paired: this call matches the one in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
