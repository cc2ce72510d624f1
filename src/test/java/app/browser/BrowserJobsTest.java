/*
 * Each test starts a fresh browser through Fixtures.startBrowser, acts on the real views, clients
 * and bridges, and checks the outcome through Robolectric shadows: last loaded URLs, started
 * intents, clipboard, toasts and keyboard state. Timed behaviour is checked by moving the main
 * looper's clock just short of a deadline and then just past it, so a test pins when something
 * happens as well as what. Tests that change AppConfig rely on the next startBrowser to reset it;
 * only the zoom test builds screens without that reset.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.Fixtures;
import app.config.AppConfig;
import app.ui.BrowserWebViewClient;
import app.ui.WebClientHandler;
import app.ui.X5ExtensionBridge;
import app.webview.ChromeClient;
import app.webview.X5ChromeClient;
import app.webview.JsBridge;
import app.webview.X5JsBridge;

import com.example.web.browser.mobile.app.R;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The jobs of BrowserActivity, driven as Android drives them.
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

    // Keeps every script a web view evaluates, with the view, where Robolectric keeps the last one only.
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it collects across views and tests; the test that reads it clears it first.
         */
        static final List<Object> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Each entry pairs the real view with the script as a two-item list, so a test can
            // check which engine ran a script with contains and list equality.
            scripts.add(Arrays.asList(realView, script));
            // Passing on to the base shadow keeps its own last-script record and callback
            // handling.
            super.evaluateJavascript(script, callback);
        }
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given span while advancing the fake clock; a
        // delayed post fires only once the clock reaches its time.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static String lastLoaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void launchLoadsTheStartPageIntoTheCurrentViewWithTheBridgesInPlace() {
        BrowserActivity activity = Fixtures.startBrowser();
        WebView x5 = Fixtures.x5Inner(activity);

        // Only the platform view loads the start page at launch; the X5 view has loaded nothing.
        assertNotNull(lastLoaded(activity.systemWebWrapper));
        assertNull(lastLoaded(x5));
        // Two bridges on the X5 view and one on the platform view, each found by type whatever
        // name it was added under.
        assertNotNull(Fixtures.javascriptInterface(x5, X5ExtensionBridge.class));
        assertNotNull(Fixtures.javascriptInterface(x5, X5JsBridge.class));
        assertNotNull(Fixtures.javascriptInterface(activity.systemWebWrapper, JsBridge.class));
        assertEquals(View.GONE, activity.x5WebWrapper.getVisibility());
        ViewGroup pages = (ViewGroup) activity.videoContainer.getParent();
        assertEquals(View.VISIBLE, activity.videoContainer.getVisibility());
        // A later child in the same parent is drawn after the platform page, so the container
        // covers it.
        assertTrue(pages.indexOfChild(activity.videoContainer) > pages.indexOfChild(activity.systemWebWrapper));
        // Neither engine lets plain-HTTP content into a secure page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, x5.getSettings().getMixedContentMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.systemWebWrapper.getSettings().getMixedContentMode());
    }

    @Test
    public void enterLoadsTheAddressUnderTheConfiguratorsClientAndItsPageEventsFillTheField() {
        BrowserActivity activity = Fixtures.startBrowser();
        activity.urlEditText.setText("https://example.org/a");

        // A single ACTION_DOWN of Enter is enough to load; no ACTION_UP is sent.
        activity.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertEquals("https://example.org/a", lastLoaded(activity.systemWebWrapper));
        WebClientHandler client = (WebClientHandler) shadowOf(activity.systemWebWrapper).getWebViewClient();
        // The load replaces the mode 0 client that launch installs with one in mode 1.
        assertEquals(1, client.mode);
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // false keeps the link in the view, and the call also shows the progress bar.
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebWrapper, "https://example.org/b"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle(500);
        // After 500 ms of looper time the bar reads 95 while the page hasn't finished.
        assertEquals(95, bar.getProgress());
        client.onPageStarted(activity.systemWebWrapper, "https://example.org/b", null);
        // Page start shows the URL in the field; page finish swaps in the view's title and hides
        // the bar.
        assertEquals("https://example.org/b", activity.urlEditText.getText().toString());
        client.onPageFinished(activity.systemWebWrapper, "https://example.org/b");
        assertEquals(activity.systemWebWrapper.getTitle(), activity.urlEditText.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void focusClearsTheFieldAndLeavingItShowsTheShortenedTitleAndHidesTheKeyboard() {
        BrowserActivity activity = Fixtures.startBrowser();
        activity.systemWebWrapper.loadUrl("https://example.org/a-long-title");
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        activity.urlEditText.requestFocus();
        // Gaining focus empties the field.
        assertEquals("", activity.urlEditText.getText().toString());
        // Shown by the test so that hiding it can be seen when focus leaves.
        keyboard.showSoftInput(activity.urlEditText, 0);
        // Moving focus to the copy button is what takes it from the field.
        activity.findViewById(R.id.copy_button).requestFocus();

        String title = activity.systemWebWrapper.getTitle();
        // The shortened form is the first 14 characters plus three dots, so a 20-character title
        // shows as 17; the title must have at least 14 characters or substring throws.
        assertEquals(title.substring(0, 14) + "...", activity.urlEditText.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void copyButtonPutsTheFieldOnTheClipboardAndSaysSo() {
        BrowserActivity activity = Fixtures.startBrowser();
        activity.urlEditText.setText("https://example.org/copied");

        activity.findViewById(R.id.copy_button).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The field's text, not the page URL, is what reaches the clipboard.
        assertEquals("https://example.org/copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Any toast counts; its text is not checked.
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shellClientsKeepWebLinksAndHandOtherLinksToOtherApps() {
        BrowserActivity activity = Fixtures.startBrowser();
        WebClientHandler platform = (WebClientHandler) shadowOf(activity.systemWebWrapper).getWebViewClient();
        BrowserWebViewClient x5 = (BrowserWebViewClient) activity.x5WebWrapper.getWebViewClient();
        // Mode 0 marks the clients installed at launch, before any address is entered.
        assertEquals(0, platform.mode);
        assertEquals(0, x5.mode);

        assertFalse(platform.shouldOverrideUrlLoading(activity.systemWebWrapper, "https://example.org/x"));
        assertFalse(x5.shouldOverrideUrlLoading(activity.x5WebWrapper, "https://example.org/x"));
        // A non-web scheme is taken from the view and sent out as an intent with that URI as its
        // data.
        assertTrue(platform.shouldOverrideUrlLoading(activity.systemWebWrapper, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(x5.shouldOverrideUrlLoading(activity.x5WebWrapper, "mailto:a@b.c"));
        // getNextStartedActivity removes intents from a queue, so each check uses up the one just
        // started.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals(Uri.parse("mailto:a@b.c"), mail.getData());

        AppConfig.internalDomains = "example.org";
        assertFalse(platform.shouldOverrideUrlLoading(activity.systemWebWrapper, "https://www.example.org/in"));
        assertFalse(x5.shouldOverrideUrlLoading(activity.x5WebWrapper, "https://www.example.org/in"));
        assertTrue(platform.shouldOverrideUrlLoading(activity.systemWebWrapper, "https://other.net/out"));
        assertEquals(Uri.parse("https://other.net/out"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(x5.shouldOverrideUrlLoading(activity.x5WebWrapper, "https://other.net/out"));
        assertEquals(Uri.parse("https://other.net/out"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shellPageFinishHidesTheVideoContainerOnceThroughTheTimer() {
        // A known ANDROID_ID, so the reload URL's deviceId can be checked against it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        BrowserActivity activity = Fixtures.startBrowser();
        WebClientHandler platform = (WebClientHandler) shadowOf(activity.systemWebWrapper).getWebViewClient();

        // Finishing the page loaded at launch arms the hiding timer.
        platform.onPageFinished(activity.systemWebWrapper, lastLoaded(activity.systemWebWrapper));
        // Still shown at 4900 ms and gone by 5100 ms, so the timer fires between them.
        idle(4900);
        assertEquals(View.VISIBLE, activity.videoContainer.getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.videoContainer.getVisibility());
        String reloaded = lastLoaded(activity.systemWebWrapper);
        // The reload after hiding carries the device id as the deviceId query parameter.
        assertEquals("device-1", Uri.parse(reloaded).getQueryParameter("deviceId"));

        BrowserWebViewClient x5 = (BrowserWebViewClient) activity.x5WebWrapper.getWebViewClient();
        // An X5 page finish and a second platform finish, this time of the reloaded URL, then well
        // past the timer's span.
        x5.onPageFinished(activity.x5WebWrapper, "https://example.org/");
        platform.onPageFinished(activity.systemWebWrapper, reloaded);
        idle(5100);
        // assertSame checks the very string object, so even an equal URL loaded again would fail;
        // the hide and reload happen once.
        assertSame(reloaded, lastLoaded(activity.systemWebWrapper));
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void shellPageFinishRunsTheConfiguredScriptsOnBothEngines() {
        BrowserActivity activity = Fixtures.startBrowser();
        // Set after startBrowser, which resets it to empty.
        AppConfig.customScript = "window.configured = 1;";
        // Drops what launch recorded, so only these two page finishes count.
        RecordingWebView.scripts.clear();

        // Fresh mode 0 clients are called directly, so no navigation is needed.
        new WebClientHandler(0, activity).onPageFinished(activity.systemWebWrapper, "https://example.org/");
        new BrowserWebViewClient(0, activity).onPageFinished(activity.x5WebWrapper, "https://example.org/");

        assertTrue(RecordingWebView.scripts.contains(Arrays.asList(activity.systemWebWrapper, "window.configured = 1;")));
        // The X5 script shows up on the inner platform view, the one the X5 wrapper runs on here.
        assertTrue(RecordingWebView.scripts.contains(Arrays.asList(Fixtures.x5Inner(activity), "window.configured = 1;")));
    }

    @Test
    public void videoContainerClickHidesItAndReloadsWithTheDeviceIdUnlessLocked() {
        BrowserActivity activity = Fixtures.startBrowser();
        String start = lastLoaded(activity.systemWebWrapper);
        // While locked, a click neither hides the container nor reloads; the last load is still
        // the launch URL object.
        AppConfig.hideLocked = true;

        activity.videoContainer.performClick();
        assertEquals(View.VISIBLE, activity.videoContainer.getVisibility());
        assertSame(start, lastLoaded(activity.systemWebWrapper));

        AppConfig.hideLocked = false;
        activity.videoContainer.performClick();
        assertEquals(View.GONE, activity.videoContainer.getVisibility());
        // Only the name deviceId is checked, since this test sets no ANDROID_ID.
        assertTrue(Uri.parse(lastLoaded(activity.systemWebWrapper)).getQueryParameterNames().contains("deviceId"));
    }

    @Test
    public void fullscreenVideoShowsInTheWindowOnBothEnginesAndHidingRestoresThePage() {
        BrowserActivity activity = Fixtures.startBrowser();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        X5ChromeClient x5 = (X5ChromeClient) activity.x5WebWrapper.getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        // The callback flips a shared flag, so the test can see that hiding called it.
        IX5WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;

        x5.onShowCustomView(video, callback);
        // The video is added straight to the window's decor view and the page view is hidden.
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.x5WebWrapper.getVisibility());
        x5.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.x5WebWrapper.getVisibility());
        // After the video closes, a requested orientation other than unspecified is left in place.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        ChromeClient platform = (ChromeClient) shadowOf(activity.systemWebWrapper).getWebChromeClient();
        View platformVideo = new View(activity);
        // This callback sets the flag back to false, so the assertFalse below shows the platform
        // hide called its own callback.
        WebChromeClient.CustomViewCallback platformCallback = () -> hidden[0] = false;
        platform.onShowCustomView(platformVideo, platformCallback);
        assertSame(decor, platformVideo.getParent());
        assertEquals(View.GONE, activity.systemWebWrapper.getVisibility());
        platform.onHideCustomView();
        assertNull(platformVideo.getParent());
        assertFalse(hidden[0]);
        assertEquals(View.VISIBLE, activity.systemWebWrapper.getVisibility());
    }

    @Test
    public void fullscreenVideoIsRefusedWhenDisabled() {
        BrowserActivity activity = Fixtures.startBrowser();
        AppConfig.videoFullscreenDisabled = true;
        View video = new View(activity);
        boolean[] hidden = new boolean[1];

        ((X5ChromeClient) activity.x5WebWrapper.getWebChromeClient()).onShowCustomView(video, () -> hidden[0] = true);

        // Refused: the video is never attached, yet the callback still runs.
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void keptTextZoomIsAppliedAndAKeptValueBelowFiftyIsReset() {
        Fixtures.startBrowser();
        // Cleared after launch so initialize below loads the preferences again for a plain
        // Activity.
        AppConfig.prefs = null;
        // The preferences as the long press opens them.
        AppConfig.initialize(Robolectric.buildActivity(Activity.class).get());
        SharedPreferences kept = AppConfig.prefs;
        // ts holds the text zoom as a percentage; commit writes at once, so the next launch reads
        // it.
        kept.edit().putInt("ts", 120).commit();

        // Built directly instead of through Fixtures, so AppConfig.prefs keeps this instance.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(120, activity.systemWebWrapper.getSettings().getTextZoom());

        kept.edit().putInt("ts", 30).commit();
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // 30 is below 50, so the zoom falls back to 100 and 100 is stored back; 120 was applied as
        // is.
        assertEquals(100, activity.systemWebWrapper.getSettings().getTextZoom());
        assertEquals(100, kept.getInt("ts", 0));
    }

    @Test
    public void clipboardIsClearedEveryTwoSecondsOnTheTimerHandler() {
        BrowserActivity activity = Fixtures.startBrowser();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Two rounds show the clearing repeats rather than firing once.
        for (int round = 0; round < 2; round++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("page", "secret"));
            // At 1900 ms the text remains; at 2000 ms it has been cleared to empty.
            idle(1900);
            assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            idle(100);
            assertEquals("", clipboard.getText().toString());
        }
    }

    @Test
    public void x5ExtensionButtonsDoNothingWithoutAnX5Core() {
        BrowserActivity activity = Fixtures.startBrowser();
        X5ExtensionBridge bridge = Fixtures.javascriptInterface(Fixtures.x5Inner(activity), X5ExtensionBridge.class);

        // All four page-facing buttons are called directly on the bridge found on the X5 inner
        // view.
        bridge.onLiteWndButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onX5ButtonClicked();
        bridge.onPageVideoClicked();

        // The extension is null and no toast appeared, so each call returned without acting.
        assertNull(activity.webView.getX5WebViewExtension());
        assertNull(ShadowToast.getLatestToast());
    }
}
