/*
 * Buffers operation log lines in memory, writes them to a file and uploads them in batches. All
 * file and network work runs on the manager's own HandlerThread. addOperationLog queues a line,
 * asks for a flush once five lines are waiting, and schedules an upload ten seconds later.
 * startUpload flushes, reads up to 2000 lines and sends them, and OpLogUploadCallback deletes
 * those lines once the server confirms. pendingLines is shared with the callers' threads and is
 * locked on itself.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.iflytek.net.config.ConfigManager;

import java.util.ArrayList;

public class OperationLogManager {
    LogFile logFile;
    private LogRequester requester;
    private String filesDir;
    private Looper looper;
    private OperationHandler handler;
    private ResultCallback resultCallback = new OpLogUploadCallback(this);
    private NetworkInfoProvider networkInfoProvider = new OpLogNetworkAdapter(this);
    private ArrayList<String> pendingLines;
    ConfigManager sdkCore;
    Context context;

    /**
     * Message codes: 0 runs init, 2 runs startUpload and 4 runs flushPendingLines. Any non-zero
     * message handled before init has created the requester is dropped. Unknown codes handled
     * after init are only logged.
     */
    final class OperationHandler extends Handler {
        public OperationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0 && OperationLogManager.this.requester == null) {
                Logger.error("OperationLogManager", "Initing. not deal msg:" + msg);
                return;
            }
            switch (msg.what) {
                case 0:
                    OperationLogManager.this.init();
                    return;
                case 2:
                    OperationLogManager.this.startUpload();
                    return;
                case 4:
                    OperationLogManager.this.flushPendingLines();
                    return;
                default:
                    Logger.error("OperationLogManager", "error msg:" + msg);
                    return;
            }
        }
    }


    /**
     * The init message is queued first, so logFile and requester exist before any flush or upload
     * posted later is handled.
     */
    public OperationLogManager(Context context, ConfigManager configManager) {
        this.context = context.getApplicationContext();
        this.sdkCore = configManager;
        this.filesDir = context.getFilesDir().getAbsolutePath();
        HandlerThread handlerThread = new HandlerThread("OperationLogManager", 2);
        handlerThread.start();
        this.looper = handlerThread.getLooper();
        this.handler = new OperationHandler(this.looper);
        this.pendingLines = new ArrayList<>();
        this.handler.sendMessage(this.handler.obtainMessage(0));
    }

    private void init() {
        this.logFile = new LogFile(this.filesDir + "/lingxi_sdk_op.log");
        this.requester = LogUploaderFactory.createUploader(this.resultCallback, this.networkInfoProvider, this.sdkCore.getDeviceInfo(), ServerUrls.getUploadLogUrl());
        Logger.info("OperationLogManager", "UPLOG_URL " + ServerUrls.getUploadLogUrl());
    }

    /**
     * Before appending, a file holding more than 2000 lines has 1000 lines removed through
     * deleteLines, which keeps the file bounded. Holding the pendingLines lock makes
     * addOperationLog wait while queued lines are written.
     */
    private void flushPendingLines() {
        synchronized (this.pendingLines) {
            if (this.logFile.getLineCount() > 2000) {
                this.logFile.deleteLines(1000);
                ElapsedLogger.logTimed("OperationLogManager", "flushOpLog > MAX_SAVE_LINES DELETE 1/2 old.");
            }
            for (String newLine : this.pendingLines) {
                if (newLine != null && newLine.length() > 1 && this.logFile != null) {
                    ElapsedLogger.logTimed("OperationLogManager", "flushOpLog OK LINE=" + this.logFile.appendLine(newLine));
                }
            }
            this.pendingLines.clear();
        }
    }

    /**
     * A non-zero pending id means an earlier upload has not been answered yet, so this call does
     * nothing. The line count and id are recorded after uploadLog returns; the callback uses the
     * count to delete exactly the lines that were sent.
     */
    private void startUpload() {
        flushPendingLines();
        if (this.logFile.getPendingUploadId() > 0) {
            Logger.warn("OperationLogManager", "startUpload is uploading.");
            return;
        }
        int uploadedLineCount = 0;
        ArrayList<String> linesToUpload = new ArrayList<>();
        ArrayList<String> uploadLines = this.logFile.readLines(2000);
        if (uploadLines != null) {
            uploadedLineCount = uploadLines.size();
            linesToUpload.addAll(uploadLines);
        }
        if (linesToUpload.size() <= 0) {
            return;
        }
        long pendingUploadId = this.requester.uploadLog(linesToUpload);
        this.logFile.setUploadedLineCount(uploadedLineCount);
        this.logFile.setPendingUploadId(pendingUploadId);
    }

    /**
     * Every call posts another delayed upload, so a burst of calls yields several upload messages.
     * Later ones return early while an upload is unanswered or when the file has nothing to read.
     * The fifth queued line also triggers an immediate flush.
     */
    public void addOperationLog(String log) {
        Logger.writeLog("/lingxi_sdk_op.log", log);
        synchronized (this.pendingLines) {
            this.pendingLines.add(log);
            if (this.pendingLines.size() >= 5) {
                this.handler.sendEmptyMessage(4);
            }
            this.handler.sendEmptyMessageDelayed(2, 10000);
        }
    }
}
