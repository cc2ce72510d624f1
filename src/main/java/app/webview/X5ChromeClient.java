/*
 * A WebChromeClient for the X5 web view that routes page events to a WebViewConfigurator host and
 * its BrowserActivity. File picks, both new style and old, store their callback in the activity
 * and open its options dialog. Permission requests go to a TaskRunnable on the UI thread, load
 * progress drives the host's bar, and alerts, confirms and location prompts open a MessageDialog
 * whose listeners answer the page. Fullscreen video adds the page's custom view to the window
 * decor view and hides the web view; onHideCustomView undoes this, and the two pair through
 * host.customView and host.customViewCallback.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.browser.EncodedStrings;
import app.config.AppConfig;
import app.webview2.EventDispatcher;
import app.tasks.TaskRunnable;
import app.ui.MessageDialog;
import app.webview2.StatEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.example.web.browser.mobile.app.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class X5ChromeClient extends WebChromeClient {
    /**
     * Every mutable value this client touches is a field of the host. The file chooser, alert and
     * fullscreen popup paths cast host.context to BrowserActivity.
     */
    public final WebViewConfigurator host;

    public X5ChromeClient(WebViewConfigurator configurator) {
        host = configurator;
        new ArrayList<>();
        blankString();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity) host.context).filePathsCallback = filePathCallback;
        ((BrowserActivity) host.context).showOptionsDialog();
        // Returning true means the app owns filePathCallback and must invoke it once a choice is
        // made or cancelled.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }

    /**
     * The older single-file chooser, whose callback is kept in a separate activity field from the
     * multi-file one.
     */
    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        ((BrowserActivity) host.context).fileCallback = uploadMsg;
        ((BrowserActivity) host.context).showOptionsDialog();
    }

    @Override
    public void onHideCustomView() {
        // With video fullscreen disabled no custom view is ever added, so there is nothing to
        // undo.
        if (!AppConfig.videoFullscreenDisabled) {
            // With no view showing, this return keeps the null callback from being touched.
            if (host.customView == null) return;
            ((Activity) host.context).setRequestedOrientation(AppConfig.orientation.equals(decodeScript("")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            host.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) host.context).getWindow().getDecorView()).removeView(host.customView);
            // customView is cleared before the page is notified, so a hide call that re-enters
            // returns at the null check.
            host.customView = null;
            host.customViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
            // Only a BrowserActivity gets its fullscreen setting restored; any other context keeps
            // its window state.
            if (host.context instanceof BrowserActivity) {
                ((BrowserActivity) host.context).applyFullscreen(AppConfig.fullscreen);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once per host and reused for later videos.
        if (host.videoLoadingView == null) {
            host.videoLoadingView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
        }
        return host.videoLoadingView;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        WebViewConfigurator c = host;
        // Animate the bar out near the end of a full load.
        if (c.progress >= 95 && progress >= 40) {
            // The bar animates from its last value to 100; for example, a last value of 96 with a
            // report of 70 starts the animation.
            c.animateProgress(c.progress, 100, 100);
        }
        // From a report of 40 the bar is hidden outright: 30 leaves it, 45 hides it.
        if (progress >= 40 && c.progressBar.getVisibility() == View.VISIBLE) {
            c.progressBar.setVisibility(View.GONE);
        }
        // The web view is shown from a report of 60: it stays hidden at 55 and shows at 60.
        if (progress >= 60 && c.webView.getVisibility() != View.VISIBLE) {
            c.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, progress);
    }

    /**
     * Kind 11 of TaskRunnable takes the X5 request, and kind 10 the platform one. runOnUiThread
     * runs the task at once when already on the UI thread.
     */
    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) host.context).runOnUiThread(new TaskRunnable(this, 11, permissionRequest));
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity owner = host.owner;
        // owner is null when the host has no BrowserActivity; the title is then dropped.
        if (owner != null) {
            owner.updateTitle(title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // The stat event and both AppStartup flags are set before any check, so they hold even
        // when video fullscreen is disabled.
        EventDispatcher.getInstance().post(new StatEvent(332341));
        AppStartup.enabled = true;
        AppStartup.ready = true;
        // Fullscreen is applied before the duplicate check, so a second show while a view is up
        // still leaves the window fullscreen.
        if (host.context instanceof BrowserActivity && !AppConfig.videoFullscreenDisabled) {
            ((BrowserActivity) host.context).applyFullscreen(true);
        }
        if (AppConfig.videoFullscreenDisabled) {
            // Declining at once tells the page fullscreen has ended.
            callback.onCustomViewHidden();
        } else {
            // The web view is hidden before the duplicate check, so a second show also hides it.
            host.webView.setVisibility(View.GONE);
            // A view is already showing, so the new one is declined and the method returns early,
            // skipping the popup step below.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // addView throws IllegalStateException for a child that already has a parent, so the
            // view is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) ((Activity) host.context).getWindow().getDecorView()).addView(host.customView, params);
            // Kept for onHideCustomView, which calls it once when the view is removed.
            host.customViewCallback = callback;
        }
        // This step also runs when video fullscreen is disabled. The activity's menu popup shows
        // below the view with id dm and closes three seconds later.
        if (AppConfig.showPopupInFullscreen) {
            BrowserActivity activity = (BrowserActivity) host.context;
            PopupWindow popup = activity.menuPopup;
            popup.showAsDropDown(activity.findViewById(R.id.dm));
            new PopupAutoDismiss(popup).start();
        }
        // super is reached on every path; the duplicate path calls it before returning.
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        Context context = host.context;
        // Any exception while building or showing the dialog is caught, and true is still
        // returned.
        try {
            final MessageDialog dialog = new MessageDialog(host.context);
            dialog.message = context.getString(R.string.au);
            dialog.htmlText = message;
            dialog.confirmText = context.getString(R.string.ak);
            // Both buttons answer result, 1 confirming and 0 cancelling; the dialog's own button
            // handling then dismisses it.
            dialog.positiveListener = new JsResultClickListener(result, 1);
            dialog.cancelText = context.getString(R.string.ai);
            dialog.negativeListener = new JsResultClickListener(result, 0);
            dialog.show();
        } catch (Exception ignored) {
        }
        // Returning true tells X5 that the app shows the alert itself, so no default dialog
        // appears.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        // Unlike onJsAlert there is no try block here, so a failure to show the dialog propagates
        // to the caller.
        final MessageDialog dialog = new MessageDialog(host.context);
        Context context = host.context;
        dialog.message = context.getString(R.string.av);
        dialog.htmlText = message;
        dialog.confirmText = context.getString(R.string.ak);
        // Modes 3 and 2 confirm and cancel, just as 1 and 0 do in JsResultClickListener.
        dialog.positiveListener = new JsResultClickListener(result, 3);
        dialog.cancelText = context.getString(R.string.ai);
        dialog.negativeListener = new JsResultClickListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // The text around the host name comes from decodeScript, passed through
        // EncodedStrings.decodeText.
        String prompt = EncodedStrings.decodeText(decodeScript(""));
        try {
            MessageDialog dialog = new MessageDialog(host.context);
            dialog.message = host.context.getString(R.string.au);
            // new URL throws on a null or malformed page URL, and the catch then skips the dialog.
            dialog.htmlText = prompt + new URL(host.webView.getUrl()).getHost()
                    + EncodedStrings.decodeText(decodeScript(""));
            dialog.confirmText = EncodedStrings.decodeText(decodeScript(""));
            // Confirm grants the origin through GeoPermissionListener; cancel only closes the
            // dialog.
            dialog.positiveListener = new GeoPermissionListener(this, callback, origin);
            dialog.cancelText = EncodedStrings.decodeText(decodeScript(""));
            dialog.negativeListener = new PermissionClickListener(0, this);
            dialog.show();
        } catch (Exception ignored) {
        }
        // super runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    // Base64-decodes the value, takes the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeScript(String value) {
        try {
            SystemClock.uptimeMillis();
            // Base64.decode throws IllegalArgumentException on bad input, which the catch turns
            // into returning the input unchanged.
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            Collections.emptySet();
            String[] parts = new String(decoded).split("");
            noopPair("", "");
            blankString();
            String script = parts[1];
            SystemClock.uptimeMillis();
            script = script.replace("\\'", "'");
            Collections.emptySet();
            VelocityTracker.obtain();
            script = script.replace("", "\n");
            ViewConfiguration.getPressedStateDuration();
            Thread.yield();
            script = script.replace("", "");
            Executors.defaultThreadFactory();
            return script;
        } catch (Exception ignored) {
            return value;
        }
    }

    public static void noopPair(String first, String second) {
    }

    public static String blankString() {
        return "";
    }
}
