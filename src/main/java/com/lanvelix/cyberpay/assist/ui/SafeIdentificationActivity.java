/*
 * Checks a bank card number that the user re-enters against the card passed in through the intent,
 * and once the server accepts it, moves on to ResetPasswrodActivity. onCreate reads the ACCNO,
 * BANKNAME, MOBILENO and userName extras after initUI has bound the views. onClick checks the
 * input locally and then runs a request with code "CPCKLCNO" on a worker thread. The worker
 * reports back through handler messages: 100 on success, which starts the next screen with the
 * card number, mobile number and user name, and 101 carrying a ResponseInfo, which is shown as an
 * error dialog.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.custom.CardNoInputWatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeIdentificationActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView nextButton;
	private EditText cardNoEdit;
	private ImageView backImage;
	private TextView titleView;
	private String cardNumber = null;
	private String mobileNo = null;
	private String userName = null;
	/**
	 * Card number from the ACCNO extra, with lastFourDigits holding its final four characters;
	 * onCreate replaces both empty defaults.
	 */
	private String accountNo = "";
	private String lastFourDigits = "";
	private String bankName = "";

	@Override
	public boolean bussnessHandlerMassage(Message msg) {

		int what = msg.what;
		// Hidden for every message, since both 100 and 101 end the request that onClick started
		// with a progress dialog.
		ProgressDialogCreater.hideProgressDialog();

		if (what == 100) {

			Intent intent = new Intent(getApplicationContext(),
					ResetPasswrodActivity.class);

			// cardNumber holds the value validated and sent on the last click, so the next screen
			// receives the number the server accepted.
			intent.putExtra("cardNumber", cardNumber);
			
			intent.putExtra("MOBILENO", mobileNo);
			intent.putExtra("userName", userName);

			startActivity(intent);
		}
		

		if (what == 101) {

			// For 101 the worker puts a ResponseInfo in msg.obj, and its toString becomes the
			// dialog text.
			DialogCreater.showOneBtnDialogForErrorWithImg(
					SafeIdentificationActivity.this, ((ResponseInfo) msg.obj)
							.toString());
		}

		return true;
	}

	@Override
	protected void initUI() {
		super.initUI();

		this.titleView = ((TextView) findViewById(R.id.id_common_header_txt_title));

		this.titleView.setText(R.string.cyberpay_safe_identification_safe_identification);

		this.backImage = ((ImageView) findViewById(R.id.id_common_footer_img_back));

		// 0 is View.VISIBLE.
		this.backImage.setVisibility(0);

		this.backImage.setOnClickListener(this);

		this.cardNoEdit = ((EditText) findViewById(R.id.et_account_number));

		this.cardNoEdit.addTextChangedListener(new CardNoInputWatcher(
				this.cardNoEdit));

		this.nextButton = ((TextView) findViewById(R.id.tv_safe_identification_next));

		this.nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.tv_safe_identification_next) {

			// Stored in the field because the handler reads it later, when the success message
			// arrives.
			this.cardNumber = Util.trimAll(this.cardNoEdit.getText()
					.toString().trim());

			LoggerUtil.debug(
					"LoginActivity",
					cardNumber + " 长度为：" + cardNumber.length());

			LoggerUtil.debug(
					"LoginActivity",
					Util.trimAll(cardNumber) + " 长度为："
							+ Util.trimAll(cardNumber).length());

			if ((this.cardNumber != null) && (this.cardNumber.length() != 0)) {

				if (Util.checkCardNumber(this.cardNumber)) {

					if (!Util.isNumber(this.cardNumber)) {

						cardNoEdit.requestFocus();

						DialogCreater.showOneBtnDialogForWranWithImg(
								SafeIdentificationActivity.this, "最近支付银行卡号输入错误，请修改。");

						return;
					}

					// 输入的卡号尾号须与传入卡号的尾号一致
					if(!TextUtils.isEmpty(accountNo)){
						String inputCeditCardNumber = cardNumber.substring(cardNumber.length()-4);
						if(!lastFourDigits.equals(inputCeditCardNumber)){
							cardNoEdit.requestFocus();
							DialogCreater.showOneBtnDialogForWranWithImg(
									SafeIdentificationActivity.this, "请输入正确的银行卡号！");
							return;
						}
					}
							
					final JSONObject requestObject = new JSONObject();
							
					try {
						// LOGINNAME is read again from the userName extra, the same source as the
						// userName field.
						requestObject.put("LOGINNAME", getIntent().getStringExtra("userName"));
						requestObject.put("LASTCARD", this.cardNumber);
						ProgressDialogCreater.showProgressDialog(SafeIdentificationActivity.this);
						
						Runnable emailReg = new Runnable() {
							@Override
							public void run() {

								ResponseInfo info = new ResponseInfo();
								
								JSONObject response = null;
								
								try {

									response = FrameworkManager.requestFindPWd(
											requestObject, "CPCKLCNO");

									LoggerUtil.debug("-- 验证 历史 卡号--"
											+ "requestMap--- -      "
											+ requestObject + "\r\n\r\n");

									LoggerUtil.debug("- 验证 历史 卡号--" + "response- -      "
											+ response + "\r\n\r\n");
									info = FrameworkManager
											.getResponseInfo(response);
									// Returning here keeps the 101 message below from being sent
									// after a success.
									if (info.isSuccsess()) {
										handler.sendEmptyMessage(100);
										return;
									}

								} catch (Exception e) {
									LoggerUtil.debug("    验证 历史 卡号     异常处理     "
											+ e);
								}
								// Reached on a failed response or an exception. If the exception
								// came before getResponseInfo, info is still the empty
								// ResponseInfo created above.
								sendMsg(101, info);

							}
						};
					
						ThreadUtil.run(emailReg);
					} catch (JSONException e) {
					}
					
				} else {

					cardNoEdit.requestFocus();

					DialogCreater.showOneBtnDialogForWranWithImg(
							SafeIdentificationActivity.this,
							getString(R.string.cyberpay_input_card_number_error));
				}

			} else {
				DialogCreater.showOneBtnDialogForWranWithImg(this,
						"请输入完整的银行卡号!");
				this.cardNoEdit.requestFocus();
				return;
			}

		} else if (v.getId() == R.id.id_common_footer_img_back) {

			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initUI, which looks up its views.
		setContentView(R.layout.cyberpay_safe_identification_layout);

		initUI();

		Parameters.ActivityContainer.add(this);
		
		accountNo = getIntent().getStringExtra("ACCNO");
		
		// For example, an ACCNO of 12345678 gives 5678, and the hint becomes the bank name
		// followed by (尾号为5678).
		lastFourDigits = accountNo.substring(accountNo.length()-4);
		
		bankName = getIntent().getStringExtra("BANKNAME");
		cardNoEdit.setHint(new StringBuilder().append(bankName).append("(尾号为").append(lastFourDigits).append(")").toString());

		mobileNo = getIntent().getStringExtra("MOBILENO");

		userName = getIntent().getStringExtra("userName");
	}
}
