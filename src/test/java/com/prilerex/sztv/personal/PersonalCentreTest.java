/*
 * Exercises the personal centre reached after a real login: the hub's user info, logout, the
 * collection screen and its offline copies, the monthly recharge statement, recharge and pay
 * methods, a paid recharge result, and mobile binding. Most tests start from hub(), which logs in,
 * builds PersonalMainActivity with an Intent sent from the login activity, and waits until the
 * name shows. Screens opened by clicks are taken with Robo.follow. Offline storage is checked by
 * counting rows in the app's SQLite tables through rows(). Different accounts are used so that
 * each test sees its own collection and balance.
 */
package com.prilerex.sztv.personal;

import static com.prilerex.sztv.Robo.follow;
import static com.prilerex.sztv.Robo.login;
import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.mainPage.TipActivity;
import com.prilerex.sztv.news.NewsContentActivity;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.personal.activity.PersonalMainActivity;
import com.prilerex.sztv.personal.activity.PersonalMobileBundActivity;
import com.prilerex.sztv.personal.activity.PersonalMyBillDetailActivity;
import com.prilerex.sztv.personal.activity.PersonalMyCollectionActivity;
import com.prilerex.sztv.personal.activity.PersonalPayActivity;
import com.prilerex.sztv.personal.wiget.HeaderListView;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.StaticMethod;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre, entered as the main page does after a login through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	/** Logs in through LoginActivity, then opens the hub with the main page's Intent once its info shows. */
	static PersonalMainActivity hub(String user, String password) throws Exception {
		LoginActivity login = login(user, password);
		PersonalMainActivity hub = Robolectric.buildActivity(PersonalMainActivity.class,
				new Intent(login, PersonalMainActivity.class)).setup().get();
		// The name text signals that the user info request has returned. Callers read the phone,
		// money and collection count right after, so returning any earlier would race the load.
		waitFor(() -> text(hub, R.id.personal_main_name).equals(user));
		return hub;
	}

	/**
	 * Opens a fresh readable database through DatabaseHelper on every call and closes it in
	 * finally, so waitFor lambdas can poll it repeatedly. The count comes from
	 * DatabaseUtils.queryNumEntries.
	 */
	static long rows(Activity a, String table) {
		SQLiteDatabase db = new DatabaseHelper(a).getReadableDatabase();
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	@Test
	public void hubShowsTheUsersInfo() throws Exception {
		PersonalMainActivity hub = hub("zhangsan", "123456");
		assertEquals("13812345678", text(hub, R.id.personal_main_phone));
		assertEquals("35.50元", text(hub, R.id.personal_main_money));
		assertEquals("4", text(hub, R.id.personal_main_collection_num));
		// This flag is read from the static Constant.userInfo that the hub load fills, not from a
		// view.
		assertEquals("0", Constant.userInfo.getReset_secret_question());
	}

	@Test
	public void logoutClearsTheLogin() throws Exception {
		PersonalMainActivity hub = hub("lisi", "lisi2014");
		hub.findViewById(R.id.personal_main_logout).performClick();
		// The logout click only opens a confirmation. Clicking its positive button and then idling
		// the main looper is what finishes the hub and clears both the static userId and the
		// stored userId preference.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.isFinishing());
		assertEquals(0, Constant.userId);
		assertFalse(StaticMethod.getSharedPreferences(hub).contains("userId"));
	}

	@Test
	public void collectionShowsThreeGroupsAndStoresOfflineCopies() throws Exception {
		PersonalMainActivity hub = hub("zhangsan", "123456");
		hub.findViewById(R.id.personal_main_collection).performClick();
		PersonalMyCollectionActivity store = follow(hub, PersonalMyCollectionActivity.class);
		// Opening the collection also starts TipActivity with type 7. Its intent is taken here,
		// before the list loads, while it is still the next started activity.
		Intent tip = shadowOf(store).getNextStartedActivity();
		assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals(7, tip.getIntExtra("type", 0));
		// zhangsan has 2 news items, 1 image and 1 video. Group 0, the news group, therefore has 2
		// children, and the empty-collection panel stays hidden.
		waitFor(() -> text(store, R.id.personal_store_news).equals("2"));
		assertEquals("1", text(store, R.id.personal_store_image));
		assertEquals("1", text(store, R.id.personal_store_vedio));
		ExpandableListView list = (ExpandableListView) store.findViewById(R.id.personal_store_exlist);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(View.GONE, store.findViewById(R.id.personal_news_fav).getVisibility());
		// Offline copies are written asynchronously, so the content table is polled until both
		// news items are present before NEWS_STORE is counted.
		waitFor(() -> rows(store, "news_context_sztv") == 2);
		assertEquals(2, rows(store, "NEWS_STORE"));
		// The TYPE=1 row's NEWS_DATA must hold the stored item itself, checked here by a fragment
		// of its text.
		Cursor c = new DatabaseHelper(store).getReadableDatabase().rawQuery("SELECT NEWS_DATA FROM NEWS_STORE WHERE TYPE=1", null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(0).contains("天气预报"));
		c.close();
		// the tip, once tapped, is not shown again
		TipActivity tipActivity = Robolectric.buildActivity(TipActivity.class, tip).setup().get();
		tipActivity.findViewById(R.id.main_tip_layout).performClick();
		assertFalse(StaticMethod.getBoolean(store, "needPersonalCollectionTip", true));
	}

	@Test
	public void deletingAFavouriteReloadsWithoutDuplicateOfflineRows() throws Exception {
		PersonalMainActivity hub = hub("wangwu", "ww888");
		hub.findViewById(R.id.personal_main_collection).performClick();
		PersonalMyCollectionActivity store = follow(hub, PersonalMyCollectionActivity.class);
		waitFor(() -> rows(store, "news_context_sztv") == 2);
		ExpandableListView list = (ExpandableListView) store.findViewById(R.id.personal_store_exlist);
		// getChildView builds a new row for group 0, child 0 with no convertView, and that row's
		// delete button removes that favourite.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.personal_store_child_delete).performClick();
		waitFor(() -> text(store, R.id.personal_store_news).equals("1"));
		waitFor(() -> rows(store, "news_context_sztv") == 1);
		// The delete triggers a reload that rewrites the offline copies. Sleeping 200 ms after the
		// count first reaches 1 lets a late duplicate write land, which would push the count back
		// to 2 before the assert.
		Thread.sleep(200);
		assertEquals(1, rows(store, "news_context_sztv"));
	}

	@Test
	public void articleFavouritedInTheNewsScreenIsInTheCollectionUntilDeletedThere() throws Exception {
		PersonalMainActivity hub = hub("lisi", "lisi2014");
		// The news screen is opened directly for newsId 101, and its favourite button adds the
		// article to lisi's collection on the server.
		NewsContentActivity news = Robolectric.buildActivity(NewsContentActivity.class, new Intent(hub, NewsContentActivity.class)
				.putExtra("newsId", "101").putExtra("newsTitle", "苏州地铁四号线开通试运营").putExtra("channelName", "要闻")).setup().get();
		news.findViewById(R.id.news_content_buttom_favourite).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A new hub built from the first hub's intent reloads the count, which goes from 0 to 1.
		PersonalMainActivity again = Robolectric.buildActivity(PersonalMainActivity.class, hub.getIntent()).setup().get();
		waitFor(() -> text(again, R.id.personal_main_collection_num).equals("1"));
		again.findViewById(R.id.personal_main_collection).performClick();
		PersonalMyCollectionActivity store = follow(again, PersonalMyCollectionActivity.class);
		waitFor(() -> rows(store, "news_context_sztv") == 1);
		Cursor c = new DatabaseHelper(store).getReadableDatabase().rawQuery("SELECT news_context FROM news_context_sztv", null);
		// The offline copy must contain the article body, not only its title.
		assertTrue(c.moveToFirst() && c.getString(0).contains("沿途设站三十座"));
		c.close();
		ExpandableListView list = (ExpandableListView) store.findViewById(R.id.personal_store_exlist);
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list)
				.findViewById(R.id.personal_store_child_delete).performClick();
		waitFor(() -> text(store, R.id.personal_store_news).equals("0"));
		// The news screen is still open from before the deletion, which was made in the collection
		// screen. Its next tap must report the article as not favourited.
		news.findViewById(R.id.news_content_buttom_favourite).performClick();
		waitFor(() -> "尚未收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emptyCollectionShowsItsPanel() throws Exception {
		PersonalMainActivity hub = hub("lisi", "lisi2014");
		// lisi starts with an empty collection, so the empty panel is visible as soon as the
		// screen is created, with no wait.
		assertEquals("0", text(hub, R.id.personal_main_collection_num));
		hub.findViewById(R.id.personal_main_collection).performClick();
		PersonalMyCollectionActivity store = follow(hub, PersonalMyCollectionActivity.class);
		assertEquals(View.VISIBLE, store.findViewById(R.id.personal_news_fav).getVisibility());
	}

	@Test
	public void statementWalksMonthsAndToastsAtEitherEnd() throws Exception {
		PersonalMainActivity hub = hub("zhangsan", "123456");
		hub.findViewById(R.id.personal_main_bill).performClick();
		PersonalMyBillDetailActivity bill = follow(hub, PersonalMyBillDetailActivity.class);
		// The statement opens on the latest month, 2014-05. Its list holds one header row plus two
		// records, hence 1 + 2.
		waitFor(() -> text(bill, R.id.personal_detail_title).equals("2014-05"));
		HeaderListView list = (HeaderListView) bill.findViewById(R.id.mybill_detail_list);
		assertEquals(1 + 2, list.getListView().getAdapter().getCount());
		// Next from the latest month and previous from the earliest (2014-03) only show a toast
		// and leave the title unchanged. The walk is 05 → 04 → 03 → stays at 03 → 04.
		bill.findViewById(R.id.personal_next).performClick();
		assertEquals("没有更多充值记录了哦！", ShadowToast.getTextOfLatestToast());
		bill.findViewById(R.id.personal_pre).performClick();
		assertEquals("2014-04", text(bill, R.id.personal_detail_title));
		bill.findViewById(R.id.personal_pre).performClick();
		assertEquals("2014-03", text(bill, R.id.personal_detail_title));
		bill.findViewById(R.id.personal_pre).performClick();
		assertEquals("没有更早的充值记录哦！", ShadowToast.getTextOfLatestToast());
		assertEquals("2014-03", text(bill, R.id.personal_detail_title));
		bill.findViewById(R.id.personal_next).performClick();
		assertEquals("2014-04", text(bill, R.id.personal_detail_title));
	}

	/** Recharges the amount from the hub and opens the pay screen with the bank list loaded. */
	static PersonalPayActivity recharge(PersonalMainActivity hub, String money) throws Exception {
		((EditText) hub.findViewById(R.id.personal_main_recharge_money)).setText(money);
		hub.findViewById(R.id.personal_main_recharge).performClick();
		// The recharge click first creates an order on the server, so the pay screen starts only
		// after that reply. peek leaves the intent in place for follow to take.
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		PersonalPayActivity pay = follow(hub, PersonalPayActivity.class);
		// Six pay-method rows are expected; choose() picks among them by index 0 to 5.
		waitFor(() -> ((LinearLayout) pay.findViewById(R.id.bank_list_ll)).getChildCount() == 6);
		return pay;
	}

	/**
	 * Each row's tag holds the view that selects that pay method. Once a method is selected,
	 * btn_pay_last submits with it.
	 */
	static void choose(PersonalPayActivity pay, int index) {
		View row = ((LinearLayout) pay.findViewById(R.id.bank_list_ll)).getChildAt(index);
		((View) row.getTag()).performClick();
		pay.findViewById(R.id.btn_pay_last).performClick();
	}

	@Test
	public void rechargeReachesEachPayMethodsStandIn() throws Exception {
		PersonalMainActivity hub = hub("zhangsan", "123456");
		// With an empty amount, the click only shows a toast and starts nothing, so recharge()
		// afterwards sees only its own started activity.
		hub.findViewById(R.id.personal_main_recharge).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		PersonalPayActivity pay = recharge(hub, "50");
		assertEquals("使用支付宝快捷支付", text(pay, R.id.tv_choose_whichpay));
		// The amount "50" is shown as 50.0, the formatting of a double.
		assertEquals("50.0元", text(pay, R.id.tv_pay_money_sum));
		// Index 0 ends in the unfinished-payment toast. Indexes 1 and 4 open a web page whose URL
		// carries an order number beginning with R. Index 3 sets Constant.isStartWxPay, which is
		// cleared first so the wait proves this click set it. Index 5 starts MainPayActivity with
		// a JSON data extra whose ORDERNO is CP followed by digits.
		choose(pay, 0);
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		choose(pay, 1);
		assertTrue(follow(pay, BaseAdWeb.class).getIntent().getStringExtra("URL").contains("pay/alipay/wap?orderNo=R"));
		choose(pay, 4);
		assertTrue(follow(pay, BaseAdWeb.class).getIntent().getStringExtra("URL").contains("pay/ccb/wap?orderNo=R"));
		Constant.isStartWxPay = false;
		choose(pay, 3);
		waitFor(() -> Constant.isStartWxPay);
		choose(pay, 2);
		waitFor(() -> "银联充值".equals(ShadowToast.getTextOfLatestToast()));
		choose(pay, 5);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent citic = shadowOf(pay).getNextStartedActivity();
		assertEquals(MainPayActivity.class.getName(), citic.getComponent().getClassName());
		assertTrue(citic.getStringExtra("data").matches("\\{\"ORDERNO\":\"CP\\d+\",.*"));
	}

	@Test
	public void paidRechargeResult521RefreshesBalance() throws Exception {
		PersonalMainActivity hub = hub("lisi", "lisi2014");
		// lisi starts at 0.00元, so the later 20.00元 can only come from this recharge.
		assertEquals("0.00元", text(hub, R.id.personal_main_money));
		PersonalPayActivity pay = recharge(hub, "20");
		// The order number is read from the order model that the hub passed to the pay screen, and
		// the order is marked paid directly on the server. Result code 521 is then delivered to
		// the hub as if the pay screen had returned, and the hub must refresh the balance.
		backend.PersonalServer.payRecharge(((com.prilerex.sztv.common.model.BaseDataModel<com.prilerex.sztv.personal.model.CenterCreatedRechargeOrderModel>)
				pay.getIntent().getSerializableExtra(PersonalPayActivity.CenterCreatedRechargeOrder)).getData().getOrder_sn());
		shadowOf(hub).receiveResult(pay.getIntent(), 521, new Intent());
		waitFor(() -> text(hub, R.id.personal_main_money).equals("20.00元"));
	}

	@Test
	public void bindMobileChecksTheNumberAndIsKeptByTheServer() throws Exception {
		PersonalMainActivity hub = hub("wangwu", "ww888");
		assertEquals("未绑定", text(hub, R.id.personal_main_phone));
		hub.findViewById(R.id.personal_main_bind).performClick();
		PersonalMobileBundActivity bind = follow(hub, PersonalMobileBundActivity.class);
		((EditText) bind.findViewById(R.id.personal_bund_mobile)).setText("2370000111");
		// A 10-digit number is refused with a toast. The 11-digit number is submitted, finishes
		// the screen and sets the static Constant.userPhoneNum.
		bind.findViewById(R.id.personal_bund_submit).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.personal_bund_mobile)).setText("13700001111");
		bind.findViewById(R.id.personal_bund_submit).performClick();
		waitFor(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700001111", Constant.userPhoneNum);
		// the user centre keeps it: the next login and the hub show it
		PersonalMainActivity again = hub("wangwu", "ww888");
		// After a second full login, the number is checked in both the preferences and the hub's
		// view.
		assertEquals("13700001111", StaticMethod.getSharedPreferences(again).getString("userPhoneNum", ""));
		assertEquals("13700001111", text(again, R.id.personal_main_phone));
	}
}
