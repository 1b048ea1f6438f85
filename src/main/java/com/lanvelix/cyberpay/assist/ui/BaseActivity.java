/*
 * Hosts the shared behaviour of the payment screens: waiting for the framework session handshake,
 * routing handler messages, and tidying up the security keyboard across the lifecycle. On create
 * it reads the handshake state. If the handshake is not yet done, it shows a progress dialog, sets
 * awaitingHandshake and registers sessionListener, which later either starts the main view or
 * shows a connection error. The listener is removed in onStop, and onRestart registers it again
 * and replays any result that arrived meanwhile. Background work reports back through sendMsg and
 * handleMessage, which deals with session-expiry codes itself and passes every other message to
 * bussnessHandlerMassage.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBFrameworkListener;
import com.lanvelix.cbframework.messagecenter.CBTopActivityManager;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

public class BaseActivity extends Activity implements Handler.Callback {

	/**
	 * handleMessage claims this what value to show the progress dialog, so subclasses must use
	 * other values for their own messages.
	 */
	public static final int WHAT_MSG_SHOW_PROGRESSDIALOG = 900;
	public static final int WHAT_MSG_SHOW_SESSION_TIMEOUT = 9000;
	/**
	 * Created with this activity as its Callback, so every message, including ones sent from
	 * worker threads, is handled by handleMessage on the looper of the thread that built the
	 * activity.
	 */
	protected Handler handler = new Handler(this);
	/**
	 * True from the moment onCreate registers sessionListener until that listener sees event 3004
	 * or 3005. onRestart checks it to decide whether to listen again.
	 */
	private volatile boolean awaitingHandshake = false;

	/**
	 * 框架初始化
	 */
	CBFrameworkListener.SessionEventListener sessionListener = new CBFrameworkListener.SessionEventListener() {
		// Both outcomes clear the flag and unregister before doing anything else, so one handshake
		// result is acted on only once.
		public void onSessionEvent(int eventCode, Object data) {
			if (eventCode == 3004) {// 成功
				awaitingHandshake = false;
				CBFramework.removeListener(sessionListener);
				ProgressDialogCreater.hideProgressDialog();
				// Only MainPayActivity builds its main view here; in other subclasses the progress
				// dialog simply closes.
				if (isMainPayActivity())
					startMainView();
			} else if (eventCode == 3005) {// 错误
				awaitingHandshake = false;
				CBFramework.removeListener(sessionListener);
				ProgressDialogCreater.hideProgressDialog();
				// Tapping the error dialog closes this screen, reports failure "02", resets
				// CurrentPayType and closes every tracked payment activity.
				DialogCreater.showOneBtnDialogForErrorWithImg(BaseActivity.this, "无法连接到服务器，请检查网络再试...", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						Util.payFalseCallback("02");
						Parameters.CurrentPayType = 0;
						PayActivityManager.getInstance().finishAllActivity();
					}
				});

			}

		}
	};

	/**
	 * Compares the exact class, so a subclass of MainPayActivity returns false.
	 */
	private boolean isMainPayActivity() {
		if (this.getClass() == MainPayActivity.class) {
			return true;
		}
		return false;
	}

	/**
	 * Manager failures are logged and swallowed, so callers never see an exception.
	 */
	public void addPayActivityToManagerList(Activity activity) {
		try {
			PayActivityManager.getInstance().addActivity(activity);
		} catch (Exception e) {
			LoggerUtil.exception(e);
		}

	}

	public void finishPayActivityFromManagerList(Activity activity) {
		try {
			PayActivityManager.getInstance().finishActivity(activity);
		} catch (Exception e) {
			LoggerUtil.exception(e);
		}

	}

	public void finishAllPayActivityFromManagerList() {
		try {
			PayActivityManager.getInstance().finishAllActivity();
		} catch (Exception e) {
			LoggerUtil.exception(e);
		}

	}

	protected void initUI() {

	}

	/**
	 * Default validation hook that always accepts; subclasses override it to reject input.
	 */
	protected boolean inputIsValidate() {
		return true;
	}

	public boolean handleMessage(Message msg) {
		boolean messageFlag = false;
		if (msg.what == WHAT_MSG_SHOW_PROGRESSDIALOG) {
			ProgressDialogCreater.showProgressDialog(this);
			messageFlag = true;
		} else if (msg.obj instanceof ResponseInfo) {
			ResponseInfo info = (ResponseInfo) msg.obj;
			// The code is checked in both retCode and respCode; a match shows a dialog whose
			// button logs out and closes this screen.
			if ("CPFO010".equals(info.getRetCode()) || "CPFO010".equals(info.getRespCode())) {
				ProgressDialogCreater.hideProgressDialog();
				DialogCreater.showOneBtnDialogForErrorWithImg(BaseActivity.this, info.getRetMsg(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CBFramework.removeListener(sessionListener);
						Util.logout(BaseActivity.this);
						finish();
					}
				});
				// Stops the back key from dismissing the dialog, so the user must take the logout
				// path.
				DialogCreater.setCurrentDialogNOBack();
				messageFlag = true;
			}
		}

		// The hook's return value is ignored, and every message is reported as handled.
		if (!messageFlag)
			bussnessHandlerMassage(msg);
		return true;
	}

	public boolean bussnessHandlerMassage(Message msg) {
		return false;
	}

	protected void startMainView() {

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (CBFramework.getHandshakeState()) {
		case -1:
		case 1:// 需要握手
			ProgressDialogCreater.showProgressDialog(this);
			awaitingHandshake = true;
			CBFramework.addListener(sessionListener);
			// The handshake runs on its own thread so onCreate does not block; the outcome arrives
			// through sessionListener.
			new Thread() {
				public void run() {
					CBSessionManager.handshake();
				}

			}.start();
			break;
		case -2:// 等待握手成功
			ProgressDialogCreater.showProgressDialog(this);
			// 需要在框架中注册一个框架事件监听器
			awaitingHandshake = true;
			CBFramework.addListener(sessionListener);
			break;
		// Any state other than -1, 1 or -2 counts as already shaken hands.
		default:// 握手成功
			if (isMainPayActivity())
				startMainView();
			break;

		}

	}

	public void dispatcherActivity(Class c, boolean checkLogin) {
		Intent intent = new Intent();
		intent.setClass(this, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With checkLogin set and no logged-in user, the login screen opens instead of c.
		if (checkLogin && !FrameworkManager.userIsLogin()) {
			dispatcherActivity(LoginActivity.class);
		} else {
			startActivity(intent);
		}
	}

	public void dispatcherActivity(Class c) {
		Intent intent = new Intent();
		intent.setClass(this, c);
		// CLEAR_TOP: if c is already in the task, the activities above it are closed and that
		// instance is brought forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void onPause() {
		super.onPause();
		CBTopActivityManager.onActivityPause();
		CBFramework.getSecurityKeyboard().hide();
	}

	protected void onResume() {
		super.onResume();
		CBTopActivityManager.onActivityResume(this);
	}

	/**
	 * While hidden the listener was off, so the current state is read again. Any state other than
	 * -1, 1 or -2 replays success, state 1 replays the error dialog, and -1 or -2 keeps waiting
	 * with the listener registered again.
	 */
	protected void onRestart() {
		super.onRestart();
		if (awaitingHandshake) {
			CBFramework.addListener(sessionListener);
			int state = CBFramework.getHandshakeState();
			if (awaitingHandshake && state != -1 && state != 1 && state != -2)
				sessionListener.onSessionEvent(3004, null);
			else if (awaitingHandshake && state == 1)
				sessionListener.onSessionEvent(3005, null);
		}
	}

	protected void onStop() {
		super.onStop();
		// Unregistered on stop, so a handshake result arriving while hidden is handled only when
		// onRestart finds it.
		CBFramework.removeListener(sessionListener);
		Util.activityOnstop();
		CBFramework.getSecurityKeyboard().hide();
	}

	protected void onDestroy() {
		super.onDestroy();
		CBFramework.getSecurityKeyboard().hide();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (CBFramework.getSecurityKeyboard().isShowing()) {
			CBFramework.getSecurityKeyboard().hide();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Safe to call from worker threads. The message is queued and later processed by handleMessage
	 * on the handler's thread.
	 */
	public void sendMsg(int what, ResponseInfo responseInfo) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = responseInfo;
		handler.sendMessage(msg);
	}

}
