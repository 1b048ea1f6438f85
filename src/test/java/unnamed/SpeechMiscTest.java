/*
 * Checks smaller SDK pieces one at a time: the setting store's persistence and defaults, the
 * statistics logger's file output, the pattern checker's codes, a gzip round trip and the absence
 * of a proxy configuration.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.net.config.ConfigManager;
import com.iflytek.net.config.ProxyConfig;
import com.iflytek.settings.SettingStore;

import org.junit.Test;

public class SpeechMiscTest extends SpeechTestBase {
	@Test
	public void settingStoreKeepsValues() {
		SettingStore.init(app);
		SettingStore store = SettingStore.getInstance();
		store.setInt("n", 3);
		store.setLong("l", 4L);
		// The value holds a NUL character between a and b; after the store is initialised again it
		// is expected back as ab, without that character.
		store.setString("s", "a\000b");
		SettingStore.init(app);
		store = SettingStore.getInstance();
		assertEquals(3, store.getInt("n", 0));
		assertEquals(4L, store.getLong("l"));
		assertEquals("ab", store.getString2("s"));
	}

	@Test
	public void settingStoreDefaults() {
		SettingStore.init(app);
		SettingStore store = SettingStore.getInstance();
		assertEquals(1, store.getInt("absent", 1));
		assertEquals(0L, store.getLong("absent"));
		assertNull(store.getString2("absent"));
	}

	@Test
	public void statisticsAreWrittenToTheSdkLog() throws Exception {
		MobileAgentLogger.getInstance(app).listenOperation("LX_100023", 0L);
		String log = sdkLog();
		assertTrue(log, log.contains("appid:com.iflytek.cmcc;channel:channelOfOfficial;"));
		assertTrue(log, log.contains("version:1.0.1189/1189;opcode:LX_100023;"));
	}

	@Test
	public void emptyOperationIsNotWritten() throws Exception {
		MobileAgentLogger.getInstance(app).listenOperation("", 0L);
		MobileAgentLogger.getInstance(app).listenOperation(null, 0L);
		// sdkLog gives "" for a missing file, so neither an empty nor a null opcode may create or
		// fill the log.
		assertEquals("", sdkLog());
	}

	@Test
	public void patternCheckerAnswers() {
		// Each input is chosen for one code: a 15-character run of one letter gives -1 and 15
		// consecutive letters give -2.
		assertEquals(-4, PatternChecker.checkPattern("abc"));
		assertEquals(-4, PatternChecker.checkPattern(null));
		assertEquals(-3, PatternChecker.checkPattern("abcdefgh12345!"));
		assertEquals(-1, PatternChecker.checkPattern("aaaaaaaaaaaaaaa"));
		assertEquals(-2, PatternChecker.checkPattern("abcdefghijklmno"));
		assertEquals(0, PatternChecker.checkPattern("x7Kp2mQ9tR4wZ8b"));
	}

	@Test
	public void gunzipTakesALongText() {
		// A string of 20000 NUL characters turned into 20000 'a' bytes, so the round trip must
		// handle a long, highly repetitive input.
		byte[] text = new String(new char[20000]).replace('\0', 'a').getBytes();
		assertArrayEquals(text, GzipUtils.gunzip(GzipUtils.gzip(text)));
	}

	@Test
	public void noProxyIsConfigured() {
		assertNull(new ProxyConfig().getHost());
		assertNull(new ProxyConfig().getCredentials());
		assertNull(ConfigManager.getInstance(app).getProxyHost());
	}
}
