/*
 * Tests CaiPiaoWebActivity under Robolectric against the local backend. Each test opens the
 * activity with Constant.userId and Constant.userPhoneNum preset, reads the URL its WebView was
 * told to load, and calls the WebViewClient by hand, because the shadowed WebView does not fetch
 * pages itself. finishPage fetches that URL and reports the page finished with its title. The
 * activity stores that title as a version per user in CaipiaoDataBase, and storedVersion reads it
 * back. The other tests cover the login and phone prompts, link handling and the back key.
 */
package com.prilerex.sztv.caipiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilerex.sztv.R;
import com.prilerex.sztv.caipiao.database.CaipiaoDataBase;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.personal.activity.PersonalMobileBundActivity;
import com.prilerex.sztv.util.Constant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The lottery site (彩票 tile) against the lottery site stand-in (stubs/backend/data/caipiao.json). */
@RunWith(RobolectricTestRunner.class)
public class CaiPiaoTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		// as LoginActivity leaves it for zhangsan (users.json)
		Constant.userId = 1001;
		Constant.userPhoneNum = "13812345678";
	}

	private static CaiPiaoWebActivity open() {
		Context app = RuntimeEnvironment.getApplication();
		// setup runs create, start and resume, so the prompt or the first load has happened by the
		// time the activity is returned.
		return Robolectric.buildActivity(CaiPiaoWebActivity.class, new Intent(app, CaiPiaoWebActivity.class)).setup().get();
	}

	private static WebView web(CaiPiaoWebActivity a) {
		return (WebView) a.findViewById(R.id.recover_password_web);
	}

	/** What the host's web engine does: fetch the page the WebView was told to load, then report it finished with its title. */
	private static String finishPage(CaiPiaoWebActivity a) throws Exception {
		String url = shadowOf(web(a)).getLastLoadedUrl();
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Adding 7 skips the "<title>" tag, so "<title>lotto-3.2</title>" yields "lotto-3.2". A
		// page with no title makes substring throw.
		finishPage(a, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
		return html;
	}

	private static void finishPage(CaiPiaoWebActivity a, final String title) {
		// The title the activity reads comes from this view's getTitle, so an anonymous subclass
		// returns the chosen text.
		WebView page = new WebView(a) {
			@Override
			public String getTitle() {
				return title;
			}
		};
		shadowOf(web(a)).getWebViewClient().onPageFinished(page, shadowOf(web(a)).getLastLoadedUrl());
		// Runs whatever the finished callback posted, such as storing the version, before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String storedVersion(String uid) {
		// Opened and closed on each read, so every check sees what the activity has written so
		// far.
		CaipiaoDataBase db = new CaipiaoDataBase(RuntimeEnvironment.getApplication());
		db.open();
		try {
			return db.getCaipiaoVersion(uid);
		} finally {
			db.close();
		}
	}

	@Test
	public void opensTheSiteAndKeepsItsVersion() throws Exception {
		CaiPiaoWebActivity a = open();
		String url = shadowOf(web(a)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(CaiPiaoWebActivity.URL + "/login.html?"));
		// The URL must end with a numeric date parameter.
		assertTrue(url, url.matches(".*&date=\\d+$"));
		assertTrue(web(a).getSettings().getJavaScriptEnabled());
		String html = finishPage(a);
		// the signing key is blank in the app, so the URL carries no signed Value/Key and the site refuses the login
		assertTrue(html, html.contains("登录信息无效"));
		// The version stored is the title of the fetched page.
		assertEquals("lotto-3.2", storedVersion("1001"));
	}

	@Test
	public void aNewSiteVersionClearsTheCacheOnce() {
		CaiPiaoWebActivity a = open();
		finishPage(a, "lotto-3.1");
		assertEquals("lotto-3.1", storedVersion("1001"));
		assertFalse("first version is only saved", shadowOf(web(a)).wasClearHistoryCalled());

		// Each open creates a new activity, but the stored version persists between them and is
		// compared against on each visit.
		CaiPiaoWebActivity same = open();
		finishPage(same, "lotto-3.1");
		assertFalse(shadowOf(web(same)).wasClearHistoryCalled());

		CaiPiaoWebActivity changed = open();
		finishPage(changed, "lotto-3.2");
		// A title that differs from the stored one clears the WebView history and replaces the
		// stored version.
		assertTrue(shadowOf(web(changed)).wasClearHistoryCalled());
		assertEquals("lotto-3.2", storedVersion("1001"));
		// only the first finished page of a visit counts
		finishPage(changed, "lotto-9");
		assertEquals("lotto-3.2", storedVersion("1001"));
	}

	@Test
	public void loggedOutOrWithoutPhoneAsksFirst() {
		// Logged out, the activity shows a prompt and loads nothing. Confirming starts the login
		// screen and finishes the activity.
		Constant.userId = 0;
		CaiPiaoWebActivity a = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，请登录后继续", shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(web(a)).getLastLoadedUrl());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		Constant.userId = 1003;
		// Logged in but with an empty phone number, the prompt asks for a phone and its positive
		// button starts the binding screen.
		Constant.userPhoneNum = "";
		a = open();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定手机号，请绑定后继续", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PersonalMobileBundActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a = open();
		// Declining the prompt only finishes the activity; no other activity is started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// backed out of with the back key, the prompt leaves the screen, which the next back key closes
		a = open();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void linksAndTheBackKey() {
		CaiPiaoWebActivity a = open();
		WebView web = web(a);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page = CaiPiaoWebActivity.URL + "/user/index.html";
		// It returns false, yet the page is the last loaded URL, so the client calls loadUrl
		// itself for a site link.
		assertFalse(client.shouldOverrideUrlLoading(web, page));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// back from the Alipay page cancels the recharge
		web.loadUrl("https://mapi.alipay.com/gateway.do");
		// Marks the history as non-empty, so a plain back would go back; on this page the back key
		// instead loads the recharge page with a cancel return.
		shadowOf(web).setCanGoBack(true);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CaiPiaoWebActivity.URL + "/user/pay/recharge.html?return=usercancle", shadowOf(web).getLastLoadedUrl());

		// elsewhere back goes back in the history, and with none it closes
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// canGoBack is still true, so this back key goes back exactly once instead of finishing.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		CaiPiaoWebActivity b = open();
		// The closing page is consumed by the client, which returns true and finishes the
		// activity.
		assertTrue(shadowOf(web(b)).getWebViewClient().shouldOverrideUrlLoading(web(b), CaiPiaoWebActivity.URL + "/closecaipiao.html"));
		assertTrue(b.isFinishing());
	}
}
