/*
 * After every edit of the phone field, it blanks the shared verification ID in the
 * CheckVercodeInfo singleton and stops the timer of the given PayCheckVercodeView.
 */
package com.lanvelix.cyberpay.assist.ui.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;
import com.lanvelix.cyberpay.assist.ui.view.PayCheckVercodeView;

/**
 * 修改手机号后已获取的验证码作废，需重新获取
 */
public class MobilePhoneInputWatcher implements TextWatcher {
	private EditText phoneEdit;
	private PayCheckVercodeView vercodeView;

	public MobilePhoneInputWatcher(EditText phoneEdit, PayCheckVercodeView vercodeView) {
		this.phoneEdit = phoneEdit;
		this.vercodeView = vercodeView;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The two earlier callbacks stay empty, and all the work happens here once per change.
	 */
	public void afterTextChanged(Editable s) {
		CheckVercodeInfo.getInstance().setVercodeID("");
		vercodeView.stopTimer();
	}
}
