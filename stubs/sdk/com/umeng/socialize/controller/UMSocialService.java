// Stand-in for the Umeng social SDK's UMSocialService: sharing is not rebuilt; it keeps the content and opens no share panel.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void openShare(Activity activity, boolean forceStaticShare) {
	}
}
