/*
 * Wraps a text log file. appendLine adds lines and keeps a cached line count, readLines returns
 * the leading lines, and deleteLines removes lines through LogFileUtil and then recounts. The lock
 * serializes these file operations within one instance. pendingUploadId and uploadedLineCount
 * carry upload state between two users: OperationLogManager sets them when an upload starts, and
 * OpLogUploadCallback deletes that many lines on success and clears the id.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class LogFile {
    private Object lock = new Object();
    private int lineCount = 0;
    private String filePath;
    private long pendingUploadId;
    private int uploadedLineCount;

    public LogFile(String path) {
        this.filePath = path;
    }

    /**
     * Reads the whole file as UTF-8, splits it on "\n" and returns at most maxLines leading lines.
     * String.split drops trailing empty strings, so a final newline adds no empty entry. A
     * maxLines of 0 or less, a missing or empty file, or an IOException all give an empty list.
     */
    public static ArrayList<String> readFileLines(String fileName, int maxLines) {
        ArrayList<String> res = new ArrayList<>();
        if (maxLines > 0) {
            try {
                File file = new File(fileName);
                if (file.exists()) {
                    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    int fileSize = (int) raf.length();
                    if (fileSize <= 0) {
                        Logger.info("LogFile", "myReadLines file size == 0");
                    } else {
                        byte[] bytes = new byte[fileSize];
                        raf.read(bytes);
                        String rawString = new String(bytes, "utf-8");
                        String[] lines = rawString.split("\n");
                        for (int i = 0; i < maxLines && i < lines.length; i++) {
                            res.add(lines[i]);
                        }
                        Logger.info("LogFile", "myReadLines size\uff1d" + fileSize + " line=" + res.size());
                    }
                    }
                }
            } catch (IOException e) {
                Logger.info("LogFile", "readLines file failed. " + fileName);
            }
        }
        return res;
    }

    /**
     * Counts one line for any non-empty text plus one for each "\n" after the first character.
     * Example: "a\nb" gives 2, "ab" gives 1, and "" or null gives 0.
     */
    private static int countLines(String content) {
        int count = 0;
        if (content != null) {
            char[] buff = content.toCharArray();
            if (content.length() > 0) {
                count = 0 + 1;
            }
            for (int i = 1; i < content.length(); i++) {
                if (buff[i] == '\n') {
                    count++;
                }
            }
        }
        return count;
    }

    public int getUploadedLineCount() {
        return this.uploadedLineCount;
    }

    /**
     * Lines shorter than two characters are ignored. The count is loaded from the file on first
     * use and grows only when LogFileUtil reports that the write succeeded. Example: appending
     * "x\ny" adds 2. The returned count is read after the lock has been released.
     */
    public int appendLine(String newLine) {
        if (newLine != null && newLine.length() > 1) {
            synchronized (this.lock) {
                if (this.lineCount == 0) {
                    this.lineCount = LogFileUtil.countLines(this.filePath);
                }
                boolean written = LogFileUtil.appendLine(this.filePath, newLine + "\n", false);
                int newCount = countLines(newLine);
                if (written) {
                    this.lineCount += newCount;
                }
            }
        }
        return this.lineCount;
    }

    public ArrayList<String> readLines(int maxLines) {
        ArrayList<String> arrayList;
        synchronized (this.lock) {
            arrayList = readFileLines(this.filePath, maxLines);
        }
        return arrayList;
    }

    public void setPendingUploadId(long id) {
        this.pendingUploadId = id;
    }

    /**
     * A negative argument returns the cached count unchanged. Otherwise the count is recomputed
     * from the file, but only when the delete reports success.
     */
    public int deleteLines(int lineCountToDelete) {
        if (lineCountToDelete < 0) {
            return this.lineCount;
        }
        synchronized (this.lock) {
            if (LogFileUtil.deleteLine(this.filePath, lineCountToDelete)) {
                this.lineCount = LogFileUtil.countLines(this.filePath);
            }
        }
        Logger.info("LogFile", "deleteLine(" + lineCountToDelete + ")" + this.filePath + " FILE_LINE=" + this.lineCount);
        return this.lineCount;
    }

    public long getPendingUploadId() {
        return this.pendingUploadId;
    }

    /**
     * Zero doubles as "not yet counted", so an empty file is recounted on every call. This method
     * does not take the lock.
     */
    public int getLineCount() {
        if (this.lineCount == 0) {
            this.lineCount = LogFileUtil.countLines(this.filePath);
        }
        return this.lineCount;
    }

    public void setUploadedLineCount(int uploadedLineCount) {
        this.uploadedLineCount = uploadedLineCount;
    }
}
