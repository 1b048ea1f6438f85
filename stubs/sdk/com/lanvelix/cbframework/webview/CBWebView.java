// Stand-in for the payment framework's web view: a WebView that posts its page parameters and reports title, console and leaving to a listener.
package com.lanvelix.cbframework.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.net.URLEncoder;

public class CBWebView extends WebView {

	private CBWebViewListener listener;

	public CBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				if (listener != null) {
					listener.onSetTitle(title);
				}
			}

			public boolean onConsoleMessage(ConsoleMessage m) {
				if (listener != null) {
					listener.onConsoleMessage(m.message(), m.lineNumber(), m.sourceId());
				}
				return true;
			}
		});
	}

	public void setWebViewListener(CBWebViewListener listener) {
		this.listener = listener;
	}

	/** Posts the parameters as form field "param" (JSON); without them the page is fetched. */
	public void loadUrl(String url, JSONObject param) {
		if (param == null) {
			loadUrl(url);
		} else {
			try {
				postUrl(url, ("param=" + URLEncoder.encode(param.toString(), "UTF-8")).getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				loadUrl(url);
			}
		}
	}

	/** Goes back in the page history; with none left the listener is told to leave. */
	@Override
	public void goBack() {
		if (canGoBack()) {
			super.goBack();
		} else if (listener != null) {
			listener.onGoBack();
		}
	}
}
