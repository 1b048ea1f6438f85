/*
 * Verifies the customer's phone number with a code and then registers it. Tapping get-code checks
 * the number and locks the field. It then requests a code, sending the name and sex that the info
 * screen stored in the "taxirecord" preferences, keeps the code parsed from the XML reply in
 * RETURNCODE, and starts a 60-second countdown on the button. Submit compares the typed code with
 * RETURNCODE and runs a BaseTask that binds the user. On success it stores customerTel, fires a
 * record call on a new thread and closes. On failure, cancel or Back, clearSP wipes the stored
 * customer fields from both the preferences and the singleton.
 */
package com.prilerex.sztv.taxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.taxi.tool.MyCountTime;
import com.prilerex.sztv.taxi.tool.TaxiRestService;
import com.prilerex.sztv.taxi.xmlpull.PullParseService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.wxsz.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @see 验证手机号
 * 
 */
public class RegisterPhoneNumberActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private EditText mTaxi_phoneNumber = null;
	private EditText mTaxi_ed_number_getcode = null;
	private Button mTaxi_number_getcode = null;
	private Button mTaxi_submitPhonenumber = null;
	private MyCountTime mMyCountTime = null;
	/**
	 * Stays empty until a reply is parsed; submit needs non-empty input, so an empty code can
	 * never match.
	 */
	private String RETURNCODE = "";
	/**
	 * Set inside the task's getData and read afterwards in doSucess.
	 */
	String mResultString = null;

	private void initview() {
		setTitle("验证手机");
		// The back arrow is hidden, so the screen is left through the cancel button or the
		// hardware Back key, and both clear the stored customer data.
		setBackBtnInVisible();
		setRightBtn("取消");
		setRightClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearSP();
				if (mMyCountTime != null) {
					mMyCountTime.cancel();
					mMyCountTime = null;
				}
				finish();
				overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
			}
		});

		mTaxi_number_getcode = (Button) findViewById(R.id.taxi_number_getcode);
		mTaxi_number_getcode.setOnClickListener(this);
		mTaxi_phoneNumber = (EditText) findViewById(R.id.taxi_phoneNumber);
		mTaxi_ed_number_getcode = (EditText) findViewById(R.id.taxi_ed_number_getcode);
		mTaxi_submitPhonenumber = (Button) findViewById(R.id.taxi_submitPhonenumber);
		mTaxi_phoneNumber.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts the text to its first 11 characters; the setText call fires the watcher
				// again, but the length is then 11, so it does not repeat.
				if (mTaxi_phoneNumber.getText().length() > 11) {
					StaticMethod.showToast(RegisterPhoneNumberActivity.this,
							"电话只能为11位.");
					mTaxi_phoneNumber.setText(mTaxi_phoneNumber.getText()
							.toString().substring(0, 11));
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
		mTaxi_submitPhonenumber.setOnClickListener(this);
		mTaxi_ed_number_getcode.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.taxi_number_register);
		mContext = this;
		initview();
	}

	/**
	 * An empty number is rejected at once; otherwise the result is whatever isMobileNO returns.
	 */
	private boolean checkPhoneNumber(String phonenumber) {
		if (!TextUtils.isEmpty(phonenumber) && phonenumber != null) {
			return isMobileNO(phonenumber);
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taxi_number_getcode:
			if (checkPhoneNumber(mTaxi_phoneNumber.getText().toString().trim()
					+ "")) {
				// Submit becomes clickable only after a valid number has been accepted, and
				// get-code is disabled while the request and countdown run.
				setSubmitUsedIs(true);// 按钮设置为可用
				setGetcodeUsedIs(false);

				if (isNetworkAvailable()) {
					// Locking the field keeps the number that is later bound equal to the one the
					// code was requested for.
					mTaxi_phoneNumber.setEnabled(false);
					// The "yyy" pattern still prints the full year, because SimpleDateFormat
					// treats any year count other than 2 literally, so for example "2024-05-01
					// 10:00:00" would be sent.
					TaxiRestService.queryVerificationCode(
							RegisterPhoneNumberActivity.this,
							getValueFromSP("customerName"), mTaxi_phoneNumber
									.getText().toString().trim()
									+ "", Constant.deviceModel + "",
							new SimpleDateFormat("yyy-MM-dd HH:mm:ss")
									.format(new Date()),
							getValueFromSP("customerSex"),
							new AsyncHttpResponseHandler() {
								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(String response) {

									// The reply arrives with escaped angle brackets; turning &lt;
									// and &gt; back into < and > lets the pull parser read it as
									// XML.
									response = response.replaceAll("&lt;",
											"<").replaceAll("&gt;", ">");
									try {
										RETURNCODE = PullParseService
												.getTaxiCode(AppUtils.String2InputStream(response));
									} catch (Exception e) {
										// If parsing fails, RETURNCODE keeps its earlier value and
										// the user is asked to retry.
										e.printStackTrace();
										StaticMethod.showToast(
												RegisterPhoneNumberActivity.this,
												"获取验证码失败,请重试.");
									}
								}

								// A failed request shows nothing and leaves RETURNCODE unchanged;
								// only the countdown tells the user to retry.
								@Override
								public void onFailure(Throwable error,
										String content) {
								}

								@Override
								public void onFinish() {
								}

							});
					// 60 000 ms in total with a tick every 1000 ms, driven on the get-code button.
					mMyCountTime = new MyCountTime(mContext, 60 * 1000, 1000,
							mTaxi_number_getcode, "请重试", "", null, false);
					mMyCountTime.start();
					mTaxi_ed_number_getcode.requestFocus();
				} else {
					StaticMethod.showToast(this, "网络不可用,请检查网络.");
					setGetcodeUsedIs(true);// 按钮设置为可用
				}
			} else {
				StaticMethod.showToast(this, "号码有误.");
				setGetcodeUsedIs(true);// 按钮设置为可用
			}
			break;
		case R.id.taxi_submitPhonenumber:
			if (TextUtils.isEmpty(mTaxi_ed_number_getcode.getText())) {
				StaticMethod.showToast(this, "请填写完整信息.");
			} else {
				// The comparison is exact, so the typed code is not trimmed and must equal the
				// parsed code character for character.
				if (!TextUtils.isEmpty(mTaxi_ed_number_getcode.getText() + "")
						&& (mTaxi_ed_number_getcode.getText() + "")
								.equals(RETURNCODE)) {
					// The countdown is stopped before registering so it no longer runs on the
					// button.
					if (mMyCountTime != null) {
						mMyCountTime.cancel();
						mMyCountTime = null;
					}
					BaseTask task = new BaseTask("注册服务器,请稍等...", mContext) {

						@Override
						public String getData() throws Exception {
							// The reply is kept in mResultString for doSucess; the returned empty
							// string is not used.
							mResultString = TaxiRestService.bandUser(
									Constant.baidu_userid, mTaxi_phoneNumber
											.getText().toString().trim()
											+ "", 2);
							return "";
						}

						@Override
						public void doSucess() {
							// Success is any reply text containing the character "1".
							if (mResultString.contains("1")) {
								new Thread() {
									public void run() {
										// The stored sex code is shifted by one, so "0" is sent as
										// "1" and "1" as "2". This runs on its own thread and its
										// result is not used.
										TaxiRestService.selectLineURecord(
												ExchangDealModify.getInstance()
														.getCustomerName(),
												String.valueOf(Integer
														.valueOf(ExchangDealModify
																.getInstance()
																.getCustomerSex()) + 1),
												mTaxi_phoneNumber.getText()
														.toString().trim() + "");
									};
								}.start();
								StaticMethod.showToast(
										RegisterPhoneNumberActivity.this,
										"注册成功.");
								// Only the phone number is saved at this point; name and sex were
								// saved earlier by the info screen.
								setValueToSP("customerTel", mTaxi_phoneNumber
										.getText().toString().trim()
										+ "");
								ExchangDealModify.getInstance().setCustomerTel(
										mTaxi_phoneNumber.getText().toString()
												.trim()
												+ "");
								InputMethodManager imm = (InputMethodManager) getSystemService(RegisterPhoneNumberActivity.this.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(mTaxi_phoneNumber
										.getWindowToken(), 0);
								finish();
								overridePendingTransition(R.anim.back_in,
										R.anim.back_left_out);
							} else {
								StaticMethod.showToast(
										RegisterPhoneNumberActivity.this,
										"注册失败.");
								RegisterPhoneNumberActivity.this
										.setRightVisible();
								// Both result-check failure and doFail wipe name, sex and phone,
								// so a new attempt needs them entered again.
								clearSP();
							}
						}

						@Override
						public void doFail() {
							StaticMethod.showToast(
									RegisterPhoneNumberActivity.this, "注册失败.");
							RegisterPhoneNumberActivity.this.setRightVisible();
							clearSP();
						}

						@Override
						public void onStateError(String resString) {
							// Unlike doFail, a state error keeps the stored customer data.
							StaticMethod.showToast(
									RegisterPhoneNumberActivity.this,
									"注册失败,请重试...");
							RegisterPhoneNumberActivity.this.setRightVisible();
						}
					};
					task.execute();
				} else {
					StaticMethod.showToast(this, "验证码不正确.");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控制按钮的可用性
	 */

	private void setGetcodeUsedIs(boolean isuse) {
		// Disabled means pressed artwork with white text; enabled means the normal artwork with
		// grey text.
		mTaxi_number_getcode.setClickable(isuse);
		mTaxi_number_getcode.setFocusable(isuse);
		if (!isuse) {
			mTaxi_number_getcode.setBackgroundResource(R.drawable.taxi_getcode_press);
			mTaxi_number_getcode.setTextColor(Color.WHITE);
		} else {
			mTaxi_number_getcode.setBackgroundResource(R.drawable.taxi_getcodepress);
			mTaxi_number_getcode.setTextColor(getResources().getColor(
					R.color.setting_answer_grey));
		}
	}

	/**
	 * 控制按钮的可用性
	 */

	private void setSubmitUsedIs(boolean isuse) {
		// Changes only clickability and focus; the button's look stays the same.
		mTaxi_submitPhonenumber.setClickable(isuse);
		mTaxi_submitPhonenumber.setFocusable(isuse);
	}

	/**
	 * Clears the preferences and the singleton together so that both hold the same empty values.
	 */
	private void clearSP() {
		setValueToSP("customerTel", "");
		setValueToSP("customerName", "");
		setValueToSP("customerSex", "");
		ExchangDealModify.getInstance().setCustomerTel("");
		ExchangDealModify.getInstance().setCustomerName("");
		ExchangDealModify.getInstance().setCustomerSex("");
	}

	/**
	 * A missing key reads as "", which is then sent as the name or sex.
	 */
	private String getValueFromSP(String key) {
		SharedPreferences sp = getSharedPreferences("taxirecord", MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 往SP里面存值
	 */
	private void setValueToSP(String key, String value) {
		SharedPreferences sp = getSharedPreferences("taxirecord", MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk before the next read.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 覆写KeyDown
	 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same as the cancel button: it clears the stored data and stops the
		// countdown before closing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			clearSP();
			if (mMyCountTime != null) {
				mMyCountTime.cancel();
				mMyCountTime = null;
			}
			finish();
			overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
		}
		return false;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
