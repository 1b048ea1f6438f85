/*
 * Mobile-bank login screen. The user picks a login type from a drop-down popup, types a name,
 * enters the password on the security keyboard and, when the page-2 picture-code flag is "1", a
 * 4-character picture code. onClick validates these and builds the request; Login posts it on a
 * worker thread. The worker reports back through handler codes 200 (success), 201 (failure), 300
 * (picture loaded) and 301 (no connection), all handled in bussnessHandlerMassage. A remembered
 * name is kept in CBStorageManager and shown masked. The shared Parameters flag and the text
 * watcher decide whether it stays remembered.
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
 * 手机银行登录（登录页第三个标签）
 */
public class LoginMobileBankActivity extends BaseActivity implements
		OnClickListener, CBSecurityKeyboardInputChangeListener {
	private Button loginButton;
	private LinearLayout loginWayLayout;
	TextView loginWayText;
	ImageView rememberCheckBox;
	EditText usernameInput;
	CBDefaultSecurityEditText passwordInput;
	/**
	 * Updated from the input statistician on each security-keyboard change; the login click is
	 * refused while it is false.
	 */
	private boolean otherPwdInput;
	EditText smsInput;
	private ImageView smsCheckImage;
	private LinearLayout checkingLayout;
	private ListView loginTypeListView;
	private PollDownAdapter pollDownAdapter;
	private PopupWindow popupWindow;
	private ArrayList loginTypes;
	ImageButton clearButton;
	/**
	 * Sent for every failed or thrown login attempt, not only password errors.
	 */
	private final int pwdErrorWhat = 201;
	private boolean loggedIn = false;
	/**
	 * Written on a worker thread and read only in the 300 branch of the handler.
	 */
	private Bitmap validateBitmap = null;
	private final int validateImageWhat = 300;
	/**
	 * Request parameters for the picture code, with "h" and "w" both set to "0" in onCreate.
	 */
	HashMap params = null;
	CBStorageManager storage = null;
	/**
	 * The name actually submitted; it can be the full stored name rather than the masked text in
	 * the field.
	 */
	String username = null;
	/**
	 * Becomes true once focusing the field cleared a masked remembered name; after that the stored
	 * name is no longer substituted on login.
	 */
	boolean usernameReset = false;
	/**
	 * False while onResume refills the fields, so the watcher does not untick "remember" for text
	 * the screen set itself.
	 */
	boolean resumed = false;
	/**
	 * One watcher instance is shared by all four inputs so it can be removed and re-added as a
	 * unit.
	 */
	MobileTWatcher textWatcher = new MobileTWatcher();
	private ShowUserNameListener showUserNameListener;

	@Override
	protected void initUI() {
		super.initUI();
		loginButton = (Button) findViewById(R.id.tv_mobile_bank_login);
		loginButton.setOnClickListener(this);
		rememberCheckBox = (ImageView) findViewById(R.id.iv_login_mobile_bank_yesorno);
		rememberCheckBox.setOnClickListener(this);
		usernameInput = (EditText) findViewById(R.id.et_mobile_bank_login_way);
		usernameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Acts only until the first reset after each resume or refill.
				if (!usernameReset) {
					if (hasFocus) {
						// Names of type "02" are shown unmasked by shelterUserName and are left
						// alone. A field containing '*' holds a masked name, which is cleared so
						// the user types a full one, and "remember" is turned off.
						if (!"02".equals(CBStorageManager
								.getString("mobilebank_logintype"))
								&& usernameInput.getText().toString().trim()
										.indexOf("*") != -1) {
							usernameInput.setText("");
							usernameReset = true;
							rememberCheckBox
									.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
							Parameters.mobile_rememberUserName_flag = false;
						}
					}
				}
			}
		});
		passwordInput = (CBDefaultSecurityEditText) findViewById(R.id.et_mobile_bank_password);
		loginWayLayout = (LinearLayout) findViewById(R.id.rl_login_mobile_bank);
		loginWayLayout.setOnClickListener(this);
		loginWayText = (TextView) findViewById(R.id.tv_login_mobile_bank_way);
		checkingLayout = (LinearLayout) findViewById(R.id.ll_mobile_checking);
		smsCheckImage = (ImageView) findViewById(R.id.tv_mobile_smschecking);
		smsCheckImage.setOnClickListener(this);
		smsInput = (EditText) findViewById(R.id.et_mobile_sms);
		clearButton = (ImageButton) findViewById(R.id.ib_Error);
		clearButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameInput.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_login_mobile_bank_yesorno) {
			// Only the shared flag flips here; it is written to storage later, when the save
			// listener runs after a successful login.
			if (Parameters.mobile_rememberUserName_flag) {
				rememberCheckBox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				Parameters.mobile_rememberUserName_flag = false;
			} else {
				rememberCheckBox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				Parameters.mobile_rememberUserName_flag = true;
			}
			return;
		}
		if (v.getId() == R.id.tv_mobile_bank_login) {
			// The type comes from the label text with all whitespace removed, and must match the
			// drop-down labels added in onCreate.
			String type = Util.trimAll(loginWayText.getText().toString());
			if (type.equals("请选择登录方式")) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(this,
								getString(R.string.cyberpay_input_login_type));
				return;
			}
			username = usernameInput.getText().toString().trim();
			// Rebuilds the masked form of the stored name. If the field still shows exactly that
			// text and was not reset, the full stored name is sent instead. For example, an
			// 18-character ID of type "03" is shown as its first four characters, eight stars and
			// its last four.
			String name1 = Util.shelterUserName(CBStorageManager
					.getString("mobilebank_logintype", ""),
					CBStorageManager.getString(
							"mobilebank_username", ""));
			if (!usernameReset && name1.equals(username)) {
				username = CBStorageManager
						.getString("mobilebank_username");
			}
			if (TextUtils.isEmpty(username)) {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						getString(R.string.cyberpay_login_empty_username));
				usernameInput.setText("");
				usernameInput.requestFocus();
				return;
			}
			// An ID-type login must pass isIdentityCard, including the check-character test for 18
			// digits.
			if ("身份证".equals(type)) {
				if (!Util.isIdentityCard(username)) {
					DialogCreater.showOneBtnDialogForWranWithImg(this,
							getString(R.string.cyberpay_notice_msg_not_username));
					return;
				}
			}
			// trimAll("卡号") is just "卡号", so this tests the card-number label and applies the Luhn
			// check.
			if (Util.trimAll("卡号").equals(type)) {
				if (!Util.checkCardNumber(username)) {
					DialogCreater.showOneBtnDialogForWranWithImg(this,
							getString(R.string.cyberpay_notice_msg_not_username));
					return;
				}
			}
			// The visible text is only checked for emptiness; the value sent is read from the tag
			// further down.
			String pwd = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						getString(R.string.cyberpay_login_empty_pwd));
				return;
			}
			// A password not marked valid by the input statistician blocks the request.
			if (!otherPwdInput) {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						getString(R.string.cyberpay_login_valid_log_pwd));
				return;
			}
			// With the picture-code flag at "1", the code must be present and exactly 4
			// characters; a wrong length clears the field and refocuses it.
			if (!Util.isEmpty(Util.getPicCheckCode(2))
					&& "1".equals(Util.getPicCheckCode(2))) {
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
			// The submitted password is the security edit text's tag, not its visible text.
			pwd = passwordInput.getTag().toString().trim();
			JSONObject obj = new JSONObject();
			try {
				obj.put("TRDSYSID", "9998");
				obj.put("WEBADDR", CBFramework.getBindKey());
				obj.put("CHANNEL", "01");
				obj.put("MERID", "");
				obj.put("REQTIME", "");
				// Records the fixed system ID in the shared user info as well as in the request.
				Parameters.userInfo.setTrdSysid("9998");
				// VALIDATE carries the typed picture code only when the flag is "1"; otherwise it
				// is "".
				if (!Util.isEmpty(Util.getPicCheckCode(2))
						&& "1".equals(Util.getPicCheckCode(2))) {
					obj.put("VALIDATE", smsInput.getText()
							.toString().trim());
				} else {
					obj.put("VALIDATE", "");
				}
				// The labels map to login types: 用户名 "02", 身份证 "03", 卡号 "04". The type is also
				// stored in the shared user info, which the save listener later persists for
				// masking.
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
				// The progress dialog stays up until bussnessHandlerMassage hides it, which it
				// does for every message code.
				ProgressDialogCreater.showProgressDialog(
						LoginMobileBankActivity.this, "登录中，请稍候", null, false);
				// The network call runs off the main thread; its outcome comes back only as a
				// handler message.
				ThreadUtil.run(new Login(obj));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.rl_login_mobile_bank) {
			// A new focusable popup and adapter are built on each click, sized to the login-way
			// row. They receive the views and the current remember flag so a choice in the list
			// can update them.
			popupWindow = new PopupWindow(loginTypeListView,
					loginWayLayout.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT,
					true);
			pollDownAdapter = new PollDownAdapter(this, loginTypes,
					loginWayText, popupWindow, usernameInput, passwordInput,
					rememberCheckBox,
					Parameters.mobile_rememberUserName_flag,
					LoginMobileBankActivity.class, ShowUserName.getInstance()
							.getShowUserNameListener());
			loginTypeListView.setAdapter(pollDownAdapter);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			// Shown just under the row, shifted up 4 pixels.
			popupWindow.showAsDropDown(loginWayLayout, 0, -4);
		} else if (v.getId() == R.id.tv_mobile_smschecking) {
			// Tapping the picture requests a new one.
			loadValidateCode(params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_login_mobilebank_layout);
		// Tracked so Util.toNextActivity and Util.logout can finish this screen.
		Parameters.ActivityContainer.add(this);
		// These labels must match the strings onClick compares against.
		loginTypes = new ArrayList();
		loginTypes.add("用户名");
		loginTypes.add("身份证");
		loginTypes.add("卡号");
		loginTypeListView = new ListView(getApplicationContext());
		loginTypeListView.setDivider(null);
		loginTypeListView.setCacheColorHint(0);
		params = new HashMap();
		params.put("h", "0");
		params.put("w", "0");
		storage = CBStorageManager.INSTANCE;
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing before adding keeps each input from holding the watcher twice across repeated
		// resumes.
		usernameInput.removeTextChangedListener(textWatcher);
		passwordInput.removeTextChangedListener(textWatcher);
		loginWayText.removeTextChangedListener(textWatcher);
		smsInput.removeTextChangedListener(textWatcher);
		resumed = false;
		usernameInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		loginWayText.addTextChangedListener(textWatcher);
		smsInput.addTextChangedListener(textWatcher);
		usernameReset = false;
		usernameInput.setHint(getString(R.string.cyberpay_login_way));
		// With the picture-code flag at "1", the code row is shown and a picture is fetched on
		// every resume.
		if (!Util.isEmpty(Util.getPicCheckCode(2))
				&& "1".equals(Util.getPicCheckCode(2))) {
			checkingLayout.setVisibility(View.VISIBLE);
			loadValidateCode(params);
		}
		// The assignment loads the stored flag into the shared Parameters field and branches on it
		// in one step.
		if (Parameters.mobile_rememberUserName_flag = CBStorageManager
				.getBoolean("mobile_rememberUserName_flag",
						false)) {
			rememberCheckBox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
			// Restores the saved login-way label and the masked stored name; with nothing saved,
			// the label falls back to "请选择登录方式".
			loginWayText.setText(CBStorageManager.getString(
					"mobilebank_way",
					"请选择登录方式"));
			String name = Util.shelterUserName(CBStorageManager.getString(
					"mobilebank_logintype", ""), CBStorageManager
					.getString("mobilebank_username", ""));
			usernameInput.setText(name);
		} else {
			rememberCheckBox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
			loginWayText.setText(getString(R.string.cyberpay_login_way));
			usernameInput.setText("");
		}
		// From here on, edits to the fields count as user changes in the watcher.
		resumed = true;
		// Registered in the ShowUserName singleton, which the drop-down adapter also receives, so
		// other code can ask this screen to reload the remembered name. The watcher is detached
		// during the reload so the refill does not untick "remember". On the remembered branch the
		// password is also cleared and focused.
		showUserNameListener =
				new ShowUserNameListener() {

					@Override
					public void showUserName() {
						usernameInput.removeTextChangedListener(textWatcher);
						passwordInput.removeTextChangedListener(textWatcher);
						loginWayText.removeTextChangedListener(textWatcher);
						smsInput.removeTextChangedListener(textWatcher);
						if (Parameters.mobile_rememberUserName_flag = CBStorageManager
								.getBoolean(
										"mobile_rememberUserName_flag",
										false)) {
							rememberCheckBox
									.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
							loginWayText
									.setText(CBStorageManager
											.getString(
													"mobilebank_way",
													"请选择登录方式"));
							String name = Util.shelterUserName(
									CBStorageManager
											.getString(
													"mobilebank_logintype",
													""),
									CBStorageManager
											.getString(
													"mobilebank_username",
													""));
							usernameInput.setText(name);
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
		ShowUserName.getInstance().setShowUserNameListener(showUserNameListener);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared listener only if it is still this instance's, so a newer screen's
		// registration survives.
		if (ShowUserName.getInstance().getShowUserNameListener() == showUserNameListener) {
			ShowUserName.getInstance().setShowUserNameListener(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the security keyboard is showing, any key only hides it and is consumed.
		if (CBFramework.getSecurityKeyboard().isShowing()) {
			CBFramework.getSecurityKeyboard().hide();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen, reports "03" to the merchant listener, resets the pay type
			// and finishes every payment activity.
			finish();
			Util.payFalseCallback("03");
			Parameters.CurrentPayType = 0;
			PayActivityManager.getInstance().finishAllActivity();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	class Login implements Runnable {
		private final JSONObject request;

		Login(JSONObject request) {
			this.request = request;
		}

		@Override
		public void run() {
			// The default reply has an empty message, so a thrown exception ends in the timeout
			// notice from ResponseInfo.toString.
			ResponseInfo responseInfo = new ResponseInfo();
			try {
				JSONObject responseJsonObject = FrameworkManager.request(
						request, "login");
				LoggerUtil.debug("--登录 --requestMap--- -      " + "\r\n\r\n");
				LoggerUtil.debug("- 登录--response- -      " + "\r\n\r\n");
				responseInfo = FrameworkManager
						.getResponseInfo(responseJsonObject);
				// On success every user field is copied into the shared Parameters.userInfo before
				// the screen is notified, so the handler and Util.toNextActivity see the new
				// values.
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
					// RESPCODE later decides in Util.toNextActivity whether safety checking comes
					// first.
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
					// Returning here skips the failure message below.
					handler.sendEmptyMessage(200);
					return;
				} else {
					// The error text is taken from the reply and replaces the empty default.
					String mess = ResponseMsgParseUtil
							.getErrMsg(responseJsonObject);
					responseInfo.setRetMsg(mess);
				}
			} catch (Exception e) {
				LoggerUtil.debug("    登录      异常处理     " + e);
			}
			// Reached after both a rejected reply and an exception; the 201 branch reads the reply
			// back from msg.obj.
			sendMsg(pwdErrorWhat, responseInfo);
		}
	}

	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Hidden for every message, including picture loads that did not show it.
		ProgressDialogCreater.hideProgressDialog();
		if (msg.what == 200) {
			checkingLayout.setVisibility(View.GONE);
			loggedIn = true;
			// Saves or wipes the remembered name, login type, label and login page when
			// Util.toNextActivity calls it. It commits once and then unregisters itself. Only the
			// branch that calls toNextActivity here runs it directly; the other routes leave it
			// registered.
			SaveUserName.getInstance().setUserNameListener(
					new SaveUserNameListener() {

						@Override
						public void saveUserName() {
							if (Parameters.mobile_rememberUserName_flag) {
								storage
										.put("mobile_rememberUserName_flag",
												Parameters.mobile_rememberUserName_flag);
								// The full submitted name is stored, not the masked field text.
								storage
										.put("mobilebank_username",
												username);
								storage
										.put("mobilebank_logintype",
												Parameters.userInfo
														.getLoginType());
								storage
										.put("mobilebank_way",
												loginWayText.getText()
														.toString().trim());
								storage.put(
										"Login_show_page",
										"mobilebank");
							} else {
								storage
										.put("mobile_rememberUserName_flag",
												Parameters.mobile_rememberUserName_flag);
								storage.put(
										"mobilebank_username", "");
								storage.put(
										"mobilebank_logintype", "");
								storage.put(
										"mobilebank_way", "");
								storage.put(
										"Login_show_page", "");
							}
							CBStorageManager.commit();
							SaveUserName.getInstance().setUserNameListener(null);
						}
					});
			// Routing after login. A valid mobile ("0") with sign state "0" goes on through
			// toNextActivity; any other sign state opens the agreement page with the customer
			// number. An unvalidated mobile, or a third-party mobile when none is set, opens phone
			// checking. With neither number, the user must supply one.
			if (!TextUtils.isEmpty(Parameters.userInfo.getMobile())) {
				if ("0".equals(Parameters.userInfo.getMobileValid())) {
					if ("0".equals(Parameters.userInfo.getSignState()) ) {
					       Util.toNextActivity(LoginMobileBankActivity.this);
					}else{
						Intent intent = new Intent(LoginMobileBankActivity.this,
								CBWebviewActivity.class);

						JSONObject json = new JSONObject();
						JSONObject jsonData = new JSONObject();
						try {
							jsonData.put("CSTNO", Parameters.userInfo.getUserId());
							json.put("data", jsonData);
							intent.putExtra("agreement", true);
							intent.putExtra("Category",
									"LoginMobileBankActivity");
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
					String mobile = Parameters.userInfo.getMobile();
					Intent intent = new Intent(LoginMobileBankActivity.this,
							CheckingPhoneNumberActivity.class);
					intent.putExtra("phoneNumber",
							mobile);
					startActivity(intent);
					return true;
				}
			} else {
				if (!TextUtils.isEmpty(Parameters.userInfo.getTrdMobile())) {
					String mobile = Parameters.userInfo.getTrdMobile();
					Intent intent = new Intent(LoginMobileBankActivity.this,
							CheckingPhoneNumberActivity.class);
					intent.putExtra("phoneNumber",
							mobile);
					startActivity(intent);
					return true;
				} else {
					startActivity(new Intent(LoginMobileBankActivity.this,
							ReplenishPhoneNumber.class));
					return true;
				}
			}
		} else if (msg.what == pwdErrorWhat) {
			// After any failure the password and picture-code fields are cleared before the
			// message shows.
			passwordInput.setText("");
			smsInput.setText("");
			ResponseInfo errorResponseInfo = (ResponseInfo) msg.obj;
			DialogCreater.showOneBtnDialogForErrorWithImg(this,
					errorResponseInfo.toString());
			// Password-error codes also show the picture-code row and fetch a new picture.
			if (ResponseMsgParseUtil.isPwdErrorCode(errorResponseInfo)) {
				checkingLayout.setVisibility(View.VISIBLE);
				loadValidateCode(params);
				CBStorageManager.commit();
			}
		} else if (msg.what == validateImageWhat) {
			// A new picture invalidates any typed code, so the field is cleared.
			smsInput.setText("");
			smsCheckImage.setImageBitmap(validateBitmap);
			smsCheckImage.setVisibility(View.VISIBLE);
		} else if (msg.what == 301) {
			// Confirming the connection-error dialog reinitializes the framework and logs out.
			DialogCreater.showOneBtnDialogForErrorWithImg(this, "无法连接到服务器，请检查网络再试...",new OnClickListener() {
				@Override
				public void onClick(View v) {
					CBFramework.reInitialization();
					Util.logout(LoginMobileBankActivity.this);
				}
			});
		}
		return true;
	}

	/**
	 * Fetches the picture on a worker thread. A null bitmap and a thrown exception both send 301.
	 */
	private void loadValidateCode(final HashMap params) {
		ThreadUtil.run(new Runnable() {
			@Override
			public void run() {
				try {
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
		// Called on each security-keyboard change; it refreshes the flag the login click checks.
		otherPwdInput = Util.getCyberpayInputStatistician().isOtherPwd();
	}

	class MobileTWatcher extends MyTextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button shows only while the name field has non-blank text.
			if (usernameInput.getText().toString().trim().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
			// After resume, any name text that differs from the masked stored name turns
			// "remember" off in the shared flag; nothing happens when no name is stored.
			if ((Parameters.mobile_rememberUserName_flag) && resumed) {
				String name = Util.shelterUserName(CBStorageManager.getString(
						"mobilebank_logintype", ""),
						CBStorageManager.getString(
								"mobilebank_username", ""));
				if (!Util.isEmpty(name)) {
					if (!name.equals(usernameInput.getText().toString())) {
						rememberCheckBox
								.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
						Parameters.mobile_rememberUserName_flag = false;
					}
				}
			}
		}
	}

}
