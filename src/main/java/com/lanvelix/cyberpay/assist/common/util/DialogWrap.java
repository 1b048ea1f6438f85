/*
 * Builds a themed Dialog around one inflated common layout and exposes setters that fill the icon,
 * message and button views in that layout. Each setter finds its view by id in the content view,
 * sets text, image or listener, and makes the view visible; views never set keep the visibility
 * the layout gives them. A button given a null listener gets this object as its handler, which
 * only dismisses. show attaches the content view and then displays the dialog, so the setters must
 * run before show.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;

/**
 * DialogWrap
 */
public class DialogWrap implements View.OnClickListener {

	/**
	 * Created in the constructor and never reassigned, so it is non-null for the life of the
	 * object.
	 */
	private Dialog dialog;
	/**
	 * Holds the filled-in layout until show attaches it to the dialog.
	 */
	private View contentView;

	/**
	 * The layout is inflated with no parent; it becomes part of the dialog only when show calls
	 * setContentView.
	 */
	public DialogWrap(Context context) {
		dialog = new Dialog(context, R.style.cyberpay_theme_dialog);
		contentView = View.inflate(context, R.layout.cyberpay_common_dialog,
				null);
	}

	/**
	 * dismiss
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * @return true if this Dialog is currently showing to the user.
	 */
	public boolean isShowing() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Default handler for buttons set up with a null listener.
	 */
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * 
	 * @param strResId
	 * @param clickListener
	 */
	public void setBlackCancelButton(String strResId,
			View.OnClickListener clickListener) {

		// Uses a separate black cancel button id; despite its name, strResId here is the label
		// text itself, not a resource id.
		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_cancel_black);

		btn.setText(strResId);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}

		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * setCancelButton
	 * 
	 * @param strResId
	 */
	public void setCancelButton(int strResId,
			View.OnClickListener clickListener) {

		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_cancel);

		// Resource-id overload; the String overload below sets the same button but takes literal
		// text.
		btn.setText(strResId);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}

		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * setCancelButton
	 * 
	 * @param strResId
	 */
	public void setCancelButton(String strResId,
			View.OnClickListener clickListener) {

		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_cancel);

		btn.setText(strResId);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}

		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * setCancelButton
	 * 
	 * @param strResId
	 */
	public void setCancelButtonBlackText(int strResId,
			View.OnClickListener clickListener) {

		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_cancel);

		btn.setText(strResId);
		// Same cancel button as setCancelButton, but also forces the label color to black.
		btn.setTextColor(Color.BLACK);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}

		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * method desc：Set the dialog can or cannot used by the phone menu key back
	 * 
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable) {
		// Passes the flag straight to the Dialog; with false the back key no longer cancels it.
		dialog.setCancelable(cancelable);

	}

	/**
	 * setIcon
	 * 
	 * @param resId
	 */
	public void setIcon(int resId) {
		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.id_common_dialog_icon);

		imageView.setImageResource(resId);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * setMessage
	 * 
	 * @param strResId
	 */
	public void setMessage(int strResId) {
		TextView textView = (TextView) contentView
				.findViewById(R.id.id_common_dialog_msg);

		textView.setText(strResId);
		textView.setVisibility(View.VISIBLE);
	}

	/**
	 * setMessage
	 * 
	 * @param strResId
	 */
	public void setMessage(CharSequence strResId) {
		TextView textView = (TextView) contentView
				.findViewById(R.id.id_common_dialog_msg);

		textView.setText(strResId);
		textView.setVisibility(View.VISIBLE);
		// Only this overload centers the text horizontally; the int overload keeps the layout's
		// gravity.
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * setOKButton
	 * 
	 * @param strResId
	 */
	public void setOKButton(int strResId, int bgRes,
			View.OnClickListener clickListener) {

		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_ok);

		btn.setText(strResId);
		// bgRes is passed directly as a drawable resource, so the caller must supply a valid id.
		btn.setBackgroundResource(bgRes);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}
		// This overload alone also sets the label to the blue text color resource.
		btn.setTextColor(btn.getResources().getColor(
				R.color.cyberpay_text_blue_color));
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * setOKButton
	 * 
	 * @param strResId
	 */
	public void setOKButton(int strResId, View.OnClickListener clickListener) {
		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_ok);

		btn.setText(strResId);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}

		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * setOKButton
	 * 
	 * @param strResId
	 */
	public void setOKButton(String strResId, View.OnClickListener clickListener) {
		Button btn = (Button) contentView
				.findViewById(R.id.id_common_dialog_btn_ok);

		btn.setText(strResId);

		if (null == clickListener) {
			btn.setOnClickListener(this);
		} else {
			btn.setOnClickListener(clickListener);
		}

		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * setOnCancelListener
	 * 
	 * @param listener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {

		dialog.setOnCancelListener(listener);
	}

	/**
	 * show
	 */
	public void show() {
		// The view is attached here rather than in the constructor, so any setter called before
		// show is already in place when the dialog first appears.
		dialog.setContentView(contentView);
		dialog.show();

	}

}
