/*
 * Shows the first private notice for the bound water account. onCreate starts GetLetterTask only
 * when Constant.WATER_PRIVATEUSERID is non-empty; otherwise it shows a bind-first message. The
 * task shows a progress dialog, posts method GetDeviceNotice with that id to
 * Constant.WARTER_SEARCH_URL in the background, then dismisses the dialog. An empty reply produces
 * a network-failure toast; any other reply goes to parseLetterlList, which writes the result into
 * letter_view.
 */
package com.prilerex.sztv.water;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetterActivity extends AboutActivity {
	private SharedPreferences mUserInfo;
	TextView letter_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_letter);
		Button back = (Button) findViewById(R.id.button_back);
		letter_view = (TextView) findViewById(R.id.letter_view);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		if (Constant.WATER_PRIVATEUSERID != null && Constant.WATER_PRIVATEUSERID.length() > 0) {
			GetLetterTask getLetterTask = new GetLetterTask();
			// The empty Integer[] argument is never read by doInBackground.
			getLetterTask.execute(new Integer[][] {});
		}else{
			letter_view.setText("请先绑定账号");
		}
		mUserInfo = StaticMethod.getSharedPreferences(this);
	}

	private void parseLetterlList(String channelListString) {
		try {
			// 解析私信列表
			JSONObject parentObj = new JSONObject(channelListString);
			JSONArray listArray = parentObj.getJSONArray("list");
			// For example, {"list":[{"content":"A"},{"content":"B"}]} shows "A". An empty list
			// shows the no-arrears text, and a missing key or invalid JSON falls to the catch and
			// shows the no-message text.
			if (listArray.length() > 0) {
				JSONObject channelObj = listArray.getJSONObject(0);
				letter_view.setText(channelObj.getString("content"));
			}else{
				letter_view.setText("无欠费信息");
			}
			
		} catch (JSONException e) {
			letter_view.setText("无私信");
			e.printStackTrace();
		}

	}

	class GetLetterTask extends AsyncTask<Integer[], Integer, String> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(LetterActivity.this, "", "正在加载，请稍候...");
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Integer[]... params) {
			// Stays empty when the post throws IOException, which onPostExecute treats as a
			// network failure.
			String backString = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("method", "GetDeviceNotice");
			map.put("user_id", Constant.WATER_PRIVATEUSERID);
			try {
				backString = HttpClientUtil.executePost(
						Constant.WARTER_SEARCH_URL, map);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Logs the raw reply, empty or not, under the tag "Login".
			Log.e("Login", backString);
			return backString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Starts as SUCCESS and becomes NETWORK_FAILED only for an empty reply. A reply that
			// fails to parse still counts as success and shows no toast.
			Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
			if ("".equals(result)) {
				backCode = Constant.NetworkFeedback.NETWORK_FAILED;
			} else {
				parseLetterlList(result);
			}
			switch (backCode) {
			case NETWORK_FAILED:
				StaticMethod.showToastShort(LetterActivity.this,
						backCode.getValue());
				break;
			default:

				break;
			}
		}
	}
}
