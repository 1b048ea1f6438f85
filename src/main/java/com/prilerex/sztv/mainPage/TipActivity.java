/*
 * Shows a full-screen hint that closes on any tap. The "type" extra chooses the hint: for 7 the
 * text is replaced and the tap also saves a preference so the collection hint is turned off.
 */
package com.prilerex.sztv.mainPage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.util.SharedprefUtil;

/**
 * 功能引导提示：点击后关闭，并记下不再提示（type 7 为我的收藏）
 */
public class TipActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tip);
		// A missing extra gives 0, which keeps the layout's default text and saves nothing on
		// close.
		final int type = getIntent().getIntExtra("type", 0);
		if (type == 7) {
			((TextView) findViewById(R.id.main_tip_text)).setText("点击收藏数量栏，可按时间查看全部收藏");
		}
		findViewById(R.id.main_tip_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 7) {
					// The flag is saved before finish(), so it is stored even though the activity
					// closes right away.
					SharedprefUtil.save(TipActivity.this, "needPersonalCollectionTip", false);
				}
				finish();
			}
		});
	}
}
