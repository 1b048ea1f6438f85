/*
 * Shows a web page named by the caller inside a CBWebView, with a header title, a back control and
 * an optional "已阅读" button. onCreate lays out the screen and registers it in
 * Parameters.ActivityContainer, and each onResume loads the URL again. A login screen can send a
 * user whose mobile signing flag is "0" here. For such a user the button sends the signing request
 * on a worker thread, and back requests logout. Both results come back through the base handler
 * into bussnessHandlerMassage. For any other caller, the button just closes the page and back
 * moves the web view back.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.webview.CBWebView;
import com.lanvelix.cbframework.webview.CBWebViewListener;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.bussness.LogoutRequestUtil;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示APP的一些协议性内容
 * <p>
 * 调用者可以在Intent中包含 “title”和“url”两项，分别表示显示的功能标题和地址.
 * 可以包含“Category” 一项，即调用Activity的类名称，判断是否需要签约请求
 * 可以包含“agreement” 一项，即标志是否显示“已阅读”按钮
 * <p>
 */
public class CBWebviewActivity extends BaseActivity implements View.OnClickListener {
	public final static String INTENT_TITLE = "title"; // 传入intent中页面标题的关键字
	public final static String INTENT_URL = "url"; // 传入intent中页面的URL关键字
	public final static String CATEGORY = "Category"; // 调用此页面的来源activity
	public final static String USER_AGREEMENT = "agreement"; // 是否显示“已阅读”按钮

	private CBWebView webView;

	TextView titleView;

	private ImageView backButton;

	/**
	 * Private message codes for the signing result, kept apart from the base class's 900.
	 */
	private final int successWhat = 100;
	private final int errorWhat = 101;
	private String url;
	private Button agreeButton;

