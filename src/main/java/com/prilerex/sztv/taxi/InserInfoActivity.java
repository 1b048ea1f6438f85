/*
 * Collects the customer's name and sex before the phone verification step. A text watcher shows
 * the clear button only while the name field has text, and the radio group keeps the chosen sex in
 * flag. Submit rejects a blank name. Otherwise it writes customerSex ("0" or "1") and customerName
 * both to the "taxirecord" preferences and to the ExchangDealModify singleton, then opens
 * RegisterPhoneNumberActivity and finishes this screen.
 */
package com.prilerex.sztv.taxi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.util.StaticMethod;

/**
 * 
 * @see 填写信息
 * 
 */
public class InserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mTaxiClear;
	private Context mContext;
	private EditText mTaxi_ed_name = null;
	private ImageButton mTaxi_register_submit = null;
	private RadioGroup mRadioGroup = null;
	/**
	 * Sex codes kept in flag; submit turns Man into the string "0" and Women into "1".
	 */
	private static int Man = 0;
	private static int Women = 1;
	private int flag = Man; // 当前单选值，默认为0

	private void initview() {
		setTitle("填写信息");
		mTaxi_ed_name = (EditText) findViewById(R.id.taxi_ed_name);
		// mTaxiClear is looked up later in this method, but the watcher only fires on edits made
		// after initview has returned.
		mTaxi_ed_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String inputuser = mTaxi_ed_name.getText() + "";
				if (TextUtils.isEmpty(inputuser)) {
					mTaxiClear.setVisibility(View.GONE);
				} else {
					mTaxiClear.setVisibility(View.VISIBLE);
				}

			}
		});
		mTaxi_register_submit = (ImageButton) findViewById(R.id.taxi_register_submit);
		mRadioGroup = (RadioGroup) findViewById(R.id.taxi_radiogroup_sex);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the group's current selection rather than the checkedId argument.
						// Any id other than the two buttons, including -1 when the selection is
						// cleared, falls back to Man.
						int radio = group.getCheckedRadioButtonId();
						switch (radio) {
						case R.id.radiobtn_boy:
							flag = Man;
							break;
						case R.id.radiobtn_girl:
							flag = Women;
							break;
						default:
							flag = Man;
							break;
						}
					}
				});

		mTaxi_register_submit.setOnClickListener(this);
		mContext = this;
		mTaxiClear = (ImageButton) findViewById(R.id.taxi_clear);
		mTaxiClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mTaxi_ed_name.setText("");
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.taxi_register_info);
		initview();
	}

	public void onClick(View v) {
		String user = null;
		SharedPreferences sp;
		switch (v.getId()) {
		case R.id.taxi_register_submit:
			sp = getSharedPreferences("taxirecord", MODE_PRIVATE);
			user = mTaxi_ed_name.getText().toString().trim();
			// The name is trimmed first, so input made only of spaces counts as empty; appending
			// "" does not change the test.
			if (TextUtils.isEmpty(user + "")) {
				StaticMethod.showToastShort(this, "姓名不能为空.");
			} else {
				if (flag == Man) {
					sp.edit().putString("customerSex", "0").commit();
					ExchangDealModify.getInstance().setCustomerSex("0");
				} else {
					sp.edit().putString("customerSex", "1").commit();
					ExchangDealModify.getInstance().setCustomerSex("1");
				}
				sp.edit()
						.putString("customerName",
								mTaxi_ed_name.getText().toString().trim())
						.commit();
				ExchangDealModify.getInstance().setCustomerName(
						mTaxi_ed_name.getText().toString().trim());

				Intent intent = new Intent(mContext,
						RegisterPhoneNumberActivity.class);
				startActivity(intent);
				// Finishing here means backing out of the phone screen does not return to this
				// form.
				finish();
				overridePendingTransition(R.anim.enter_left_in, R.anim.enter_out);

			}
			break;

		default:
			break;
		}
	}

	/**
	 * 覆写KeyDown
	 */

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the screen finishes with the back animation, yet the method returns false, so
		// the key is reported as not consumed; other keys do nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_in, R.anim.back_left_out);

		}
		return false;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
