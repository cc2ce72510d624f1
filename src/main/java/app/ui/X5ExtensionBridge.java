/*
 * Gives page JavaScript four handlers that, when the activity's web view has an X5 extension, show
 * a long toast, fill a Bundle with two boolean flags and one integer, and pass it to the
 * extension's invokeMiscMethod. Every toast text, bundle key and method name is produced by
 * running a payload through decodePayload and then EncodedStrings.decodeText. The handlers differ
 * only in the values they store. The bridge keeps the activity passed at construction and reads
 * its webView again on every call.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.browser.EncodedStrings;
import app.browser.BrowserActivity;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class X5ExtensionBridge {
    /**
     * Supplies both the toast context and the web view whose X5 extension each handler drives.
     */
    public final BrowserActivity activity;

    public X5ExtensionBridge(BrowserActivity activity) {
        this.activity = activity;
        emptyString();
    }

    /**
     * Takes two strings and does nothing with them, so calls to it never change a result.
     */
    public static void ignore(String first, String second) {}

    // Base64-decodes the input, takes its second segment and unescapes it; returns the input unchanged on failure
    public static String decodePayload(String encoded) {
        // Assigned only inside the try; the catch returns, so the replace calls below always work
        // on a decoded value.
        String clean;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into returning the input as given.
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            TimeUnit.values();
            // Bytes become text with the platform default charset.
            String b64Decoded = new String(decoded);
            emptyString();
            Resources.getSystem();
            // If the split yields fewer than two parts, indexing [1] throws, and the catch again
            // returns the original input.
            clean = b64Decoded.split("")[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        Executors.defaultThreadFactory();
        emptyString();
        ignore("'", "'");
        // Turns each backslash-escaped single quote into a plain one, so it\'s becomes it's.
        clean = clean.replace("\\'", "'");
        System.nanoTime();
        emptyString();
        Locale.getDefault();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        clean = clean.replace("", "\n");
        Parcel.obtain();
        emptyString();
        ignore("", "");
        emptyString();
        Locale.getDefault();
        clean = clean.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        return clean;
    }

    /**
     * Always returns the same constant; callers discard the result.
     */
    public static String emptyString() { return ""; }

    /**
     * Invoked by page script through the JavaScript interface; does nothing when the web view has
     * no X5 extension.
     */
    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        if (activity.webView.getX5WebViewExtension() != null) {
            emptyString();
            ignore("", "");
            Toast.makeText(activity, EncodedStrings.decodeText(decodePayload("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            SystemClock.uptimeMillis();
            // This handler stores false, then true, for its two flags and 2 for the integer.
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), false);
            emptyString();
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), true);
            emptyString();
            Thread.yield();
            bundle.putInt(EncodedStrings.decodeText(decodePayload("")), 2);
            // The extension is fetched again here instead of reusing the one from the null check.
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            emptyString();
            ignore("", "");
            // The fully built bundle goes to the extension together with the decoded method name,
            // so every key must be stored before this call.
            x5WebViewExtension.invokeMiscMethod(EncodedStrings.decodeText(decodePayload("")), bundle);
        }
        emptyString();
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        if (activity.webView.getX5WebViewExtension() != null) {
            emptyString();
            ignore("", "");
            Toast.makeText(activity, EncodedStrings.decodeText(decodePayload("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            ignore("", "");
            // Stores true, then false, for the flags and 2 for the integer.
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), true);
            emptyString();
            ignore("", "");
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), false);
            emptyString();
            bundle.putInt(EncodedStrings.decodeText(decodePayload("")), 2);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            emptyString();
            TimeUnit.values();
            x5WebViewExtension.invokeMiscMethod(EncodedStrings.decodeText(decodePayload("")), bundle);
        }
        emptyString();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        if (activity.webView.getX5WebViewExtension() != null) {
            emptyString();
            ignore("", "");
            Toast.makeText(activity, EncodedStrings.decodeText(decodePayload("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            Collections.emptySet();
            // Stores false for both flags and 2 for the integer.
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), false);
            emptyString();
            Resources.getSystem();
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), false);
            emptyString();
            ignore("", "");
            bundle.putInt(EncodedStrings.decodeText(decodePayload("")), 2);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            emptyString();
            SystemClock.elapsedRealtime();
            x5WebViewExtension.invokeMiscMethod(EncodedStrings.decodeText(decodePayload("")), bundle);
        }
        emptyString();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        if (activity.webView.getX5WebViewExtension() != null) {
            emptyString();
            System.nanoTime();
            Toast.makeText(activity, EncodedStrings.decodeText(decodePayload("")), Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            emptyString();
            Thread.currentThread();
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), false);
            emptyString();
            bundle.putBoolean(EncodedStrings.decodeText(decodePayload("")), false);
            emptyString();
            // This is the only handler that stores 1 instead of 2 for the integer.
            bundle.putInt(EncodedStrings.decodeText(decodePayload("")), 1);
            IX5WebViewExtension x5WebViewExtension = activity.webView.getX5WebViewExtension();
            emptyString();
            ignore("", "");
            x5WebViewExtension.invokeMiscMethod(EncodedStrings.decodeText(decodePayload("")), bundle);
        }
        emptyString();
    }
}
