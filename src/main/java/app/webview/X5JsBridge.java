/*
 * An object exposed to page scripts through @JavascriptInterface and bound to a
 * WebViewConfigurator host. A page reports a source value, which sets AppStartup.enabled, and
 * hands over a data URL with a file name, which a DownloadTask posted to the UI thread saves. The
 * values it compares against are stored encoded and read back through decodeScript.
 */
package app.webview;

import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.AppStartup;
import app.browser.BrowserActivity;

import java.util.Calendar;

public final class X5JsBridge {
    public final WebViewConfigurator host;

    public X5JsBridge(WebViewConfigurator configurator) {
        host = configurator;
        constantToken();
    }

    /**
     * JavascriptInterface methods are called on a web view background thread, not the UI thread.
     */
    @JavascriptInterface
    public void getSource(String source) {
        String expected = decodeScript("Y8O6xI/HmMO5xI90cnVlx5jDucSPw7xkxJE=");
        // enabled becomes true only when source equals the first decoded value, and false only
        // when it equals the second; any other source leaves it unchanged.
        if (!expected.equals(source)) {
            constantToken();
            if (decodeScript("7p+Ix5jEkceYw7nEj2ZhbHNlx5jDucSPx5phxJM=").equals(source)) {
                AppStartup.enabled = expected.equals(source);
            }
        } else {
            AppStartup.enabled = expected.equals(source);
        }
        constantToken();
    }

    @JavascriptInterface
    public void openImage(String url) {
        constantToken();
    }

    /**
     * Strips any directory from the name, then runs the kind-1 DownloadTask on the UI thread,
     * since this method is called off it.
     */
    @JavascriptInterface
    public void down(String dataUrl, String filename) {
        ((BrowserActivity) host.context).runOnUiThread(new DownloadTask(host.context, baseName(filename), dataUrl, 1));
        constantToken();
    }

    private static String baseName(String filename) {
        // A null name reaches DownloadTask as null.
        if (filename == null) {
            return null;
        }
        // Both separators are checked, so "a/b\c.png" gives "c.png". With neither separator,
        // lastIndexOf gives -1 and the whole name is kept.
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return filename.substring(separator + 1);
    }

    // Base64-decodes the value, takes the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeScript(String value) {
        try {
            ViewConfiguration.getPressedStateDuration();
            // Base64.decode throws IllegalArgumentException on bad input, and the catch then
            // returns the input unchanged.
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Calendar.getInstance();
            // The decoded text must contain the separator. With no separator, split leaves one
            // part, parts[1] throws, and the input is returned.
            String[] parts = new String(decoded).split("\u01d8\u00f9\u010f");
            constantToken();
            ViewConfiguration.getPressedStateDuration();
            String script = parts[1];
            ViewConfiguration.getPressedStateDuration();
            // Unescapes quotes, turns each \n sequence into a newline and drops each \r sequence,
            // so a\nb becomes two lines.
            script = script.replace("\\'", "'");
            Thread.yield();
            Thread.currentThread();
            script = script.replace("\\n", "\n");
            ViewConfiguration.getLongPressTimeout();
            script = script.replace("\\r", "");
            Thread.yield();
            return script;
        } catch (Exception ignored) {
            return value;
        }
    }

    public static void noopPair(String first, String second) {
    }

    public static String constantToken() {
        return "euel74ua_qczhqki_zur1mbs97yp4xdj743ufsuwko";
    }
}
