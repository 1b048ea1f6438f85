/*
 * Runs the SDK's other user journeys end to end in Robolectric: bank logins, registration,
 * password reset, phone checks, the agreement page, the device check, a hub brought back during
 * its handshake, and payments with new, signed, saved and small-amount cards. Every test begins
 * with the SDK's pay call on the shared caller activity. It then types into and clicks views by id
 * and polls with waitFor until the next screen, list or dialog appears. Setup, teardown and the
 * basic helpers come from CyberPayTest, whose static caller and results list carry each test's
 * state, and CyberPayRulesTest reuses the static helpers defined here.
 */
package com.lanvelix.cyberpay;

import static com.lanvelix.cyberpay.CyberPayTest.caller;
import static com.lanvelix.cyberpay.CyberPayTest.click;
import static com.lanvelix.cyberpay.CyberPayTest.dialogButton;
import static com.lanvelix.cyberpay.CyberPayTest.dialogText;
import static com.lanvelix.cyberpay.CyberPayTest.orderNo;
import static com.lanvelix.cyberpay.CyberPayTest.results;
import static com.lanvelix.cyberpay.CyberPayTest.tab;
import static com.lanvelix.cyberpay.CyberPayTest.type;
import static com.lanvelix.cyberpay.CyberPayTest.waitFor;
import static com.prilerex.sztv.Robo.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.main.CyberPay;
import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;
import com.lanvelix.cyberpay.assist.ui.CBWebviewActivity;
import com.lanvelix.cyberpay.assist.ui.CheckingPhoneNumberActivity;
import com.lanvelix.cyberpay.assist.ui.FindPasswordActivity;
import com.lanvelix.cyberpay.assist.ui.LoginActivity;
import com.lanvelix.cyberpay.assist.ui.LoginLanveLixActivity;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;
import com.lanvelix.cyberpay.assist.ui.PayCommonCreditCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.PayCreditCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.PayNewCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.PayPersonBankCardsActivity;
import com.lanvelix.cyberpay.assist.ui.RegisterActivity;
import com.lanvelix.cyberpay.assist.ui.ReplenishDataActivity;
import com.lanvelix.cyberpay.assist.ui.ReplenishPhoneNumber;
import com.lanvelix.cyberpay.assist.ui.ResetPasswrodActivity;
import com.lanvelix.cyberpay.assist.ui.SafeCheckingActivity;
import com.lanvelix.cyberpay.assist.ui.SafeIdentificationActivity;
import com.lanvelix.cyberpay.assist.ui.UsedBankCardListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.CyberPayServer;

