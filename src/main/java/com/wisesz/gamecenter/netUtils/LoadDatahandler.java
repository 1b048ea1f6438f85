/*
 * Every callback is empty, so subclasses override only the events they handle.
 */
package com.wisesz.gamecenter.netUtils;

/**
 * 网络请求的回调（主线程）：开始、成功（响应正文）、失败、结束
 */
public class LoadDatahandler {

	public void onStart() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(String error, String content) {
	}

	public void onFinish() {
	}
}
