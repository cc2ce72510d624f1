/*
 * Runs a camera preview screen with a gallery picker and a flash toggle, sharing one camera
 * through static fields on CameraController. onCreate builds the shared controller and wires the
 * three buttons. onResume either opens the driver at once, when the surface already exists, or
 * registers for the surface callback so that surfaceCreated opens it later; in both paths a
 * CaptureHandler is made only after the open succeeds. onPause undoes this in order: flash off,
 * preview stopped and callbacks detached, worker thread quit and joined, then the camera released.
 * A gallery pick is resolved to a file path, and a blocking dialog is shown while a posted task
 * carries on.
 */
package app.camera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tasks.PostedTask;

import app.browser.EncodedStrings;
import app.camera.view.CameraPreviewView;

import base.ActivityHelper;
import base.BaseActivity;

import app.webview2.CameraHost;
import app.webview2.EventDispatcher;

import cameracore.CameraController;
import cameracore.FocusCallbackHandler;
import cameracore.PreviewCallbackHandler;
import cameracore.ReflectionInvoker;

import capture.CaptureHandler;
import capture.WorkerThread;

import listeners.ClickHandler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import com.example.web.browser.mobile.app.R;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CameraHost {
   /**
    * Built only after the driver opens, so null means no capture pipeline is running. onPause
    * reads this to decide whether there is a worker thread to stop.
    */
   public CaptureHandler cameraHandler;
   public CameraPreviewView cameraPreview;
   public RelativeLayout flashButton;
   public RelativeLayout galleryButton;
   public TextView index;
   /**
    * Set from each gallery result, and left null when the document lookup throws or finds no row.
    */
   public String imagePath;
   /**
    * Read by toggleFlashMode: true picks the on-icon branch with the encoded flash mode, and false
    * sets mode "off".
    */
   public boolean isFlashOn = false;
   /**
    * Set at the end of every onResume, and nothing in this class clears it.
    */
   public boolean isInPreviewMode;
   public final ActivityHelper activityHelper = new ActivityHelper(this);
   /**
    * Created on the first gallery result and then reused for every later one.
    */
   public ProgressDialog progressDialog;
   /**
    * True while the preview surface exists: surfaceCreated sets it and surfaceDestroyed clears it.
    * onResume reads it to choose between opening the driver now and waiting for the callback.
    */
   public boolean surfaceCreated;

   public CameraActivity() {
      emptyTag();
   }

   public static String emptyTag() {
      return "";
   }

   public static void traceNoOp(String text, String text2) {
      // no-op
   }

   // Base64-decodes the text, keeps the part after the delimiter and unescapes it;
   // returns the input unchanged if that fails.
   public static String decodeText(String base64Encoded) {
      try {
         Locale.getDefault();
         byte[] decodedBytes = Base64.decode(base64Encoded, Base64.DEFAULT);
         VelocityTracker.obtain();
         String result = new String(decodedBytes);
         emptyTag();
         Locale.getDefault();
         String[] parts = result.split("");
         Executors.defaultThreadFactory();
         String raw = parts[1];

         Collections.emptyList();
         emptyTag();
         traceNoOp("\\'", "\\'");
         emptyTag();
         Looper.getMainLooper();
         raw = raw.replace("\\'", "'");

         System.nanoTime();
         emptyTag();
         traceNoOp("", "");
         emptyTag();

         System.currentTimeMillis();
         raw = raw.replace("", "\n");
         emptyTag();
         traceNoOp("", "");
         emptyTag();

         traceNoOp("", "");
         raw = raw.replace("", "");
         VelocityTracker.obtain();
         emptyTag();
         return raw;
      } catch (Exception ex) {
         emptyTag();
         return base64Encoded;
      }
   }

   /**
    * Applies isFlashOn to the shared camera and to the button icon. It opens a camera itself when
    * none is held, so a call made before the driver opens leaves a camera that onPause later
    * releases.
    */
   public final void toggleFlashMode() {
      if (CameraController.camera == null) {
         CameraController.camera = Camera.open();
      }

      Camera camera = CameraController.camera;
      Camera.Parameters params;

      if (isFlashOn) {
         flashButton.setBackground(getResources().getDrawable(R.drawable.ic_flash_on));
         params = camera.getParameters();
         emptyTag();
         traceNoOp("", "");
         params.setFlashMode(EncodedStrings.decodeText(decodeText("")));
      } else {
         flashButton.setBackground(getResources().getDrawable(R.drawable.ic_flash_off));
         params = camera.getParameters();
         emptyTag();
         params.setFlashMode("off");
      }

      // Parameters are edited on the object fetched from the camera, so the new flash mode takes
      // effect only once it is written back here.
      camera.setParameters(params);
      emptyTag();
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a successful result for request code 100 is handled; every other result goes straight
      // to the superclass.
      if (resultCode == RESULT_OK && requestCode == 100) {
         Uri selectedImageUri = data.getData();
         int columnIndex;
         Cursor cursor;
         String path = null;

         try {
            // getDocumentId throws for a Uri that is not a document Uri. The catch below then
            // leaves path null, and the dialog and task still run.
            String docId = DocumentsContract.getDocumentId(selectedImageUri);
            emptyTag();
            traceNoOp(":", ":");
            String[] splitId = docId.split(":");

            if (splitId != null) {
               // An id of the form "type:id" yields the part after the colon, so "image:42" gives
               // "42". An id without a colon is used whole.
               String imageId = splitId.length > 1 ? splitId[1] : splitId[0];
               String[] projection = new String[]{""};
               emptyTag();
               traceNoOp("", "");
               projection[0] = EncodedStrings.decodeText(decodeText(""));
               emptyTag();
               traceNoOp("", "");
               String selection = EncodedStrings.decodeText(decodeText(""));
               String[] selectionArgs = new String[]{imageId};
               // Looks up the picked image by that id in external media, using a projection and
               // selection built from encoded strings. Only the first matching row is read.
               cursor = getContentResolver().query(
                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                       projection, selection, selectionArgs, null);
               columnIndex = cursor.getColumnIndex(projection[0]);
               if (cursor.moveToFirst()) {
                  path = cursor.getString(columnIndex);
               }
               cursor.close();
            }
         } catch (Exception ignore) {
            // Ignore exceptions intentionally
         }

         // Overwritten even when the lookup failed, so the path from an earlier pick never carries
         // over to a new one.
         imagePath = path;

         if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
         }

         emptyTag();
         traceNoOp("", "");
         progressDialog.setMessage(EncodedStrings.decodeText(decodeText("")));
         // Not cancelable, so the back key cannot dismiss it while the posted task is pending.
         progressDialog.setCancelable(false);
         progressDialog.show();
         // Hands the rest of the work to a PostedTask built with 12 and this activity, through the
         // EventDispatcher singleton.
         EventDispatcher.getInstance().post(new PostedTask(12, this));
      }

      super.onActivityResult(requestCode, resultCode, data);
      emptyTag();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_camera);
      Application app = getApplication();

      // The controller is process-wide and built from the Application context. Creating it only
      // when absent keeps one instance across activity recreations.
      if (CameraController.instance == null) {
         CameraController.instance = new CameraController(app);
      }

      cameraPreview = findViewById(R.id.camera_preview);
      galleryButton = findViewById(R.id.gallery_button);
      flashButton = findViewById(R.id.flash_button);
      index = findViewById(R.id.index_text);

      // One ClickHandler type serves all three views, told apart by the integers 0, 1 and 2.
      galleryButton.setOnClickListener(new ClickHandler(this, 0));
      flashButton.setOnClickListener(new ClickHandler(this, 1));
      index.setOnClickListener(new ClickHandler(this, 2));

      // Cleared on each creation. Only the surface callback sets it once a surface exists.
      surfaceCreated = false;
      emptyTag();
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      emptyTag();
   }

   @Override
   public final void onPause() {
      super.onPause();

      // Flipping the flag and then toggling switches a lit flash off before the camera is released
      // below.
      if (isFlashOn) {
         isFlashOn = !isFlashOn;
         toggleFlashMode();
      }

      if (cameraHandler != null) {
         cameraHandler.state = CaptureHandler.DONE;
         CameraController camProcessor = CameraController.instance;
         Camera camera = CameraController.camera;

         if (camera != null) {
            if (camProcessor.previewing) {
               // The per-frame preview callback is cleared only when the controller is not in
               // one-shot mode.
               if (!camProcessor.oneShotPreview) {
                  camera.setPreviewCallback(null);
               }

               CameraController.camera.stopPreview();
               PreviewCallbackHandler previewCallback = camProcessor.previewCallback;
               // Clearing the handler and message id on both the preview and focus callbacks stops
               // late results from being sent to a handler that is about to be dropped.
               previewCallback.handler = null;
               previewCallback.messageId = 0;

               FocusCallbackHandler autoFocusCallback = camProcessor.focusCallback;
               autoFocusCallback.handler = null;
               autoFocusCallback.messageId = 0;

               camProcessor.previewing = false;
            }
         } else {
            camProcessor.getClass();
         }

         WorkerThread runner = cameraHandler.workerThread;
         runner.getClass();

         try {
            // Waits until the worker is ready, because the quit message below is sent to
            // runner.handler. An interrupt is swallowed and the teardown goes on.
            runner.readyLatch.await();
         } catch (InterruptedException ignored) {
         }

         // Quitting and then joining lets the worker finish before pending scan messages are
         // removed, so none arrive after the handler is nulled.
         Message.obtain(runner.handler, R.id.msg_quit).sendToTarget();

         try {
            runner.join();
         } catch (InterruptedException ignored) {
         }

         cameraHandler.removeMessages(R.id.msg_scan_success);
         cameraHandler.removeMessages(R.id.msg_scan_failure);
         // Nulling lets onResume or surfaceCreated build a fresh handler once the driver opens
         // again.
         cameraHandler = null;
      }

      CameraController.instance.getClass();

      if (CameraController.camera != null) {
         Object cameraDevice = ReflectionInvoker.target;

         // When a reflective target is set, its stored method is invoked with a single false
         // argument before the camera is released.
         if (cameraDevice != null) {
            Object[] args = new Object[]{Boolean.FALSE};
            Method method = ReflectionInvoker.method;
            Locale.getDefault();
            ReflectionInvoker.invoke(method, cameraDevice, args);
         }

         // Releasing the camera and clearing the static reference lets the driver or
         // toggleFlashMode open a new one on the next use.
         CameraController.camera.release();
         CameraController.camera = null;
      }

      emptyTag();
   }

   @Override
   public final void onResume() {
      super.onResume();

      SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_surface)).getHolder();

      // A surface that outlived the pause will not fire surfaceCreated again, so the driver opens
      // here. Otherwise this activity registers for the callback, and the open happens there.
      if (surfaceCreated) {
         boolean driverOpened;
         try {
            CameraController.instance.openDriver(holder);
            driverOpened = true;
         } catch (IOException | RuntimeException ignored) {
            driverOpened = false;
         }
         if (driverOpened && cameraHandler == null) {
            cameraHandler = new CaptureHandler(this, null, null);
         }
      } else {
         holder.addCallback(this);
         // This call is deprecated; newer platforms set the surface type themselves and ignore it.
         holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      }

      emptyTag();
      traceNoOp("", "");
      AudioManager audio = (AudioManager) getSystemService(
              EncodedStrings.decodeText(decodeText("")));
      audio.getRingerMode();

      isInPreviewMode = true;
      emptyTag();
   }

   @Override
   public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      emptyTag();
   }

   @Override
   public final void surfaceCreated(SurfaceHolder holder) {
      // The guard stops a repeated callback from opening the driver a second time before
      // surfaceDestroyed resets the flag.
      if (!surfaceCreated) {
         surfaceCreated = true;

         try {
            CameraController.instance.openDriver(holder);
         } catch (IOException | RuntimeException e) {
            emptyTag();
            // On failure the flag stays true with no handler. The next onResume then sees the
            // surface as present and retries the open itself.
            return;
         }
         if (cameraHandler == null) {
            cameraHandler = new CaptureHandler(this, null, null);
         }
      }

      emptyTag();
   }

   @Override
   public final void surfaceDestroyed(SurfaceHolder holder) {
      // Cleared so the next onResume registers for the callback again instead of opening the
      // driver on a surface that is gone.
      surfaceCreated = false;
      emptyTag();
   }
}
