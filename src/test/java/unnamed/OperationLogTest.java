/*
 * Exercises the operation-log manager on its file in the app's files directory. Lines added
 * through it are expected on disk first; after the shadow clock moves ten seconds, they are
 * expected gone from the file and present among the lines the backend recorded. Each test calls
 * start first, after the base class has reset the SDK.
 */
package unnamed;

import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;

import com.iflytek.net.config.ConfigManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

public class OperationLogTest extends SpeechTestBase {
	private OperationLogManager manager;
	private String path;

	private void start() {
		manager = new OperationLogManager(app, ConfigManager.getInstance(app));
		path = new File(app.getFilesDir(), "lingxi_sdk_op.log").getAbsolutePath();
	}

	@Test
	public void linesAreFlushedUploadedAndRemoved() throws Exception {
		start();
		for (int i = 0; i < 5; i++) {
			manager.addOperationLog("type:oplog;usedapp:com.example.i4;n:" + i + ";");
		}
		// Five lines must be on disk before the clock is advanced, so the later count of zero
		// shows lines removed rather than lines never written.
		waitFor(() -> LogFileUtil.countLines(path) == 5);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		waitFor(() -> LogFileUtil.countLines(path) == 0);
		for (int i = 0; i < 5; i++) {
			assertEquals(true, uploaded("usedapp:com.example.i4;n:" + i + ";"));
		}
	}

	@Test
	public void fewLinesWaitForTheUpload() throws Exception {
		start();
		manager.addOperationLog("type:oplog;usedapp:com.example.few;");
		Thread.sleep(300);
		assertEquals(0, LogFileUtil.countLines(path));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		waitFor(() -> uploaded("usedapp:com.example.few;"));
	}

	@Test
	public void failedUploadKeepsTheLines() throws Exception {
		start();
		waitFor(() -> manager.logFile != null);
		manager.logFile.appendLine("type:oplog;a;");
		// Upload id 9 matches the id handed to the callback below, so the failed response for it
		// is expected to keep the line and clear the pending id to 0.
		manager.logFile.setUploadedLineCount(1);
		manager.logFile.setPendingUploadId(9);
		UploadResponse failed = new UploadResponse();
		failed.setSuccess(false);
		new OpLogUploadCallback(manager).onCallback(0, failed, 9, 25);
		assertEquals(1, LogFileUtil.countLines(path));
		assertEquals(0, manager.logFile.getPendingUploadId());
	}

	@Test
	public void fullFileDropsItsOldestHalf() throws Exception {
		StringBuilder old = new StringBuilder();
		for (int i = 0; i < 2001; i++) {
			old.append("old").append(i).append('\n');
		}
		start();
		LogFileUtil.appendLine(path, old.toString(), true);
		for (int i = 0; i < 5; i++) {
			manager.addOperationLog("new" + i);
		}
		// 2001 old lines plus 5 new make 2006; expecting 1006 means the 1000 oldest go, leaving
		// old1000 as the first line.
		waitFor(() -> LogFileUtil.countLines(path) == 1006);
		assertEquals("old1000", LogFile.readFileLines(path, 1).get(0));
	}
}
