/*
 * Click handler that hides the browser activity's video container and then reloads through
 * loadUrlWithDeviceId, unless the global AppConfig.hideLocked flag is set and this instance was
 * built without force. Each instance fixes its activity, force flag and variant at construction. A
 * static helper decodes Base64 payloads into text the same way as the other listeners here.
 */
package app.ui;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import app.browser.BrowserActivity;
import app.config.AppConfig;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class HideClickListener implements View.OnClickListener {
    public final int variant;
    public final BrowserActivity activity;
    public final boolean force;

    public HideClickListener(final BrowserActivity activity, final boolean force, final int variant) {
        this.variant = variant;
        this.activity = activity;
        this.force = force;
        marker();
    }

    public static String marker() {
        return "za_v43h9ibxbo8ltldz2ybsjzybz0h80gj6do1qdghqb";
    }

    // Intentionally does nothing.
    public static void consume(String first, String second) {}

    @Override
    public final void onClick(final View view) {
        // With hideLocked false the click always acts; with hideLocked true it acts only when
        // force is true, so a forced listener overrides the lock.
        if (!AppConfig.hideLocked || this.force) {
            // Gone rather than invisible, so the container also gives up its layout space.
            this.activity.videoContainer.setVisibility(View.GONE);
            // The container is hidden before the reload is requested, so it is already gone when
            // the page starts loading.
            this.activity.loadUrlWithDeviceId();
        }
        marker();
    }

    /**
     * Base64-decodes the input and returns the part after the separator with escaped
     * quotes and newlines restored; returns the input unchanged if that fails.
     */
    public static String decodeBase64Text(String str) {
        String value;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            marker();
            consume("a\u00fc\u0109", "a\u00fc\u0109");
            String[] parts = decoded.split("a\u00fc\u0109");
            System.nanoTime();
            // A decoded payload without the separator leaves parts with one element; parts[1] then
            // throws and the catch hands back the original Base64 string, not the decoded text.
            value = parts[1];
        } catch (Exception localException) {
            marker();
            return str;
        }
        Thread.yield();
        marker();
        marker();
        Executors.defaultThreadFactory();
        String unquoted = value.replace("\\'", "'");
        Locale.getDefault();
        marker();
        marker();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        consume("\\r", "\\r");
        marker();
        Looper.getMainLooper();
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }
}
