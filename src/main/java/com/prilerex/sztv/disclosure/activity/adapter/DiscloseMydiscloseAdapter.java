/*
 * Lists DisclosureMydisclosureModel entries, showing each one's text, creation time and a status
 * icon with a label. Rows reuse the package-level ViewHolder, stored in the row's plain tag. The
 * last row can show a load-more footer, and callers turn that footer off through setIsNeedMore.
 */
package com.prilerex.sztv.disclosure.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclosureModel;

import java.util.ArrayList;

public class DiscloseMydiscloseAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean isNeedMore;
	private ArrayList<DisclosureMydisclosureModel> mListData;
	/**
	 * Reassigned in every getView call, so it only ever holds the row bound most recently.
	 */
	private DisclosureMydisclosureModel model;
	public  DiscloseMydiscloseAdapter(Context context,ArrayList<DisclosureMydisclosureModel> listData)
	{
		inflater=LayoutInflater.from(context);
		isNeedMore=true;
		mListData=listData;
	}
	public void setIsNeedMore(boolean isNeedMore) {
		this.isNeedMore = isNeedMore;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return mListData==null?0:mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData==null?null:mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.disclose_mydisclose_list_item, null);
			holder.contentTextView=(TextView)convertView.findViewById(R.id.myclose_content);
			holder.timeTextView=(TextView) convertView.findViewById(R.id.myclose_time);
			holder.statusButton=(ImageView) convertView.findViewById(R.id.myclose_status);
			holder.statusText=(TextView) convertView.findViewById(R.id.myclose_status_text);
			holder.mMoreLayout=(LinearLayout) convertView.findViewById(R.id.detail_morelayout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		model=mListData.get(position);
		// Status codes map to icon and label: 1 unprocessed, 2 followed, 3 reposted, 4 adopted.
		// The checks are separate ifs, but the codes are distinct, so at most one branch runs.
		if(model.getStatus().equals("1"))
		{
			holder.statusButton.setBackgroundResource(R.drawable.disclosure_change);
			holder.statusText.setText("未处理");
		}if(model.getStatus().equals("2")){
			holder.statusButton.setBackgroundResource(R.drawable.disclosure_care);
			holder.statusText.setText("已关注");
		}if(model.getStatus().equals("3")){
			holder.statusButton.setBackgroundResource(R.drawable.disclosure_share);
			holder.statusText.setText("已转载");
		}if(model.getStatus().equals("4")){
			holder.statusButton.setBackgroundResource(R.drawable.disclosure_taken);
			holder.statusText.setText("已采纳");
		}
		holder.contentTextView.setText(model.getText());
		holder.timeTextView.setText(model.getCreate_time());
		// The footer shows only on the last row, only when the row count is a multiple of 15, and
		// only while isNeedMore holds. For example, 30 rows show it at position 29, while 31 rows
		// keep it hidden.
		if(position==getCount()-1&&getCount()%15==0&&isNeedMore)
		{
			holder.mMoreLayout.setVisibility(View.VISIBLE);
		}else{
			holder.mMoreLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

}
