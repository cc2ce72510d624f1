/*
 * Uses only the URL: user agent, disposition, MIME type and length are dropped. A TaskRunnable
 * built from this holder, the value 8 and the URL is queued on the shared background dispatcher,
 * so the download work never runs on the caller's thread.
 */
package ui;

import app.browser.BrowserActivity;
import app.tasks.TaskRunnable;
import app.webview2.EventDispatcher;

import com.tencent.smtt.sdk.DownloadListener;

// Hands the X5 view's downloads to the event dispatcher, as DownloadStartListener does for the platform view.
public final class BrowserHolder implements DownloadListener {

    public final BrowserActivity browser;

    public BrowserHolder(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        EventDispatcher.getInstance().post(new TaskRunnable(this, 8, url));
    }
}
