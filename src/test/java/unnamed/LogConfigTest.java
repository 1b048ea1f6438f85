/*
 * Tests fetching and caching of the log configuration through LogConfigManager and SettingStore.
 * Static fields on backend.SpeechLog set what the server returns, and the base class supplies app,
 * fetchConfig and sendCount. A manager built with a stored fetch time 24 hours old acts as the
 * next day and must fetch again.
 */
package unnamed;

import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.settings.SettingStore;

import org.junit.Test;

public class LogConfigTest extends SpeechTestBase {
	@Test
	public void configIsFetchedAndStored() throws Exception {
		// The server returns limit 7 and mode 2; the test expects both in the config, the manager
		// and the store.
		backend.SpeechLog.logLimit = 7;
		backend.SpeechLog.logMode = 2;
		LogConfig config = fetchConfig();
		assertEquals(7, config.getLogLimit());
		assertEquals(2, LogConfigManager.getInstance(app).getLogMode());
		assertTrue(config.getUid().startsWith("u"));
		SettingStore store = SettingStore.getInstance();
		assertEquals(7, store.getInt("com.iflytek.cmccLAST_GET_LOG_LIMIT", 0));
		assertEquals(config.getUid(), store.getString2("com.iflytek.cmccUID_CACHE"));
		assertTrue(LogConfigManager.getInstance(app).isUploadLog());
	}

	@Test
	public void configOnceADay() throws Exception {
		fetchConfig();
		LogConfigManager manager = LogConfigManager.getInstance(app);
		// Just after a fetch, checking again sends no request, so requestId stays 0.
		manager.checkLogConfig();
		assertEquals(0L, manager.requestId);
		manager.incrementSendCount();
		// The next day uploading is off until the new config arrives, and the send count starts
		// again from 0.
		LogConfigManager nextDay = yesterdaysManager();
		assertFalse(nextDay.isUploadLog());
		assertNotEquals(0L, nextDay.requestId);
		assertEquals(0, sendCount());
		waitFor(() -> nextDay.getLogConfig() != null);
		assertTrue(nextDay.isUploadLog());
	}

	@Test
	public void oneRequestAtATime() throws Exception {
		LogConfigManager manager = LogConfigManager.getInstance(app);
		manager.checkLogConfig();
		long first = manager.requestId;
		// A second check while one request is pending keeps the same requestId; it returns to 0
		// when the reply arrives.
		manager.checkLogConfig();
		assertEquals(first, manager.requestId);
		waitFor(() -> manager.requestId == 0L);
	}

	@Test
	public void uidIsSentAgain() throws Exception {
		String uid = fetchConfig().getUid();
		LogConfigManager nextDay = yesterdaysManager();
		nextDay.checkLogConfig();
		waitFor(() -> nextDay.getLogConfig() != null);
		// The cached uid is sent with the next day's request and comes back unchanged.
		assertEquals(uid, nextDay.getLogConfig().getUid());
	}

	/** A manager started on the day after the last fetch: its stored fetch time is 24 h old. */
	private LogConfigManager yesterdaysManager() {
		// 86400000 ms is 24 hours before now.
		SettingStore.getInstance().setLong("com.iflytek.cmccLAST_GET_LOG_CONFIG_TIME", System.currentTimeMillis() - 86400000L);
		return new LogConfigManager(app);
	}
}
