/*
 * Shows toasts and two-button dialogs. The shorter showAlert overloads fill in defaults
 * (cancelable, dismissed by an outside touch, cancel and confirm labels) and delegate to the full
 * one.
 */
package com.prilerex.sztv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 提示和确认对话框
 */
public class DialogHelper {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 无标题的确认框，listeners依次为“取消”和“确定”
	 */
	public static void showAlert(Context context, String msg, DialogInterface.OnClickListener[] listeners) {
		showAlert(context, null, msg, listeners);
	}

	/**
	 * 确认框，listeners依次为“取消”和“确定”
	 */
	public static void showAlert(Context context, String title, String msg,
			DialogInterface.OnClickListener[] listeners) {
		// The array passes straight into the varargs parameter, so index 0 goes to the negative
		// cancel button and index 1 to the positive confirm button.
		showAlert(context, true, true, title, msg, "取消", "确定", listeners);
	}

	/**
	 * 两个按钮的对话框：按钮文字为null时不显示该按钮，listeners与按钮依次对应
	 */
	public static void showAlert(Context context, boolean cancelable, boolean cancelOnTouchOutside,
			String title, String msg, String firstButton, String secondButton,
			DialogInterface.OnClickListener... listeners) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		builder.setCancelable(cancelable);
		if (firstButton != null) {
			builder.setNegativeButton(firstButton, listenerAt(listeners, 0));
		}
		if (secondButton != null) {
			builder.setPositiveButton(secondButton, listenerAt(listeners, 1));
		}
		AlertDialog dialog = builder.create();
		// Set on the built dialog, since the builder itself has no outside-touch option; with
		// cancelable false, the back key does not dismiss it either.
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.show();
	}

	private static DialogInterface.OnClickListener listenerAt(DialogInterface.OnClickListener[] listeners, int index) {
		// A null or short array yields null, and a button with no listener just dismisses the
		// dialog; for example, one listener leaves the second button without a callback.
		return listeners != null && index < listeners.length ? listeners[index] : null;
	}
}
