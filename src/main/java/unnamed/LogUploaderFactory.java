/*
 * Every call returns a new UserManager built from the given callback, network provider, device
 * info and server URL.
 */
package unnamed;

public final class LogUploaderFactory {
    public static LogRequester createUploader(ResultCallback resultCallback, NetworkInfoProvider networkInfoProvider, DeviceInfo deviceInfo, String serverUrl) {
        return new UserManager(resultCallback, networkInfoProvider, deviceInfo, serverUrl);
    }
}
