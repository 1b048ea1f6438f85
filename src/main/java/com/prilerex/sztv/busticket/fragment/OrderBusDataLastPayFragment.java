/*
 * Handles the last payment step of a bus-ticket order. It loads the payment channels the server
 * allows for this order and the user's account balance, builds a selectable channel list, and on
 * submit either pays through the chosen channel or pays from the balance first. Both loads start
 * in onActivityCreated as BaseTask subclasses: the channel list fills bankModel and then calls
 * initPayView, and the balance load fills balanceMoneyAll and isOpenLaseBill. The listener field
 * keeps bankIndex, balanceMoneyUse and payMoneyByBank in step whenever the channel or the balance
 * toggle changes. Success reported by the CyberPay listener, MoneyPay, a full balance payment or
 * onResume after a WXPAY launch ends in callBack(true), which re-reads the order from the server
 * before moving on with action 1009.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cyberpay.assist.main.CyberPay;
import com.lanvelix.cyberpay.assist.main.CyberPayListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusPayEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.LeftMoneyBackData;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.movieticket.activity.TicketPayBankChooseActivityNew;
import com.prilerex.sztv.movieticket.http.MovieRestService;
import com.prilerex.sztv.movieticket.model.PayBankModel;
import com.prilerex.sztv.personal.activity.PersonalPasswordPay;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.UserMoneyModel;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.MoneyPay;
import com.prilerex.sztv.util.wxpay.WxPayUtil;
import com.prilerex.sztv.violation.util.HttpClientPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBusDataLastPayFragment extends
		BaseContentFragment implements
		DoActionListener.actionCallBackListener, View.OnClickListener {
	/**
	 * LOGO and NAME are parallel arrays indexed 0 to 5, not by channel id; both switch statements
	 * map an id to its slot, e.g. WXPAY (6) uses slot 3 and CITICPAY (8) uses slot 5.
	 */
	private static final int LOGO[] = new int[] { R.drawable.movie_pag_quickpay,
			R.drawable.movie_pag_alipay, R.drawable.movie_pag_bankpay,
			R.drawable.personal_pay_wx, R.drawable.personal_ccb_pay,
			R.drawable.zhongxin_bank_pay };

	private static final String NAME[] = new String[] { "支付宝快捷支付",
			"支付宝网页支付", "银联支付", "微信支付", "中国建设银行支付", "中信银行支付" };

	/**
	 * Channel ids as they arrive in bankModel.getList(). An id with no case in the switches, such
	 * as LASTPAY or 5, keeps the row's layout defaults and starts no payment in gotoPayByBunk.
	 */
	private static final int LASTPAY = 1;
	private static final int ALIPAYFAL = 2;
	private static final int ALIPAYWEB = 3;
	private static final int SDPAY = 4;
	private static final int WXPAY = 6;
	private static final int CCBPAY = 7;
	private static final int CITICPAY = 8;

	private EditText mPayPwdEdit = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private BusTicketEntity currentTicket;
	private LinearLayout bankList_ll;
	private PayBankModel bankModel;
	private Button submit;
	private List<ImageView> mPayListImageView;
	private List<View> bankViewlist;

	private BaseTask task;
	private ImageView chooseBalance;
	private LinearLayout useBalance_ll;
	private boolean isChooseBalance = false;
	private TextView allBalanceMoney;
	private TextView useBalanceMoney;
	/**
	 * balanceMoneyAll is the account balance from GetUCenterdePositTask; balanceMoneyUse is the
	 * part applied to this order, min(balanceMoneyAll, orderMoney) while the toggle is on and 0
	 * otherwise.
	 */
	private double balanceMoneyAll;
	private double balanceMoneyUse;
	private ImageView whichBanklogo;
	private TextView whichBankName;
	private TextView payDetail;
	private TextView paySumMoney;

	/**
	 * A position in bankModel.getList() and bankViewlist, not a channel id; -1 means nothing
	 * chosen yet, so OnChooseBank has no previous tick to clear.
	 */
	private int bankIndex = -1;

	/**
	 * orderMoney is fixed in onActivityCreated; payMoneyByBank is the amount left for the channel
	 * after the balance and is recomputed by every OnChooseBank call.
	 */
	private double orderMoney;
	private double payMoneyByBank;
	private MoneyPay mMoneyPay = null;
	private LeftMoneyBackData mConfirmDeposit = null;
	private LinearLayout mPayPwdLayout;
	private Button confimPayPwdBtn;

	private BaseDataModel<UserMoneyModel> mUCenterdePositModel;
	private BusPayEntity pay_entity;
	private CyberPay mainPay;
	private String mWXResponse;
	private IWXAPI api;
	private String mEciticOrder;

	/**
	 * Shared by the row click handlers and the balance toggle so that the selection marks, the
	 * summary texts and the amounts are always updated together.
	 */
	private TicketPayBankChooseActivityNew.PayViewClickListener listener = new TicketPayBankChooseActivityNew.PayViewClickListener() {
		@Override
		public void OnChooseBank(int index) {
			// Each row's tag is its choose ImageView, set in initPayView, so the old row's mark
			// can be reset without searching the row's views.
			if (bankIndex >= 0) {
				ImageView mBankLogo = (ImageView) bankViewlist.get(bankIndex)
						.getTag();
				mBankLogo.setImageResource(R.drawable.movie_unchoose);
			}
			ImageView mBankLogo = (ImageView) bankViewlist.get(index).getTag();
			mBankLogo.setImageResource(R.drawable.movie_choose);
			bankIndex = index;
			int bankIds[] = bankModel.getList();
			switch (bankIds[bankIndex]) {
			case ALIPAYFAL:
				whichBanklogo.setImageResource(LOGO[0]);
				whichBankName.setText("使用" + NAME[0]);
				break;
			case ALIPAYWEB:
				whichBanklogo.setImageResource(LOGO[1]);
				whichBankName.setText("使用" + NAME[1]);
				break;
			case SDPAY:
				whichBanklogo.setImageResource(LOGO[2]);
				whichBankName.setText("使用" + NAME[2]);
				break;
			case WXPAY:
				whichBanklogo.setImageResource(LOGO[3]);
				whichBankName.setText("使用" + NAME[3]);
				break;
			case CCBPAY:
				whichBanklogo.setImageResource(LOGO[4]);
				whichBankName.setText("使用" + NAME[4]);
				break;
			case CITICPAY:
				whichBanklogo.setImageResource(LOGO[5]);
				whichBankName.setText("使用" + NAME[5]);
				break;
			}
			// Example: orderMoney 50 and balanceMoneyUse 30 give payMoneyByBank 20 and the detail
			// "50.0元-30.0元（余额）"; with balanceMoneyUse 50 the channel amount is 0.
			if (balanceMoneyUse > 0) {
				if (balanceMoneyUse >= orderMoney) {
					payMoneyByBank = 0;
				} else {
					payMoneyByBank = orderMoney - balanceMoneyUse;
				}
				payDetail.setText(orderMoney + "元-" + balanceMoneyUse + "元（余额）");
			} else {
				payMoneyByBank = orderMoney;
				payDetail.setText(payMoneyByBank + "元");
			}
			paySumMoney.setText(payMoneyByBank + "元");
		}

		@Override
		public void OnChooseBalance() {
			// isOpenLaseBill is set when the account's isopen flag is not 1; then the toggle does
			// nothing except send the user to PersonalPasswordPay to set a balance payment
			// password.
			if (isOpenLaseBill) {
				DialogHelper.showToast(getActivity(), "设置余额支付密码.");
				Intent mIntent = new Intent(getActivity(),
						PersonalPasswordPay.class);
				startActivity(mIntent);
			} else {
				// With a zero balance the toggle is ignored and stays off.
				if (balanceMoneyAll != 0) {
					isChooseBalance = isChooseBalance == true ? false : true;
					if (isChooseBalance) {
						chooseBalance.setImageResource(R.drawable.movie_choose);
						// The balance used is capped at the order total: balance 80 on a 50 order
						// uses 50, and balance 20 uses 20.
						if (balanceMoneyAll >= orderMoney) {
							balanceMoneyUse = orderMoney;
						} else {
							balanceMoneyUse = balanceMoneyAll;
						}
						useBalanceMoney.setText("使用余额：" + balanceMoneyUse + "元");
						// The password row is shown only while the balance is selected; its text
						// is what ConfirmDepositTask sends.
						mPayPwdLayout.setVisibility(View.VISIBLE);
					} else {
						chooseBalance.setImageResource(R.drawable.movie_unchoose);
						balanceMoneyUse = 0;
						useBalanceMoney.setText("使用余额：" + balanceMoneyUse + "元");
						mPayPwdLayout.setVisibility(View.GONE);
					}
					// Re-runs the channel handler on the current row so that payMoneyByBank and
					// the summary reflect the new balance share.
					if (bankIndex >= 0) {
						OnChooseBank(bankIndex);
					}
				}
			}
		}
	};
	/**
	 * Receives the CITICPAY result from CyberPay. It is registered in the CITICPAY doSucess just
	 * before pay() and unregistered here after any result code. Failure and cancel re-enable
	 * submit; an unknown code changes nothing on screen.
	 */
	private CyberPayListener iCyberPayListener = new CyberPayListener() {

		/**
		 * Result codes: 01 success, 02 failure, 03 cancelled.
		 */
		@Override
		public void onPayEnd(String arg0) {
			if ("01".equals(arg0)) {

				callBack(true);
			} else if ("02".equals(arg0)) {
				actionListener.showAlert("在线订票", "支付失败");
				submit.setEnabled(true);
			} else if ("03".equals(arg0)) {
				actionListener.showAlert("在线订票", "支付取消");
				submit.setEnabled(true);
			}
			mainPay.unregisterCallback(iCyberPayListener);
		}

	};
	/**
	 * Set by GetUCenterdePositTask and read by OnChooseBalance.
	 */
	private boolean isOpenLaseBill = false;

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_online_order_title;
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.ChildMenu;
	}

	@Override
	public boolean hideTabbar() {
		return true;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.bus_tickets_order_paylast, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mInflater = LayoutInflater.from(getActivity());
		// Reads the order from the host's shared action data, so that data must already hold the
		// bus ticket when this fragment attaches.
		currentTicket = this.actionListener.getActionData().getBusDataOrder()
				.getBusTicket();
		// Routes both MoneyPay outcomes into callBack: a released order re-enables submit, and a
		// confirmed order starts server confirmation.
		mMoneyPay = new MoneyPay() {
			@Override
			public void movieHandleRealseOrder() {
				callBack(false);
			}

			@Override
			public void confirmAlipayOrder() {
				callBack(true);
			}
		};
		// mainPay is reused by the CITICPAY branch, and api is passed to WxPayUtil.gotoWx in the
		// WXPAY branch.
		mainPay = new CyberPay(getActivity().getApplication());
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
		// Views are found through the activity, not the fragment root, so these ids must not also
		// appear elsewhere in the activity's view tree.
		useBalance_ll = (LinearLayout) getActivity().findViewById(
				R.id.use_balance_ll);
		allBalanceMoney = (TextView) getActivity().findViewById(
				R.id.tv_all_balance_money);
		useBalanceMoney = (TextView) getActivity().findViewById(
				R.id.tv_use_balance_money);
		chooseBalance = (ImageView) getActivity().findViewById(
				R.id.pay_by_balance_choose);
		bankList_ll = (LinearLayout) getActivity().findViewById(
				R.id.bank_list_ll);
		whichBanklogo = (ImageView) getActivity().findViewById(
				R.id.logo_choose_pay);
		whichBankName = (TextView) getActivity().findViewById(
				R.id.tv_choose_whichpay);
		payDetail = (TextView) getActivity()
				.findViewById(R.id.tv_pay_money_detail);
		paySumMoney = (TextView) getActivity().findViewById(
				R.id.tv_pay_money_sum);
		mPayPwdLayout = (LinearLayout) getActivity().findViewById(
				R.id.pay_choosebank_paypwd_layout);
		mPayPwdEdit = (EditText) getActivity().findViewById(
				R.id.pay_choosebank_paypwd_edit);
		confimPayPwdBtn = (Button) getActivity().findViewById(
				R.id.pay_choosebank_paypwd_btn);
		confimPayPwdBtn.setOnClickListener(this);
		// Total = total price + 2 per contact when insurance is "1" − action price; e.g. "60" with
		// two insured contacts and an action price of 5 gives 60 + 4 − 5 = 59.
		orderMoney = Double.parseDouble(currentTicket.getTotalPrice())
				+ (currentTicket.getIsinsurance().equals("1") ? currentTicket
						.getContactEntity().size() * 2 : 0)
				+ (0 - currentTicket.getActionPrice());
		// Shows payMoneyByBank as it stands now; the OnChooseBank(0) call at the end of
		// initPayView replaces it with the computed amount.
		paySumMoney.setText(payMoneyByBank + "元");
		submit = (Button) getActivity().findViewById(
				R.id.bus_tickets_order_paylast_moviegetorder);
		// When the ticket already has a route number, submit stays disabled and gets no click
		// listener, so no payment can start from this screen.
		if (currentTicket.getRouteNumber() != null
				&& currentTicket.getRouteNumber().length() > 0) {
			submit.setEnabled(false);
		} else {
			submit.setEnabled(true);
			submit.setOnClickListener(this);
		}
		// Must exist before GetBankListTask finishes, because initPayView appends a row view for
		// each channel.
		bankViewlist = new ArrayList<View>();
		// The channel list and the balance load run at the same time; the balance toggle only has
		// an effect once balanceMoneyAll is nonzero.
		GetBankListTask bankTask = new GetBankListTask("加载中...", getActivity());
		bankTask.execute();
		getUCenterdePositTask();// 获取余额
	}

	/**
	 * Builds one row per channel id from bankModel. A use_balance of 0 hides the balance section,
	 * so the toggle cannot be reached for this order.
	 */
	private void initPayView() {
		if (bankModel.getUse_balance() == 0) {
			useBalance_ll.setVisibility(View.GONE);
		} else {
			useBalance_ll.setVisibility(View.VISIBLE);
			chooseBalance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnChooseBalance();
				}
			});
		}
		int bankIds[] = bankModel.getList();
		for (int i = 0; i < bankIds.length; i++) {
			// The loop variable changes each pass, so a per-pass copy is what the anonymous click
			// listener captures.
			int index = i;
			View view = mInflater.inflate(R.layout.movie_pay_bank_item, null);
			ImageView mBankLogo = (ImageView) view.findViewById(R.id.logo_bank);
			TextView mBankName = (TextView) view.findViewById(R.id.tv_bank);
			ImageView ivExtra = (ImageView) view
					.findViewById(R.id.iv_bank_extra);
			TextView mBankDesc = (TextView) view.findViewById(R.id.tv_bank_desc);
			ImageView choose = (ImageView) view.findViewById(R.id.pay_choose);
			switch (bankIds[index]) {
			case ALIPAYFAL:
				mBankLogo.setImageResource(LOGO[0]);
				mBankName.setText(NAME[0]);
				break;
			case ALIPAYWEB:
				mBankLogo.setImageResource(LOGO[1]);
				mBankName.setText(NAME[1]);
				break;
			case SDPAY:
				mBankLogo.setImageResource(LOGO[2]);
				mBankName.setText(NAME[2]);
				break;
			case WXPAY:
				mBankLogo.setImageResource(LOGO[3]);
				mBankName.setText(NAME[3]);
				break;
			case CCBPAY:
				mBankLogo.setImageResource(LOGO[4]);
				mBankName.setText(NAME[4]);
				break;
			case CITICPAY:
				mBankLogo.setImageResource(LOGO[5]);
				// Only the CITICPAY row also shows the extra image next to its name.
				ivExtra.setVisibility(View.VISIBLE);
				mBankName.setText(NAME[5]);
				break;
			}
			choose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.OnChooseBank(index);
				}
			});
			// Stores the choose image as the row tag for OnChooseBank to swap its mark.
			view.setTag(choose);
			bankViewlist.add(view);
			bankList_ll.addView(view);
		}
		// Selects the first channel by default, which also computes the first payMoneyByBank and
		// the summary texts.
		listener.OnChooseBank(0);
	}

	// 获取余额信息
	private void getUCenterdePositTask() {
		GetUCenterdePositTask mGetUCenterdePositTask = new GetUCenterdePositTask(
				getActivity());
		mGetUCenterdePositTask.execute();
	}

	@Override
	public void onDestroy() {
		// Only the confirmation task kept in task is cancelled here; the other tasks are local and
		// keep running.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * The deadline is the submit time plus bus_tickets_ticket_timeout minutes; e.g. submitted at
	 * 10:00 with a 15-minute timeout, payment proceeds up to 10:15. A null submit time is handled
	 * as expired.
	 */
	private void doPayTicket(View v) {
		Calendar cal = currentTicket.getSubmitTime();
		if (cal != null) {
			int timeout = getResources().getInteger(
					R.integer.bus_tickets_ticket_timeout);
			cal.add(Calendar.MINUTE, timeout);
		}
		if (cal != null
				&& Calendar.getInstance().getTimeInMillis() <= cal
						.getTimeInMillis()) {

			// With the balance selected, the balance is charged first; ConfirmDepositTask
			// continues to gotoPayByBunk when the balance did not cover the whole order.
			if (isChooseBalance) {
				getConfirmDepositend();
			} else {
				gotoPayByBunk();
			}
		} else {
			actionListener.showAlert("在线订单", "对不起，当前订单已超时。    ");
			Log.d("tickets", "当前订单已超时。中止支付过程");
			// On expiry the ticket is marked Cancel locally, submit is disabled, and the server is
			// told in the background with the Cancel ordinal as a string; the result of that call
			// is ignored.
			currentTicket.setStatus(BusTicketEntity.TicketStatus.Cancel);
			submit.setEnabled(false);
			AsyncTask<Void, Void, Void> upTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					actionListener
							.getActionData()
							.getOrderService()
							.updateOrderStatus(
									currentTicket.getTicketNumber(),
									String.valueOf(BusTicketEntity.TicketStatus.Cancel
											.ordinal()));
					return null;
				}

			};
			upTask.execute();
		}
	}

	/**
	 * Starts payment on the row at bankIndex, which initPayView has already set. Every channel
	 * identifies the order as "4" followed by the ticket number.
	 */
	private void gotoPayByBunk() {
		int bankIds[] = bankModel.getList();
		AsyncTask<Void, Void, String> task;
		switch (bankIds[bankIndex]) {
		case ALIPAYFAL:
			// The quick channel charges payMoneyByBank, so after a partial balance payment only
			// the remainder is requested.
			mMoneyPay.payByAlipayQuick(mContext, "4"
					+ currentTicket.getTicketNumber(),
					"<<" + currentTicket.getFromStation() + " - "
							+ currentTicket.getToStation() + ">>"
							+ "  "
							+ currentTicket.getTicketCount()
							+ "张",
					"汽车票", payMoneyByBank + "", false);
			break;
		case ALIPAYWEB:
			mMoneyPay.payByAlipayWebView(mContext, "4"
					+ currentTicket.getTicketNumber());
			break;
		case SDPAY:
			// 如果已经生成了交易号，就直接往下走了。如果没有，请求后台再建立一个新的交易号
			if (currentTicket.getTransactionNumber() != null) {
				Log.d("tickets", "已生成过交易号了，直接跳转到银联支付， 并需要一个支付回调");
				actionListener.doAction(1008, this);
			} else {
				task = new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPostExecute(String tn) {
						if (tn == null) {
							DialogHelper.showToast(mContext, "启动失败，请稍后重试");
							submit.setEnabled(true);
							return;
						}
						currentTicket.setTransactionNumber(tn);
						actionListener.doAction(
								1008,
								OrderBusDataLastPayFragment.this);
					}

					@Override
					protected String doInBackground(Void... args) {
						Log.d("tickets", "还没有生成交易号，请求无线苏州，要求一个银联的交易号");
						String url = "http://content.city-portal.example:8001/api/sanpay/purchase";
						String tn = null;
						try {
							Map<String, String> params = new HashMap<String, String>();
							params.put("OrderNum", "4"
									+ currentTicket.getTicketNumber());
							params.put("ver", "1");

							tn = HttpClientUtil.executeGet(url, params);
						} catch (IOException e) {
							e.printStackTrace();
						}
						return tn;
					}

				};
				task.execute();
			}

			break;
		case WXPAY:
			// getData keeps the raw response in mWXResponse and returns null; doSucess then parses
			// it. Status 1 passes data.prepayid to WxPayUtil.gotoWx, any other status shows msg,
			// and bad JSON shows the generic failure toast.
			BaseTask task2 = new BaseTask("微信支付启动中...", getActivity()) {
				@Override
				public String getData() throws Exception {
					String url = "http://content.city-portal.example:8001/api/wxpay/getpreid";
					Map<String, String> params = new HashMap<String, String>();
					params.put("OrderNum", "4"
							+ currentTicket.getTicketNumber());
					mWXResponse = HttpClientUtil.executeGet(url, params);
					return null;
				}

				@Override
				public void onStateError(String resString) {
				}

				@Override
				public void doSucess() {
					if (TextUtils.isEmpty(mWXResponse)) {
						DialogHelper
								.showToast(getActivity(), "启动失败，请稍后重试");
					} else {
						try {
							JSONObject jsonObject = new JSONObject(mWXResponse);
							int status = jsonObject.getInt("status");
							if (status == 1) {
								JSONObject data = jsonObject
										.getJSONObject("data");
								String prepayid = data.getString("prepayid");
								WxPayUtil.gotoWx(api, prepayid);
							} else {
								String msg = jsonObject.getString("msg");
								DialogHelper.showToast(getActivity(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							DialogHelper.showToast(getActivity(), "启动失败，请稍后重试");
						}
					}
				}

				@Override
				public void doFail() {
				}
			};
			task2.execute();
			break;
		case CCBPAY:
			// Hands CCBPAY to the host as action 1014, with this fragment as the listener for the
			// outcome.
			actionListener.doAction(1014, this);
			break;
		case CITICPAY:
			// The server reply is used as ORDERNO in the JSON given to CyberPay.pay; the listener
			// is registered before pay() so that onPayEnd gets the result.
			BaseTask cyberTask = new BaseTask("中信支付启动中...", getActivity()) {

				@Override
				public void onStateError(String resString) {

				}

				@Override
				public String getData() throws Exception {
					String url = "http://203.0.113.10:8080/api/cyberpay/index";
					Map<String, String> params = new HashMap<String, String>();
					params.put("OrderNum", "4"
							+ currentTicket.getTicketNumber());
					mEciticOrder = HttpClientUtil.executeGet(url, params);
					return null;
				}

				@Override
				public void doSucess() {
					if (TextUtils.isEmpty(mEciticOrder)) {
						DialogHelper.showToast(mContext, "启动失败，请稍后重试");
					} else {
						try {
							JSONObject data = new JSONObject();
							data.put("ORDERNO", mEciticOrder);
							data.put("MERID", "YOUR_MERCHANT_ID");
							mainPay.registerCallback(iCyberPayListener);
							mainPay.pay(getActivity(), data.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void doFail() {

				}
			};
			cyberTask.execute();
		}
	}

	@Override
	public void callBack(boolean isOK) {
		if (isOK) {
			Log.d("tickets", "成功支付了");
			task = new BaseTask("支付结果确认中，请稍后", getActivity()) {

				@Override
				public void onStateError(String resString) {
				}

				@Override
				public String getData() throws Exception {
					// getTicketResponse refreshes the ticket in the action data; if currentTicket
					// then still reads Submit, the thread waits 3 seconds and asks once more, with
					// no further retries.
					pay_entity = getTicketResponse();
					if (currentTicket.getStatus() == BusTicketEntity.TicketStatus.Submit) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						pay_entity = getTicketResponse();
					}
					return null;
				}

				@Override
				protected void onCancelled() {
					Log.d("tickets", "do order be canceller");
				}

				@Override
				public void doSucess() {
					// A null entity means the order could not be confirmed (NotFound, still
					// Submit, or a JSON error), so the user is told to check their orders later
					// instead of being shown a failure.
					if (pay_entity == null) {
						Log.d("tickets", "无线苏州服务器没有返回，可能是挂了");
						actionListener
								.showAlert(
										"在线订票",
										"订单确认中，请稍后在【我的订单】里核实您的订单信息！");
						submit.setEnabled(true);
					} else if (pay_entity.getErrorMessage() != null) {
						Log.d("tickets", "无线苏州服务器返回错误，订单信息没有得到保存");
						actionListener.showAlert("在线订票",
								pay_entity.getErrorMessage());
						submit.setEnabled(true);
					} else {
						Log.d("tickets", "进入展示定单页面");
						// Reached only when the server confirmed the order and no error message
						// was set.
						actionListener.doAction(1009);
					}
				}

				@Override
				public void doFail() {
				}
			};
			task.execute();
		} else {
			Log.d("tickets", "支付出问题了，把按键设置可用");
			submit.setEnabled(true);
		}
	}

	/**
	 * Copies each field of the response's data object onto the ticket in the action data. The
	 * status string is used as an index into TicketStatus.values(), e.g. "0" gives the first
	 * constant. Any missing key throws JSONException and returns null, as do the NotFound and
	 * Submit statuses.
	 */
	private BusPayEntity getTicketResponse() {
		BusPayEntity pay_entity = new BusPayEntity();
		BusTicketEntity entity = actionListener.getActionData()
				.getBusDataOrder().getBusTicket();
		String ticketNumber = entity.getTicketNumber();
		String response = RestService.getBusTicketOrderDetail(ticketNumber);
		try {
			JSONObject json = new JSONObject(response);
			JSONObject dataObject = json.getJSONObject("data");
			entity.setTicketNumber(dataObject.getString("order_id"));
			entity.setTicketPassword(dataObject.getString("ticket_password"));
			entity.setFromStation(dataObject.getString("station_code"));
			entity.setStartStation(dataObject.getString("start_code"));
			entity.setBusNumber(dataObject.getString("bus_number"));
			entity.setDay(dataObject.getString("start_date"));
			entity.setToStation(dataObject.getString("finish_code"));
			entity.setTime(dataObject.getString("start_time"));
			entity.setSeatNumber(dataObject.getString("seat_number"));
			entity.setPrice(dataObject.getString("price"));
			entity.setTicketCount(Integer.parseInt(dataObject
					.getString("total_ticket")));
			entity.setTotalPrice(dataObject.getString("total_price"));
			entity.setPolicyno(dataObject.getString("insurance_policyno"));
			entity.setInsurance_success(dataObject
					.getString("insurance_success"));
			entity.setDoorNumber(dataObject.getString("door_number"));
			entity.setNumber(dataObject.getString("ticket_number"));
			entity.setUserName(dataObject.getString("user_name"));
			entity.setIdNumber(dataObject.getString("user_idcard"));
			entity.setPhoneNumber(dataObject.getString("user_tell"));
			entity.setRouteNumber(dataObject.getString("travel_number"));
			int status = Integer.parseInt(dataObject.getString("status"));
			entity.setStatus(BusTicketEntity.TicketStatus.values()[status]);
			// The ticket is written back to the order only when it has a transaction number.
			if (entity.getTransactionNumber() != null) {
				actionListener.getActionData().getBusDataOrder()
						.setBusTicket(entity);
			}
			if (entity.getStatus() == BusTicketEntity.TicketStatus.NotFound) {
				pay_entity = null;
			}
			if (entity.getStatus() == BusTicketEntity.TicketStatus.Submit) {
				pay_entity = null;
			}
		} catch (JSONException e) {
			pay_entity = null;
			e.printStackTrace();
		}
		return pay_entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_tickets_order_paylast_moviegetorder:
			doPayTicket(v);
			break;
		// The MD5 sign of the typed password is compared with the stored paypassword; on a match
		// the field and button are disabled and the text stays in mPayPwdEdit for
		// ConfirmDepositTask.
		case R.id.pay_choosebank_paypwd_btn:
			String payPwd = mPayPwdEdit.getText().toString();
			if (MD5HashUtil.sign(payPwd).equals(
					mUCenterdePositModel.getData().getPaypassword())) {
				confimPayPwdBtn.setEnabled(false);
				mPayPwdEdit.setEnabled(false);
			} else {
				DialogHelper.showToast(mContext, "支付密码错误");
			}
		}

	}

	private void getConfirmDepositend() {
		ConfirmDepositTask mConfirmDepositTask = new ConfirmDepositTask(
				"正在进行支付处理...", getActivity());
		mConfirmDepositTask.execute();
	}

	/**
	 * Pays from the balance off the UI thread, then decides the next step from the reply.
	 */
	class ConfirmDepositTask extends BaseTask {
		public ConfirmDepositTask(String preDialogMessage, Context context) {
			super(preDialogMessage, context);
		}

		@Override
		public String getData() throws Exception {
			mConfirmDeposit = payByLeftMoney("4"
					+ currentTicket.getTicketNumber(), mPayPwdEdit.getText()
					.toString().trim());
			return null;
		}

		@Override
		public void onStateError(String resString) {
			DialogHelper.showToast(mContext, "支付出现问题,请稍后重试." + resString);
		}

		@Override
		public void doSucess() {
			if (mConfirmDeposit != null) {
				if (mConfirmDeposit.getStatus() == 1) {
					// is_fulluse 1 means the balance covered the whole order, so confirmation
					// starts at once; otherwise the remainder goes to the chosen channel.
					if (mConfirmDeposit.getData().getIs_fulluse() == 1) {
						callBack(true);
					} else {
						gotoPayByBunk();
					}
				} else {
					// A status other than 1 shows the server's msg and starts nothing further.
					DialogHelper.showToast(getActivity(),
							mConfirmDeposit.getMsg());
				}
			} else {
				DialogHelper.showToast(getActivity(), "支付失败请稍后重试");
			}
		}

		@Override
		public void doFail() {
		}
	}

	/**
	 * Posts the order number and the MD5 sign of the password with 20-second timeouts and parses
	 * the reply into LeftMoneyBackData; any exception is caught and gives null, which
	 * ConfirmDepositTask reports as a failure.
	 */
	public LeftMoneyBackData payByLeftMoney(String OrderNum, String pwd) {
		LeftMoneyBackData models = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ordernum", OrderNum);
		params.put("paypassword", MD5HashUtil.sign(pwd));
		try {
			String response = HttpClientPost.executePost(
					"http://content.city-portal.example/coach/order/balancepay", params, 20 * 1000, 20 * 1000,
					"2");
			models = JSONUtils.fromJson(response,
					new TypeToken<LeftMoneyBackData>() {
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;

	}

	/**
	 * Loads the account balance and the password-enabled flag. Every failure path still shows
	 * whatever balanceMoneyAll holds, which is 0.0 if it was never set.
	 */
	class GetUCenterdePositTask extends BaseTask {
		public GetUCenterdePositTask(Context context) {
			super(context);
		}

		@Override
		public String getData() throws Exception {
			mUCenterdePositModel = RestService.getUCenterdePosit();
			return null;
		}

		@Override
		public void onStateError(String resString) {
			allBalanceMoney.setText("（可用余额" + balanceMoneyAll + "元）");
		}

		@Override
		public void doSucess() {
			if (mUCenterdePositModel != null
					&& mUCenterdePositModel.getData() != null
					&& !TextUtils.isEmpty(mUCenterdePositModel.getData()
							.getUser_money())) {
				// user_money is a string and is parsed here; isopen other than 1 makes the balance
				// toggle open the password setup screen.
				balanceMoneyAll = Double.parseDouble(mUCenterdePositModel
						.getData().getUser_money());
				allBalanceMoney.setText("（可用余额" + balanceMoneyAll + "元）");
				if (mUCenterdePositModel.getData().getIsopen() != 1) {
					isOpenLaseBill = true;
				} else {
					isOpenLaseBill = false;
				}
			} else {
				isChooseBalance = false;
				allBalanceMoney.setText("（可用余额" + balanceMoneyAll + "元）");
			}
		}

		@Override
		public void doFail() {
			allBalanceMoney.setText("（可用余额" + balanceMoneyAll + "元）");
		}
	}

	/**
	 * Fetches the channels allowed for this order. A non-null return carries the failure text, and
	 * bankModel is set only when the response has data; doSucess then builds the rows through
	 * initPayView.
	 */
	public class GetBankListTask extends BaseTask {
		public GetBankListTask(String preDialogMessage, Context context) {
			super(preDialogMessage, context);
		}

		@Override
		public String getData() throws Exception {
			String resString = null;
			BaseDataModel<PayBankModel> modelData = MovieRestService
					.getBankList("4" + currentTicket.getTicketNumber());
			if (modelData != null && modelData.getData() != null) {
				bankModel = modelData.getData();
			} else {
				resString = "获取银行列表失败";
			}
			return resString;
		}

		@Override
		public void onStateError(String resString) {
		}

		@Override
		public void doSucess() {
			initPayView();
		}

		@Override
		public void doFail() {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after the check, so a single WXPAY launch triggers confirmation once
		// when the screen comes back.
		if (Constant.isStartWxPay) {
			callBack(true);
		}
		Constant.isStartWxPay = false;
	}
}
