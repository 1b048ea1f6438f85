/*
 * Checks the metro line screen, the public bicycle screen and the remaining RestService calls
 * against fixed backend data. Before each test, waitForFix waits for the application's location.
 * The bicycle test overrides the position through the baidu.location system property, and tearDown
 * clears that property so later tests use the default position. Screens are built with start(),
 * and list rows are compared through the string form of the adapter items. The RestService calls
 * are made directly, and each returned model is checked field by field.
 */
package com.prilerex.sztv.subway;

import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.Robo.waitFor;
import static com.prilerex.sztv.Robo.waitForFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bicycle.Bicyclemap;
import com.prilerex.sztv.bicycle.FindNearTrafficImp;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;
import com.prilerex.sztv.mainPage.SkinListImpl;
import com.prilerex.sztv.subway.entity.ListVoteidImp;
import com.prilerex.sztv.subway.util.RestService;
import com.prilerex.sztv.util.widget.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The metro (地铁 tile), public bicycles (自行车 tile) and the other calls of the subway rest service, against stubs/backend/data/subway.json. */
@RunWith(RobolectricTestRunner.class)
public class SubwayTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void setUp() throws Exception {
		// the application's one fix, at the stand-in's default position: nearest to 塔园路 on line 1
		waitForFix();
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location");
	}

	/**
	 * No activity exists yet to start from, so the Intent comes from the application context.
	 * setup() takes the activity through create, start and resume until it is visible.
	 */
	static <T extends Activity> T start(Class<T> cls) {
		Context app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
	}

	/**
	 * Relies on the adapter item's toString, so expected strings follow each item type's own
	 * formatting.
	 */
	static String row(ListView list, int i) {
		return String.valueOf(list.getAdapter().getItem(i));
	}

	/**
	 * Matches the name followed by a space, so a station whose name merely begins with the
	 * target's is not taken. A missing station throws an AssertionError carrying the name. The row
	 * position is also passed as the id.
	 */
	private static void clickStation(MetroLineAcitivity a, ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (row(list, i).startsWith(name + " ")) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void metroLinesStationsAndAStationsInformation() throws Exception {
		MetroLineAcitivity a = start(MetroLineAcitivity.class);
		final ListView list = (ListView) a.findViewById(R.id.metro_station_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 8);
		assertEquals("地铁", text(a, R.id.base_title));
		assertEquals("1号线：木渎 → 钟南街", text(a, R.id.metro_direction));
		// 1010 m from the fix (31.2990,120.5853) to 塔园路 as subway.json places it
		assertEquals("塔园路  1.0公里  离你最近", row(list, 1));
		LinearLayout tabs = (LinearLayout) a.findViewById(R.id.metro_line_tabs);
		assertEquals(2, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());
		assertEquals("1号线", ((MyApplication) a.getApplication()).getStationMessage().getLine_name());
		// incidents still going on; the one that ended is left out
		waitFor(() -> a.findViewById(R.id.metro_news).getVisibility() == View.VISIBLE);
		assertEquals("2号线限流：苏州火车站早高峰进站限流", text(a, R.id.metro_news));

		// a station: first/last train this way, fare from the nearest station, exits, bus stops, shops
		clickStation(a, list, "乐桥");
		// First and last train times come from a separate request, so the wait is on that text.
		// The fare uses 塔园路, the nearest station, as its start.
		waitFor(() -> !text(a, R.id.metro_arrive_time).isEmpty());
		assertEquals("乐桥", text(a, R.id.metro_station_name));
		assertEquals("首班 06:39    末班 22:09", text(a, R.id.metro_arrive_time));
		assertEquals("塔园路 → 乐桥  票价 2元", text(a, R.id.metro_price));
		// The exit, bus and shop buttons each replace metro_station_info. Bus stop distances vary,
		// so they are matched with a regex.
		a.findViewById(R.id.metro_exit_btn).performClick();
		waitFor(() -> !text(a, R.id.metro_station_info).isEmpty());
		assertEquals("1号口  人民路东侧\n2号口  干将西路北侧", text(a, R.id.metro_station_info));
		a.findViewById(R.id.metro_bus_btn).performClick();
		waitFor(() -> text(a, R.id.metro_station_info).startsWith("乐桥南"));
		assertTrue(text(a, R.id.metro_station_info).matches("乐桥南（\\d+米）：1路,8路\n人民路干将路口（\\d+米）：1路,4路,游2"));
		a.findViewById(R.id.metro_shop_btn).performClick();
		waitFor(() -> text(a, R.id.metro_station_info).equals("乐桥便利店  便利店"));

		// the other way, then line 2 with a start station of line 1: the fare counts the stops across the change at 广济南路
		a.findViewById(R.id.metro_reverse).performClick();
		waitFor(() -> text(a, R.id.metro_direction).equals("1号线：钟南街 → 木渎"));
		// Reversing the direction hides the station panel. Selecting 钟南街 and pressing the start
		// button makes it the fare start.
		assertEquals(View.GONE, a.findViewById(R.id.metro_station_panel).getVisibility());
		clickStation(a, list, "钟南街");
		a.findViewById(R.id.metro_start_btn).performClick();
		assertEquals("票价起点：钟南街", text(a, R.id.metro_price));
		((Button) tabs.getChildAt(1)).performClick();
		waitFor(() -> text(a, R.id.metro_direction).equals("2号线：劳动路 → 苏州北站"));
		clickStation(a, list, "苏州北站");
		waitFor(() -> !text(a, R.id.metro_price).isEmpty());
		assertEquals("钟南街 → 苏州北站  票价 4元", text(a, R.id.metro_price));
		assertEquals("首班 06:52    末班 22:02", text(a, R.id.metro_arrive_time));
		// a station with no shops on record
		a.findViewById(R.id.metro_shop_btn).performClick();
		waitFor(() -> text(a, R.id.metro_station_info).equals("暂无数据"));
	}

	@Test
	public void metroWithoutNetworkSaysSo() throws Exception {
		// Pointing the HTTP proxy port at 1 makes every request fail to connect. The finally block
		// restores the previous value for the other tests.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			MetroLineAcitivity a = start(MetroLineAcitivity.class);
			waitFor(() -> "网络异常，请检查您的网络，稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
			// On failure the screen shows the network toast and sets no adapter, and getArriveTime
			// returns null rather than throwing.
			assertNull(((ListView) a.findViewById(R.id.metro_station_list)).getAdapter());
			assertNull(RestService.getArriveTime("1", "104", "0"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void bicyclesNearYou() throws Exception {
		// The position is set before the screen starts, so its first search uses it.
		System.setProperty("baidu.location", "31.3100,120.6230");
		Bicyclemap a = start(Bicyclemap.class);
		final ListView list = (ListView) a.findViewById(R.id.bicycle_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("公共自行车", text(a, R.id.base_title));
		assertEquals("附近共有 2 个站点", text(a, R.id.bicycle_count));
		assertEquals(2, list.getCount());
		// Each row gives the name, the distance in metres, and then the bikes available and free
		// docks. The row text is also passed as the assert message.
		assertTrue(row(list, 0), row(list, 0).matches("乐桥地铁站  \\d+米\n可借 12  可还 18"));
		assertTrue(row(list, 1), row(list, 1).startsWith("观前街北 "));

		// moved out of reach of every station, then 刷新
		System.setProperty("baidu.location", "31.2600,120.5000");
		// The right title button reruns the search from the new position. No station within 2000 m
		// empties the list and changes the count text.
		a.findViewById(R.id.base_right_btn).performClick();
		waitFor(() -> list.getCount() == 0);
		assertEquals("附近2000米内没有自行车站点", text(a, R.id.bicycle_count));
	}

	@Test
	public void theOtherCallsOfTheRestService() throws Exception {
		assertEquals("http://sztv.example/img/loading_sztv.png", RestService.getLoadingImage().getImg());

		// skins: only those with an image for the resolution; the skin in use; a skin's tiles
		List<SkinListImpl.Skin> skins = RestService.getSkinList("hvga").getList();
		assertEquals(1, skins.size());
		assertEquals("http://sztv.example/skin/1_hvga.png", skins.get(0).getImg());
		assertEquals(2, RestService.getSkinList("wvga").getList().size());
		assertTrue(RestService.checkSkinStatus("wvga").contains("\"pid\":\"2\""));
		assertTrue(RestService.checkSkinStatus("hvga").contains("\"status\":0"));
		assertEquals("资讯", RestService.getSkinProgram("2", "wvga").getList().get(0).getName());
		assertEquals(0, RestService.getSkinProgram("2", "hvga").getStatus());

		// nearby facilities of one kind or all, and bicycles paged
		Context app = RuntimeEnvironment.getApplication();
		// Kind "1" gives 2 places, while an empty kind returns all 6.
		FindNearTrafficImp near = RestService.findNearTraffic("31.3100", "120.6230", "1", app);
		assertEquals(2, near.getList().size());
		assertEquals("乐桥", near.getList().get(0).getName());
		assertEquals("临顿路", near.getList().get(1).getName());
		assertEquals(6, RestService.findNearTraffic("31.3100", "120.6230", "", app).getList().size());
		// The same area with the last two arguments "2", "2" starts at 观前街北. The other city
		// returns a count of 0.
		assertEquals("观前街北", RestService.selectPubicBicycleList("1", "苏州", "2000", "31.3100", "120.6230", "2", "2", app).getList().get(0).getName());
		assertEquals(0, RestService.selectPubicBicycleList("2", "昆山", "2000", "31.3100", "120.6230", "1", "20", app).getCount());

		// votes: one per device, counted
		ListVoteidImp votes = RestService.getListVoteid("dev-a", "mdpi");
		assertEquals(2, votes.getList().size());
		assertEquals("http://sztv.example/vote/1_m.png", votes.getList().get(0).getImg());
		// The first vote by dev-a returns status 1. A second vote from the same device is refused
		// with a message, and dev-b's request returns status 0.
		assertEquals(1, RestService.getmobileVote("1", "12", "dev-a").getStatus());
		assertEquals("您已经投过票了", RestService.getmobileVote("1", "11", "dev-a").getMsg());
		assertEquals(0, RestService.getmobileVote("2", "12", "dev-b").getStatus());
		// The vote list reflects earlier votes: isVoted is true for dev-a and false for dev-b, and
		// item 1 holds 81 votes.
		ListVoteidImp.Vote vote = RestService.getVoteid("dev-a", "hdpi", "1").getList().get(0);
		assertTrue(vote.isVoted());
		assertEquals(81, vote.getVoteitem().get(1).getCount());
		assertFalse(RestService.getVoteid("dev-b", "hdpi", "1").getList().get(0).isVoted());

		// map: places by keyword, bus plans between two places
		assertEquals(1, RestService.getPoiNameByKeyword("北站").size());
		assertEquals("by name or address", 2, RestService.getPoiNameByKeyword("火车站").size());
		assertEquals(0, RestService.getPoiNameByKeyword("上海").size());
		List<BusRouteDetailModel> plans = RestService.getBusBigCity("苏州火车站", "观前街");
		assertEquals(1, plans.size());
		assertEquals("苏州火车站", plans.get(0).getStart());
		assertEquals("乘坐1路至人民路干将路口", plans.get(0).getSteps().get(1));
		assertEquals(0, RestService.getBusBigCity("苏州火车站", "不存在的地方").size());
	}
}
