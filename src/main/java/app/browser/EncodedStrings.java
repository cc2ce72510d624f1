/*
 * Decodes strings with the same three steps, using two separate markers: Base64 decoding, keeping
 * the text after a marker, then unescaping. decodeText is the second pass for strings already
 * passed through a class's own decodeText, as BrowserActivity and FileChooserActivity do.
 * decodeSecondaryText differs only in its marker. Input without the marker, or that is not valid
 * Base64, comes back unchanged.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EncodedStrings {

    public EncodedStrings() {
        tag();
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        try {
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            Locale.getDefault();
            String decodedText = new String(decoded);
            tag();
            ViewConfiguration.getLongPressTimeout();
            // parts[0] is whatever comes before the marker and is dropped; only parts[1] is kept,
            // and any text after a second marker is lost.
            String[] parts = decodedText.split("eb\u0103");

            TimeUnit.values();
            // A missing marker makes this index throw, and the catch returns the original text
            // undecoded.
            text = parts[1];
        } catch (Exception e) {
            tag();
            return text;
        }
        Looper.getMainLooper();

        tag();
        Thread.yield();
        tag();
        Collections.emptyList();
        // Quotes are unescaped first, then newline escapes, and carriage-return escapes are
        // removed last.
        text = text.replace("\\'", "'");
        tag();
        Resources.getSystem();
        tag();
        TimeUnit.values();
        text = text.replace("\\n", "\n");
        Thread.yield();
        tag();
        checkPair("\\r", "\\r");
        tag();
        checkPair("", "");
        text = text.replace("\\r", "");

        Thread.yield();
        tag();
        return text;
    }

    // Same decoding as decodeText, but with a different marker.
    public static String decodeSecondaryText(String text) {
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            String decodedText = new String(decoded);
            tag();
            System.currentTimeMillis();
            // The split and the indexing happen inside the try, so a missing marker returns the
            // input as it was.
            text = decodedText.split("\u01da\u00f9\u0103")[1];
        } catch (Exception e) {
            tag();
            return text;
        }
        VelocityTracker.obtain();
        tag();
        Resources.getSystem();
        tag();
        checkPair("'", "'");
        text = text.replace("\\'", "'");
        Locale.getDefault();
        tag();
        checkPair("\\n", "\\n");
        tag();
        checkPair("\n", "\n");
        text = text.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        tag();
        checkPair("\\r", "\\r");
        tag();
        Parcel.obtain();
        text = text.replace("\\r", "");
        tag();
        return text;
    }

    public static void checkPair(String original, String decoded) {
    }

    public static String tag() {
        return "r0azw6zjmxnkmr";
    }

}
