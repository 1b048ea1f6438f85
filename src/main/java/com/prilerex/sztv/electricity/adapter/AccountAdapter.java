/*
 * Shows bound account numbers, one per row. Each row has a delete button that is visible only
 * while detel is 1. Clicking it calls AccountActivity.del with that row's account. The context
 * must therefore be an AccountActivity, or the cast throws ClassCastException on the first click.
 */
package com.prilerex.sztv.electricity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.electricity.AccountActivity;

/**
 * 绑定户号列表；编辑状态（detel为1）每行显示删除按钮
 */
public class AccountAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Starts empty, so the list shows no rows before setAccount is called.
	 */
	private String[] mAccount = new String[0];
	private int mDetel;

	public AccountAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Neither setter notifies the list, so callers must call notifyDataSetChanged afterwards.
	 */
	public void setDetel(int detel) {
		mDetel = detel;
	}

	public void setAccount(String[] account) {
		mAccount = account;
	}

	@Override
	public int getCount() {
		return mAccount.length;
	}

	@Override
	public Object getItem(int position) {
		return mAccount[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.electricity_account_item, null);
		}
		// Captured by the click listener. The listener is set again on every bind because recycled
		// views would otherwise delete the account of their earlier row.
		final String account = mAccount[position];
		((TextView) convertView.findViewById(R.id.electricity_account_item_name)).setText(account);
		Button delete = (Button) convertView.findViewById(R.id.electricity_account_item_delete);
		delete.setVisibility(mDetel == 1 ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AccountActivity) mContext).del(account);
			}
		});
		return convertView;
	}
}
