/*
 * Upload reply; isSuccess and getDescInfo, which OpLogUploadCallback reads, are inherited.
 */
package unnamed;

public class UploadResponse extends BaseResult {
    private String errorMessage;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
