/*
 * Web page that takes its address from the "weblink" extra instead.
 */
package com.prilerex.sztv.common;

/**
 * 网页：加载传入的 "weblink"
 */
public class WebComActivity extends BaseAdWeb {

	@Override
	protected String getUrl() {
		return getIntent().getStringExtra("weblink");
	}
}
