/*
 * Base callback class with empty methods; subclasses override the events they handle, and a
 * failure carries a Throwable.
 */
package com.wxsz.http;

/**
 * 异步请求的回调（主线程）：onStart，然后 onSuccess 或 onFailure，最后 onFinish
 */
public class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
