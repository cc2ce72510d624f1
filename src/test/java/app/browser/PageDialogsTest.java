/*
 * Calls the chrome clients the way the engines would, then drives the dialogs they show by
 * clicking their views or buttons. Every callback the code answers into writes to the answers
 * list, so one list shows both what was returned and in what order. recordingResult and
 * RecordingRequest are the recording results and permission requests. The file chooser tests
 * complete the started activities with receiveResult and then read the answer back from the list.
 * The last test makes MessageDialog's setup fail through a Resources that throws.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import app.Fixtures;
import app.ui.FileChooserClient;
import app.ui.MessageDialog;
import app.webview.ChromeClient;
import app.webview.X5ChromeClient;

import com.example.web.browser.mobile.app.R;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Page dialogs, page permission requests and file upload, as the engines call the chrome clients.
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {

    /**
     * A fresh list for each test, which holds every answer in the order the callbacks gave it.
     */
    private final List<Object> answers = new ArrayList<>();

    private static MessageDialog shownMessageDialog() {
        // The newest dialog must be a MessageDialog and must be showing.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private JsResult recordingResult() {
        // Each JsResult adds "confirm" or "cancel" to answers, so the order of answers shows which
        // button answered.
        return new JsResult() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }

            @Override
            public void confirm() {
                answers.add("confirm");
            }
        };
    }

    @Test
    public void alertAndConfirmShowThePagesMessageAndAnswerTheResult() {
        BrowserActivity activity = Fixtures.startBrowser();
        X5ChromeClient chrome = (X5ChromeClient) activity.x5WebWrapper.getWebChromeClient();

        // Returning true means the client handles the alert itself; the markup in the message is
        // stripped from the text that is shown.
        assertTrue(chrome.onJsAlert(activity.x5WebWrapper, "https://example.org/", "Hello <b>page</b>", recordingResult()));
        MessageDialog alert = shownMessageDialog();
        assertEquals("Hello page", ((TextView) alert.findViewById(R.id.d2)).getText().toString());
        // e0 closes the alert.
        alert.findViewById(R.id.e0).performClick();
        assertFalse(alert.isShowing());

        assertTrue(chrome.onJsConfirm(activity.x5WebWrapper, "https://example.org/", "Sure?", recordingResult()));
        MessageDialog confirm = shownMessageDialog();
        // The confirm dialog's e8 view shows the R.string.av text.
        assertEquals(activity.getString(R.string.av), ((TextView) confirm.findViewById(R.id.e8)).getText().toString());
        confirm.findViewById(R.id.d1).performClick();
        assertFalse(confirm.isShowing());
        // Across both dialogs, the results must have been answered confirm first and then cancel.
        assertEquals(Arrays.asList("confirm", "cancel"), answers);
    }

    @Test
    public void geolocationPromptNamesThePagesHostAndAllowsOrRefuses() {
        BrowserActivity activity = Fixtures.startBrowser();
        X5ChromeClient chrome = (X5ChromeClient) activity.x5WebWrapper.getWebChromeClient();
        // Loads a page on maps.example.org, the host the prompt is expected to name.
        activity.x5WebWrapper.loadUrl("https://maps.example.org/here");

        // The callback records the origin and the allow flag as one string.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", (origin, allow, retain) -> answers.add(origin + " " + allow));
        MessageDialog prompt = shownMessageDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.d2)).getText().toString().contains("maps.example.org"));
        // The X5 SDK's own prompt handling, which the client calls after showing its dialog, answers too.
        int answered = answers.size();
        prompt.findViewById(R.id.e0).performClick();
        // Reads from the index saved before the click, so any answers that came earlier do not
        // shift the check.
        assertEquals("https://maps.example.org true", answers.get(answered));
        assertFalse(prompt.isShowing());

        // The callback does nothing, so a refusal can be checked by answers not growing.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", (origin, allow, retain) -> { });
        answered = answers.size();
        MessageDialog refused = shownMessageDialog();
        refused.findViewById(R.id.d1).performClick();
        assertFalse(refused.isShowing());
        // Refusing with d1 closes the dialog and adds nothing to answers.
        assertEquals(answered, answers.size());
    }

    // A page's request, in the form each engine hands it over.
    private class RecordingRequest extends android.webkit.PermissionRequest implements PermissionRequest {
        @Override
        public Uri getOrigin() {
            // Every request comes from example.org.
            return Uri.parse("https://example.org");
        }

        @Override
        public String[] getResources() {
            // A single resource, video capture.
            return new String[] {android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] granted) {
            // Records the granted resources as a list, which is compared with the expected list.
            answers.add(Arrays.asList(granted));
        }

        @Override
        public void deny() {
            // Records a denial as the string "deny".
            answers.add("deny");
        }
    }

    @Test
    public void pagePermissionRequestsAreAnsweredOnBothEngines() {
        BrowserActivity activity = Fixtures.startBrowser();

        ((X5ChromeClient) activity.x5WebWrapper.getWebChromeClient()).onPermissionRequest(new RecordingRequest());
        ((ChromeClient) shadowOf(activity.systemWebWrapper).getWebChromeClient()).onPermissionRequest(new RecordingRequest());

        // With the code's resource names emptied, no resource maps to a permission, so both are granted.
        List<String> video = Arrays.asList(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        // The X5 client answers first, then the platform client, and both grant the one video
        // resource.
        assertEquals(Arrays.asList(video, video), answers);
    }

    @Test
    public void uploadOffersCameraGalleryAndFileAndAnswersThePage() {
        BrowserActivity activity = Fixtures.startBrowser();
        X5ChromeClient x5 = (X5ChromeClient) activity.x5WebWrapper.getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);

        // The params argument is null, and the options dialog is still built.
        x5.onShowFileChooser(activity.x5WebWrapper, uris -> answers.add(uris), null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"Camera", "Gallery", "File"}, shadowOf(options).getItems());
        // Item 0 is the camera, started with request code 11.
        shadowOf(options).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        // The camera output URI uses the app's package name as its authority.
        assertEquals(activity.getPackageName(), activity.cameraImageUri.getAuthority());
        Bundle extras = camera.intent.getExtras();
        // Only the first extra's value is checked; its key is not, and it must be the camera URI.
        assertEquals(activity.cameraImageUri, extras.get(extras.keySet().iterator().next()));
        // RESULT_OK with no data still answers with cameraImageUri, so the answer comes from the
        // stored URI and not from the result intent.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {activity.cameraImageUri}, (Uri[]) answers.get(0));

        Uri picked = Uri.parse("content://media/picked/1");
        // Gallery and File go through the single-URI openFileChooser; both start ACTION_CHOOSER
        // with request code 10000, and the answer lands at the index equal to the item because
        // index 0 holds the camera answer.
        for (int item : new int[] {1, 2}) {
            x5.openFileChooser(uri -> answers.add(uri), "image/*", "");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
            assertEquals(10000, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(picked, answers.get(item));
        }

        ChromeClient platform = (ChromeClient) shadowOf(activity.systemWebWrapper).getWebChromeClient();
        // The platform client takes the same path: File returns the picked URI as a one-element
        // array, stored at index 3.
        platform.onShowFileChooser(activity.systemWebWrapper, uris -> answers.add(uris), null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, (Uri[]) answers.get(3));
    }

    @Test
    public void cancellingTheOptionsOrThePickerAnswersNull() {
        BrowserActivity activity = Fixtures.startBrowser();
        X5ChromeClient x5 = (X5ChromeClient) activity.x5WebWrapper.getWebChromeClient();

        // String.valueOf stores a null answer as the text "null", so the list can be compared.
        x5.onShowFileChooser(activity.x5WebWrapper, uris -> answers.add(String.valueOf(uris)), null);
        // Cancelling the options dialog must answer null at once.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        x5.openFileChooser(uri -> answers.add(String.valueOf(uri)), "", "");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // A cancelled picker answers the single-URI callback with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("null", "null"), answers);
        // Both callbacks are cleared afterwards, so neither one can be answered twice.
        assertNull(activity.fileCallback);
        assertNull(activity.filePathsCallback);
    }

    @Test
    public void storagePermissionDialogAsksDismissesOrOpensSettings() {
        BrowserActivity activity = Fixtures.startBrowser();

        // Without storage permission the check returns false and shows the dialog.
        assertFalse(activity.checkStoragePermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button asks for the permission and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(dialog.isShowing());
        // Clears the started activities, so the negative case below starts from an empty queue.
        shadowOf(activity).clearNextStartedActivities();

        activity.checkStoragePermission();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog; no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.checkStoragePermission();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The neutral button closes the dialog and starts an activity.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileChooserScreenOpensTheSystemChooserAndAnswersItsPage() {
        // setup() creates, starts and resumes the activity, so its webView and chrome client
        // exist.
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        FileChooserClient client = (FileChooserClient) activity.webView.getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        Uri picked = Uri.parse("content://files/picked/2");

        assertTrue(client.onShowFileChooser(activity.webView, uris -> answers.add(uris), null));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(0, chooser.requestCode);
        assertEquals("*/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, (Uri[]) answers.get(0));

        // A single-URI callback and then an array callback are both waiting when one cancelled
        // result arrives, and each must be answered with null.
        client.openFileChooser(uri -> answers.add(String.valueOf(uri)), "", "");
        client.onShowFileChooser(activity.webView, uris -> answers.add(String.valueOf(uris)), null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("null", "null"), answers.subList(1, answers.size()));
        // The array callback is cleared after it has been answered.
        assertNull(activity.filePathLollipopCallback);
    }

    @Test
    public void messageDialogShowsTheErrorDialogWhenItCannotBeSetUp() {
        BrowserActivity activity = Fixtures.startBrowser();
        // A Resources whose getDimensionPixelSize always throws, so MessageDialog fails while it
        // sets itself up.
        Resources broken = new Resources(activity.getAssets(), activity.getResources().getDisplayMetrics(),
                activity.getResources().getConfiguration()) {
            @Override
            public int getDimensionPixelSize(int id) {
                throw new NotFoundException("no dialog width");
            }
        };

        // The wrapper hands the failing Resources to the dialog; the constructed dialog is never
        // kept.
        new MessageDialog(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return broken;
            }
        });

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // The failure is shown as an AlertDialog titled R.string.au, with the exception's message
        // as its text.
        assertEquals(activity.getString(R.string.au), shadowOf(error).getTitle().toString());
        assertEquals("no dialog width", shadowOf(error).getMessage().toString());
        // Runs the main-looper work the error dialog left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
