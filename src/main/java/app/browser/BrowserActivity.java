package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.ui.X5ExtensionBridge;

import app.web.view.BaseWebView;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.shell.web.client.res.gen.R;

public class BrowserActivity extends Activity {

    public BaseWebView webView;

    public BrowserActivity() {
        tag();
    }

    // Base64-decodes the text, keeps the part after the marker and unescapes quotes and line breaks;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        try {
            Runtime.getRuntime();
            byte[] decoded = Base64.decode(text, Base64.DEFAULT);
            Runtime.getRuntime();
            String decodedText = new String(decoded);
            tag();
            Parcel.obtain();
            // This marker differs from the one in EncodedStrings. A value without it fails this
            // stage and passes on unchanged.
            String[] parts = decodedText.split("\u00f9\u016b\u0111");

            TimeUnit.values();
            text = parts[1];
        } catch (Exception e) {
            tag();
            return text;
        }
        System.currentTimeMillis();
        tag();
        checkPair("\\'", "\\'");
        tag();
        System.currentTimeMillis();
        text = text.replace("\\'", "'");
        System.nanoTime();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        checkPair("\n", "\n");
        text = text.replace("\\n", "\n");
        Collections.emptyList();
        tag();
        Looper.getMainLooper();
        tag();
        Resources.getSystem();
        // Escaped carriage returns are removed, not turned into real ones.
        text = text.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        tag();
        return text;
    }

    public static void checkPair(String original, String decoded) {
    }

    public static String tag() {
        return "bu8_wf4urw0yf_3el7chmq8ly_t55x_7qyx2nleg_bpinr";
    }



    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // 2 is Configuration.ORIENTATION_LANDSCAPE. Exceptions in this handler are printed,
            // not rethrown, and tag() runs either way.
            if (getResources().getConfiguration().orientation != 2) {
                int i = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tag();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The layout's web_view element must be a BaseWebView, or this cast throws
        // ClassCastException during onCreate.
        webView = (BaseWebView) findViewById(R.id.web_view);
        tag();
        // This class's decodeText runs first and feeds EncodedStrings.decodeText, so the literal
        // must carry both markers in that order. A stage that fails hands its input on unchanged,
        // so a bad literal reaches loadUrl as undecoded text.
        webView.loadUrl(EncodedStrings.decodeText(decodeText("x5xmxJHDucWrxJFZY2VheEkxbFlzU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNkbFluQmhaMlV2Wm5Wc2JITmpjbVZsYmxacFpHVnZMbWgwYld4bFlzU0RaY084eEkwPcO5xavEkWLHnMST")));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        WebView webView = this.webView;

        X5ExtensionBridge bridge = new X5ExtensionBridge(this);
        tag();
        // Page scripts reach the bridge only under this decoded name, so changing the literal
        // renames the object they must call.
        String interfaceName = EncodedStrings.decodeText(decodeText("Y2XEk8O5xavEkXg1VER2TVNQWldMRWcwRnVaSEp2YVdSbFlzU0RZV1BFanc9PcO5xavEkceUZcSV"));
        webView.addJavascriptInterface(bridge, interfaceName);
        tag();
    }
}
