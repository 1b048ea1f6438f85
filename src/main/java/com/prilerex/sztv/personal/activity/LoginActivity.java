/*
 * Signs a user in with a username and password and keeps the session. onClick validates the input,
 * then a BaseTask posts the credentials and keeps the JSON reply. On errorCode "0", doSucess hands
 * the user data to saveUser, which writes it to Constant and SharedPreferences before the activity
 * finishes with RESULT_OK. Any other errorCode only shows the server's message.
 */
package com.prilerex.sztv.personal.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.StaticMethod;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心登录：成功后写入 Constant 和偏好设置（MyApplication 启动时读回），返回 RESULT_OK
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText mUserNameEditText;
	private EditText mPasswordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.personal_login);
		setTitle("登录");
		mUserNameEditText = (EditText) findViewById(R.id.personal_login_username);
		mPasswordEditText = (EditText) findViewById(R.id.personal_login_password);
		Button submit = (Button) findViewById(R.id.personal_login_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The username is trimmed, but the password is used exactly as typed.
		final String userName = mUserNameEditText.getText().toString().trim();
		final String password = mPasswordEditText.getText().toString();
		// The username is checked first, so with both fields empty only the username prompt is
		// shown.
		if (TextUtils.isEmpty(userName)) {
			DialogHelper.showToast(this, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			DialogHelper.showToast(this, "请输入密码");
			return;
		}
		new BaseTask("登录中，请稍后...", this) {
			// getData stores the reply here and returns null; doSucess reads it afterwards.
			private JSONObject result;

			@Override
			public String getData() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				// The raw password is posted; only the stored copy is hashed.
				params.put("username", userName);
				params.put("password", password);
				result = new JSONObject(HttpClientUtil.executePost(Constant.IP + "ucenter/user/login", params));
				return null;
			}

			@Override
			public void doSucess() {
				// optString returns "" for a missing errorCode, which counts as failure.
				if (!"0".equals(result.optString("errorCode"))) {
					DialogHelper.showToast(LoginActivity.this, result.optString("errorMsg"));
					return;
				}
				JSONObject data = result.optJSONObject("data");
				// optInt yields 0 and optString yields "" for fields missing from data.
				saveUser(data.optInt("userId"), data.optString("userName"), password,
						data.optString("phone"), data.optInt("login_type"));
				DialogHelper.showToast(LoginActivity.this, "登录成功");
				// RESULT_OK tells the caller to refresh anything that depends on login.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onStateError(String message) {
				// Task-level errors show their message as a toast; doFail does nothing extra.
				DialogHelper.showToast(LoginActivity.this, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}

	/** 保存的密码是摘要，与 MainPageActivity 的密码迁移一致 */
	private void saveUser(int userId, String userName, String password, String phone, int loginType) {
		// Constant is set first so code running in this process sees the new user at once.
		Constant.userId = userId;
		Constant.userName = userName;
		// Constant and the preferences hold the MD5HashUtil.hashCode digest, never the typed
		// password.
		Constant.password = MD5HashUtil.hashCode(password);
		Constant.userPhoneNum = phone;
		Constant.loginType = loginType;
		// The preference keys must match the ones read back when the app starts.
		SharedPreferences.Editor editor = StaticMethod.getSharedPreferences(this).edit();
		editor.putInt("login_type", Constant.loginType);
		editor.putInt("userId", Constant.userId);
		editor.putString("userName", Constant.userName);
		editor.putString("password", Constant.password);
		editor.putString("userPhoneNum", Constant.userPhoneNum);
		// commit writes synchronously on the UI thread, so the data is on disk before finish runs.
		editor.commit();
	}
}
