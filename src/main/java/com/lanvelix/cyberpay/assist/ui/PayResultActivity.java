/*
 * Shows the finished order's merchant, number, time and amount from the OrderInfo singleton and
 * ends the payment flow when the user leaves. The payback button and the hardware back key both
 * call isMainPayActivity. It resets the shared payment state in Parameters, clears the order,
 * passes Parameters.payResponse to the registered listener, finishes every activity held by
 * PayActivityManager and sends a logout request on a worker thread. onCreate calls initUI first,
 * which inflates the order-result layout into linear_result before the text views are looked up
 * and filled.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.TouchLightDark;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.OrderInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 支付结果页面
 * 
 */
public class PayResultActivity extends BaseActivity {
	/** 界面标题 */
	private TextView titleText = null;

	/** 大标题 */
	private TextView headerText = null;

	/** 第二个按钮（辅助） */
	private Button secondButton = null;

	/** 返回按钮 */
	private Button paybackButton = null;
	
	/** 订单结果信息容器 */
	private LinearLayout resultContainer = null;
	
	/**
	 * Formats to exactly two decimals: "5" becomes 5.00, and 12.345 becomes 12.34 under
	 * DecimalFormat's default half-even rounding.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("0.00");

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cyberpay_pay_payresult_layout);

		LoggerUtil.warn("PayResultActivity", "onCreate");
		
		initUI();

		/** 标题名称 */
		((TextView) findViewById(R.id.id_common_header_txt_title)).setText(R.string.cyberpay_app_name);

		/** 返回按钮 */
		paybackButton = (Button) findViewById(R.id.bu_payback);
		paybackButton.setText(R.string.cyberpay_pay_common_payend_back_resource);
		
		TextView merchantNameText = (TextView) findViewById(R.id.txt_shmc_content);
		TextView orderNumberText = (TextView) findViewById(R.id.txt_ddhm_content);
		TextView orderTimeText = (TextView) findViewById(R.id.txt_ddsj_content);
		TextView actuallyMoneyText = (TextView) findViewById(R.id.txt_yfje_content);
		
		
		merchantNameText.setText(OrderInfo.getInstance().getOrderMerShortName());

		// new BigDecimal throws NumberFormatException if the order money string is not a plain
		// decimal number.
		String ms = amountFormat.format(new BigDecimal(OrderInfo.getInstance().getOrderMoney()));
		
		// The amount plus the yuan sign is wrapped by Util.getColorString and rendered as HTML
		// inside the cyberpay_pay_money string.
		actuallyMoneyText.setText(Html.fromHtml(getString(R.string.cyberpay_pay_money, Util.getColorString("#FE7609", ms) + "元" + "")));
	
		orderNumberText.setText(OrderInfo.getInstance().getOrderNumber());
		
		// Arrival date and time are joined by a single space.
		orderTimeText.setText(OrderInfo.getInstance().getOrderArrivalDate() + " " + OrderInfo.getInstance().getOrderArrivalTime());

		/** 事件绑定 */
		paybackButton.setOnTouchListener(TouchLightDark.TouchLight);
		paybackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					isMainPayActivity();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 清理支付状态，通知支付结束并登出
	 */
	final void isMainPayActivity() {
		try {
			
			// Shared static payment state is reset so a later payment starts with no selected card
			// and no pending intent, and CurrentPayType is set to -1.
			Parameters.CurrentBankInfo = null;
			Parameters.CurrentPersonalBankInfo = null;
			Parameters.tonextIntent = null;
			Parameters.UserCommonBanks.clear();
			Parameters.CurrentPayType = -1;
			OrderInfo.getInstance().clearOrder();
			
			// The listener gets the result before the activities are finished; if this call
			// throws, the outer catch skips everything after it, including finish.
			Parameters.mCyberPayListener.onPayEnd(Parameters.payResponse);
			PayActivityManager.getInstance().finishAllActivity();
			LoggerUtil.warn("订单来源", Parameters.orderResource);
			// Logout runs on a worker thread with an empty JSON body, its reply is only logged and
			// its errors are ignored, so closing the screen does not wait for it.
			ThreadUtil.run(new Runnable() {
				@Override
				public void run() {
					try {
						// 发送请求
						JSONObject tou = new JSONObject();
						LoggerUtil.debug("用户登出接口请求:" + tou);
						JSONObject result = FrameworkManager.request(tou, "logout");
						LoggerUtil.debug("用户登出接口响应:" + result);
					} catch(Exception e) {
					}
				}
			});
			finish();
		} catch (Exception e) {
		}
	}
	
	
	@Override
	protected void initUI() {
		super.initUI();
		// The footer back image is hidden, leaving the payback button and the hardware back key as
		// the ways out.
		ImageView imageView = (ImageView) findViewById(R.id.id_common_footer_img_back);
	    imageView.setVisibility(View.INVISIBLE);
	    
	    /** 订单结果列表 */
		resultContainer = (LinearLayout) findViewById(R.id.linear_result);
		View resultView = LinearLayout.inflate(PayResultActivity.this,
				R.layout.cyberpay_pay_orderinfo_result_layout, null);
		resultContainer.addView(resultView);
	}

	/**
	 * 重写物理按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs the same teardown as the payback button, and super.onKeyDown is still called
		// afterward.
		case KeyEvent.KEYCODE_BACK:
			isMainPayActivity();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
