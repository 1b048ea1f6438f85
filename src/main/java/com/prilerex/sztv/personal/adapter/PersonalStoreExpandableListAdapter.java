/*
 * Backs the favorites expandable list. Group titles come from mHead, and each group's children are
 * looked up in mChild by that title. A child's delete button calls RestService.deleteCollectedNews
 * on a new thread; on errorCode "0" it sends what 1 to mHandler so its owner can reload, and
 * setData swaps in the new map. The group position also picks the server group name from GROUPS,
 * so mHead has to list its groups in GROUPS order.
 */
package com.prilerex.sztv.personal.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.CollectedNewsModel;

import java.util.List;
import java.util.Map;

/**
 * 我的收藏：组为新闻、图片、视频，子项可取消收藏，取消成功后向 handler 发 what=1 重新加载
 */
public class PersonalStoreExpandableListAdapter extends BaseExpandableListAdapter {
	// 与组的顺序（新闻、图片、视频）对应的服务器分组名
	private static final String[] GROUPS = { "normal", "image", "video" };
	private Context mContext;
	/**
	 * Group titles, which are also the keys into mChild; the group count is this list's size.
	 */
	private List<String> mHead;
	/**
	 * Children for each title; a title with no entry counts as zero children.
	 */
	private Map<String, List<CollectedNewsModel>> mChild;
	private Handler mHandler;

	public PersonalStoreExpandableListAdapter(Context context, List<String> head,
			Map<String, List<CollectedNewsModel>> child, Handler handler) {
		mContext = context;
		mHead = head;
		mChild = child;
		mHandler = handler;
	}

	/**
	 * Replaces only the map. The list redraws only after notifyDataSetChanged, which this method
	 * does not call.
	 */
	public void setData(Map<String, List<CollectedNewsModel>> child) {
		mChild = child;
	}

	@Override
	public int getGroupCount() {
		return mHead.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<CollectedNewsModel> list = mChild.get(mHead.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mHead.get(groupPosition);
	}

	@Override
	public CollectedNewsModel getChild(int groupPosition, int childPosition) {
		return mChild.get(mHead.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and shift when a favorite is removed, so the list is told not to rely
		// on them.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled views are reused. The title below is the group name plus its child count, so a
		// group with 3 children reads name（3）.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_store_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.personal_store_group_title)).setText(
				getGroup(groupPosition) + "（" + getChildrenCount(groupPosition) + "）");
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_store_child, parent, false);
		}
		final CollectedNewsModel model = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.personal_store_child_title)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.personal_store_child_time)).setText(model.getCreate_time());
		convertView.findViewById(R.id.personal_store_child_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The synchronous HTTP call runs off the UI thread, and the handler message is its
				// only way back.
				new Thread() {
					@Override
					public void run() {
						try {
							// Group positions 0, 1 and 2 send normal, image and video.
							BaseModel result = RestService.deleteCollectedNews(model.getNewsid(), GROUPS[groupPosition]);
							if (result != null && "0".equals(result.getErrorCode())) {
								// A failed response or an exception sends nothing, so the list
								// stays as it is and no message is shown.
								mHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
