/*
 * Handles upload replies for OperationLogManager. On success it deletes as many lines as were
 * recorded when the upload started. In every case it clears the pending id so that startUpload can
 * send again.
 */
package unnamed;

class OpLogUploadCallback implements ResultCallback {
    final OperationLogManager manager;

    OpLogUploadCallback(OperationLogManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCallback(int errorCode, ResponseObject result, long requestId, int messageType) {
        // A null result with an errorCode of 0 or less is otherwise ignored; only the id is
        // cleared.
        if (result == null && errorCode > 0) {
            Logger.error("OperationLogManager", "upload errorCode=" + errorCode);
        } else if (result != null && (result instanceof UploadResponse)) {
            UploadResponse uploadResp = (UploadResponse) result;
            if (uploadResp.isSuccess()) {
                this.manager.logFile.deleteLines(this.manager.logFile.getUploadedLineCount());
            } else {
                Logger.error("OperationLogManager", "upload error=" + uploadResp.getDescInfo());
            }
        }
        this.manager.logFile.setPendingUploadId(0);
    }
}
