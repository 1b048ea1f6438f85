/*
 * Drives the electricity screens under Robolectric on a 480x800 dp screen, against a local backend
 * reached through the HTTP proxy port. Static state shared across tests is reset around each one:
 * @Before logs out, resets the news font size and gives the media player a known clip, and @After
 * restores the proxy port that error-path tests set to 1. openHub empties the cached news table
 * first, so each test starts without cached pages. openLookup and query lead step by step through
 * login, the household lookup and its address confirmation into the query screen. Other helpers
 * read the database, drive a button's swing animation by hand and simulate a pull-down drag.
 */
package com.prilerex.sztv.electricity;

import static com.prilerex.sztv.Robo.follow;
import static com.prilerex.sztv.Robo.login;
import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.Robo.waitFor;
import static com.prilerex.sztv.Robo.waitForFix;
import static com.prilerex.sztv.Robo.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.electricity.adapter.NewsContentAdapter;
import com.prilerex.sztv.electricity.util.LineTranslateAnimation;
import com.prilerex.sztv.electricity.util.PullAndLoadListView;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The electricity part against its server stand-in (stubs/backend/data/electricity.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ElectricityTest {
	/**
	 * Holds the backend's port, so tests that switch to port 1 can switch back mid-test and
	 * online() can restore it.
	 */
	private static String proxyPort;

	@BeforeClass
	public static void startBackend() throws Exception {
		proxyPort = String.valueOf(backend.Backend.start());
	}

	@Before
	public void setUp() {
		// Logs out before each test. The font size is reset to 1 because the reading test steps
		// the static value up to 4.
		Constant.userId = 0;
		Constant.NEWS_CONTENT_FONT_SIZE = 1;
		// the device's player knows the ding sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void online() {
		// Runs even after a failure, so port 1 never reaches the next test.
		System.setProperty("http.proxyPort", proxyPort);
	}

	/** The main page clears the cached power news, then opens the hub. */
	private static ElecNewMainActivity openHub() {
		// Clears the news cache table, so each test begins without cached pages.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("DELETE FROM ECLECTRICITY_NEWS_LIST");
		// The connection is closed before the activity opens its own database helper.
		db.close();
		return Robolectric.buildActivity(ElecNewMainActivity.class, new Intent()).setup().get();
	}

	/** Hub 用电查询; a logged-out submit asks to log in, which goes through the app's login screen. */
	private static com.prilerex.sztv.electricity.LoginActivity openLookup() throws InterruptedException {
		ElecNewMainActivity hub = openHub();
		// bt1 opens the household lookup.
		hub.findViewById(R.id.bt1).performClick();
		com.prilerex.sztv.electricity.LoginActivity lookup = follow(hub, com.prilerex.sztv.electricity.LoginActivity.class);
		// Logs in through the prompt only when no one is logged in yet. A second openLookup in the
		// same test skips this step.
		if (Constant.userId == 0) {
			lookup.findViewById(R.id.electricity_login_submit).performClick();
			// The lookup's submit raises the login prompt, and its positive button leads to the
			// login screen.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			login(lookup, "zhangsan", "123456");
		}
		return lookup;
	}

	private static void submit(Activity lookup, String number) {
		((EditText) lookup.findViewById(R.id.electricity_login_userid)).setText(number);
		lookup.findViewById(R.id.electricity_login_submit).performClick();
	}

	/** Looks a household up, confirms its address and follows into the query screen. */
	private static SearchActivity query(String number) throws InterruptedException {
		com.prilerex.sztv.electricity.LoginActivity lookup = openLookup();
		submit(lookup, number);
		// Accepts the address confirmation for the household that was looked up.
		confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work, so the lookup finishes and starts the query screen
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lookup.isFinishing());
		return follow(lookup, SearchActivity.class);
	}

	/** The address confirmation, once the lookup's progress dialog has gone. */
	private static AlertDialog confirmDialog() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请确认您的住址".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static float swingEnd(View button) {
		LineTranslateAnimation a = (LineTranslateAnimation) button.getAnimation();
		// Setting the start time to 0 and sampling at 250 ms makes the reading independent of the
		// clock. getXx then gives the x offset the swing has reached.
		a.setStartTime(0);
		a.getTransformation(250, new Transformation());
		return a.getXx();
	}

	/**
	 * Opens and closes the database and the cursor on every call, so it also sees rows the app
	 * wrote through its own connection.
	 */
	private static int rows(String sql, String... args) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private static Button deleteButton(ListView accounts) {
		// Builds row 0 anew each time, so the button reflects the adapter's current state.
		return (Button) accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.electricity_account_item_delete);
	}

	private static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at y = 10 and moves in 50 px steps from 60 to 410, ending 400 px lower.
		// All events share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	// A shake swings the four buttons, shrinking each 500 ms tick; a press on the bell stops them; the buttons open the four screens.
	@Test
	public void hubShakeSwingsUntilBellPressedAndButtonsOpenScreens() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ElecNewMainActivity hub = openHub();
		waitFor(() -> StaticMethod.getSharedPreferences(hub).getString("electricity_channel_list", "").contains("电力要闻"));

		// A reading of gravity alone, with z at 9.8, does not start a swing. The stronger x and y
		// reading below does.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, hub.findViewById(R.id.bt1).getAnimation());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 18, 6, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		// Right after the shake, bt1, bt2 and bt3 reach -90, -108 and -126. Each button's swing is
		// 18 px wider than the one before.
		assertEquals(-90f, swingEnd(hub.findViewById(R.id.bt1)), 0.01);
		assertEquals(-108f, swingEnd(hub.findViewById(R.id.bt2)), 0.01);
		assertEquals(-126f, swingEnd(hub.findViewById(R.id.bt3)), 0.01);
		// One 500 ms tick later bt1 has swung back to 80, a smaller reach than its 90.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(80f, swingEnd(hub.findViewById(R.id.bt1)), 0.01);

		// A touch down on the hub stops the swing, and bt4 then rests at 0.
		hub.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, swingEnd(hub.findViewById(R.id.bt4)), 0.01);
		Object stopped = hub.findViewById(R.id.bt1).getAnimation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The animation object has not changed after 1.5 s, which shows that no new swing started.
		assertTrue("no swing after the bell", stopped == hub.findViewById(R.id.bt1).getAnimation());

		hub.findViewById(R.id.bt1).performClick();
		Intent lookup = shadowOf(hub).getNextStartedActivity();
		assertEquals(com.prilerex.sztv.electricity.LoginActivity.class.getName(), lookup.getComponent().getClassName());
		// The lookup is opened with a type extra of 0.
		assertEquals(0, lookup.getIntExtra("type", -1));
		int[] buttons = { R.id.bt2, R.id.bt3, R.id.bt4 };
		Class<?>[] screens = { NewsListActivity.class, NoticeNewActivity.class, SitelistActivity.class };
		// bt2, bt3 and bt4 open the news list, the notices and the service sites, in that order.
		for (int i = 0; i < 3; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// The household number must be 1-10 characters and known; a confirmed address binds it and opens the query screen.
	@Test
	public void lookupChecksNumberThenBindsConfirmedHousehold() throws Exception {
		com.prilerex.sztv.electricity.LoginActivity lookup = openLookup();
		// openLookup has logged in as user 1001.
		assertEquals(1001, Constant.userId);
		// Spaces alone count as an empty number.
		submit(lookup, "   ");
		assertEquals("户号不能为空", ShadowToast.getTextOfLatestToast());
		// An 11-character number is refused, and the field is cleared.
		submit(lookup, "32050010011");
		assertEquals("户号不能超过10位", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(lookup, R.id.electricity_login_userid));
		submit(lookup, "3205009999");
		waitForToast("户号不存在，请核对后重新输入");

		// The surrounding spaces are trimmed, and the query screen receives 3205001001 without
		// them.
		submit(lookup, " 3205001001 ");
		AlertDialog dialog = confirmDialog();
		assertEquals("苏州市姑苏区人民路1001号3幢201室", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = shadowOf(lookup).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("3205001001", search.getStringExtra(SearchActivity.BUNDLE_KEY));
		assertTrue(lookup.isFinishing());
		// the binding goes to the user's accounts on the server
		waitFor(() -> com.prilerex.sztv.electricity.util.RestService.selectaccount().getData().stream()
				.anyMatch(m -> "3205001001".equals(m.getAccount())));
	}

	// Pay records and bills of the household open their details; 欠费明细 lists the queried household's arrears.
	@Test
	public void queryShowsPayRecordsBillsAndArrears() throws Exception {
		SearchActivity search = query("3205001001");
		ListView list = (ListView) search.findViewById(R.id.electricity_search_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2014-05-20  缴费100.00元", list.getAdapter().getItem(0));
		// The first pay record splits into a fee of 98.60 and a penalty of 1.40, adding up to
		// 100.00.
		shadowOf(list).performItemClick(0);
		PayRecordDetailActivity pay = follow(search, PayRecordDetailActivity.class);
		assertEquals("98.60", text(pay, R.id.electricity_pay_record_detail_fee));
		assertEquals("1.40", text(pay, R.id.electricity_pay_record_detail_punishment));
		assertEquals("100.00", text(pay, R.id.electricity_pay_record_detail_summary));
		assertEquals("银行代扣", text(pay, R.id.electricity_pay_record_detail_type));
		assertEquals("姑苏供电所", text(pay, R.id.electricity_pay_record_detail_unit));

		// The bill button replaces the list's content with bills.
		search.findViewById(R.id.electricity_search_bill).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2014-06  用电300度  电费136.80元", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		BillDetailActivity bill = follow(search, BillDetailActivity.class);
		// The peak of 180 units costs 100.80 and the valley costs 36.00. The total of 300 units
		// costs 136.80, which is 100.80 + 36.00.
		assertEquals("180", text(bill, R.id.electricity_bill_detail_peak_value));
		assertEquals("100.80", text(bill, R.id.electricity_bill_detail_peak_price));
		assertEquals("36.00", text(bill, R.id.electricity_bill_detail_valley_price));
		assertEquals("300", text(bill, R.id.electricity_bill_detail_summary_value));
		assertEquals("136.80", text(bill, R.id.electricity_bill_detail_summary_price));

		search.findViewById(R.id.electricity_search_arrear).performClick();
		ArrearListActivity arrears = follow(search, ArrearListActivity.class);
		ListView arrearList = (ListView) arrears.findViewById(R.id.electricity_arrear_list);
		waitFor(() -> arrearList.getAdapter().getCount() == 3);
		assertEquals("欠费总额(元)", ((TextView) arrears.findViewById(R.id.electricity_search_list_header_buttom)).getText().toString());
		shadowOf(arrearList).performItemClick(2);
		ArrearDetailActivity detail = follow(arrears, ArrearDetailActivity.class);
		// The owed electricity is 132.40 needed minus 100.00 paid, which is 32.40. Adding 0.65 for
		// damage gives the sum of 33.05.
		assertEquals("132.40", text(detail, R.id.electricity_arrear_detail_fee_need));
		assertEquals("100.00", text(detail, R.id.electricity_arrear_detail_fee_indeed));
		assertEquals("32.40", text(detail, R.id.electricity_arrear_detail_owe_electricity));
		assertEquals("0.65", text(detail, R.id.electricity_arrear_detail_owe_damage));
		assertEquals("33.05", text(detail, R.id.electricity_arrear_detail_owe_sum));
	}

	// A household with no pay records and no arrears gets 暂无数据 in both; with the server down the query says so.
	@Test
	public void emptyHouseholdAndServerDown() throws Exception {
		SearchActivity search = query("3205002002");
		waitFor(() -> "暂无数据".equals(text(search, R.id.electricity_search_empty)));
		search.findViewById(R.id.electricity_search_arrear).performClick();
		// The toast record is cleared first, so the wait below can only match the toast from the
		// arrear screen.
		ShadowToast.reset();
		follow(search, ArrearListActivity.class);
		waitForToast("暂无数据");

		// Port 1 stays set for the rest of this test, and online() restores it.
		System.setProperty("http.proxyPort", "1");
		search.findViewById(R.id.electricity_search_bill).performClick();
		waitFor(() -> Constant.NetworkFeedback.NETWORK_FAILED.getValue().equals(text(search, R.id.electricity_search_empty)));
		ShadowToast.reset();
		search.findViewById(R.id.electricity_search_arrear).performClick();
		ArrearListActivity failed = follow(search, ArrearListActivity.class);
		waitForToast(Constant.NetworkFeedback.NETWORK_FAILED.getValue());
		// Even after the failure, the arrear list holds a single row.
		assertEquals(1, ((ListView) failed.findViewById(R.id.electricity_arrear_list)).getAdapter().getCount());
	}

	// 我的绑定 lists the user's bound households; picking one fills the lookup field; in edit mode rows are deleted.
	@Test
	public void boundAccountsPickAndDelete() throws Exception {
		// Two households are bound through the full query flow before their list is viewed.
		query("3205001001");
		query("3205002002");
		com.prilerex.sztv.electricity.LoginActivity lookup = openLookup();
		// The right button opens the bound-account list for a result.
		lookup.getmRightBtn().performClick();
		Intent intent = shadowOf(lookup).getNextStartedActivityForResult().intent;
		AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		ListView list = (ListView) accounts.findViewById(R.id.account_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The row order is not assumed: the click goes to whichever row holds 3205002002.
		shadowOf(list).performItemClick("3205002002".equals(list.getAdapter().getItem(0)) ? 0 : 1);
		// Picking an account returns result code 1 and also stores it in Constant and in the
		// preferences.
		assertEquals(1, shadowOf(accounts).getResultCode());
		assertEquals("3205002002", shadowOf(accounts).getResultIntent().getStringExtra("account"));
		assertEquals("3205002002", Constant.ELECTRICITY_USERID);
		assertEquals("3205002002", StaticMethod.getSharedPreferences(accounts).getString("electricity_userid", ""));
		// Passing the result back to the lookup fills its number field.
		shadowOf(lookup).receiveResult(intent, 1, shadowOf(accounts).getResultIntent());
		assertEquals("3205002002", text(lookup, R.id.electricity_login_userid));

		// A new account screen is built to test deleting, because the first one finished when a
		// row was picked.
		accounts = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		ListView list2 = (ListView) accounts.findViewById(R.id.account_listview);
		waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
		// The right button switches to edit mode and changes its text to 完成.
		accounts.getmRightBtn().performClick();
		assertEquals("完成", accounts.getmRightBtn().getText().toString());
		// Deletes row 0 twice. After the last deletion the empty record view shows instead of a
		// row count.
		for (int left = 1; left >= 0; left--) {
			waitFor(() -> deleteButton(list2).getVisibility() == View.VISIBLE);
			deleteButton(list2).performClick();
			// Copies the counter and the activity into effectively final locals for the lambda.
			int expected = left;
			AccountActivity a = accounts;
			waitFor(() -> expected == 0 ? a.findViewById(R.id.account_record).getVisibility() == View.VISIBLE
					: list2.getAdapter().getCount() == expected);
		}
		assertEquals(View.GONE, list2.getVisibility());
		// Deleting every binding hides the list and clears ELECTRICITY_PRIVATEUSERID.
		assertEquals("", Constant.ELECTRICITY_PRIVATEUSERID);
	}

	// Channels from the server fill three buttons and the 更多 list; page 1 holds 22 news and a 更多 row that loads page 2;
	// the pages are cached and replayed, pull to refresh keeps only a fresh page 1, a 更多 channel opens its own list.
	@Test
	public void newsListByChannelPagingCacheAndRefresh() throws Exception {
		ElecNewMainActivity hub = openHub();
		// Waits until the hub has stored the channel list in preferences before it opens the news
		// list.
		waitFor(() -> StaticMethod.getSharedPreferences(hub).getString("electricity_channel_list", "").contains("行业动态"));
		hub.findViewById(R.id.bt2).performClick();
		NewsListActivity news = follow(hub, NewsListActivity.class);
		assertEquals("电力要闻", text(news, R.id.electricity_news_list_channel_one));
		assertEquals("服务公告", text(news, R.id.electricity_news_list_channel_three));
		assertEquals(View.VISIBLE, news.findViewById(R.id.electricity_news_list_channel_more).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.electricity_news_list_news_list);
		ListView list = pull.getRefreshableView();
		// 22 news rows plus the 更多 row give 23.
		waitFor(() -> list.getAdapter().getCount() == 23);
		// Row 22 has type 3, and clicking it loads page 2.
		assertEquals(3, ((NewsModel) list.getAdapter().getItem(22)).getType());
		shadowOf(list).performItemClick(22);
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertEquals("供电可靠性提升（2）", ((NewsModel) list.getAdapter().getItem(23)).getTitleString());
		// Each loaded page is cached as its own row for channel 1, so there are two.
		assertEquals(2, rows("SELECT * FROM ECLECTRICITY_NEWS_LIST WHERE channelId=?", "1"));

		// reopened offline from the server: the cached pages come back
		System.setProperty("http.proxyPort", "1");
		// Reopened with the server unreachable, the list rebuilds all 24 rows from the cache.
		NewsListActivity again = Robolectric.buildActivity(NewsListActivity.class, new Intent()).setup().get();
		ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.electricity_news_list_news_list)).getRefreshableView();
		assertEquals(24, list2.getAdapter().getCount());
		again.findViewById(R.id.electricity_news_list_channel_two).performClick();
		// Channel two was never cached, so it fails with the network message.
		waitForToast(Constant.NetworkFeedback.NETWORK_FAILED.getValue());
		System.setProperty("http.proxyPort", proxyPort);

		// The drag goes to the first list, after the proxy has been switched back.
		pullDown(pull);
		waitFor(() -> list.getAdapter().getCount() == 23);
		// A refresh drops page 2 from the cache and keeps one fresh page 1.
		assertEquals(1, rows("SELECT * FROM ECLECTRICITY_NEWS_LIST WHERE channelId=?", "1"));

		news.findViewById(R.id.electricity_news_list_channel_two).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("夏季安全用电小常识", ((NewsModel) list.getAdapter().getItem(0)).getTitleString());
		news.findViewById(R.id.electricity_news_list_channel_more).performClick();
		ListView channels = (ListView) news.findViewById(R.id.electricity_news_list_channel_list);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// The 更多 list holds the two channels that do not fit the three buttons.
		assertEquals(2, channels.getAdapter().getCount());
		shadowOf(channels).performItemClick(0);
		MoreNewsListActivity more = follow(news, MoreNewsListActivity.class);
		ListView moreList = ((PullToRefreshListView) more.findViewById(R.id.electricity_more_news_list)).getRefreshableView();
		waitFor(() -> moreList.getAdapter().getCount() == 1);
		assertEquals("家庭节电十招", ((NewsModel) moreList.getAdapter().getItem(0)).getTitleString());
		shadowOf(moreList).performItemClick(0);
		Intent content = shadowOf(more).getNextStartedActivity();
		// The content screen gets the news id and the channel name.
		assertEquals("2004", content.getStringExtra("newsId"));
		assertEquals("节能环保", content.getStringExtra("channelName"));
	}

	// An item opens its page; font size steps to the largest and stops; favourite stores the page and removes it; share links the news.
	@Test
	public void readingNewsFontFavouriteShareAndReadMark() throws Exception {
		ElecNewMainActivity hub = openHub();
		waitFor(() -> StaticMethod.getSharedPreferences(hub).getString("electricity_channel_list", "").contains("电力要闻"));
		hub.findViewById(R.id.bt2).performClick();
		NewsListActivity news = follow(hub, NewsListActivity.class);
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.electricity_news_list_news_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 23);
		// Item 1 is news 1002. The 22 models sent along leave out the 更多 row.
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(news).getNextStartedActivityForResult().intent;
		NewsContentActivity content = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		assertEquals("1002", intent.getStringExtra("newsId"));
		assertEquals(22, ((java.util.ArrayList<?>) intent.getSerializableExtra("NewsModelArrayList")).size());
		// Lets the pager settle on the clicked item.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) content.findViewById(R.id.electricity_news_content_viewpager);
		assertEquals(1, pager.getCurrentItem());
		WebView page = ((NewsContentAdapter) pager.getAdapter()).getWebView(1);
		// The page URL is built from the news id followed by the app version.
		assertEquals("http://elec.sztv.example/news/Clientview/1002.html?appVersion=" + Constant.appVersion, shadowOf(page).getLastLoadedUrl());
		// Opening a news item records it as read.
		assertEquals(1, rows("SELECT * FROM IS_READED_NEWS WHERE newsID=?", "1002"));

		View big = content.findViewById(R.id.electricity_news_content_buttom_font_big);
		// Three steps take the size from 1 to 4, and a fourth press returns false.
		for (int i = 0; i < 3; i++) {
			assertTrue(big.performClick());
		}
		assertEquals(4, Constant.NEWS_CONTENT_FONT_SIZE);
		// The size is applied to the loaded page through JavaScript that sets the class news4.
		assertEquals("javascript:document.getElementById('contid').className='news4'", shadowOf(page).getLastLoadedUrl());
		assertFalse(big.performClick());
		// The size is also stored in the preferences.
		assertEquals(4, StaticMethod.getSharedPreferences(content).getInt("newsContentFontSize", 0));

		View favourite = content.findViewById(R.id.electricity_news_content_buttom_favourite);
		favourite.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A favourite stores the page content, which contains contid, with favorite = 1.
		waitFor(() -> rows("SELECT * FROM news_context_sztv WHERE news_id=? AND favorite=1 AND news_context LIKE '%contid%'", "1002") == 1);
		favourite.performClick();
		assertEquals("已经取消收藏", ShadowToast.getTextOfLatestToast());
		// Removing the favourite deletes the row entirely.
		assertEquals(0, rows("SELECT * FROM news_context_sztv WHERE news_id=?", "1002"));

		content.findViewById(R.id.electricity_news_content_buttom_share).performClick();
		assertEquals("苏州供电公司迎峰度夏保供电工作进展。 http://sztv.example/share/power/show/id/1002.html",
				UMShareUtil.getInstance().getSocialService().getShareContent());

		// Returning from the content screen marks the list item as read.
		shadowOf(news).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertTrue(((NewsModel) list.getAdapter().getItem(1)).isReaded());
	}

	// Notices of the whole city come 10 a page with 加载更多; a row opens its detail; an area narrows the list.
	@Test
	public void powerFailNoticesByAreaPagedWithDetail() throws Exception {
		ElecNewMainActivity hub = openHub();
		hub.findViewById(R.id.bt3).performClick();
		NoticeNewActivity notices = follow(hub, NoticeNewActivity.class);
		PullAndLoadListView list = (PullAndLoadListView) notices.findViewById(R.id.Load_list);
		// The list's first load fills 12 adapter rows, with the footer at index 11.
		waitFor(() -> list.getAdapter().getCount() == 12);
		TextView footer = (TextView) list.getAdapter().getView(11, null, list);
		assertEquals("点击加载更多", footer.getText().toString());
		footer.performClick();
		// After the footer is clicked, the list reaches 15 rows, and the footer says everything is
		// loaded.
		waitFor(() -> list.getAdapter().getCount() == 15);
		assertEquals("已全部加载", footer.getText().toString());

		shadowOf(list).performItemClick(12);
		NoticeDetailedActivity detail = follow(notices, NoticeDetailedActivity.class);
		assertEquals("高新区狮山路线路检修停电", text(detail, R.id.elec_powercut_area));
		assertEquals("开始时间：2014-08-13 08:00", text(detail, R.id.elec_powerstarttime));
		assertEquals("结束时间：2014-08-13 17:00", text(detail, R.id.elec_powerendtime));
		assertEquals("高新区狮山路沿线及周边小区", text(detail, R.id.elec_powercontent));

		notices.findViewById(R.id.middle_linearlayout).performClick();
		// Item 2 of the area dialog is 工业园区, which narrows the list to 5 rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("工业园区", text(notices, R.id.ele_function));
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("工业园区星湖街线路检修停电", ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
		// A pull-down refresh keeps the area's 5 rows.
		pullDown(list);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> list.getAdapter().getCount() == 5);
		shadowOf(list).performItemClick(3);
		assertEquals("工业园区金鸡湖大道沿线及周边小区", text(follow(notices, NoticeDetailedActivity.class), R.id.elec_powercontent));
	}

	// With the server down the notices offer 刷新, which loads them once it is back.
	@Test
	public void noticesRetryAfterFailure() throws Exception {
		// Opens the notices with nothing listening, so the retry button appears.
		System.setProperty("http.proxyPort", "1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeNewActivity.class);
		NoticeNewActivity notices = Robolectric.buildActivity(NoticeNewActivity.class, intent).setup().get();
		Button retry = (Button) notices.findViewById(R.id.elec_noticelist_progressButton);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("请重新刷新...", text(notices, R.id.elec_noticelist_progressText));
		// Restores the backend before the retry, so the second load succeeds.
		System.setProperty("http.proxyPort", proxyPort);
		retry.performClick();
		PullAndLoadListView list = (PullAndLoadListView) notices.findViewById(R.id.Load_list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Once the notices load, the progress area is hidden.
		assertEquals(View.GONE, notices.findViewById(R.id.elec_noticelist_progressRelativeLayout).getVisibility());
	}

	// Service sites: the nearest first within 1000 m, narrowed to 500 m or widened to 2000 m; no position gives none.
	@Test
	public void serviceSitesWithinChosenDistance() throws Exception {
		ElecNewMainActivity hub = openHub();
		// Waits for a location fix, because the sites are sorted by distance from it.
		waitForFix();
		hub.findViewById(R.id.bt4).performClick();
		SitelistActivity sites = follow(hub, SitelistActivity.class);
		ListView list = (ListView) sites.findViewById(R.id.elec_site_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("人民路供电营业厅（最近）", ((TextView) first.findViewById(R.id.elec_site_item_title)).getText().toString());
		// The nearest site is marked 最近, and its distance is shown in km.
		assertEquals("0.28公里", ((TextView) first.findViewById(R.id.elec_site_item_distance)).getText().toString());
		String[] expected = { "500米", "2000米" };
		int[] counts = { 1, 3 };
		for (int i = 0; i < 2; i++) {
			sites.getmRightBtn().performClick();
			// Items 0 and 2 pick 500 m and 2000 m, which narrow the list to 1 site and widen it to
			// 3.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i * 2);
			int n = counts[i];
			waitFor(() -> list.getAdapter().getCount() == n);
			assertEquals(expected[i], sites.getmRightBtn().getText().toString());
		}
		assertEquals("三香路供电营业厅", ((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("sitetitle"));

		Double lat = Constant.lat;
		// Without a latitude the screen shows a toast and its empty text. The value is restored in
		// finally because Constant.lat is static.
		Constant.lat = null;
		try {
			SitelistActivity nowhere = Robolectric.buildActivity(SitelistActivity.class, new Intent()).setup().get();
			assertEquals("未获得地理位置信息,请确认GPS是否开启或wifi是否获取到经纬度", ShadowToast.getTextOfLatestToast());
			waitFor(() -> "暂无数据".equals(text(nowhere, R.id.elec_sitelist_no_content)));
		} finally {
			Constant.lat = lat;
		}
	}
}
