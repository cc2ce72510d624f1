/*
 * Routes WebView file-picker requests to FileChooserActivity. The callback the WebView supplies is
 * stored on the activity first, then the activity's static openFileChooser starts the picker with
 * only the activity as argument. Newer requests arrive through onShowFileChooser and are kept in
 * filePathLollipopCallback, while the older openFileChooser entry point uses filePathCallback. A
 * static helper decodes Base64 payloads into text, returning the input unchanged on any failure.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import app.browser.FileChooserActivity;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;

public final class FileChooserClient extends WebChromeClient {
    public final FileChooserActivity activity;

    public FileChooserClient(final FileChooserActivity activity) {
        this.activity = activity;
        marker();
    }

    /**
     * Base64-decodes the input and returns the part after the separator with escaped
     * quotes and newlines restored; returns the input unchanged if that fails.
     */
    public static String decodeText(String str) {
        String value;
        try {
            Runtime.getRuntime();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            Collections.emptyList();
            String decoded = new String(bytes);
            marker();
            consume("\u01d8b\u010b", "\u01d8b\u010b");
            // If the decoded text is A, separator, B, separator, C, then parts is [A, B, C] and
            // only B is kept, so anything after a second separator is lost.
            String[] parts = decoded.split("\u01d8b\u010b");
            Looper.getMainLooper();
            value = parts[1];
        } catch (Exception localException) {
            marker();
            return str;
        }
        VelocityTracker.obtain();
        marker();
        Resources.getSystem();
        marker();
        consume("'", "'");
        String unquoted = value.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        marker();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        System.currentTimeMillis();
        marker();
        consume("\\r", "\\r");
        marker();
        consume("", "");
        // The replacements work on literal backslash sequences: the two characters backslash and n
        // become one newline, while backslash and r are deleted rather than turned into a carriage
        // return.
        String result = withNewlines.replace("\\r", "");
        SystemClock.elapsedRealtime();
        marker();
        return result;
    }

    public static String marker() {
        return "bfddt2_dc5zn5vuh0w0vatc0y5lacgmvqhkub97jjj_ttj";
    }

    // Intentionally does nothing.
    public static void consume(String first, String second) {}

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        // The callback is assigned before openFileChooser runs, so the activity already holds it
        // when the picker starts.
        activity.filePathLollipopCallback = valueCallback;
        FileChooserActivity.openFileChooser(activity);
        // Returning true tells the WebView this client has taken the callback and will answer it;
        // false would make the WebView treat the request as unhandled.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        activity.filePathCallback = valueCallback;
        FileChooserActivity.openFileChooser(activity);
        marker();
    }
}
