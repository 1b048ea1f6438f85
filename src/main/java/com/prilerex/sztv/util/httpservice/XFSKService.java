/*
 * Opens the book library page in WebComActivity, passing a title and the page URL with the stored
 * version appended.
 */
package com.prilerex.sztv.util.httpservice;

import android.content.Context;
import android.content.Intent;

import com.prilerex.sztv.common.WebComActivity;
import com.prilerex.sztv.util.SharedprefUtil;

/**
 * 先锋书库：打开书库网页，带上启动时取得的书库版本（xfsk_version）
 */
public class XFSKService {

	public static final String XFSK_URL = "http://api.example/book/index.php/bookApi/index";

	public static void goToXfsk(Context context) {
		Intent intent = new Intent(context, WebComActivity.class);
		intent.putExtra("title", "先锋书库");
		// The version is read as an int and is 0 when never saved, giving ?version=0.
		intent.putExtra("weblink", XFSK_URL + "?version=" + SharedprefUtil.getInt(context, "xfsk_version", 0));
		context.startActivity(intent);
	}
}
