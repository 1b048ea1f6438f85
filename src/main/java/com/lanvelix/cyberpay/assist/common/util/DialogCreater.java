/*
 * Shows the app's pop-up message dialogs through a single static DialogWrap, with variants for
 * plain, error, success, warning and logout prompts. Each show method builds a new DialogWrap only
 * when no dialog is currently showing; otherwise the call does nothing and that request is
 * dropped. Each method then sets the message, an optional icon and the buttons, and shows the
 * dialog. Button handlers here dismiss the dialog before they call the caller's listener.
 * setCurrentDialogNOBack acts only on the dialog already showing, so it has to be called after a
 * show method.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.lanvelix.cbframework.R;

public class DialogCreater {

	/**
	 * The dialog most recently created by any show method, kept after it is dismissed; its
	 * isShowing result decides whether the next request may replace it. The click handlers read
	 * this field when clicked, which reaches the dialog that was clicked because no new dialog can
	 * replace the field while one is showing.
	 */
	static DialogWrap dialog;

	/**
	 * Replaces the shared field, discarding any earlier dismissed dialog; callers reach this only
	 * after the isShowing check.
	 */
	private static void createDialog(Context context) {

		dialog = new DialogWrap(context);
	}

	/**
	 * Has no effect when nothing is showing, so calling it before a show method does nothing;
	 * afterwards the back key no longer cancels that dialog.
	 */
	public static void setCurrentDialogNOBack() {
		if (dialog != null && dialog.isShowing()) {
			dialog.setCancelable(false);
		}
	}

	// **************************************************************
	// -----------------------新风格--------------------
	// **************************************************************
	/**
	 * Add one button in the dialog
	 * 
	 * @param context
	 * @param message
	 */
	public static void showOneButtonDialog(Context context, String message) {

		// With a null listener the OK button only dismisses the dialog.
		showOneButtonDialog(context, message, null);
	}

	/**
	 * Add one button in the dialog
	 * 
	 * @param context
	 * @param message
	 */
	public static void showOneButtonDialog(Context context, String message,
			final OnClickListener listener) {

		// Gate shared by the show methods: a second request while a dialog is visible is ignored,
		// not queued, and the first dialog stays as it was.
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);

			// Dismissing first means that, on the UI thread, a listener that opens another dialog
			// through this class passes the isShowing check above.
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onClick(v);
							}
						}
					});
			dialog.show();
		}

	}

	/**
	 * Add two buttons in the dialog(icon)
	 * 
	 * @param context
	 * @param iconid
	 *            0 indicate NO icon
	 * @param okLabel
	 * @param cancelLabel
	 * @param message
	 * @param listener
	 */
	public static void showDialogTwoButton(Context context, int iconid,
			String okLabel, String cancelLabel, String message,
			final OnClickListener listener) {

		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);
			// An iconid of 0 skips setIcon, so the icon view keeps whatever visibility the layout
			// gives it.
			if (0 != iconid) {
				dialog.setIcon(iconid);
			}
			dialog.setOKButton(okLabel, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});

			// A null listener makes DialogWrap use itself as the handler, so this black cancel
			// button only dismisses.
			dialog.setBlackCancelButton(cancelLabel, null);

			dialog.show();

		}

	}

	// *************************************************************************************
	// -----------------------错误提示框--------------------
	// **************************************************************************************

	/**
	 * Add one button in the dialog (with img)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showOneBtnDialogForErrorWithImg(Context context,
			String message) {

		showOneBtnDialogForErrorWithImg(context, message, null);

	}

	/**
	 * Add one button in the dialog (with img)
	 * 
	 * @param context
	 * @param message
	 * @param listener
	 *            On click listener
	 */
	public static void showOneBtnDialogForErrorWithImg(Context context,
			String message, final OnClickListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);
			// Warning icon; the single OK button dismisses and then calls the listener.
			dialog.setIcon(R.drawable.cyberpay_popup_warn);
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onClick(v);
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * Add two button in the dialog (with img)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showDialogForErrorWithImg(Context context,
			String message, final OnClickListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);
			dialog.setIcon(R.drawable.cyberpay_popup_warn);
			// The cancel button gets no listener of its own, so DialogWrap's default handler just
			// dismisses; only OK reaches the caller.
			dialog.setCancelButton(R.string.cyberpay_common_cancel,
					(OnClickListener) null);
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onClick(v);
							}
						}
					});

			dialog.show();
		}
	}

	/**
	 * 
	 * @param context
	 * @param confirmlabel
	 * @param cancelLabel
	 * @param message
	 * @param listener
	 */
	public static void showDialogForErrorWithImg(Context context,
			String confirmlabel, String cancelLabel, String message,
			final OnClickListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);
			dialog.setIcon(R.drawable.cyberpay_popup_warn);

			// Reversed roles: the confirm button only dismisses, and the caller's listener is
			// attached to the cancel button instead.
			dialog.setOKButton(confirmlabel, null);
			dialog.setCancelButton(cancelLabel, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			dialog.show();
		}
	}

	// *************************************************************************************
	// -----------------------成功提示框--------------------
	// *************************************************************************************
	/**
	 * Add one button in the dialog (with success img)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showDialogForSuccWithImg(Context context,
			String message, final OnClickListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);
			// Success icon; otherwise the same flow as the one-button error dialog.
			dialog.setIcon(R.drawable.cyberpay_popup_success);
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onClick(v);
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * 提示无登录提示
	 * 
	 * @param context
	 * @param loutMessage
	 * @param clickListener
	 */
	public static void showLogoutDialog(Context context, String loutMessage,
			final OnClickListener clickListener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(loutMessage);

			// Cancel button with black text that only dismisses; the caller's listener runs from
			// OK.
			dialog.setCancelButtonBlackText(R.string.cyberpay_common_cancel,
					null);
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (clickListener != null) {
								clickListener.onClick(v);
							}
						}
					});

			dialog.show();
		}
	}

	/**
	 * Add one button in the dialog (with warn img)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showOneBtnDialogForWranWithImg(Context context,
			String message) {

		showOneBtnDialogForWranWithImg(context, message, null);

	}

	/**
	 * Two buttons and no icon; cancel only dismisses, OK dismisses then calls the listener.
	 */
	public static void showDialog(Context context, String message,
			final OnClickListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);
			dialog.setMessage(message);
			dialog.setCancelButton(R.string.cyberpay_common_cancel,
					(OnClickListener) null);
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onClick(v);
							}
						}
					});
			dialog.show();
		}

	}

	/**
	 * Both buttons are wrapped, so each dismisses first and then calls its own listener if that
	 * listener is not null.
	 */
	public static void showDialog(Context context, String message,
			final OnClickListener okListener,
			final OnClickListener cancelListener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);
			dialog.setMessage(message);
			dialog.setCancelButton(R.string.cyberpay_common_cancel,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (cancelListener != null) {
								cancelListener.onClick(v);
							}
						}
					});
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (okListener != null) {
								okListener.onClick(v);
							}
						}
					});
			dialog.show();
		}

	}

	/**
	 * Add one button in the dialog (with warn img)
	 * 
	 * @param context
	 * @param message
	 * @param listener
	 *            On click listener
	 */
	public static void showOneBtnDialogForWranWithImg(Context context,
			String message, final OnClickListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);
			dialog.setIcon(R.drawable.cyberpay_popup_warn);
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (listener != null) {
								listener.onClick(v);
							}
						}
					});
			dialog.show();
		}
	}

	/**
	 * Add two button in the dialog (with warn img)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showDialogForWranWithImg(Context context,
			String message, OnClickListener listener) {
		// Passing null for cancel still leaves a working cancel button, because the wrapper
		// dismisses even without a listener.
		showDialogForWranWithImg(context, message, listener, null);

	}

	/**
	 * Add two button in the dialog (with warn img)
	 * 
	 * @param context
	 * @param message
	 */
	public static void showDialogForWranWithImg(Context context,
			String message, final OnClickListener okListener,
			final OnClickListener cancelListener) {
		if (dialog == null || dialog.isShowing() == false) {
			createDialog(context);

			dialog.setMessage(message);

			dialog.setIcon(R.drawable.cyberpay_popup_warn);

			// Cancel is set before OK, but each button is found by its own id, so the order of
			// these two calls does not matter.
			dialog.setCancelButton(R.string.cyberpay_common_cancel,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (cancelListener != null) {
								cancelListener.onClick(v);
							}
						}
					});
			dialog.setOKButton(R.string.cyberpay_common_ok,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (okListener != null) {
								okListener.onClick(v);
							}
						}
					});

			dialog.show();
		}
	}
}
