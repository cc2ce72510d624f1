/*
 * Routes WebView navigation and page-lifecycle callbacks to one of two hosts, chosen by the mode
 * passed at construction. In mode 0 the target is used as a BrowserActivity, and in other modes as
 * a BrowserController. For URL loads, mode 0 keeps URLs the activity accepts in the WebView unless
 * a configured domain list excludes them. Other modes may hand prefixed URLs to another activity,
 * or otherwise restart the progress bar before loading. When a page finishes, mode 0 schedules a
 * timer message and injects scripts taken from AppConfig, while other modes hide the progress bar
 * and report the page title.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;
import app.config.AppConfig;
import app.webview.BrowserController;

public final class WebClientHandler extends WebViewClient {

    /**
     * Each callback switches on this value: 0 and 1 are the values tested, and any other value
     * takes the default branches.
     */
    public final int mode;
    /**
     * Its type must match the mode, since each branch casts it and a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public WebClientHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    /**
     * Decodes a Base64-wrapped string; returns the input unchanged if it cannot be decoded.
     */
    public static String unpackEncoded(String encoded) {
        String result;
        try {
            // A malformed input makes decode throw, and the catch below turns that into an
            // unchanged return.
            result = new String(Base64.decode(encoded, Base64.DEFAULT));
            // If the split yields fewer than two pieces, index 1 throws and the raw input is
            // returned.
            result = result.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        // Escaped single quotes become plain quotes.
        result = result.replace("\\'", "'");
        result = result.replace("", "\n");
        result = result.replace("", "");
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {

            case 0:
                BrowserActivity browser = (BrowserActivity) target;
                // The lowercased copy is used only for this check, so domain matching and external
                // opening get the original URL.
                if (BrowserActivity.shouldLoadInternally(browser, url.toLowerCase())) {
                    String domains = AppConfig.internalDomains;
                    // An empty list means no domain restriction, so every URL the activity accepts
                    // loads in the WebView.
                    if (!domains.equals("")) {
                        // URLs outside the configured comma-separated list are opened externally
                        boolean matched = false;
                        for (String domain : domains.split(",")) {
                            if (hostMatchesDomain(url, domain)) {
                                matched = true;
                                break;
                            }
                        }
                        // No entry matched, so the URL is opened outside the app and consumed by
                        // returning true.
                        if (!matched) {
                            BrowserActivity.openExternally(browser.activity, url);
                            return true;
                        }
                    }
                    return false;
                }
                // URLs the activity declines are passed to its scheme handling and never load in
                // the WebView.
                BrowserActivity.handleUrlScheme(browser, url);
                return true;

            default:
                BrowserController controller = (BrowserController) target;
                Uri uri = null;
                boolean matchesFirstPrefix = false;
                boolean external;
                try {
                    // A URL counts as external only if it starts with neither of the two prefixes
                    // nor "ftp".
                    external = !url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                            && !url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                            && !url.startsWith("ftp");
                    if (external) {
                        uri = Uri.parse(url);
                        // A URL without a scheme, such as a relative path, falls back to loading
                        // in the WebView.
                        external = !TextUtils.isEmpty(uri.getScheme());
                    }
                    if (external) {
                        matchesFirstPrefix = url.startsWith(EncodedStrings.decodeText(unpackEncoded("")));
                    }
                } catch (Exception exception) {
                    // Any exception here, such as a null url, also means the URL loads in the
                    // WebView.
                    external = false;
                }
                if (external) {
                    String storePrefix = EncodedStrings.decodeText(unpackEncoded(""));
                    try {
                        // An activity is started only when a listed prefix matches, but true is
                        // returned either way, so an external URL with no matching prefix is
                        // consumed without loading.
                        if (matchesFirstPrefix
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                                || url.startsWith("")
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))
                                || url.startsWith(storePrefix)
                                || url.startsWith(EncodedStrings.decodeText(unpackEncoded("")))) {
                            controller.context.startActivity(
                                    new Intent(EncodedStrings.decodeText(unpackEncoded("")), uri));
                        }
                        return true;
                    } catch (Exception exception) {
                        // bad protocol or no app to handle it; load in the WebView instead
                    }
                }
                // The bar is reset to zero and shown before animating, so a new load does not
                // start from the previous page's value.
                controller.progress = 0;
                controller.progressBar.setProgress(0);
                controller.progressBar.setVisibility(View.VISIBLE);
                controller.animateProgress(0, 95, 400);
                return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {

            case 1:
                // In mode 1 the request form reuses the string overload, so both callback variants
                // follow the same rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());

            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {

            case 1:
                BrowserController controller = (BrowserController) target;
                // The activity reference can be null, and reporting is then skipped.
                if (controller.activity != null) {
                    // The URL is reported when loading starts, and the page title replaces it when
                    // loading finishes.
                    controller.activity.onUrlSubmitted(url);
                }
                return;

            default:
                super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {

            case 0:
                super.onPageFinished(view, url);
                BrowserActivity browser = (BrowserActivity) target;
                // Posts message 0 to the activity's handler after 5000 ms.
                browser.timerHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is a string, so it is parsed before comparing. onPageReady
                // runs only on API 16 and later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browser.onPageReady();
                }
                String script = AppConfig.customScript;
                // The custom script is evaluated only when it is non-empty.
                if (!"".equals(script)) {
                    browser.systemWebWrapper.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.scriptInjectionDisabled) {
                    browser.systemWebWrapper.evaluateJavascript(EncodedStrings.decodeText(unpackEncoded("")), null);
                }
                // The script has three parts, and the middle one is included only when
                // extraScriptEnabled is set.
                script = EncodedStrings.decodeText(unpackEncoded(""))
                        + (AppConfig.extraScriptEnabled ? EncodedStrings.decodeText(unpackEncoded("")) : "")
                        + EncodedStrings.decodeText(unpackEncoded(""));
                // The callback is null, so the script's result is ignored.
                browser.systemWebWrapper.evaluateJavascript(script, null);
                return;

            default:
                BrowserController controller = (BrowserController) target;
                // The WebView is made visible only after loading, with the bar hidden at the same
                // time.
                controller.progressBar.setVisibility(View.GONE);
                controller.webView.setVisibility(View.VISIBLE);
                if (controller.activity != null) {
                    controller.activity.onUrlSubmitted(view.getTitle());
                }
                super.onPageFinished(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {

            case 1:
                // Returning null lets the WebView fetch every resource itself.
                return null;

            default:
                return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (mode) {

            case 1:
                super.onLoadResource(view, url);
                return;

            default:
                super.onLoadResource(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {

            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;

            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {

            case 1:
                // In mode 1 a load with a certificate error is always cancelled, never continued.
                handler.cancel();
                break;

            default:
                super.onReceivedSslError(view, handler, error);

        }
    }

    public static String emptyString() {
        return "";
    }

    private static boolean hostMatchesDomain(String url, String domain) {
        String host = Uri.parse(url).getHost();
        String name = domain.trim().toLowerCase();
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        // A URL without a host, or a blank list entry, never matches.
        if (host == null || name.isEmpty()) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals(name) || host.endsWith("." + name);
    }

    public static void traceCall(String first, String second) {
    }
}
