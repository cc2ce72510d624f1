/*
 * Holds the app settings as static fields with plain defaults, plus a SharedPreferences handle
 * that is opened lazily. Two helpers also live here: one writes decoded Base64 bytes to a file,
 * the other formats a byte count for display. initialize must run before prefs is read; later
 * calls reuse the first handle.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

// The app's settings, with plain defaults; the preferences are opened once.
public final class AppConfig {

    public static SharedPreferences prefs;
    public static String themeColor = "";
    public static String userAgent = "";
    public static String orientation = "";
    public static String customScript = "";
    public static String internalDomains = "";
    public static boolean scriptInjectionDisabled;
    public static boolean extraScriptEnabled;
    public static boolean cacheEnabled = true;
    public static boolean hideLocked;
    public static boolean fullscreen;
    public static boolean videoFullscreenDisabled;
    public static boolean showPopupInFullscreen;

    private AppConfig() {
    }

    public static void initialize(Activity activity) {
        if (prefs == null) {
            // The application context keeps the preferences from holding on to the activity, and
            // MODE_MULTI_PROCESS makes reads pick up changes written by other processes.
            prefs = activity.getApplicationContext().getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    // Writes the Base64 payload of a data URL, decoded, to the file at path.
    public static void saveDataUrl(String base64, String path) throws IOException {
        // Base64.decode throws IllegalArgumentException on malformed input, so a bad payload fails
        // before the file is created.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // try-with-resources closes the stream even if write throws; an existing file at path is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(bytes);
        }
    }

    public static String formatSize(long bytes) {
        // Counts under 1024, negatives included, print as whole bytes.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Divides until the size is under 1024 or TB is reached: 1536 gives 1.5 KB, and 5,000,000
        // gives 4882.8 and then 4.8 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
