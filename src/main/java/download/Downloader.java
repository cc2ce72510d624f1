/*
 * Each task can start only once: start marks it under a shared lock and queues it on one worker
 * thread, so downloads run one at a time in start order. The worker streams the response body into
 * the task's file and posts every listener call to the main looper, in the order onStart,
 * onProgress per chunk, then onFinish or onFailure, and onEnd last in every case.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.callback.BaseTaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Fetches each task's URL into its file on a worker thread; the listener hears of it on the main thread.
public final class Downloader {

    public static final Object lock = new Object();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void start(TaskResult task) {
        synchronized (lock) {
            // A second start of the same task throws IllegalStateException instead of downloading
            // twice; the check and the set share the lock so two threads can't both pass.
            if (task.started) {
                throw new IllegalStateException();
            }
            task.started = true;
        }
        worker.execute(() -> download(task));
    }

    private void download(TaskResult task) {
        BaseTaskCallback listener = task.listener;
        mainHandler.post(listener::onStart);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            try {
                // Any status outside 200 to 299 fails the task: 404 / 100 is 4, 204 / 100 is 2.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // getContentLength gives -1 when the server sends no length, and that -1 reaches
                // onProgress as the total.
                int total = connection.getContentLength();
                File file = new File(task.filePath());
                File folder = file.getParentFile();
                // The mkdirs result isn't checked; a folder that can't be made surfaces as the
                // FileOutputStream exception below, which ends in onFailure.
                if (folder != null) {
                    folder.mkdirs();
                }
                long startTime = SystemClock.elapsedRealtime();
                int received = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        received += count;
                        // At least 1 ms, so a chunk read in the same millisecond as the start
                        // can't divide by zero.
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
                        // Average speed in KB/s since the start: 512000 bytes after 2000 ms gives
                        // 512000 * 1000 / 2000 / 1024 = 250. The 1000L makes the multiplication
                        // long.
                        task.task.info.size = (int) (received * 1000L / elapsed / 1024);
                        // A fresh local per chunk, because the posted lambda needs an effectively
                        // final copy of this chunk's count.
                        int soFar = received;
                        mainHandler.post(() -> listener.onProgress(task, soFar, total));
                    }
                }
            } finally {
                // The connection is released whether the copy finished or threw.
                connection.disconnect();
            }
            // Reached only when nothing above threw, so onFinish and onFailure never both run for
            // one task.
            mainHandler.post(() -> listener.onFinish(task));
        } catch (IOException | RuntimeException e) {
            mainHandler.post(listener::onFailure);
        }
        mainHandler.post(listener::onEnd);
    }
}
