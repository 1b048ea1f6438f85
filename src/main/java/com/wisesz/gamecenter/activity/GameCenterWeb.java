/*
 * Game center page that reuses BaseAdWeb's web loading and only sets the title after the base
 * setup.
 */
package com.wisesz.gamecenter.activity;

import android.os.Bundle;

import com.prilerex.sztv.common.BaseAdWeb;

/**
 * 游戏中心网页：加载传入的 "URL"
 */
public class GameCenterWeb extends BaseAdWeb {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("玩游戏");
	}
}
