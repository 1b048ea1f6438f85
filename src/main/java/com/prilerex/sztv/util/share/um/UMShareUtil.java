/*
 * Keeps one lazily created share service for the process and opens its share panel with text built
 * from content and link. The first share overload takes the title first and forwards with no
 * image.
 */
package com.prilerex.sztv.util.share.um;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享
 */
public class UMShareUtil {

	public enum ShareType {
		Other, ELE, WATER, PICNEWS, VEDIONEWS, Disclose
	}

	private static UMShareUtil mInstance;

	/**
	 * Created once with the single instance, so every caller shares its content setting.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * synchronized so that two threads cannot create two instances.
	 */
	public static synchronized UMShareUtil getInstance() {
		if (mInstance == null) {
			mInstance = new UMShareUtil();
		}
		return mInstance;
	}

	public UMSocialService getSocialService() {
		return mController;
	}

	public void share(String title, Context context, String url, String content, ShareType type) {
		share(context, title, url, content, null, type);
	}

	/**
	 * Other 类型的内容已自带链接（或没有链接），其他类型在内容后附上链接
	 */
	public void share(Context context, String title, String url, String content, String imageUrl,
			ShareType type) {
		// E.g. type WATER with content "x" and url "u" shares "x u". Other, or a null url, shares
		// the content alone.
		String text = content;
		if (type != ShareType.Other && url != null) {
			text = content + " " + url;
		}
		mController.setShareContent(text);
		// The context must be an Activity. The text set above stays on the shared service until
		// the next share.
		mController.openShare((Activity) context, false);
	}
}
