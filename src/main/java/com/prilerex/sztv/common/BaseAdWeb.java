/*
 * Web page screen with a second-level title bar, a progress bar and JavaScript enabled. The title
 * comes from the "title" extra, else "NAME", else the page's own title once it loads. The address
 * comes from getUrl, which subclasses may override. Download results from MyWebViewClient arrive
 * through mHandler and are shown as toasts.
 */
package com.prilerex.sztv.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.prilerex.sztv.R;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.MyWebViewClient;

/**
 * 网页：加载传入的 "URL"，标题取 "title" 或 "NAME"，都没有时用网页标题
 */
public class BaseAdWeb extends BaseActivity {

	protected WebView mWebView;
	private ProgressBar mProgressBar;
	/**
	 * True when an extra supplied the title, which then wins over the page title.
	 */
	private boolean hasTitle;

	/**
	 * Built with the activity, on the main thread, so its toasts run there; MyWebViewClient posts
	 * the message codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyWebViewClient.DOWNLOAD_FILE_SUCCESS:
				StaticMethod.showToast(BaseAdWeb.this, "下载成功");
				break;
			case MyWebViewClient.DOWNLOAD_FILE_ERROR:
				StaticMethod.showToast(BaseAdWeb.this, "下载失败");
				break;
			case MyWebViewClient.FILE_EXITS:
				StaticMethod.showToast(BaseAdWeb.this, "文件已存在");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.common_web);
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getIntent().getStringExtra("NAME");
		}
		hasTitle = !TextUtils.isEmpty(title);
		setTitle(hasTitle ? title : "");

		mProgressBar = (ProgressBar) findViewById(R.id.common_web_progress);
		mWebView = (WebView) findViewById(R.id.common_web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient(this, mProgressBar, mHandler));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100.
				mProgressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (!hasTitle && title != null) {
					setTitle(title);
				}
			}
		});
		String url = getUrl();
		// A missing or empty address loads nothing and leaves the page blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	protected String getUrl() {
		return getIntent().getStringExtra("URL");
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}
}
