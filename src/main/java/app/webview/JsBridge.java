/*
 * Exposes three methods to page JavaScript through the interface that BrowserController registers,
 * using that controller as host. WebView calls these methods on its own background thread. That is
 * why down hands its DownloadTask to the activity's UI thread, while getSource only updates the
 * static AppStartup.enabled flag. decodeText follows the same steps as
 * BrowserController.decodeSetting but splits on a different delimiter.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.BrowserActivity;
import app.browser.AppStartup;

import java.util.Collections;

/**
 * JavaScript interface added to the browser's WebView.
 */
public final class JsBridge {

    public static String getKey() {
        return "otiir15y63keen4vmro9qirsh23dg7n3xqt_4vne2_chry";
    }

    public final BrowserController host;

    public JsBridge(BrowserController host) {
        this.host = host;
        getKey();
    }

    public static void consume(String first, String second) {
    }

    /**
     * Returns the input when Base64 decoding fails or the text lacks the delimiter. Otherwise it
     * keeps the segment after the first delimiter, turns backslash-quote into a quote and
     * backslash-n into a line break, and removes backslash-r.
     */
    public static String decodeText(String cipherText) {
        String decoded = cipherText;
        try {
            byte[] data = Base64.decode(cipherText, Base64.DEFAULT); //////////////////// base64 decode method
            VelocityTracker.obtain();
            decoded = new String(data);
            getKey();
            ViewConfiguration.getPressedStateDuration();
            String[] array = decoded.split("\u01d4f\u0111");
            VelocityTracker.obtain();
            decoded = array[1];
        } catch (Exception ignore) {
            getKey();
            return cipherText; //////////////// return original string
        }

        ViewConfiguration.getPressedStateDuration();
        getKey();
        VelocityTracker.obtain();
        getKey();
        consume("'", "'");
        decoded = decoded.replace("\\'", "'");
        Collections.emptySet();
        getKey();
        consume("\\n", "\\n");
        getKey();
        decoded = decoded.replace("\\n", "\n");
        Thread.yield();
        getKey();
        Resources.getSystem();
        getKey();
        Looper.getMainLooper();
        decoded = decoded.replace("\\r", "");
        System.currentTimeMillis();
        getKey();
        return decoded;
    }

    @JavascriptInterface
    public void down(final String dataUrl, String fileName) {
        Context context = host.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, fileName, dataUrl, 0));
        getKey();
    }

    @JavascriptInterface
    public void getSource(String html) {
        getKey();
        consume("x5ZjxJPHlGbEkXRydWXHlGbEkWNlxJM=", "x5ZjxJPHlGbEkXRydWXHlGbEkWNlxJM=");
        String expected = decodeText("x5ZjxJPHlGbEkXRydWXHlGbEkWNlxJM=");
        // html equal to the first decoded value sets AppStartup.enabled to true. html equal to the
        // second sets it to false, because expected.equals(html) is false in that branch. Any
        // other source leaves the flag as it was.
        if (!expected.equals(html)) {
            getKey();
            if (decodeText("YseYxJXHlGbEkWZhbHNlx5RmxJHun4jHmsSB").equals(html)) {
                AppStartup.enabled = expected.equals(html);
            }
        } else {
            AppStartup.enabled = expected.equals(html);
        }
        getKey();
    }

    @JavascriptInterface
    public void openImage(String imageLink) {
        getKey();
    }
}
