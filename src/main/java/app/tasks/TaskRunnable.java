/*
 * Runs one of many small tasks, picked by the integer kind, on whatever thread executes it, with
 * first and second holding that task's two operands. Each kind gives the operands different types,
 * and a wrong pairing fails with a ClassCastException. The tasks include showing a popup after
 * content changes and wiring or unwiring lifecycle callbacks. Others make a reflective call, file
 * fragments in a keyed list, dispatch channel events, post an item source, load URLs, answer web
 * permission requests and announce a saved file. Any unlisted kind shows a toast.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.u_2;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;

import channel.ChannelEvent;
import channel.ChannelHolder;
import channel.ChannelSink;
import compat.ActivityCallbacks;
import compat.PermissionCompat;
import compat.ReflectiveHooks;
import content.ContentListener;
import content.ViewContent;
import dialogs.DialogClickListener;
import app.ui.DownloadStartListener;
import events.EventBus;
import events.ItemSource;
import app.webview2.ListRegistry;
import app.webview2.WebUtils;
import ui.BrowserHolder;
import ui.DialogBuilder;
import ui.DialogParams;
import app.webview.ChromeClient;
import app.webview.X5ChromeClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;

import com.example.web.browser.mobile.app.R;

/**
 * Holds its operands in final fields, so a built instance always repeats the same task each time
 * it runs.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; values 0 to 12 have their own case and every other value falls to
     * the toast branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The parameters arrive in the order first, kind, second.
     */
    public TaskRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Fills the same fields as the other two-operand constructor, but the parameters arrive in the
     * order second, first, kind.
     */
    public TaskRunnable(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * Fixes kind to 6, so running posts the registry's item source to this bus; the registry is
     * created fresh here with the argument 10.
     */
    public TaskRunnable(EventBus bus) {
        kind = 6;
        this.first = bus;
        this.second = new ListRegistry(10);
    }

    // Base64-decodes the literal and takes its second segment; on failure the input is returned unchanged.
    public static String decodeLiteral(String encoded) {
        // Stays empty only until decoding succeeds; any exception, whether bad Base64 or too few
        // segments for index 1, returns the input unchanged instead.
        String result = "";
        try {
            byte[] decoded = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            String text = new String(decoded);
            result = text.split("")[1];
        } catch (Exception e) {
            return encoded;
        }
        return result
                .replace("\\'", "'")
                .replace("", "\n")
                .replace("", "");
    }

    @Override
    public final void run() {
        // Every case ends in return or a throw, so no case falls through into the next one.
        switch (kind) {
            case 0:
                WebViewHolder holder = (WebViewHolder) first;
                PopupController popup = (PopupController) second;

                // Tells the content's listener about the change before any popup work, and skips
                // it when either the content or its listener is null.
                ViewContent currentContent = holder.content;
                if (currentContent != null) {
                    ContentListener host = currentContent.listener;
                    if (host != null) {
                        host.onContentChanged(currentContent);
                    }
                }
                boolean shouldShow = false;
                View source = (View) holder.sourceView;
                // A view without a window token is not attached, so no popup is attempted and
                // shownPopup is left untouched.
                if (source != null && source.getWindowToken() != null) {
                    boolean alreadyShowing = popup.isShowing();
                    shouldShow = true;
                    // A popup that is already visible counts as shown; a hidden one is shown only
                    // when it has an anchor, otherwise shouldShow drops back to false.
                    if (!alreadyShowing) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                        } else {
                            shouldShow = false;
                        }
                    }

                    if (shouldShow) {
                        holder.shownPopup = popup;
                    }
                }
                // Cleared on every path through this case, whether or not a popup ended up shown.
                holder.pendingOpen = null;
                return;
            case 1:
                ActivityCallbacks callbacks = (ActivityCallbacks) second;
                // Makes the first operand the owner recorded on the callbacks object.
                callbacks.owner = first;
                return;
            case 2:
                Application app = (Application) second;
                // Detaches the callbacks given as first from the application given as second.
                app.unregisterActivityLifecycleCallbacks((ActivityCallbacks) first);
                return;
            case 3:
                try {
                    // Uses the three-argument method when it was found, and falls back to the
                    // two-argument base method when it is null.
                    Method setter = ReflectiveHooks.extendedMethod;
                    if (setter != null) {
                        setter.invoke(second, first, false, EncodedStrings.decodeText(decodeLiteral("")));
                    } else {
                        ReflectiveHooks.baseMethod.invoke(second, first, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with the expected message is passed on; others are ignored.
                    if (e.getClass() == RuntimeException.class
                            && e.getMessage() != null
                            && e.getMessage().startsWith(EncodedStrings.decodeText(decodeLiteral("")))) {
                        throw e;
                    }
                } catch (Throwable t) {
                    String tag = EncodedStrings.decodeText(decodeLiteral(""));
                    String msg = EncodedStrings.decodeText(decodeLiteral(""));
                    Log.e(tag, msg, t);
                }
                return;
            case 4:
                ListRegistry registry = (ListRegistry) first;
                u_2 fragment = (u_2) second;

                if (fragment != null) {
                    String key = EncodedStrings.decodeText(decodeLiteral(""));
                    LinkedList<u_2> list = registry.map.get(key);
                    // A first unlocked lookup avoids taking the lock when the list already exists.
                    // The second lookup inside the lock stops two threads that missed together
                    // from each storing a new list and losing one. Interning the key means every
                    // caller locks the same String instance.
                    if (list == null) {
                        synchronized (key.intern()) {
                            list = registry.map.get(key);
                            if (list == null) {
                                list = new LinkedList<>();
                                registry.map.put(key, list);
                            }
                        }
                    }

                    // Runs after the list surely exists, so the fragment always lands in the
                    // shared list for that key.
                    ListRegistry.addToList(list, fragment);
                    return;
                }

                // Reached only when the fragment is null; nothing is registered.
                String msg = EncodedStrings.decodeText(decodeLiteral(""));
                throw new IllegalArgumentException(msg);
            case 5:
                ChannelHolder channelHolder = (ChannelHolder) first;
                ChannelSink sink = (ChannelSink) channelHolder.sinkOwner.sink;
                ChannelEvent event = (ChannelEvent) this.second;
                // Dispatches first and then drops the event's id from the pending collection,
                // removing the element equal to that id.
                sink.dispatch(event);
                channelHolder.events.remove(Integer.valueOf(event.id));
                return;
            case 6:
                EventBus bus = (EventBus) first;

                ListRegistry listRegistry = (ListRegistry) second;
                ItemSource itemSource = listRegistry.getSource();
                // Without a source nothing is posted and the caller gets an IllegalStateException.
                if (itemSource == null) {
                    String stateMessage = EncodedStrings.decodeText(decodeLiteral(""));
                    throw new IllegalStateException(stateMessage);
                }

                bus.post(itemSource);
                return;
            case 7:
                BrowserActivity browserActivity = (BrowserActivity) first;
                String url = (String) this.second;
                browserActivity.loadUrl(url);
                return;
            case 8:
                BrowserHolder browserHolder = (BrowserHolder) first;
                BrowserActivity x5Browser = browserHolder.browser;

                String link = (String) this.second;

                // When the browser does not handle the link's scheme itself, a PostedTask with
                // code 10 wrapping this task is queued on the browser's UI handler.
                if (!x5Browser.handleUrlScheme(x5Browser.activity, link)) {
                    browserHolder.browser.uiHandler.post(new PostedTask(10, this));
                }
                return;
            case 9:
                DownloadStartListener listener = (DownloadStartListener) first;
                BrowserActivity platformBrowser = listener.activity;
                String downloadUrl = (String) this.second;

                // Mirrors kind 8 for the download listener's browser, but queues a PostedTask with
                // code 11.
                if (!platformBrowser.handleUrlScheme(platformBrowser.activity, downloadUrl)) {
                    listener.activity.uiHandler.post(new PostedTask(11, this));
                }
                return;
            case 10:
                ChromeClient chromeClient = (ChromeClient) first;
                android.webkit.PermissionRequest permissionRequest = (android.webkit.PermissionRequest) second;

                String[] resources = permissionRequest.getResources();

                int count = resources.length;
                String permission = "";
                // Every resource is scanned and a later match overwrites an earlier one, so the
                // last matching resource decides. Within one resource, the second test overrides
                // the first two. For example, if resource 0 matches the first test and resource 1
                // matches nothing, the permission from resource 0 remains.
                for (int i = 0; i < count; i++) {
                    String resource = resources[i];

                    if (resource.contains(EncodedStrings.decodeText(decodeLiteral("")))) {
                        permission = EncodedStrings.decodeText(decodeLiteral(""));
                    } else if (resource.contains(EncodedStrings.decodeText(decodeLiteral("")))) {
                        permission = EncodedStrings.decodeText(decodeLiteral(""));
                    }

                    if (resource.contains(EncodedStrings.decodeText(decodeLiteral("")))
                            || resource.contains(EncodedStrings.decodeText(decodeLiteral("")))) {
                        permission = EncodedStrings.decodeText(decodeLiteral(""));
                    }
                }

                // With no matching resource the permission stays empty and the request is granted
                // as asked, without any runtime check.
                boolean grantRequest = true;
                if (!"".equals(permission)) {
                    String[] permissions = new String[]{permission};
                    Context context = chromeClient.host.context;
                    boolean isGranted = true;
                    // A null context skips both the check and the message, so the request is
                    // granted.
                    if (context != null) {
                        // Below Android M, permissions are granted at install time, so isGranted
                        // stays true and no check is made.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            boolean granted = true;
                            for (String s : permissions) {

                                if (PermissionCompat.check(context, s) != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    break;
                                }
                            }
                            if (!granted) {

                                // Requires the host context to be an Activity, since it is cast
                                // before asking the user; the web request is still denied now.
                                PermissionCompat.request((Activity) context, permissions);
                                isGranted = false;
                            }
                        }
                        if (!isGranted) {
                            WebUtils.showMessage(chromeClient.host.context, EncodedStrings.decodeText(decodeLiteral("")));
                        }
                    }
                    grantRequest = isGranted;

                }

                if (grantRequest) {
                    // Grants the full resource list from the request, not only the one resource
                    // that set the permission.
                    permissionRequest.grant(permissionRequest.getResources());
                } else {
                    permissionRequest.deny();
                }
                return;
            case 11:
                // Repeats the kind 10 logic exactly, but against the X5 client's host and the X5
                // permission request types.
                X5ChromeClient x5ChromeClient = (X5ChromeClient) first;
                com.tencent.smtt.export.external.interfaces.PermissionRequest x5PermissionRequest =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) second;

                String[] x5Resources = x5PermissionRequest.getResources();
                int resourceCount = x5Resources.length;
                String requestedPermission = "";
                for (int i = 0; i < resourceCount; i++) {
                    String resource = x5Resources[i];

                    if (resource.contains(EncodedStrings.decodeText(decodeLiteral("")))) {
                        requestedPermission = EncodedStrings.decodeText(decodeLiteral(""));
                    } else if (resource.contains(EncodedStrings.decodeText(decodeLiteral("")))) {
                        requestedPermission = EncodedStrings.decodeText(decodeLiteral(""));
                    }

                    if (resource.contains(EncodedStrings.decodeText(decodeLiteral("")))
                            || resource.contains(EncodedStrings.decodeText(decodeLiteral("")))) {
                        requestedPermission = EncodedStrings.decodeText(decodeLiteral(""));
                    }
                }

                boolean grantRequest2 = true;
                if (!"".equals(requestedPermission)) {
                    String[] requestedPermissions = new String[]{requestedPermission};
                    Context context = x5ChromeClient.host.context;
                    boolean isGranted = true;
                    if (context != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean granted = true;
                            for (String s : requestedPermissions) {
                                if (PermissionCompat.check(context, s) != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    break;
                                }
                            }
                            if (!granted) {
                                // As in kind 10, asking the user here still denies the current
                                // request.
                                PermissionCompat.request((Activity) context, requestedPermissions);
                                isGranted = false;
                            }
                        }
                        if (!isGranted) {
                            WebUtils.showMessage(x5ChromeClient.host.context, EncodedStrings.decodeText(decodeLiteral("")));
                        }

                    }
                    grantRequest2 = isGranted;

                }

                if (grantRequest2) {
                    x5PermissionRequest.grant(x5PermissionRequest.getResources());
                } else {
                    x5PermissionRequest.deny();
                }
                return;
            case 12:
                File file = (File) first;
                Context context = (Context) second;
                Uri fileUri = Uri.fromFile(file);
                String actionKey = EncodedStrings.decodeText(decodeLiteral(""));
                // Broadcasts an intent carrying the file's URI before the dialog appears, so the
                // broadcast is sent even if the dialog never shows.
                context.sendBroadcast(new Intent(actionKey, fileUri));

                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.file_dialog_title);
                String msgTemplate = context.getString(R.string.file_dialog_message);
                // Fills the message template with the File itself, which formats as its path.
                params.message = String.format(msgTemplate, file);
                // Both buttons get a DialogClickListener holding this same task, told apart by 1
                // for the negative button and 0 for the positive one.
                DialogClickListener negativeListener = new DialogClickListener(this, 1);
                params.negativeText = params.context.getText(R.string.file_dialog_negative);
                params.negativeListener = negativeListener;
                builder.setPositive(new DialogClickListener(this, 0));
                Dialog dialog = builder.create();
                // A non-cancelable dialog ignores the back key and outside touches, so it closes
                // only through its buttons.
                dialog.setCancelable(false);
                dialog.show();
                return;
            default:
                // Catches every kind not listed above, including negative values. Here first must
                // be the text and second a Context, the reverse of kind 12's operand order.
                Context toastContext = (Context) second;
                String toastText = (String) first;
                Toast.makeText(toastContext,
                        toastText,
                        Toast.LENGTH_LONG).show();
        }
    }
}
