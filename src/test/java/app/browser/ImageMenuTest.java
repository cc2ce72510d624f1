/*
 * Checks the long-press image menu on both engines by putting a chosen hit-test result on a view
 * and calling its long-click listener directly. startWithMenuEnabled grants storage and shows then
 * hides a fullscreen view on the X5 chrome client to set the flag. menu() asserts that the newest
 * dialog is the open image menu. The first test goes through the four items in turn, each long
 * press opening a new menu. The second test checks that the menu is refused without storage,
 * without the flag, or on a non-image hit.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.Fixtures;
import app.tasks.ActionClickListener;
import app.webview.X5ChromeClient;

import com.example.web.browser.mobile.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

// The long-press image menu on both engines.
@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {

    // Nothing listens on port 9 of this machine, so a save's download fails at once.
    private static final String IMAGE = "http://127.0.0.1:9/pictures/cat.png";

    /**
     * Puts the hit type and the IMAGE URL on the view's shadow, then returns the long-click
     * listener's result, which tells whether the press was consumed.
     */
    private static boolean longPress(WebView view, int hitType) {
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(hitType, IMAGE));
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    private static BrowserActivity startWithMenuEnabled() {
        BrowserActivity activity = Fixtures.startBrowser();
        // Storage is granted here so that only the flag can decide whether the menu shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fullscreen video sets the flag the menu needs.
        X5ChromeClient chrome = (X5ChromeClient) activity.x5WebWrapper.getWebChromeClient();
        // The custom view and its callback are placeholders; only the show-then-hide sequence
        // matters.
        chrome.onShowCustomView(new View(activity), () -> { });
        chrome.onHideCustomView();
        return activity;
    }

    private static AlertDialog menu(BrowserActivity activity) {
        // The newest dialog must be open and titled image_menu_title; otherwise the test fails
        // here.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        assertEquals(activity.getString(R.string.image_menu_title), shadowOf(menu).getTitle().toString());
        return menu;
    }

    @Test
    public void theImageMenuSavesCopiesSharesAndOpensTheImage() {
        BrowserActivity activity = startWithMenuEnabled();
        WebView platform = activity.systemWebWrapper;
        WebView x5 = Fixtures.x5Inner(activity);

        // Hit type 5 on the X5 view is accepted and shows the menu.
        assertTrue(longPress(x5, 5));
        AlertDialog menu = menu(activity);
        assertArrayEquals(new CharSequence[] {activity.getString(R.string.image_menu_first),
                activity.getString(R.string.image_menu_second), activity.getString(R.string.image_menu_third),
                activity.getString(R.string.image_menu_fourth)}, shadowOf(menu).getItems());
        // Item 0 starts a save: the bar is shown and the share button's ActionClickListener holds
        // the image URL as arg1.
        shadowOf(menu).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertEquals(IMAGE, ((ActionClickListener) shadowOf(activity.shareButton).getOnClickListener()).arg1);

        assertTrue(longPress(platform, 8));
        // Item 1, reached by a type 8 press on the platform view, copies the URL to the clipboard
        // as plain text.
        shadowOf(menu(activity)).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(longPress(platform, 5));
        // Item 2 starts a chooser that wraps ACTION_SEND, with the URL as EXTRA_TEXT.
        shadowOf(menu(activity)).clickOnItem(2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(IMAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(longPress(x5, 8));
        AlertDialog last = menu(activity);
        // Item 3 loads the URL in the platform view, even though the press came from the X5 view,
        // and closes the menu.
        shadowOf(last).clickOnItem(3);
        assertEquals(IMAGE, shadowOf(platform).getLastLoadedUrl());
        assertFalse(last.isShowing());
    }

    @Test
    public void theMenuIsRefusedWithoutTheFlagOffImagesAndWithoutStorage() {
        BrowserActivity activity = Fixtures.startBrowser();
        WebView platform = activity.systemWebWrapper;

        // Without storage the press is not consumed, and the storage dialog is shown.
        assertFalse(longPress(platform, 5));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.storage_permission_message), shadowOf(asked).getMessage().toString());
        asked.dismiss();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the recorded dialogs, so the null checks below see only dialogs shown after this
        // point.
        ShadowAlertDialog.reset();
        // With storage but without the flag, both presses are consumed and yet no menu appears.
        assertTrue(longPress(platform, 5));
        assertTrue(longPress(Fixtures.x5Inner(activity), 8));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Sets the flag directly, so the only remaining reason for a refusal is the hit type.
        AppStartup.enabled = true;
        // A link without an image, or a text field, is not consumed and opens nothing.
        assertFalse(longPress(platform, WebView.HitTestResult.SRC_ANCHOR_TYPE));
        assertFalse(longPress(Fixtures.x5Inner(activity), WebView.HitTestResult.EDIT_TEXT_TYPE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
