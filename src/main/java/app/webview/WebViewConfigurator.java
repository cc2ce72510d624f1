/*
 * Sets up a Tencent X5 TouchWebView and its ProgressBar for a BrowserActivity. The constructor
 * creates a WebViewClient, a chrome client and a JavaScript bridge, and gives each of them this
 * configurator. It then restores the saved text zoom, applies the JavaScript, storage, cache and
 * layout settings, and styles the progress bar. The fields are public, so each helper that holds
 * this instance can reach the shared animator, custom view and callback state. animateProgress
 * drives the bar by replacing any running animator with a new decelerating one.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.browser.EncodedStrings;
import app.ui.BrowserWebViewClient;
import app.webview.touch.TouchWebView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;

import app.callback.BaseTaskCallback;
import app.config.AppConfig;

public final class WebViewConfigurator {
    public final BrowserActivity owner;
    public final TouchWebView webView;
    public final Context context;
    public WebSettings settings;
    public final ProgressBar progressBar;
    public int progress = 0;

    /**
     * Holds the animation that is currently running, so that the next animateProgress call can
     * stop it before starting its own.
     */
    public ValueAnimator progressAnimator;
    public android.view.View customView;
    public android.view.View videoLoadingView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public WebViewConfigurator(BrowserActivity owner, TouchWebView webView, ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        // Both clients are built here but installed only in the last two steps, after every
        // setting and the progress bar are configured.
        BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
        X5ChromeClient chromeClient = new X5ChromeClient(this);
        this.owner = owner;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = this.webView.getSettings();
        webView.addJavascriptInterface(new X5JsBridge(this), EncodedStrings.decodeText(decodeString("")));
        settings.setBlockNetworkImage(false);
        Context appContext = AppStartup.appContext;
        // AppStartup.appContext must already be set before any configurator is built; without it
        // construction stops with IllegalStateException.
        if (appContext == null) throw new IllegalStateException();
        int zoom = BaseTaskCallback.textZoom;
        // The preferences are opened lazily and cached in AppConfig.prefs, so later reads reuse
        // the same instance.
        if (AppConfig.prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences(
                "",
                Context.MODE_MULTI_PROCESS
            );
        }
        // A stored value overrides the in-memory textZoom; when the key is absent, the current
        // textZoom is kept as the default.
        zoom = AppConfig.prefs.getInt(
            "",
            zoom
        );
        BaseTaskCallback.textZoom = zoom;
        // Zoom values below 50 are rejected and replaced by 100, which commit() writes back
        // synchronously. For example, a stored 30 becomes 100 and is persisted, while a stored 120
        // is used as it is.
        if (BaseTaskCallback.textZoom < 50) {
            BaseTaskCallback.textZoom = 100;
            appContext = AppStartup.appContext;
            if (appContext == null) throw new IllegalStateException();
            // zoom is re-read here, so the reset value of 100 is written rather than the rejected
            // one.
            zoom = BaseTaskCallback.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = appContext.getSharedPreferences(
                    "",
                    Context.MODE_MULTI_PROCESS
                );
            }
            AppConfig.prefs.edit().putInt(
                "",
                zoom
            ).commit();
        }
        this.settings.setTextZoom(BaseTaskCallback.textZoom);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        if (!"".equals(AppConfig.userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        // When cacheEnabled is false, the HTTP cache is bypassed with LOAD_NO_CACHE and the app
        // cache is also switched off two steps below.
        webSettings.setCacheMode(AppConfig.cacheEnabled ? android.webkit.WebSettings.LOAD_DEFAULT : android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE sets no practical limit on the app cache size.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(webView.getContext().getApplicationContext().getDir(
            EncodedStrings.decodeText(decodeString("")),
            Context.MODE_MULTI_PROCESS
        ).getPath());
        webSettings.setDatabasePath(webView.getContext().getDir(EncodedStrings.decodeText(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The X5-specific options are sent only when the view exposes an X5 extension; when it
        // returns null, both this block and the scrollbar change are skipped.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(EncodedStrings.decodeText(decodeString("")), true);
            data.putBoolean(EncodedStrings.decodeText(decodeString("")), false);
            data.putInt(EncodedStrings.decodeText(decodeString("")), 1);
            webView.getX5WebViewExtension().invokeMiscMethod(EncodedStrings.decodeText(decodeString("")), data);
        }
        IX5WebViewExtension x5Extension = webView.getX5WebViewExtension();
        if (x5Extension != null) {
            x5Extension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A range of 0 to 100 lets progress values be shown directly as percentages.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    // Base64-decodes the input and takes the second marker-separated part; returns the input unchanged if that fails.
    public static String decodeString(String base64) {
        String payload;
        try {
            // If Base64 decoding fails, or the split gives fewer than two parts, the catch returns
            // the original input unchanged.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            // The bytes are read with the platform default charset.
            String decoded = new String(data);
            String marker = "";
            String[] parts = decoded.split(marker);
            payload = parts[1];
        } catch (Exception ignored) {
            return base64;
        }
        // Escaped single quotes in the chosen part are turned back into plain quotes before it is
        // returned.
        return payload
            .replace("\\'", "'")
            .replace("", "\n")
            .replace("", "");
    }

    public static void ignoreStrings(String first, String second) {
    }

    public static String emptyString() {
        return "";
    }

    public final void animateProgress(int from, int to, int durationMs) {
        // The update listeners are removed before cancel() so the old animation stops writing to
        // the bar. The old ProgressAnimatorListener stays attached, so it still receives the
        // cancel and end callbacks.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // For example, ofInt(20, 100) with 300 ms moves quickly away from 20 and slows down as it
        // nears 100, because of the DecelerateInterpolator.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        // durationMs must not be negative, because ValueAnimator.setDuration throws
        // IllegalArgumentException for a negative value.
        this.progressAnimator.setDuration(durationMs);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
    }
}
