/*
 * Walks through the taxi jobs one by one: the map of nearby taxis, entering name and sex,
 * verifying a phone by SMS code, placing, accepting, timing out and cancelling an order,
 * contacting and tracking the driver, history, and settings with logout. Helpers inherited from
 * TaxiSteps build the screens and carry intents between them. TaxiServer plays the other side
 * (accepting an order, giving the SMS code) and reports an order's state. Order details are kept
 * in the ExchangDealModify singleton and in preferences read through pref, so the tests use new
 * numbers from newPhone to keep their orders apart.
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.taxi.taxientiy.TaxiNearbyCarStatus;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.TaxiServer;

/** One test a job, each from its entry as the app reaches it. */
public class TaxiJobsTest extends TaxiSteps {

	@Test
	public void mapShowsNearbyTaxis() throws Exception {
		TaxiMainMapActivity map = openMap().get();
		assertEquals("三香路998号(苏州市人民政府)", ((EditText) map.findViewById(R.id.taxi_top_adress)).getText().toString());
		assertEquals(View.GONE, map.findViewById(R.id.taxi_topshowtip).getVisibility());
		assertEquals("苏州", title(map));
		List<OverlayItem> cars = markers(map, R.id.main_mapView);
		// Marker positions are stored in microdegrees (E6), so dividing by 1e6 and comparing
		// within 1e-6 checks the stored precision.
		assertEquals(31.3010, marker(cars, "苏E·D2001").getPoint().getLatitudeE6() / 1e6, 1e-6);
		assertNoMarker(cars, "苏E·T1004"); // 5 km away
		assertNoMarker(cars, "苏E·W3001"); // Wujiang's dispatch
	}

	@Test
	public void enterNameAndSex() throws Exception {
		TaxiMainMapActivity map = Robolectric.buildActivity(TaxiMainMapActivity.class, new Intent()).setup().get();
		// The right title button leads to the name-and-sex screen when no customer is registered,
		// as the end of settingsAndLogout also shows.
		map.getmRightBtn().performClick();
		InserInfoActivity info = start(InserInfoActivity.class, next(map, InserInfoActivity.class));
		EditText name = (EditText) info.findViewById(R.id.taxi_ed_name);
		// A blank name trims to empty, so it is refused and nothing is stored. The padded name is
		// stored trimmed, and the girl radio button stores sex "1".
		name.setText("   ");
		info.findViewById(R.id.taxi_register_submit).performClick();
		assertEquals("姓名不能为空.", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref("customerName"));
		name.setText(" 王芳 ");
		((RadioButton) info.findViewById(R.id.radiobtn_girl)).setChecked(true);
		info.findViewById(R.id.taxi_register_submit).performClick();
		assertEquals("王芳", pref("customerName"));
		assertEquals("1", pref("customerSex"));
		assertNotNull(next(info, RegisterPhoneNumberActivity.class));
		assertTrue(info.isFinishing());
	}

