/*
 * Routes page-load events from a Tencent X5 web view to one of two owners chosen at construction:
 * mode 0 treats the target as a BrowserActivity, and mode 1 treats it as a WebViewConfigurator. In
 * mode 0, a finished page gets a colour sampled from its drawing cache, a delayed timer message,
 * and injected configured and built-in scripts. Link clicks in mode 0 are checked against the
 * activity's internal-loading rule and a comma-separated domain list. In mode 1, page starts and
 * titles go back to the configurator's owner activity and the configurator's progress bar is
 * driven. Also in mode 1, chosen URL prefixes are handed to other apps through an Intent and SSL
 * errors are cancelled. Other mode values fall to default branches, which act like mode 0 in some
 * callbacks and like the configurator path in onPageFinished and the String overload of
 * shouldOverrideUrlLoading.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;

import app.config.AppConfig;

import app.callback.BaseTaskCallback;

import app.webview.WebViewConfigurator;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Mode 0 serves a {@link BrowserActivity}, any other mode a {@link WebViewConfigurator}.
 */
public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Cast on every callback to the type its branch expects, so its runtime class must match the
     * mode or a ClassCastException follows.
     */
    public final Object target;
    /**
     * Selects the branch in each callback; 0 and 1 are the values with their own cases.
     */
    public final int mode;

    public BrowserWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // In mode 1 the request overload defers to the String overload, so both entry points share
        // one routing rule; other modes keep the base behaviour.
        switch (mode) {
            case 0:
            default:
                return super.shouldOverrideUrlLoading(view, request);
            case 1:
                return shouldOverrideUrlLoading(
                    view,
                    request.getUrl().toString()
                );
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
            default:
                super.onPageStarted(view, url, favicon);
                return;
            case 1:
                // Reports the URL being started to the configurator's owner, which is checked for
                // null because a configurator may have none.
                BrowserActivity activity = ((WebViewConfigurator) target).owner;
                if (activity != null) {
                    activity.onUrlSubmitted(url);
                }
                return;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity browserActivity = (BrowserActivity) target;
                super.onPageFinished(view, url);
                // An empty themeColor means no fixed colour is configured, so the colour comes
                // from the rendered page: the pixel at x=100, y=3 of the drawing cache, near the
                // top edge. A null cache skips this step.
                if ("".equals(AppConfig.themeColor)) {
                    Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                        BaseTaskCallback.applyPageColor(browserActivity, bitmap.getPixel(100, 3));
                    }
                }
                // Queues message 0 on the activity's timerHandler 5000 ms later, once for every
                // finished page.
                browserActivity.timerHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK is the API level as a string, so it is parsed before
                // comparing; onPageReady runs only on API 16 or later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.onPageReady();
                }
                // A non-empty configured script runs as given; the null callback discards its
                // result.
                if (!"".equals(AppConfig.customScript)) {
                    browserActivity.x5WebWrapper.evaluateJavascript(AppConfig.customScript, null);
                }
                // The built-in script runs unless the configuration disables injection.
                if (!AppConfig.scriptInjectionDisabled) {
                    browserActivity.x5WebWrapper.evaluateJavascript(
                        EncodedStrings.decodeText(
                            decodeScript(
                                ""
                            )
                        ),
                        null
                    );
                }
                // A second script is built from three decoded pieces. The middle piece is included
                // only when extraScriptEnabled; otherwise an empty string keeps the outer two
                // pieces adjacent.
                browserActivity.x5WebWrapper.evaluateJavascript(
                    new StringBuilder(
                        EncodedStrings.decodeText(
                            decodeScript(
                                ""
                            )
                        )
                    )
                        .append(
                            AppConfig.extraScriptEnabled
                            ? EncodedStrings.decodeText(
                                decodeScript(
                                    ""
                                )
                            )
                            : ""
                        )
                        .append(
                            EncodedStrings.decodeText(
                                decodeScript(
                                    ""
                                )
                            )
                        )
                        .toString(),
                    null
                );
                return;
            }
            default: {
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                // Hides the bar and shows the page once loading ends; this pairs with the reset in
                // the String overload of shouldOverrideUrlLoading, which makes the bar visible.
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);
                BrowserActivity activity = configurator.owner;
                if (activity != null) {
                    // Passes the page title, not the URL, to onUrlSubmitted, whereas onPageStarted
                    // passes the URL.
                    activity.onUrlSubmitted(view.getTitle());
                }
                super.onPageFinished(view, url);
                return;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Both branches defer to the base class, so mode has no effect on load errors.
        switch (mode) {
            case 0:
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
            case 1:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 0:
            default:
                super.onReceivedSslError(view, handler, error);
                return;
            case 1:
                // Mode 1 cancels the load on any SSL error instead of proceeding; other modes use
                // the base handling.
                handler.cancel();
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String loadedUrl) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                if (BrowserActivity.shouldLoadInternally(activity, loadedUrl.toLowerCase())) {
                    // An empty domain list means no restriction, so the web view loads the page.
                    if (!AppConfig.internalDomains.equals("")) {
                        boolean matched = false;
                        for (String domain : AppConfig.internalDomains.split(",")) {
                            if (loadedUrl.toLowerCase().contains(domain.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            BrowserActivity.openExternally(activity.activity, loadedUrl);
                            return true;
                        }
                    }
                    return false;
                }
                // URLs not meant for internal loading go to the activity's scheme handler, and
                // true keeps the web view from loading them.
                BrowserActivity.handleUrlScheme(activity, loadedUrl);
                return true;
            }
            default: {
                // Leaving this block loads the url in the web view with a fresh progress bar.
                checkScheme: {
                    Uri loadedUri;
                    boolean hasExternalPrefix;
                    try {
                        // URLs with either of the first two decoded prefixes, or starting with
                        // "ftp", leave the block and load in the web view.
                        if (
                            loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith("ftp")
                        ) {
                            break checkScheme;
                        }

                        // A URL with no scheme, or one that makes parsing throw, also loads in the
                        // web view.
                        loadedUri = Uri.parse(loadedUrl);
                        if (TextUtils.isEmpty(loadedUri.getScheme())) {
                            break checkScheme;
                        }
                        // Computed inside the try so that a failure here still falls back to
                        // loading in the view.
                        hasExternalPrefix =
                        loadedUrl.startsWith(
                            EncodedStrings.decodeText(
                                decodeScript(
                                    ""
                                )
                            )
                        );
                    } catch (Exception ignored) {
                        break checkScheme;
                    }

                    String extraPrefix =
                        EncodedStrings.decodeText(
                            decodeScript(
                                ""
                            )
                        );

                    try {
                        // On a prefix match, an Intent with a decoded action and the parsed Uri is
                        // started. If startActivity throws, the catch falls through to loading the
                        // URL in the web view.
                        if (hasExternalPrefix
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith("")
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                            || loadedUrl.startsWith(extraPrefix)
                            || loadedUrl.startsWith(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                )
                            )
                        ) {
                            ((WebViewConfigurator) target).context.startActivity(new Intent(
                                EncodedStrings.decodeText(
                                    decodeScript(
                                        ""
                                    )
                                ),
                                loadedUri
                            ));
                        }
                        // Returned after the prefix check whether or not an activity was started,
                        // so the web view does not load the URL.
                        return true;
                    } catch (Exception ignored) {
                    }
                }

                WebViewConfigurator configurator = (WebViewConfigurator) target;
                // Resets the progress state before animateProgress(0, 95, 400); the bar is hidden
                // again only in onPageFinished. Returning false lets the web view load the URL.
                configurator.progress = 0;
                configurator.progressBar.setProgress(0);
                configurator.progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Mode 1 returns null so the web view fetches every resource itself; other modes use the
        // base class.
        switch (mode) {
            case 0:
            default:
                return super.shouldInterceptRequest(view, url);
            case 1:
                return null;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Both branches defer to the base class, so mode has no effect here.
        switch (mode) {
            case 0:
            default:
                super.onLoadResource(view, url);
                return;
            case 1:
                super.onLoadResource(view, url);
                return;
        }
    }

    /**
     * Base64-decodes the input, takes its second segment and unescapes it;
     * returns the input unchanged if it cannot be decoded.
     */
    public static String decodeScript(String encodedScript) {
        // Decodes with Base64.DEFAULT, builds the String in the platform charset, then keeps the
        // segment at index 1.
        try {
            byte[] decodedBytes = Base64.decode(encodedScript, Base64.DEFAULT);
            // Index 1 throws when the split gives fewer than two segments, and the catch below
            // handles that.
            return new String(decodedBytes).split("")[1]
                .replace("\\'", "'")
                .replace("", "\n")
                .replace("", "");
        } catch (Exception ignored) {
            // Any failure, such as invalid Base64 or a missing segment, returns the input
            // untouched, which callers then pass to decodeText.
            return encodedScript;
        }
    }
}
