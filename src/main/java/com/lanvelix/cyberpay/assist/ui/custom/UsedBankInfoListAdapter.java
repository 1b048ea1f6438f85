/*
 * Adapts a list of BankInfo records to rows showing a remote bank icon, bank name, formatted card
 * number and cardholder name. A ViewHandler is kept in each row's tag so recycled rows bring back
 * their holder.
 */
package com.lanvelix.cyberpay.assist.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.ui.view.RemoteImageView;

import java.util.List;

public class UsedBankInfoListAdapter extends BaseAdapter {

	private List items;
	private Context context;

	public UsedBankInfoListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (this.items != null && this.items.size() > 0) {
			count = this.items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must be in range.
		Object item = null;
		if (this.items != null && this.items.size() > 0) {
			item = this.items.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		if (convertView == null) {
			viewHandler = new ViewHandler();
			// Inflated with no parent, so the root layout attributes of the item layout are not
			// applied.
			convertView = LinearLayout.inflate(this.context,
					R.layout.cyberpay_used_card_list_item, null);
			convertView.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}

		// The lookups run on every call, for new and recycled rows alike, before the fields are
		// bound.
		viewHandler.img_icon = (RemoteImageView) convertView
				.findViewById(R.id.id_uc_img_bank_icon);
		viewHandler.txt_bank_name = (TextView) convertView
				.findViewById(R.id.id_uc_txt_bank_name);
		viewHandler.txt_card_no = (TextView) convertView
				.findViewById(R.id.id_uc_txt_card_no);
		viewHandler.txt_card_name = (TextView) convertView
				.findViewById(R.id.id_uc_txt_card_name);

		// Each item must be a BankInfo or this cast throws.
		BankInfo info = (BankInfo) items.get(position);

		viewHandler.img_icon.setImageViewName(info.getBankImgName());
		Util.getCardTypeName(info.getCARDTYPE());
		viewHandler.txt_bank_name.setText(info.getBANKNAME());
		// The account number goes through Util.getCardNo first, and Util.getFormatCardNo then
		// builds the shown text.
		viewHandler.txt_card_no.setText(Util.getFormatCardNo(Util
				.getCardNo(info.getACCNO())));
		viewHandler.txt_card_name.setText(info.getCstName());

		return convertView;
	}

	/**
	 * Holds the four child views of one row and is stored as that row's tag.
	 */
	static class ViewHandler {
		public RemoteImageView img_icon;
		public TextView txt_bank_name;
		public TextView txt_card_no;
		public TextView txt_card_name;
	}
}
