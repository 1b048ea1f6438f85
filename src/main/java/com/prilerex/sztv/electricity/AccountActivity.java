/*
 * Lists the accounts bound to the user and lets a tapped account become the current electricity
 * user ID. The list is fetched by RestService.selectaccount inside a BaseTask. The right button
 * toggles editid between 0 and 1, passes it to the adapter as its mode and reloads the list on
 * each toggle. del removes an account on a new thread, then posts message 1 to mHandler to reload.
 * tempString keeps the account strings in list order, so a row position maps back to its account.
 */
package com.prilerex.sztv.electricity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.electricity.adapter.AccountAdapter;
import com.prilerex.sztv.electricity.model.AccountModel;
import com.prilerex.sztv.electricity.util.RestService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;

import java.util.ArrayList;

public class AccountActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private SharedPreferences userInfo;
	private SharedPreferences.Editor editor;
	private BaseDataModel<ArrayList<AccountModel>> model;
	AccountAdapter accountadapter;
	private ListView listview;
	TextView account_no;
	private int editid = 0;
	/**
	 * Created during field initialization on the main thread, so message 1 sent from the delete
	 * thread runs getUserIdHistory back on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getUserIdHistory();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricty_account);
		listview = (ListView) findViewById(R.id.account_listview);
		account_no = (TextView) findViewById(R.id.account_record);
		setRightBtn("编辑");
		setTitle("我的绑定账号");
		accountadapter = new AccountAdapter(this);
		userInfo = StaticMethod.getSharedPreferences(this);
		editor = userInfo.edit();
		getUserIdHistory();
		listview.setOnItemClickListener(this);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editid == 0) {
					editid = 1;
					setRightBtn("完成");
				} else {
					editid = 0;
					setRightBtn("编辑");
				}
				getUserIdHistory();
			}
		});
	}

	public void del(final String content) {
		// Nothing is deleted while Constant.userId is 0; otherwise the list reloads once
		// deleteAccount returns.
		if (Constant.userId!=0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					RestService.deleteAccount(content);
					mHandler.sendEmptyMessage(1);
				}
			}).start();
		} 

	}

	/**
	 * 获取用户历史号码
	 */
	private void getUserIdHistory() {
		BaseTask task = new BaseTask("从服务器获取数据中，请稍后...", this) {

			@Override
			public void onStateError(String result) {

			}

			// 重写getData方法来进行后台请求
			@Override
			public String getData() throws Exception {
				// The result goes into the model field and null is returned; doSucess reads the
				// field, not the return value.
				model = RestService.selectaccount();
				return null;
			}

			// 重写doSucess方法，用来请求成功时应做的动作
			@Override
			public void doSucess() {
				if (model != null) {
					if (model.getData() != null) {
						ArrayList<String> accountList = new ArrayList<String>();
						for (int i = 0; i < ((ArrayList<AccountModel>)model.getData()).size(); i++) {
							accountList.add(((ArrayList<AccountModel>)model.getData()).get(i).getAccount());
						}
						// tempString is replaced only when at least one account came back, so an
						// empty reply keeps the previous array.
						if(accountList.size() != 0){
							// 转化成String[]数组
							tempString = new String[accountList.size()];
							for (int i = 0; i < accountList.size(); i++) {
								tempString[i] = accountList.get(i);
							}
						}
						
						if (((ArrayList<AccountModel>)model.getData()).size() > 0) {
							accountadapter.setDetel(editid);
							accountadapter.setAccount(tempString);
							listview.setVisibility(View.VISIBLE);
							listview.setAdapter(accountadapter);
							account_no.setVisibility(View.GONE);
						} else {
							listview.setVisibility(View.GONE);
							account_no.setVisibility(View.VISIBLE);
							// An empty account list also clears the private user ID kept in
							// Constant.
							Constant.ELECTRICITY_PRIVATEUSERID = "";
						}
					}
				}
			}

			// 重写doFail方法，用来请求失败时应做的动作
			@Override
			public void doFail() {
			}
		};
		task.execute();
	}

	private String[] tempString = null;
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String account = null;
		// tempString stays null until a non-empty list has loaded. arg2 is the tapped row and
		// indexes tempString in the order the adapter received it.
		if(tempString.length > 0){
		 account = tempString[arg2];

		// The chosen account is saved to preferences and to both Constant fields, then handed back
		// to the caller with result code 1 and extra account.
		editor.putString("electricity_userid", account);
		editor.commit();
		Constant.ELECTRICITY_USERID = account;
		Constant.ELECTRICITY_PRIVATEUSERID = account;

		Intent intent = new Intent();
		intent.putExtra("account", account);
		setResult(1, intent);
		finish();
		}

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
