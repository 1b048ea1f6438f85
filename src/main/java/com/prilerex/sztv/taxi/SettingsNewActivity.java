/*
 * Shows the taxi customer's stored phone number, name and sex from the "taxirecord" preferences
 * and lets the user wipe them after confirming in a dialog. onCreate sets the layout, binds the
 * views in initview, then fills them in setValues, which reads each key through getValueFromSP.
 * The logout button's dialog blanks the three keys in setNullToSP and then closes the screen. The
 * title bar's right button opens a web page for the taxi guide.
 */
package com.prilerex.sztv.taxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.util.Constant;

public class SettingsNewActivity extends BaseActivity implements OnClickListener{
	
	private Button mTaxi_logout = null;
	private TextView mTaxi_phonenumber = null;
	private TextView mTaxi_personname = null;
	private TextView mTaxi_personsex = null;
	
	
	/**
	 * Must run after the layout is set in onCreate, because each findViewById call looks up a view
	 * in that layout.
	 */
	private void initview() {
		setTitle("设置");
		setRightBtn("招车指南");
		setRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page address is Constant.IP with "taxifaq" appended, passed to BaseAdWeb
				// along with the title under the "NAME" and "URL" extras.
				final String mUrl = Constant.IP + "taxifaq";
				Intent intent = new Intent(SettingsNewActivity.this,
						BaseAdWeb.class);
				intent.putExtra("NAME", "招车指南");
				intent.putExtra("URL", mUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_left_in,
						R.anim.enter_out);
			}
		});
		mTaxi_logout = (Button) this.findViewById(R.id.taxi_logout);
		mTaxi_logout.setOnClickListener(this);
		mTaxi_phonenumber = (TextView) this.findViewById(R.id.taxi_phonenumber);
		mTaxi_personname = (TextView) this.findViewById(R.id.taxi_personname);
		mTaxi_personsex = (TextView) this.findViewById(R.id.taxi_personsex);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.taxi_new_settings);
		initview();
		setValues();
	}
	
	private void setValues() {
		mTaxi_phonenumber.setText(getValueFromSP("customerTel"));
		mTaxi_personname.setText(getValueFromSP("customerName"));
		// Only the stored string "0" shows as 男. Any other value, including the "" that
		// getValueFromSP returns for a missing key, shows as 女.
		mTaxi_personsex.setText( "0".equals(getValueFromSP("customerSex")) ? "男" : "女");
	}

	/**
	 * Returns "" when the key is absent, so a field never receives null.
	 */
	private String getValueFromSP(String key) {
		SharedPreferences taxirecordsharedPreferences = this.getSharedPreferences("taxirecord",Context.MODE_PRIVATE);
		return taxirecordsharedPreferences.getString(key,"");
	}
	
	/**
	 * Keys are overwritten with "" rather than removed, which reads back the same as missing.
	 * commit writes synchronously, so the values are cleared before finish runs.
	 */
	private void setNullToSP() {
		SharedPreferences taxirecordsharedPreferences = this.getSharedPreferences("taxirecord",Context.MODE_PRIVATE);
		Editor edit = taxirecordsharedPreferences.edit();
		edit.putString("customerTel", "");
		edit.putString("customerName", "");
		edit.putString("customerSex", "");
		edit.commit();
	}
	
	/**
	 * Overridden so every way of closing, including the logout confirmation, plays the back
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.taxi_logout:
			new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确认注销账户吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsNewActivity.this.setNullToSP();
						SettingsNewActivity.this.finish();
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					// Cancel has no action beyond closing the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			break;
		default:break;
		}
	}
	
	
	/**
	 * Reports the analytics session start; paired with onPause below.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		}

}
