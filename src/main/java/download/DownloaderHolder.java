/*
 * TaskResult.run starts downloads through this slot, so it must be set first.
 */
package download;

// The app's one Downloader, set when the app starts.
public final class DownloaderHolder {

    public static Downloader instance;

    private DownloaderHolder() {
    }
}
