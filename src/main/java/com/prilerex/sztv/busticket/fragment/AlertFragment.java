/*
 * Shows a titled message dialog whose title and text travel in the fragment arguments. A confirm
 * button is always present. A cancel button and the click callbacks appear only when a
 * DialogClickListener was passed to newInstance.
 */
package com.prilerex.sztv.busticket.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 提示对话框：有回调时显示确定和取消
 */
public class AlertFragment extends DialogFragment {

	public interface DialogClickListener {
		void doPositiveClick();

		void doNegativeClick();
	}

	private DialogClickListener listener;

	public static AlertFragment newInstance(String title, String msg, DialogClickListener listener) {
		AlertFragment fragment = new AlertFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		fragment.setArguments(args);
		// The listener sits only in this field, not in the arguments. A copy re-created by the
		// system from its arguments therefore has a null listener and shows just the confirm
		// button.
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title")).setMessage(getArguments().getString("msg"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.doPositiveClick();
						}
					}
				});
		if (listener != null) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.doNegativeClick();
				}
			});
		}
		return builder.create();
	}
}
