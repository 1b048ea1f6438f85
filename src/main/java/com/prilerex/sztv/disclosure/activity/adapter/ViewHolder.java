/*
 * Caches one DiscloseMydiscloseAdapter row's views in the row tag, so lookups run only once, at
 * inflation.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {

	TextView contentTextView;
	TextView timeTextView;
	ImageView statusButton;
	/** 状态文本 */
	TextView statusText;
	LinearLayout mMoreLayout;

}
