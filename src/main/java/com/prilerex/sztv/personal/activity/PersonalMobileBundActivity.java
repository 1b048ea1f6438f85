/*
 * Binds a phone number. The typed number is checked with isMobileNO and sent to
 * RestService.bindMobile in a BaseTask. On errorCode "0" it is stored in Constant and in
 * preferences, and the screen finishes with RESULT_OK; any other code turns into the server's
 * message, which onStateError shows as a toast.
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
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.StaticMethod;

/**
 * 绑定手机号：成功后写入 Constant.userPhoneNum 和偏好设置 userPhoneNum
 */
public class PersonalMobileBundActivity extends BaseActivity {
	private EditText mMobile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.personal_mobile_bund);
		setTitle("绑定手机");
		mMobile = (EditText) findViewById(R.id.personal_bund_mobile);
		// The bound number is set as a hint rather than as text, so the field starts empty.
		mMobile.setHint(Constant.userPhoneNum);
		findViewById(R.id.personal_bund_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind(mMobile.getText().toString().trim());
			}
		});
	}

	private void bind(final String mobile) {
		if (!isMobileNO(mobile)) {
			DialogHelper.showToast(this, "请输入正确的手机号码");
			return;
		}
		new BaseTask("正在绑定...", this) {
			@Override
			public String getData() throws Exception {
				BaseModel result = RestService.bindMobile(mobile);
				// Null tells the task it succeeded; any other errorCode returns the server's
				// message as the error.
				return "0".equals(result.getErrorCode()) ? null : result.getErrorMsg();
			}

			@Override
			public void doSucess() {
				Constant.userPhoneNum = mobile;
				StaticMethod.getSharedPreferences(PersonalMobileBundActivity.this).edit()
						.putString("userPhoneNum", mobile).commit();
				DialogHelper.showToast(PersonalMobileBundActivity.this, "绑定成功");
				// RESULT_OK reaches a caller that started this screen for a result.
				// PersonalMainActivity uses plain startActivity and picks up the change in
				// onResume instead.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onStateError(String message) {
				DialogHelper.showToast(PersonalMobileBundActivity.this, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}
}
