/*
 * Starts three screens under Robolectric and checks, by instance type, that creation handed their
 * views the app's own clients and listeners. The browser and file chooser screens run the full
 * setup lifecycle. The camera screen is only created and started. Each test reads the activity's
 * fields and the Robolectric shadows of its views.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.camera.activity.CameraActivity;
import app.tasks.ActionClickListener;
import app.tasks.ActionFocusListener;
import app.ui.DownloadStartListener;
import app.ui.FileChooserClient;
import app.ui.HideClickListener;
import app.ui.WebClientHandler;
import app.webview.ChromeClient;
import app.webview2.SystemLongClickListener;

import com.example.web.browser.mobile.app.R;

import listeners.ClickHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// Each screen starts through the app's own classes.
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

    @Test
    public void browserStartsOnTheChosenEngineWithItsViewsWired() {
        // setup() runs create, start, post-create, resume and visible in that order, so anything
        // installed as late as onResume is in place before the assertions.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();

        // No X5 core here: the platform view is the current one and the X5 view is gone.
        assertSame(activity.systemWebWrapper, activity.currentWebView);
        assertEquals(View.GONE, activity.x5WebWrapper.getVisibility());
        // The WebView shadow records the clients, listeners and last loaded URL set on the view,
        // so a non-null URL shows that startup began a page load.
        ShadowWebView platform = shadowOf(activity.systemWebWrapper);
        assertNotNull(platform.getLastLoadedUrl());
        assertTrue(platform.getWebViewClient() instanceof WebClientHandler);
        assertTrue(platform.getWebChromeClient() instanceof ChromeClient);
        assertTrue(platform.getDownloadListener() instanceof DownloadStartListener);
        // Long clicks on the platform view go to the system listener type rather than to any X5
        // handler, matching the engine chosen above.
        assertTrue(shadowOf(activity.systemWebWrapper).getOnLongClickListener() instanceof SystemLongClickListener);
        assertTrue(activity.urlEditText.getOnFocusChangeListener() instanceof ActionFocusListener);
        // The copy button is reached by resource id, and the cast makes shadowOf pick the View
        // shadow instead of an ambiguous generic overload.
        assertTrue(shadowOf((View) activity.findViewById(R.id.copy_button)).getOnClickListener() instanceof ActionClickListener);
        assertTrue(shadowOf(activity.videoContainer).getOnClickListener() instanceof HideClickListener);
        // The bottom bar ends setup hidden, even though the rest of the screen is fully wired.
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void fileChooserStartsWithItsChooserClient() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();

        assertTrue(activity.webView.getWebChromeClient() instanceof FileChooserClient);
        // getUrl is non-null only once a load was requested, so the chooser page began loading
        // during startup.
        assertNotNull(activity.webView.getUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.video_container).getVisibility());
        // The video container starts hidden while the WebView itself stays visible.
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
    }

    @Test
    public void cameraStartsWithItsButtons() {
        // onResume asks for a system service under an emptied literal and stops there, so the
        // screen is created and started as far as it goes.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).create().start().get();

        // The gallery, flash and index controls all get the same click handler type; ScannerTest
        // drives each through performClick.
        assertTrue(shadowOf(activity.galleryButton).getOnClickListener() instanceof ClickHandler);
        assertTrue(shadowOf(activity.flashButton).getOnClickListener() instanceof ClickHandler);
        assertTrue(shadowOf(activity.index).getOnClickListener() instanceof ClickHandler);
        // The preview field is filled by the time create and start return, before any surface
        // callback has run.
        assertNotNull(activity.cameraPreview);
    }
}
