/*
 * Lets a signed-in user bind a mobile number. The user types a number, fetches an SMS code through
 * CheckVercodeView and taps bind; onClick checks the input and posts a bind request on a worker
 * thread, plus a separate agreement request when the user's sign state is not "0". Worker results
 * return as handler messages to bussnessHandlerMassage, which hides the progress dialog, shows
 * success or error dialogs, and moves on or goes back to login. The bindPending flag is shared by
 * onClick and the handler, so an early agreement reply cannot hide the dialog before the bind
 * reply arrives. The cancel button and the back key both offer a logout that resets userInfo and
 * restarts at LoginActivity.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.UserInfo;
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView;
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView.VercodeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckingPhoneNumberActivity extends BaseActivity implements
		OnClickListener {
	private TextView userDealView;
	private ImageView agreeCheckbox;
	private ImageView citicCheckbox;
	// 标题
	private TextView titleView;
	// 绑定按钮
	private TextView bindButton;
	// 电话号码输入文本框
	private EditText phoneInput;
	// 验证码控件及返回的验证码ID
	private CheckVercodeView vercodeView;
	/**
	 * Set by the listener in initUI once an SMS code has been fetched. Binding is refused while it
	 * is still null or empty.
	 */
	String vercodeId = null;

	/**
	 * These two codes report the agreement request. The bind request uses 300/301 and logout uses
	 * 200/201.
	 */
	private final int successCode = 100;
	private final int failCode = 101;
	private String phoneNumber;

	/**
	 * True from the moment the bind request is dispatched until its 300/301 reply is handled.
	 */
	private boolean bindPending = false;
	private RelativeLayout agreeUserLayout;
	/**
	 * The agreement box starts checked and onResume sets it checked again. The card box starts
	 * checked and stays as the user leaves it.
	 */
	private boolean agreeChecked = true;
	private boolean citicChecked = true;
	private RelativeLayout citicCardLayout;
	private Button cancelButton;

	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Any message hides the progress dialog, except an agreement reply while the bind request
		// is still running.
		if (msg.what == 300 || msg.what == 301) {
			// The flag is cleared before the hide check, so a bind reply always closes the dialog.
			bindPending = false;
		}
		if (!bindPending || (msg.what != successCode && msg.what != failCode)) {
			ProgressDialogCreater.hideProgressDialog();
		}
		// 300/301 answer the bind request, 200/201 answer logout, failCode a failed agreement
		// request.
		if (msg.what == 300) {// 请求成功
			// The number is stored locally only after the server accepts the binding.
			Parameters.userInfo.setMobile(phoneNumber);
			// A null or empty TrdSysid gets the longer text, which also points to enabling phone
			// login.
			if (TextUtils.isEmpty(Parameters.userInfo.getTrdSysid())) {
				DialogCreater
						.showDialogForSuccWithImg(
								this,
								"恭喜，您已成功绑定手机，可以正常使用异度支付功能。\r\n\r\n您还可以到用户管理中开启手机号登录功能",
								new OnClickListener() {
									@Override
									public void onClick(View view) {
										Util.toNextActivity(CheckingPhoneNumberActivity.this);
									}
								});
			} else {
				DialogCreater.showDialogForSuccWithImg(this,
						"恭喜，您已成功绑定手机，可以正常使用异度支付功能。",
						new OnClickListener() {
							@Override
							public void onClick(View view) {
								Util.toNextActivity(CheckingPhoneNumberActivity.this);
							}
						});
			}

		} else if (msg.what == 301) {// 请求出错
			DialogCreater.showOneBtnDialogForErrorWithImg(this,
					((ResponseInfo) msg.obj).toString());
		}else if(msg.what == 200){
			// A fresh UserInfo replaces the old account data. Every registered activity is cleared
			// before login starts.
			Parameters.userInfo = new UserInfo();
			Util.clearActivityContainer(Parameters.ActivityContainer);
			startActivity(new Intent(this, LoginActivity.class));
		}else if(msg.what == 201 || (msg.what == failCode && !bindPending && !isFinishing())){
			DialogCreater.showOneBtnDialogForErrorWithImg(this,
					((ResponseInfo) msg.obj).toString());
		}

		return true;
	}

	/**
	 * 初始化控件
	 */
	protected void initUI() {
		// The base class sets up first, then the header title is replaced.
		super.initUI();
		titleView = (TextView) findViewById(R.id.id_common_header_txt_title);
		titleView.setText(R.string.cyberpay_confirmphonenumber);
		agreeCheckbox = (ImageView) findViewById(R.id.iv_yesorno);
		agreeCheckbox.setOnClickListener(this);
		citicCheckbox = (ImageView) findViewById(R.id.iv_citic_yesorno);
		citicCheckbox.setOnClickListener(this);
		userDealView = (TextView) findViewById(R.id.user_deal);
		userDealView.setText(Util.getUnlineString(this
				.getString(R.string.cyberpay_registar_user_protocol)));
		userDealView.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		agreeUserLayout = (RelativeLayout) findViewById(R.id.rl_agree_user);
		citicCardLayout = (RelativeLayout) findViewById(R.id.rl_citic_card);
		// Sign state "0" hides the agreement row. In that state onClick also skips both the
		// agreement check and the agreement request.
		if ("0".equals(Parameters.userInfo.getSignState())) {
			agreeUserLayout.setVisibility(View.GONE);
		} else {
			agreeUserLayout.setVisibility(View.VISIBLE);
		}
		// Only an exact empty string shows the card row; null hides it. The OPENLOGIN choice in
		// onClick uses the same test.
		if ("".equals(Parameters.userInfo.getTrdSysid())) {
			citicCardLayout.setVisibility(View.VISIBLE);
		} else {
			citicCardLayout.setVisibility(View.GONE);
		}
		phoneInput = (EditText) findViewById(R.id.et_registar_phone_number);
		vercodeView = (CheckVercodeView) findViewById(R.id.but_checkingphonenumber_smschecking);
		// 设置获取短信验证码对象
		vercodeView.setRcvObj(phoneInput);
		// 设置触发获取短信验证码的接口
		vercodeView
				.setValidInterfaceName("PECPCGMB");
		// The verification interface name set above is the same code the bind request uses.
		Util.setSmsVercodeRequest(vercodeView, "0003");

		vercodeView.setOnVercodeListener(new VercodeListener() {

			@Override
			public void onGeted(String vercodeId) {
				// The outer field is written here. The parameter with the same name would
				// otherwise shadow it.
				CheckingPhoneNumberActivity.this.vercodeId = vercodeId;
				LoggerUtil
						.debug("------检查手机号-------返回的vercodeId 为         ："
								+ CheckingPhoneNumberActivity.this.vercodeId);
			}
		});
		bindButton = (TextView) findViewById(R.id.tv_checkingphonenumber_binding);
		bindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_checkingphonenumber_binding) {

			// The trimmed value is kept in the field so the 300 handler can save it.
			phoneNumber = phoneInput.getText().toString().trim();
			boolean vercodeCheck = Util.checkVerCode(vercodeView.getVercode());
			// The checks run in order and only the first failure is reported: empty number, bad
			// format, no code fetched, wrong code, then an unchecked agreement.
			if (Util.isEmpty(phoneNumber)) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								this,
								this.getString(R.string.cyberpay_notice_msg_mobile_is_empty));
				phoneInput.requestFocus();
			} else if (!(Util.isMobile(phoneNumber))) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								this,
								this.getString(R.string.cyberpay_notice_msg_no_mobile));
				// A malformed number is wiped so the user retypes it.
				phoneInput.setText("");
				phoneInput.requestFocus();
			} else if (Util.isEmpty(vercodeId)) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								this,
								this.getString(R.string.cyberpay_notice_msg_vercode_not_get));
			} else if (!vercodeCheck) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								this,
								this.getString(R.string.cyberpay_please_input_right_checkcode));
				// A wrong code is cleared and focused so it can be entered again.
				vercodeView.getCodeInput().setText("");
				vercodeView.getCodeInput().requestFocus();
			} else if (!"0".equals(Parameters.userInfo.getSignState())
					&& !agreeChecked) {
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								this,
								this.getString(R.string.cyberpay_please_agree_user_agreement));
			} else {
				final JSONObject object = new JSONObject();
				try {
					object.put(
							"MOBILE",
							phoneNumber);
					object.put(
							"VAID",
							vercodeId);
					object.put("VANO",
							vercodeView.getVercode());
					// With no user id, CSTNO is the number without its first character, so
					// "12345678901" becomes "2345678901".
					if (Util.isEmpty(Parameters.userInfo.getUserId())) {
						object.put(
								"CSTNO",
								Util.trim(phoneNumber).substring(1));
					} else {
						object.put(
								"CSTNO",
								Parameters.userInfo.getUserId());
					}

					// OPENLOGIN is "0" only when TrdSysid is exactly empty and the card box is
					// checked. Every other case sends "1".
					if ("".equals(Parameters.userInfo.getTrdSysid())) {
						if (citicChecked) {
							object.put("OPENLOGIN", "0");
						} else {
							object.put("OPENLOGIN", "1");
						}
					} else {
						object.put("OPENLOGIN", "1");
					}

					// 开页面等待对话框
					ProgressDialogCreater
							.showProgressDialog(CheckingPhoneNumberActivity.this);
					// The flag is set before the thread starts, so the handler cannot receive a
					// bind reply while the flag is still false.
					bindPending = true;
					// 在子线程中通信
					ThreadUtil.run(new Runnable() {
						public void run() {
							ResponseInfo respInfo = new ResponseInfo();
							try {

								JSONObject response = FrameworkManager
										.requestBL(
												object,
												"PECPCGMB");
								LoggerUtil
										.debug("--修改手机号 --requestData--- -      "
												+ object + "\r\n\r\n");
								LoggerUtil
										.debug("- 修改手机号--response- -      "
												+ response + "\r\n\r\n");
								respInfo = FrameworkManager
										.getResponseInfo(response);
								if (respInfo.isSuccsess()) {// 成功
									handler.sendEmptyMessage(300);
									return;
								}
							} catch (Exception e) {
								LoggerUtil
										.debug("     找回密码    checkPhoneNumber  异常处理     "
												+ e);
							}
							// This is reached on an unsuccessful response or an exception. After
							// an early exception, respInfo is still the freshly constructed
							// object.
							sendMsg(301, respInfo);
						}
					});
				} catch (JSONException e) {
					LoggerUtil.debug(" 修改 ， " + e);
				}

				// The agreement request is sent right away, in parallel with the bind request, not
				// after its reply. Replies can arrive in either order.
				if (!"0".equals(Parameters.userInfo.getSignState())) {
					final JSONObject object1 = new JSONObject();
					try {
						// CSTNO is derived the same way as for the bind request.
						object1.put("CSTNO", Util.isEmpty(Parameters.userInfo.getUserId()) ? Util.trim(phoneNumber).substring(1) : Parameters.userInfo.getUserId());
						object1.put("SIGNSTATE", "0");
						object1.put("CHANNEL", "01");
						// The same progress dialog is requested again. It stays open until the
						// bind reply has been handled.
						ProgressDialogCreater
								.showProgressDialog(CheckingPhoneNumberActivity.this);
						// 在子线程中通信
						ThreadUtil.run(new Runnable() {
							public void run() {
								ResponseInfo respInfo = new ResponseInfo();
								try {

									JSONObject response = FrameworkManager
											.requestAL(
													object1,
													"UUSGNSTA");
									LoggerUtil
											.debug("--用户协议 --requestMap--- -      "
													+ object1 + "\r\n\r\n");
									LoggerUtil
											.debug("- 用户协议 --response- -      "
													+ response + "\r\n\r\n");
									respInfo = FrameworkManager
											.getResponseInfo(response);
									if (respInfo.isSuccsess()) {
										handler.sendEmptyMessage(successCode);
										return;
									}
								} catch (Exception e) {
									LoggerUtil
											.debug("    重置密码的手机号     异常处理     "
													+ e);
								}
								// A failure is shown as an error once the bind reply is in; either
								// result hides the progress dialog only then.
								sendMsg(failCode, respInfo);
							}
						});
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			}
		} else if (view.getId() == R.id.iv_yesorno) {
			// Tapping flips the flag and swaps the image to match. onClick reads the flag when
			// bind is pressed.
			if (agreeChecked) {
				agreeCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				agreeChecked = false;
			} else {
				agreeCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				agreeChecked = true;
			}
		} else if (view.getId() == R.id.iv_citic_yesorno) {
			if (citicChecked) {
				citicCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				citicChecked = false;
			} else {
				citicCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				citicChecked = true;
			}
		}else if(view.getId() == R.id.user_deal){
			// Opens the registration agreement page in the web view, passing the user id as
			// {"data":{"CSTNO":...}}.
			Intent intent = new Intent(CheckingPhoneNumberActivity.this, CBWebviewActivity.class);
			JSONObject param = new JSONObject();
			JSONObject data = new JSONObject();
			
			try {
				// If building the JSON throws, the catch below is empty, so the page simply does
				// not open.
				data.put("CSTNO", Parameters.userInfo.getUserId());
				param.put("data", data);
				
				intent.putExtra("agreement", true);
				intent.putExtra("Category", "CheckingPhoneNumberActivity");
				intent.putExtra("url", CBConstant.URL_BASE
						+ "/html/Register.html");
				intent.putExtra("title",
						getString(R.string.cyberpay_user_protocol));
				intent.putExtra("param", param.toString());
				startActivity(intent);
			} catch (JSONException e) {
			}
		}  else if(view.getId() == R.id.btn_cancel){
			// The confirm dialog's button starts a logout. Dismissing the dialog leaves the screen
			// as it is.
			DialogCreater
			.showDialogForWranWithImg(
					CheckingPhoneNumberActivity.this,
					"取消验证手机号过程将不能登录异度支付，是否重新登录？",
					new OnClickListener() {

						public void onClick(View view) {

							// The dialog opened here is hidden by the 200 or 201 reply.
							ProgressDialogCreater
									.showProgressDialog(CheckingPhoneNumberActivity.this);
							ThreadUtil.run(new Runnable() {
								public void run() {
									ResponseInfo respInfo = new ResponseInfo();
									JSONObject requestMap = new JSONObject();

									LoggerUtil
											.debug("用户登出接口请求:"
													+ requestMap);
									// The logout request carries an empty JSON body. This runnable
									// has no catch around it.
									JSONObject response = FrameworkManager
											.request(requestMap,
													"logout");
									LoggerUtil
											.debug("用户登出接口响应:"
													+ response);
									respInfo = FrameworkManager
											.getResponseInfo(response);
									if (respInfo.isSuccsess()) {
										handler.sendEmptyMessage(200);
									} else {
										sendMsg(201,
												respInfo);
									}

								}
							});

						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because initUI looks up every view in it.
		setContentView(R.layout.cyberpay_checking_phone_number_layout);
		// Registering here lets the logout path's clearActivityContainer call cover this screen.
		Parameters.ActivityContainer.add(this);
		initUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falge = false;
		// Back opens the same logout confirmation as the cancel button instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogCreater
					.showDialogForWranWithImg(
							CheckingPhoneNumberActivity.this,
							"取消验证手机号过程将不能登录异度支付，是否重新登录？",
							new OnClickListener() {

								public void onClick(View view) {

									ProgressDialogCreater
											.showProgressDialog(CheckingPhoneNumberActivity.this);
									ThreadUtil.run(new Runnable() {
										public void run() {
											ResponseInfo respInfo = new ResponseInfo();
											JSONObject requestMap = new JSONObject();

											LoggerUtil
													.debug("用户登出接口请求:"
															+ requestMap);
											JSONObject response = FrameworkManager
													.request(requestMap,
															"logout");
											LoggerUtil
													.debug("用户登出接口响应:"
															+ response);
											respInfo = FrameworkManager
													.getResponseInfo(response);
											if (respInfo.isSuccsess()) {
												handler.sendEmptyMessage(200);
											} else {
												sendMsg(201,
														respInfo);
											}

										}
									});

								}
							});
			// Returning true consumes the key, so the default back handling never runs.
			falge = true;
		} else {
			falge = super.onKeyDown(keyCode, event);
		}

		return falge;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from the agreement page, checks the agreement box
		// again, so the first branch below sets the checked image.
		agreeChecked = true;
		if (agreeChecked) {
			agreeCheckbox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
		} else {
			agreeCheckbox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
		}
		// An empty input is filled with the phone number passed to this screen; typed text stays.
		String sse = getIntent().getStringExtra("phoneNumber");
		LoggerUtil.debug("  内容为：        " + sse);
		// Filling only an empty field keeps whatever the user already typed when the screen
		// resumes.
		if (TextUtils.isEmpty(this.phoneInput.getText())) {
			this.phoneInput.setText(sse);
		}
	}

}
