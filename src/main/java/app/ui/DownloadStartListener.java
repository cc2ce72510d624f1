/*
 * Turns WebView download requests into tasks posted on the shared EventDispatcher, each carrying
 * this listener, the fixed code 9 and the URL. A static helper also unpacks Base64 payloads into
 * text: decode, keep the piece after a fixed separator, then unescape quotes and newlines and drop
 * escaped carriage returns.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.DownloadListener;

import app.browser.BrowserActivity;
import app.tasks.TaskRunnable;
import app.webview2.EventDispatcher;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DownloadStartListener implements DownloadListener {
    public final BrowserActivity activity;

    public DownloadStartListener(final BrowserActivity activity) {
        this.activity = activity;
        marker();
    }

    // Intentionally does nothing.
    public static void consume(String first, String second) {}

    /**
     * Base64-decodes the input and returns the part after the separator with escaped
     * quotes and newlines restored; returns the input unchanged if that fails.
     */
    public static String decodeBase64Text(String str) {
        String value;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Locale.getDefault();
            String decoded = new String(bytes);
            marker();
            Resources.getSystem();
            // split yields the text between the first and second separator. When the separator is
            // absent, the array has one element and index 1 throws, so the catch returns the input
            // unchanged, as it also does for input that is not valid Base64.
            value = decoded.split("b\ue7c8\u010b")[1];
        } catch (Exception localException) {
            marker();
            return str;
        }
        marker();
        consume("\\'", "\\'");
        marker();
        consume("'", "'");
        String unquoted = value.replace("\\'", "'");
        System.nanoTime();
        marker();
        consume("\\n", "\\n");
        marker();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Parcel.obtain();
        marker();
        Resources.getSystem();
        marker();
        Parcel.obtain();
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        marker();
        return result;
    }

    public static String marker() {
        return "trt__izxseezq46zo7xwr_46z5m_k3_96sq2ksb";
    }

    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        // The user agent, content disposition, MIME type and length are dropped; only the URL
        // reaches the task.
        EventDispatcher.getInstance().post(new TaskRunnable(this, 9, url));
        marker();
    }
}
