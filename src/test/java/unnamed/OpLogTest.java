/*
 * Tests how OpLogHelper accepts, counts and uploads operation logs once a log configuration has
 * been fetched. sendCount counts accepted logs immediately, while the upload is checked only after
 * the Robolectric clock is advanced 10 seconds. OpCodeMapper turns operation names into codes.
 * Logs are refused before the configuration arrives, and uploading stops once the configured limit
 * is reached.
 */
package unnamed;

import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.oplog.OpLogHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class OpLogTest extends SpeechTestBase {
	@Test
	public void logCallIsUploaded() throws Exception {
		fetchConfig();
		OpLogHelper.getInstance(app).logCall("LX_100001", "com.example.i1");
		// The log is counted at once, but its upload is awaited only after the clock moves on.
		assertEquals(1, sendCount());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		waitFor(() -> uploaded("usedapp:com.example.i1;", "opcode:LX_100001;", "result:success;"));
	}

	@Test
	public void logOperationMapsTheName() throws Exception {
		fetchConfig();
		// An operation and its action map to one code, and a name holding a pipe maps to another.
		OpLogHelper.getInstance(app).logOperation("contacts", "send", "com.example.i2", null);
		OpLogHelper.getInstance(app).logOperation("music|play", null, "com.example.i2b", null);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		waitFor(() -> uploaded("usedapp:com.example.i2;", "opcode:LX_100004;") && uploaded("usedapp:com.example.i2b;", "opcode:LX_100006;"));
	}

	@Test
	public void unknownOperationMapsToDefault() {
		// An empty name gets the default code.
		assertEquals("LX_500004", OpCodeMapper.mapOperationCode(""));
		assertEquals("LX_100007", OpCodeMapper.mapOperationCode("applaunch"));
	}

	@Test
	public void logCallRefusals() throws Exception {
		fetchConfig();
		OpLogHelper helper = OpLogHelper.getInstance(app);
		// A null code and a code without the LX_ prefix are both refused and not counted.
		helper.logCall(null, null);
		helper.logCall("XX_100001", null);
		assertEquals(0, sendCount());
		helper.logCall("LX_100002", null);
		// The same code logged twice in a row counts once; after 5000 ms it counts again.
		helper.logCall("LX_100002", null);
		assertEquals(1, sendCount());
		ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
		helper.logCall("LX_100002", null);
		assertEquals(2, sendCount());
	}

	@Test
	public void noLogBeforeConfigArrives() throws Exception {
		OpLogHelper.getInstance(app).logCall("LX_100003", null);
		assertEquals(0, sendCount());
		// Waits for the background fetch so it does not overlap the next test.
		waitFor(() -> LogConfigManager.getInstance(app).getLogConfig() != null);
	}

	@Test
	public void uploadStopsAtTheLimit() throws Exception {
		backend.SpeechLog.logLimit = 2;
		fetchConfig();
		OpLogHelper helper = OpLogHelper.getInstance(app);
		helper.logCall("LX_100001", null);
		helper.logCall("LX_100002", null);
		// With limit 2, two sends turn uploading off, so the third log is not counted.
		assertFalse(LogConfigManager.getInstance(app).isUploadLog());
		helper.logCall("LX_100003", null);
		assertEquals(2, sendCount());
	}

	@Test
	public void modeZeroAlsoFeedsTheStatistics() throws Exception {
		backend.SpeechLog.logMode = 0;
		// Mode 0 still writes the opcode to the SDK log.
		assertEquals(0, fetchConfig().getLogMode());
		OpLogHelper.getInstance(app).logCall("LX_100025", null);
		assertTrue(sdkLog().contains("opcode:LX_100025;"));
	}
}
