/*
 * Shows the water accounts bound to the current user, lets the title-bar button switch the list
 * between normal and edit mode, and hands a tapped account back to the caller. getUserIdHistory
 * runs a BaseTask whose getData stores the server result in the model field, and doSucess turns it
 * into the tempString array that both the adapter and onItemClick index by position. del deletes
 * an account on a worker thread and then posts message 1 to mHandler, which reloads the list.
 * Choosing an account writes it to shared preferences and to Constant, sets result code 1 and
 * finishes.
 */
package com.prilerex.sztv.water;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.electricity.model.AccountModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.water.adapter.AccountAdapter;
import com.prilerex.sztv.water.model.http.RestService;

import java.util.ArrayList;

/**
 * 我的绑定账号记录
 */
public class AccountActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private SharedPreferences userInfo;

	private SharedPreferences.Editor editor;

	private ListView listview;
	AccountAdapter accountadapter;
	Button editbutton;
	TextView account_no;
	private BaseDataModel<ArrayList<AccountModel>> model;
	/**
	 * 0 is normal mode and 1 is edit mode; the value reaches the adapter through setDetel on every
	 * reload.
	 */
	private int editid = 0;
	/**
	 * Handler created with the activity, so message 1 from the deletion thread triggers the reload
	 * on the activity's own thread instead of the worker thread.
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
		};
	};

	/**
	 * Holds the account numbers from the last non-empty load, in server order. A load that returns
	 * an empty list leaves the previous array in place.
	 */
	private String[] tempString = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.water_account);
		setRightBtn("编辑");
		setTitle("我的绑定账号");
		setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editid == 0) {

					editid = 1;
					setRightBtn("完成");

				} else {
					editid = 0;
					setRightBtn("编辑");

				}
				// Reloads so the adapter is rebuilt with the new editid.
				getUserIdHistory();
			}
		});
		listview = (ListView) findViewById(R.id.account_listview);
		account_no = (TextView) findViewById(R.id.account_record);
		accountadapter = new AccountAdapter(this);
		userInfo = StaticMethod.getSharedPreferences(this);
		editor = userInfo.edit();
		getUserIdHistory();
		listview.setOnItemClickListener(this);
	}

	// 删除操作
	public void del(final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RestService.deleteAccount(content);
				// Sent after deleteAccount returns, whatever it returned, so the list is always
				// refetched after a delete attempt.
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 从服务器获取绑定账号列表并刷新视图。
	 */
	private void getUserIdHistory() {
		// When Constant.userId is 0, nothing is fetched and the list and empty-record views keep
		// their layout state.
		if (Constant.userId != 0) {
			BaseTask task = new BaseTask("从服务器获取数据中，请稍后...",
					this) {

				@Override
				public String getData() throws Exception {

					model = RestService.selectaccount();

					return null;
				}

				@Override
				public void doSucess() {
					// A null model or null data leaves the views unchanged rather than showing the
					// empty state.
					if (model == null) {
						return;
					}
					if (model.getData() == null) {
						return;
					}
					ArrayList<String> tempArrayList = new ArrayList<String>();
					for (int i = 0; i < model.getData().size(); i++) {
						tempArrayList.add(model.getData().get(i).getAccount());
					}
					// For example, three returned accounts give a three-element tempString in the
					// same order, so list row 2 maps to tempString[2].
					if (tempArrayList.size() != 0) {
						tempString = new String[tempArrayList.size()];
						for (int i = 0; i < tempArrayList.size(); i++) {
							tempString[i] = tempArrayList.get(i);
						}
					}

					if (model.getData().size() > 0) {
						accountadapter.setDetel(editid);
						accountadapter.setAccount(tempString);
						listview.setVisibility(View.VISIBLE);
						listview.setAdapter(accountadapter);
						account_no.setVisibility(View.GONE);
					} else {
						listview.setVisibility(View.GONE);
						account_no.setVisibility(View.VISIBLE);
						// With no bound accounts the private id is cleared, which makes
						// LetterActivity show its bind-first text instead of loading.
						Constant.WATER_PRIVATEUSERID = "";
					}

				}

				@Override
				public void doFail() {

				}

				@Override
				public void onStateError(String resString) {

				}
			};
			task.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes tempString directly because the adapter was given this same array.
		if (tempString.length > 0) {
			String account = tempString[position];
			editor.putString("water_userid", account); // 保存选中的账号

			editor.commit();
			Constant.WATER_USERID = account;
			Constant.WATER_PRIVATEUSERID = account;
			Intent intent = new Intent();
			intent.putExtra("account", account);
			// Result code 1 is the value LoginActivity.onActivityResult matches in order to read
			// the "account" extra.
			AccountActivity.this.setResult(1, intent); // 返回程序的返回码

			AccountActivity.this.finish();
		}

	}

}