/** The SDK's jobs after the first one, each from its entry as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class CyberPayJobsTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started before this class's tests; CyberPayTest and CyberPayRulesTest make the same call
		// for their own classes.
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		// A throwaway CyberPayTest instance, used only for its setUp, which clears results, resets
		// the SDK's user info and next intent, and builds a new caller activity.
		new CyberPayTest().setUp();
	}

	@After
	public void tearDown() {
		// Clears the backend's paid flag and dismisses the latest dialog, so neither leaks into
		// the next test.
		new CyberPayTest().tearDown();
	}

	/** pay() → MainPayActivity → LoginActivity → one of its tabs. */
	static Activity loginTab(String tag) throws Exception {
		// orderNo asks the backend for the number of order 4100001, which goes into the ORDERNO
		// field of the JSON that pay takes.
		new CyberPay(RuntimeEnvironment.getApplication()).pay(caller, "{\"ORDERNO\":\"" + orderNo("4100001") + "\",\"MERID\":\"YOUR_MERCHANT_ID\"}");
		MainPayActivity main = follow(caller, MainPayActivity.class);
		// The hub starts login on its own after pay, not at once, so the test polls until the hub
		// has queued a started activity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The tag picks the tab: lanvelix for the pass login, and personalbank or mobilebank for
		// the bank logins used below.
		return tab(follow(main, LoginActivity.class), tag);
	}

	/** Bank-pass login with the given name; returns the screen login leads to. */
	static <T extends Activity> T passLogin(String name, String pwd, Class<T> next) throws Exception {
		return passLogin(loginTab("lanvelix"), name, pwd, next);
	}

	static <T extends Activity> T passLogin(Activity tab, String name, String pwd, Class<T> next) throws Exception {
		// Which screen follows depends on the account: in the tests below, different accounts lead
		// to the phone check, phone binding, the agreement page, the device check or straight back
		// to the hub.
		type(tab, R.id.et_login_lanvelix_phone_number_mail, name);
		type(tab, R.id.et_login_lanvelix_password, pwd);
		click(tab, R.id.tv_citic_bank_login);
		// The login reply arrives in the background; the wait ends once the tab has started its
		// next screen, and next must match that screen.
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		return follow(tab, next);
	}

	/** Online/mobile banking login: picks the login type in the drop-down list, then name and password. */
	static MainPayActivity bankLogin(String tag, int layout, int typeIndex, int nameId, int pwdId, int loginId, String name) throws Exception {
		// layout opens the login-type drop-down and typeIndex picks its row: 0 in the
		// personal-bank tests and 2 in the mobile-bank one. The password is always pass1234.
		Activity tab = loginTab(tag);
		click(tab, layout);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView();
		// The row view is built from the adapter and clicked itself, not through the ListView's
		// item click.
		types.getAdapter().getView(typeIndex, null, types).performClick();
		type(tab, nameId, name);
		type(tab, pwdId, "pass1234");
		click(tab, loginId);
		waitFor(() -> shadowOf(tab).peekNextStartedActivity() != null);
		MainPayActivity main = follow(tab, MainPayActivity.class);
		// After login, the hub is done loading once txt_ddh_content has text, the same sign
		// CyberPayTest.login waits for.
		waitFor(() -> ((TextView) main.findViewById(R.id.txt_ddh_content)).length() > 0);
		return main;
	}

	/** Fetches the SMS code with the code view's button and types it. */
	static void smsCode(Activity a, String phone) throws Exception {
		// Noted before asking, so a code left on this phone from an earlier request is not
		// mistaken for the new one.
		String before = CyberPayServer.lastCode(phone);
		click(a, R.id.id_common_check_vercode_btn_get_code);
		// the code has reached the phone and the screen has its id (the progress shown while asking is gone)
		waitFor(() -> CyberPayServer.lastCode(phone) != null && !CyberPayServer.lastCode(phone).equals(before)
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		type(a, R.id.id_common_check_vercode_edt_input_code, CyberPayServer.lastCode(phone));
	}

	static void payCode(Activity pay, String phone) throws Exception {
		// Cleared first so the wait below sees the code id of this request, not one left by an
		// earlier screen.
		CheckVercodeInfo.getInstance().clear();
		click(pay, R.id.id_common_check_vercode_btn_get_code);
		// Unlike smsCode, this waits on the screen's code id rather than on a change in the
		// backend's code, so a repeated code still counts.
		waitFor(() -> CheckVercodeInfo.getInstance().getVercodeID().length() > 0);
		type(pay, R.id.id_common_check_vercode_edt_input_code, CyberPayServer.lastCode(phone));
	}

	/** "Use another card" on the card list. */
	static void chooseOtherCard(MainPayActivity main) {
		// Opens the saved-card list and takes its other-card button; the list's result reaches the
		// hub only through receiveResult below.
		click(main, R.id.linear_selectcard);
		UsedBankCardListActivity list = follow(main, UsedBankCardListActivity.class);
		click(list, R.id.btn_use_othercards);
		// Passes the list's result intent to the hub as a RESULT_OK reply to a request for
		// UsedBankCardListActivity.
		shadowOf(main).receiveResult(new Intent(main, UsedBankCardListActivity.class), Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	/** Types a card number on the hub, lets the bank tell its kind, then goes on to pay. */
	static void newCard(MainPayActivity main, String cardNo) throws Exception {
		// Typing the number and tapping btn_userothercard make the hub look the card up; the wait
		// ends when txt_diy_cardinfo fills in, and only then does the green footer go on.
		type(main, R.id.edt_inputcardnumber, cardNo);
		click(main, R.id.btn_userothercard);
		waitFor(() -> ((TextView) main.findViewById(R.id.txt_diy_cardinfo)).length() > 0);
		click(main, R.id.id_common_footer_btn_green);
	}

	static void assertDeclined(Activity pay) throws Exception {
		// Expects the decline message in the common dialog. Once OK closes it, the caller must
		// have exactly one code, 02, since results holds only this test's codes.
		click(pay, R.id.id_common_footer_btn_green);
		assertEquals("银行未扣款，支付未完成", dialogText());
		dialogButton(R.id.id_common_dialog_btn_ok);
		assertEquals("[02]", results.toString());
	}

	@Test
	public void personalBankLoginPaysWithSignedDebitCardAsNewCard() throws Exception {
		// Personal-bank login, then the signed-card screen, which lists two cards for this login;
		// the first card is paid through the new-card input screen with phone, code and card
		// password.
		MainPayActivity main = bankLogin("personalbank", R.id.rl_login_personal_bank, 0, R.id.et_personal_bank_login_way,
				R.id.et_personal_bank_password, R.id.tv_personal_bank_login, "wangwu");
		click(main, R.id.linear_bankcard);
		PayPersonBankCardsActivity cards = follow(main, PayPersonBankCardsActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.list_supportbanks);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// performItemClick with position 0 and id 0 acts as a tap on the first row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The chosen card reaches the hub only through this RESULT_OK reply, as in
		// chooseOtherCard.
		shadowOf(main).receiveResult(new Intent(main, PayPersonBankCardsActivity.class), Activity.RESULT_OK, shadowOf(cards).getResultIntent());
		click(main, R.id.id_common_footer_btn_green);
		PayNewCardsInputActivity pay = follow(main, PayNewCardsInputActivity.class);
		type(pay, R.id.edt_card_bank_phonenumber, "13800000006");
		payCode(pay, "13800000006");
		type(pay, R.id.edt_commoncard_pwd, "654321");
		assertDeclined(pay);
	}

	@Test
	public void hubGoesOnToLoginWhenReturnedToDuringTheHandshake() throws Exception {
		String order = orderNo("4100001");
		ActivityController<MainPayActivity> hub;
		// the bank answers the handshake only once the hub is in the background
		synchronized (CyberPayServer.class) {
			new CyberPay(RuntimeEnvironment.getApplication()).pay(caller, "{\"ORDERNO\":\"" + order + "\",\"MERID\":\"YOUR_MERCHANT_ID\"}");
			hub = Robolectric.buildActivity(MainPayActivity.class, shadowOf(caller).getNextStartedActivity()).setup().pause().stop();
		}
		// Waits for handshake state 0 while the hub is stopped; restart, start and resume then
		// bring the hub back as a returning user would.
		waitFor(() -> CBFramework.getHandshakeState() == 0);
		hub.restart().start().resume();
		waitFor(() -> shadowOf(hub.get()).peekNextStartedActivity() != null);
		follow(hub.get(), LoginActivity.class);
	}

	@Test
	public void signedCardsAreListedOnceAfterTheScreenResumes() throws Exception {
		MainPayActivity main = bankLogin("personalbank", R.id.rl_login_personal_bank, 0, R.id.et_personal_bank_login_way,
				R.id.et_personal_bank_password, R.id.tv_personal_bank_login, "wangwu");
		click(main, R.id.linear_bankcard);
		// Built through a controller rather than followed, so the test can pause and resume this
		// screen.
		ActivityController<PayPersonBankCardsActivity> cards = Robolectric.buildActivity(PayPersonBankCardsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) cards.get().findViewById(R.id.list_supportbanks);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Pausing and resuming makes the screen load its list again; the count must still be 2, so
		// the reload replaces the rows instead of adding the same cards a second time.
		cards.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list is loaded again
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void mobileBankLoginPaysWithNewCreditCard() throws Exception {
		// Login type row 2 with a card number as the login name, then another card: a new credit
		// card, whose input screen also asks for CVN and expiry.
		MainPayActivity main = bankLogin("mobilebank", R.id.rl_login_mobile_bank, 2, R.id.et_mobile_bank_login_way,
				R.id.et_mobile_bank_password, R.id.tv_mobile_bank_login, "6217710000000091");
		chooseOtherCard(main);
		newCard(main, "6226900000000055");
		PayCreditCardsInputActivity pay = follow(main, PayCreditCardsInputActivity.class);
		type(pay, R.id.edt_card_bank_phonenumber, "13800000007");
		type(pay, R.id.edt_creditcard_cvn, "456");
		type(pay, R.id.edt_expdate, "0929");
		payCode(pay, "13800000007");
		assertDeclined(pay);
	}

	@Test
	public void registerThenAddNicknameAndEmail() throws Exception {
		Activity tab = loginTab("lanvelix");
		click(tab, R.id.id_common_footer_btn_white);
		RegisterActivity reg = follow(tab, RegisterActivity.class);
		type(reg, R.id.et_registar_phone_number, "13900000009");
		// Fetches and types the code sent to the new number before the passwords are filled.
		smsCode(reg, "13900000009");
		type(reg, R.id.et_registart_login_password, "newpass88");
		type(reg, R.id.et_registart_login_password_again, "newpass88");
		click(reg, R.id.id_common_footer_btn_white2);
		assertEquals(reg.getString(R.string.cyberpay_registart_success), dialogText());
		dialogButton(R.id.id_common_dialog_btn_ok);
		ReplenishDataActivity data = follow(reg, ReplenishDataActivity.class);
		type(data, R.id.et_replenishdata_nickname, "xiaoming");
		type(data, R.id.et_replenishdata_email, "xm@mail.example");
		click(data, R.id.tv_replenishdata_confirm);
		// Called only to wait for the dialog to show; its text is not checked here.
		dialogText();
		dialogButton(R.id.id_common_dialog_btn_ok);
		// the pay hub it came from starts again and sends to login; the new account logs in there with its nickname
		MainPayActivity hub = follow(data, MainPayActivity.class);
		waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
		passLogin(tab(follow(hub, LoginActivity.class), "lanvelix"), "xiaoming", "newpass88", MainPayActivity.class);
	}

	@Test
	public void findAndResetPasswordThenLoginWithIt() throws Exception {
		LoginLanveLixActivity tab = (LoginLanveLixActivity) loginTab("lanvelix");
		type(tab, R.id.et_login_lanvelix_phone_number_mail, "13800000008");
		click(tab, R.id.tv_login_citic_bank_forget_number);
		FindPasswordActivity find = follow(tab, FindPasswordActivity.class);
		// The captcha has loaded once the ImageView holds a BitmapDrawable; only then is
		// lastCaptcha read, and it goes into the field named et_findpassword_sms.
		waitFor(() -> ((ImageView) find.findViewById(R.id.tv_findpassword_smschecking)).getDrawable() instanceof BitmapDrawable);
		type(find, R.id.et_findpassword_sms, CyberPayServer.lastCaptcha());
		click(find, R.id.btn_findpassword_next);
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		SafeIdentificationActivity card = follow(find, SafeIdentificationActivity.class);
		type(card, R.id.et_account_number, "6217710000000109");
		click(card, R.id.tv_safe_identification_next);
		waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		ResetPasswrodActivity reset = follow(card, ResetPasswrodActivity.class);
		smsCode(reset, "13800000008");
		type(reset, R.id.et_resetpassword_new_password, "changed99");
		type(reset, R.id.et_resetpassword_new_password_again, "changed99");
		click(reset, R.id.tv_resetpasswrod_confirm);
		dialogText();
		dialogButton(R.id.id_common_dialog_btn_ok);
		// After the reset the SDK is back on login; passLogin then starts a new order and logs in
		// with the new password.
		follow(reset, LoginActivity.class);
		passLogin("13800000008", "changed99", MainPayActivity.class);
	}

	@Test
	public void verifyStoredPhone() throws Exception {
		CheckingPhoneNumberActivity check = passLogin("13800000002", "abc12345", CheckingPhoneNumberActivity.class);
		// The stored phone is already filled in, so only the code is fetched and typed before
		// binding.
		assertEquals("13800000002", ((TextView) check.findViewById(R.id.et_registar_phone_number)).getText().toString());
		smsCode(check, "13800000002");
		click(check, R.id.tv_checkingphonenumber_binding);
		dialogText();
		dialogButton(R.id.id_common_dialog_btn_ok);
		follow(check, MainPayActivity.class);
	}

	@Test
	public void bindPhoneWhenNoneIsBound() throws Exception {
		ReplenishPhoneNumber bind = passLogin("lisi", "abc12345", ReplenishPhoneNumber.class);
		type(bind, R.id.et_replenishphnoenumber_phone, "13700000003");
		smsCode(bind, "13700000003");
		click(bind, R.id.tv_replenishphnoenumber_confirm);
		dialogText();
		dialogButton(R.id.id_common_dialog_btn_ok);
		follow(bind, MainPayActivity.class);
		assertEquals("13700000003", Parameters.userInfo.getMobile());
	}

	@Test
	public void signTheAgreement() throws Exception {
		CBWebviewActivity page = passLogin("13800000004", "abc12345", CBWebviewActivity.class);
		// The green footer accepts the page, after which the SDK returns to the hub.
		click(page, R.id.id_common_footer_btn_green);
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		follow(page, MainPayActivity.class);
	}

	@Test
	public void deviceSecurityCheckBindsThisPhone() throws Exception {
		SafeCheckingActivity safe = passLogin("13800000005", "abc12345", SafeCheckingActivity.class);
		smsCode(safe, "13800000005");
		click(safe, R.id.iv_yes_ro_no);
		click(safe, R.id.id_common_footer_btn_green);
		waitFor(() -> shadowOf(safe).peekNextStartedActivity() != null);
		follow(safe, MainPayActivity.class);
	}

	@Test
	public void payWithSavedCreditCard() throws Exception {
		MainPayActivity main = CyberPayTest.startAndLoginAs("13800000001");
		// Saved card 1 leads to the saved credit-card input screen.
		CyberPayTest.chooseSavedCard(main, 1);
		click(main, R.id.id_common_footer_btn_green);
		PayCommonCreditCardsInputActivity pay = follow(main, PayCommonCreditCardsInputActivity.class);
		// The phone on file is shown masked, with the middle four digits hidden: 13800000001
		// appears as 138****0001.
		assertEquals("138****0001", ((TextView) pay.findViewById(R.id.edt_card_bank_phonenumber)).getText().toString());
		type(pay, R.id.edt_creditcard_cvn, "123");
		type(pay, R.id.edt_expdate, "0830");
		payCode(pay, "13800000001");
		assertDeclined(pay);
	}

	@Test
	public void smallAmountPayOnSavedCardIsDeclined() throws Exception {
		MainPayActivity main = CyberPayTest.startAndLoginAs("13800000001");
		// Saved card 2 takes the small-amount path: there is no input screen, the footer opens a
		// dialog with the amount, and its bu_payok pays at once.
		CyberPayTest.chooseSavedCard(main, 2);
		click(main, R.id.id_common_footer_btn_green);
		Dialog small = ShadowDialog.getLatestDialog();
		// The amount 25.00 has a space before the currency sign here, unlike the hub's own amount
		// field, which has none.
		assertEquals("25.00 元", ((TextView) small.findViewById(R.id.txt_smallpay_yfje_content)).getText().toString());
		small.findViewById(R.id.bu_payok).performClick();
		assertEquals("银行未扣款，支付未完成", dialogText());
		dialogButton(R.id.id_common_dialog_btn_ok);
		assertEquals("[02]", results.toString());
	}

	@Test
	public void queryLimitOfSavedCard() throws Exception {
		MainPayActivity main = CyberPayTest.startAndLoginAs("13800000001");
		// Saved card 0 is a debit card ending 0018; txt_limitmoney opens the limit dialog.
		CyberPayTest.chooseSavedCard(main, 0);
		click(main, R.id.txt_limitmoney);
		Dialog limit = ShadowDialog.getLatestDialog();
		// The card number shows only its first and last four digits, and the limits follow on
		// three lines split by newlines.
		assertEquals("借记卡 6217 **** **** 0018", ((TextView) limit.findViewById(R.id.txt_limit_cardnumber)).getText().toString());
		assertEquals("今日已付：0元\n单笔限额：5000元\n单日限额：20000元", ((TextView) limit.findViewById(R.id.txt_limit_cardmoney)).getText().toString());
	}
}
