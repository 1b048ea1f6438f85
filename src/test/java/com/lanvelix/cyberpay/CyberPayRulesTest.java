/*
 * Exercises the input checks behind the journeys. Each test walks to a screen with
 * CyberPayJobsTest's helpers and breaks one rule at a time. refused then asserts the dialog text
 * and closes it before the input is corrected and the test goes on. Setup and teardown come from
 * CyberPayTest, as in the jobs test.
 */
package com.lanvelix.cyberpay;

import static com.lanvelix.cyberpay.CyberPayJobsTest.chooseOtherCard;
import static com.lanvelix.cyberpay.CyberPayJobsTest.loginTab;
import static com.lanvelix.cyberpay.CyberPayJobsTest.newCard;
import static com.lanvelix.cyberpay.CyberPayJobsTest.payCode;
import static com.lanvelix.cyberpay.CyberPayJobsTest.smsCode;
import static com.lanvelix.cyberpay.CyberPayTest.click;
import static com.lanvelix.cyberpay.CyberPayTest.dialogButton;
import static com.lanvelix.cyberpay.CyberPayTest.dialogText;
import static com.lanvelix.cyberpay.CyberPayTest.type;
import static com.prilerex.sztv.Robo.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;
import com.lanvelix.cyberpay.assist.ui.PayCreditCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.PayNewCardsInputActivity;
import com.lanvelix.cyberpay.assist.ui.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input rules the jobs rest on: each is met once with a harmless mistake, which the screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class CyberPayRulesTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		new CyberPayTest().setUp();
	}

	@After
	public void tearDown() {
		new CyberPayTest().tearDown();
	}

	/** Clicks the button, checks the refusal and closes it. */
	static void refused(Activity a, int button, String message) throws Exception {
		// click asserts that the button handled the tap, and dialogText waits for the refusal
		// before reading it; OK then closes it so the next attempt starts with no dialog.
		click(a, button);
		assertEquals(message, dialogText());
		dialogButton(R.id.id_common_dialog_btn_ok);
	}

	@Test
	public void registerChecksPhoneCodeAndPasswordRules() throws Exception {
		Activity tab = loginTab("lanvelix");
		click(tab, R.id.id_common_footer_btn_white);
		RegisterActivity reg = follow(tab, RegisterActivity.class);
		int submit = R.id.id_common_footer_btn_white2;
		// Ten digits, one short of the eleven-digit number typed next.
		type(reg, R.id.et_registar_phone_number, "1390000001");
		refused(reg, submit, reg.getString(R.string.cyberpay_register_phone_number_invalid));
		type(reg, R.id.et_registar_phone_number, "13900000010");
		smsCode(reg, "13900000010");
		// Five digits overwrite the fetched code so the code check fails; a fresh code is fetched
		// afterwards rather than retyping this one.
		type(reg, R.id.id_common_check_vercode_edt_input_code, "12345");
		refused(reg, submit, reg.getString(R.string.cyberpay_register_checkcode_invalid));
		smsCode(reg, "13900000010");
		// Letters only are refused, while abcdefg1, which has a digit, passes this rule and
		// reaches the mismatch check.
		type(reg, R.id.et_registart_login_password, "abcdefgh");
		refused(reg, submit, reg.getString(R.string.cyberpay_register_pwd_invalid));
		type(reg, R.id.et_registart_login_password, "abcdefg1");
		type(reg, R.id.et_registart_login_password_again, "abcdefg2");
		refused(reg, submit, reg.getString(R.string.cyberpay_register_twice_pwd_different));
	}

	@Test
	public void bankLoginChecksCardNumberAndPasswordLength() throws Exception {
		Activity tab = loginTab("personalbank");
		click(tab, R.id.rl_login_personal_bank);
		// Row 2 of the login-type list, as in the mobile-bank job.
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		types.getAdapter().getView(2, null, types).performClick();
		// The two numbers differ only in their last digit: the one ending 0043 is refused as a
		// login name and the one ending 0042 is accepted, so the second attempt is refused only on
		// the password.
		type(tab, R.id.et_personal_bank_login_way, "6217710000000043");
		type(tab, R.id.et_personal_bank_password, "pass1234");
		refused(tab, R.id.tv_personal_bank_login, tab.getString(R.string.cyberpay_notice_msg_not_username));
		type(tab, R.id.et_personal_bank_login_way, "6217710000000042");
		// Five characters are refused by the length check, where pass1234 passed.
		type(tab, R.id.et_personal_bank_password, "pass1");
		refused(tab, R.id.tv_personal_bank_login, tab.getString(R.string.cyberpay_login_valid_log_pwd));
	}

	@Test
	public void newDebitCardChecksPhoneCodeAndCardPassword() throws Exception {
		MainPayActivity main = CyberPayTest.startAndLoginAs("13800000001");
		chooseOtherCard(main);
		newCard(main, "6217710000000042");
		PayNewCardsInputActivity pay = follow(main, PayNewCardsInputActivity.class);
		int submit = R.id.id_common_footer_btn_green;
		// A ten-digit number starting with 2 is refused as a phone.
		type(pay, R.id.edt_card_bank_phonenumber, "2380000000");
		refused(pay, submit, pay.getString(R.string.cyberpay_pay_error_mobilefalse));
		type(pay, R.id.edt_card_bank_phonenumber, "13800000001");
		payCode(pay, "13800000001");
		// Seven digits replace the fetched code, and a fresh code is fetched after the refusal.
		type(pay, R.id.id_common_check_vercode_edt_input_code, "1234567");
		refused(pay, submit, "您输入的验证码有误，请重新输入。");
		payCode(pay, "13800000001");
		// A five-digit card password is refused; the jobs pay with six digits.
		type(pay, R.id.edt_commoncard_pwd, "12345");
		refused(pay, submit, "银行卡交易密码有误，请重新输入！");
	}

	@Test
	public void newCreditCardChecksCardNumberCvnAndExpiry() throws Exception {
		MainPayActivity main = CyberPayTest.startAndLoginAs("13800000001");
		chooseOtherCard(main);
		// Refused on the hub before any lookup; 6226900000000055, which differs only in the last
		// digit, is accepted next.
		type(main, R.id.edt_inputcardnumber, "6226900000000056");
		refused(main, R.id.btn_userothercard, main.getString(R.string.cyberpay_error_input_cardno_error));
		newCard(main, "6226900000000055");
		PayCreditCardsInputActivity pay = follow(main, PayCreditCardsInputActivity.class);
		int submit = R.id.id_common_footer_btn_green;
		type(pay, R.id.edt_card_bank_phonenumber, "13800000001");
		// A two-digit CVN is refused where 456 passes.
		type(pay, R.id.edt_creditcard_cvn, "45");
		refused(pay, submit, "CVN2错误，请重新输入！");
		type(pay, R.id.edt_creditcard_cvn, "456");
		// 1329 is refused as an expiry, while the jobs use 0929 and 0830.
		type(pay, R.id.edt_expdate, "1329");
		refused(pay, submit, "请按提示输入信用卡有效期！");
	}
}
