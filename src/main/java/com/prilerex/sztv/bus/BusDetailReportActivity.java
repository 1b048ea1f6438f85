/*
 * Shows a name taken from the launching intent and sends a correction for the item identified by
 * the key and type extras. Submit requires non-empty content and sends it with the phone number in
 * a background task. The task's getData stores the raw reply in a field and doSucess reads that
 * field back, so the field joins the two phases. An errorCode of 0 closes the screen. Any other
 * code shows the server's errorMsg, and an empty or unparseable reply shows a generic failure
 * toast.
 */
package com.prilerex.sztv.bus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.service.RestService;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.util.StaticMethod;

import org.json.JSONObject;

/**
 * 线路（type 1）或站点（type 2）纠错：填写纠错内容和联系电话后提交。
 */
public class BusDetailReportActivity extends BaseActivity {

	private String key;
	private int type;
	private EditText contentView, telView;
	private String reportInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.bus_detail_report_activity);
		setTitle("纠错");
		key = getIntent().getStringExtra("detail_report_key_key");
		// When the extra is missing the type falls back to 1, the line case.
		type = getIntent().getIntExtra("detail_report_type_key", 1);
		((TextView) findViewById(R.id.bus_report_name)).setText(getIntent().getStringExtra("detail_report_name_key"));
		contentView = (EditText) findViewById(R.id.bus_report_content);
		telView = (EditText) findViewById(R.id.bus_report_tel);
		findViewById(R.id.bus_report_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReport();
			}
		});
	}

	private void doReport() {
		final String content = contentView.getText().toString().trim();
		final String tel = telView.getText().toString().trim();
		// Only the content is checked; an empty phone number is still sent as an empty string.
		if (TextUtils.isEmpty(content)) {
			StaticMethod.showToastShort(this, "请输入纠错内容");
			return;
		}
		new BaseTask("正在提交，请稍等...", this) {
			@Override
			public String getData() throws Exception {
				// The type goes out as text, so type 2 is sent as "2"; getData returns null
				// because the reply travels through reportInfo instead.
				reportInfo = RestService.doReportError(key, type + "", content, tel);
				return null;
			}

			@Override
			public void doSucess() {
				if (reportInfo == null || "".equals(reportInfo)) {
					StaticMethod.showToast(mContext, "提交失败，请稍后重试！");
					return;
				}
				try {
					JSONObject result = new JSONObject(reportInfo);
					if (result.getInt("errorCode") == 0) {
						StaticMethod.showToast(mContext, "提交成功，感谢您的纠错！");
						finish();
					} else {
						StaticMethod.showToast(mContext, result.getString("errorMsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					StaticMethod.showToast(mContext, "提交失败，请稍后重试！");
				}
			}

			@Override
			public void doFail() {
			}

			@Override
			public void onStateError(String message) {
			}
		}.execute();
	}
}
