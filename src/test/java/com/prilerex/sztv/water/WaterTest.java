/*
 * Robolectric tests that drive the water screens end to end against a backend started once for the
 * class. Helpers chain the screens. lookup opens the hub, follows it to the household lookup
 * screen, accepts the login prompt and logs in. bind submits a household number and confirms the
 * address dialog. accounts opens the account list from the lookup's right button and waits for its
 * rows. Static fields in Constant are reset before each test, and the proxy port and font size are
 * restored after it, because tests change them. Background loading is awaited by polling with
 * waitFor instead of fixed delays.
 */
package com.prilerex.sztv.water;

import static com.prilerex.sztv.Robo.follow;
import static com.prilerex.sztv.Robo.login;
import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.Robo.waitFor;
import static com.prilerex.sztv.Robo.waitForFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.electricity.model.AccountModel;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;
import com.prilerex.sztv.water.model.http.RestService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The water part against the water server stand-in (stubs/backend/data/water.json). */
@RunWith(RobolectricTestRunner.class)
public class WaterTest {
	/**
	 * The backend's port as a string, because System.setProperty takes strings; online() writes it
	 * back after every test.
	 */
	private static String proxyPort;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once per class, not per test, so every test talks to the same backend instance.
		proxyPort = String.valueOf(backend.Backend.start());
	}

	@Before
	public void loggedOut() {
		// No user id and no bound household before each test, so lookup() always meets the login
		// prompt and the letter screen has no account until one is set.
		Constant.userId = 0;
		Constant.WATER_PRIVATEUSERID = "";
	}

	@After
	public void online() {
		// Undoes the letter test, which points the proxy at port 1 to make requests fail.
		System.setProperty("http.proxyPort", proxyPort);
		// Undoes the news test, which sets the font size to 3.
		Constant.NEWS_CONTENT_FONT_SIZE = 1;
	}

	/**
	 * setup() runs the activity through create, start and resume, so its views exist and its
	 * loading has begun before the test reads them.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static SharedPreferences prefs() {
		// The app's own preferences; channels, chosen user ids and font size are read from here.
		return StaticMethod.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void clickPositive() {
		// Idling first lets a dialog posted to the main looper appear and become the latest
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling again runs whatever the click posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The hub's 用水查询 screen; the first query asks to log in, which goes through the app's LoginActivity. */
	private static com.prilerex.sztv.water.LoginActivity lookup(String user, String password) throws InterruptedException {
		WaterMainActivity hub = start(WaterMainActivity.class, new Intent());
		// Robolectric does not launch the started activity, so follow picks up its intent and
		// builds the next screen.
		hub.findViewById(R.id.water_main_search).performClick();
		com.prilerex.sztv.water.LoginActivity lookup = follow(hub, com.prilerex.sztv.water.LoginActivity.class);
		// While logged out, the first submit raises a dialog whose positive button leads on to
		// login.
		lookup.findViewById(R.id.water_login_submit).performClick();
		clickPositive();
		login(lookup, user, password);
		return lookup;
	}

	/** Looks a household up, confirms its address and returns the query screen it opens. */
	private static SearchActivity bind(com.prilerex.sztv.water.LoginActivity lookup, String uid, String address)
			throws InterruptedException {
		((EditText) lookup.findViewById(R.id.water_login_userid)).setText(uid);
		// Kept so the wait below can tell a new dialog from one left over by an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		lookup.findViewById(R.id.water_login_submit).performClick();
		// A ProgressDialog is also an AlertDialog, so it is skipped and the wait ends only at the
		// address confirmation.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(address, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickPositive();
		// Confirming the address finishes the lookup screen; follow then builds the query screen
		// it started.
		assertTrue(lookup.isFinishing());
		return follow(lookup, SearchActivity.class);
	}

	/**
	 * Waits for exactly count rows, so a list with a different size times the test out instead of
	 * passing.
	 */
	private static AccountActivity accounts(com.prilerex.sztv.water.LoginActivity lookup, int count) throws InterruptedException {
		lookup.getmRightBtn().performClick();
		// The list is started for result; the test takes that intent and starts the screen itself.
		Intent intent = shadowOf(lookup).getNextStartedActivityForResult().intent;
		AccountActivity accounts = start(AccountActivity.class, intent);
		ListView list = (ListView) accounts.findViewById(R.id.account_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return accounts;
	}

	private static View deleteButton(ListView list, int position) {
		// Builds a fresh row from the adapter each call, so the visibility it shows reflects the
		// adapter's current state; waitFor therefore calls it again on each poll.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.electricity_account_item_delete);
	}

	/** Waits until the server holds count bound accounts (binding runs in the background). */
	private static void waitBound(int count) throws InterruptedException {
		waitFor(() -> {
			// Asks the server directly; a null reply keeps the wait going instead of failing.
			BaseDataModel<ArrayList<AccountModel>> m = RestService.selectaccount();
			return m != null && m.getData().size() == count;
		});
	}

	private static LetterActivity letter(String account) {
		// The letter screen reads the household from this static field, so it must be set before
		// start.
		Constant.WATER_PRIVATEUSERID = account;
		return start(LetterActivity.class, new Intent());
	}

	// The hub stores the news channels and opens each water screen.
	@Test
	public void hubOpensEveryWaterScreen() throws Exception {
		WaterMainActivity hub = start(WaterMainActivity.class, new Intent());
		// Channels are stored in preferences once loaded; one known channel name marks that the
		// load finished.
		waitFor(() -> prefs().getString("water_channel_list", "").contains("停水通知"));
		int[] buttons = { R.id.water_main_search, R.id.water_main_letter, R.id.water_main_news, R.id.water_main_notice,
				R.id.water_main_site };
		Class<?>[] screens = { com.prilerex.sztv.water.LoginActivity.class, LetterActivity.class, NewsListActivity.class,
				NoticeNewActivity.class, SitelistActivity.class };
		// The two arrays are parallel, so button i must open screen i. Each getNextStartedActivity
		// call consumes one intent, so every check sees only its own click.
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// A household number is looked up, its address confirmed, and the query screen opens bound to it.
	@Test
	public void lookupConfirmsAddressAndBindsHousehold() throws Exception {
		com.prilerex.sztv.water.LoginActivity lookup = lookup("zhangsan", "123456");
		// The number is typed with spaces around it; the extra checked below has them trimmed.
		SearchActivity search = bind(lookup, " 3201001003 ", "苏州市吴中区东吴北路66号2幢1102室");
		waitBound(1);
		assertEquals("3201001003", search.getIntent().getStringExtra(SearchActivity.BUNDLE_KEY));
		// A new lookup screen is needed because bind finished the previous one.
		com.prilerex.sztv.water.LoginActivity again = start(com.prilerex.sztv.water.LoginActivity.class, new Intent());
		AccountActivity accounts = accounts(again, 1);
		assertEquals("3201001003", ((ListView) accounts.findViewById(R.id.account_listview)).getAdapter().getItem(0));
	}

	// Rules: empty, over 10 characters (cleared) and an unknown household are refused before any binding.
	@Test
	public void lookupRefusesEmptyLongAndUnknownNumbers() throws Exception {
		com.prilerex.sztv.water.LoginActivity lookup = lookup("wangwu", "ww888");
		EditText field = (EditText) lookup.findViewById(R.id.water_login_userid);
		// A number made only of spaces counts as empty.
		field.setText("   ");
		lookup.findViewById(R.id.water_login_submit).performClick();
		assertEquals("户号不能为空", ShadowToast.getTextOfLatestToast());
		// Eleven digits are refused and, as the next assertions show, the field is cleared.
		field.setText("32010010011");
		lookup.findViewById(R.id.water_login_submit).performClick();
		assertEquals("户号不能超过10位", ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		// Ten digits pass the length rule but the server does not know the number, so no screen
		// opens.
		field.setText("3209999999");
		lookup.findViewById(R.id.water_login_submit).performClick();
		waitFor(() -> "户号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(lookup).getNextStartedActivity());
		lookup.getmRightBtn().performClick();
		AccountActivity accounts = start(AccountActivity.class, shadowOf(lookup).getNextStartedActivityForResult().intent);
		// account_record is shown when no account is bound.
		waitFor(() -> accounts.findViewById(R.id.account_record).getVisibility() == View.VISIBLE);
	}

	// Bound accounts are listed, one is deleted in edit mode, the other picked; deleting the last unbinds the letters.
	@Test
	public void boundAccountsDeletePickAndUnbind() throws Exception {
		// An electricity id is stored first to prove that picking a water account leaves it
		// untouched.
		prefs().edit().putString("electricity_userid", "E100").commit();
		com.prilerex.sztv.water.LoginActivity lookup = lookup("lisi", "lisi2014");
		bind(lookup, "3201001001", "苏州市姑苏区三香路1001号3幢201室");
		// Each bind finishes its lookup screen, so a fresh one is started for every household.
		lookup = start(com.prilerex.sztv.water.LoginActivity.class, new Intent());
		bind(lookup, "3201001002", "苏州市工业园区星湖街328号12幢501室");
		waitBound(2);
		lookup = start(com.prilerex.sztv.water.LoginActivity.class, new Intent());
		AccountActivity accounts = accounts(lookup, 2);
		ListView list = (ListView) accounts.findViewById(R.id.account_listview);
		// The right button switches the list into edit mode, which shows the delete buttons.
		accounts.getmRightBtn().performClick();
		waitFor(() -> deleteButton(list, 0).getVisibility() == View.VISIBLE);
		// Deletes the second household, leaving only 3201001001.
		deleteButton(list, 1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Picking a row finishes the list with result code 1, the number in the account extra and
		// the number saved as water_userid.
		shadowOf(list).performItemClick(0);
		assertTrue(accounts.isFinishing());
		assertEquals(1, shadowOf(accounts).getResultCode());
		Intent result = shadowOf(accounts).getResultIntent();
		assertEquals("3201001001", result.getStringExtra("account"));
		assertEquals("3201001001", prefs().getString("water_userid", ""));
		assertEquals("E100", prefs().getString("electricity_userid", ""));
		// The result is handed back by hand; the lookup then fills its field and sets the bound
		// household.
		shadowOf(lookup).receiveResult(accounts.getIntent(), 1, result);
		assertEquals("3201001001", text(lookup, R.id.water_login_userid));
		assertEquals("3201001001", Constant.WATER_PRIVATEUSERID);

		AccountActivity last = accounts(lookup, 1);
		ListView lastList = (ListView) last.findViewById(R.id.account_listview);
		last.getmRightBtn().performClick();
		waitFor(() -> deleteButton(lastList, 0).getVisibility() == View.VISIBLE);
		// Deleting the last account shows the empty record view and clears the bound household.
		deleteButton(lastList, 0).performClick();
		waitFor(() -> last.findViewById(R.id.account_record).getVisibility() == View.VISIBLE);
		assertEquals("", Constant.WATER_PRIVATEUSERID);
		// With no bound household the letter screen shows its prompt to bind an account first.
		assertEquals("请先绑定账号", text(start(LetterActivity.class, new Intent()), R.id.letter_view));
	}

	// Pay records, arrears and prices of a household; a record opens its billed detail rows; 切换户名 goes back to the lookup.
	@Test
	public void queryShowsRecordsArrearsPricesAndRecordDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("SearchActivity_BUNDLE", "3201001001");
		SearchActivity search = start(SearchActivity.class, intent);
		ListView records = (ListView) search.findViewById(R.id.water_jf_list);
		ListView arrears = (ListView) search.findViewById(R.id.water_qf_list);
		ListView prices = (ListView) search.findViewById(R.id.water_sj_list);
		// The three lists load separately; the backend data gives 5 pay records, 4 arrears and 6
		// price rows.
		waitFor(() -> records.getAdapter().getCount() == 5 && arrears.getAdapter().getCount() == 4
				&& prices.getAdapter().getCount() == 6);
		View row = records.getAdapter().getView(3, null, records);
		assertEquals("2014-03-20", text(row, R.id.water_search_item_name));
		assertEquals("167.80", text(row, R.id.water_search_item_value));
		row = arrears.getAdapter().getView(2, null, arrears);
		assertEquals("2014-05", text(row, R.id.water_search_item_name));
		assertEquals("106.50", text(row, R.id.water_search_item_value));
		assertEquals("3.10元/吨", text(prices.getAdapter().getView(0, null, prices), R.id.water_search_item_value));

		// The arrears tab shows its list and hides the records list.
		search.findViewById(R.id.water_qf).performClick();
		assertEquals(View.VISIBLE, arrears.getVisibility());
		assertEquals(View.GONE, records.getVisibility());
		search.findViewById(R.id.water_jf_record).performClick();
		// Positions 0 and 4 start no screen; position 3 below is the one that opens a detail.
		shadowOf(records).performItemClick(0);
		shadowOf(records).performItemClick(4);
		assertNull(shadowOf(search).getNextStartedActivity());
		shadowOf(records).performItemClick(3);
		PayRecordDetailActivity detail = follow(search, PayRecordDetailActivity.class);
		android.widget.LinearLayout rows = (android.widget.LinearLayout) detail.findViewById(R.id.water_record_list);
		// The detail screen adds one child per billed field; 7 are expected for this record.
		assertEquals(7, rows.getChildCount());
		assertEquals("用水量(吨)", text(rows.getChildAt(2), R.id.water_pay_record_detail_name));
		assertEquals("33", text(rows.getChildAt(2), R.id.electricity_pay_record_detail_fee));
		assertEquals("121.60", text(rows.getChildAt(3), R.id.electricity_pay_record_detail_fee));
		assertEquals("银行代扣", text(rows.getChildAt(6), R.id.electricity_pay_record_detail_fee));
		// The right button finishes the query and starts the lookup for result so another
		// household can be chosen.
		search.getmRightBtn().performClick();
		assertTrue(search.isFinishing());
		assertEquals(com.prilerex.sztv.water.LoginActivity.class.getName(),
				shadowOf(search).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	// The letter of the bound household: its arrears, none, an unknown account, no server.
	@Test
	public void letterShowsArrearsNoticeOfBoundAccount() throws Exception {
		LetterActivity a = letter("3201001001");
		waitFor(() -> text(a, R.id.letter_view).length() > 0);
		// The message names the household, the number of unpaid periods with their months, and the
		// total due.
		assertEquals("尊敬的用户：您的户号3201001001有2期水费未缴（2014-04、2014-05），合计187.50元，请及时缴纳。",
				text(a, R.id.letter_view));
		LetterActivity none = letter("3201001002");
		waitFor(() -> "无欠费信息".equals(text(none, R.id.letter_view)));
		LetterActivity unknown = letter("0000000000");
		waitFor(() -> "无私信".equals(text(unknown, R.id.letter_view)));
		// Port 1 makes every request fail; the screen then shows the network-failure toast text.
		// online() restores the port.
		System.setProperty("http.proxyPort", "1");
		letter("3201001001");
		waitFor(() -> Constant.NetworkFeedback.NETWORK_FAILED.getValue().equals(ShadowToast.getTextOfLatestToast()));
	}

	// The hub's two channels load as tabs; a news item opens with font and share tools.
	@Test
	public void newsListByChannelAndReading() throws Exception {
		WaterMainActivity hub = start(WaterMainActivity.class, new Intent());
		waitFor(() -> prefs().getString("water_channel_list", "").contains("停水通知"));
		hub.findViewById(R.id.water_main_news).performClick();
		NewsListActivity news = follow(hub, NewsListActivity.class);
		RadioGroup tabs = (RadioGroup) news.findViewById(R.id.water_tab_content);
		// One tab for each of the two stored channels.
		assertEquals(2, tabs.getChildCount());
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.water_news_list_news_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// RadioGroup.check takes a view id, so this relies on the tab buttons having ids 0 and 1.
		tabs.check(1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("5月20日三香路部分区域停水通知", text(list.getAdapter().getView(0, null, list), R.id.news_list_item_title));
		tabs.check(0);
		waitFor(() -> list.getAdapter().getCount() == 3);
		shadowOf(list).performItemClick(1);
		// The list starts the article for result, passing the article id as newsId.
		Intent next = shadowOf(news).getNextStartedActivityForResult().intent;
		assertEquals("102", next.getStringExtra("newsId"));
		NewsContentActivity content = start(NewsContentActivity.class, next);
		assertEquals("水务要闻", text(content, R.id.base_title));
		// Starting at 3, zoom in raises the size to 4, hides the tools, reports that the maximum
		// is reached and saves 4 in preferences.
		Constant.NEWS_CONTENT_FONT_SIZE = 3;
		View tools = content.findViewById(R.id.water_news_content_tools);
		content.getmRightBtn().performClick();
		assertEquals(View.VISIBLE, tools.getVisibility());
		content.findViewById(R.id.content_zoom_big).performClick();
		assertEquals(View.GONE, tools.getVisibility());
		assertEquals("字体已经最大", ShadowToast.getTextOfLatestToast());
		assertEquals(4, prefs().getInt("newsContentFontSize", 0));
		content.findViewById(R.id.content_share).performClick();
		// The shared text is the article title followed by its share link.
		assertEquals("阶梯水价执行情况说明 http://sztv.example/share/water/show/id/102.html",
				UMShareUtil.getInstance().getSocialService().getShareContent());
	}

	// Water-quality notices by tab, newest first; one opens its page.
	@Test
	public void noticesByTabAndDetail() throws Exception {
		NoticeNewActivity notices = start(NoticeNewActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.water_gs_list)).getRefreshableView();
		// The first tab holds 2 notices, and the newest is first.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2014年4月苏州市区供水水质公告", text(list.getAdapter().getView(0, null, list), R.id.water_notice_item_title));
		notices.findViewById(R.id.water_pssz).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		NoticeDetailedActivity detail = follow(notices, NoticeDetailedActivity.class);
		assertEquals("2014年4月城市污水处理厂出水水质公告", text(detail, R.id.base_title));
		// The date is shown with a prefix, not on its own.
		assertEquals("日期:2014-05-08", text(detail, R.id.water_gs_title));
		assertEquals("http://water.sztv.example/waterQuery/shuizhi/3.html",
				shadowOf((WebView) detail.findViewById(R.id.water_gs_web)).getLastLoadedUrl());
	}

	// Sites within the chosen distance, nearest first; a site's route and the map of all sites.
	@Test
	public void paymentSitesRouteAndMap() throws Exception {
		// The screen ranks sites by distance from the current position, so the test waits for a
		// position first.
		waitForFix();
		SitelistActivity sites = start(SitelistActivity.class, new Intent());
		ListView list = (ListView) sites.findViewById(R.id.elec_site_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("三香路营业厅", text(row, R.id.water_site_item_title));
		// Distance is shown in kilometres with two decimals; only the nearest row shows its near
		// marker.
		assertEquals("0.24 公里", text(row, R.id.water_site_item_distance));
		assertEquals(View.VISIBLE, row.findViewById(R.id.water_site_item_near).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.water_site_item_near).getVisibility());
		sites.findViewById(R.id.middle_linearlayout).performClick();
		// Item 2 of the radius dialog is 2000 metres; choosing it reloads the list, which then
		// holds 4 sites.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("2000米", text(sites, R.id.ele_function));
		waitFor(() -> list.getAdapter().getCount() == 4);

		shadowOf(list).performItemClick(3);
		SiteLineActivity line = follow(sites, SiteLineActivity.class);
		MapView lineMap = (MapView) line.findViewById(R.id.main_mapLineView);
		// Waits until the map has moved off its starting centre, which shows that the route screen
		// has placed the site.
		waitFor(() -> lineMap.getMapCenter().getLatitudeE6() != 31298861);
		line.findViewById(R.id.walking_button).performClick();
		waitFor(() -> {
			for (Overlay o : lineMap.getOverlays()) {
				// E6 values are millionths of a degree, so a span of 20000 is 0.02 degrees of
				// longitude, allowing 1 either way.
				if (o instanceof RouteOverlay && Math.abs(((RouteOverlay) o).getLonSpanE6() - 20000) <= 1) {
					return true;
				}
			}
			return false;
		});

		sites.findViewById(R.id.map_button).performClick();
		SiteMap map = follow(sites, SiteMap.class);
		SiteMap.MyOverItemT markers = null;
		// Keeps the last marker overlay found; if none exists markers stays null and size() fails
		// the test.
		for (Overlay o : ((MapView) map.findViewById(R.id.main_mapView)).getOverlays()) {
			if (o instanceof SiteMap.MyOverItemT) {
				markers = (SiteMap.MyOverItemT) o;
			}
		}
		assertEquals(4, markers.size());
		// Tapping marker 2 fills the info panel with that site's title and its address split over
		// two views.
		markers.onTap(2);
		assertEquals("友新路缴费点", text(map, R.id.site_title));
		assertEquals("苏州市吴中区友新路106", text(map, R.id.site_address));
		assertEquals("8号", text(map, R.id.site_addressend));
	}

	// Rule: without a location fix the screen warns and the server finds no site.
	@Test
	public void sitesWithoutLocationWarnAndFindNone() throws Exception {
		waitForFix();
		// Clearing the position after the fix makes the screen start as if no location were known.
		Constant.lat = null;
		Constant.lng = null;
		SitelistActivity sites = start(SitelistActivity.class, new Intent());
		assertEquals("未获得地理位置信息,请确认GPS是否开启或wifi是否获取到经纬度", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) sites.findViewById(R.id.elec_site_list);
		waitFor(() -> list.getAdapter() != null);
		// The adapter is still set, but it is empty because the server finds no site without a
		// position.
		assertEquals(0, list.getAdapter().getCount());
	}
}
