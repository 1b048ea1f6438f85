/*
 * Empty TextWatcher: all three callbacks do nothing, so a subclass overrides only the ones it
 * needs, as the login screen's watcher does with onTextChanged.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 子类只需实现onTextChanged
 */
public class MyTextWatcher implements TextWatcher {

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
	}
}
