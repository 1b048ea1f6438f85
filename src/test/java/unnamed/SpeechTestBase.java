/*
 * Shared setup for the Robolectric speech tests. The backend is started once per class. Before
 * each test, the named static fields of the SDK classes are overwritten by reflection and the
 * speech-log backend's settings are restored. The helpers then read results back from the stored
 * settings, the statistics file on external storage or the lines the backend recorded.
 */
package unnamed;

import static com.prilerex.sztv.Robo.waitFor;

import android.app.Application;
import android.os.Environment;

import com.iflytek.net.config.ConfigManager;
import com.iflytek.oplog.OpLogHelper;
import com.iflytek.settings.SettingStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Each test starts with a fresh SDK: the process-wide singletons of the speech SDK are dropped. */
@RunWith(RobolectricTestRunner.class)
public abstract class SpeechTestBase {
	protected Application app;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Backend.start also points the JVM's HTTP proxy properties at the local server, so it
		// must run before the SDK sends anything.
		backend.Backend.start();
	}

	@Before
	public void resetSdk() throws Exception {
		app = RuntimeEnvironment.getApplication();
		set(OpLogHelper.class, "instance", null);
		set(OpLogHelper.class, "lastCallTime", 0L);
		set(OpLogHelper.class, "lastCallCode", "");
		set(LogConfigManager.class, "instance", null);
		set(ConfigManager.class, "instance", null);
		set(MobileAgentLogger.class, "instance", null);
		set(StatsFactory.class, "writer", null);
		set(SettingStore.class, "instance", null);
		backend.SpeechLog.logLimit = 100;
		backend.SpeechLog.logMode = 1;
	}

	/**
	 * Only static fields can be set this way, since the target passed is null; a wrong name throws
	 * NoSuchFieldException and fails the setup.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The log config, fetched from the config server. */
	protected LogConfig fetchConfig() throws Exception {
		final LogConfigManager manager = LogConfigManager.getInstance(app);
		manager.isUploadLog();
		waitFor(() -> manager.getLogConfig() != null);
		return manager.getLogConfig();
	}

	/** The statistics writer's log file, "" when absent. */
	protected static String sdkLog() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "ViaFly/sdk_cmcc.log");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "utf-8") : "";
	}

	protected static int sendCount() {
		return SettingStore.getInstance().getInt("com.iflytek.cmccSEND_LOG_COUNT", 0);
	}

	protected static boolean uploaded(String... parts) {
		// A line matches only if it contains every part; with no parts any line matches, and an
		// empty list gives false.
		synchronized (backend.SpeechLog.LINES) {
			for (String line : backend.SpeechLog.LINES) {
				boolean all = true;
				for (String part : parts) {
					all &= line.contains(part);
				}
				if (all) {
					return true;
				}
			}
		}
		return false;
	}
}