	@Test
	public void verifyPhoneWithSmsCode() throws Exception {
		logIn();
		profile(""); // what entering the name and sex leaves
		// Registration needs a name and sex, so the singleton is filled as the name screen leaves
		// it.
		ExchangDealModify.getInstance().setCustomerName("王芳");
		ExchangDealModify.getInstance().setCustomerSex("1");
		String tel = newPhone();
		RegisterPhoneNumberActivity reg = start(RegisterPhoneNumberActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterPhoneNumberActivity.class));
		EditText phone = (EditText) reg.findViewById(R.id.taxi_phoneNumber);
		EditText code = (EditText) reg.findViewById(R.id.taxi_ed_number_getcode);
		Button getCode = (Button) reg.findViewById(R.id.taxi_number_getcode);
		// A 7-digit number is refused with a toast. A valid number disables the field while the
		// code is requested.
		phone.setText("1381234");
		getCode.performClick();
		assertEquals("号码有误.", ShadowToast.getTextOfLatestToast());
		phone.setText(tel);
		getCode.performClick();
		assertFalse(phone.isEnabled());
		// the dispatch service's reply with the code has been handed to the screen
		waitFor(() -> TaxiServer.smsCode(tel) != null && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "taxi-http".equals(t.getName())));
		// The reply is handed to the main looper, so it is idled after the request thread ends.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> getCode.getText().toString().endsWith("秒")); // the 60 s countdown
		// "0000" is refused. The issued code registers the number in both the preferences and the
		// singleton, and finishes the screen.
		code.setText("0000");
		reg.findViewById(R.id.taxi_submitPhonenumber).performClick();
		assertEquals("验证码不正确.", ShadowToast.getTextOfLatestToast());
		code.setText(TaxiServer.smsCode(tel));
		reg.findViewById(R.id.taxi_submitPhonenumber).performClick();
		waitFor(() -> toast("注册成功."));
		assertEquals(tel, pref("customerTel"));
		assertEquals(tel, ExchangDealModify.getInstance().getCustomerTel());
		assertTrue(reg.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void placeOrder() throws Exception {
		String tel = newPhone();
		// The waiting screen's intent carries the nearby cars. The order is waiting, and the
		// singleton holds car type "0", the stored order time and the pickup address.
		Intent wait = placeOrder(tel, R.id.taxi_left_btn);
		List<TaxiNearbyCarStatus> cars = (List<TaxiNearbyCarStatus>) wait.getSerializableExtra("mNearbyCarList");
		assertFalse(cars.isEmpty());
		assertEquals("waiting", TaxiServer.orderState(tel));
		assertEquals("0", ExchangDealModify.getInstance().getCarType());
		assertEquals(pref("orderTime"), ExchangDealModify.getInstance().getOrderTime());
		assertEquals("三香路998号(苏州市人民政府)", ExchangDealModify.getInstance().getOrderAddress());
	}

	@Test
	public void driverAccepts() throws Exception {
		String tel = newPhone();
		SendMenuToTaxier wait = start(SendMenuToTaxier.class, placeOrder(tel, R.id.taxi_left_btn));
		assertEquals("等待司机接单", title(wait));
		List<OverlayItem> shown = markers(wait, R.id.taxi_waitfor_mapView);
		assertTrue(shown.size() > 1); // the common cars and the user
		// accept returns the plate of the car that took the order. After the dialog is confirmed,
		// cancelling is disabled and TaxiMap is the next screen.
		String card = TaxiServer.accept(tel);
		ok("你的的车来了哦！");
		assertEquals(card, ExchangDealModify.getInstance().getTaxiCard());
		assertEquals(card, pref("taxiCard"));
		assertFalse(wait.findViewById(R.id.taxi_cancletaxi).isClickable());
		assertNotNull(next(wait, TaxiMap.class));
		assertEquals("accepted", TaxiServer.orderState(tel));
	}

	@Test
	public void acceptedOrderOutlastsTheWait() throws Exception {
		String tel = newPhone();
		start(SendMenuToTaxier.class, placeOrder(tel, R.id.taxi_left_btn));
		TaxiServer.accept(tel);
		waitFor(() -> dialog("你的的车来了哦！") != null); // left open
		// Confirming the dialog is deliberately skipped. Advancing the looper clock by 301 s, past
		// the wait timeout shown by timeoutCancelsOrder, must not raise the timeout dialog for an
		// accepted order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		assertNull(dialog("等待时间过长,打车已取消,请重新找车。"));
		assertEquals("accepted", TaxiServer.orderState(tel));
	}

	@Test
	public void timeoutCancelsOrder() throws Exception {
		String tel = newPhone();
		SendMenuToTaxier wait = start(SendMenuToTaxier.class, placeOrder(tel, R.id.taxi_left_btn));
		// Advancing the main looper clock by 301 s runs the waiting screen's timeout with no real
		// wait. Confirming its dialog cancels the order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		ok("等待时间过长,打车已取消,请重新找车。");
		waitFor(() -> toast("取消订单成功."));
		assertTrue(wait.isFinishing());
		assertNull(TaxiServer.orderState(tel)); // cancelled at the dispatch, deleted on the app server
	}

	@Test
	public void cancelOrder() throws Exception {
		String tel = newPhone();
		SendMenuToTaxier wait = start(SendMenuToTaxier.class, placeOrder(tel, R.id.taxi_left_btn));
		wait.findViewById(R.id.taxi_cancletaxi).performClick();
		ok("你确定要取消打车吗？");
		waitFor(() -> toast("取消订单成功."));
		assertTrue(wait.isFinishing());
		assertNull(TaxiServer.orderState(tel));
		// After a cancel, accept returns null, so the order can no longer be taken.
		assertNull(TaxiServer.accept(tel));
	}

	@Test
	public void contactDriver() throws Exception {
		TaxiMap contact = start(TaxiMap.class, acceptedOrder(newPhone()));
		ExchangDealModify order = ExchangDealModify.getInstance();
		assertEquals(order.getTaxiCard(), title(contact));
		assertEquals(order.getDriverName() + "师傅:", ((TextView) contact.findViewById(R.id.taxi_ok_name)).getText().toString());
		waitFor(() -> contact.findViewById(R.id.tv_taxier_connectNumber) != null); // the taxi's position came
		assertEquals(order.getDriverName() + ": " + order.getDriverTel(),
				((TextView) contact.findViewById(R.id.tv_taxier_connectNumber)).getText().toString());
		// The call button starts ACTION_CALL to the driver's number. The screen stays open until
		// the phone state goes off-hook and back to idle; only then does it open the tracking map
		// and finish.
		contact.findViewById(R.id.taxi_connecter_taxier_right).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + order.getDriverTel(), call.getDataString());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(contact.isFinishing()); // the call has not begun yet
		TelephonyManager phone = (TelephonyManager) contact.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		awaitNext(contact, TaxiLocationMap.class); // the phone is idle again
		assertTrue(contact.isFinishing());
	}

	@Test
	public void trackTaxi() throws Exception {
		acceptedOrder(newPhone());
		TaxiLocationMap track = start(TaxiLocationMap.class, new Intent(RuntimeEnvironment.getApplication(), TaxiLocationMap.class));
		assertEquals(ExchangDealModify.getInstance().getTaxiCard(), title(track));
		waitFor(() -> markers(track, R.id.main_mapView).size() == 2);
		double first = away(markers(track, R.id.main_mapView).get(0).getPoint());
		// Each poll should bring the taxi closer, so the wait ends once the distance drops below
		// the first reading.
		waitFor(() -> away(markers(track, R.id.main_mapView).get(0).getPoint()) < first); // polled again: nearer
	}

	/** Degrees between the taxi and the pickup point. */
	private static double away(GeoPoint taxi) {
		ExchangDealModify order = ExchangDealModify.getInstance();
		// Sum of absolute latitude and longitude differences, e.g. 0.010 and 0.020 degrees give
		// 0.030; it is used only for comparison, not as metres.
		return Math.abs(taxi.getLatitudeE6() / 1e6 - order.getmLat()) + Math.abs(taxi.getLongitudeE6() / 1e6 - order.getmLon());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void historyOpensTheLiveOrder() throws Exception {
		acceptedOrder(newPhone());
		String card = ExchangDealModify.getInstance().getTaxiCard();
		Thread.sleep(300); // the record is written on its own thread
		TaxiMainMapActivity map = Robolectric.buildActivity(TaxiMainMapActivity.class, new Intent()).setup().get();
		map.findViewById(R.id.taxi_list_btn).performClick();
		HistoryListActivity history = start(HistoryListActivity.class, next(map, HistoryListActivity.class));
		assertEquals("历史记录", title(history));
		ListView list = (ListView) history.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		int rows = list.getAdapter().getCount();
		assertEquals(card, ((Map<String, String>) list.getAdapter().getItem(0)).get("num"));
		// More after the first load must not add rows. The sleep and the 20 ms idle let any extra
		// load land before the count is compared.
		history.findViewById(R.id.more_button).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(rows, list.getAdapter().getCount());
		// Tapping the live order's row opens the tracking map.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNotNull(next(history, TaxiLocationMap.class));
		// more, tapped while the first load is still on its way, lists each record once
		ActivityController<HistoryListActivity> screen = Robolectric.buildActivity(HistoryListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HistoryListActivity.class)).create();
		// More is clicked on a screen that is only created, so its load races the first load. The
		// count must still equal rows.
		screen.get().findViewById(R.id.more_button).performClick();
		HistoryListActivity again = screen.start().postCreate(null).resume().visible().get();
		ListView list2 = (ListView) again.findViewById(R.id.listview);
		waitFor(() -> list2.getAdapter().getCount() > 0);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(rows, list2.getAdapter().getCount());
	}

	@Test
	public void settingsAndLogout() throws Exception {
		String tel = newPhone();
		profile(tel);
		TaxiMainMapActivity map = Robolectric.buildActivity(TaxiMainMapActivity.class, new Intent()).setup().get();
		map.getmRightBtn().performClick();
		SettingsNewActivity settings = start(SettingsNewActivity.class, next(map, SettingsNewActivity.class));
		// The values set by profile are shown, with sex "1" displayed as female.
		assertEquals(tel, ((TextView) settings.findViewById(R.id.taxi_phonenumber)).getText().toString());
		assertEquals("王芳", ((TextView) settings.findViewById(R.id.taxi_personname)).getText().toString());
		assertEquals("女", ((TextView) settings.findViewById(R.id.taxi_personsex)).getText().toString());
		settings.getmRightBtn().performClick();
		Intent guide = next(settings, BaseAdWeb.class);
		assertEquals("招车指南", guide.getStringExtra("NAME"));
		// The guide opens BaseAdWeb with Constant.IP followed by "taxifaq".
		assertEquals(Constant.IP + "taxifaq", guide.getStringExtra("URL"));
		settings.findViewById(R.id.taxi_logout).performClick();
		ok("确认注销账户吗？");
		// Confirming logout clears customerTel and finishes settings. The right button then leads
		// to name entry again.
		assertEquals("", pref("customerTel"));
		assertTrue(settings.isFinishing());
		map.getmRightBtn().performClick();
		assertNotNull(next(map, InserInfoActivity.class));
	}
}
