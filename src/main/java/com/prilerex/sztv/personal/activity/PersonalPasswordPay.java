/*
 * Sets the balance payment password. submit checks that the entry is exactly six digits and equals
 * the confirmation, then sends it through RestService.setPayPassword in a BaseTask. On errorCode
 * "0" it shows a toast and closes; otherwise it toasts the server's message.
 */
package com.prilerex.sztv.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.util.DialogHelper;

/**
 * 设置余额支付密码（6位数字），设置后余额支付可用
 */
public class PersonalPasswordPay extends BaseActivity {
	private EditText mPassword;
	private EditText mConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.personal_password_pay);
		setTitle("设置支付密码");
		mPassword = (EditText) findViewById(R.id.personal_paypwd);
		mConfirm = (EditText) findViewById(R.id.personal_paypwd_confirm);
		findViewById(R.id.personal_paypwd_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is not trimmed, so a leading or trailing space fails the six-digit
				// check.
				submit(mPassword.getText().toString(), mConfirm.getText().toString());
			}
		});
	}

	private void submit(final String password, String confirm) {
		// matches needs the whole string to fit, so "12345" and "1234567" both fail.
		if (!password.matches("\\d{6}")) {
			DialogHelper.showToast(this, "请输入6位数字支付密码");
			return;
		}
		// Equality is checked only after the format check, so a malformed password reports the
		// format error first.
		if (!password.equals(confirm)) {
			DialogHelper.showToast(this, "两次输入的密码不一致");
			return;
		}
		new BaseTask("请稍候...", this) {
			@Override
			public String getData() throws Exception {
				BaseModel result = RestService.setPayPassword(password);
				return "0".equals(result.getErrorCode()) ? null : result.getErrorMsg();
			}

			@Override
			public void doSucess() {
				DialogHelper.showToast(PersonalPasswordPay.this, "支付密码设置成功");
				finish();
			}

			@Override
			public void onStateError(String message) {
				DialogHelper.showToast(PersonalPasswordPay.this, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}
}
