/*
 * Shows the user's monthly statements one month at a time, with a round distribution chart in the
 * list header, a month title and a detail list below it. onCreate wires the views, then starts a
 * task that loads every statement through RestService.getStatement() into mBaseModel. On success
 * the entry at mPostion is shown in all three views. The previous and next buttons then move
 * mPostion through that list, and each move rebuilds the adapter for the chosen entry. Until a
 * load with at least one entry succeeds, maxPostion stays 0 and both buttons only show a toast.
 */
package com.prilerex.sztv.personal.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.personal.adapter.PersonalBillDetailAdapter;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.PersonalOrderStatementModel;
import com.prilerex.sztv.personal.wiget.HeaderListView;
import com.prilerex.sztv.personal.wiget.RoundDistributionView;
import com.prilerex.sztv.subway.util.AppUtils;

import java.util.ArrayList;

/**
 * <p>
 * Title:PersonalMyBillDetailActivity
 * </p>
 * <p>
 * Description:账单列表列表界面
 * </p>
 */

public class PersonalMyBillDetailActivity extends BaseActivity {
	private RoundDistributionView mRoundDistributionView;
	private PersonalBillDetailAdapter mBillAdapter;
	private Context mContext = null;
	private HeaderListView mBillListView;
	private TextView mDateTitle;
	// 当前账单的位置和账单的长度
	private int mPostion, maxPostion;

	private BaseDataModel<ArrayList<PersonalOrderStatementModel>> mBaseModel;
	private PersonalOrderStatementModel mOrderModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setInitLayout(R.layout.personal_mybill_detail);
		setTitle("对账单");
		findView();
		getRecordTask();

	}

	private void findView() {
		ImageView preDate = (ImageView) findViewById(R.id.personal_pre);
		ImageView nextDate = (ImageView) findViewById(R.id.personal_next);
		mDateTitle = (TextView) findViewById(R.id.personal_detail_title);
		mBillListView = (HeaderListView) findViewById(R.id.mybill_detail_list);
		View header = LayoutInflater.from(PersonalMyBillDetailActivity.this).inflate(
				R.layout.personal_mybill_detail_header, null);
		header.setEnabled(false);
		header.setFocusable(false);
		header.setClickable(false);
		if (mBillListView.getListView().getHeaderViewsCount() != 0) {
			mBillListView.getListView().removeViewAt(0);
		}
		mRoundDistributionView = (RoundDistributionView) header
				.findViewById(R.id.mybill_detail_roundview);
		mBillListView.addHeaderView(header);
		preDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves toward the end of the list. With 3 entries, maxPostion is 3 and mPostion
				// steps 0→1→2. At 2 the test 2 < 2 fails and the toast appears. The maxPostion !=
				// 0 test blocks the move before any data has loaded.
				if (mPostion < (maxPostion - 1) && maxPostion != 0) {
					mPostion++;
					mOrderModel = mBaseModel.getData().get(mPostion);
					mRoundDistributionView.setData(mOrderModel);
					mDateTitle.setText(mOrderModel.getMonth());
					mBillAdapter = new PersonalBillDetailAdapter(
							PersonalMyBillDetailActivity.this, mOrderModel);
					mBillListView.setAdapter(mBillAdapter);
				} else {
					AppUtils.showShortToast(PersonalMyBillDetailActivity.this,
							"没有更早的充值记录哦！");
				}
			}
		});
		nextDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back toward index 0, the first entry of the fetched list.
				if (mPostion > 0 && maxPostion != 0) {
					mPostion--;
					mOrderModel = mBaseModel.getData().get(mPostion);
					mRoundDistributionView.setData(mOrderModel);
					mDateTitle.setText(mOrderModel.getMonth());
					mBillAdapter = new PersonalBillDetailAdapter(
							PersonalMyBillDetailActivity.this, mOrderModel);
					mBillListView.setAdapter(mBillAdapter);
				} else {
					AppUtils.showShortToast(PersonalMyBillDetailActivity.this,
							"没有更多充值记录了哦！");
				}
			}
		});
		// The first adapter is built while mOrderModel is still null, because the fetch has not
		// finished yet. doSucess later replaces it.
		mBillAdapter = new PersonalBillDetailAdapter(
				PersonalMyBillDetailActivity.this, mOrderModel);
		mBillListView.setAdapter(mBillAdapter);

	}

	/**
	 * 获取对账单信息
	 */
	private void getRecordTask() {
		BaseTask task = new BaseTask("获取对账单信息，请稍后...", PersonalMyBillDetailActivity.this) {

			@Override
			public void onStateError(String resString) {

			}

			@Override
			public String getData() throws Exception {
				// getData only stores the fetched model in the field and returns null. doSucess
				// reads that field afterwards.
				mBaseModel = RestService.getStatement();
				return null;
			}

			@Override
			public void doSucess() {
				// A null or empty result changes nothing, so maxPostion stays 0 and the navigation
				// buttons keep showing their toasts.
				if (mBaseModel != null && mBaseModel.getData() != null
						&& mBaseModel.getData().size() > 0) {
					// On the first load mPostion is still 0, so the first entry of the list is
					// shown.
					mOrderModel = mBaseModel.getData().get(mPostion);
					// Sets the upper bound that the previous button checks against.
					maxPostion = mBaseModel.getData().size();
					mRoundDistributionView.setData(mOrderModel);
					mDateTitle.setText(mOrderModel.getMonth());
					mBillAdapter = new PersonalBillDetailAdapter(mContext,
							mOrderModel);
					mBillListView.setAdapter(mBillAdapter);
				}
			}

			@Override
			public void doFail() {

			}
		};
		task.execute();
	}
}
