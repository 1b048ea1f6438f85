/*
 * Registers a new user from a phone number, an SMS verification code and a password typed twice in
 * security-keyboard fields. A submit click runs a fixed chain of checks, builds a PECPREGI request
 * and sends it from a worker thread. On success the thread fills the shared Parameters.userInfo
 * and posts message 100; otherwise it posts 101. The handler answers 100 with a UUSGNSTA
 * sign-state request and a success dialog leading to ReplenishDataActivity, and answers 101 by
 * clearing the code field and showing the error. onInputChange keeps the password flags current,
 * and the code view's callback must set vercodeId before submit can pass.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardInputChangeListener;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityEditText;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, CBSecurityKeyboardInputChangeListener {

	/**
	 * Message codes posted by the sign-state request thread; registration itself uses 100 and 101.
	 */
	private final int successWhat = 500;
	private final int failWhat = 501;

	private ImageView backImage;
	private Button submitButton;
	EditText phoneNumberInput;
	CBDefaultSecurityEditText passwordInput;
	CBDefaultSecurityEditText confirmPasswordInput;
	private CheckVercodeView vercodeView;
	private TextView protocolText;
	private TextView agreeCheckBox;
	private TextView agreeStatusText;
	private TextView titleText;
	/**
	 * Both flags start false, so submit is refused until onInputChange has marked each field
	 * valid.
	 */
	private boolean passwordValid;
	private boolean confirmPasswordValid;
	/**
	 * Sent as PWDINTENSITY and stored in userInfo; it keeps "W" unless the confirm field reports a
	 * strength first.
	 */
	private String passwordStrength = "W";
	/**
	 * Set only by the verification view's onGeted callback, so it stays null until a code has been
	 * requested and returned.
	 */
	String vercodeId;
	/**
	 * Written by the registration worker thread and read on the UI thread once message 100 has
	 * arrived.
	 */
	String customerNo;
	String registerStatus;
	String loginStatus;
	String phoneNumber;
	/**
	 * Starts true and is forced back to true on every onResume.
	 */
	private boolean agreed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_registar_activity);
		Parameters.ActivityContainer.add(this);
		initUI();
	}

	@Override
	protected void initUI() {
		super.initUI();
		titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
		titleText.setText(R.string.cyberpay_registartactivity_registart);
		backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.id_common_footer_btn_white2);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(getString(R.string.cyberpay_registartactivity_registart));
		submitButton.setTextColor(Color.WHITE);
		submitButton.setOnClickListener(this);
		phoneNumberInput = (EditText) findViewById(R.id.et_registar_phone_number);
		passwordInput = (CBDefaultSecurityEditText) findViewById(R.id.et_registart_login_password);
		confirmPasswordInput = (CBDefaultSecurityEditText) findViewById(R.id.et_registart_login_password_again);
		protocolText = (TextView) findViewById(R.id.tv_registart_user_protocol);
		protocolText.setText(Util.getUnlineString("《用户协议》"));

		agreeCheckBox = (TextView) findViewById(R.id.iv_yes_ro_no);
		agreeStatusText = (TextView) findViewById(R.id.tv_yes_ro_no);
		protocolText.setOnClickListener(this);
		agreeCheckBox.setOnClickListener(this);
		vercodeView = (CheckVercodeView) findViewById(R.id.but_registart_smschecking);
		// Uses the same interface code as the submit request sent on the worker thread.
		vercodeView.setValidInterfaceName("PECPREGI");
		vercodeView.setRcvObj(phoneNumberInput);
		Util.setSmsVercodeRequest(vercodeView, "0001");
		// The returned id is kept for the VAID field of the registration request.
		vercodeView.setOnVercodeListener(new CheckVercodeView.VercodeListener() {

			@Override
			public void onGeted(String yzmID) {
				vercodeId = yzmID;
				LoggerUtil.debug("-------------返回的vercodeId 为         ：" + vercodeId);
			}
		});
		// The watcher keeps this activity so it can read its three input fields.
		phoneNumberInput.addTextChangedListener(new RegisterTWatcher(this));
	}

	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Both request paths show the progress dialog before starting, so every message hides it
		// first.
		ProgressDialogCreater.hideProgressDialog();
		 if (msg.what == 100) {
			JSONObject object = new JSONObject();
			try {
				// getUserId returns the customerNo that the registration thread stored just before
				// posting 100.
				object.put("CSTNO", Parameters.userInfo.getUserId());
				object.put("SIGNSTATE", "0");
				object.put("CHANNEL", "01");
				ProgressDialogCreater
						.showProgressDialog(RegisterActivity.this);
				ThreadUtil.run(new Runnable() {

					@Override
					public void run() {
						ResponseInfo info = new ResponseInfo();
						try {
							JSONObject response = FrameworkManager
									.requestAL(object, "UUSGNSTA");
							LoggerUtil.debug("--用户协议 --requestMap--- -      "
									+ object + "\r\n\r\n");
							LoggerUtil
									.debug("- 用户协议 --response- -      "
											+ response + "\r\n\r\n");
							info = FrameworkManager.getResponseInfo(response);
							if (info.isSuccsess()) {
								handler.sendEmptyMessage(successWhat);
								return;
							}
						} catch (Exception e) {
							LoggerUtil.debug("    用户 协议      异常处理     "
									+ e);
						}
						sendMsg(failWhat, info);
					}
				});
			} catch (JSONException e) {

			}
			// Shown right after the sign-state thread starts, without waiting for its result;
			// tapping it passes the phone number and customer number on to ReplenishDataActivity.
			DialogCreater.showDialogForSuccWithImg(RegisterActivity.this,
					getString(R.string.cyberpay_registart_success),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),
									ReplenishDataActivity.class);
							intent.putExtra("phone_number", phoneNumber);
							intent.putExtra("CSTNO", customerNo);
							startActivity(intent);
						}
					});

		} else if (msg.what == 101) {
			// Expects msg.obj to be the ResponseInfo from the failed attempt; the code is cleared
			// so the user must enter a fresh one.
			vercodeView.getCodeInput().setText("");
			vercodeView.getCodeInput().requestFocus();
			DialogCreater.showOneBtnDialogForErrorWithImg(
					RegisterActivity.this, ((ResponseInfo) msg.obj).toString());
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back and checkbox clicks, and later used by the success
		// dialog's intent.
		phoneNumber = phoneNumberInput.getText().toString().trim();
		if (v.getId() == R.id.id_common_footer_img_back) {
			finish();
		} else if (v.getId() == R.id.id_common_footer_btn_white2) {
			// Checks run in this order and stop at the first failure, which shows a warning and
			// leaves the request unsent.
			if (TextUtils.isEmpty(phoneNumber)) {
				DialogCreater.showOneBtnDialogForWranWithImg(
						RegisterActivity.this,
						getString(R.string.cyberpay_register_phone_number_empty));
			} else if (!Util.isMobile(phoneNumber)) {
				DialogCreater.showOneBtnDialogForWranWithImg(
						RegisterActivity.this,
						getString(R.string.cyberpay_register_phone_number_invalid));
				phoneNumberInput.setText("");
				phoneNumberInput.requestFocus();
			} else if (TextUtils.isEmpty(vercodeId)) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this,
						getString(R.string.cyberpay_register_checkcode_id_empty));
			} else if (Util.isEmpty(vercodeView.getVercode())) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this,
						getString(R.string.cyberpay_register_checkcode_empty));
				vercodeView.getCodeInput().setText("");
				vercodeView.getCodeInput().requestFocus();
			} else if(!Util.checkVerCode(vercodeView.getVercode())) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this, getString(R.string.cyberpay_register_checkcode_invalid));
				vercodeView.getCodeInput().setText("");
				vercodeView.getCodeInput().requestFocus();
			} else if (TextUtils.isEmpty(passwordInput.getText().toString()
					.trim())) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this, getString(R.string.cyberpay_register_pwd_empty));
			} else if (!passwordValid) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this, getString(R.string.cyberpay_register_pwd_invalid));
				passwordInput.setText("");
				passwordInput.requestFocus();
			} else if (!confirmPasswordValid) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this, getString(R.string.cyberpay_register_verify_pwd_invalid));
				confirmPasswordInput.setText("");
				confirmPasswordInput.requestFocus();
			} else if (!passwordInput.getTag().toString().trim()
					.equals(confirmPasswordInput.getTag().toString().trim())) {
				DialogCreater.showOneBtnDialogForWranWithImg(RegisterActivity.this, getString(R.string.cyberpay_register_twice_pwd_different));
				// Only the confirmation entry is cleared; the first password is kept.
				confirmPasswordInput.setText("");
			} else if (!agreed) {
				DialogCreater.showOneBtnDialogForWranWithImg(
						RegisterActivity.this,
						getString(R.string.cyberpay_agree_register));
			} else {
				JSONObject object = new JSONObject();
				try {
					object.put("WEBADDR", CBFramework.getBindKey());
					object.put("MOBILE", phoneNumber);
					object.put("PWD",
							Util.trim(passwordInput.getTag().toString()));
					object.put("PWDINTENSITY", passwordStrength);
					// Drops the first character of the number, so an 11-digit number gives a
					// 10-digit CSTNO.
					object.put("CSTNO", phoneNumber.substring(1));
					object.put("VANO", vercodeView.getVercode());
					object.put("VAID", vercodeId);
					object.put("MERID", "");
					object.put("REQTIME", "");
					ProgressDialogCreater
							.showProgressDialog(RegisterActivity.this);
					ThreadUtil.run(new Runnable() {

						@Override
						public void run() {
							// If the request throws, this empty ResponseInfo is what message 101
							// carries.
							ResponseInfo info = new ResponseInfo();
							try {
								JSONObject response = FrameworkManager
										.requestBL(object, "PECPREGI");
								// 日志中不输出密码
								JSONObject loggedRequest = new JSONObject(object.toString());
								loggedRequest.remove("PWD");
								LoggerUtil
										.debug("--注册 --requestData--- -      "
												+ loggedRequest + "\r\n\r\n");
								LoggerUtil.debug("- 注册--response- -      "
										+ response + "\r\n\r\n");
								info = FrameworkManager.getResponseInfo(response);
								if (info.isSuccsess()) {
									// Stored before message 100 is posted so that the handler and
									// the success dialog can read them.
									customerNo = Util.getjsonObj(response,
											"CSTNO");
									registerStatus = Util.getjsonObj(response,
											"REGISTERST");
									loginStatus = Util.getjsonObj(response,
											"LOGINST");
									/** 填充个人信息属性 */
									Parameters.userInfo.setUserId(customerNo);
									// 手机号码
									Parameters.userInfo.setLgnName(phoneNumber);
									// 密码
									Parameters.userInfo.setPwd(Util
											.trim(passwordInput.getTag()
													.toString()));
									// 登入方式
									Parameters.userInfo.setLoginType("11");
									// 联合登录号
									Parameters.userInfo.setTrdSysid("");
									// 渠道标识
									Parameters.userInfo.setChannel("01");
									// 手机号码
									Parameters.userInfo.setMobile(phoneNumber);
									// 邮箱
									Parameters.userInfo.setEmail("");
									// 昵称
									Parameters.userInfo.setNickName("");
									// 第三方信息
									Parameters.userInfo.setTgc("");
									Parameters.userInfo.setPwdIntensity(passwordStrength);
									Parameters.userInfo.setFirstLogon("0");
									// 邮箱渠道
									Parameters.userInfo.setEmailChannel("");
									Parameters.userInfo.setMobileChannel("01");
									// 昵称渠道
									Parameters.userInfo.setNicknameChannel("");
									Parameters.userInfo.setEmailValid("1");
									Parameters.userInfo.setMobileValid("0");
									Parameters.userInfo.setSignState("0");
									Parameters.userInfo.setDriverno(Util
											.getjsonObj(response, "DRIVERNO"));
									Parameters.userInfo.setRole(Util
											.getjsonObj(response, "ROLE"));
									// Sent only after userInfo is filled, because the handler's
									// sign-state request reads the user id from it.
									handler.sendEmptyMessage(100);
									return;
								}
							} catch (Exception e) {
								LoggerUtil.debug("     找回密码    checkPhoneNumber  异常处理     "
										+ e);
							}
							// Reached on an unsuccessful response and on any exception.
							sendMsg(101, info);
						}
					});
				} catch (JSONException e) {
					LoggerUtil.debug(" 注册 ， " + e);
				}
			}
		} else if (v.getId() == R.id.iv_yes_ro_no) {
			// Each tap flips agreed and copies it into Parameters.AGREE_USER_REGISTART; the box
			// text switches between two spaces and one space.
			if (agreed) {
				agreeCheckBox
						.setBackgroundResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				agreed = false;
				agreeCheckBox.setText("  ");
				Parameters.AGREE_USER_REGISTART = agreed;
			} else {
				agreeCheckBox
						.setBackgroundResource(R.drawable.cyberpay_blue_checkbox_checked);
				agreed = true;
				Parameters.AGREE_USER_REGISTART = agreed;
				agreeCheckBox.setText(" ");
			}
		} else if (v.getId() == R.id.tv_registart_user_protocol) {
			// Opens the agreement page at CBConstant.URL_BASE plus /html/Register.html, with param
			// {"data":{"CSTNO":<current user id>}}.
			Intent intent = new Intent(RegisterActivity.this,
					CBWebviewActivity.class);
			JSONObject object = new JSONObject();
			JSONObject object1 = new JSONObject();
			try {
				object1.put("CSTNO", Parameters.userInfo.getUserId());
				object.put("data", object1);
				intent.putExtra("agreement", true);
				intent.putExtra("Category","RegisterActivity");
				intent.putExtra("url", CBConstant.URL_BASE
						+ "/html/Register.html");
				intent.putExtra("title", getString(R.string.cyberpay_user_protocol));
				intent.putExtra("param", object.toString());
				startActivity(intent);
			} catch (JSONException e) {

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the agreement page or any other activity re-ticks the box.
		agreed = true;
		if (agreed) {
			agreeCheckBox
					.setBackgroundResource(R.drawable.cyberpay_blue_checkbox_checked);
			agreeCheckBox.setText(" ");
		} else {
			agreeCheckBox
					.setBackgroundResource(R.drawable.cyberpay_blue_checkbox_unchecked);
			agreeCheckBox.setText("  ");
		}
	}

	@Override
	public void onInputChange(View view) {
		// Assumes the changed view is an EditText; checks it by identity against the two password
		// fields.
		EditText editText = ((EditText) view);
		if(editText == passwordInput) {
			// The statistician is read right after each change, so its isPwd result is credited to
			// whichever field fired.
			passwordValid = Util.getCyberpayInputStatistician().isPwd();
		}else if(editText == confirmPasswordInput) {
			// Strength is taken only from the confirmation field's latest input.
			passwordStrength = Util.getCyberpayInputStatistician().getStrengthString();
			confirmPasswordValid = Util.getCyberpayInputStatistician().isPwd();
		}
	}
}
