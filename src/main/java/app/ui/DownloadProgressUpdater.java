package app.ui;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.tasks.ActionClickListener;
import app.tasks.PostedTask;
import app.callback.BaseTaskCallback;
import app.config.AppConfig;
import app.util.PathJoiner;
import app.files.FileHelper;
import app.webview2.WebUtils;
import download.TaskResult;

import com.example.web.browser.mobile.app.R;

public final class DownloadProgressUpdater extends BaseTaskCallback {

    public final ActionClickListener clickListener;

    public DownloadProgressUpdater(ActionClickListener listener)
    {
        clickListener = listener;
        marker();
    }

    public static String marker() { return "uul28_hmoh4eyr8e1p"; }

    // Base64-decodes the value, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String encoded) {
        String decoded;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String text = new String(bytes);
            marker();
            Thread.yield();
            String[] splitParts = text.split("\u00fcb\u0107");
            Calendar.getInstance();
            decoded = splitParts[1];
        } catch (Exception error) {
            marker();
            return encoded;
        }

        Collections.emptySet();
        marker();
        debugNoop("\\'", "\\'");
        marker();
        debugNoop("'", "'");
        decoded = decoded.replace("\\'", "'");
        Locale.getDefault();
        marker();
        debugNoop("\\n", "\\n");
        marker();
        System.nanoTime();
        decoded = decoded.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        Looper.getMainLooper();
        marker();
        debugNoop("", "");
        String replaced = decoded.replace("\\r", "");
        marker();
        return replaced;
    }

    public static void debugNoop(String first, String second) {}

    @Override
    public final void onCancelled()
    {
        marker();
    }

    @Override
    public final void onEnd()
    {
        marker();
    }

    @Override
    public final void onFailure()
    {
        marker();
    }

    @Override
    public final void onFinish(TaskResult task)
    {
        ((BrowserActivity) clickListener.arg2).runOnUiThread(new PostedTask(7, this));
        Object host = clickListener.arg2;
        BrowserActivity activity = ((BrowserActivity) host).activity;
        String basePath = task.basePath;
        boolean nested = task.nested;
        String subPath = task.subPath;
        String joinedPath = null;
        if (basePath != null)
        {
            if (nested)
            {
                if (subPath != null)
                {
                    basePath = PathJoiner.join(basePath, subPath);
                } else {
                    basePath = null;
                }
            }
        } else {
            basePath = null;
        }
        FileHelper.scanFile(activity, new File(basePath));
        Context context = (BrowserActivity) host;
        String template = context.getString(R.string.download_complete);
        Object[] formatArgs = new Object[1];

        basePath = task.basePath;
        nested = task.nested;
        subPath = task.subPath;
        if (basePath != null)
        {
            if (nested)
            {
                if (subPath != null)
                {
                    joinedPath = PathJoiner.join(basePath, subPath);
                }
            } else {
                joinedPath = basePath;
            }
        }
        formatArgs[0] = joinedPath;
        WebUtils.showMessage(context, String.format(template, formatArgs));
        marker();
    }

    @Override
    public final void onProgress(TaskResult task, int received, int total)
    {
        long receivedBytes = received;
        String receivedLabel = AppConfig.formatSize(receivedBytes);
        marker();
        debugNoop("/", "/");
        long totalBytes = total;
        receivedLabel = receivedLabel + "/";
        String totalStr = AppConfig.formatSize(totalBytes);
        String totalLabel = receivedLabel + totalStr;
        String progressPercent;
        if (total <= 0)
        {
            marker();
            progressPercent = EncodedStrings.decodeText(decodeText("7p+Ix5jEi8O8YsSHWmNlYXhJVmxZc1NETUM0d01DVmxZc1NEeDVUSG5NU0jDvGLEh2VixIs="));
        }
        else
        {
            marker();
            debugNoop("Zu6fiMSJw7xixIdaR1hFZzJWaXhJTWpMakF3WldMRWcrNmZpR1RFaFE9PcO8YsSHw7zHmsSJ", "Zu6fiMSJw7xixIdaR1hFZzJWaXhJTWpMakF3WldMRWcrNmZpR1RFaFE9PcO8YsSHw7zHmsSJ");
            String pattern = EncodedStrings.decodeText(decodeText("Zu6fiMSJw7xixIdaR1hFZzJWaXhJTWpMakF3WldMRWcrNmZpR1RFaFE9PcO8YsSHw7zHmsSJ"));
            DecimalFormat format = new DecimalFormat(pattern);
            long percent = receivedBytes * 100L / totalBytes;
            String percentStr = format.format(percent);
            marker();
            debugNoop("%", "%");
            progressPercent = percentStr + "%";
        }
        TextView titleText = ((BrowserActivity) clickListener.arg2).titleView;
        String infoLabel = task.subPath;
        marker();
        debugNoop("\n", "\n");
        infoLabel = infoLabel + "\n";
        String template = ((BrowserActivity) clickListener.arg2).getString(R.string.download_progress);
        long sizeBytes = task.task.info.size * 1024L;
        String sizeLabel = AppConfig.formatSize(sizeBytes);
        totalStr = String.format(template, totalLabel, progressPercent, sizeLabel);
        titleText.setText(infoLabel + totalStr);
        marker();
    }

    @Override
    public final void onRetry()
    {
        marker();
    }

    @Override
    public final void onSkip()
    {
        marker();
    }

    @Override
    public final void onStart()
    {
        marker();
    }
}
