/*
 * Wires a ScrollWebView, its ProgressBar and the hosting BrowserActivity into one browser page.
 * The constructor builds the WebClientHandler, ChromeClient and JsBridge with this instance as
 * their shared host. It then applies the stored text zoom and a fixed set of WebSettings, and
 * attaches the two clients last. animateProgress drives the bar between two values and keeps at
 * most one running animator in progressAnimator. decodeSetting is the first of two decoding steps
 * that produce the JavaScript interface name and the database directory name from encoded
 * literals.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.EncodedStrings;
import app.browser.BrowserActivity;
import app.browser.AppStartup;
import app.webview.touch.ScrollWebView;
import app.ui.WebClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.callback.BaseTaskCallback;
import app.config.AppConfig;

public final class BrowserController {

    public final BrowserActivity activity;
    public final ScrollWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;

    public int progress = 0;
    /**
     * Holds the animator started by animateProgress so that a later call can stop it before
     * starting a new one; it is null until the first call.
     */
    public ValueAnimator progressAnimator;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View videoLoadingView;

    /**
     * Requires AppStartup.appContext to be set; when it is null the constructor throws
     * IllegalStateException before the text zoom and most WebSettings are applied. The bridge is
     * registered on the WebView before its clients are attached.
     */
    public BrowserController(BrowserActivity activity, ScrollWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        final WebClientHandler webViewClient = new WebClientHandler(1, this);
        final ChromeClient chromeClient = new ChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;

        this.settings = webView.getSettings();

        final JsBridge jsBridge = new JsBridge(this);
        getKey();
        consume("x5jHmsSJx5zFq8SJdzdyRHVjU0RaV0xFZzJwaGRtRmZiMkpxWldMRWcyWm14SU09x5zFq8SJw7phxIs=",
                "x5jHmsSJx5zFq8SJdzdyRHVjU0RaV0xFZzJwaGRtRmZiMkpxWldMRWcyWm14SU09x5zFq8SJw7phxIs=");
        // The interface name comes from two steps: decodeSetting removes the outer encoding and
        // EncodedStrings.decodeText the inner one. Page scripts reach the JsBridge methods through
        // that global name.
        webView.addJavascriptInterface(jsBridge,
                EncodedStrings.decodeText(decodeSetting("x5jHmsSJx5zFq8SJdzdyRHVjU0RaV0xFZzJwaGRtRmZiMkpxWldMRWcyWm14SU09x5zFq8SJw7phxIs=")));
        this.settings.setBlockNetworkImage(false);

        // Text zoom is stored under "ts"; values below 50 are reset to 100
        Context appContext = AppStartup.appContext;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int textSize = BaseTaskCallback.textZoom;
        final SharedPreferences sharedPreferences = AppConfig.prefs;
        getKey();
        SystemClock.uptimeMillis();
        // AppConfig.prefs is created from the "spn" file the first time it is needed, so the
        // preferences read below never sees null.
        if (sharedPreferences == null) {
            AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences preferences = AppConfig.prefs;
        getKey();
        // The current BaseTaskCallback.textZoom is the fallback when no "ts" value is saved. For
        // example, a stored 30 becomes 100 and 100 is written back, while a stored 120 is used as
        // is.
        int textSize2 = preferences.getInt("ts", textSize);
        BaseTaskCallback.textZoom = textSize2;

        if (textSize2 < 50) {
            BaseTaskCallback.textZoom = 100;
            Context appContext2 = AppStartup.appContext;
            if (appContext2 == null) {
                throw new IllegalStateException();
            }
            int newTextSize = BaseTaskCallback.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = appContext2.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            // commit() writes synchronously, so the corrected value is stored before setTextZoom
            // applies it.
            AppConfig.prefs.edit().putInt("ts", newTextSize).commit();
        }
        this.settings.setTextZoom(BaseTaskCallback.textZoom);

        // Configure WebSettings:
        final WebSettings settings = webView.getSettings();
        // enabled is always true, so every !enabled below switches a feature off. Pinch zoom and
        // the zoom controls are disabled, while the wide viewport and overview mode are on.
        boolean enabled = true;
        settings.setJavaScriptEnabled(enabled);
        final boolean javaScriptCanOpenWindowsAutomatically = true;
        settings.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
        settings.setAllowFileAccess(enabled);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(!enabled);
        settings.setBuiltInZoomControls(!enabled);
        settings.setDisplayZoomControls(!enabled);
        settings.setUseWideViewPort(enabled);
        // javaScriptCanOpenWindowsAutomatically is true, so this passes false and multiple-window
        // support stays off even though scripts may open windows.
        settings.setSupportMultipleWindows(!javaScriptCanOpenWindowsAutomatically);
        settings.setLoadWithOverviewMode(enabled);


        String userAgent = AppConfig.userAgent;
        getKey();
        consume("", "");
        // An empty AppConfig.userAgent keeps the WebView's default user agent string; any other
        // value replaces it.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }

        // LOAD_DEFAULT uses the cache normally; when AppConfig.cacheEnabled is false, every load
        // skips the cache and goes to the network.
        int cacheMode = WebSettings.LOAD_DEFAULT;
        if (!AppConfig.cacheEnabled) {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        } else {
            webView.getContext();
        }

        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(enabled);
        settings.setDomStorageEnabled(enabled);
        settings.setGeolocationEnabled(enabled);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        getKey();
        Resources.getSystem();
        String path = applicationContext.getDir(EncodedStrings.decodeText(decodeSetting("x5hkxIvHnMWrxIlac1dyeElWbFlzU0RZMkZqYUdWbFlzU0R4NXBpeElVPcecxavEicO6ZsSN")), Context.MODE_MULTI_PROCESS).getPath();

        Context webViewContext = webView.getContext();
        getKey();
        consume("x5bHlsSNx5zFq8SJeDVaanhJZGxZc1NEWkdGMFlXSmhjMlZsWXNTRHg1ckR2TVNIx5zFq8SJx5RmxI8=",
                "x5bHlsSNx5zFq8SJeDVaanhJZGxZc1NEWkdGMFlXSmhjMlZsWXNTRHg1ckR2TVNIx5zFq8SJx5RmxI8=");
        // The database path is a private app directory whose name is decoded the same two-step way
        // as the interface name; getDir creates it if it is absent.
        settings.setDatabasePath(webViewContext.getDir(EncodedStrings.decodeText(decodeSetting("x5bHlsSNx5zFq8SJeDVaanhJZGxZc1NEWkdGMFlXSmhjMlZsWXNTRHg1ckR2TVNIx5zFq8SJx5RmxI8=")), Context.MODE_MULTI_PROCESS).getPath());

        // HTTPS pages are never allowed to load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Configure ScrollWebView:
        webView.setEnabled(true);

        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // The bar starts empty on a 0 to 100 scale with no secondary progress.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached only after every setting is in place, and each one holds this
        // controller as its host.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        getKey();
    }

    public static void consume(String first, String second) {
    }

    /**
     * Replaces any running animation. The old animator's update listeners are removed before
     * cancel, so it pushes no further values, but its ProgressAnimatorListener still receives the
     * cancel and end callbacks. Example: animateProgress(20, 80, 300) moves the value from 20 to
     * 80 over 300 ms, fast at first and slowing near 80 under the DecelerateInterpolator.
     */
    public final void animateProgress(int currentProgress, int targetProgress, int duration) {
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(currentProgress, targetProgress);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();

        getKey();
    }

    // Base64-decodes the input and returns its second segment, or the input itself when that fails
    public static String decodeSetting(String encoded) {
        String result;
        try {
            // Any failure in this block lands in the catch, and the raw input is returned without
            // the unescaping below. Examples are invalid Base64, or text with no delimiter, which
            // makes fields[1] out of range.
            result = new String(Base64.decode(encoded, Base64.DEFAULT));
            getKey();
            Collections.emptySet();
            // The delimiter is the three-character sequence written as Unicode escapes. Only the
            // part between its first and second occurrence, or up to the end, is kept.
            String[] fields = result.split("\u01dc\u016b\u0109");
            Locale.getDefault();
            result = fields[1];
        } catch (Exception ignored) {
            getKey();
            return encoded;
        }
        System.nanoTime();

        getKey();
        consume("\\'", "\\'");
        getKey();
        consume("'", "'");
        // The escapes are undone after splitting: backslash-quote becomes a quote, backslash-n
        // becomes a line break, and backslash-r is dropped. So a segment a\nb yields a, a line
        // break, then b.
        result = result.replace("\\'", "'");
        Thread.yield();

        getKey();
        consume("\\n", "\\n");
        getKey();
        Looper.getMainLooper();
        result = result.replace("\\n", "\n");
        Thread.yield();

        getKey();
        consume("\\r", "\\r");
        getKey();
        consume("", "");
        result = result.replace("\\r", "");
        SystemClock.elapsedRealtime();

        getKey();
        return result;
    }

    public static String getKey() {
        return "njyrrrsil80tbg_x_uo87gret0pu";
    }
}
