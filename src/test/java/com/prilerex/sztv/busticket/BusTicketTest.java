package com.prilerex.sztv.busticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.cyberpay.CyberPayTest;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;
import com.prilerex.sztv.R;
import com.prilerex.sztv.Robo;
import com.prilerex.sztv.busticket.data.BusDataEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.ContactEntity;
import com.prilerex.sztv.busticket.fragment.*;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Bus tickets: BusTickets_Home_Activity as the main page starts it, against backend.BusTicketServer. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BusTicketTest {
	/**
	 * Kept alongside home so a test can drive the lifecycle of the open activity, as j07 does with
	 * pause and resume.
	 */
	private ActivityController<BusTickets_Home_Activity> controller;
	private BusTickets_Home_Activity home;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once for the class, because every test talks to this backend.
		backend.Backend.start();
	}

	@Before
	public void reset() {
		// The Constant fields are static and outlive a test, so each test starts logged out.
		// Clearing paid makes the balance payment in j08 decline until that test sets it.
		Constant.userId = 0;
		Constant.isHasAction = true;
		backend.BusTicketServer.paid = false;
	}

	/**
	 * The user id is set before building because the activity reads it during setup. The wait ends
	 * once OrderFragment, the start page, fills the container.
	 */
	private void open(int userId) throws Exception {
		Constant.userId = userId;
		controller = Robolectric.buildActivity(BusTickets_Home_Activity.class, new Intent()).setup();
		home = controller.get();
		waitFor(() -> content() instanceof OrderFragment);
	}

	private static void idle() {
		// Advances the paused main looper clock by 100 ms, which runs tasks due in that window.
		// Each click calls it so that work posted by the click has run before the next lookup or
		// assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		Robo.waitFor(100, condition);
	}

	private Fragment content() {
		// Null until a fragment is attached, so the isInstance checks in goTo stay false until
		// then.
		return home.getFragmentManager().findFragmentById(R.id.bus_tickets_content);
	}

	private void goTo(Class<?> page) throws Exception {
		// isInstance on null is false, so this keeps waiting through the moment when the old page
		// has left and the new one has not yet been attached.
		waitFor(() -> page.isInstance(content()));
		// One extra idle after the switch lets the new fragment finish laying out and posting its
		// work before the caller looks up its views.
		idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// The cast is unchecked, so a wrong T fails with ClassCastException where the caller
		// assigns the result, not here.
		return (T) home.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private ListView list() {
		// Looked up afresh on each call, so after a page change it returns the new page's list. A
		// ListView held in a local variable keeps pointing at the page it came from.
		return view(android.R.id.list);
	}

	/** Index in the list (header included) of the first row whose item's text contains part. */
	private int row(ListView list, String part) throws Exception {
		// The adapter fills after a network reply, so this first waits until some row matches.
		// getCount includes the header row.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(item(list, i)).contains(part)) {
					return true;
				}
			}
			return false;
		});
		// The loop has no upper bound; it stops at the first match, which the wait above has just
		// seen. Example: with a header at 0 and K1201 and K1203 as the first two buses, row(list,
		// "K1203") returns 2.
		for (int i = 0;; i++) {
			if (String.valueOf(item(list, i)).contains(part)) {
				return i;
			}
		}
	}

	/**
	 * Turns a row item into the text that row and the tests match against. A contact gives its
	 * name and a bus gives its bus number. An order gives its ticket number, a space and its bus
	 * number. Anything else goes through String.valueOf, so a null header item becomes "null".
	 * Example: order 201405010003 on K4101 gives "201405010003 K4101", which a search for either
	 * part finds and startsWith on the order number matches.
	 */
	private static String item(ListView list, int i) {
		Object o = list.getAdapter().getItem(i);
		if (o instanceof ContactEntity) {
			return ((ContactEntity) o).getName();
		}
		if (o instanceof BusDataEntity) {
			return ((BusDataEntity) o).getBusNumber();
		}
		return o instanceof BusTicketEntity ? ((BusTicketEntity) o).getTicketNumber() + " " + ((BusTicketEntity) o).getBusNumber()
				: String.valueOf(o);
	}

	private void clickRow(ListView list, int i) {
		// No row view is passed, only the position and the adapter's id for that position, which
		// reach the list's item click listener.
		list.performItemClick(null, i, list.getItemIdAtPosition(i));
		idle();
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none. Without this, the latest dialog would keep matching
		// after answerAlert closed it.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void waitAlert(String message) throws Exception {
		// Waits up to 10 seconds (10_000_000_000 ns). Between checks it idles the looper and
		// sleeps 20 ms so background requests can finish. The final assertEquals makes a timeout
		// fail with both the expected and the actual message.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!message.equals(alert()) && System.nanoTime() < end) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(message, alert());
	}

	private static void answerAlert(int which) {
		// Acts on the latest dialog whether or not it is still showing; if no dialog was ever
		// shown, this throws NullPointerException.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** My orders (tab) -> a list of orders. */
	private void myOrders(int tile) throws Exception {
		click(R.id.bus_tickets_tabbar_myorder_layout);
		goTo(MyOrderDashboardFragment.class);
		// For the unpaid money tile only, this waits until the tile's count text is visible before
		// clicking it.
		if (tile == R.id.bus_tickets_myorder_money_layout) {
			waitFor(() -> view(R.id.bus_tickets_myorder_money_text).getVisibility() == View.VISIBLE);
		}
		click(tile);
		goTo(MyOrderListFragment.class);
	}

	// ---------- Route and date, the day's buses ----------

	/** On the order page: from 苏州汽车北站 (city, then station) to 上海. */
	private void route() throws Exception {
		// The departure end is chosen in two list steps on one page. After the city click, list()
		// returns the station list in the same CityChoiceFragment. The destination is typed, not
		// picked.
		click(R.id.bus_tickets_from);
		goTo(CityChoiceFragment.class);
		clickRow(list(), row(list(), "苏州"));
		clickRow(list(), row(list(), "苏州汽车北站"));
		goTo(OrderFragment.class);
		((EditText) view(R.id.bus_tickets_to_edit)).setText("上海");
	}

	@Test
	public void j01_chooseRouteAndDateThenListBuses() throws Exception {
		open(0);
		// the page and the tab bar below the title bar are on screen
		Rect tabbar = new Rect();
		// getGlobalVisibleRect returns true and a height equal to the bar's full height only if no
		// part of the tab bar is clipped off screen.
		assertTrue(((View) view(R.id.bus_tickets_content)).getHeight() > 0 && ((View) view(R.id.bus_tickets_tabbar_layout)).getGlobalVisibleRect(tabbar)
				&& tabbar.height() == ((View) view(R.id.bus_tickets_tabbar_layout)).getHeight());
		route();
		assertEquals("苏州汽车北站", text(R.id.bus_tickets_from));
		click(R.id.bus_tickets_day);
		goTo(DayChoiceFragment.class);
		clickRow(list(), 1);
		goTo(OrderFragment.class);
		click(R.id.bus_tickets_query);
		goTo(OrderBusDataListFragment.class);
		assertEquals("苏州汽车北站 - 上海", text(R.id.bus_tickets_navbar_title));
		ListView buses = list();
		// Both runs must be listed. The K1203 row view is built with a null convertView so its
		// seat count and flag can be read without scrolling.
		int k1203 = row(buses, "K1203");
		row(buses, "K1201");
		View rowView = buses.getAdapter().getView(k1203, null, buses);
		assertEquals("余票 ：8", ((TextView) rowView.findViewById(R.id.bus_tickets_count)).getText().toString());
		assertEquals(View.VISIBLE, rowView.findViewById(R.id.bus_tickets_flag).getVisibility());
		// the station list was cached: a new page loads it from the file
		open(0);
		// A second activity must end up with two cities, the first holding two stations, read back
		// from the file the first visit cached.
		waitFor(() -> home.getActionData().getStations().size() == 2
				&& home.getActionData().getStations().get(0).getStations().size() == 2);
	}

	@Test
	public void j02_dayButtonsAndHistory() throws Exception {
		open(0);
		// A query with no departure chosen is refused with an alert before any request is made.
		click(R.id.bus_tickets_query);
		waitAlert("请选择出发地");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		route();
		click(R.id.bus_tickets_query);
		goTo(OrderBusDataListFragment.class);
		// the queried route is kept in the history of a new page
		open(0);
		// The first history row restores both ends of the route queried before the reopen.
		clickRow(view(R.id.bus_tickets_history), 0);
		assertEquals("苏州汽车北站", text(R.id.bus_tickets_from));
		assertEquals("上海", text(R.id.bus_tickets_to_edit));
		click(R.id.bus_tickets_query);
		goTo(OrderBusDataListFragment.class);
		// today's runs may have left already
		waitFor(() -> view(R.id.bus_tickets_order_empty).getVisibility() == View.VISIBLE || list().getAdapter().getCount() > 1);
		// today: no earlier day
		click(R.id.bus_tickets_day_pre_month_button);
		waitAlert("对不起，不可以选择过期的车票，谢谢！");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		click(R.id.bus_tickets_day_next_month_button);
		// The next button loads another day's buses. Once loading ends, K1201 is listed and the
		// earlier day button is enabled, because that day is no longer the first one allowed.
		waitFor(() -> !home.isInWaiting());
		row(list(), "K1201");
		assertTrue(view(R.id.bus_tickets_day_pre_month_button).isEnabled());
	}

	// ---------- Fill the order, pick passengers, submit ----------

	private void orderPage(int userId) throws Exception {
		// Picks the day before the route here, unlike j01. It ends on the order form for K1201.
		open(userId);
		click(R.id.bus_tickets_day);
		goTo(DayChoiceFragment.class);
		clickRow(list(), 1);
		goTo(OrderFragment.class);
		route();
		click(R.id.bus_tickets_query);
		goTo(OrderBusDataListFragment.class);
		clickRow(list(), row(list(), "K1201"));
		goTo(OrderBusDataFragment.class);
	}

	@Test
	public void j03_fillOrderWithPassengersChildAndInsuranceAndSubmit() throws Exception {
		// User 1003 has the saved passenger 王五 that the contact choice lists.
		orderPage(1003);
		// The submit bar stays hidden until at least one passenger is on the order.
		assertEquals(View.GONE, view(R.id.bus_tickets_last_btn).getVisibility());
		click(R.id.bus_tickets_contact);
		goTo(ContactChoiceFragment.class);
		clickRow(list(), row(list(), "王五"));
		click(R.id.bus_tickets_contact_choice_ok);
		goTo(OrderBusDataFragment.class);
		assertEquals(View.VISIBLE, view(R.id.bus_tickets_last_btn).getVisibility());
		assertEquals("￥40.0", text(R.id.bus_tickets_totalprice));
		// The first click lowers the total by 2.0, from 40.0 to 38.0. The second click restores
		// 40.0, and the pay page then shows the insurance as bought.
		click(R.id.bus_ticket_check);
		assertEquals("￥38.0", text(R.id.bus_tickets_totalprice));
		click(R.id.bus_ticket_check);
		// With one passenger one child is allowed, so a single plus reaches the limit and disables
		// the button.
		click(R.id.bus_tickets_plus);
		assertEquals("1", text(R.id.bus_tickets_choice));
		assertFalse(view(R.id.bus_tickets_plus).isEnabled());
		click(R.id.bus_tickets_submit);
		goTo(OrderBusDataPayFragment.class);
		assertEquals("苏州汽车北站 - 上海", text(R.id.bus_tickets_stations));
		assertEquals("1 张", text(R.id.bus_tickets_choice));
		assertEquals("已购买", text(R.id.bus_ticket_insurance));
		assertEquals("￥ 40.0", text(R.id.bus_tickets_totalprice));
	}

	@Test
	public void j04_childCountLimits() throws Exception {
		orderPage(1003);
		click(R.id.bus_tickets_contact);
		goTo(ContactChoiceFragment.class);
		clickRow(list(), row(list(), "王五"));
		click(R.id.bus_tickets_contact_choice_ok);
		goTo(OrderBusDataFragment.class);
		// minus at 0 and a typed count above the passengers are refused
		click(R.id.bus_tickets_minus);
		waitAlert("对不起，票数不能小于1张，谢谢");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		((EditText) view(R.id.bus_tickets_choice)).setText("2");
		idle();
		// A typed count of 2 with one passenger raises the alert and resets the field to 0.
		waitAlert("对不起，当前车次余票数已不足，谢谢");
		assertEquals("0", text(R.id.bus_tickets_choice));
		// deleting the only passenger hides submit again
		((View) view(R.id.bus_tickets_contact_list)).findViewById(R.id.bus_ticket_contact_del).performClick();
		idle();
		assertEquals(View.GONE, view(R.id.bus_tickets_last_btn).getVisibility());
	}

	// ---------- Review, promotion, pay ----------

	private void payPage() throws Exception {
		// User 1001's unpaid order 201405010003 is opened through the unpaid money tile.
		open(1001);
		myOrders(R.id.bus_tickets_myorder_money_layout);
		clickRow(list(), row(list(), "201405010003"));
		goTo(OrderBusDataPayFragment.class);
	}

	@Test
	public void j05_reviewUnpaidOrder() throws Exception {
		payPage();
		assertEquals("苏州汽车北站 - 上海", text(R.id.bus_tickets_stations));
		assertEquals("未申请携带免费儿童", text(R.id.bus_tickets_child));
		assertEquals("￥ 37.0", text(R.id.bus_tickets_totalprice));
		assertEquals("已购买", text(R.id.bus_ticket_insurance));
		// Submit is enabled for an unpaid order, which j06 and j07 rely on to reach the promotion
		// page.
		assertTrue(view(R.id.bus_tickets_submit).isEnabled());
	}

	@Test
	public void j06_choosePromotion() throws Exception {
		payPage();
		click(R.id.bus_tickets_submit);
		goTo(OrderActionFragment.class);
		ListView actions = view(R.id.action_list);
		// Waits for more than one promotion row, then picks row 0, which lowers the sum by 2.0,
		// from 37.0 to 35.0.
		waitFor(() -> actions.getAdapter().getCount() > 1);
		assertEquals("37.0元", text(R.id.tv_pay_money_sum));
		actions.getAdapter().getView(0, null, actions).performClick();
		assertEquals("35.0元", text(R.id.tv_pay_money_sum));
		click(R.id.btn_pay_next);
		goTo(OrderBusDataLastPayFragment.class);
		// The method list must show six entries; the first is selected by default, as the heading
		// text confirms.
		waitFor(() -> ((View) view(R.id.bank_list_ll)).isShown() && ((android.view.ViewGroup) view(R.id.bank_list_ll)).getChildCount() == 6);
		assertEquals("35.0元", text(R.id.tv_pay_money_sum));
		assertEquals("使用支付宝快捷支付", text(R.id.tv_choose_whichpay));
		// the payment SDK's hub asks for the discounted amount (its session starts anew, as in a new process)
		com.lanvelix.cbframework.CBFramework.initialization(home.getApplication());
		((android.view.ViewGroup) view(R.id.bank_list_ll)).getChildAt(5).findViewById(R.id.pay_choose).performClick();
		click(R.id.bus_tickets_order_paylast_moviegetorder);
		// Paying starts another activity. Only after that does the test log in to the payment hub
		// and read the amount, formatted with two decimals.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		MainPayActivity hub = CyberPayTest.login(home, "13800000001", "abc12345");
		assertEquals("35.00元", Robo.text(hub, R.id.txt_je_content));
	}

	@Test
	public void j07_payWithEachMethodUnpaid() throws Exception {
		payPage();
		click(R.id.bus_tickets_submit);
		goTo(OrderActionFragment.class);
		click(R.id.btn_pay_next);
		goTo(OrderBusDataLastPayFragment.class);
		android.view.ViewGroup banks = view(R.id.bank_list_ll);
		waitFor(() -> banks.getChildCount() == 6);
		// The same pay button is reused while the tests switch methods by clicking entries 1 to 5
		// in turn; entry 0 is the default and needs no click.
		View pay = view(R.id.bus_tickets_order_paylast_moviegetorder);
		// Alipay quick: not completed
		pay.performClick();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// A payment that did not complete leaves the button enabled so another method can be
		// tried.
		assertTrue(pay.isEnabled());
		// Alipay web: its pay page opens
		banks.getChildAt(1).findViewById(R.id.pay_choose).performClick();
		pay.performClick();
		idle();
		// getNextStartedActivity removes the intent from the queue, so later checks see only
		// activities started after it.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(BaseAdWeb.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL").endsWith("orderNo=4201405010003"));
		// UnionPay: a trade number, but no plugin installed
		banks.getChildAt(2).findViewById(R.id.pay_choose).performClick();
		pay.performClick();
		// The trade number is stored on the order held by the home activity, where the wait finds
		// it.
		waitFor(() -> "201201405010003".equals(home.getActionData().getBusDataOrder().getBusTicket().getTransactionNumber()));
		// WeChat: confirmed on return, the order is still unpaid
		banks.getChildAt(3).findViewById(R.id.pay_choose).performClick();
		pay.performClick();
		// The static flag is set once the payment starts. pause then resume stands for coming back
		// from another app, and the confirmation alert must then appear.
		waitFor(() -> Constant.isStartWxPay);
		controller.pause().resume();
		waitAlert("订单确认中，请稍后在【我的订单】里核实您的订单信息！");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		// CCB: its pay page, then the same confirmation
		banks.getChildAt(4).findViewById(R.id.pay_choose).performClick();
		pay.performClick();
		idle();
		assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("URL").contains("pay/ccb/wap?orderNo=4201405010003"));
		controller.pause().resume();
		waitAlert("订单确认中，请稍后在【我的订单】里核实您的订单信息！");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		// CITIC: the bank's order number goes to the payment SDK
		banks.getChildAt(5).findViewById(R.id.pay_choose).performClick();
		pay.performClick();
		// Each poll takes one started intent off the queue until one carries data with an order
		// number field beginning with CP.
		waitFor(() -> {
			Intent next = shadowOf(home).getNextStartedActivity();
			return next != null && next.getStringExtra("data").contains("\"ORDERNO\":\"CP");
		});
		// Calls the registered payment listener directly with result code 03, which must show the
		// cancel alert.
		com.lanvelix.cyberpay.assist.common.Parameters.mCyberPayListener.onPayEnd("03");
		waitAlert("支付取消");
	}

	// ---------- Balance: a paid order shows its ticket ----------

	@Test
	public void j08_balancePaymentShowsTicket() throws Exception {
		// User 1003's unpaid K4101 order is paid from a balance of 12.0.
		open(1003);
		myOrders(R.id.bus_tickets_myorder_money_layout);
		clickRow(list(), row(list(), "K4101"));
		goTo(OrderBusDataPayFragment.class);
		click(R.id.bus_tickets_submit);
		goTo(OrderActionFragment.class);
		click(R.id.btn_pay_next);
		goTo(OrderBusDataLastPayFragment.class);
		waitFor(() -> ((android.view.ViewGroup) view(R.id.bank_list_ll)).getChildCount() == 6
				&& text(R.id.tv_all_balance_money).equals("（可用余额12.0元）"));
		click(R.id.pay_by_balance_choose);
		assertEquals("使用余额：12.0元", text(R.id.tv_use_balance_money));
		((EditText) view(R.id.pay_choosebank_paypwd_edit)).setText("246810");
		click(R.id.pay_choosebank_paypwd_btn);
		// After the password is confirmed, its button is disabled.
		assertFalse(view(R.id.pay_choosebank_paypwd_btn).isEnabled());
		// declined first, then paid
		click(R.id.bus_tickets_order_paylast_moviegetorder);
		waitFor(() -> "余额支付失败，请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()));
		backend.BusTicketServer.paid = true;
		click(R.id.bus_tickets_order_paylast_moviegetorder);
		goTo(OrderTicketDetailFragment.class);
		assertEquals("票 号：320500201405010005", text(R.id.bus_tickets_barcode));
		assertEquals("昆山汽车客运站 - 上海", text(R.id.bus_tickets_stations));
		assertEquals("￥ 18 (未购买保险)", text(R.id.bus_tickets_price));
		// The ticket was paid without insurance, so the policy button is hidden.
		assertEquals(View.GONE, view(R.id.bus_ticket_bao).getVisibility());
		// the ticket's left key goes back to the order page
		home.onBackPressed();
		goTo(OrderFragment.class);
	}

	// ---------- Ticket detail, insurance policies, barcode, mail ----------

	@Test
	public void j09_ticketDetailPoliciesBarcodeAndMail() throws Exception {
		open(1001);
		// The tickets tile lists orders, and order 201405010001 opens its ticket detail directly.
		myOrders(R.id.bus_tickets_myorder_tickets);
		clickRow(list(), row(list(), "201405010001"));
		goTo(OrderTicketDetailFragment.class);
		assertEquals("3 张 (全票2张  免费儿童票1张)", text(R.id.bus_tickets_count));
		assertEquals("1号 2号", text(R.id.bus_tickets_bussite));
		click(R.id.bus_tickets_navbar_right_button);
		// The started intent carries the mail intent under EXTRA_INTENT, and the subject is read
		// from there.
		Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("汽车票 苏州汽车北站 - 上海", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		click(R.id.bus_ticket_bao);
		goTo(OrderBaoxianDataFragment.class);
		// Row 1 is the second row, whose view shows that policy's holder and policy number.
		View policy = list().getAdapter().getView(1, null, list());
		assertEquals("李梅", ((TextView) policy.findViewById(R.id.bus_tickets_name)).getText().toString());
		assertEquals("PA2014050100012", ((TextView) policy.findViewById(R.id.bus_tickets_phone)).getText().toString());
		home.onBackPressed();
		goTo(OrderTicketDetailFragment.class);
		click(R.id.bus_tickets_barcode);
		goTo(OrderShowBarcodeFragment.class);
		// A drawable on the image view shows that the barcode was rendered.
		assertNotNull(((android.widget.ImageView) view(R.id.bus_tickets_barcode)).getDrawable());
		click(R.id.bus_tickets_save);
		waitAlert("你的车票已保存到手机像册");
	}

	// ---------- Dashboard, my orders, delete ----------

	@Test
	public void j10_myOrdersNeedLoginThenDashboard() throws Exception {
		open(0);
		click(R.id.bus_tickets_tabbar_myorder_layout);
		// Logged out, the my orders tab starts LoginActivity instead of opening the dashboard.
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is run as its own activity. Its result is then handed back to home,
		// because Robolectric does not carry results between activities.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) activity.findViewById(R.id.personal_login_username)).setText("zhangsan");
		((EditText) activity.findViewById(R.id.personal_login_password)).setText("123456");
		activity.findViewById(R.id.personal_login_submit).performClick();
		waitFor(activity::isFinishing);
		shadowOf(home).receiveResult(login, android.app.Activity.RESULT_OK, null);
		goTo(MyOrderDashboardFragment.class);
		waitFor(() -> view(R.id.bus_tickets_myorder_pay_text).getVisibility() == View.VISIBLE);
		assertEquals("1", text(R.id.bus_tickets_myorder_money_text));
		assertEquals("1", text(R.id.bus_tickets_myorder_pay_text));
		click(R.id.bus_tickets_myorder_pay_layout);
		goTo(MyOrderListFragment.class);
		// The unpaid orders tile lists 201405010002 at row 1, and the list has 3 rows in all.
		assertEquals(1, row(list(), "201405010002"));
		assertEquals(3, list().getAdapter().getCount());
		// back on the dashboard the orders are counted once again, not added to the old counts
		home.onBackPressed();
		goTo(MyOrderDashboardFragment.class);
		waitFor(() -> view(R.id.bus_tickets_myorder_pay_text).getVisibility() == View.VISIBLE);
		assertEquals("1", text(R.id.bus_tickets_myorder_pay_text));
	}

	@Test
	public void j11_orderListAndDelete() throws Exception {
		open(1001);
		myOrders(R.id.bus_tickets_myorder_tickets);
		ListView orders = list();
		int done = row(orders, "201405010002");
		// the cancelled order is not listed
		for (int i = 0; i < orders.getAdapter().getCount(); i++) {
			assertFalse(item(orders, i).startsWith("201405010004"));
		}
		// Lays out the list's child views so getChildAt works. A child index is the adapter
		// position minus the first visible position.
		shadowOf(orders).populateItems();
		View cell = orders.getChildAt(done - orders.getFirstVisiblePosition());
		// The swipe runs at the row's vertical centre, from 90% of its width to 10%, which is
		// right to left.
		float y = cell.getTop() + cell.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		float x = cell.getWidth();
		// a swipe on the blank area below the rows selects nothing
		float blank = orders.getChildAt(orders.getChildCount() - 1).getBottom() + 5f;
		assertTrue(blank < orders.getHeight());
		orders.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x * 0.9f, blank, 0));
		orders.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x * 0.1f, blank, 0));
		orders.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x * 0.9f, y, 0));
		orders.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x * 0.1f, y, 0));
		idle();
		// Lays out again so the child fetched below reflects the row's state after the swipe.
		shadowOf(orders).populateItems();
		View delete = orders.getChildAt(done - orders.getFirstVisiblePosition()).findViewById(R.id.but_tickets_myorder_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		waitAlert("你确认要删除当前订单吗？");
		// Taken before confirming, so the wait can expect exactly one row fewer.
		int before = orders.getAdapter().getCount();
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> orders.getAdapter().getCount() == before - 1);
		// gone on the server too
		open(1001);
		myOrders(R.id.bus_tickets_myorder_tickets);
		row(list(), "201405010001");
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			assertFalse(item(list(), i).startsWith("201405010002"));
		}
	}

	// ---------- Passengers ----------

	@Test
	public void j12_managePassengers() throws Exception {
		open(1002);
		click(R.id.bus_tickets_tabbar_myorder_layout);
		goTo(MyOrderDashboardFragment.class);
		click(R.id.bus_tickets_myorder_contact);
		goTo(MyOrderContactFragment.class);
		click(R.id.bus_tickets_contact_submit);
		assertEquals(View.VISIBLE, view(R.id.bus_tickets_contact_add_layout).getVisibility());
		// Each case holds a name, an ID number, a phone number and the alert it must raise. The
		// last case has a valid name and ID, so after the loop only the phone needs correcting.
		String[][] bad = { { "Li", "320501199001011234", "13811112222", "请输入有效姓名！" },
				{ "李四", "32050119900101123", "13811112222", "请输入有效证件号码！" },
				{ "李四", "320501199001011234", "23811112222", "手机号码无效，请重新输入！" } };
		for (String[] b : bad) {
			((EditText) view(R.id.bus_tickets_name_add)).setText(b[0]);
			((EditText) view(R.id.bus_tickets_personid_add)).setText(b[1]);
			((EditText) view(R.id.bus_tickets_phone_add)).setText(b[2]);
			click(R.id.bus_tickets_contact_ok);
			waitAlert(b[3]);
			answerAlert(DialogInterface.BUTTON_POSITIVE);
		}
		((EditText) view(R.id.bus_tickets_phone_add)).setText("13811112222");
		click(R.id.bus_tickets_contact_ok);
		row(list(), "李四");
		assertEquals(View.GONE, view(R.id.bus_tickets_contact_add_layout).getVisibility());
		// the same ID again is refused
		click(R.id.bus_tickets_contact_submit);
		((EditText) view(R.id.bus_tickets_name_add)).setText("李小四");
		((EditText) view(R.id.bus_tickets_personid_add)).setText("320501199001011234");
		((EditText) view(R.id.bus_tickets_phone_add)).setText("13811113333");
		click(R.id.bus_tickets_contact_ok);
		waitAlert("该乘车人已存在，请使用不同的姓名和证件！");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		click(R.id.bus_tickets_contact_cancel);
		// edit, then delete
		ListAdapter adapter = list().getAdapter();
		// Row 1 is 李四, the passenger just added. The edit form opens with that passenger's fields,
		// so only the phone is changed.
		adapter.getView(1, null, list()).findViewById(R.id.bus_tickets_contact_edit).performClick();
		((EditText) view(R.id.bus_tickets_phone_add)).setText("13899998888");
		click(R.id.bus_tickets_contact_ok);
		waitFor(() -> view(R.id.bus_tickets_contact_add_layout).getVisibility() == View.GONE);
		// Reopening reads the passengers back, which shows the edited phone was saved.
		open(1002);
		click(R.id.bus_tickets_tabbar_myorder_layout);
		goTo(MyOrderDashboardFragment.class);
		click(R.id.bus_tickets_myorder_contact);
		goTo(MyOrderContactFragment.class);
		row(list(), "李四");
		View contact = list().getAdapter().getView(1, null, list());
		assertEquals("13899998888", ((TextView) contact.findViewById(R.id.bus_tickets_phone)).getText().toString());
		contact.findViewById(R.id.bus_tickets_contact_del).performClick();
		waitAlert("你确认要删除当前选择的联系人吗？");
		answerAlert(DialogInterface.BUTTON_POSITIVE);
		// After the delete the list holds one row.
		waitFor(() -> list().getAdapter().getCount() == 1);
	}

	// ---------- Help, share ----------

	@Test
	public void j13_help() throws Exception {
		open(0);
		// Both help topics open the same HelpContentFragment. They are told apart by the
		// navigation bar title.
		click(R.id.bus_tickets_tabbar_kb_layout);
		goTo(HelpDashboardFragment.class);
		click(R.id.bus_tickets_kb_promption);
		goTo(HelpContentFragment.class);
		assertEquals("购票须知", text(R.id.bus_tickets_navbar_title));
		assertTrue(text(R.id.bus_tickets_kb_content).contains("30分钟内完成支付"));
		home.onBackPressed();
		goTo(HelpDashboardFragment.class);
		click(R.id.bus_tickets_kb_quide);
		goTo(HelpContentFragment.class);
		assertEquals("购票流程", text(R.id.bus_tickets_navbar_title));
	}

	@Test
	public void j14_shareRun() throws Exception {
		orderPage(1003);
		click(R.id.bus_tickets_navbar_right_button);
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The date in the text varies from run to run, so the pattern allows any date. The time,
		// run number and price are fixed.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("苏州汽车北站 - 上海  \\d{4}-\\d\\d-\\d\\d 07:30  班次 K1201  ￥38.0"));
	}
}
