package com.lanvelix.cyberpay.assist.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.util.callback.ProgressOperation;

/**
 * Creates and shows the shared progress dialog.
 */
public class ProgressDialogCreater {

	/**
	 * Context from the latest show call, held in a static field until the next call replaces it.
	 */
	private static Context context;
	static ProgressOperation operation = null;

	public static void hideProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
			// Clearing the field makes the next show build a new dialog bound to the caller's
			// context.
			progressDialog = null;
		}
	}

	/**
	 * Progress dialog
	 */
	private static ProgressDialog progressDialog = null;

	/**
	 * 设置是否可以按别的地方取消取度条对话框
	 * 
	 * @param cancelable
	 */
	public static void setProgressDialogCancelable(boolean cancelable) {
		if (null != progressDialog) {
			progressDialog.setCancelable(cancelable);
		}
	}

	public static void setRequestListener(ProgressOperation requestListener) {
		operation = requestListener;
	}

	/**
	 * show Progress Dialog
	 * 
	 * @param context
	 */
	public static void showProgressDialog(Context context) {
		showProgressDialog(context, null, null, false);
	}

	/**
	 * show Progress Dialog
	 * 
	 * @param context
	 * @param resStr
	 * @param requestListener
	 */
	public static void showProgressDialog(Context context, int resStr,
			ProgressOperation requestListener) {

		// A resStr of 0 gives a null message, which falls back to the default loading text.
		String message = resStr != 0 ? context.getString(resStr) : null;

		showProgressDialog(context, message, requestListener, false);
	}

	/**
	 * show Progress Dialog
	 * 
	 * @param context
	 * @param requestListener
	 */
	public static void showProgressDialog(Context context,
			ProgressOperation requestListener) {
		showProgressDialog(context, null, requestListener, false);
	}

	/**
	 * show Progress Dialog
	 * 
	 * @param context
	 * @param message
	 * @param requestListener
	 */
	public static void showProgressDialog(Context context, String message,
			ProgressOperation requestListener) {
		showProgressDialog(context, message, requestListener, false);
	}

	/**
	 * show Progress Dialog
	 * 
	 * @param context
	 * @param message
	 * @param requestListener
	 * @param isCancellable
	 *            whether the dialog can be cancelled
	 */
	public static void showProgressDialog(Context context, String message,
			ProgressOperation requestListener, boolean isCancellable) {
		// A dialog built for another context is dropped so a new one is bound to the caller's
		// context.
		if (progressDialog != null && ProgressDialogCreater.context != context) {
			progressDialog = null;
		}
		ProgressDialogCreater.context = context;
		// While the dialog exists it is reused for the same context; later calls change only its
		// message, listener and cancelable flag.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(
					ProgressDialogCreater.context);
			// Overwritten below by isCancellable on every call, including this first one.
			progressDialog.setCancelable(false);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Reads the static operation when the user cancels, so it calls the
						// listener from the most recent show call, if any.
						public void onCancel(DialogInterface dialog) {
							if (operation != null) {
								operation.cancel();
							}
							dialog.cancel();
						}
					});
		}
		// Replaces the previous listener even when the new one is null.
		setRequestListener(requestListener);
		progressDialog.setCancelable(isCancellable);
		if (progressDialog != null) {
			// A null or empty message shows the default loading text.
			if (Util.isEmpty(message)) {
				progressDialog
						.setMessage(context
								.getString(R.string.cyberpay_pay_loading_text));
			} else {
				progressDialog.setMessage(message);
			}
		}
		// Shows only if not already on screen, so repeated calls just update the visible dialog.
		if (progressDialog != null && progressDialog.isShowing() == false) {
			progressDialog.show();
		}
	}
}
