/*
 * Checks the taxi ordering rules through the app's own screens, against a backend reached through
 * TaxiServer, with every case built on the TaxiSteps helpers. Each test starts from the state that
 * TaxiSteps.reset leaves: Suzhou location, no user, an empty order profile, and every taxi free.
 * Most tests log in, store a fresh phone profile, open the map, then work the 我要打车 popup and drive
 * the screens it starts. Intents that screens start are fed back by hand, either through
 * ActivityController.newIntent or by starting the next activity. This is why the order of steps
 * inside each test matters.
 */
package com.prilerex.sztv.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.OverlayItem;
import com.prilerex.sztv.R;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.widget.baidupush.BaiduPushUtil;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.TaxiServer;

/** The checks, branches and error paths the taxi jobs rest on. */
public class TaxiRulesTest extends TaxiSteps {

	@Test
	public void wujiangAddressUsesWujiangDispatch() throws Exception {
		// The location has to be set before the map opens, because reset sets Suzhou before every
		// test.
		System.setProperty("baidu.location", WUJIANG);
		logIn();
		profile(newPhone());
		TaxiMainMapActivity map = openMap().get();
		assertEquals("吴江", title(map));
		List<OverlayItem> cars = markers(map, R.id.main_mapView);
		// Exactly one nearby car exists at this fix, so the map draws one marker.
		assertEquals(1, cars.size());
		assertEquals("苏E·W3001", cars.get(0).getTitle());
		// no 电调 car there: its button is off and flagged
		map.findViewById(R.id.taxi_bottom_call).performClick();
		// The call button opens a popup window, and the application shadow returns the latest one
		// shown.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(R.id.taxi_left_btn).isClickable());
		assertFalse(popup.findViewById(R.id.taxi_right_btn).isClickable());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.taxi_call_flag).getVisibility());
	}

	@Test
	public void orderNeedsProfileAddressAndTenMinutes() throws Exception {
		logIn();
		TaxiMainMapActivity map = openMap().get();
		map.findViewById(R.id.taxi_bottom_call).performClick();
		// Without a stored profile, the call button asks for details first, and confirming the
		// dialog starts InserInfoActivity.
		ok("请输入详细信息.");
		assertNotNull(next(map, InserInfoActivity.class));
		profile(newPhone());
		EditText address = (EditText) map.findViewById(R.id.taxi_top_adress);
		address.setText("");
		map.findViewById(R.id.taxi_bottom_call).performClick();
		// The same left button is clicked twice below: first with an empty address, then with a
		// filled one.
		View left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.taxi_left_btn);
		left.performClick();
		assertTrue(toast("上车地点不能为空，请填写完整后招车"));
		address.setText("观前街");
		// The last success is set 9 × 60 × 1000 = 540000 ms ago, which is under ten minutes, so
		// the next order must be refused.
		RuntimeEnvironment.getApplication().getSharedPreferences("taxirecord", Context.MODE_PRIVATE).edit()
				.putLong("orderSuccessTime", System.currentTimeMillis() - 9 * 60 * 1000).commit();
		left.performClick();
		assertTrue(toast("您刚已下单成功,请在10分钟之后再次下单..."));
		// The refused order starts no wait screen; next drains the started intents and finds none
		// of this class.
		assertNull(next(map, SendMenuToTaxier.class));
	}

	@Test
	public void refusedOrderOffersRetry() throws Exception {
		logIn();
		profile(newPhone());
		ActivityController<TaxiMainMapActivity> controller = openMap();
		TaxiMainMapActivity map = controller.get();
		((EditText) map.findViewById(R.id.taxi_top_adress)).setText(" "); // the dispatch refuses a blank address
		map.findViewById(R.id.taxi_bottom_call).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.taxi_left_btn).performClick();
		// The push bind's answer comes back to the map through onNewIntent, which then sends the
		// order.
		controller.newIntent(next(map, TaxiMainMapActivity.class));
		waitFor(() -> dialog("您下的订单失败,请重试下单!") != null);
		assertNull(next(map, SendMenuToTaxier.class));
	}

	@Test
	public void pushBindAnswers() throws Exception {
		// The map is built without openMap, so no one is logged in and the test does not wait for
		// cars.
		ActivityController<TaxiMainMapActivity> controller = Robolectric.buildActivity(TaxiMainMapActivity.class, new Intent()).setup();
		TaxiMainMapActivity map = controller.get();
		// an answer no order asked for is ignored
		BaiduPushUtil.startWork(map);
		controller.newIntent(next(map, TaxiMainMapActivity.class));
		// The bind answer arrived while no order was pending, so the user id keeps the empty value
		// that reset gave it.
		assertEquals("", Constant.baidu_userid);
		assertFalse(toast("放弃打车"));
		// an answer after the user gave up waiting for it
		logIn();
		profile(newPhone());
		// The map was built before the login, so the test has to wait for its cars before it can
		// call.
		waitFor(() -> markers(map, R.id.main_mapView).size() > 0);
		map.findViewById(R.id.taxi_bottom_call).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.taxi_left_btn).performClick();
		Intent bind = next(map, TaxiMainMapActivity.class);
		ShadowDialog.getLatestDialog().cancel(); // the user gave up waiting for the bind
		controller.newIntent(bind);
		assertTrue(toast("放弃打车"));
		assertEquals("", Constant.baidu_userid);
	}

	@Test
	public void cancelAfterDriverAcceptedIsRefused() throws Exception {
		String tel = newPhone();
		// placeOrder returns the wait screen's intent once the order has been sent.
		SendMenuToTaxier wait = start(SendMenuToTaxier.class, placeOrder(tel, R.id.taxi_left_btn));
		// The driver accepts before the user cancels, so the cancel must fail.
		TaxiServer.accept(tel);
		wait.findViewById(R.id.taxi_cancletaxi).performClick();
		ok("你确定要取消打车吗？");
		waitFor(() -> toast("已有司机接单或者网络原因,请查询无线苏州客服..."));
		assertTrue(wait.isFinishing());
		// The refused cancel leaves the order accepted on the server side.
		assertEquals("accepted", TaxiServer.orderState(tel));
	}

	@Test
	public void contactTimeoutEndsThePage() throws Exception {
		TaxiMap contact = start(TaxiMap.class, acceptedOrder(newPhone()));
		// The loop runs 62 one-second steps (0 to 61 inclusive), which passes the 60-second
		// contact limit.
		for (int second = 0; second <= 61; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertFalse(contact.findViewById(R.id.taxi_connecter_taxier_right).isClickable());
		ok("由于您在60秒内没联系司机，司机有权对你进行信誉减分,请尽快向司机说明原因并向交通局更改信誉等级!");
		assertTrue(contact.isFinishing());
	}

	@Test
	public void pastOrdersCanBeDeleted() throws Exception {
		acceptedOrder(newPhone());
		ExchangDealModify.getInstance().setTaxiCard(null); // as after a restart: no live order
		Thread.sleep(300);
		HistoryListActivity history = start(HistoryListActivity.class, new Intent());
		ListView list = (ListView) history.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		int rows = list.getAdapter().getCount();
		// Clicking a past order shows a toast instead of opening it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(toast("订单已经处理完成"));
		// The row is fetched again after the click, so its delete control reflects the current
		// state.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_state).getVisibility());
		row.findViewById(R.id.delete_state).performClick();
		ok("是否删除该历史记录？");
		// Confirming the dialog drops the row from the adapter at once.
		assertEquals(rows - 1, list.getAdapter().getCount());
		Thread.sleep(300);
		// A new history screen loads from storage again, which proves the delete lasted.
		HistoryListActivity again = start(HistoryListActivity.class, new Intent());
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		// The test waits for either rows or the taxi_no view, because the delete may have left the
		// list empty.
		waitFor(() -> list2.getAdapter().getCount() > 0 || again.findViewById(R.id.taxi_no).getVisibility() == View.VISIBLE);
		assertEquals(rows - 1, list2.getAdapter().getCount());
	}
}
