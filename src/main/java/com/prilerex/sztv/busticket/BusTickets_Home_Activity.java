/*
 * Hosts the bus-ticket flow: a navbar fragment, a tabbar fragment and one content area whose
 * fragment doAction swaps. Content pages call back through DoActionListener. applyContent sets up
 * the bars when a page builds its view, and doAction maps each action code to a page, a payment,
 * sharing, mailing or going back. A page that needs login waits, together with its tab, until
 * LoginActivity returns. Union Pay and CCB payments store one callback, which finishPay fires at
 * most once from onActivityResult, onResume or the CCB helper.
 */
package com.prilerex.sztv.busticket;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusDataEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.fragment.AlertFragment;
import com.prilerex.sztv.busticket.fragment.BaseContentFragment;
import com.prilerex.sztv.busticket.fragment.CityChoiceFragment;
import com.prilerex.sztv.busticket.fragment.ContactChoiceFragment;
import com.prilerex.sztv.busticket.fragment.DayChoiceFragment;
import com.prilerex.sztv.busticket.fragment.DoActionData;
import com.prilerex.sztv.busticket.fragment.DoActionListener;
import com.prilerex.sztv.busticket.fragment.HelpContentFragment;
import com.prilerex.sztv.busticket.fragment.HelpDashboardFragment;
import com.prilerex.sztv.busticket.fragment.IBaseContent;
import com.prilerex.sztv.busticket.fragment.MyOrderContactFragment;
import com.prilerex.sztv.busticket.fragment.MyOrderDashboardFragment;
import com.prilerex.sztv.busticket.fragment.MyOrderListFragment;
import com.prilerex.sztv.busticket.fragment.NavbarFragment;
import com.prilerex.sztv.busticket.fragment.OrderActionFragment;
import com.prilerex.sztv.busticket.fragment.OrderBaoxianDataFragment;
import com.prilerex.sztv.busticket.fragment.OrderBusDataFragment;
import com.prilerex.sztv.busticket.fragment.OrderBusDataLastPayFragment;
import com.prilerex.sztv.busticket.fragment.OrderBusDataListFragment;
import com.prilerex.sztv.busticket.fragment.OrderBusDataPayFragment;
import com.prilerex.sztv.busticket.fragment.OrderFragment;
import com.prilerex.sztv.busticket.fragment.OrderShowBarcodeFragment;
import com.prilerex.sztv.busticket.fragment.OrderTicketDetailFragment;
import com.prilerex.sztv.busticket.fragment.TabbarFragment;
import com.prilerex.sztv.busticket.utils.CalendarUtil;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.MoneyPay;
import com.unionpay.UPPayAssistEx;

import java.io.File;

/**
 * 汽车票：导航栏、内容页和Tabbar。内容页通过 doAction 通知本页切换页面、支付等操作。
 */
public class BusTickets_Home_Activity extends BaseActivity implements DoActionListener {
	/**
	 * The login request code; any other result that carries pay_result is handled as a Union Pay
	 * result.
	 */
	private static final int REQUEST_LOGIN = 1;