	/**
	 * Hides the progress dialog for every message routed here. A ResponseInfo carrying CPFO010
	 * never arrives, because BaseActivity.handleMessage deals with it first.
	 */
	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		int what = msg.what;
		ResponseInfo info = null;
		ProgressDialogCreater.hideProgressDialog();
		if (what == errorWhat) {
			info = (ResponseInfo) msg.obj;
			DialogCreater.showOneBtnDialogForErrorWithImg(context, info.toString());
		} else if (what == successWhat) {
			Util.toNextActivity(this);
		} else if (what == LogoutRequestUtil.WHAT_MSG_LOGOUT_OK) {
			// After a successful logout, every screen in the container is cleared, the user info
			// is replaced with an empty one, and the login screen opens.
			Util.clearActivityContainer(Parameters.ActivityContainer);
			Parameters.userInfo = new UserInfo();
			Intent intent = new Intent();
			intent.setClass(CBWebviewActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (what == LogoutRequestUtil.WHAT_MSG_LOGOUT_NG) {
			info = (ResponseInfo) msg.obj;
			DialogCreater.showOneBtnDialogForErrorWithImg(context, info.toString());
		}
		return true;
	}

	/***** 初始化界面 ****/
	protected void initUI() {
		// The header gets a default title here. onResume and the page's own title events can later
		// replace it.
		super.initUI();
		webView = (CBWebView) findViewById(R.id.id_about_webview);
		titleView = (TextView) findViewById(R.id.id_common_header_txt_title);
		titleView.setText(R.string.cyberpay_mycyber_trade_detail);

		backButton = (ImageView) findViewById(R.id.id_common_footer_img_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		agreeButton = (Button) findViewById(R.id.id_common_footer_btn_green);
		agreeButton.setText("已阅读");
		agreeButton.setOnClickListener(this);
		// The button is made visible only when the caller passes agreement=true.
		if (getIntent().getBooleanExtra(USER_AGREEMENT, false)) {
			agreeButton.setVisibility(View.VISIBLE);
		}

		// Page titles replace the header text, and a go-back request from the page closes this
		// screen.
		webView.setWebViewListener(new CBWebViewListener() {

			@Override
			public void onSetTitle(String title) {
				titleView.setText(title);
			}

			@Override
			public void onGoBack() {
				finish();
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Only a user who came from one of the three login screens and whose mobile-valid flag is
		// "0" is logged out on back. Anyone else just moves the web view back.
		String fromString = getIntent().getStringExtra(CATEGORY);
		if (("LoginLanveLixActivity".equals(fromString) || "LoginMobileBankActivity".equals(fromString) || "LoginPersonalBankActivity".equals(fromString))
				&& "0".equals(Parameters.userInfo.getMobileValid())) {
			// The outcome arrives as WHAT_MSG_LOGOUT_OK or WHAT_MSG_LOGOUT_NG on this activity's
			// handler.
			LogoutRequestUtil.requestLogout(handler, true);
		} else
			webView.goBack();
	}

	/********* 界面按钮响应事件 **********/
	@Override
	public void onClick(View v) {
		String fromString = getIntent().getStringExtra(CATEGORY);// 获取来源的activity名称，作为是否需要签约请求的标志
		if (v.getId() == R.id.id_common_footer_img_back) {
			onBackPressed();
		} else if (v.getId() == R.id.id_common_footer_btn_green) {
			if (("LoginLanveLixActivity".equals(fromString) || "LoginMobileBankActivity".equals(fromString) || "LoginPersonalBankActivity".equals(fromString))
					&& "0".equals(Parameters.userInfo.getMobileValid())) {
				// 手机银行未签约，只请求签约接口
				final JSONObject params = new JSONObject();
				try {
					// The signing request body is customer number, SIGNSTATE "0" and CHANNEL "01",
					// sent as request code UUSGNSTA.
					params.put("CSTNO", Parameters.userInfo.getUserId());
					params.put("SIGNSTATE", "0");
					params.put("CHANNEL", "01");
					ProgressDialogCreater.showProgressDialog(CBWebviewActivity.this);
					final String reqCode = "UUSGNSTA";
					// The network call runs off the main thread. Results are posted back to
					// handler so the UI is touched only in bussnessHandlerMassage.
					ThreadUtil.run(new Runnable() {
						@Override
						public void run() { // 签约请求
							String tag = "用户协议";
							ResponseInfo responseInfo = new ResponseInfo();
							try {
								JSONObject response = FrameworkManager.requestAL(params, reqCode);
								LoggerUtil.debug("--" + tag + " --requestMap--- -      " + params + "\r\n\r\n");
								LoggerUtil.debug("- " + tag + " --response- -      " + response + "\r\n\r\n");
								responseInfo = FrameworkManager.getResponseInfo(response);
								if (responseInfo.isSuccsess()) {
									// Success sends an empty message, and bussnessHandlerMassage
									// then moves on with Util.toNextActivity.
									handler.sendEmptyMessage(successWhat);
									return;
								}
							} catch (Exception e) {
								LoggerUtil.debug("    用户 协议      异常处理     " + e);
							}
							// Reached on a failed response or on an exception. If requestAL threw,
							// this sends the blank ResponseInfo created at the start.
							sendMsg(errorWhat, responseInfo);
						}
					});
				} catch (JSONException e) {
				}
			} else
				finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs the handshake check before the layout exists. initUI must follow
		// setContentView because it looks views up by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_cbwebview_layout);
		initUI();
		Parameters.ActivityContainer.add(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The base version returns true after hiding the security keyboard. Otherwise back goes
		// through this class's onBackPressed rules, and other keys get the default handling.
		if (!super.onKeyDown(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the caller's title and URL are applied again each time the
		// screen returns to the front.
		String title = getIntent().getStringExtra(INTENT_TITLE);
		if (!Util.isEmpty(title)) {
			titleView.setText(title);
		}

		try {
			String url_temp = getIntent().getStringExtra(INTENT_URL);
			if (!Util.isEmpty(url_temp)) {
				url = getIntent().getStringExtra(INTENT_URL);
				JSONObject params = null;
				String param = getIntent().getStringExtra("param");
				// The optional "param" extra must be JSON text. If it does not parse, params stays
				// null and the URL loads without it.
				if (param != null) {
					try {
						params = new JSONObject(param);
					} catch (JSONException e) {
					}
				}
				webView.loadUrl(url, params);
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Set to this when the instance is built, and used as the dialog owner in
	 * bussnessHandlerMassage.
	 */
	private Context context = this;

}
