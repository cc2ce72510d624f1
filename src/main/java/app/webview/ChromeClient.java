/*
 * A WebChromeClient for the platform WebView that forwards page events to a BrowserController host
 * and its activity. File picks go to the activity's options dialog, permission requests go to a
 * TaskRunnable on the UI thread, load progress drives the host's bar, and titles go to the
 * activity. Fullscreen video adds the page's custom view to the window decor view and hides the
 * web view. onHideCustomView reverses this, and the two calls pair through host.customView and
 * host.customViewCallback.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.config.AppConfig;
import app.tasks.TaskRunnable;
import app.webview2.EventDispatcher;
import app.webview2.StatEvent;

import com.example.web.browser.mobile.app.R;

// The platform view's chrome client, the twin of X5ChromeClient.
public final class ChromeClient extends WebChromeClient {

    /**
     * Every value this client reads or writes is a field of this controller: progress, the bar,
     * the web view, the custom view and its callback.
     */
    public final BrowserController host;

    public ChromeClient(BrowserController controller) {
        host = controller;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity) host.context).filePathsCallback = filePathCallback;
        ((BrowserActivity) host.context).showOptionsDialog();
        // Returning true means the app owns filePathCallback and must invoke it once a choice is
        // made or cancelled.
        return true;
    }

    /**
     * runOnUiThread runs the kind-10 task at once when already on the UI thread, and otherwise
     * posts it.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new TaskRunnable(this, 10, request));
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        BrowserController c = host;
        // c.progress is the last value the bar's animation wrote. At 95 or more, a report of 40 or
        // more animates the bar from there to 100; for example, 96 with a report of 70 starts the
        // animation.
        if (c.progress >= 95 && progress >= 40) {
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

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // activity may be null; the title is then dropped.
        if (host.activity != null) {
            host.activity.updateTitle(title);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated once and reused for later videos.
        if (host.videoLoadingView == null) {
            host.videoLoadingView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
        }
        return host.videoLoadingView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The stat event and both AppStartup flags are set before any check, so they hold even
        // when video fullscreen is disabled.
        EventDispatcher.getInstance().post(new StatEvent(332341));
        AppStartup.enabled = true;
        AppStartup.ready = true;
        if (AppConfig.videoFullscreenDisabled) {
            // Calling onCustomViewHidden at once declines the view, so the page leaves fullscreen.
            callback.onCustomViewHidden();
            return;
        }
        // Fullscreen is applied before the duplicate check, so a second request while a view shows
        // still leaves the window fullscreen.
        host.activity.applyFullscreen(true);
        if (host.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        host.webView.setVisibility(View.GONE);
        // addView throws IllegalStateException for a child that already has a parent, so the view
        // is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        host.customView = view;
        ((ViewGroup) host.activity.getWindow().getDecorView()).addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Saved so onHideCustomView can tell the page its view is gone.
        host.customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        // With no view showing there is nothing to undo, and the null callback is never touched.
        if (AppConfig.videoFullscreenDisabled || host.customView == null) {
            return;
        }
        // Requests landscape when the saved orientation matches the value decodeScript returns,
        // and portrait otherwise.
        host.activity.setRequestedOrientation(AppConfig.orientation.equals(X5ChromeClient.decodeScript(""))
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) host.activity.getWindow().getDecorView()).removeView(host.customView);
        // customView is cleared before the page is notified, so a hide call that re-enters returns
        // at the null check.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        // Restores the user's fullscreen setting instead of always leaving fullscreen.
        host.activity.applyFullscreen(AppConfig.fullscreen);
    }
}
