/*
 * Drives a login screen: it restores a remembered user name from CBStorageManager, validates the
 * typed name, password and optional picture code, then posts a "login" request on a worker thread
 * through ThreadUtil and FrameworkManager. Worker threads report back only through handler
 * messages (100 success, 101 failure, 200 captcha loaded, 201 connection error), which
 * bussnessHandlerMassage turns into UI changes and navigation. On success the response fields are
 * copied into the shared Parameters.userInfo, and a SaveUserNameListener is registered that, when
 * invoked, stores or clears the remembered name according to
 * Parameters.lanvelix_rememberUserName_flag. A picture code is demanded only while
 * Util.getPicCheckCode(0) is "1", a test repeated in onResume and in the login click.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardInputChangeListener;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityEditText;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.MyTextWatcher;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ResponseMsgParseUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.callback.SaveUserNameListener;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.SaveUserName;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the security keyboard so that onInputChange can refresh otherPwdInput before the
 * login click checks it.
 */
public class LoginLanveLixActivity extends BaseActivity implements
		OnClickListener, CBSecurityKeyboardInputChangeListener{

	/**
	 * Message codes shared by the worker threads and bussnessHandlerMassage; 201 is used as a
	 * literal in both places.
	 */
	private final int successWhat = 100;
	private final int failWhat = 101;
	private final int captchaLoadedWhat = 200;

	/**
	 * Set to true when message 100 is handled.
	 */
	private boolean loginSucceeded = false;
	
	private TextView forgetText;
	private ImageView rememberCheckbox;
	private Button loginButton;
	private EditText loginNameInput;
	private LinearLayout checkingLayout;
	private EditText smsCodeInput;
	private ImageView smsCheckImage;
	private ImageButton clearButton;
	/**
	 * Holds the name actually sent; when the field still shows the masked remembered name, onClick
	 * swaps in the stored unmasked name.
	 */
	private String loginName = "";
	private String password = null;
	/**
	 * Set in onClick from the shape of the name ("10" email, "11" mobile, "12" nickname) and
	 * copied into userInfo on success.
	 */
	private String loginType = null;
	/**
	 * Written by the captcha worker thread and read on the handler thread once message 200
	 * arrives.
	 */
	Bitmap captchaBitmap = null;
	/**
	 * Raw map with "h" and "w" both "0", reused for every captcha request.
	 */
	HashMap requestParams = null;
	CBStorageManager storage = null;
	
	public LoginLanveLixActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI looks up every view by id.
		setContentView(R.layout.cyberpay_login_lanvelix_layout);
		Parameters.ActivityContainer.add(this);
		requestParams = new HashMap();
		requestParams.put("h", "0");
		requestParams.put("w", "0");		
		storage = CBStorageManager.INSTANCE;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Watchers are detached while the name field is filled programmatically, so that setText
		// does not make CiticTWatcher untick remember-me; all three are attached again at the end.
		loginNameInput.removeTextChangedListener(textWatcher);
		passwordInput.removeTextChangedListener(textWatcher);
		smsCodeInput.removeTextChangedListener(textWatcher);
		// Resetting this lets the masked remembered name count as untouched again for the focus
		// listener and the login click.
		userNameEdited = false;
		if (!Util.isEmpty(Util.getPicCheckCode(0))
				&& "1".equals(Util.getPicCheckCode(0))) {
			checkingLayout.setVisibility(View.VISIBLE);
			loadCaptcha(requestParams);
		}
		
		// The flag is reloaded from storage (default false), discarding any toggle made in memory
		// before the screen resumed.
		Parameters.lanvelix_rememberUserName_flag = CBStorageManager.getBoolean("lanvelix_rememberUserName_flag" , false);
		if(Parameters.lanvelix_rememberUserName_flag) {
			rememberCheckbox.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
			// The field shows the masked form from shelterUserName, never the raw stored name.
			String userName = Util.shelterUserName(CBStorageManager.getString("lanvelix_logintype", ""),CBStorageManager.getString("lanvelix_username", ""));
			loginNameInput.setText(userName);
		} else {
			rememberCheckbox.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
			Parameters.lanvelix_rememberUserName_flag = false;
			loginNameInput.setText("");
		}
		resumed = true;
		loginNameInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		smsCodeInput.addTextChangedListener(textWatcher);
	}

	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Runs for every message code, including captcha results.
		ProgressDialogCreater.hideProgressDialog();
		int what = msg.what;
		if (what == successWhat) {
			checkingLayout.setVisibility(View.GONE);
			loginSucceeded = true;
			// When invoked, the listener either stores the raw loginName, login type, flag and the
			// "lanvelix" page marker, or blanks them; it then commits and unregisters itself, so
			// one registration saves once.
			SaveUserName.getInstance().setUserNameListener(
					new SaveUserNameListener() {

						@Override
						public void saveUserName() {
							// 功能：记住我
							if(Parameters.lanvelix_rememberUserName_flag) {
								storage.put("lanvelix_username", loginName);
								storage.put("lanvelix_logintype", Parameters.userInfo.getLoginType());
								storage.put("lanvelix_rememberUserName_flag", Parameters.lanvelix_rememberUserName_flag);
								storage.put("Login_show_page", "lanvelix");
							} else {
								storage.put("lanvelix_logintype" , "");	
								storage.put("lanvelix_username" , "");
								storage.put("lanvelix_rememberUserName_flag", Parameters.lanvelix_rememberUserName_flag);
								storage.put("Login_show_page", "");
							}
							CBStorageManager.commit();
							SaveUserName.getInstance().setUserNameListener(null);
						}
					});

			// Routing: no mobile goes to ReplenishPhoneNumber; a mobile with MOBILEVALID other
			// than "0" goes to CheckingPhoneNumberActivity; MOBILEVALID "0" with SIGNSTATE "0"
			// calls Util.toNextActivity; MOBILEVALID "0" with any other SIGNSTATE opens the
			// agreement page.
			if (!TextUtils.isEmpty(Parameters.userInfo.getMobile())) {
				if ("0".equals(Parameters.userInfo.getMobileValid())) {
					/* 用户未签约的时候，跳转到签约协议界面 */
					if ("0".equals(Parameters.userInfo.getSignState())){
						Util.toNextActivity(this);
					} else {
						Intent mIntent = new Intent(this, CBWebviewActivity.class);
						// The page receives {"data":{"CSTNO":userId}} as the "param" extra.
						JSONObject body = new JSONObject();
						JSONObject data = new JSONObject();
						try {
							data.put("CSTNO", Parameters.userInfo.getUserId());
							body.put("data", data);
							
							mIntent.putExtra("agreement", true);
							mIntent.putExtra("Category", "LoginLanveLixActivity");
							mIntent.putExtra("url",
									CBConstant.URL_BASE + "/html/Register.html");
							mIntent.putExtra("title",
									getString(R.string.cyberpay_user_protocol));
							// 传递参数
							mIntent.putExtra("param", body.toString());
							startActivity(mIntent);	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				} else {
					String mobile = Parameters.userInfo.getMobile();
					Intent intent = new Intent(this,
							CheckingPhoneNumberActivity.class);
					intent.putExtra("phoneNumber", mobile);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, ReplenishPhoneNumber.class);
				startActivity(intent);
			}
		} else if (what == failWhat) {
			// Both secret fields are cleared, so a retry needs fresh entry of password and picture
			// code.
			this.passwordInput.setText("");
			this.smsCodeInput.setText("");
			// sendMsg from the worker delivers a ResponseInfo in msg.obj for this code.
			ResponseInfo info = (ResponseInfo) msg.obj;
			DialogCreater.showOneBtnDialogForErrorWithImg(
					LoginLanveLixActivity.this, info.toString());
			/*
			 * 登录密码错误
			 */
			if (ResponseMsgParseUtil.isPwdErrorCode(info)){
				// A wrong-password result forces a fresh picture code, even if none was shown
				// before.
				checkingLayout.setVisibility(View.VISIBLE);
				loadCaptcha(requestParams);
				CBStorageManager.commit();
			}
		} else if (what == captchaLoadedWhat) {
			// A new image makes any typed code stale, so the field is cleared first.
			this.smsCodeInput.setText("");
			this.smsCheckImage.setImageBitmap(this.captchaBitmap);
			checkingLayout.setVisibility(View.VISIBLE);
		} else if(what == 201){
			DialogCreater.showOneBtnDialogForErrorWithImg(LoginLanveLixActivity.this, "无法连接到服务器，请检查网络再试...",
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CBFramework.reInitialization();
							Util.logout(LoginLanveLixActivity.this);
						}
					});
		}
		// Every code, known or not, counts as handled.
		return true;
	}

	@Override
	protected void initUI() {
		super.initUI();
		loginNameInput = (EditText) findViewById(R.id.et_login_lanvelix_phone_number_mail);
		loginNameInput.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {					
				// Clears the field only on first focus, before any edit, when the stored login
				// type is "11" and the text contains "*". Unticking remember-me here makes the
				// login click take the typed text.
				if (!userNameEdited && hasFocus && "11".equals(CBStorageManager.getString("lanvelix_logintype"))){
					// 输入框中若为掩码显示的用户名则清空
					if (loginNameInput.getText().toString().trim().indexOf("*") != -1) {
						loginNameInput.setText("");
						userNameEdited = true;
						rememberCheckbox
								.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
						Parameters.lanvelix_rememberUserName_flag = false;
					}
				}
			}
		});
		passwordInput = (CBDefaultSecurityEditText)findViewById(R.id.et_login_lanvelix_password);
		// The password field, not the name field, gets initial focus.
		passwordInput.requestFocus();
		loginButton = (Button) findViewById(R.id.tv_citic_bank_login);
		loginButton.setOnClickListener(this);
		forgetText = (TextView) findViewById(R.id.tv_login_citic_bank_forget_number);
		forgetText.setOnClickListener(this);
		rememberCheckbox = (ImageView) findViewById(R.id.iv_login_citic_bank_yesorno);
		rememberCheckbox.setOnClickListener(this);
		checkingLayout = (LinearLayout) findViewById(R.id.ll_citic_checking);
		smsCheckImage = (ImageView) findViewById(R.id.tv_citic_smschecking);
		smsCheckImage.setOnClickListener(this);
		clearButton = (ImageButton) findViewById(R.id.ib_Error);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginNameInput.setText("");
			}
		});

		smsCodeInput = (EditText) findViewById(R.id.et_citic_sms);

		// 注册按钮
		registerButton = (Button) findViewById(R.id.id_common_footer_btn_white);
		registerButton.setText(getString(R.string.cyberpay_registartactivity_registart));
		registerButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the security keyboard is showing, any key only hides it and is consumed. Otherwise
        // back ends the payment flow: failure callback with "03", pay type reset to 0 and all
        // activities tracked by PayActivityManager finished.
        if (CBFramework.getSecurityKeyboard().isShowing()) {
        	CBFramework.getSecurityKeyboard().hide();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Util.payFalseCallback("03");
			Parameters.CurrentPayType = 0;
			PayActivityManager.getInstance().finishAllActivity();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * This runs on a worker thread. The bitmap is written to a field and read on the handler's
	 * thread when message 200 arrives. An exception is logged and sends message 201.
	 */
	private void loadCaptcha(final HashMap params) {
		ThreadUtil.run(new Runnable() {
			@Override
			public void run() {
				try {
					captchaBitmap = FrameworkManager.requestBitmap(params,
							"getValidate");
					LoggerUtil.debug("    获取  验证码        "+String.valueOf(captchaBitmap));
					if (null != captchaBitmap) {
						handler.sendEmptyMessage(captchaLoadedWhat);
					} else {
						handler.sendEmptyMessage(201);
					}
				} catch (Exception e) {
					LoggerUtil.debug("    获取  验证码      异常处理     " + e);
					handler.sendEmptyMessage(201);
				}
			}
		});

	}

	/**
	 * Its text is checked only for emptiness; the value sent comes from its tag.
	 */
	private CBDefaultSecurityEditText passwordInput;
	private Button registerButton;
	/**
	 * Becomes true in onResume; until then the watcher never unticks remember-me.
	 */
	private boolean resumed = false;
	/**
	 * True once the masked remembered name has been cleared on focus; it stops onClick from
	 * swapping the stored name back in.
	 */
	private boolean userNameEdited = false;
	
	/**
	 * One watcher instance is attached to all three input fields.
	 */
	private MyTextWatcher textWatcher = new CiticTWatcher(this);

	@Override
	public void onClick(View v) {
		// The flag lives in Parameters, so the toggle persists across screens until onResume
		// reloads it from storage.
		if (v.getId() == R.id.iv_login_citic_bank_yesorno) {
			if (Parameters.lanvelix_rememberUserName_flag) {
				rememberCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				Parameters.lanvelix_rememberUserName_flag = false;
			} else {
				rememberCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				Parameters.lanvelix_rememberUserName_flag = true;
			}
		} else if (v.getId() == R.id.tv_citic_bank_login) {
			loginName = loginNameInput.getText().toString().trim();	
			// If the field still equals the masked stored name and was not edited, the stored raw
			// name is sent instead of the masked text.
			String temp = Util.shelterUserName(CBStorageManager.getString("lanvelix_logintype", ""), CBStorageManager.getString("lanvelix_username", ""));
			if(temp.equals(loginName) && !userNameEdited){
				loginName =  CBStorageManager.getString("lanvelix_username");
			}
			// Checks run in order: empty name, name rejected by Util.isLoginName, empty password,
			// otherPwdInput false, then picture code empty or not 4 characters; each failure shows
			// a dialog and returns before any request.
			if (TextUtils.isEmpty(loginName)) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								LoginLanveLixActivity.this,
								getString(R.string.cyberpay_login_empty_username));
				loginNameInput.setText("");
				loginNameInput.requestFocus();
				return;
			} else if (!Util.isLoginName(loginName)) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								LoginLanveLixActivity.this,
								getString(R.string.cyberpay_notice_msg_not_username));
				loginNameInput.setText("");
				loginNameInput.requestFocus();
				return;
			}

			if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
				DialogCreater.showOneBtnDialogForWranWithImg(
						LoginLanveLixActivity.this,
						getString(R.string.cyberpay_login_empty_pwd));
				return;
			}
			
			
			// JAR包安全控件密码
			password = passwordInput.getTag().toString().trim();
			// Updated by onInputChange from the input statistician; when false, the password is
			// rejected and cleared.
			if (!otherPwdInput){
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								LoginLanveLixActivity.this,
								getString(R.string.cyberpay_login_valid_log_pwd));
				passwordInput.setText("");
				passwordInput.requestFocus();
				return;
			}
			if (!Util.isEmpty(Util.getPicCheckCode(0))
					&& "1".equals(Util.getPicCheckCode(0))) {			
					String code = smsCodeInput.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						DialogCreater
								.showOneBtnDialogForWranWithImg(
										LoginLanveLixActivity.this,
										getString(R.string.cyberpay_login_picture_checkcode_empty));
						return;
					} else if (4 != code.length()) {
						smsCodeInput.requestFocus();
						DialogCreater
								.showOneBtnDialogForWranWithImg(
										LoginLanveLixActivity.this,
										getString(R.string.cyberpay_input_picture_number_error));
						smsCodeInput.setText("");
						return;
					}
			}
			JSONObject requestMap = new JSONObject();											
			// 打包
			try {
				requestMap.put("LGNNAME", loginName);
				requestMap.put("PWD", password);
				requestMap.put("TRDSYSID", "");
				// WEBADDR carries the framework's bind key; the other empty fields are sent as
				// empty strings.
				requestMap.put("WEBADDR", CBFramework.getBindKey());
				requestMap.put("CHANNEL", "01");
				requestMap.put("MERID", "");
				requestMap.put("REQTIME", "");
				if (!Util.isEmpty(Util.getPicCheckCode(0))
						&& "1".equals(Util.getPicCheckCode(0))) {
						requestMap.put("VALIDATE",
								smsCodeInput.getText().toString().trim());
				} else {
					requestMap.put("VALIDATE", "");
				}

				// Email is tested first, then mobile, then nickname; a name matching none leaves
				// LGNTYPE out and loginType at its previous value.
				if (Util.isEmail(loginName)) {
					requestMap.put("LGNTYPE", "10");
					loginType = "10";
				} else if (Util.isMobile(loginName)) {
					requestMap.put("LGNTYPE", "11");
					loginType = "11";
				} else if (Util.isNickName(loginName)) {
					requestMap.put("LGNTYPE", "12");
					loginType = "12";
				}

				// Hidden again by bussnessHandlerMassage when the result message arrives.
				ProgressDialogCreater.showProgressDialog(
						LoginLanveLixActivity.this, "登录中，请稍候", null, false);
				ThreadUtil.run(new Runnable() {
					// Starts as an empty ResponseInfo, so an exception still yields a failure
					// message carrying an object.
					ResponseInfo info = new ResponseInfo();
					@Override
					public void run() {
						// 请求数据
						try {
							JSONObject response = FrameworkManager.request(
									requestMap,
									"login");
							// 日志中不输出密码
							JSONObject loggedRequest = new JSONObject(requestMap.toString());
							loggedRequest.put("PWD", "******");
							LoggerUtil
									.debug("--登录 --requestMap--- -      " + loggedRequest
											+ "\r\n\r\n");
							LoggerUtil.debug("- 登录--response- -      " + response
									+ "\r\n\r\n");
							info = FrameworkManager.getResponseInfo(response);
							// On success the response is copied into userInfo before message 100
							// is sent, and the return skips the failure path.
							if (info.isSuccsess()) {
								Parameters.userInfo.setLgnName(loginName);
								Parameters.userInfo.setPwd(password);
								Parameters.userInfo.setTrdSysid("");
								Parameters.userInfo.setLoginType(loginType);
								Parameters.userInfo.setRetMsg(Util.getjsonObj(response, "RETMSG"));
								Parameters.userInfo.setUserId(Util.getjsonObj(response, "CSTNO"));
								Parameters.userInfo.setTrdUserId(Util.getjsonObj(response, "TRDUSERID"));
								Parameters.userInfo.setMobile(Util.getjsonObj(response, "MOBILE"));
								Parameters.userInfo.setTrdMobile(Util.getjsonObj(response, "TRDMOBILE"));
								Parameters.userInfo.setEmail(Util.getjsonObj(response, "EMAIL"));
								Parameters.userInfo.setNickName(Util.getjsonObj(response, "NICKNAME"));
								Parameters.userInfo.setTgc(Util.getjsonObj(response, "TGC"));
								Parameters.userInfo.setPwdIntensity(Util.getjsonObj(response, "PWDINTENSITY"));
								Parameters.userInfo.setFirstLogon(Util.getjsonObj(response, "FIRSTLOGIN"));
								Parameters.userInfo.setEmailChannel(Util.getjsonObj(response, "EMAILCHANNEL"));
								Parameters.userInfo.setMobileChannel(Util.getjsonObj(response, "MOBILECHANNEL"));
								Parameters.userInfo.setNicknameChannel(Util.getjsonObj(response, "NICKNAMECHANNEL"));
								Parameters.userInfo.setChannel(Util.getjsonObj(response, "CHANNEL"));
								Parameters.userInfo.setEmailValid(Util.getjsonObj(response, "EMAILVALID"));
								Parameters.userInfo.setMobileValid(Util.getjsonObj(response, "MOBILEVALID"));
								Parameters.userInfo.setMACHINESETNUM(Util.getjsonObj(response, "MACHINESETNUM"));
								Parameters.userInfo.setMACHINENUM(Util.getjsonObj(response, "MACHINENUM"));
								Parameters.userInfo.setRespCode(Util.getjsonObj(response, "RESPCODE"));
								Parameters.userInfo.setSignState(Util.getjsonObj(response, "SIGNSTATE"));
								Parameters.userInfo.setTodayFailNum(Util.getjsonObj(response, "TODAYFAILNUM"));
								Parameters.userInfo.setLimitFailNum(Util.getjsonObj(response, "LIMITFAILNUM"));
								Parameters.userInfo.setDriverno(Util.getjsonObj(response, "DRIVERNO"));
								
								Parameters.userInfo.setRole(Util.getjsonObj(response, "ROLE"));
								LoggerUtil.debug("   当天可登录总次数     "+Parameters.userInfo.getLimitFailNum()+"   当天登录失败次数     "+Parameters.userInfo.getTodayFailNum());
									handler.sendEmptyMessage(successWhat);
									return;
							}

							// For a non-success response the message shown to the user comes from
							// the response's error text.
							info.setRetMsg(ResponseMsgParseUtil.getErrMsg(response));
						} catch (Exception e) {
							LoggerUtil.debug("    登录      异常处理     " + e);
						}
						// Reached for both non-success responses and exceptions.
						sendMsg(failWhat, info);

					}
				});

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else if (v.getId() == R.id.tv_login_citic_bank_forget_number) {
			// The typed text, possibly still masked, is passed on as "login_name".
			String lnoginName = loginNameInput.getText().toString().trim();
			Intent intent = new Intent(this, FindPasswordActivity.class);
			intent.putExtra("login_name", lnoginName);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_citic_smschecking) {
			// Tapping the image fetches a new picture code.
			loadCaptcha(requestParams);// 验证码
		} else if (v.getId() == R.id.id_common_footer_btn_white) {
			// 注册按钮的点击事件
			Intent intent = new Intent(getApplicationContext(),RegisterActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * A static nested class holding an explicit activity reference; it reads the activity's
	 * private views and flags directly.
	 */
	static class CiticTWatcher extends MyTextWatcher {
		final LoginLanveLixActivity activity;

		CiticTWatcher(LoginLanveLixActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTextChanged(CharSequence paramCharSequence,
				int paramInt1, int paramInt2, int paramInt3) {
			// Because the watcher is on all three fields, a change in any of them updates the
			// clear button from the name field's trimmed length.
			if (activity.loginNameInput.getText().toString().trim().length() > 0) {
				activity.clearButton.setVisibility(View.VISIBLE);
			} else {
				activity.clearButton.setVisibility(View.INVISIBLE);
			}
			// 功能：记住我
			if(Parameters.lanvelix_rememberUserName_flag && activity.resumed) {
				String temp = Util.shelterUserName(CBStorageManager.getString("lanvelix_logintype", ""),CBStorageManager.getString("lanvelix_username", ""));
				if(!Util.isEmpty(temp) && !temp.equals(activity.loginNameInput.getText().toString())) {	
					activity.rememberCheckbox
							.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
					Parameters.lanvelix_rememberUserName_flag = false;
				}
			}
		}
	}

	@Override
	public void onInputChange(View requester) {
		// The keyboard calls this on each input change, so otherPwdInput always reflects the
		// latest password entry.
		this.otherPwdInput = Util.getCyberpayInputStatistician().isOtherPwd();		
	}

	private boolean otherPwdInput = false;
}
