/*
 * Runs the browser's download handling through the engines' download listeners and the page script
 * bridges, with an HttpServer started before each test and stopped after it. The /files/ handler
 * opens the requested latch and then blocks on release, so a test can inspect the UI while a
 * download is in flight and then let it finish; /missing always answers 404 with no body. A test
 * sees a download end by draining the dispatcher thread and then polling the bottom bar until it
 * is gone. It finds the saved file through the broadcast intent whose data path ends with the file
 * name.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.TextView;

import app.Fixtures;
import app.config.AppConfig;
import app.webview.JsBridge;
import app.webview.X5JsBridge;
import app.webview2.EventDispatcher;

import com.example.web.browser.mobile.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Downloads, from a page's download to a saved file, against this test's own server on loopback.
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * 64 * 1024 = 65536 bytes, filled from a seeded Random so every run serves the same bytes,
     * which are then compared byte for byte with the saved file.
     */
    private final byte[] payload = new byte[64 * 1024];
    /**
     * Opened by the first request that reaches a /files/ path; it lets a test know the server is
     * now holding a download.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * The /files/ handler waits on this for up to 10 seconds before it answers, so a test that
     * never counts it down still gets its response after the timeout.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Seed 7 keeps the payload identical across runs.
        new Random(7).nextBytes(payload);
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context matches every path under /files/, so data.bin and after.bin share this
        // handler and its one pair of latches.
        server.createContext("/files/", exchange -> {
            // Only the first request changes this latch; later countDown calls on a latch already
            // at zero do nothing.
            requested.countDown();
            try {
                // The await result is ignored, so a timeout or an interrupt still falls through to
                // sending the full response.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // Declares the exact length of 65536, so the client knows the size before the body
            // arrives.
            exchange.sendResponseHeaders(200, payload.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(payload);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 means the response has no body, and close() then ends the exchange.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for exchanges still in progress, such as
        // one still blocked on release.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // The dispatcher's thread runs posts in order, so this returns once the earlier ones ran.
    private static void awaitDispatcher() throws InterruptedException {
        // The latch is released only when the dispatcher reaches this post, so the wait cannot end
        // before earlier posts have run.
        CountDownLatch done = new CountDownLatch(1);
        EventDispatcher.getInstance().post(done::countDown);
        // Fails the test if the dispatcher has not drained within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Idling afterwards runs the main-looper work that the earlier posts queued, such as
        // showing the bottom bar.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitBarHidden(BrowserActivity activity) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, and idles the main looper
        // each time so UI updates posted from the download thread are applied.
        for (int i = 0; i < 500 && activity.bottomBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Requires GONE in particular, so a bar left INVISIBLE still fails.
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    private static Intent broadcastFor(String fileName) {
        // Lists every broadcast the application has sent; the first one whose data path ends with
        // the name wins, and null is returned when none matches.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (intent.getData() != null && intent.getData().getPath().endsWith(fileName)) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aPageDownloadRunsOffTheUiThreadShowsProgressAndSavesTheServedBytes() throws Exception {
        BrowserActivity activity = Fixtures.startBrowser();
        // The platform view's download listener, read from the view's shadow.
        DownloadListener engine = shadowOf(activity.systemWebWrapper).getDownloadListener();

        // An empty content disposition and a length of 65536, so the file name comes from the URL
        // path.
        engine.onDownloadStart(url("/files/data.bin"), "agent", "", "application/octet-stream", payload.length);
        awaitDispatcher();

        // The UI thread is free while the server still holds the request.
        assertTrue(requested.await(5, TimeUnit.SECONDS));
        // While the server holds the request, the bar is already showing and the share button
        // stays disabled until the file exists.
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertFalse(activity.shareButton.isEnabled());
        // Lets the held handler send its body so the download can finish.
        release.countDown();
        awaitBarHidden(activity);

        String size = AppConfig.formatSize(payload.length);
        String title = ((TextView) activity.findViewById(R.id.download_title)).getText().toString();
        // The final title must be the name on one line and then received/total, with both
        // formatted from the same 65536 bytes, so the progress shown ends at the full size.
        assertTrue(title.startsWith("data.bin\n" + size + "/" + size));
        // The same title must also carry a percentage and end with a rate per second.
        assertTrue(title.contains("%") && title.endsWith("/s"));
        // Runs the main-looper work that remains, so the media scan broadcast is recorded before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = broadcastFor("data.bin");
        assertNotNull(scan);
        // The scan broadcast's path is where the file was written, so the test reads the bytes
        // back from there.
        File saved = new File(scan.getData().getPath());
        assertArrayEquals(payload, Files.readAllBytes(saved.toPath()));
        String message = ShadowToast.getTextOfLatestToast();
        // Formatting download_complete with an empty argument gives the message prefix; the toast
        // must end with the file name.
        assertTrue(message.startsWith(activity.getString(R.string.download_complete, "")) && message.endsWith("data.bin"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.file_dialog_title), shadowOf(dialog).getTitle().toString());
        // The positive button of the file dialog must start an ACTION_VIEW whose data authority is
        // the app's package name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(activity.getPackageName(), open.getData().getAuthority());
        // Deletes the saved file so it is not left on disk after the test.
        saved.delete();
    }

    @Test
    public void aNonWebDownloadOpensWithAnotherAppAndShowsNoBar() throws Exception {
        BrowserActivity activity = Fixtures.startBrowser();
        // The X5 view's listener, reached through the platform view the SDK runs it on here.
        DownloadListener engine = shadowOf(Fixtures.x5Inner(activity)).getDownloadListener();

        // A market: link with no MIME type and length 0 is a non-web URL.
        engine.onDownloadStart("market://details?id=x", "agent", "", "", 0);
        awaitDispatcher();

        // The link goes out as an ACTION_VIEW with the same URI, and the bar is never shown.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=x"), started.getData());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void failedDownloadsEndWithoutACrashOrACompletionMessage() throws Exception {
        BrowserActivity activity = Fixtures.startBrowser();
        DownloadListener engine = shadowOf(activity.systemWebWrapper).getDownloadListener();
        int closedPort;
        // Binding port 0 picks a free port, and try-with-resources closes the socket at once, so
        // nothing listens there when the download connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Opened up front so after.bin is served without being held.
        release.countDown();

        // This one gets the 404 from /missing.
        engine.onDownloadStart(url("/missing"), "agent", "", "", 0);
        engine.onDownloadStart("http://127.0.0.1:" + closedPort + "/refused.bin", "agent", "", "", 0);
        // The downloader runs its tasks in order, so this one ends after both failures.
        engine.onDownloadStart(url("/files/after.bin"), "agent", "", "", 0);
        awaitDispatcher();
        awaitBarHidden(activity);

        // The only toast is the completion of after.bin; the two failures must add none.
        assertEquals(1, ShadowToast.shownToastCount());
        // A failed download must send no scan broadcast.
        assertNull(broadcastFor("missing"));
        assertNull(broadcastFor("refused.bin"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first makes sure the after.bin broadcast is recorded; if it were missing, the
        // lookup would return null and the test would fail with an exception.
        new File(broadcastFor("after.bin").getData().getPath()).delete();
    }

    @Test
    public void theBarsCloseButtonHidesItAndRefreshReloadsTheCurrentPage() throws Exception {
        BrowserActivity activity = Fixtures.startBrowser();
        shadowOf(Fixtures.x5Inner(activity)).getDownloadListener()
                .onDownloadStart(url("/missing"), "agent", "", "", 0);
        awaitDispatcher();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        // Takes the reload count before the click, so the check below needs exactly one more
        // reload of the platform view.
        int reloads = shadowOf(activity.systemWebWrapper).getReloadInvocations();

        activity.refreshButton.performClick();
        assertEquals(reloads + 1, shadowOf(activity.systemWebWrapper).getReloadInvocations());
        // Close hides the bar at once, without idling the looper.
        activity.closeButton.performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void aPageScriptsDataUrlIsSavedWhenStorageMayBeWritten() throws Exception {
        BrowserActivity activity = Fixtures.startBrowser();
        // With storage granted, the bridges save the data URL instead of asking first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] content = "saved by a page".getBytes();
        // NO_WRAP keeps the Base64 text on one line, as a data URL needs.
        String dataUrl = "data:text/plain;base64," + Base64.encodeToString(content, Base64.NO_WRAP);

        Fixtures.javascriptInterface(activity.systemWebWrapper, JsBridge.class).down(dataUrl, "note-a.txt");
        // The same data is saved through the X5 bridge, this time under a name that holds a
        // directory part.
        Fixtures.javascriptInterface(Fixtures.x5Inner(activity), X5JsBridge.class).down(dataUrl, "dir/note-b.txt");
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly two scan broadcasts are sent, one for each save.
        assertEquals(2, sent.size());
        for (Intent scan : sent) {
            File saved = new File(scan.getData().getPath());
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
            // Both files land directly in the working directory, so the dir/ part of the second
            // name does not add a subdirectory.
            assertEquals(new File("").getAbsoluteFile(), saved.getParentFile());
            // Both saves have shown their toasts by now, and each file must be deletable, which
            // also cleans up.
            assertTrue(ShadowToast.shownToastCount() == 2 && saved.delete());
        }
        // The last toast starts with R.string.ar formatted with an empty argument.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.ar, "")));
    }

    @Test
    public void aPageScriptsDataUrlAsksForStorageFirstAndRefusesAnUnknownType() {
        BrowserActivity activity = Fixtures.startBrowser();
        JsBridge bridge = Fixtures.javascriptInterface(activity.systemWebWrapper, JsBridge.class);

        // Without storage permission, the bridge shows the storage dialog instead of saving.
        bridge.down("data:text/plain;base64,AAAA", "refused.txt");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.storage_permission_message), shadowOf(asked).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, still no broadcast, so nothing was written.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted, an unknown MIME type and an empty name give a toast and no
        // file.
        bridge.down("data:application/x-unknown-kind;base64,AAAA", "");
        assertNotNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void getSourceWithAnUnexpectedValueLeavesTheEnabledFlag() {
        BrowserActivity activity = Fixtures.startBrowser();
        JsBridge bridge = Fixtures.javascriptInterface(activity.systemWebWrapper, JsBridge.class);
        X5JsBridge x5Bridge = Fixtures.javascriptInterface(Fixtures.x5Inner(activity), X5JsBridge.class);

        // AppStartup.enabled is static and shared across tests, so it is set for each case before
        // the bridges are called.
        for (boolean enabled : new boolean[] {true, false}) {
            AppStartup.enabled = enabled;
            bridge.getSource("not the expected value");
            x5Bridge.getSource("not the expected value");
            // Each wrong argument to getSource, on either bridge, must leave the flag where it
            // was.
            assertEquals(enabled, AppStartup.enabled);
        }
    }
}
