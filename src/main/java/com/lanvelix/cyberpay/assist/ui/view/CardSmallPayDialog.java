/*
 * Shows a dialog for paying with the small-amount option, filling in the merchant short name and
 * the highlighted amount from the OrderInfo singleton. Confirming passes the Handler given at
 * construction to PayUtils.requestPay and then closes the dialog. Declining, by the cancel button
 * or the back key, starts a card-entry activity chosen from the card type of
 * Parameters.CurrentBankInfo and then closes the dialog.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.TouchLightDark;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.bussness.PayUtils;
import com.lanvelix.cyberpay.assist.model.OrderInfo;
import com.lanvelix.cyberpay.assist.ui.PayCommonCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.PayCommonCreditCardsInputActivity;

public class CardSmallPayDialog  extends Dialog {

	
	private Context context = null;
	
	private TextView titleView = null;
	
	/**
	 * The dialog never reads this; it is only passed on to PayUtils.requestPay when the user
	 * confirms.
	 */
	Handler handler = null;
	
	public CardSmallPayDialog(Context context, Handler hd) {
		super(context, R.style.cyberpay_dialog);
		this.context = context;
		handler = hd;
	}
	
	private Button payOkButton = null;
	
	private Button payCancelButton = null;
	
	/**
	 * Util.getCardType result "01" starts PayCommonCardsInputActivity and "02" starts
	 * PayCommonCreditCardsInputActivity. Any other type starts nothing, but the dialog is still
	 * cancelled. An exception thrown before cancel() is caught and ignored, which leaves the
	 * dialog showing.
	 */
	final void openCardInputActivity(){
		try {
			String type = Util
					.getCardType(Parameters.CurrentBankInfo.getCARDTYPE());

			if ("01".equals(type)) {
				context.startActivity(new Intent(context,
						PayCommonCardsInputActivity.class));
			} else if ("02".equals(type)) {
				context.startActivity(new Intent(context,
						PayCommonCreditCardsInputActivity.class));
			}

			cancel();
		} catch (Exception e) {
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cyberpay_pay_opensmallpayorderinfo_layout);
		
		
		
		TextView title = (TextView) this.findViewById(R.id.txt_title_open_smallpay);
		title.setText(Html.fromHtml("当前支付中信卡已开通了小额支付！<br/>付款金额≤200元/日无需输入银行卡信息。 <br/>点击“<font color='#FE7609'>确认支付</font>”,完成本次支付。"));
		
		
		TextView shmc = (TextView) this.findViewById(R.id.txt_smallpay_shmc_content);
		shmc.setText(OrderInfo.getInstance().getOrderMerShortName());
		
		TextView yfje = (TextView) this.findViewById(R.id.txt_smallpay_yfje_content);
		yfje.setText(Html.fromHtml(Util.getColorString("#FE7609",OrderInfo.getInstance().getOrderMoney())+" 元"));
		
		
		
		 
		payOkButton = (Button) this.findViewById(R.id.bu_payok);
		payCancelButton = (Button) this.findViewById(R.id.bu_paycancel);
		
		payOkButton.setOnTouchListener(TouchLightDark.TouchLight);
		// Payment is requested with true as the second argument, and the dialog is cancelled as
		// soon as requestPay returns.
		payOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PayUtils utils = new PayUtils();
				utils.requestPay(handler, true);
				CardSmallPayDialog.this.cancel();
			}
		});
		
		payCancelButton.setOnTouchListener(TouchLightDark.TouchLight);
		payCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openCardInputActivity();
			}
		});

	}
	
	/**
	 * Returning true consumes the back key, so Dialog's default dismissal does not run; the key
	 * takes the same card-entry path as the cancel button instead. All other keys go to Dialog's
	 * own handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openCardInputActivity();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	

}
