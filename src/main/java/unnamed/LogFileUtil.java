package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Line operations on a UTF-8 text file whose lines end with '\n'. */
public final class LogFileUtil {
	private static String read(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			byte[] bytes = new byte[(int) raf.length()];
			raf.readFully(bytes);
			return new String(bytes, "utf-8");
		} finally {
			raf.close();
		}
	}

	/** Lines in the file; a last line without '\n' counts too. 0 when missing. */
	public static int countLines(String path) {
		try {
			String content = read(path);
			int count = 0;
			for (int i = 0; i < content.length(); i++) {
				if (content.charAt(i) == '\n') {
					count++;
				}
			}
			return content.length() > 0 && !content.endsWith("\n") ? count + 1 : count;
		} catch (IOException e) {
			Logger.error("LogFileUtil", "countLines " + path, e);
			return 0;
		}
	}

	/** Writes text at the end of the file, or as its only content when newFile is set. */
	public static boolean appendLine(String path, String text, boolean newFile) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file, !newFile);
			try {
				out.write(text.getBytes("utf-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Logger.error("LogFileUtil", "appendLine " + path, e);
			return false;
		}
	}

	/** Removes the first n lines. */
	public static boolean deleteLine(String path, int n) {
		try {
			String content = read(path);
			int start = 0;
			for (int i = 0; i < n && start < content.length(); i++) {
				int end = content.indexOf('\n', start);
				start = end < 0 ? content.length() : end + 1;
			}
			return appendLine(path, content.substring(start), true);
		} catch (IOException e) {
			Logger.error("LogFileUtil", "deleteLine " + path, e);
			return false;
		}
	}
}
