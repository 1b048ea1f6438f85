/*
 * Displays a bank icon chosen at runtime by drawable name.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvelix.cbframework.R;

/**
 * 银行图标：按图片名显示，未知的银行显示默认图标
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageViewName(String name) {
		// getIdentifier returns 0 when no drawable has that name, and a null name skips the
		// lookup, so both cases reach the fallback.
		int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName());
		setImageResource(id != 0 ? id : R.drawable.cyberpay_bank_default);
	}
}
