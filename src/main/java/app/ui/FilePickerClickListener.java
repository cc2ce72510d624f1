package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;
import app.webview2.WebUtils;
import compat.PermissionCompat;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class FilePickerClickListener implements DialogInterface.OnClickListener
{

    public final int mode;
    public final BrowserActivity activity;

    public FilePickerClickListener(BrowserActivity owner, int mode)
    {
        this.mode = mode;
        activity = owner;
        emptyMarker();
    }

    public static String emptyMarker() { return ""; }

    // Base64-decodes the value, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String text = new String(bytes);
            emptyMarker();
            debugNoop("", "");
            String[] splitParts = text.split("");
            decoded = splitParts[1];
        } catch (Exception error) {
            emptyMarker();
            return encoded;
        }

        Collections.emptySet();
        emptyMarker();
        System.currentTimeMillis();
        emptyMarker();
        Looper.getMainLooper();
        String replaced = decoded.replace("\\'", "'");
        System.currentTimeMillis();
        emptyMarker();
        debugNoop("", "");
        emptyMarker();
        debugNoop("\n", "\n");
        decoded = replaced.replace("", "\n");
        TimeUnit.values();
        emptyMarker();
        emptyMarker();
        debugNoop("", "");
        replaced = decoded.replace("", "");
        Thread.currentThread();
        emptyMarker();
        return replaced;
    }

    public static void debugNoop(String first, String second) {}

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
        default:
            activity.finish();
            emptyMarker();
            return;

        case 4:
            emptyMarker();
            return;

        case 3:
            if (which == 0)
            {
                                activity.getClass();
                emptyMarker();
                Executors.defaultThreadFactory();
                String intentName = EncodedStrings.decodeText(decodeText(""));
                Intent intent = new Intent(intentName);
                File filesDir = activity.getFilesDir();
                long currentTime = System.currentTimeMillis();
                emptyMarker();
                Resources.getSystem();
                String fileName = String.valueOf(currentTime) + EncodedStrings.decodeText(decodeText(""));
                File cameraPhoto = new File(filesDir, fileName);
                boolean exists = cameraPhoto.exists();
                if (!exists)
                {
                    cameraPhoto.getParentFile().mkdirs();
                } else {
                    exists = cameraPhoto.exists();
                    if (exists)
                    {
                        exists = cameraPhoto.delete();
                    }
                }

                try
                {
                    intent = new Intent(intentName);
                    String packageName = activity.getPackageName();
                    emptyMarker();
                    debugNoop("", "");
                    String authority = packageName + EncodedStrings.decodeText(decodeText(""));
                    Uri imageUri = FileProvider.getUriForFile(activity, authority, cameraPhoto);
                    activity.cameraImageUri = imageUri;
                    emptyMarker();
                    debugNoop("", "");
                    String extraKey = EncodedStrings.decodeText(decodeText(""));
                    intent.putExtra(extraKey, imageUri);
                    activity.startActivityForResult(intent, 11);
                }
                catch (Exception error)
                {
                    WebUtils.showMessage(activity, error.getMessage());
                    activity.cancelFileCallbacks();
                }

            } else
            {
                emptyMarker();
                String title = EncodedStrings.decodeText(decodeText(""));
                if (which != 1)
                {
                    if (which == 2)
                    {
                                                activity.getClass();
                        emptyMarker();
                        String action = EncodedStrings.decodeText(decodeText(""));
                        Intent pickIntent = new Intent(action);
                        emptyMarker();
                        pickIntent.setType("*/*");
                        activity.startActivityForResult(Intent.createChooser(pickIntent, title), 10000);
                    }
                } else
                {
                                        activity.getClass();
                    emptyMarker();
                    ViewConfiguration.getLongPressTimeout();
                    String action = EncodedStrings.decodeText(decodeText(""));
                    Intent pickIntent = new Intent(action);
                    emptyMarker();
                    debugNoop("", "");
                    action = EncodedStrings.decodeText(decodeText(""));
                    pickIntent.addCategory(action);
                    emptyMarker();
                    debugNoop("", "");
                    String mimeType = EncodedStrings.decodeText(decodeText(""));
                    pickIntent.setType(mimeType);
                    activity.startActivityForResult(Intent.createChooser(pickIntent, title), 10000);
                }
            }
            emptyMarker();
            return;

        case 2:
            dialog.dismiss();
            PermissionCompat.request(activity, WebUtils.decodedStrings);
            emptyMarker();
            return;

        case 1:
            dialog.dismiss();
            emptyMarker();
            break;

        case 0:
            dialog.dismiss();
            emptyMarker();
            debugNoop("", "");
            String intentAction = EncodedStrings.decodeText(decodeText(""));
            activity.startActivity(new Intent(intentAction));
            emptyMarker();
            break;
        }
    }
}
