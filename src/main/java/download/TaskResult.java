/*
 * Filled in through its public fields, then run once: run fixes the folder and file name and hands
 * the task to the shared Downloader. That Downloader later reads filePath and writes the running
 * speed into task.info.size. Running it a second time makes the Downloader throw, since started is
 * already set.
 */
package download;

import android.webkit.URLUtil;

import app.callback.BaseTaskCallback;
import app.util.PathJoiner;

// One download: the URL's file goes into the folder fileName, under customName or the URL's own name.
public final class TaskResult implements Runnable {

    public final String url;
    public String fileName;
    public String customName;
    public boolean autoStart;
    public int minThreadCount;
    public final Option advancedOption = new Option();
    public BaseTaskCallback listener;
    /**
     * Volatile so every thread sees the latest value; the Downloader also reads and sets it under
     * its lock.
     */
    public volatile boolean started;
    public String basePath;
    public boolean nested;
    public String subPath;
    public final Task task = new Task();

    public TaskResult(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        basePath = fileName;
        nested = true;
        // URLUtil.guessFileName derives a name from the URL alone here, since no content
        // disposition or MIME type is passed.
        subPath = customName != null ? customName : URLUtil.guessFileName(url, null, null);
        DownloaderHolder.instance.start(this);
    }

    /**
     * Package-private, for the Downloader in the same package; it joins the two parts set by run,
     * so it needs run to have been called.
     */
    String filePath() {
        return PathJoiner.join(basePath, subPath);
    }

    public static final class Option {
        public final CallQueue callQueue = new CallQueue();
    }

    public static final class CallQueue {
        public int outerCallQueueSize;
    }

    public static final class Task {
        public final Info info = new Info();
    }

    public static final class Info {
        // The download speed in KB/s.
        public volatile int size;
    }
}
