// Stand-in for the payment framework's web view listener.
package com.lanvelix.cbframework.webview;

public interface CBWebViewListener {

	void onSetTitle(String title);

	void onGoBack();

	void onConsoleMessage(String message, int lineNumber, String sourceID);
}
