/*
 * Looks up an electricity account number, shows the address it belongs to for confirmation, then
 * binds it and opens the search screen for it. login checks the trimmed input and queries
 * RestService.Login on a BaseTask. In doSucess it picks a failure toast, the server's message, or
 * the confirmation dialog from the reply stored in mAdressModel. Confirming calls createaccount on
 * a separate thread without waiting, starts SearchActivity with the number and finishes this
 * screen. The right button opens AccountActivity, whose result fills the input field.
 */
package com.prilerex.sztv.electricity;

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
import com.prilerex.sztv.electricity.model.AccountModel;
import com.prilerex.sztv.electricity.util.RestService;
import com.prilerex.sztv.util.DialogHelper;

/**
 * 用电查询：输入户号，确认住址后绑定该户号并打开查询页；右按钮打开已绑定的户号
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button mSubmitButton;
	private EditText mUserIdEditText;
	/**
	 * Written by getData in the task's background step and read in doSucess afterwards.
	 */
	private BaseDataModel<AccountModel> mAdressModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_login_activity);
		setRightBtn("我的绑定");
		setTitle("用电查询");
		mSubmitButton = (Button) findViewById(R.id.electricity_login_submit);
		mUserIdEditText = (EditText) findViewById(R.id.electricity_login_userid);
		mSubmitButton.setOnClickListener(this);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both this button and the submit button act only when isLogin() returns true.
				if (isLogin()) {
					startActivityForResult(new Intent(LoginActivity.this, AccountActivity.class), 1);
				}
			}
		});
		// type 1 为私信绑定
		if (getIntent().getIntExtra("type", 0) == 1) {
			setTitle("私信绑定");
			mSubmitButton.setText("绑定");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.electricity_login_submit && isLogin()) {
			login();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AccountActivity 以结果码1带回选中的户号
		if (resultCode == 1) {
			// Only the result code is checked, not request code 1.
			mUserIdEditText.setText(data.getStringExtra("account"));
		}
	}

	private void login() {
		final String uid = mUserIdEditText.getText().toString().trim();
		// Length is checked before emptiness. An 11-digit entry is rejected and the field cleared;
		// an empty one gets the empty-input toast.
		if (uid.length() > 10) {
			DialogHelper.showToast(this, "户号不能超过10位");
			mUserIdEditText.setText("");
		} else if (TextUtils.isEmpty(uid)) {
			DialogHelper.showToast(this, "户号不能为空");
		} else {
			new BaseTask("查询中，请稍后...", this) {
				@Override
				public String getData() throws Exception {
					mAdressModel = RestService.Login(uid);
					return null;
				}

				@Override
				public void doSucess() {
					if (mAdressModel == null) {
						DialogHelper.showToast(LoginActivity.this, "查询失败，请稍后重试...");
					} else if ("1".equals(mAdressModel.getErrorCode())) {
						DialogHelper.showToast(LoginActivity.this, mAdressModel.getErrorMessage());
					} else if (mAdressModel.getData() != null) {
						// Two listeners are passed; the first does nothing, and the second binds
						// the account and moves on.
						DialogHelper.showAlert(LoginActivity.this, "请确认您的住址", mAdressModel.getData().getAddress(),
								new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Binding runs off the main thread and its result is not
										// used; the screen moves on at once.
										new Thread(new Runnable() {
											@Override
											public void run() {
												RestService.createaccount(uid);
											}
										}).start();
										Intent intent = new Intent(LoginActivity.this, SearchActivity.class);
										intent.putExtra(SearchActivity.BUNDLE_KEY, uid);
										startActivity(intent);
										finish();
									}
								} });
					}
				}

				@Override
				public void doFail() {
					// doFail shows the generic message, while onStateError below shows nothing.
					DialogHelper.showToast(LoginActivity.this, "查询失败，请稍后重试...");
				}

				@Override
				public void onStateError(String message) {
				}
			}.execute();
		}
	}
}
