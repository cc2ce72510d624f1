/*
 * Routes view clicks to one of four actions chosen by an index fixed at construction, with two
 * untyped fields holding the objects each action casts them to. Index 0 finishes a context mode.
 * Index 1 forwards a prepared options-panel menu item to the toolbar's window callback. Index 2
 * builds, configures and runs a download task for a URL, then updates the browser's share and
 * refresh buttons. Any other index copies an edit text's contents to the clipboard and shows a
 * short toast. Embedded strings go through decodeText first and then through
 * EncodedStrings.decodeText.
 */
package app.tasks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;

import app.ui.DownloadProgressUpdater;

import download.Downloader;
import download.DownloaderHolder;
import download.TaskResult;
import menu.NavigationMenuItem;
import mode.ContextMode;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch of onClick; any value other than 0, 1 or 2 falls through to the clipboard
     * branch.
     */
    public final int index;
    /**
     * arg1 and arg2 are cast in onClick according to index, so a mismatch between index and what a
     * constructor stored shows up as a ClassCastException at click time, not at construction.
     */
    public final Object arg1;
    public final Object arg2;

    /**
     * Fixes index 3: arg1 is the activity that supplies the clipboard service and hosts the toast,
     * and arg2 is the field whose text is copied.
     */
    public ActionClickListener(Activity activity, EditText text) {
        this.index = 3;
        this.arg1 = activity;
        this.arg2 = text;
        clickTag();
    }

    /**
     * The value goes into arg1 and the callback into arg2, the reverse of the parameter order. For
     * index 0 the value must be a ContextMode; for index 2 the value must be the URL string and
     * the callback a BrowserActivity.
     */
    public ActionClickListener(KeyEvent.Callback callback, Object value, int index) {
        this.index = index;
        this.arg2 = callback;
        this.arg1 = value;
        clickTag();
    }

    /**
     * Fixes index 1 and builds the menu item once, from the toolbar's context and title, so every
     * click forwards that same item instance.
     */
    public ActionClickListener(ToolbarWrapper toolbarWrapper) {
        this.index = 1;
        this.arg2 = toolbarWrapper;
        this.arg1 = new NavigationMenuItem(toolbarWrapper.toolbar.getContext(), toolbarWrapper.title);
        clickTag();
    }

    @Override
    public final void onClick(View v) {
        switch (this.index) {
            case 0:
                ((ContextMode) this.arg1).finish();
                clickTag();
                return;
            case 1:
                ToolbarWrapper toolbarWrapper = (ToolbarWrapper) this.arg2;
                Window.Callback callback = toolbarWrapper.windowCallback;
                // The item is delivered only when a window callback exists and the menu has been
                // marked prepared; otherwise the click has no effect.
                if (callback != null && toolbarWrapper.menuPrepared) {
                    // Passing the options-panel feature id makes the callback receive this as an
                    // options-menu selection.
                    callback.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, (NavigationMenuItem) this.arg1);
                    clickTag();
                    return;
                } else {
                    clickTag();
                    return;
                }
            case 2:
                // Calling getClass on the holder's instance throws NullPointerException when it is
                // null, so a click then fails before any task is built.
                Downloader downloader = DownloaderHolder.instance;
                String url = (String) this.arg1;
                downloader.getClass();
                TaskResult task = new TaskResult(url);
                clickTag();
                clickNoop("YsO5xIPHnMeUxIFZMkhFaldWaXhJTXZjMlJqWVhKa0wxQnBZM1IxY21WelpXTEVnMkh1bjRqRWp3PT3HnMeUxIHun4jDvMSD",
                        "YsO5xIPHnMeUxIFZMkhFaldWaXhJTXZjMlJqWVhKa0wxQnBZM1IxY21WelpXTEVnMkh1bjRqRWp3PT3HnMeUxIHun4jDvMSD");
                // The file name comes from the embedded string passed through both decoders in
                // turn, this class's decodeText first and EncodedStrings second.
                task.fileName = EncodedStrings.decodeText(decodeText("YsO5xIPHnMeUxIFZMkhFaldWaXhJTXZjMlJqWVhKa0wxQnBZM1IxY21WelpXTEVnMkh1bjRqRWp3PT3HnMeUxIHun4jDvMSD"));
                task.autoStart = true;
                task.customName = null;
                // These sizes are set before the started check and before run, so the task is
                // fully configured by the time it runs.
                task.minThreadCount = 300;
                task.advancedOption.callQueue.outerCallQueueSize = 400;
                // Progress callbacks go to a DownloadProgressUpdater that holds this listener.
                task.listener = new DownloadProgressUpdater(this);
                // A task already flagged as started is refused with IllegalStateException, whose
                // message is decoded the same two-stage way as the file name.
                if (task.started) {
                    clickTag();
                    clickNoop("x5xlxIXHnMeUxIF4NXJIbk1TUFpXTEVnMGxtSUhsdmRTQnpkR0Z5ZENCMGFHVWdkR0Z6YXlCdFlXNTFZV3hzZVN3Z2FYUWdiV1ZoYm5NZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQnpieUI1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2dZbVZtYjNKbElIbHZkU0J6ZEdGeWRDZ3BJSFJvYVhNZ2JXVjBhRzlrTGlCR2IzSWdaR1YwWVdsc09pQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhkb1lYUWdhWE1nYW5WemRDQmhiaUJwYzI5c1lYUmxaQ0IwWVhOckxDQjViM1VnYW5WemRDQnVaV1ZrSUhSdklHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5yTENCMGFHRjBYQ2R6SUdGc2JDNGdTVzRnYjNSb1pYSWdkMjl5WkhNc0lFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYldWMGFHOWtJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQnRaWFJvYjJRZ1ltVm1iM0psSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa3NJRWxtSUhsdmRTQmtieUIwYUdGMElHRnVaQ0JwWmlCMGFHVnlaU0JwY3lCMGFHVWdjMkZ0WlNCc2FYTjBaVzVsY2lCdlltcGxZM1FnZEc4Z2MzUmhjblFnWVNCeGRXVjFaU0JwYmlCaGJtOTBhR1Z5SUhSb2NtVmhaQ3dnZEdocGN5QjBZWE5ySUcxaGVTQmlaU0JoYzNObGJXSnNaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQnBiaUIwYUdGMElHTmhjMlVzSUhkb1pXNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJJRzl5SUhSb2FYTWdkR0Z6YXlCcGN5QnpkR0Z5ZEdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnZEdobGNtVWdhWE1nWVc0Z1pYaGpaWEIwYVc5dUlHSjFjbWxsWkNCcGJpQjBhR1Z5WlN3Z1ltVmpZWFZ6WlNCMGFHbHpJSFJoYzJzZ2IySnFaV04wSUdseklITjBZWEowWldRZ2RIZHZJSFJwYldWeklIZHBkR2h2ZFhRZ1pHVmpiR0Z5WlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbGRYTmxLQ2tnT2lBeExpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VUc2dJREl1SUhSb1pTQnhkV1YxWlNCemRHRnlkQ0IwYUdseklIUmhjMnNnWVhWMGIyMWhkR2xqWVd4c2VTNWxZc1NEdzd6SG1NU1LHnMeUxIHHlMO8xIU=",
                            "x5xlxIXHnMeUxIF4NXJIbk1TUFpXTEVnMGxtSUhsdmRTQnpkR0Z5ZENCMGFHVWdkR0Z6YXlCdFlXNTFZV3hzZVN3Z2FYUWdiV1ZoYm5NZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQnpieUI1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2dZbVZtYjNKbElIbHZkU0J6ZEdGeWRDZ3BJSFJvYVhNZ2JXVjBhRzlrTGlCR2IzSWdaR1YwWVdsc09pQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhkb1lYUWdhWE1nYW5WemRDQmhiaUJwYzI5c1lYUmxaQ0IwWVhOckxDQjViM1VnYW5WemRDQnVaV1ZrSUhSdklHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5yTENCMGFHRjBYQ2R6SUdGc2JDNGdTVzRnYjNSb1pYSWdkMjl5WkhNc0lFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYldWMGFHOWtJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQnRaWFJvYjJRZ1ltVm1iM0psSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa3NJRWxtSUhsdmRTQmtieUIwYUdGMElHRnVaQ0JwWmlCMGFHVnlaU0JwY3lCMGFHVWdjMkZ0WlNCc2FYTjBaVzVsY2lCdlltcGxZM1FnZEc4Z2MzUmhjblFnWVNCeGRXVjFaU0JwYmlCaGJtOTBhR1Z5SUhSb2NtVmhaQ3dnZEdocGN5QjBZWE5ySUcxaGVTQmlaU0JoYzNObGJXSnNaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQnBiaUIwYUdGMElHTmhjMlVzSUhkb1pXNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJJRzl5SUhSb2FYTWdkR0Z6YXlCcGN5QnpkR0Z5ZEdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnZEdobGNtVWdhWE1nWVc0Z1pYaGpaWEIwYVc5dUlHSjFjbWxsWkNCcGJpQjBhR1Z5WlN3Z1ltVmpZWFZ6WlNCMGFHbHpJSFJoYzJzZ2IySnFaV04wSUdseklITjBZWEowWldRZ2RIZHZJSFJwYldWeklIZHBkR2h2ZFhRZ1pHVmpiR0Z5WlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbGRYTmxLQ2tnT2lBeExpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VUc2dJREl1SUhSb1pTQnhkV1YxWlNCemRHRnlkQ0IwYUdseklIUmhjMnNnWVhWMGIyMWhkR2xqWVd4c2VTNWxZc1NEdzd6SG1NU1LHnMeUxIHHlMO8xIU=");
                    throw new IllegalStateException(EncodedStrings.decodeText(decodeText("x5xlxIXHnMeUxIF4NXJIbk1TUFpXTEVnMGxtSUhsdmRTQnpkR0Z5ZENCMGFHVWdkR0Z6YXlCdFlXNTFZV3hzZVN3Z2FYUWdiV1ZoYm5NZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQnpieUI1YjNVZ2JYVnpkQ0J1YjNRZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqY21WaFpIa29LU0J2Y2lCSmJsRjFaWFZsVkdGemF5TmxibkYxWlhWbEtDa2dZbVZtYjNKbElIbHZkU0J6ZEdGeWRDZ3BJSFJvYVhNZ2JXVjBhRzlrTGlCR2IzSWdaR1YwWVdsc09pQkpaaUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhkb1lYUWdhWE1nYW5WemRDQmhiaUJwYzI5c1lYUmxaQ0IwWVhOckxDQjViM1VnYW5WemRDQnVaV1ZrSUhSdklHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5yTENCMGFHRjBYQ2R6SUdGc2JDNGdTVzRnYjNSb1pYSWdkMjl5WkhNc0lFbG1JSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnZVc5MUlHMTFjM1FnYm05MElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbFlXUjVLQ2tnYldWMGFHOWtJRzl5SUVsdVVYVmxkV1ZVWVhOckkyVnVjWFZsZFdVb0tTQnRaWFJvYjJRZ1ltVm1iM0psSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa3NJRWxtSUhsdmRTQmtieUIwYUdGMElHRnVaQ0JwWmlCMGFHVnlaU0JwY3lCMGFHVWdjMkZ0WlNCc2FYTjBaVzVsY2lCdlltcGxZM1FnZEc4Z2MzUmhjblFnWVNCeGRXVjFaU0JwYmlCaGJtOTBhR1Z5SUhSb2NtVmhaQ3dnZEdocGN5QjBZWE5ySUcxaGVTQmlaU0JoYzNObGJXSnNaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQnBiaUIwYUdGMElHTmhjMlVzSUhkb1pXNGdlVzkxSUdsdWRtOXJaU0JDWVhObFJHOTNibXh2WVdSVVlYTnJJM04wWVhKMEtDa2diV0Z1ZFdGc2JIa2dkRzhnYzNSaGNuUWdkR2hwY3lCMFlYTnJJRzl5SUhSb2FYTWdkR0Z6YXlCcGN5QnpkR0Z5ZEdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnZEdobGNtVWdhWE1nWVc0Z1pYaGpaWEIwYVc5dUlHSjFjbWxsWkNCcGJpQjBhR1Z5WlN3Z1ltVmpZWFZ6WlNCMGFHbHpJSFJoYzJzZ2IySnFaV04wSUdseklITjBZWEowWldRZ2RIZHZJSFJwYldWeklIZHBkR2h2ZFhRZ1pHVmpiR0Z5WlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNKbGRYTmxLQ2tnT2lBeExpQjViM1VnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQnRZVzUxWVd4c2VUc2dJREl1SUhSb1pTQnhkV1YxWlNCemRHRnlkQ0IwYUdseklIUmhjMnNnWVhWMGIyMWhkR2xqWVd4c2VTNWxZc1NEdzd6SG1NU1LHnMeUxIHHlMO8xIU=")));
                }
                // The buttons below are updated only after run returns, and not at all if it
                // throws.
                task.run();
                // arg2 must be a BrowserActivity here; once the task has run, sharing is disabled
                // and refresh is enabled.
                BrowserActivity browser = (BrowserActivity) this.arg2;
                browser.shareButton.setEnabled(false); // 禁用分享按钮
                browser.refreshButton.setEnabled(true);
                clickTag();
                return;
            default: // case 3
                // arg1 is the activity that supplies the clipboard service, looked up by a name
                // from the two-stage decode, and hosts the toast. The edit text's current text
                // becomes both the clip's label and its content.
                Activity browserActivity = (Activity) this.arg1;
                clickTag();
                TimeUnit.values();
                ((ClipboardManager) browserActivity.getSystemService(EncodedStrings.decodeText(decodeText("x5pixIfHnMeUxIF4NXBreEpGbFlzU0RZMnhwY0dKdllYSmtaV0xFZzJWa3hKTT3HnMeUxIHun4jDusSH"))))
                        .setPrimaryClip(ClipData.newPlainText(((EditText) this.arg2).getText(), ((EditText) this.arg2).getText()));
                clickTag();
                Calendar.getInstance();
                // Confirms the copy with a short toast whose text is decoded the same way.
                Toast.makeText(
                        browserActivity,
                        EncodedStrings.decodeText(decodeText("x5jHmMSJx5zHlMSBdzdwanhKTmxZc1NENXB5NjVabW81NkNCNWJleTU3dVA1b3UzNkxTZDVZaXc1WW1xNVlpSDVwMi9aV0xFZzJSaXhKVT3HnMeUxIHDvMO8xIk=")),
                        Toast.LENGTH_SHORT)
                        .show();
                clickTag();
        }
    }

    public static String clickTag() {
        return "sr6hleuozaj8qb8taz1vpti40mwo";
    }

    public static void clickNoop(String first, String second) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        // payload is assigned only inside the try, so any decoding or splitting failure leaves
        // through the catch.
        String payload;
        try {
            Locale.getDefault();
            // Malformed input throws IllegalArgumentException, which the catch turns into
            // returning the input as is.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // new String uses the platform default charset, which is UTF-8 on Android, so the
            // non-ASCII separator below matches as expected.
            String decoded = new String(bytes);
            clickTag();
            Thread.yield();
            // Keeps the element at index 1. For example, with "a", separator, "b", separator, "c"
            // the result is "b". With no separator, split returns a single element and index 1
            // throws ArrayIndexOutOfBoundsException, which the catch turns into returning the
            // input unchanged.
            payload = decoded.split("\u01dc\u01d4\u0101")[1];
        } catch (Exception e) {
            clickTag();
            return encoded;
        }
        System.nanoTime();
        clickTag();
        Parcel.obtain();
        clickTag();
        clickNoop("'", "'");
        // Worked example: the payload it\'s\r\nok, with literal backslashes, becomes it's, then a
        // newline, then ok after the three replacements.
        String unescaped = payload.replace("\\'", "'");
        Executors.defaultThreadFactory();
        clickTag();
        Resources.getSystem();
        clickTag();
        System.currentTimeMillis();
        String withNewlines = unescaped.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        clickTag();
        System.nanoTime();
        clickTag();
        ViewConfiguration.getLongPressTimeout();
        // A literal backslash-r is dropped rather than turned into a carriage return, so an
        // escaped CRLF pair ends up as a single newline.
        String result = withNewlines.replace("\\r", "");
        VelocityTracker.obtain();
        clickTag();
        return result;
    }
}
