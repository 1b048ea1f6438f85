/*
 * Collects the CVN, expiry date, phone number and SMS verification code for the card held in the
 * shared Parameters.CurrentBankInfo, then submits the payment through PayUtils. onCreate binds
 * views through initUI, fills the labels and a masked phone number from CurrentBankInfo, and wires
 * the listeners. A submit click runs validateInput, writes the phone, CVN and expiry into
 * CurrentBankInfo and the code into the CheckVercodeInfo singleton, then passes the inherited
 * handler to PayUtils.submit. Progress and results come back as messages to
 * bussnessHandlerMassage. Static Parameters fields carry state in both directions, and this screen
 * resets several of them.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityEditText;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.CheckItemUtil;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.TouchLightDark;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.bussness.PayUtils;
import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.custom.MobilePhoneInputWatcher;
import com.lanvelix.cyberpay.assist.ui.view.CreditCardsCVNAndValidView;
import com.lanvelix.cyberpay.assist.ui.view.PayCheckVercodeView;
import com.lanvelix.cyberpay.assist.ui.view.PayCheckVercodeView.VercodeListener;

public class PayCommonCreditCardsInputActivity extends BaseActivity {

	/**
	 * Set in initUI, so it stays null until initUI has run; the listeners and dialogs below all
	 * use it.
	 */
	private Context context = null;

	// 支付方式文本视图
	private TextView payWayText = null;
	// 支付账号文本视图
	private TextView cardNumberText = null;

	private EditText extraInput = null;
	// 手机号码输入框
	EditText mobileInput = null;
	// 有效期输入框
	CBDefaultSecurityEditText expDateInput;

	/*************************************************
	 * 信用卡支付
	 *************************************************/
	// 客户身份验证对象
	PayCheckVercodeView vercodeView = null;

	/**
	 * The submitted CVN is read from this field's tag, while its text is only passed to the CVN
	 * check as a second value.
	 */
	CBDefaultSecurityEditText cvnInput;
	// 添加小额免密布局
	private LinearLayout smallPayLayout = null;
	// 小额免密FrameLayout
	private FrameLayout smallPayFrame = null;
	// 小额免密选择按钮
	ImageButton smallPayCheckBox = null;

	// 返回
	private ImageView backButton = null;

	// 提交按钮
	Button submitButton = null;

	/**
	 * Created in onCreate after initUI; the submit click depends on it being set.
	 */
	PayUtils payUtils = null;
	/**
	 * 小额免密显示文本
	 */
	private TextView smallPayText = null;

	private ImageView cvnHelpButton = null;

	private ImageView validHelpButton = null;

	/**
	 * 重写handler收消息的方法
	 */
	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Each branch keys on msg.what; unmatched codes fall through and do nothing.
		int what = msg.what;
		try {
			// The progress dialog opened here is hidden again by the 1002, 1003 and 99999
			// branches.
			if (what == 1000) {// 进度
				// 显示进度对话框
				ProgressDialogCreater.showProgressDialog(context);
			} else if (what == 1001) {// 开始轮询

				LoggerUtil.warn("支付结果", "开始轮询");

			} else if (what == 1002) {// 完成

				// 关闭进度对话框
				ProgressDialogCreater.hideProgressDialog();

				Intent intent = new Intent();
				intent.setClass(context, PayResultActivity.class);
				startActivity(intent);
				// Finishing removes the input screen, so going back from the result screen does
				// not return to it.
				finish();

			} else if (what == 1003) {// 订单查询响应
				// 关闭进度对话框
				ProgressDialogCreater.hideProgressDialog();
				// Re-enables the submit button, which the click handler disabled, so the user can
				// try again.
				CheckItemUtil.setEnableButton(submitButton);
				ResponseInfo info = (ResponseInfo) msg.obj;
				String failNo = info.getResponse_Failno();
				String maxFailNo = info.getResponse_MaxFailno();

				// Example: failNo "3" and maxFailNo "3" hit the limit and show a one-button dialog
				// whose listener cancels the payment; "2" against "3" takes the else branch.
				if (!Util.isEmpty(failNo, maxFailNo)
						&& failNo.equals(maxFailNo)) {
					DialogCreater.showOneBtnDialogForErrorWithImg(context, "已达到最大付款信息错误次数，请重新下订单进行付款。", cancelListener);
				} else{
					// Any code other than "CPAY110" gets the dialog with a retry prompt and a
					// cancel label; "CPAY110" gets the variant showing only the response text.
					if (!"CPAY110".equals(info.getRespCode())) {
						DialogCreater.showDialogForErrorWithImg(context, "请重试",
								"取消",info.toString(),
								cancelListener);
					}else{
						DialogCreater.showDialogForErrorWithImg(context,
										info.toString(),
										cancelListener);
					}

				}
			} else if (what == 99999) {// 获取短信验证码成功
				// 关闭进度对话框
				ProgressDialogCreater.hideProgressDialog();
				// 记录异步获取短信流水号
				CheckVercodeInfo.getInstance()
						.setVercodeID(Parameters.CurrentSmsValidID);
				// Re-enables submit after storing Parameters.CurrentSmsValidID as the verification
				// ID in CheckVercodeInfo.
				CheckItemUtil.setEnableButton(submitButton);
			}

		} catch (Exception e) {

		}
		// Returns true for every message, whether or not a branch matched or an exception was
		// caught.
		return true;

	}

	/**
	 * 初始化页面控件
	 */
	@Override
	protected void initUI() {
		super.initUI();
		// Must be assigned before the click listeners below are created, because they read it.
		context = this;
		((TextView) findViewById(R.id.id_common_header_txt_title))
				.setText(R.string.cyberpay_app_name);
		payWayText = (TextView) findViewById(R.id.txt_paycardway);
		cardNumberText = (TextView) findViewById(R.id.txt_paycardnumber);
		cvnInput = (CBDefaultSecurityEditText) findViewById(R.id.edt_creditcard_cvn);
		cvnHelpButton = (ImageView) findViewById(R.id.img_cvn_help);
		// CVN说明弹窗
		cvnHelpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Argument 1 is used for the CVN help icon and 2 for the expiry help icon below.
				new CreditCardsCVNAndValidView(context, 1).show();
			}
		});
		expDateInput = (CBDefaultSecurityEditText) findViewById(R.id.edt_expdate);
		validHelpButton = (ImageView) findViewById(R.id.img_valid_help);
		// 有效期说明弹窗
		validHelpButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new CreditCardsCVNAndValidView(context, 2).show();
			}
		});

		mobileInput = (EditText) findViewById(R.id.edt_card_bank_phonenumber);
		vercodeView = (PayCheckVercodeView) findViewById(R.id.pay_getsms_layout_view);
		// Links the phone field to the verification view, which takes it as its receiver object.
		vercodeView.setRcvObj(mobileInput);
		vercodeView
				.setBtnText(getString(R.string.cyberpay_tv_open_identification_obtain_check_code));
		Util.setPaySmsVercodeRequest(vercodeView, Util.getSMSType());
		// 添加常用卡
		((LinearLayout) findViewById(R.id.linear_addcommcard))
				.setVisibility(View.GONE);
		// 添加小额免密
		smallPayLayout = (LinearLayout) findViewById(R.id.linear_new_smallpay);
		smallPayCheckBox = (ImageButton) findViewById(R.id.img_smallpay);
		smallPayFrame = (FrameLayout) findViewById(R.id.frame_smallpay);
		// 小额免密显示文本
		smallPayText = (TextView) findViewById(R.id.txt_smallpay);
		// The small-payment hint text comes from Util and is set even when the section stays
		// hidden.
		smallPayText.setText(Util.getSmallpayTishi(this));

		backButton = (ImageView) findViewById(R.id.id_common_footer_img_back);
		backButton.setVisibility(View.VISIBLE);

		submitButton = (Button) findViewById(R.id.id_common_footer_btn_green);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(R.string.cyberpay_pay_common_paysubmit);

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_pay_commoncreditcard_layout);
		// 将当前页面加入程序管理堆栈中
		addPayActivityToManagerList(this);

		// Resets the static flags on every creation, so the small-payment opt-in always starts
		// false.
		Parameters.isAddCommonCards = true;
		Parameters.isOpenSmallPay = false;

		initUI();

		// Created after initUI, before any listener can fire.
		payUtils = new PayUtils();

		// When no card is set, the labels and the phone field stay unfilled.
		if (Parameters.CurrentBankInfo != null) {
			if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo.getBankType())) {
				payWayText
						.setText(R.string.cyberpay_pay_common_citiccreditcard);
				// 当是信用卡和小额免密的标识位是否开通是（0）的时候显示小额免密
				if (Parameters.CurrentPayType != 1 && Parameters.CurrentBankInfo.getPWDFREEFLAG().equals("0")) {
					// 显示
					smallPayLayout.setVisibility(View.VISIBLE);
					// 支持
					smallPayFrame
							.setOnClickListener(new android.view.View.OnClickListener() {
								// The frame and the checkbox share this toggle logic: a false flag
								// switches to the checked drawable and true, and a true flag
								// switches back.
								public void onClick(View v) {
									LoggerUtil.warn("isOpenSmallPay", "" + Parameters.isOpenSmallPay);
									if (Parameters.isOpenSmallPay) {// 开通小额
										smallPayCheckBox
												.setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);

										Parameters.isOpenSmallPay = false;
									} else {
										smallPayCheckBox
												.setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
										Parameters.isOpenSmallPay = true;
									}

								}

							});
					// 开通多少钱之内免密
					smallPayCheckBox.setOnTouchListener(TouchLightDark.TouchLight);// 高亮
					smallPayCheckBox
							.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									LoggerUtil.warn("isOpenSmallPay", "" + Parameters.isOpenSmallPay);
									if (Parameters.isOpenSmallPay) {// 开通小额
										smallPayCheckBox
												.setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
										Parameters.isOpenSmallPay = false;
									} else {
										smallPayCheckBox
												.setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
										Parameters.isOpenSmallPay = true;
									}

								}

							});
					// 小额免密显示文本
					smallPayText
							.setOnClickListener(new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Tapping the hint text opens the small-payment web page
									// instead of toggling the flag.
									CheckItemUtil.goToSmallpayWebview(context);
								}
							});

				}
			} else {
				// Other banks show the bank name followed by the Chinese word for credit card.
				payWayText.setText(Parameters.CurrentBankInfo.getBANKNAME()
						+ "信用卡");
			}
			cardNumberText.setText(Util.getFormatCardNo(Util.getCardNo(
					Parameters.CurrentBankInfo.getACCNO())));

			// The number is shown masked; later code treats any "*" in the field as "keep the
			// stored number".
			mobileInput.setText(Util.hideMobile(Parameters.CurrentBankInfo
					.getMOBILE()));
		}
		
		// Starts each visit with an empty verification record.
		CheckVercodeInfo.getInstance().clear();
		
		// The verification ID is recorded both here and by the 99999 message branch.
		vercodeView.setOnVercodeListener(new VercodeListener() {
			@Override
			public void onGeted(String vercodeId) {
				// 记录异步获取短信流水号
				CheckVercodeInfo.getInstance().setVercodeID(vercodeId);
			}
		});

		// 对手机输入框点击清空，失去焦点判断规则
		mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Example: a masked value containing "*" is cleared on focus so a full number can
				// be typed; a field left blank on blur gets the masked stored number back.
				if (hasFocus == true) {// 获得焦点
					// * 的情况下点击清空
					if (mobileInput.getText().toString().trim().indexOf("*") != -1) {
						mobileInput.setText("");
					}
				} else {// 失去焦点
					// 当为空的时候显示"*"
					if ("".equals(mobileInput.getText().toString().trim())) {
						mobileInput.setText(Util
								.hideMobile(Parameters.CurrentBankInfo
										.getMOBILE()));
					}
				}
			}
		});

		// 监听手机输入框值
		mobileInput.addTextChangedListener(new MobilePhoneInputWatcher(
				mobileInput, vercodeView));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the hardware back key, this path leaves CurrentBankInfo in place.
				PayActivityManager.getInstance().finishActivity(
						PayCommonCreditCardsInputActivity.this);
			}
		});

		// 提交按钮
		submitButton.setOnTouchListener(TouchLightDark.TouchLight);// 高亮
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled at once to block repeated taps; it is re-enabled on failed validation,
				// by the 1003 and 99999 messages, or in onResume.
				submitButton.setEnabled(false);
				try {
					if (!validateInput()) {
						submitButton.setEnabled(true);
						return;
					} else {
						String strMobile = Util.trimAll(mobileInput.getText()
								.toString());

						//如果输入值不含“*”，修改真实值
						if (strMobile.indexOf("*") == -1) {
							// A value still containing "*" is the untouched mask, so the stored
							// number is kept.
							Parameters.CurrentBankInfo.setMOBILE(strMobile);
						}

						// CVN and expiry are taken from the fields' tags, not their text; a null
						// tag becomes an empty string.
						Parameters.CurrentBankInfo.setCreditCardCVN(Util.trim(cvnInput.getTag() == null ? "" :  cvnInput.getTag()
								.toString()));

						String validDate = Util.trim(expDateInput.getTag() == null ? "" : expDateInput.getTag()
								.toString());

						// The expiry tag value passes through Util.changeYearMonth before it is
						// stored.
						Parameters.CurrentBankInfo.setCreditCardValidDate(Util
								.changeYearMonth(validDate));

						// Reads the code again through getCodeInput and overwrites the value
						// validateInput stored from getVercodeEditText.
						CheckVercodeInfo.getInstance()
								.setVercodeNumber(Util.trim(vercodeView.getCodeInput().getText().toString()));

						payUtils.submit(handler, false);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Runs the checks in the order phone, CVN, expiry, SMS code and returns false on the first
	 * failure or on any exception; it also stores the entered code in CheckVercodeInfo.
	 */
	final boolean validateInput() {
		try {
			// 检查手机号
			// * 的情况下使用原手机号
			LoggerUtil.warn("手机号", "#" + mobileInput.getText().toString());
			String strMobile = Util.trim(mobileInput.getText().toString());
			if (strMobile.indexOf("*") != -1) {
				// A masked entry is checked against the stored card number instead of the visible
				// text.
				strMobile = Parameters.CurrentBankInfo.getMOBILE();
			}
			if (!CheckItemUtil.checkMobile(this, strMobile)) {
				return false;
			}

			// The CVN check receives both the tag value and the visible text of the field.
			String validCode = Util.trim(cvnInput.getTag() == null ? "" : cvnInput
					.getTag().toString());
			String validData = Util.trim(cvnInput.getText().toString());

			LoggerUtil.warn("CVN", "#" + validCode.length());
			// 检查CVN
			if (!CheckItemUtil.checkCVN2(this, validCode, validData)) {
				return false;
			}

			// 检查有效期
			String validDate =  Util.trim(expDateInput.getText() == null ? "" : expDateInput.getText()
					.toString());
			if (!CheckItemUtil.checkValidDate(this, validDate)) {
				return false;
			}

			if (vercodeView.getVercodeEditText() != null) {
				CheckVercodeInfo.getInstance().setVercodeNumber(vercodeView.getVercodeEditText().getText().toString().trim());
			}
			if (!CheckItemUtil.checkVecode(this,
					CheckVercodeInfo.getInstance().getVercodeNumber())) {// 判断获取的短信验证码
								return false;
			}

		} catch (Exception ce) {
			return false;

		}

		return true;
	}
	
	/** 取消点击事件 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Each error dialog that uses this listener cancels the payment through PayUtils.
			PayUtils.cancelPay("", context);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events that the base activity consumes stop here.
		if (super.onKeyDown(keyCode, event)) {
			return true;
		}
		// 回退
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回清空当前交易卡的信息
			Parameters.CurrentBankInfo = null;
			// The back key clears the current card first, so no card data carries over to the next
			// screen.
			finishPayActivityFromManagerList(PayCommonCreditCardsInputActivity.this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoggerUtil.warn("onResume", "onResume");
		// 设置按钮属性
		CheckItemUtil.setEnableButton(submitButton);

	}

}
