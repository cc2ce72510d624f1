/*
 * Runs a browser screen that holds two web views, one on the X5 core and one on the platform, and
 * uses only one of them. onCreate picks the current view from webView.getIsX5Core(), hides the
 * other one and wires both views' clients, listeners and downloads. It then loads a start page
 * whose address is decoded in two passes. The start page runs under mode-0 shell clients, and
 * loadUrl later moves the current view to a mode-1 client backed by its configurator or
 * controller. File-chooser callbacks wait in fields until onActivityResult or cancelFileCallbacks
 * answers and clears them.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config.AppConfig;
import app.tasks.ActionClickListener;
import app.tasks.ActionFocusListener;
import app.ui.BrowserWebViewClient;
import app.ui.CancelClickListener;
import app.ui.ClipboardClearTask;
import app.ui.DownloadStartListener;
import app.ui.FilePickerClickListener;
import app.ui.HideClickListener;
import app.ui.SubmitKeyListener;
import app.ui.WebClientHandler;
import app.ui.X5ExtensionBridge;

import app.web.view.BaseWebView;
import app.webview.BrowserController;
import app.webview.WebViewConfigurator;
import app.webview.touch.ScrollWebView;
import app.webview.touch.TouchWebView;
import app.webview2.SystemLongClickListener;
import app.webview2.TencentLongClickListener;
import app.webview2.WebUtils;

import compat.PermissionCompat;

import ui.BrowserHolder;


import java.util.Collections;
import java.util.concurrent.TimeUnit;

import com.example.web.browser.mobile.app.R;

public class BrowserActivity extends Activity {

    public BaseWebView webView;
    /**
     * Set to this in onCreate, so listeners built with the activity and code that reads this field
     * reach the same instance.
     */
    public BrowserActivity activity;
    /**
     * Assigned by casting webView in onCreate, so it is the same object as webView, not a second
     * view.
     */
    public TouchWebView x5WebWrapper;
    public ScrollWebView systemWebWrapper;
    // The view in use: the X5 view on an X5 core, else the platform view.
    public View currentWebView;
    public WebViewConfigurator webViewConfigurator;
    public BrowserController browserController;
    public EditText urlEditText;
    public TextView titleView;
    public View bottomBar;
    public Button shareButton;
    public Button refreshButton;
    public Button closeButton;
    public View videoContainer;
    public PopupWindow menuPopup;
    /**
     * Created in onCreate on the main looper; its messages go to onTimerMessage, and
     * ClipboardClearTask is first posted through it.
     */
    public Handler timerHandler;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-URI chooser callback for the page; answerFileCallbacks answers it and sets it back to
     * null.
     */
    public ValueCallback<Uri> fileCallback;
    /**
     * Array-form chooser callback; it is answered with a one-element array or null, then cleared.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    /**
     * Expected to hold the photo location before a request with code 11 starts, because
     * onActivityResult answers that code with this field, not with the returned intent.
     */
    public Uri cameraImageUri;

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
            // If the marker is missing, split yields a single element and parts[1] throws
            // ArrayIndexOutOfBoundsException, which the catch turns into returning the original
            // input.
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
        // The replacements run in this order: the quote escape first, then the newline escape
        // becomes a real newline, and then the carriage-return escape is removed; for example
        // a\nb\r becomes "a", a line break and "b".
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
            // Exceptions in this handler are printed, not rethrown, and tag() runs either way.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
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
        // The layout's web_view element must be a BaseWebView, or this assignment throws
        // ClassCastException during onCreate.
        webView = findViewById(R.id.web_view);
        tag();
        activity = this;
        // The cast needs the layout's web_view to be a TouchWebView as well as a BaseWebView;
        // after it, webView and x5WebWrapper refer to one view.
        x5WebWrapper = (TouchWebView) webView;
        systemWebWrapper = findViewById(R.id.system_web_view);
        urlEditText = findViewById(R.id.url_edit_text);
        titleView = findViewById(R.id.download_title);
        bottomBar = findViewById(R.id.download_bar);
        shareButton = findViewById(R.id.share_button);
        refreshButton = findViewById(R.id.refresh_button);
        closeButton = findViewById(R.id.close_button);
        videoContainer = findViewById(R.id.video_container);
        videoContainer.setVisibility(View.VISIBLE);
        menuPopup = new PopupWindow(this);
        // onTimerMessage returns true for every message, so it consumes them all and none falls
        // through to the Handler's own handleMessage.
        timerHandler = new Handler(Looper.getMainLooper(), this::onTimerMessage);
        currentWebView = webView.getIsX5Core() ? x5WebWrapper : systemWebWrapper;
        (currentWebView == x5WebWrapper ? systemWebWrapper : x5WebWrapper).setVisibility(View.GONE);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        webViewConfigurator = new WebViewConfigurator(this, x5WebWrapper, progressBar, this);
        browserController = new BrowserController(this, systemWebWrapper, progressBar, this);
        // The start page and the links it opens run under the shell clients (mode 0).
        x5WebWrapper.setWebViewClient(new BrowserWebViewClient(0, this));
        systemWebWrapper.setWebViewClient(new WebClientHandler(0, this));
        // The inner call is this class's decodeText, and its output goes through
        // EncodedStrings.decodeText with a different marker; either pass returns its input
        // unchanged when its marker is absent. The address goes through loadInCurrentView, so the
        // mode-0 clients set just above stay in place.
        loadInCurrentView(EncodedStrings.decodeText(decodeText("x5xmxJHDucWrxJFZY2VheEkxbFlzU0RabWxzWlRvdkx5OWhibVJ5YjJsa1gyRnpjMlYwTDNkbFluQmhaMlV2Wm5Wc2JITmpjbVZsYmxacFpHVnZMbWgwYld4bFlzU0RaY084eEkwPcO5xavEkWLHnMST")));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        X5ExtensionBridge bridge = new X5ExtensionBridge(this);
        tag();
        String interfaceName = EncodedStrings.decodeText(decodeText("Y2XEk8O5xavEkXg1VER2TVNQWldMRWcwRnVaSEp2YVdSbFlzU0RZV1BFanc9PcO5xavEkceUZcSV"));
        // The bridge is registered on webView, the X5 wrapper object, and not on systemWebWrapper,
        // under a name decoded the same two-pass way.
        webView.addJavascriptInterface(bridge, interfaceName);
        tag();

        urlEditText.setOnKeyListener(new SubmitKeyListener(this));
        urlEditText.setOnFocusChangeListener(new ActionFocusListener(this, 1));
        findViewById(R.id.copy_button).setOnClickListener(new ActionClickListener(this, urlEditText));
        x5WebWrapper.setOnLongClickListener(new TencentLongClickListener(this, x5WebWrapper));
        systemWebWrapper.setOnLongClickListener(new SystemLongClickListener(this, systemWebWrapper));
        systemWebWrapper.setDownloadListener(new DownloadStartListener(this));
        x5WebWrapper.setDownloadListener(new BrowserHolder(this));
        videoContainer.setOnClickListener(new HideClickListener(this, false, 0));
        timerHandler.post(new ClipboardClearTask(this, timerHandler, 0));
        // Stores the display width in a static field for WebUtils, so a configuration change does
        // not update it until the activity is recreated.
        WebUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public final void onDestroy() {
        // Both views are destroyed, including the hidden one, because onCreate sets up both.
        x5WebWrapper.destroy();
        systemWebWrapper.destroy();
        super.onDestroy();
    }

    // Message 0, sent when a shell page finishes: hides the video container once, through its click.
    private boolean onTimerMessage(Message message) {
        if (message.what == 0 && videoContainer.getVisibility() == View.VISIBLE) {
            videoContainer.performClick();
        }
        return true;
    }

    /**
     * Unlike loadUrl, this leaves the view's current client unchanged.
     */
    private void loadInCurrentView(String url) {
        if (currentWebView == systemWebWrapper) {
            systemWebWrapper.loadUrl(url);
        } else {
            x5WebWrapper.loadUrl(url);
        }
    }

    // Loads what the user submits; the current view goes over to its configurator's client.
    public final void loadUrl(String url) {
        if (currentWebView == systemWebWrapper) {
            systemWebWrapper.setWebViewClient(new WebClientHandler(1, browserController));
        } else {
            x5WebWrapper.setWebViewClient(new BrowserWebViewClient(1, webViewConfigurator));
        }
        loadInCurrentView(url);
    }

    public final void reloadCurrentView() {
        if (currentWebView == systemWebWrapper) {
            systemWebWrapper.reload();
        } else {
            x5WebWrapper.reload();
        }
    }

    // Reloads the current page with the device id added as a parameter.
    public final void loadUrlWithDeviceId() {
        // getUrl is null before anything has loaded; in that case nothing happens.
        String url = currentWebView == systemWebWrapper ? systemWebWrapper.getUrl() : x5WebWrapper.getUrl();
        if (url != null) {
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            loadInCurrentView(Uri.parse(url).buildUpon().appendQueryParameter("deviceId", deviceId).toString());
        }
    }

    public static boolean shouldLoadInternally(Activity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void openExternally(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app can view the URI; that
        // exception is not caught here.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // A URL that is not a web URL opens with another app and counts as handled.
    public static boolean handleUrlScheme(Activity activity, String url) {
        if (shouldLoadInternally(activity, url.toLowerCase())) {
            return false;
        }
        openExternally(activity, url);
        return true;
    }

    public final void onUrlSubmitted(String text) {
        urlEditText.setText(text);
    }

    public final void updateTitle(String title) {
        setTitle(title);
    }

    public final void applyFullscreen(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public final void onPageReady() {
        applyFullscreen(AppConfig.fullscreen);
    }

    // True when storage writing is granted; otherwise shows a dialog that can ask for it.
    public final boolean checkStoragePermission() {
        if (PermissionCompat.check(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Each button passes a different mode to FilePickerClickListener: 2 for ask, 1 for dismiss
        // and 0 for settings. The method returns false at once without waiting for the user's
        // choice.
        new AlertDialog.Builder(this)
                .setMessage(R.string.storage_permission_message)
                .setPositiveButton(R.string.permission_ask, new FilePickerClickListener(this, 2))
                .setNegativeButton(R.string.permission_dismiss, new FilePickerClickListener(this, 1))
                .setNeutralButton(R.string.permission_settings, new FilePickerClickListener(this, 0))
                .show();
        return false;
    }

    // Lets the user pick a file for a page: camera, gallery or any file.
    public final void showOptionsDialog() {
        new AlertDialog.Builder(this)
                .setItems(R.array.file_options, new FilePickerClickListener(this, 3))
                .setOnCancelListener(new CancelClickListener(this))
                .show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 10000 and 11 are handled here; any other result leaves the pending
        // callbacks as they are.
        if (requestCode != 10000 && requestCode != 11) {
            return;
        }
        if (resultCode != RESULT_OK) {
            cancelFileCallbacks();
            return;
        }
        // Code 11 answers with cameraImageUri. Code 10000 answers with the returned intent's data,
        // or null when no intent came back.
        answerFileCallbacks(requestCode == 11 ? cameraImageUri : (data == null ? null : data.getData()));
    }

    public final void cancelFileCallbacks() {
        answerFileCallbacks(null);
    }

    // Hands the picked file, or null, to the page's waiting chooser callbacks, once.
    private void answerFileCallbacks(Uri uri) {
        // Both callbacks are answered when both are set, and then both are cleared, so a later
        // result cannot answer the page a second time.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
        }
        if (filePathsCallback != null) {
            filePathsCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        fileCallback = null;
        filePathsCallback = null;
    }
}
