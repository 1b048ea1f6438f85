/*
 * Drives the personal-bank login screen: the user picks one of three login types, enters a name, a
 * password from the security keyboard and, when enabled, a four-character picture code. On a tap
 * of the login button, onClick validates the inputs and builds a JSON request, and Login sends it
 * on a worker thread. The result comes back to bussnessHandlerMassage as a message code, which
 * routes to the next screen or shows an error and a fresh picture code. A remembered, masked user
 * name is restored in onResume and through a ShowUserNameListener, and the shared remember flag in
 * Parameters is kept in step with the checkbox image. The SaveUserNameListener registered after
 * login persists or clears that choice.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.lanvelix.cyberpay.assist.common.util.callback.ShowUserNameListener;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.SaveUserName;
import com.lanvelix.cyberpay.assist.model.ShowUserName;
import com.lanvelix.cyberpay.assist.ui.custom.PollDownAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the login button, the checkbox, the login-type row and the picture-code
 * image, and security-keyboard input events through onInputChange.
 */
public class LoginPersonalBankActivity extends BaseActivity implements
		OnClickListener, CBSecurityKeyboardInputChangeListener {
	private Button loginButton;
	private LinearLayout loginWayLayout;
	TextView loginWayText;
	ImageView rememberCheckBox;
	EditText usernameInput;
	CBDefaultSecurityEditText passwordInput;
	/**
	 * Set only by onInputChange from the input statistician; login is refused while it is false.
	 */
	private boolean otherPwdInput;
	EditText smsInput;
	private ImageView smsCheckImage;
	private LinearLayout checkingLayout;
	private ListView loginTypeListView;
	private PollDownAdapter pollDownAdapter;
	private PopupWindow popupWindow;
	/**
	 * Holds the three login-type labels added in onCreate; their order matches the LGNTYPE codes
	 * "02", "03" and "04" chosen in onClick.
	 */
	private ArrayList loginTypes;
	ImageButton clearButton;
	/**
	 * Message code for a failed login or a login exception; 200 means success, and 301 means the
	 * picture code could not be fetched.
	 */
	private final int pwdErrorWhat = 201;
	private boolean loggedIn = false;
	/**
	 * Written by the loadValidateCode worker thread and shown by the handler when
	 * validateImageWhat arrives.
	 */
	private Bitmap validateBitmap = null;
	private final int validateImageWhat = 300;
	HashMap params = null;
	CBStorageManager storage = null;
	String username = null;
	boolean usernameReset = false; // 用户名、卡号、手机号、证件号有变更标志
	boolean resumed = false; // 暂用于判断个人网银的复选框是否被自动勾选
	/**
	 * A single instance is shared by all four inputs, so onResume and showUserName can detach and
	 * reattach it by reference.
	 */
	PersonalTWatcher textWatcher = new PersonalTWatcher();
	/**
	 * Kept so onDestroy can unregister it only when the shared ShowUserName slot still holds this
	 * instance's listener.
	 */
	private ShowUserNameListener showUserNameListener;

	@Override
	protected void initUI() {
		// Looks up the views and wires their listeners; onCreate calls it after setContentView, so
		// every findViewById here needs that layout.
		super.initUI();
		loginButton = (Button) findViewById(R.id.tv_personal_bank_login);
		loginButton.setOnClickListener(this);
		rememberCheckBox = (ImageView) findViewById(R.id.iv_login_personal_bank_yesorno);
		rememberCheckBox.setOnClickListener(this);
		usernameInput = (EditText) findViewById(R.id.et_personal_bank_login_way);
		// On first focus, clears a masked stored name so the user types a full one, which also
		// ends use of the stored real name in onClick.
		usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// After one reset the listener does nothing until onResume or showUserName sets
				// usernameReset back to false.
				if (!usernameReset) {
					if (hasFocus) {
						// Clears only when the stored login type is not "02" and the field still
						// contains a '*'; clearing also unchecks remember and drops the shared
						// flag.
						if (!"02".equals(CBStorageManager
								.getString("personalbank_logintype"))
								&& usernameInput.getText().toString().trim()
										.indexOf("*") != -1) {
							usernameInput.setText("");
							usernameReset = true;
							rememberCheckBox
									.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
							Parameters.personal_rememberUserName_flag = false;
						}
					}
				}
			}
		});
		// The password text is used only for the emptiness check; the request is built from this
		// view's tag.
		passwordInput = (CBDefaultSecurityEditText) findViewById(R.id.et_personal_bank_password);
		loginWayLayout = (LinearLayout) findViewById(R.id.rl_login_personal_bank);
		loginWayLayout.setOnClickListener(this);
		loginWayText = (TextView) findViewById(R.id.tv_login_personal_bank_way);
		checkingLayout = (LinearLayout) findViewById(R.id.ll_personal_checking);
		smsCheckImage = (ImageView) findViewById(R.id.tv_personal_smschecking);
		smsCheckImage.setOnClickListener(this);
		smsInput = (EditText) findViewById(R.id.et_personal_sms);
		clearButton = (ImageButton) findViewById(R.id.ib_Error);
		// Clearing the text fires PersonalTWatcher, which hides this button again.
		clearButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameInput.setText("");
			}
		});
	}

	/**
	 * Each branch is picked by the clicked view id; the checkbox branch returns early and toggles
	 * the image and the shared flag together.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_login_personal_bank_yesorno) {
			if (Parameters.personal_rememberUserName_flag) {
				rememberCheckBox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				Parameters.personal_rememberUserName_flag = false;
			} else {
				rememberCheckBox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				Parameters.personal_rememberUserName_flag = true;
			}
			return;
		}
		if (v.getId() == R.id.tv_personal_bank_login) {
			// The label still holds the placeholder until a type is chosen, so login stops with a
			// prompt instead of sending no LGNTYPE.
			String type = Util.trimAll(loginWayText.getText().toString());
			if (type.equals("请选择登录方式")) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(this,
								getString(R.string.cyberpay_input_login_type));
				return;
			}
			username = usernameInput.getText().toString().trim();
			// Rebuilds the masked form of the stored name; if the field still shows exactly that
			// and was never reset, the real stored name is sent instead of the masked text.
			String name1 = Util.shelterUserName(CBStorageManager
					.getString("personalbank_logintype", ""),
					CBStorageManager.getString(
							"personalbank_username", ""));
			if (!usernameReset && name1.equals(username)) {
				username = CBStorageManager
						.getString("personalbank_username");
			}
			if (TextUtils.isEmpty(username)) {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						getString(R.string.cyberpay_login_empty_username));
				usernameInput.setText("");
				usernameInput.requestFocus();
				return;
			}
			// The ID-card and card-number types get format checks; the user-name type only needs
			// to be non-empty.
			if ("身份证".equals(type)) {
				if (!Util.isIdentityCard(username)) {
					DialogCreater.showOneBtnDialogForWranWithImg(this,
							getString(R.string.cyberpay_notice_msg_not_username));
					return;
				}
			}
			if (Util.trimAll("卡号").equals(type)) {
				if (!Util.checkCardNumber(username)) {
					DialogCreater.showOneBtnDialogForWranWithImg(this,
							getString(R.string.cyberpay_notice_msg_not_username));
					return;
				}
			}
			String pwd = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						getString(R.string.cyberpay_login_empty_pwd));
				return;
			}
			/**
			 * 校验是否乱输
			 **/
			if (!otherPwdInput) {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						getString(R.string.cyberpay_login_valid_log_pwd));
				return;
			}
			// The picture-code step applies only when Util.getPicCheckCode(1) returns "1"; the
			// same test later decides whether VALIDATE carries the code or an empty string.
			if (!Util.isEmpty(Util.getPicCheckCode(1))
					&& "1".equals(Util.getPicCheckCode(1))) {
				String checkCode = smsInput.getText().toString().trim();
				if (TextUtils.isEmpty(checkCode)) {
					DialogCreater.showOneBtnDialogForWranWithImg(this,
							getString(R.string.cyberpay_login_picture_checkcode_empty));
					return;
				} else if (4 != checkCode.length()) {
					smsInput.requestFocus();
					DialogCreater.showOneBtnDialogForWranWithImg(this,
							getString(R.string.cyberpay_input_picture_number_error));
					smsInput.setText("");
					return;
				}
			}
			// From here pwd holds the tag value, and that is what goes into the request and into
			// Parameters.userInfo.
			pwd = passwordInput.getTag().toString().trim();
			JSONObject obj = new JSONObject();
			try {
				// The fixed fields are sent as shown, with WEBADDR taken from the framework bind
				// key and MERID and REQTIME left empty.
				obj.put("TRDSYSID", "9999");
				obj.put("WEBADDR", CBFramework.getBindKey());
				obj.put("CHANNEL", "01");
				obj.put("MERID", "");
				obj.put("REQTIME", "");
				Parameters.userInfo.setTrdSysid("9999");
				if (!Util.isEmpty(Util.getPicCheckCode(1))
						&& "1".equals(Util.getPicCheckCode(1))) {
					obj.put("VALIDATE", smsInput.getText()
							.toString().trim());
				} else {
					obj.put("VALIDATE", "");
				}
				// Each label both sets LGNTYPE and LGNNAME in the request and records them in the
				// shared userInfo, which the save listener later reads back.
				if (type.equals("用户名")) {
					obj.put("LGNTYPE", "02");
					obj.put("LGNNAME", username);
					Parameters.userInfo.setLoginType("02");
					Parameters.userInfo.setLgnName(username);
				} else if (type.equals("身份证")) {
					obj.put("LGNTYPE", "03");
					obj.put("LGNNAME", username);
					Parameters.userInfo.setLoginType("03");
					Parameters.userInfo.setLgnName(username);
				} else if (type.equals(Util.trimAll("卡号"))) {
					obj.put("LGNTYPE", "04");
					obj.put("LGNNAME", username);
					Parameters.userInfo.setLoginType("04");
					Parameters.userInfo.setLgnName(username);
				}
				obj.put("PWD", pwd);
				Parameters.userInfo.setPwd(pwd);
				// The progress dialog is not cancelable; bussnessHandlerMassage hides it when any
				// message arrives.
				ProgressDialogCreater.showProgressDialog(
						LoginPersonalBankActivity.this, "登录中，请稍候", null, false);
				// The request is sent off the UI thread; the result returns through the handler as
				// message 200 or pwdErrorWhat.
				ThreadUtil.run(new Login(obj));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.rl_login_personal_bank) {
			// A new popup and adapter are built on each tap, sized to the row's width, and the
			// adapter is given the views it updates when a type is chosen.
			popupWindow = new PopupWindow(loginTypeListView,
					loginWayLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT,
					true);
			pollDownAdapter = new PollDownAdapter(this, loginTypes,
					loginWayText, popupWindow, usernameInput, passwordInput,
					rememberCheckBox,
					Parameters.personal_rememberUserName_flag,
					LoginPersonalBankActivity.class, ShowUserName.getInstance()
							.getShowUserNameListener());
			loginTypeListView.setAdapter(pollDownAdapter);
			// Gives the popup a background drawable, and showAsDropDown anchors it four pixels up,
			// over the row's bottom edge.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popupWindow.showAsDropDown(loginWayLayout, 0, -4);
		} else if (v.getId() == R.id.tv_personal_smschecking) {
			// Tapping the image fetches a new picture code with the same width and height
			// parameters.
			loadValidateCode(params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_login_personalbank_layout);
		// Adds this activity to the shared container before the views are built.
		Parameters.ActivityContainer.add(this);
		loginTypes = new ArrayList();
		loginTypes.add("用户名");
		loginTypes.add("身份证");
		loginTypes.add("卡号");
		// Created on the application context and reused as the content of every popup that onClick
		// builds.
		loginTypeListView = new ListView(getApplicationContext());
		loginTypeListView.setDivider(null);
		loginTypeListView.setCacheColorHint(0);
		// Width and height both "0" are passed on every picture-code request.
		params = new HashMap();
		params.put("h", "0");
		params.put("w", "0");
		storage = CBStorageManager.INSTANCE;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before adding keeps exactly one watcher on each input, however many times the
		// activity resumes.
		usernameInput.removeTextChangedListener(textWatcher);
		passwordInput.removeTextChangedListener(textWatcher);
		loginWayText.removeTextChangedListener(textWatcher);
		smsInput.removeTextChangedListener(textWatcher);
		usernameInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		loginWayText.addTextChangedListener(textWatcher);
		smsInput.addTextChangedListener(textWatcher);
		// Each resume allows the masked-name reset once more; resumed stays false while the fields
		// are filled below.
		usernameReset = false;
		resumed = false;
		usernameInput.setHint(getString(R.string.cyberpay_login_way));
		// With picture codes enabled, a new code is shown and fetched on every resume.
		if (!Util.isEmpty(Util.getPicCheckCode(1))
				&& "1".equals(Util.getPicCheckCode(1))) {
			checkingLayout.setVisibility(View.VISIBLE);
			loadValidateCode(params);
		}
		// Copies the stored remember flag into the shared flag and branches on it; when it is
		// true, the stored login-type label and the masked stored name are filled in.
		if (Parameters.personal_rememberUserName_flag = CBStorageManager
				.getBoolean("personal_rememberUserName_flag",
						false)) {
			rememberCheckBox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
			loginWayText.setText(CBStorageManager.getString(
					"personalbank_way",
					"请选择登录方式"));
			String name = Util.shelterUserName(CBStorageManager.getString(
					"personalbank_logintype", ""), CBStorageManager
					.getString("personalbank_username", ""));
			usernameInput.setText(name);
		} else {
			rememberCheckBox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
			loginWayText.setText(getString(R.string.cyberpay_login_way));
			usernameInput.setText("");
		}
		// This is set after the fields are filled, so the watcher ignores this fill on every
		// resume.
		resumed = true;
		// Called through the ShowUserName singleton to refill the form from storage; the watcher
		// is detached during the fill so the fill cannot uncheck remember.
		showUserNameListener =
				new ShowUserNameListener() {

					@Override
					public void showUserName() {
						usernameInput.removeTextChangedListener(textWatcher);
						passwordInput.removeTextChangedListener(textWatcher);
						loginWayText.removeTextChangedListener(textWatcher);
						smsInput.removeTextChangedListener(textWatcher);
						if (Parameters.personal_rememberUserName_flag = CBStorageManager
								.getBoolean(
										"personal_rememberUserName_flag",
										false)) {
							rememberCheckBox
									.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
							loginWayText
									.setText(CBStorageManager
											.getString(
													"personalbank_way",
													"请选择登录方式"));
							String name = Util.shelterUserName(
									CBStorageManager
											.getString(
													"personalbank_logintype",
													""),
									CBStorageManager
											.getString(
													"personalbank_username",
													""));
							usernameInput.setText(name);
							// A remembered name is shown masked again, so the reset rule applies
							// again, the password is cleared and focus moves to it.
							usernameReset = false;
							passwordInput.setText("");
							passwordInput.requestFocus();
						} else {
							rememberCheckBox
									.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
							loginWayText.setText(getString(R.string.cyberpay_login_way));
							usernameInput.setText("");
						}
						usernameInput.addTextChangedListener(textWatcher);
						passwordInput.addTextChangedListener(textWatcher);
						loginWayText.addTextChangedListener(textWatcher);
						smsInput.addTextChangedListener(textWatcher);
					}
				};
		// The listener is registered on every resume; the last instance to resume owns the slot.
		ShowUserName.getInstance().setShowUserNameListener(showUserNameListener);
	}

	@Override
	protected void onDestroy() {
		// An older instance being destroyed does not remove a listener registered by a newer one.
		if (ShowUserName.getInstance().getShowUserNameListener() == showUserNameListener) {
			ShowUserName.getInstance().setShowUserNameListener(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the security keyboard is showing, any key only hides it. Otherwise back reports
		// payment failure with "03", resets the pay type and closes every pay activity.
		if (CBFramework.getSecurityKeyboard().isShowing()) {
			CBFramework.getSecurityKeyboard().hide();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回键时,关闭当前Activity
			finish();
			Util.payFalseCallback("03");
			Parameters.CurrentPayType = 0;
			PayActivityManager.getInstance().finishAllActivity();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the key in both handled cases.
		return true;
	}

	/**
	 * Runs on the ThreadUtil worker and reports back only through handler messages, so the UI is
	 * never touched here.
	 */
	class Login implements Runnable {
		private final JSONObject request;

		Login(JSONObject request) {
			this.request = request;
		}

		@Override
		public void run() {
			ResponseInfo responseInfo = new ResponseInfo();
			try {
				// Sends the request under the "login" name; the request and response bodies stay
				// out of the log, as the existing note says.
				JSONObject responseJsonObject = FrameworkManager.request(
						request, "login");
				// 请求和响应中含有密码和票据，不写入日志
				LoggerUtil.debug("--登录 --requestMap--- -      " + "\r\n\r\n");
				LoggerUtil.debug("- 登录--response- -      " + "\r\n\r\n");
				responseInfo = FrameworkManager
						.getResponseInfo(responseJsonObject);
				// On success each listed response field is copied into the shared userInfo before
				// message 200 is sent, so the handler can read them.
				if (responseInfo.isSuccsess()) {
					Parameters.userInfo.setRetMsg(Util.getjsonObj(
							responseJsonObject, "RETMSG"));
					Parameters.userInfo.setUserId(Util.getjsonObj(
							responseJsonObject, "CSTNO"));
					Parameters.userInfo.setTrdUserId(Util.getjsonObj(
							responseJsonObject, "TRDUSERID"));
					Parameters.userInfo.setMobile(Util.getjsonObj(
							responseJsonObject, "MOBILE"));
					Parameters.userInfo.setTrdMobile(Util.getjsonObj(
							responseJsonObject, "TRDMOBILE"));
					Parameters.userInfo.setEmail(Util.getjsonObj(
							responseJsonObject, "EMAIL"));
					Parameters.userInfo.setNickName(Util.getjsonObj(
							responseJsonObject, "NICKNAME"));
					Parameters.userInfo.setTgc(Util.getjsonObj(
							responseJsonObject, "TGC"));
					Parameters.userInfo.setPwdIntensity(Util.getjsonObj(
							responseJsonObject, "PWDINTENSITY"));
					Parameters.userInfo.setFirstLogon(Util.getjsonObj(
							responseJsonObject, "FIRSTLOGIN"));
					Parameters.userInfo.setEmailChannel(Util.getjsonObj(
							responseJsonObject, "EMAILCHANNEL"));
					Parameters.userInfo.setMobileChannel(Util.getjsonObj(
							responseJsonObject, "MOBILECHANNEL"));
					Parameters.userInfo.setNicknameChannel(Util.getjsonObj(
							responseJsonObject, "NICKNAMECHANNEL"));
					Parameters.userInfo.setChannel(Util.getjsonObj(
							responseJsonObject, "CHANNEL"));
					Parameters.userInfo.setEmailValid(Util.getjsonObj(
							responseJsonObject, "EMAILVALID"));
					Parameters.userInfo.setMobileValid(Util.getjsonObj(
							responseJsonObject, "MOBILEVALID"));
					Parameters.userInfo.setMACHINESETNUM(Util.getjsonObj(
							responseJsonObject, "MACHINESETNUM"));
					Parameters.userInfo.setMACHINENUM(Util.getjsonObj(
							responseJsonObject, "MACHINENUM"));
					Parameters.userInfo.setRespCode(Util.getjsonObj(
							responseJsonObject, "RESPCODE"));
					Parameters.userInfo.setSignState(Util.getjsonObj(
							responseJsonObject, "SIGNSTATE"));
					Parameters.userInfo.setTodayFailNum(Util.getjsonObj(
							responseJsonObject, "TODAYFAILNUM"));
					Parameters.userInfo.setLimitFailNum(Util.getjsonObj(
							responseJsonObject, "LIMITFAILNUM"));
					Parameters.userInfo.setDriverno(Util.getjsonObj(
							responseJsonObject, "DRIVERNO"));
					Parameters.userInfo.setRole(Util.getjsonObj(
							responseJsonObject, "ROLE"));
					handler.sendEmptyMessage(200);
					return;
				} else {
					String mess = ResponseMsgParseUtil
							.getErrMsg(responseJsonObject);
					// On a server error the parsed message replaces the one in responseInfo; an
					// exception leaves the ResponseInfo it has so far, and both paths still send
					// pwdErrorWhat.
					responseInfo.setRetMsg(mess);
				}
			} catch (Exception e) {
				LoggerUtil.debug("    登录      异常处理     " + e);
			}
			sendMsg(pwdErrorWhat, responseInfo);
		}
	}

	/**
	 * Handles every message code from this activity's workers, with the progress dialog hidden
	 * first for each one.
	 */
	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		ProgressDialogCreater.hideProgressDialog();
		if (msg.what == 200) {
			checkingLayout.setVisibility(View.GONE);
			loggedIn = true;
			// Registers a one-shot listener that, when called, writes or clears the remembered
			// login and then unregisters itself.
			SaveUserName.getInstance().setUserNameListener(
					new SaveUserNameListener() {

						@Override
						public void saveUserName() {
							// 记住用户名
							if (Parameters.personal_rememberUserName_flag) {
								// Stores the name as sent, which is the real stored name when the
								// masked text was left unchanged, with the type code and label
								// needed to mask and restore it.
								storage
										.put("personal_rememberUserName_flag",
												Parameters.personal_rememberUserName_flag);
								storage
										.put("personalbank_username",
												username);
								storage
										.put("personalbank_logintype",
												Parameters.userInfo
														.getLoginType());
								storage
										.put("personalbank_way",
												loginWayText.getText()
														.toString().trim());
								storage.put(
										"Login_show_page",
										"personalbank");
							} else {
								// Turning remember off stores the flag as false and blanks the
								// stored name, label and page values.
								storage
										.put("personal_rememberUserName_flag",
												Parameters.personal_rememberUserName_flag);
								storage.put(
										"personalbank_username", "");
								storage.put(
										"personalbank",
										"请选择登录方式");
								storage.put(
										"personalbank_way", "");
								storage.put(
										"Login_show_page", "");
							}
							// The storage puts take effect on this commit; the listener is cleared
							// after it.
							CBStorageManager.commit();
							SaveUserName.getInstance().setUserNameListener(null);
						}
					});
			// Routing follows MOBILE first and falls back to TRDMOBILE only when MOBILE is empty.
			if (!TextUtils.isEmpty(Parameters.userInfo.getMobile())) {
				// 手机号不为空
				if ("0".equals(Parameters.userInfo.getMobileValid())) {
					// With a mobile number and MOBILEVALID "0", a SIGNSTATE of "0" moves to the
					// next step; any other value opens the agreement page.
					if ("0".equals(Parameters.userInfo.getSignState()) ) {
					       Util.toNextActivity(LoginPersonalBankActivity.this);
					}else{
						// The web page gets the user's CSTNO as {"data":{"CSTNO":...}} in the
						// "param" extra, along with the agreement flag and the calling screen's
						// name.
						Intent intent = new Intent(LoginPersonalBankActivity.this,
								CBWebviewActivity.class);

						JSONObject json = new JSONObject();
						JSONObject jsonData = new JSONObject();
						try {
							jsonData.put("CSTNO", Parameters.userInfo.getUserId());
							json.put("data", jsonData);
							intent.putExtra("agreement", true);
							intent.putExtra("Category",
									"LoginPersonalBankActivity");
							intent.putExtra("url", CBConstant.URL_BASE
									+ "/html/Register.html");

							intent.putExtra("title",
									getString(R.string.cyberpay_user_protocol));
							intent.putExtra("param", json.toString());
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return true;
				} else {
					// 手机认证标识位不为 0 , 跳转到校验手机号页面
					String mobile = Parameters.userInfo.getMobile();
					// A MOBILEVALID other than "0" sends the stored mobile to the phone-check
					// screen.
					Intent intent = new Intent(LoginPersonalBankActivity.this,
							CheckingPhoneNumberActivity.class);
					intent.putExtra("phoneNumber",
							mobile);
					startActivity(intent);
					return true;
				}
			} else {
				// 如果手机号为空
				if (!TextUtils.isEmpty(Parameters.userInfo.getTrdMobile())) {
					// 手机号为空,交易手机号不为空,忽略手机校验标识位, 跳转到校验手机号页面
					String mobile = Parameters.userInfo.getTrdMobile();
					// Here TRDMOBILE is used and MOBILEVALID is not read.
					Intent intent = new Intent(LoginPersonalBankActivity.this,
							CheckingPhoneNumberActivity.class);
					intent.putExtra("phoneNumber",
							mobile);
					startActivity(intent);
					return true;
				} else {
					// 手机号和交易手机号都为空, 跳转到补充手机号页面
					startActivity(new Intent(LoginPersonalBankActivity.this,
							ReplenishPhoneNumber.class));
					return true;
				}
			}
		} else if (msg.what == pwdErrorWhat) {
			// A failed login clears the password and the picture code in every case; only
			// password-error codes also show a new picture code.
			passwordInput.setText("");
			smsInput.setText("");
			ResponseInfo errorResponseInfo = (ResponseInfo) msg.obj;
			DialogCreater.showOneBtnDialogForErrorWithImg(this,
					errorResponseInfo.toString());
			// The picture-code row is shown even when picture codes were off before.
			if (ResponseMsgParseUtil.isPwdErrorCode(errorResponseInfo)) {
				checkingLayout.setVisibility(View.VISIBLE);
				loadValidateCode(params);
				CBStorageManager.commit();
			}
		} else if (msg.what == validateImageWhat) {
			// The code field is cleared with each new image, since any earlier entry belonged to
			// the previous image.
			smsInput.setText("");
			smsCheckImage.setImageBitmap(validateBitmap);
			smsCheckImage.setVisibility(View.VISIBLE);
		} else if (msg.what == 301) {
			// A failed picture-code fetch lets the user dismiss the dialog, which reinitializes
			// the framework and logs the user out.
			DialogCreater.showOneBtnDialogForErrorWithImg(this, "无法连接到服务器，请检查网络再试...",new OnClickListener() {
				@Override
				public void onClick(View v) {
					CBFramework.reInitialization();
					Util.logout(LoginPersonalBankActivity.this);
				}
			});
		}
		return true;
	}

	/**
	 * Fetches a picture code in the background. It posts validateImageWhat on success and 301 on
	 * null or an exception.
	 */
	private void loadValidateCode(final HashMap params) {
		// Each call starts a new worker; the bitmap field holds whichever image was fetched last.
		ThreadUtil.run(new Runnable() {
			@Override
			public void run() {
				try {
					// A null result is treated the same as an exception.
					validateBitmap = FrameworkManager.requestBitmap(params,
							"getValidate");
					if (validateBitmap != null) {
						handler.sendEmptyMessage(validateImageWhat);
					} else {
						handler.sendEmptyMessage(301);
					}
				} catch (Exception e) {
					LoggerUtil.debug("    获取  验证码      异常处理     " + e);
					handler.sendEmptyMessage(301);
				}
			}
		});
	}

	@Override
	public void onInputChange(View view) {
		// Reads the input statistician's current result on each security-keyboard change, so
		// otherPwdInput reflects the latest input.
		otherPwdInput = Util.getCyberpayInputStatistician().isOtherPwd();
	}

	/**
	 * Shared watcher on all four inputs: it shows the clear button and drops the remember flag
	 * once the name no longer matches the stored one.
	 */
	class PersonalTWatcher extends MyTextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any change to any watched input rechecks only the name field, showing the clear
			// button when it holds non-blank text.
			if (usernameInput.getText().toString().trim().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
			// Only after resumed is true, so the onResume fill is ignored; for example, editing a
			// restored masked name by one character makes it differ and unchecks remember.
			if ((Parameters.personal_rememberUserName_flag) && resumed) {
				String name = Util.shelterUserName(CBStorageManager.getString(
						"personalbank_logintype", ""),
						CBStorageManager.getString(
								"personalbank_username", ""));
				// An empty masked name, as when nothing is stored, never unchecks the box.
				if (!Util.isEmpty(name)) {
					if (!name.equals(usernameInput.getText().toString())) {
						rememberCheckBox
								.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
						Parameters.personal_rememberUserName_flag = false;
					}
				}
			}
		}
	}

}
