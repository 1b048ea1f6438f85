/*
 * Shows the signed-in user's profile and balance, reloading both from the server through a
 * BaseTask on every resume; its getData makes the two RestService calls and its doSucess fills the
 * views and Constant.userInfo. Clicks open the favorites, bill or mobile-binding screens, or
 * create a recharge order for the typed amount and then start PersonalPayActivity for a result, or
 * log out after a confirmation dialog. mFavorites carries the last loaded favorites count into the
 * favorites screen's intent.
 */
package com.prilerex.sztv.personal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.CenterCreatedRechargeOrderModel;
import com.prilerex.sztv.personal.model.UserInfo;
import com.prilerex.sztv.personal.model.UserMoneyModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.StaticMethod;

/**
 * 个人中心：用户资料和余额，进入我的收藏、对账单、充值、绑定手机，退出登录
 */
public class PersonalMainActivity extends BaseActivity implements View.OnClickListener {
	// 充值成功时 PersonalPayActivity 返回的结果码
	private static final int RESULT_RECHARGED = 521;

	private TextView mName;
	private TextView mPhone;
	private TextView mMoney;
	private TextView mFavoritesNum;
	private EditText mRechargeMoney;
	/**
	 * Starts at "0" so the favorites screen gets a count before any profile has loaded; after that
	 * it holds whatever the profile last returned.
	 */
	private String mFavorites = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.personal_main);
		setTitle("个人中心");
		mName = (TextView) findViewById(R.id.personal_main_name);
		mPhone = (TextView) findViewById(R.id.personal_main_phone);
		mMoney = (TextView) findViewById(R.id.personal_main_money);
		mFavoritesNum = (TextView) findViewById(R.id.personal_main_collection_num);
		mRechargeMoney = (EditText) findViewById(R.id.personal_main_recharge_money);
		// One listener serves all five entries, and onClick tells them apart by view id.
		for (int id : new int[] { R.id.personal_main_collection, R.id.personal_main_bill, R.id.personal_main_bind,
				R.id.personal_main_recharge, R.id.personal_main_logout }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than only in onCreate means values changed in screens started from
		// here show up when the user comes back.
		getUserInfoTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_main_collection:
			Intent intent = new Intent(this, PersonalMyCollectionActivity.class);
			// Passes the count as the string last shown, or "0" if no profile has loaded yet.
			intent.putExtra("favoritesNum", mFavorites);
			startActivity(intent);
			break;
		case R.id.personal_main_bill:
			startActivity(new Intent(this, PersonalMyBillDetailActivity.class));
			break;
		case R.id.personal_main_bind:
			startActivity(new Intent(this, PersonalMobileBundActivity.class));
			break;
		case R.id.personal_main_recharge:
			// Trimmed so surrounding spaces do not stop the amount from parsing in recharge.
			recharge(mRechargeMoney.getText().toString().trim());
			break;
		case R.id.personal_main_logout:
			// Only the second listener in the array does anything, and it calls logout.
			DialogHelper.showAlert(this, "确定要退出登录吗？", new DialogInterface.OnClickListener[] {
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					} });
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, because the one startActivityForResult call here always
		// uses request code 0.
		if (resultCode == RESULT_RECHARGED) {
			// 充值成功，重新读取余额（onResume 随后也会刷新）
			getUserInfoTask();
		}
	}

	/**
	 * Both responses are read in getData and applied separately in doSucess. The profile needs
	 * errorCode "0" and data, while the balance needs only data, so one can update while the other
	 * keeps its old text.
	 */
	private void getUserInfoTask() {
		new BaseTask(this) {
			private BaseDataModel<UserInfo> userInfo;
			private BaseDataModel<UserMoneyModel> money;

			@Override
			public String getData() throws Exception {
				userInfo = RestService.getUserInfo();
				money = RestService.getUCenterdePosit();
				// Null is returned whatever the responses hold, because their validity is checked
				// in doSucess.
				return null;
			}

			@Override
			public void doSucess() {
				if (userInfo != null && "0".equals(userInfo.getErrorCode()) && userInfo.getData() != null) {
					// Caches the profile globally; logout resets it to null.
					Constant.userInfo = userInfo.getData();
					mName.setText(userInfo.getData().getUserName());
					String phone = userInfo.getData().getPhone();
					// A null or empty phone is shown as not bound.
					mPhone.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);
					mFavorites = userInfo.getData().getFavorites();
					mFavoritesNum.setText(mFavorites);
				}
				if (money != null && money.getData() != null) {
					// The balance is the server string plus the yuan suffix, with no formatting.
					mMoney.setText(money.getData().getUser_money() + "元");
				}
			}

			@Override
			public void onStateError(String message) {
				DialogHelper.showToast(PersonalMainActivity.this, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}

	/**
	 * Checks the typed amount, then asks the server for a recharge order and hands the order and
	 * the original amount string to PersonalPayActivity.
	 */
	private void recharge(final String money) {
		double value = 0;
		// Input that does not parse, such as "abc" or "", leaves value at 0 and is rejected just
		// like "0" or "-5". "10.5" passes, and the string "10.5" rather than the parsed double is
		// what gets sent.
		try {
			value = Double.parseDouble(money);
		} catch (NumberFormatException e) {
		}
		if (value <= 0) {
			DialogHelper.showToast(this, "请输入充值金额");
			return;
		}
		new BaseTask("正在生成充值订单...", this) {
			private BaseDataModel<CenterCreatedRechargeOrderModel> order;

			@Override
			public String getData() throws Exception {
				order = RestService.getUCenterCreatedRechargeOrder(money);
				// A null response, an errorCode other than "0" or missing data becomes an error
				// string: the server's message if it is non-empty, otherwise a fixed failure text.
				if (order == null || !"0".equals(order.getErrorCode()) || order.getData() == null) {
					return order == null || TextUtils.isEmpty(order.getErrorMessage()) ? "生成充值订单失败" : order.getErrorMessage();
				}
				return null;
			}

			@Override
			public void doSucess() {
				Intent intent = new Intent(PersonalMainActivity.this, PersonalPayActivity.class);
				intent.putExtra(PersonalPayActivity.CenterCreatedRechargeOrder, order);
				intent.putExtra(PersonalPayActivity.COUNTMONEY, money);
				// Uses request code 0; onActivityResult reloads the balance when the pay screen
				// returns RESULT_RECHARGED.
				startActivityForResult(intent, 0);
			}

			@Override
			public void onStateError(String message) {
				DialogHelper.showToast(PersonalMainActivity.this, message);
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}

	/** 清除 LoginActivity 保存的登录信息 */
	private void logout() {
		// Resets every login field in Constant. Note that the matching preference key below is
		// "login_type", while the field is loginType.
		Constant.userId = 0;
		Constant.userName = "";
		Constant.password = "";
		Constant.userPhoneNum = "";
		Constant.loginType = -1;
		Constant.userInfo = null;
		// commit writes synchronously, so the keys are already gone when the toast shows and the
		// screen finishes.
		StaticMethod.getSharedPreferences(this).edit().remove("userId").remove("userName").remove("password")
				.remove("userPhoneNum").remove("login_type").commit();
		DialogHelper.showToast(this, "已退出登录");
		finish();
	}
}
