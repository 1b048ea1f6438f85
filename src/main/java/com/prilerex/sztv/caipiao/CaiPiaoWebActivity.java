/*
 * Opens a web page in a WebView, but only once the user is logged in and has a bound phone number;
 * otherwise an alert offers to leave or to go to the login or phone-binding screen. The start URL
 * carries the user id and phone as a Base64 Value, plus a hex-encoded signature of the same text
 * as Key. When the first page finishes loading, its title is treated as a version and posted to
 * mHandler. mHandler compares it with the version stored per user in CaipiaoDataBase, which is
 * opened in onCreate and closed in onDestroy.
 */
package com.prilerex.sztv.caipiao;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.caipiao.database.CaipiaoDataBase;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.personal.activity.PersonalMobileBundActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.LogUtill;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

@SuppressLint("SetJavaScriptEnabled")
public class CaiPiaoWebActivity extends BaseActivity {

	public static final String URL = "http://m.lotto.example:8001";
	// 关闭彩票页面地址
	private static final String URL_CLOSE = URL + "/closecaipiao.html";

	private WebView mWebView;

	/**
	 * Set on the first onPageFinished so the title is read as a version only once per activity;
	 * later page loads skip the check.
	 */
	private boolean isReadBody = false;

	private CaipiaoDataBase caiDB;

	/**
	 * Stored version for the current user, read in onCreate before the page loads; stays null when
	 * a user check fails, because initView is then not reached.
	 */
	private String caipiaoVersion;

	/**
	 * Hands the page title to mHandler as message 0 and returns it unchanged; onPageFinished calls
	 * it directly.
	 */
	public class ReadHtmlVersion {
		public String getVersion(String html) {
			LogUtill.i("ReadHtmlVersion getVersion:" + html);
			final Message msg = mHandler.obtainMessage(0);
			msg.obj = html;
			mHandler.sendMessage(msg);
			return html;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				String version = (String) msg.obj;
				LogUtill.i("version:" + version);
				LogUtill.i("caipiaoVersion:" + caipiaoVersion);
				if (caipiaoVersion != null && !"".equals(caipiaoVersion)) {
					if (!caipiaoVersion.equals(version)) { // 清除缓存并保存新版本号到数据库
						mWebView.clearCache(true);
						mWebView.clearHistory();
						caiDB.saveOrUpdateCaipiaoVersion("" + Constant.userId,
								version);
					}
				} else {
					// 尚无保存的版本号，直接保存
					caiDB.saveOrUpdateCaipiaoVersion("" + Constant.userId,
							version);
				}
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover_password_layout);
		caiDB = new CaipiaoDataBase(this);
		caiDB.open();
		// The && runs isBindPhone only after login passes, so at most one alert appears; if either
		// check fails, mWebView stays null and onKeyDown just finishes.
		if (isLogin() && isBindPhone()) {
			caipiaoVersion = caiDB.getCaipiaoVersion("" + Constant.userId);
			initView();
		}
	}

	private void initView() {
		String par = "";
		try {
			// 取得私钥
			String prikeyvalue = "";
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					SignatureData.hexStrToBytes(prikeyvalue));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey myprikey = keyf.generatePrivate(priPKCS8);

			// 生成签名
			String myinfo = Constant.userId + "&SiteID=1&mobile="
					+ Constant.userPhoneNum;
			Signature signet = Signature.getInstance("");
			signet.initSign(myprikey);
			signet.update(myinfo.getBytes("ISO-8859-1"));
			byte[] signed = signet.sign();

			String myinfo_back = myinfo;

			System.out.println(myinfo_back);

			String myinfoAES = Base64.encode(myinfo.getBytes("utf-8"));
			System.out.println("Value(用于传输的加密参数value)=" + myinfoAES);

			par = "Value=" + myinfoAES + "&Key="
					+ SignatureData.bytesToHexStr(signed);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("签名并生成文件失败");
		}

		// The current time in milliseconds makes every launch request a distinct URL.
		String url = URL + "/login.html?" + par + "&date="
				+ System.currentTimeMillis();
		mWebView = (WebView) findViewById(R.id.recover_password_web);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isReadBody) {
					isReadBody = true;
					LogUtill.i("onPageFinished start");
					String title = view.getTitle();
					new ReadHtmlVersion().getVersion(title == null ? ""
							: title);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean handled = false;
				if (url.equals(URL_CLOSE)) {
					// 关闭彩票页面
					CaiPiaoWebActivity.this.finish();
					handled = true;
				} else {
					view.loadUrl(url);
				}
				return handled;
			}
		});
	}

	/**
	 * A userId of 0 counts as not logged in. The method returns false right after showing the
	 * alert; the activity closes only from a button, either directly or after starting
	 * LoginActivity.
	 */
	protected boolean isLogin() {
		if (Constant.userId == 0) {
			DialogHelper.showAlert(this, "您还没有登录，请登录后继续",
					new DialogInterface.OnClickListener[] {
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(CaiPiaoWebActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							} });
			return false;
		}
		return true;
	}

	/**
	 * A null or empty phone number fails; the second button opens the binding screen before
	 * finishing.
	 */
	private boolean isBindPhone() {
		if (null == Constant.userPhoneNum || "".equals(Constant.userPhoneNum)) {
			DialogHelper.showAlert(this, "您还没有绑定手机号，请绑定后继续",
					new DialogInterface.OnClickListener[] {
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setClass(CaiPiaoWebActivity.this,
											PersonalMobileBundActivity.class);
									startActivity(intent);
									finish();
								}
							} });
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed here and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				// On a page whose URL contains "alipay.com", back loads the recharge page with the
				// cancel return flag instead of stepping back through history.
				if (mWebView.getUrl().indexOf("alipay.com") > -1) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 从支付宝页面返回时取消充值
							LogUtill.i("mHandler Runnable");
							mWebView.loadUrl(URL
									+ "/user/pay/recharge.html?return=usercancle");
						}
					});
				} else {
					mWebView.goBack();
				}
			} else {
				// Reached when the WebView was never created or has no history.
				this.finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		// The MobclickAgent calls are paired with onPause so each visible period is reported.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// caiDB is set in onCreate before any check, so the database opened there is closed here.
		if (null != caiDB) {
			caiDB.close();
		}
	}
}
