/*
 * Shows the user's signed bank cards in a paged list and returns the tapped card to the calling
 * activity. Each onResume clears the shared Parameters.PersonalBankCommonBanks list and resets
 * paging. isMainPayActivity then requests a page of 10 cards on a ThreadUtil worker thread and
 * drops any card whose tag matches one in Parameters.UserCommonBanks. The worker posts its result
 * as a handler message, which bussnessHandlerMassage appends to the shared list, advancing
 * startNum and building the adapter and UI on the first page. Scrolling to the bottom while idle
 * requests the next page until allLoaded is set.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPersonBankCardsActivity extends BaseActivity {

	/** 当前上下文 */
	Context context = null;

	/** 可用银行卡列表 */
	private ListView listView = null;

	/** 可用银行列表适配器 */
	BanksAdapter adapter = null;
	
	private ImageView backImage = null;
	
	private Button actionButton = null;
	
	BankInfo selectedBank = null;
	
	private boolean initialized = true;
	
	/**
	 * Message codes: 100 carries a loaded page as {total string, card list}, and 101 carries the
	 * ResponseInfo to show in an error dialog.
	 */
	private final int successWhat = 100;
	private final int refreshWhat = 102;
	private final int errorWhat = 101;
	
	// 服务器响应
	ResponseInfo response;
	// 是否首次加载
	boolean isFirstLoad;
	/**
	 * 1-based index of the first card to request, sent as STARTNM; it grows by 10 after each page
	 * whose total is positive.
	 */
	int startNum = 1;
	// 专属签约卡总笔数
	int totalCount;
	// 屏幕中最后一个可见子项
	int lastVisibleItem;
	// 是否加载完所有
	boolean allLoaded;

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cyberpay_pay_personalbankcards_layout);
		this.context = this;
		// PersonalBankCommonBanks is a shared static list, so cards left from an earlier visit are
		// dropped here; onResume clears it again before loading.
		if(Parameters.PersonalBankCommonBanks.size()>0){
			Parameters.PersonalBankCommonBanks.clear();
		}
	}
	/**
	 * 页面呈现时刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the list and then notifying the adapter keeps the ListView from holding rows
		// that are no longer in the list, and paging restarts from the first card on every resume.
		Parameters.PersonalBankCommonBanks.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		allLoaded = false;
		startNum = 1;
		// With isFirstLoad true, the next success message builds a new adapter and calls initUI
		// instead of just refreshing.
		isFirstLoad=true;
		isMainPayActivity();
	}
	/**
	 * 调用查询签约卡列表请求
	 */
	// 获取签约卡列表
	final void isMainPayActivity() {
		// Shown on the calling thread, and shown again through WHAT_MSG_SHOW_PROGRESSDIALOG sent
		// from the worker.
		ProgressDialogCreater.showProgressDialog(this);
		/** 启动新线程联网 */
		ThreadUtil.run(new Runnable() {
			public void run() {
				try {
					handler.sendEmptyMessage(WHAT_MSG_SHOW_PROGRESSDIALOG);
					if (response != null) {
						response = null;
					}
					// A fresh ResponseInfo means the catch block below reports a non-null object
					// if the request throws before getResponseInfo returns.
					response = new ResponseInfo();
					// 发送请求
					JSONObject tou = new JSONObject();
					tou.put("CSTNO", Parameters.userInfo.getTrdUserId());
					// DESCHANL is "N" when the third-party system id equals "9999", otherwise "M".
					tou.put("DESCHANL",
							("9999".equals(Parameters.userInfo.getTrdSysid())) ? "N"
									: "M");
					tou.put("STARTNM", startNum);
					// Page size of 10, matching the startNum += 10 step in bussnessHandlerMassage.
					tou.put("QUERYNM", 10);
					LoggerUtil.warn("获取签约卡列表tou:", "" + tou);
					JSONObject result = FrameworkManager.requestAL(tou, "PEACYDAQ");
					LoggerUtil.warn("获取签约卡列表:", "" + result);
					// 判断返回结果
					response = FrameworkManager.getResponseInfo(result);
					if (response.isSuccsess()) {
						// 总笔数
						String totalCount = Util.getjsonObj(result,
								"TOTALCOUNT");
						JSONArray array = result.getJSONArray("resultList");
						List pageBanks = new ArrayList();
						// 遍历array
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							BankInfo bankInfo = new BankInfo();
							bankInfo.setCSTNO(Parameters.userInfo.getTrdSysid());
							bankInfo.setACCNO(Util.getjsonObj(obj, "ACCNO"));
							bankInfo.setCARDTYPE(Util.getjsonObj(obj, "ACCTYPE"));
							// 跳过已在常用卡列表中的卡
							boolean isExist = false;
							// Cards are matched by Util.getCardNoTag of their account numbers, so
							// a card already in the common-card list is not added to this page.
							if (Parameters.UserCommonBanks != null
									&& Parameters.UserCommonBanks.size() > 0) {
								for (Object commonBank : Parameters.UserCommonBanks) {
									if (Util.getCardNoTag(((BankInfo) commonBank).getACCNO())
											.equals(
													Util
															.getCardNoTag(bankInfo
																	.getACCNO()))) {
										isExist = true;
										break;
									}
								}
							}
							if (!isExist)
								pageBanks.add(bankInfo);
						}

						// The page is built on the worker thread and handed over in the message,
						// so the shared list and the adapter are changed only in
						// bussnessHandlerMassage.
						Message msg = handler.obtainMessage();
						msg.what = successWhat;
						// The total is passed on as a string together with this page's cards. An
						// empty or missing total is treated as "0" in the handler.
						msg.obj = new Object[] { totalCount, pageBanks };
						handler.sendMessage(msg);
					} else {
						sendMsg(errorWhat, response);
					}
				} catch (Exception e) {
					// Any exception, such as a missing resultList, is reported with whatever
					// response holds at that moment, possibly the empty ResponseInfo made above.
					sendMsg(errorWhat, response);
				}
			}
		});
	}
	// 处理消息
	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// 获取签约卡列表
		if (msg.what == WHAT_MSG_SHOW_PROGRESSDIALOG) {
			ProgressDialogCreater.showProgressDialog(this);
		} else if (msg.what == successWhat) {
			ProgressDialogCreater.hideProgressDialog();
			Object[] page = (Object[]) msg.obj;
			// Pages are appended rather than replaced, so the list the adapter shows grows with
			// each load.
			Parameters.PersonalBankCommonBanks.addAll((List) page[1]);
			String totalCount = Util.trim(page[0]);
			if (Util.isEmpty(totalCount)) {
				totalCount = "0";
			}
			
			// 判断是否加载完成
			if (Integer.parseInt(totalCount) > 0) {
				this.totalCount = Integer.parseInt(totalCount);
				startNum += 10;
				if (startNum > this.totalCount) {
					allLoaded = true;
				}
			}

			// The adapter keeps a reference to the shared list, so later pages only need
			// notifyDataSetChanged.
			if (isFirstLoad) {
				adapter = new BanksAdapter(this,
						Parameters.PersonalBankCommonBanks);
				initUI();
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (msg.what == errorWhat) {
			ProgressDialogCreater.hideProgressDialog();
			ResponseInfo responseInfo = (ResponseInfo) msg.obj;
			Util.createErrorDialog(PayPersonBankCardsActivity.this,
					responseInfo.toString());
		}
			
		return true;
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// 获得控件
		this.listView = (ListView) findViewById(R.id.list_supportbanks);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// The loop picks the list entry at the tapped position, and that entry is returned
				// in the result intent under "bankInfo".
				int totalcount = Parameters.PersonalBankCommonBanks.size();
				for(int i=0;i<totalcount;i++){
					BankInfo bankInfo = (BankInfo) Parameters.PersonalBankCommonBanks.get(i);
					if(position==i){
						selectedBank = bankInfo;
					}
				}
				Intent intent = new Intent();	
				intent.putExtra("bankInfo", selectedBank);

				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//设置滑动监听器
		listView.setOnScrollListener(scrollListener);
		backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
			}
	//滑动监听器
		private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			//滑动时事件
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastVisibleItem is one past the last visible row, so it equals the adapter count
				// only when the final row is on screen.
				lastVisibleItem = firstVisibleItem +visibleItemCount;
				//已加载条数等于总笔数时表示已全部加载
				if(totalCount != 0 && totalItemCount == totalCount){
					allLoaded = true;
				}
			}
			//滑动状态改变时事件
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑动到了底部，就加载新的数据
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == adapter.getCount() && !allLoaded){
					isFirstLoad =false;
					isMainPayActivity();
				}
				
			}
		};
	/** 可用银行列表适配器 */
	static class BanksAdapter extends BaseAdapter {

		// 视图类
		static class ViewHolder {
			/* 银行卡名称 */
			TextView nameText = null;
			/* 银行卡编号 */
			TextView numberText = null;
		}

		/** 可用银行卡列表 */
		List bankList = null;

		/** 当前 Activity */
		final PayPersonBankCardsActivity activity;

		/** 有参构造器 */
		public BanksAdapter(PayPersonBankCardsActivity activity, List bankList) {
			super();
			this.activity = activity;
			this.bankList = bankList;
		}

		/** 返回数量 */
		public int getCount() {
			// A null or empty list yields 0 rows, so getView is not called for it.
			if (null != bankList && bankList.size() > 0) {
				return bankList.size();
			} else {
				return 0;
			}
		}

		/** 返回项 */
		public Object getItem(int position) {
			if (null != bankList && bankList.size() > 0) {
				return bankList.get(position);
			} else {
				return null;
			}
		}

		/** 返回ItemId */
		public long getItemId(int position) {
			return 0;
		}

		/** 获得视图 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row already carries its ViewHolder as its tag; otherwise the row layout
			// is inflated and its two TextViews are cached in a new holder.
			BankInfo bankInfo = (BankInfo) bankList.get(position);

			if (null != convertView) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				LayoutInflater layoutInflater = LayoutInflater
						.from(activity.context);
				convertView = layoutInflater.inflate(
						R.layout.cyberpay_pay_personalbank_single_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.txt_bank_name);
				viewHolder.numberText = (TextView) convertView
						.findViewById(R.id.txt_bank_number);
				convertView.setTag(viewHolder);
			}
			// A type code of "01" shows the citiccard string, "02" shows the citiccreditcard
			// string, and any other code shows a blank name.
			String cardType = Util.getCardType(bankInfo.getCARDTYPE());
			if ("01".equals(cardType)) {
				viewHolder.nameText.setText(activity.context
						.getString(R.string.cyberpay_pay_common_citiccard));
			} else if ("02".equals(cardType)) {
				viewHolder.nameText.setText(activity.context
						.getString(R.string.cyberpay_pay_common_citiccreditcard));
			} else {
				viewHolder.nameText.setText("");
			}
			viewHolder.numberText.setText(Util.getCardNo(bankInfo.getACCNO()));

			// 返回
			return convertView;
		}
	}
}
