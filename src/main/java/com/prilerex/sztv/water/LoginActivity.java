/*
 * Entry screen for looking up a water account number. Submit checks that the trimmed input is
 * non-empty and at most 10 characters, then runs a BaseTask calling RestService.Login. Unless the
 * error code is "1", the user is asked to confirm the returned address. Confirming saves the
 * number on a worker thread through createaccount, opens SearchActivity with the number under
 * "SearchActivity_BUNDLE", and finishes. The right button opens AccountActivity for a result, and
 * result code 1 copies the chosen account into the input. Both buttons act only when isLogin()
 * returns true.
 */
package com.prilerex.sztv.water;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.water.model.AdressModel;
import com.prilerex.sztv.water.model.http.RestService;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button mSubmitButton;
	private EditText mUserIdEditText;
	private BaseDataModel<AdressModel> mAdressModel;
	/**
	 * Copied from the "type" intent extra, which defaults to 0. A value of 1 relabels the screen
	 * and button for binding.
	 */
	private int m_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInitLayout(R.layout.water_login_activity);
		setSecondLayout();
		setRightBtn("我的绑定");
		setTitle("用水查询");
		findView();
		initView();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		mSubmitButton = (Button) findViewById(R.id.water_login_submit);
		mUserIdEditText = (EditText) findViewById(R.id.water_login_userid);
		setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检查是否有网络，是否登录
				if (isLogin()) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, AccountActivity.class);
					// Request code 1 is passed, but onActivityResult switches only on resultCode.
					startActivityForResult(intent, 1); // 启动一个Activity，一会儿返回结果
				}

			}
		});
		// Runs after mSubmitButton is found, so the binding label can be applied to it.
		m_type = getIntent().getIntExtra("type", 0);
		if (m_type == 1) {
			setTitle("私信绑定");
			mSubmitButton.setText("绑定");
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mSubmitButton.setOnClickListener(this);
	}

	/**
	 * Fire-and-forget: the createaccount result is ignored, and navigation to SearchActivity does
	 * not wait for it.
	 */
	private void storeUserId(final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RestService.createaccount(content);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.water_login_submit:
			// 检查是否有网络，是否登录.
			if (isLogin()) {
			Login();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 根据返回码resultCode 处理返回值 */

		switch (resultCode) {
		case 1:
			mUserIdEditText.setText(data.getStringExtra("account"));

			break;
		}

	}

	private void Login() {
		final String uid = mUserIdEditText.getText().toString().trim();
		// Length is checked before emptiness. For example, an 11-character number clears the field
		// with a toast, and whitespace-only input trims to "" and gets the empty-number toast.
		if (uid.length() > 10) {
			DialogHelper.showToast(LoginActivity.this, "户号不能超过10位");
			mUserIdEditText.setText("");
		} else if (TextUtils.isEmpty(uid)) {
			DialogHelper.showToast(LoginActivity.this, "户号不能为空");
		} else {

			BaseTask task = new BaseTask("查询中，请稍后...",
					this) {

				@Override
				public String getData() throws Exception {
					// Stored in the field because doSucess reads the response from there.
					mAdressModel = RestService.Login(uid);
					return null;
				}

				@Override
				public void doSucess() {
					if (mAdressModel == null) {
						return;
					}
					// Error code "1" shows the server's message. Any other code is treated as a
					// found account.
					if (mAdressModel.getErrorCode().equals("1")) {
						DialogHelper.showToast(LoginActivity.this,
								mAdressModel.getErrorMessage());
					} else {
						// Without data there is no address to confirm, so nothing is shown.
						if (mAdressModel.getData() == null) {
							return;
						}

						// Two listeners are passed: the first does nothing, and the second stores
						// the number and moves on to SearchActivity.
						DialogHelper.showAlert(
								LoginActivity.this,
								"请确认您的住址",
								mAdressModel.getData().getAddress(),
								new DialogInterface.OnClickListener[] {

										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										},
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													android.content.DialogInterface dialog,
													int which) {
												storeUserId(uid);
												Intent intent = new Intent();
												intent.putExtra(
														"SearchActivity_BUNDLE",
														uid);
												intent.setClass(
														LoginActivity.this,
														SearchActivity.class);
												startActivity(intent);
												finish();
											}
										} });
					}

				}

				@Override
				public void doFail() {
					// Shown when the task reports failure, letting the user resubmit the same
					// input.
					DialogHelper.showToast(LoginActivity.this,
							"查询失败，请稍后重试...");
				}

				@Override
				public void onStateError(String resString) {

				}
			};
			task.execute();
		}
	}
}
