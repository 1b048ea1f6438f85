/*
 * Shows one push setting switch and links to related traffic screens. On create, the switch is
 * drawn from the value saved in shared preferences. On each resume it is refreshed from the server
 * when a user id is set, or forced off when not. A tap while logged in sends the opposite value
 * through a background task, and only a successful reply updates the image, the saved preference
 * and the in-memory flag together. A tap while logged out, like opening the personal traffic list,
 * first asks the user to log in.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.PushCloseModel;
import com.prilerex.sztv.traffic.model.PushSettingModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;

public class TrafficSettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Preference keys; of these, only TRAFFIC_TYPE_WURAO is read or written in this class, as the
	 * key holding switch1's saved state.
	 */
	public static final String TRAFFIC_TYPE_SHIGU = "shigu";
	public static final String TRAFFIC_TYPE_ZHANGAI = "zhangai";
	public static final String TRAFFIC_TYPE_WURAO = "wurao";
	public static final String TRAFFIC_TYPE_YONGDU = "yongdu";
	public static final String TRAFFIC_TYPE_SHIGONG = "shigong";
	public static final String TRAFFIC_TYPE_YUJING = "yujing";
	public static final String TRAFFIC_TYPE_GUANZHI = "guanzhi";
	public static final String TRAFFIC_TYPE_CHANGTONG = "changtong";

	private ImageView switch1, switch2, switch3, switch4, switch5, switch6, switch7;
	/**
	 * switch1_on mirrors the image shown on switch1 and decides which value the next tap sends to
	 * the server.
	 */
	private boolean switch1_on, switch2_on, switch3_on, switch4_on, switch5_on, switch6_on, switch7_on;

	/**
	 * Set in initSetting during onCreate; saveState depends on it being assigned before any task
	 * completes.
	 */
	private SharedPreferences share;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_setting_main);
		// findView must run first, because initSetting draws on switch1.
		findView();
		initSetting();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When logged out, the switch is forced off on screen and in memory, but the saved
		// preference keeps its old value.
		if (Constant.userId != 0) {
			new GetPushSettingTask(this).execute();
		}else {
			this.switch1_on = false;
			this.changeSwitch(switch1, switch1_on);
		}
		MobclickAgent.onResume(this);
		// The stop-media-play action is broadcast every time this screen comes back to the front.
		Intent intent = new Intent("com.prilerex.sztv.ACTION_STOP_MEDIA_PLAY");
		this.sendBroadcast(intent);
	}

	private void initSetting() {
		share = StaticMethod.getSharedPreferences(this);
		// Defaults to off when no value has been saved yet.
		switch1_on = share.getBoolean(TRAFFIC_TYPE_WURAO, false);
		this.changeSwitch(switch1, switch1_on);
	}

	private void findView() {
		((Button) findViewById(R.id.left_btn)).setOnClickListener(this);
		findViewById(R.id.ranking_text).setOnClickListener(this);
		findViewById(R.id.my_traffic).setOnClickListener(this);
		findViewById(R.id.filter_text).setOnClickListener(this);
		findViewById(R.id.ignore_text).setOnClickListener(this);
		switch1 = (ImageView) findViewById(R.id.switch_1);

		switch1.setOnClickListener(this);

	}

	/**
	 * Only swaps the drawable; callers update switch1_on and the preference themselves.
	 */
	private void changeSwitch(ImageView iv, boolean on) {
		if (on) {
			iv.setImageResource(R.drawable.traffic_setting_on);
		} else {
			iv.setImageResource(R.drawable.traffic_setting_off);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
        case R.id.switch_1:
        	// Same login prompt as the my_traffic case; the positive button opens LoginActivity,
        	// and the negative button just closes the dialog.
        	if (Constant.userId == 0) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您还没有登录，请登录后继续");
				builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TrafficSettingActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}else {
				// The request carries the opposite of the current state: "0" when on, "1" when
				// off. The flag itself is flipped only in GetPushCloseTask after the server
				// confirms.
				if (switch1_on) {
					new GetPushCloseTask(this).execute("0");
				}else {
					new GetPushCloseTask(this).execute("1");
				}
			}
			break;
		case R.id.my_traffic:
			if (Constant.userId == 0) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您还没有登录，请登录后继续");
				builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TrafficSettingActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}else {
				Intent intent = new Intent(this, MyTrafficActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.ranking_text:
			Intent i1 = new Intent(this, TrafficRankActivity.class);
			this.startActivity(i1);
			break;
	    case R.id.filter_text:
			Intent i2 = new Intent(this, TrafficFilterActivity.class);
			this.startActivity(i2);
			break;
		case R.id.ignore_text:
			startActivity(new Intent(this, TrafficIgnoreActivity.class));
			break;

		default:
			break;
		}
	}

	// 储存状态
	private void saveState(String key, boolean value) {
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread; here that is always the UI thread,
		// from onPostExecute.
		editor.commit();
	}

    /**
     * 个人设置-路况推送关闭
     */
	private class GetPushCloseTask extends AsyncTask<String, Void, Void> {

		private Context mContext;
		private PushCloseModel model;
		private ProgressDialog progressDialog;
		/**
		 * Remembers the value sent so onPostExecute knows which state to apply.
		 */
		private String isClose;

		public GetPushCloseTask(Context context) {
			this.mContext = context;
			// The dialog is built in the constructor, so the task must be created on the UI thread
			// with an Activity context; both callbacks cast mContext to Activity.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("加载中");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Skips showing the dialog while the activity is finishing, or if it is already
			// showing.
			if (!((Activity) mContext).isFinishing() && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Both callers pass exactly one argument, "0" or "1".
			isClose = params[0];
			model = RestService.get_push_close(isClose);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!((Activity) mContext).isFinishing() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success needs a non-null model, error code "0" and data true; any other outcome
			// shows the retry toast and leaves the switch unchanged. Example: a tap while off
			// sends "1", and a success reply then sets the on image, the preference true and the
			// flag true.
			if (null != model && model.getErrorCode().equals("0") && model.isData() == true) {
				if ("1".equals(isClose)) {
					changeSwitch(switch1, true);
					saveState(TRAFFIC_TYPE_WURAO, true);
					switch1_on = true;
				}else {
					changeSwitch(switch1, false);
					saveState(TRAFFIC_TYPE_WURAO, false);
					switch1_on = false;
				}
			} else {
				Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 个人设置-取得路况推送设置
	 */
	private class GetPushSettingTask extends AsyncTask<String, Void, Void> {

		private Context mContext;
		private PushSettingModel model;
		private ProgressDialog progressDialog;

		/**
		 * No progress dialog is created, so this refresh runs without a visible indicator.
		 */
		public GetPushSettingTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			model = RestService.get_push_setting();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A push_close value of "1" turns the switch on; any other value turns it off. The
			// server's answer overwrites the saved preference either way.
			if (null != model && model.getErrorCode().equals("0")) {
				if ("1".equals(model.getData().push_close)) {
					changeSwitch(switch1, true);
					saveState(TRAFFIC_TYPE_WURAO, true);
					switch1_on = true;
				}else {
					changeSwitch(switch1, false);
					saveState(TRAFFIC_TYPE_WURAO, false);
					switch1_on = false;
				}
			} else {
				Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
