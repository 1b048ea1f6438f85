/*
 * Drives the SDK's main payment journey in Robolectric and holds the harness the other two test
 * classes reuse. setUp resets the SDK's user info and next intent, registers a callback that
 * appends each result code to results, and builds a plain caller activity to launch pay from.
 * tearDown clears the backend's paid flag and dismisses the latest dialog. The helpers type into
 * and click views by id, poll with waitFor while idling the main looper, and read or close the
 * common dialog. The tests cover a declined saved debit card, a payment with the paid flag set, a
 * cancel from the hub and a refused login.
 */
package com.lanvelix.cyberpay;

import static com.prilerex.sztv.Robo.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.main.CyberPay;
import com.lanvelix.cyberpay.assist.model.UserInfo;
import com.lanvelix.cyberpay.assist.ui.LoginActivity;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;
import com.lanvelix.cyberpay.assist.ui.PayCommonCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.PayResultActivity;
import com.lanvelix.cyberpay.assist.ui.UsedBankCardListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.CyberPayServer;

/** The caller's job: CyberPay.pay, login, card choice and pay, through the screens as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class CyberPayTest {

	/**
	 * Codes the callback has delivered in this test, in order; assertions compare its toString, so
	 * [02] means exactly one code, 02.
	 */
	static final List<String> results = new ArrayList<String>();
	/**
	 * The plain activity each test calls pay from; rebuilt by every setUp.
	 */
	static Activity caller;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		results.clear();
		CyberPay cyberPay = new CyberPay(app);
		CBFramework.initialization(app);
		// Fresh user info and no pending next intent, so login state from an earlier test does not
		// carry over.
		Parameters.userInfo = new UserInfo();
		Parameters.tonextIntent = null;
		cyberPay.registerCallback(code -> results.add(code));
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		CyberPayServer.paid = false;
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null) {
			d.dismiss();
		}
	}

	/**
	 * Polls up to 400 times, idling the main looper before each check and sleeping 20 ms after a
	 * miss, about 8 seconds of sleep in all; tasks posted to the main looper run during those
	 * idles.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// On timeout, the message of a dialog still showing is added to the error, so the failure
		// shows what the app reported instead.
		Dialog d = ShadowDialog.getLatestDialog();
		View msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.id_common_dialog_msg);
		throw new AssertionError("timed out" + (msg == null ? "" : ", dialog: " + ((TextView) msg).getText()));
	}

	/**
	 * Returns the whole body of the backend's order endpoint for the given number; the \A
	 * delimiter makes next() read everything at once.
	 */
	static String orderNo(String orderNum) throws Exception {
		try (InputStream in = new URL("http://203.0.113.10:8080/api/cyberpay/index?OrderNum=" + orderNum).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fails the test when the view has no click listener, since performClick then returns false.
	 */
	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static String dialogText() throws InterruptedException {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_msg) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dialog_msg)).getText().toString();
	}

	static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idles the main looper after the click so the button's effects, such as a next screen or
		// a callback, have happened before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tab of the login screen, started with the intent LoginActivity gave that tab: Robolectric's TabHost keeps the
	 * tab intents but starts no child activity, and its LocalActivityManager cannot launch one.
	 */
	static Activity tab(LoginActivity login, String tag) throws Exception {
		TabHost tabs = (TabHost) login.findViewById(android.R.id.tabhost);
		// getSpecByTag finds the tab's spec, and the spec's shadow gives back the intent the tab
		// was set up with.
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		// The activity class is loaded by name from the intent's component and built with that
		// same intent.
		return Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
	}

	static MainPayActivity startAndLoginAs(String name) throws Exception {
		// Every startAndLoginAs call uses order 4100001 and the password abc12345.
		return startAndLogin("4100001", name, "abc12345");
	}

	/** pay() → MainPayActivity → login (bank pass) → MainPayActivity with the order shown. */
	static MainPayActivity startAndLogin(String orderNum, String name, String pwd) throws Exception {
		new CyberPay(RuntimeEnvironment.getApplication()).pay(caller, "{\"ORDERNO\":\"" + orderNo(orderNum) + "\",\"MERID\":\"YOUR_MERCHANT_ID\"}");
		return login(caller, name, pwd);
	}

	/** The hub the caller started → login (bank pass) → MainPayActivity with the order shown. */
	public static MainPayActivity login(Activity caller, String name, String pwd) throws Exception {
		MainPayActivity main = follow(caller, MainPayActivity.class);
		// The hub starts login on its own after pay, so the test polls until the hub has queued a
		// started activity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		LoginActivity login = follow(main, LoginActivity.class);
		Activity tab = tab(login, "lanvelix");
		type(tab, R.id.et_login_lanvelix_phone_number_mail, name);
		type(tab, R.id.et_login_lanvelix_password, pwd);
		click(tab, R.id.tv_citic_bank_login);
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		MainPayActivity paying = follow(tab, MainPayActivity.class);
		waitFor(() -> ((TextView) paying.findViewById(R.id.txt_ddh_content)).length() > 0);
		return paying;
	}

	/** Chooses the n-th saved card on the card list and returns to the hub with it. */
	static void chooseSavedCard(MainPayActivity main, int n) throws Exception {
		click(main, R.id.linear_selectcard);
		UsedBankCardListActivity list = follow(main, UsedBankCardListActivity.class);
		ListView cards = (ListView) list.findViewById(R.id.id_used_card_list);
		// Waits until the list has more than n rows, since the saved cards arrive after the screen
		// is built.
		waitFor(() -> cards.getAdapter().getCount() > n);
		// performItemClick with position n and id n acts as a tap on row n.
		cards.performItemClick(cards.getAdapter().getView(n, null, cards), n, n);
		// The chosen card reaches the hub only through this RESULT_OK reply.
		shadowOf(main).receiveResult(new Intent(main, UsedBankCardListActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	/** Fills the saved debit card screen: masked phone kept, code fetched and typed, card password. */
	static void fillDebit(Activity pay, String phone, String pwd) throws Exception {
		click(pay, R.id.id_common_check_vercode_btn_get_code);
		// Waits both for some code sent to this phone and for the screen's code id; unlike
		// smsCode, no earlier code is compared, and unlike payCode, the stored id is not cleared
		// first.
		waitFor(() -> CyberPayServer.lastCode(phone) != null && com.lanvelix.cyberpay.assist.model.CheckVercodeInfo.getInstance().getVercodeID().length() > 0);
		type(pay, R.id.id_common_check_vercode_edt_input_code, CyberPayServer.lastCode(phone));
		type(pay, R.id.edt_commoncard_pwd, pwd);
	}

	@Test
	public void payWithSavedDebitCardIsDeclinedAndCallerGets02() throws Exception {
		MainPayActivity main = startAndLogin("4100001", "13800000001", "abc12345");
		// The hub shows the order's amount, 25.00, before any card is chosen.
		assertEquals("25.00元", ((TextView) main.findViewById(R.id.txt_je_content)).getText().toString());
		chooseSavedCard(main, 0);
		click(main, R.id.id_common_footer_btn_green);
		PayCommonCardsInputActivity pay = follow(main, PayCommonCardsInputActivity.class);
		fillDebit(pay, "13800000001", "123456");
		click(pay, R.id.id_common_footer_btn_green);
		assertEquals("银行未扣款，支付未完成", dialogText());
		dialogButton(R.id.id_common_dialog_btn_ok);
		assertEquals("[02]", results.toString());
	}

	@Test
	public void paidByTestReachesResultAndCallerGets01() throws Exception {
		// With paid set, the same steps as the declined test reach PayResultActivity instead;
		// tearDown clears the flag.
		CyberPayServer.paid = true;
		MainPayActivity main = startAndLogin("4100001", "13800000001", "abc12345");
		chooseSavedCard(main, 0);
		click(main, R.id.id_common_footer_btn_green);
		PayCommonCardsInputActivity pay = follow(main, PayCommonCardsInputActivity.class);
		fillDebit(pay, "13800000001", "123456");
		click(pay, R.id.id_common_footer_btn_green);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		PayResultActivity result = follow(pay, PayResultActivity.class);
		click(result, R.id.bu_payback);
		// After bu_payback, the caller has received exactly one code, 01.
		assertEquals("[01]", results.toString());
	}

	@Test
	public void backOnTheHubCancelsWith03() throws Exception {
		MainPayActivity main = startAndLogin("4100001", "13800000001", "abc12345");
		// The code 03 is recorded within the click itself, since no idle or wait comes between the
		// click and the assertion.
		click(main, R.id.id_common_footer_img_back);
		assertEquals("[03]", results.toString());
	}

	@Test
	public void wrongPasswordIsRefusedWithTriesLeft() throws Exception {
		// Logs in by hand with merchant id m and the password abc1234x, one character off
		// abc12345; only the start of the refusal message, which ends in the count 4, is matched.
		new CyberPay(RuntimeEnvironment.getApplication()).pay(caller, "{\"ORDERNO\":\"" + orderNo("4100001") + "\",\"MERID\":\"m\"}");
		MainPayActivity main = follow(caller, MainPayActivity.class);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		LoginActivity login = follow(main, LoginActivity.class);
		Activity tab = tab(login, "lanvelix");
		type(tab, R.id.et_login_lanvelix_phone_number_mail, "13800000001");
		type(tab, R.id.et_login_lanvelix_password, "abc1234x");
		click(tab, R.id.tv_citic_bank_login);
		assertTrue(dialogText().startsWith("登录名或密码不正确，您还可以尝试4次"));
	}
}
