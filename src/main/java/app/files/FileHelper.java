/*
 * Small file utilities. One guesses a file's extension by sniffing its first bytes, using the
 * shared bufferSize for the read. The other hands a saved file to a TaskRunnable of kind 12 on the
 * main thread.
 */
package app.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import app.tasks.TaskRunnable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class FileHelper {

    public static int bufferSize = 8192;

    public final Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    // The extension that fits the content type read from the file's first bytes, or null.
    public static String getFileExtension(File file) throws IOException {
        // guessContentTypeFromStream needs mark and reset support, which BufferedInputStream
        // provides; on a bare FileInputStream it would always return null.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file), bufferSize)) {
            String type = URLConnection.guessContentTypeFromStream(in);
            // getExtensionFromMimeType can also return null, when a content type has no known
            // extension.
            return type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
    }

    // On the UI thread: the media scan broadcast, then the file-saved dialog.
    public static void scanFile(Context context, File file) {
        // A Handler on the main looper runs the task on the UI thread even when scanFile is called
        // from a worker.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(file, 12, context));
    }
}
