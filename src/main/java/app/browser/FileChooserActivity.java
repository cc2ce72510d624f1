/*
 * Opens a screen with a web view whose chrome client is a FileChooserClient built on this
 * activity, and loads a page whose address is decoded in two passes. openFileChooser builds an
 * intent from decoded action and category strings for any MIME type, wraps it in a chooser with a
 * decoded title and starts it with request code 0. onActivityResult answers whichever of the two
 * public callback fields is set with the chosen URI, or null, and then clears it. onDestroy
 * destroys the web view if onCreate assigned one.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import app.ui.FileChooserClient;

import app.web.view.BaseWebView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Locale;

import com.example.web.browser.mobile.app.R;

public class FileChooserActivity extends Activity {
    /**
     * Single-URI form of the chooser callback; it is raw-typed and receives a Uri or null.
     */
    public ValueCallback filePathCallback;
    /**
     * Array form of the callback; it receives a Uri array or null.
     */
    public ValueCallback filePathLollipopCallback;
    public BaseWebView webView;

    public FileChooserActivity() {
        tag();
    }

    public static void openFileChooser(FileChooserActivity activity) {
        activity.getClass();
        tag();

        // The action string passes through this class's decodeText and then
        // EncodedStrings.decodeText, as do the category and title below.
        String action = EncodedStrings.decodeText(decodeText("ZsO5xIvHmseYxIl4NVRIbHNTQlpXTEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1SFJWUmZRMDlPVkVWT1ZHVml4SVBEdWNPNXhJTT3HmseYxInFq8ecxIs="));
        Intent intent = new Intent(action);
        tag();

        checkPair("YcO5xI3HmseYxIk3cCtJWk1TRFpXTEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtTmhkR1ZuYjNKNUxrOVFSVTVCUWt4RlpXTEVnOE84dzduRWhRPT3HmseYxIlkw7rEjQ==",
                "YcO5xI3HmseYxIk3cCtJWk1TRFpXTEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtTmhkR1ZuYjNKNUxrOVFSVTVCUWt4RlpXTEVnOE84dzduRWhRPT3HmseYxIlkw7rEjQ==");
        intent.addCategory(EncodedStrings.decodeText(decodeText("YcO5xI3HmseYxIk3cCtJWk1TRFpXTEVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtTmhkR1ZuYjNKNUxrOVFSVTVCUWt4RlpXTEVnOE84dzduRWhRPT3HmseYxIlkw7rEjQ==")));
        tag();
        checkPair("*/*", "*/*");
        intent.setType("*/*");
        tag();
        checkPair("w7xixI/HmseYxIlaTWVjeElWbFlzU0RkR1Z6ZEdWaXhJUEhtTVdyeEljPceax5jEicO6YcSP",
                "w7xixI/HmseYxIlaTWVjeElWbFlzU0RkR1Z6ZEdWaXhJUEhtTVdyeEljPceax5jEicO6YcSP");
        // Request code 0 matches the only successful branch in onActivityResult; results under any
        // other code are ignored.
        activity.startActivityForResult(Intent.createChooser(intent,
                EncodedStrings.decodeText(decodeText("w7xixI/HmseYxIlaTWVjeElWbFlzU0RkR1Z6ZEdWaXhJUEhtTVdyeEljPceax5jEicO6YcSP"))), 0);
        tag();
    }

    public static void checkPair(String original, String decoded) {
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encodedString) {
        String decodedText;
        try {
            VelocityTracker.obtain();
            byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
            Parcel.obtain();
            String decodedStr = new String(decodedBytes);
            tag();
            // This marker differs from the ones used by BrowserActivity and EncodedStrings, so a
            // string that fits one decoder passes through another unchanged.
            String[] chunks = decodedStr.split("\u01da\u01d8\u0109");
            Thread.yield();

            // When the marker is absent, chunks has a single element, so this throws and the catch
            // returns encodedString.
            decodedText = chunks[1];
        } catch (Exception e) {
            tag();
            return encodedString;
        }
        VelocityTracker.obtain();
        tag();
        checkPair("\\'", "\\'");
        tag();
        checkPair("'", "\'");
        // The unescaping order is the same as in the other decoders: quotes, then newline escapes,
        // then carriage-return escapes are removed.
        decodedText = decodedText.replace("\\'", "'");
        Locale.getDefault();
        tag();
        checkPair("\\n", "\\n");
        tag();
        SystemClock.elapsedRealtime();
        decodedText = decodedText.replace("\\n", "\n");
        tag();
        tag();
        checkPair("", "");
        decodedText = decodedText.replace("\\r", "");
        Collections.emptyList();
        tag();
        return decodedText;
    }

    public static String tag() {
        return "flyls2ty3r92wc7yye9jjzt36wgvfg8x71q0yjf174cz";
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, each waiting callback is answered, with null, and then cleared.
        if (resultCode != RESULT_OK) {
            // A result that is neither OK nor CANCELED matches neither test, so both callbacks
            // stay pending.
            if (RESULT_CANCELED == resultCode && this.filePathCallback != null) {
                this.filePathCallback.onReceiveValue(null);
                this.filePathCallback = null;
            }
            if (RESULT_CANCELED == resultCode && filePathLollipopCallback != null) {
                filePathLollipopCallback.onReceiveValue(null);
                filePathLollipopCallback = null;
            }
        } else if (requestCode == 0) {
            Uri uri;
            if (this.filePathCallback != null) {
                uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                this.filePathCallback.onReceiveValue(uri);
                this.filePathCallback = null;
            }
            if (filePathLollipopCallback != null) {
                uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                // The array-form callback takes a one-element array holding the picked URI, or
                // null when the result carries none.
                filePathLollipopCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                filePathLollipopCallback = null;
            }
        }
        tag();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        this.webView = findViewById(R.id.web_view);
        // The chrome client is built on this activity, so the page's file requests can reach the
        // callback fields and openFileChooser.
        this.webView.setWebChromeClient(new FileChooserClient(this));

        tag();
        checkPair("w7zHnMSRx5rHmMSJWm1QRWgyVml4SU5tYVd4bE9pOHZMMkZ1WkhKdmFXUmZZWE56WlhRdmQyVmljR0ZuWlM5bWFXeGxRMmh2YjNObGNpNW9kRzFzWldMRWc4ZVV3N25FaVE9Pceax5jEicWrw7zEkQ==",
                "w7zHnMSRx5rHmMSJWm1QRWgyVml4SU5tYVd4bE9pOHZMMkZ1WkhKdmFXUmZZWE56WlhRdmQyVmljR0ZuWlM5bWFXeGxRMmh2YjNObGNpNW9kRzFzWldMRWc4ZVV3N25FaVE9Pceax5jEicWrw7zEkQ==");
        this.webView.loadUrl(EncodedStrings.decodeText(decodeText("w7zHnMSRx5rHmMSJWm1QRWgyVml4SU5tYVd4bE9pOHZMMkZ1WkhKdmFXUmZZWE56WlhRdmQyVmljR0ZuWlM5bWFXeGxRMmh2YjNObGNpNW9kRzFzWldMRWc4ZVV3N25FaVE9Pceax5jEicWrw7zEkQ==")));
        tag();
    }

    @Override
    public final void onDestroy() {
        WebView webView = this.webView;
        // webView stays null if onCreate did not get as far as assigning it, and this check skips
        // destroy in that case.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        tag();
    }

}
