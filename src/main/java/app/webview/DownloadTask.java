/*
 * Saves a data URL handed over from page JavaScript as a file; JsBridge.down runs it on the
 * activity's UI thread. run checks storage permission and, when no name was given, derives one
 * from the URL's MIME type. It then strips the URL header and writes the payload through
 * AppConfig.saveDataUrl. Next it swaps a temporary extension for the one FileHelper reports, and
 * finally shows the path and passes the file to FileHelper.scanFile. The messages and paths it
 * uses come from decode and EncodedStrings.decodeText, and the failures it catches end in a
 * WebUtils.showMessage call instead of an exception.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;

import com.example.web.browser.mobile.app.R;

import app.webview2.WebUtils;
import compat.PermissionCompat;
import app.files.FileHelper;
import app.config.AppConfig;

public final class DownloadTask implements Runnable {

    public final Context context;
    public final String dataUrl;
    public final String fileName;
    /**
     * Mode 0 and any other value take the same path in run.
     */
    public final int mode;

    /**
     * context must be a BrowserActivity. run casts it, and a ClassCastException there is caught
     * and reported with processingFailedMessage.
     */
    public DownloadTask(Context context, String fileName, String dataUrl, int mode) {
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        this.mode = mode;
        emptyString();
    }

    @Override
    public final void run() {
        emptyString();
        Resources.getSystem();
        String nameAlphabet = EncodedStrings.decodeText(decode(""));
        emptyString();
        consume("", "");
        String alphanumericPrefix = EncodedStrings.decodeText(decode(""));
        int downloadMode = mode;
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        String downloadDir = EncodedStrings.decodeText(decode(""));
        emptyString();
        System.nanoTime();
        String memoryLowMessage = EncodedStrings.decodeText(decode(""));
        emptyString();
        Thread.currentThread();
        String directoryPath = EncodedStrings.decodeText(decode(""));
        emptyString();
        consume(":", ":");
        emptyString();
        VelocityTracker.obtain();
        String urlToProcess = dataUrl;
        emptyString();
        emptyString();
        consume("", "");
        String failedMessage = EncodedStrings.decodeText(decode(""));
        emptyString();
        Executors.defaultThreadFactory();
        String writePermission = EncodedStrings.decodeText(decode(""));
        emptyString();
        Thread.currentThread();
        String targetFileName = fileName;
        emptyString();
        consume("", "");
        String processingFailedMessage = EncodedStrings.decodeText(decode(""));
        Context activityContext = context;
        emptyString();
        consume("", "");
        String storagePermission = EncodedStrings.decodeText(decode(""));
        emptyString();
        System.nanoTime();
        emptyString();
        consume("", "");
        String tempExtension = EncodedStrings.decodeText(decode(""));
        // default shares the case 0 branch, so every mode saves the file the same way.
        switch (downloadMode) {
            case 0:
            default:
                try {
                    // Above Lollipop, a missing storagePermission triggers a request for both
                    // permissions. run then goes straight on to checkStoragePermission, and when
                    // that returns false it ends with no message.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionCompat.check(activityContext, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionCompat.request((Activity) activityContext, new String[]{
                                writePermission, storagePermission
                        });
                    }
                    if (((BrowserActivity) activityContext).checkStoragePermission()) {
                        if (targetFileName.equals("")) {
                            // Example: for "data:image/png;base64,AAAA", the part before the
                            // semicolon is "data:image/png", and cutting after the colon at index
                            // 4 leaves "image/png". A URL without a semicolon makes substring
                            // throw, and that is reported as a processing failure.
                            String mimeType = urlToProcess.substring(0, urlToProcess.indexOf(";")).substring(urlToProcess.indexOf(":") + 1);
                            // getExtensionFromMimeType returns null for a type it does not know;
                            // then failedMessage is shown and no file is written.
                            String fallbackExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (fallbackExtension == null) {
                                WebUtils.showMessage(activityContext, failedMessage);
                                break;
                            } else {
                                StringBuilder randomString = new StringBuilder(4);
                                Random random = new Random();
                                // Each of the four characters is drawn from the first 36 of
                                // nameAlphabet, so nameAlphabet needs at least 36 characters. A
                                // shorter one throws StringIndexOutOfBoundsException and is
                                // reported as a processing failure. The name becomes
                                // alphanumericPrefix, the four characters, a dot and the
                                // extension, for example prefix plus "k3z9.png".
                                for (int i = 0; i < 4; i++) {
                                    randomString.append(nameAlphabet.charAt(random.nextInt(36)));
                                }
                                StringBuilder generatedName = new StringBuilder(alphanumericPrefix);
                                generatedName.append(randomString);
                                targetFileName = generatedName.toString() + "." + fallbackExtension;
                            }
                        }
                        // keep the file inside the download directory
                        targetFileName = new File(targetFileName).getName();
                        // A name without a dot is refused with failedMessage.
                        if (targetFileName.contains(".")) {
                            if (urlToProcess.contains(",")) {
                                try {
                                    // Keeps only the payload after the first comma, so
                                    // "data:image/png;base64,AAAA" becomes "AAAA". substring
                                    // copies the payload; for a very large URL that can exhaust
                                    // memory, which is reported with memoryLowMessage.
                                    urlToProcess = urlToProcess.substring(urlToProcess.indexOf(",") + 1);
                                } catch (OutOfMemoryError oom) {
                                    WebUtils.showMessage(activityContext, memoryLowMessage);
                                    break;
                                }
                            }
                            // directoryPath is created with mkdirs if it is missing. The file
                            // path, by contrast, is built from downloadDir by plain concatenation,
                            // so downloadDir must end with a separator.
                            File saveDirectory = new File(directoryPath);
                            if (!saveDirectory.exists()) {
                                saveDirectory.mkdirs();
                            }
                            String finalPath = downloadDir + targetFileName;
                            AppConfig.saveDataUrl(urlToProcess, finalPath);
                            // When the saved name ends in tempExtension, the file is renamed to
                            // use the extension FileHelper reports for it. replace swaps every
                            // occurrence of tempExtension in the path, not only the last one.
                            if (finalPath.endsWith(tempExtension)) {
                                FileHelper helper = new FileHelper(activityContext);
                                String fileExtension = FileHelper.getFileExtension(new File(finalPath));
                                File tempFile = new File(finalPath);
                                String correctedPath = finalPath.replace(tempExtension, "." + fileExtension);
                                tempFile.renameTo(new File(correctedPath));
                                finalPath = correctedPath;
                            }
                            // R.string.ar is a format string that receives the final path.
                            WebUtils.showMessage(activityContext, String.format(activityContext.getString(R.string.ar), finalPath));
                            FileHelper.scanFile(activityContext, new File(finalPath));
                        } else {
                            WebUtils.showMessage(activityContext, failedMessage);
                        }
                    }
                } catch (Exception exception) {
                    WebUtils.showMessage(activityContext, processingFailedMessage);
                }
        }
        emptyString();
    }

    public static void consume(String first, String second) {
    }

    // Base64-decodes the input and returns its second segment, or the input itself when that fails
    public static String decode(String encoded) {
        String result;
        try {
            Looper.getMainLooper();
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String text = new String(data);
            emptyString();
            Calendar.getInstance();
            String[] parts = text.split("");
            System.nanoTime();
            result = parts[1];
        } catch (Exception e) {
            emptyString();
            // Input that is not valid Base64, or that does not split into at least two parts, is
            // passed on unchanged to EncodedStrings.decodeText.
            return encoded;
        }
        Calendar.getInstance();
        emptyString();
        consume("\\'", "\\'");
        emptyString();
        consume("'", "'");
        // Backslash-quote pairs become plain quotes before the value goes on.
        result = result.replace("\\'", "'");
        System.nanoTime();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        System.currentTimeMillis();
        result = result.replace("", "\n");
        Thread.currentThread();
        emptyString();
        VelocityTracker.obtain();
        emptyString();
        consume("", "");
        result = result.replace("", "");
        Collections.emptyList();
        emptyString();
        return result;
    }

    public static String emptyString() {
        return "";
    }
}
