/*
 * Drives the camera screen's scanning path with Robolectric's camera as the device. A surface
 * callback made by hand opens the camera through CameraController's static fields. Synthetic NV21
 * frames are then pushed through the preview callback for a worker thread to decode. Each test
 * clears that static state and builds a fresh created-and-started screen. The await helper polls
 * while draining the main looper, because results produced on other threads are delivered there.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import app.camera.activity.CameraActivity;
import app.webview2.EventDispatcher;

import cameracore.CameraController;

import capture.WorkerThread;

import com.example.web.browser.mobile.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

// The code scanner, with Robolectric's camera as the device.
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Frames are square, SIZE by SIZE, and openSurface sets the preview to the same size so the
     * decoder reads them with the right dimensions.
     */
    private static final int SIZE = 240;
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void openScreen() {
        // Camera and controller live in static fields, so without clearing them a camera left by
        // an earlier test would be seen here.
        CameraController.camera = null;
        CameraController.instance = null;
        // onResume stops on a system service asked for under an emptied literal: created and started.
        controller = Robolectric.buildActivity(CameraActivity.class).create().start();
        activity = controller.get();
    }

    // As the preview surface calls back once it exists.
    private Camera openSurface() {
        // surfaceCreated is called with the layout's own surface holder; that opens the camera and
        // stores it in CameraController.camera, which is read next.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_surface)).getHolder());
        Camera camera = CameraController.camera;
        Camera.Parameters parameters = camera.getParameters();
        // With the preview at 240x240, a frame of SIZE*SIZE*3/2 bytes matches the camera's
        // reported format.
        parameters.setPreviewSize(SIZE, SIZE);
        camera.setParameters(parameters);
        return camera;
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round; the
     * final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // A camera frame (NV21) whose brightness is the code's modules, or blank.
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full luma plane followed by chroma at a quarter of its size: 240*240*3/2 =
        // 86400 bytes, and 128 leaves the chroma neutral.
        byte[] data = new byte[SIZE * SIZE * 3 / 2];
        Arrays.fill(data, (byte) 128);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Only the first SIZE*SIZE luma bytes are written, with dark modules as 0 and all
                // else as 255, so a null text gives an all-white frame with nothing to decode.
                data[y * SIZE + x] = (byte) (code != null && code.get(x, y) ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void aFrameWithACodeEndsTheScanWithItsTextAndABlankFrameAsksForTheNext() throws Exception {
        ShadowCamera camera = shadowOf(openSurface());
        assertTrue(camera.isPreviewing());
        // The worker arms the callback by setting its handler; waiting for this ensures the first
        // frame is taken, not dropped.
        await(() -> CameraController.instance.previewCallback.handler != null);

        camera.invokePreviewCallback(frame(null));
        // Taking a frame clears the handler at once, so each request uses up one frame; a failed
        // decode then arms it again.
        assertNull(CameraController.instance.previewCallback.handler);
        await(() -> CameraController.instance.previewCallback.handler != null);
        assertFalse(activity.isFinishing());

        camera.invokePreviewCallback(frame("hello scanner"));
        // Decoding happens off the main thread, so finishing is awaited rather than checked at
        // once.
        await(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("hello scanner", shadow.getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void flashSwitchesItsPictureAndModeAndPausingTurnsItOffAndReleasesTheCamera() throws Exception {
        Camera device = openSurface();
        // The worker is saved first because pausing clears cameraHandler, which would leave it out
        // of reach.
        WorkerThread worker = activity.cameraHandler.workerThread;

        // Clicks toggle flash on, then off, then on again, so pausing has a lit flash to switch
        // off.
        activity.flashButton.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        assertNotEquals("off", device.getParameters().getFlashMode());
        activity.flashButton.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(activity.flashButton.getBackground()).getCreatedFromResId());
        assertEquals("off", device.getParameters().getFlashMode());
        activity.flashButton.performClick();

        // Pausing is checked to turn the flash off, stop the preview, release the camera, end the
        // worker and clear both the handler and the static camera.
        controller.pause();

        assertFalse(activity.isFlashOn);
        assertEquals("off", device.getParameters().getFlashMode());
        assertFalse(shadowOf(device).isPreviewing());
        assertTrue(shadowOf(device).isReleased());
        assertFalse(worker.isAlive());
        assertNull(activity.cameraHandler);
        assertNull(CameraController.camera);
    }

    @Test
    public void galleryPickIsDecodedOffTheUiThreadBehindAProgressDialog() throws Exception {
        activity.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals("image/*", pick.intent.getType());

        // Delivers a content URI as the picker's answer, which shows the progress dialog and hands
        // decoding to the EventDispatcher.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertTrue(activity.progressDialog.isShowing());
        CountDownLatch decoded = new CountDownLatch(1);
        // A latch posted to the same dispatcher is used to wait until the dispatcher reaches this
        // task.
        EventDispatcher.getInstance().post(decoded::countDown);
        assertTrue(decoded.await(5, TimeUnit.SECONDS));
        // Idling the main looper delivers what the decode posted back, which hides the dialog and
        // shows the failure toast.
        shadowOf(Looper.getMainLooper()).idle();

        // The picked image's path is looked up under emptied literals, so no image is found.
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
        // After a failed pick the stored image path stays null.
        assertNull(activity.imagePath);
    }

    @Test
    public void theIndexTextClosesTheScreen() {
        // The index control finishes the screen without setting a result.
        activity.index.performClick();

        assertTrue(activity.isFinishing());
    }
}
