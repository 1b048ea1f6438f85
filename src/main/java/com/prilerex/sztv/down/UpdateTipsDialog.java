/*
 * Shows update text in a dialog with an update button and an ignore button; updating sends a
 * broadcast with action UPDOWNLBROADCAST and extra STUS, then dismisses the dialog. An
 * update_level of 1 hides the ignore button and makes the dialog non-cancelable, so the user can
 * close it only by updating.
 */
package com.prilerex.sztv.down;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilerex.sztv.R;

public class UpdateTipsDialog extends Dialog {
	public UpdateTipsDialog(Context context,String str,int update_level) {
		super(context, R.style.NEWTheme_pfDialog);
		this.setContentView(R.layout.umeng_update_dialog);
		TextView textView = (TextView) this.findViewById(R.id.umeng_update_content);
		textView.setText(str);
		Button updateButton= (Button) findViewById(R.id.umeng_update_id_ok);
		Button cancleButton= (Button) findViewById(R.id.umeng_update_id_ignore);
		
        // Any level other than 1 keeps both buttons, the layout's own button text and the default
        // cancelable behaviour.
        if (update_level == 1) {
        	updateButton.setText("立即更新");
            cancleButton.setVisibility(View.GONE);
            this.setCancelable(false);
        }
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//发送更新广播
				Intent intent = new Intent();
				intent.setAction("UPDOWNLBROADCAST");
				intent.putExtra("STUS", "更新");
				context.sendBroadcast(intent);
				UpdateTipsDialog.this.dismiss();
			}
		});
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateTipsDialog.this.dismiss();
			}
		});
	}

}
