/*
 * Water-services home screen. onCreate wires five entry buttons to onClick, which opens the
 * matching screen. It also starts a background fetch of the news channel list and stores the
 * result in shared preferences for the news list screen. The fetch runs on its own thread, so the
 * stored list may not be there yet when the user opens the news screen.
 */
package com.prilerex.sztv.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;

import java.io.IOException;

/**
 * 水务首页：用水查询、私信、水务资讯、水质公告、缴费网点
 */
public class WaterMainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.water_main);
		setTitle("水务");
		findViewById(R.id.water_main_search).setOnClickListener(this);
		findViewById(R.id.water_main_letter).setOnClickListener(this);
		findViewById(R.id.water_main_news).setOnClickListener(this);
		findViewById(R.id.water_main_notice).setOnClickListener(this);
		findViewById(R.id.water_main_site).setOnClickListener(this);
		loadChannelList();
	}

	/** 水务资讯的频道列表，存入 water_channel_list 供 NewsListActivity 读取 */
	private void loadChannelList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String channels = HttpClientUtil.executeGet(Constant.WARTER_NEWS_URL
							+ "?method=GetChannelList&appVersion=" + Constant.appVersion, null);
					// commit writes synchronously, but it runs on this worker thread and so does
					// not block the UI; a failed request leaves any earlier stored value in place.
					StaticMethod.getSharedPreferences(WaterMainActivity.this).edit().putString("water_channel_list", channels).commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		Class<?> cls;
		switch (v.getId()) {
		case R.id.water_main_search:
			cls = LoginActivity.class;
			break;
		case R.id.water_main_letter:
			cls = LetterActivity.class;
			break;
		case R.id.water_main_news:
			cls = NewsListActivity.class;
			break;
		case R.id.water_main_notice:
			cls = NoticeNewActivity.class;
			break;
		// Of the five registered buttons, only the site button reaches this branch.
		default:
			cls = SitelistActivity.class;
			break;
		}
		startActivity(new Intent(this, cls));
	}
}