	/**
	 * Shared flow state that pages read through getActionData, such as the chosen stations, the
	 * calendar day, the user id and the current order.
	 */
	private DoActionData actionData;
	private NavbarFragment navbar;
	private TabbarFragment tabbar;
	private View waitingView;
	/**
	 * The tab of the last tab-level page. applyContent re-applies it on every page, so pushed
	 * pages keep their root's tab highlighted.
	 */
	private int currentTab;
	// 等待登录后显示的页面
	private BaseContentFragment pendingContent;
	/**
	 * The tab value passed back into showContent after login, -1 when the waiting page is a pushed
	 * one.
	 */
	private int pendingTab;
	// 银联、建行支付的结果回调
	private actionCallBackListener payCallBack;
	/**
	 * Set while the CCB web page is open, so that the next onResume can be read as a return from
	 * it.
	 */
	private boolean ccbPaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MyOrderListFragment 无法由系统重建，不恢复页面状态
		super.onCreate(null);
		setContentView(R.layout.bus_tickets_home_activity);
		FragmentManager fm = getFragmentManager();
		navbar = (NavbarFragment) fm.findFragmentById(R.id.bus_tickets_navbar);
		tabbar = (TabbarFragment) fm.findFragmentById(R.id.bus_tickets_tabbar_layout);
		waitingView = findViewById(R.id.bus_tickets_waiting);
		actionData = new DoActionData(this);
		// Opens on tab 0 with an empty back stack.
		showContent(new OrderFragment(), 0);
	}

	/** 显示内容页：tab 不小于0时为Tabbar的首页（清空返回栈），否则压入返回栈 */
	private void showContent(BaseContentFragment content, int tab) {
		// A userId of 0 means no one is logged in. The page is then held and shown only after a
		// successful login.
		if (content.needLogin() && Constant.userId == 0) {
			pendingContent = content;
			pendingTab = tab;
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
			return;
		}
		FragmentManager fm = getFragmentManager();
		if (tab >= 0) {
			currentTab = tab;
			// A tab page drops everything pushed before it; for example, switching to tab 1 from a
			// pushed day picker removes the picker.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		// 内容页都在整个Activity中查找视图，新页面建立时旧页面须已移除
		FragmentTransaction transaction = fm.beginTransaction().setReorderingAllowed(false)
				.replace(R.id.bus_tickets_content, content);
		// Only pushed pages go on the back stack, so Action_Back on a tab page finds it empty and
		// finishes the activity.
		if (tab < 0) {
			transaction.addToBackStack(null);
		}
		// Allowing state loss lets the swap run even after state was saved, for example when
		// called from onActivityResult; this activity does not restore state anyway.
		transaction.commitAllowingStateLoss();
	}

	/** 内容页建立视图时按页面设置导航栏和Tabbar */
	public void applyContent(IBaseContent content) {
		// A title id of 0 asks for a title built from the chosen stations, the origin and
		// destination joined by a dash.
		if (content.getTitleResourceId() == 0) {
			navbar.setTitle(actionData.getFromStation() + " - " + actionData.getToStation());
		} else {
			navbar.setTitleResourceId(content.getTitleResourceId());
		}
		navbar.setNavbarStyle(content.getNavbarStyle());
		navbar.setLeftActionKey(content.getLeftActionKey());
		navbar.setRightButtonResource(content.getRightButtonResource());
		navbar.setRightActionKey(content.getRightActionKey());
		// Each page decides whether the tabbar shows, so pushing a page that hides it and going
		// back to one that shows it restores it.
		if (content.hideTabbar()) {
			tabbar.hide();
		} else {
			tabbar.show();
		}
		// The selection is set even while the tabbar is hidden, so it is right when a later page
		// shows the tabbar again.
		tabbar.setTabSelection(currentTab);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			// Login must both return OK and leave a non-zero userId; a cancelled login drops the
			// waiting page.
			if (resultCode == RESULT_OK && Constant.userId != 0 && pendingContent != null) {
				// The new user id is stored and the ticket list cleared before the waiting page is
				// shown, so the page sees the logged-in state.
				actionData.setUserId(Constant.userId + "");
				actionData.setBusTicketList(null);
				showContent(pendingContent, pendingTab);
			}
			// Cleared in every case, so a later login result cannot reopen an old page.
			pendingContent = null;
		} else if (data != null && data.getExtras() != null && data.getExtras().getString("pay_result") != null) {
			// 银联支付控件返回 success、fail 或 cancel
			finishPay("success".equalsIgnoreCase(data.getExtras().getString("pay_result")));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从建行支付页面返回，由订单页面向服务器确认支付结果
		if (ccbPaying) {
			// The flag is cleared before finishPay, so a second resume reports nothing; if a
			// helper callback already reported, the flag is false and this branch is skipped.
			ccbPaying = false;
			finishPay(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the navbar's left button, so each page's left action key decides what
		// Back does.
		navbar.performLeftButtonClick();
	}

	@Override
	public DoActionData getActionData() {
		return actionData;
	}

	@Override
	public String getCacheAreaFileName() {
		// A fixed file in the app cache directory, which the system may delete when storage runs
		// low.
		return new File(getCacheDir(), "bus_tickets_area.json").getAbsolutePath();
	}

	@Override
	public void checkAndCloseIMM() {
		// The keyboard is hidden only when some view has focus, because the window token comes
		// from that view.
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void showWaitingCursor() {
		waitingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideWaitingCursor() {
		waitingView.setVisibility(View.GONE);
	}

	@Override
	public boolean isInWaiting() {
		// The waiting state is read from the overlay's visibility, so the reported state and what
		// the user sees cannot disagree.
		return waitingView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showAlert(String title, String msg) {
		showAlert(title, msg, null);
	}

	@Override
	public void showAlert(final String title, final String msg, final AlertFragment.DialogClickListener listener) {
		// 也会在工作线程中调用
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing is added once the activity is finishing; commitAllowingStateLoss still
				// lets an alert be added after state was saved.
				if (!isFinishing()) {
					getFragmentManager().beginTransaction().add(AlertFragment.newInstance(title, msg, listener), "alert")
							.commitAllowingStateLoss();
				}
			}
		});
	}

	@Override
	public void doAction(int action) {
		doAction(action, null);
	}

	@Override
	public void doAction(int action, actionCallBackListener listener) {
		// Tab-level actions pass tab 0, 1 or 2 and reset the back stack; every other page action
		// passes -1 and is pushed on top.
		switch (action) {
		case Action_Order:
		case Action_Back_To_Order:
			showContent(new OrderFragment(), 0);
			break;
		case Action_MyOrder:
			showContent(new MyOrderDashboardFragment(), 1);
			break;
		case Action_KB:
			showContent(new HelpDashboardFragment(), 2);
			break;
		case Action_Order_City_Choice:
			showContent(new CityChoiceFragment(), -1);
			break;
		case Action_Order_Day_Choice:
		case Action_Order_BusData_Day_Choice:
			showContent(new DayChoiceFragment(), -1);
			break;
		case Action_Order_BusData_List:
			showContent(new OrderBusDataListFragment(), -1);
			break;
		case Action_Order_BusData_Order:
			showContent(new OrderBusDataFragment(), -1);
			break;
		case Action_Order_Contact_Choice:
			showContent(new ContactChoiceFragment(), -1);
			break;
		// Payment actions hand the listener to the payment code, which reports the outcome later
		// through finishPay.
		case Acton_Order_UPPay:
			unionPay(listener);
			break;
		case Action_Order_BusData_Ticket:
		case Action_MyOrder_Go_Ticket:
			showContent(new OrderTicketDetailFragment(), -1);
			break;
		case Action_Order_Send_Mail:
			mailTicket();
			break;
		case Action_Order_ShowBarcode:
			showContent(new OrderShowBarcodeFragment(), -1);
			break;
		case Action_Order_Share:
			share();
			break;
		case Action_Order_BusData_Order_Last_Pay:
			showContent(new OrderBusDataLastPayFragment(), -1);
			break;
		case Acton_Order_CCB:
			ccbPay(listener);
			break;
		case Acton_Order_Action:
			showContent(new OrderActionFragment(), -1);
			break;
		case Action_Order_BX_list:
			showContent(new OrderBaoxianDataFragment(), -1);
			break;
		case Action_MyOrder_Go_Order_Pay:
			showContent(new OrderBusDataPayFragment(), -1);
			break;
		// One list page class serves three actions, told apart by the content type passed in.
		case Action_MyOrder_Ticket_List:
			showContent(new MyOrderListFragment(MyOrderListFragment.ListContentType.ShowAll), -1);
			break;
		case Action_MyOrder_Waiting_Pay_List:
			showContent(new MyOrderListFragment(MyOrderListFragment.ListContentType.OnlySubmit), -1);
			break;
		case Action_MyOrder_Has_Ticketed_List:
			showContent(new MyOrderListFragment(MyOrderListFragment.ListContentType.OnlyTicketed), -1);
			break;
		case Action_MyOrder_Contact_Manager:
			showContent(new MyOrderContactFragment(), -1);
			break;
		case Action_KB_Workflow:
			showContent(HelpContentFragment.newInstance(R.string.bus_tickets_kb_workflow_title,
					R.string.bus_tickets_kb_workflow), -1);
			break;
		case Action_KB_Readme:
			showContent(HelpContentFragment.newInstance(R.string.bus_tickets_kb_readme_title,
					R.string.bus_tickets_kb_readme), -1);
			break;
		case Action_Back:
			// Pops one pushed page, or leaves the activity when only the tab page remains.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				finish();
			}
			break;
		// Unknown action codes are ignored, and the listener is never called for them.
		default:
			break;
		}
	}

	private void finishPay(boolean success) {
		// The callback is taken and cleared before it is called, so a repeated or re-entrant
		// result cannot fire it twice.
		actionCallBackListener callBack = payCallBack;
		payCallBack = null;
		if (callBack != null) {
			callBack.callBack(success);
		}
	}

	/** 银联：用订单页面取得的交易号启动支付控件，未安装时提示安装 */
	private void unionPay(actionCallBackListener listener) {
		// Stored first, so both the early failures below and the later onActivityResult reach the
		// same callback.
		payCallBack = listener;
		// Uses the transaction number already stored on the order's ticket; an empty one fails at
		// once with an alert.
		String tn = actionData.getBusDataOrder().getBusTicket().getTransactionNumber();
		if (TextUtils.isEmpty(tn)) {
			showAlert("在线订票", "银联交易号获取失败，请稍后再试");
			finishPay(false);
		} else if (UPPayAssistEx.startPay(this, null, null, tn, "00") == -1) {
			UPPayAssistEx.installUPPayPlugin(this);
			finishPay(false);
		}
	}

	/** 建行：打开建行支付页面，返回时确认结果 */
	private void ccbPay(actionCallBackListener listener) {
		payCallBack = listener;
		// Set before the web page opens, so the next onResume reports success unless a helper
		// callback clears the flag first.
		ccbPaying = true;
		new MoneyPay() {
			@Override
			public void movieHandleRealseOrder() {
				// Each helper callback clears the flag before reporting, so onResume does not
				// report a second result.
				ccbPaying = false;
				finishPay(false);
			}

			@Override
			public void confirmAlipayOrder() {
				ccbPaying = false;
				finishPay(true);
			}
		}.payByCCBWebView(this, "4" + actionData.getBusDataOrder().getBusTicket().getTicketNumber());
	}

	/** 分享所选班次 */
	private void share() {
		BusDataEntity bus = actionData.getBusDataOrder().getBusData();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// Builds one line of text: the stations joined by a dash, the day as yyyy-MM-dd, the start
		// time, the bus number and the price.
		send.putExtra(Intent.EXTRA_TEXT, bus.getFromStation() + " - " + bus.getToStation() + "  "
				+ CalendarUtil.getDayString(actionData.getCurrentCalendar(), "yyyy-MM-dd") + " " + bus.getStartTime()
				+ "  班次 " + bus.getBusNumber() + "  ￥" + bus.getPrice());
		startActivity(Intent.createChooser(send, "分享"));
	}

	/** 把车票信息用邮件发出 */
	private void mailTicket() {
		BusTicketEntity t = actionData.getBusDataOrder().getBusTicket();
		// ACTION_SENDTO with a bare mailto URI offers only mail apps in the chooser; the subject
		// and body go in as extras.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mail.putExtra(Intent.EXTRA_SUBJECT, "汽车票 " + t.getFromStation() + " - " + t.getToStation());
		// The body puts each ticket detail on its own line, including pickup number and password,
		// in the order shown.
		mail.putExtra(Intent.EXTRA_TEXT, "车票号：" + t.getTicketNumber() + "\n乘车时间：" + t.getDay() + " " + t.getTime()
				+ "\n班次：" + t.getBusNumber() + "\n检票口：" + t.getDoorNumber() + "\n座位：" + t.getSeatNumber()
				+ "\n取票号：" + t.getNumber() + "  取票密码：" + t.getTicketPassword());
		startActivity(Intent.createChooser(mail, "邮寄车票"));
	}
}
