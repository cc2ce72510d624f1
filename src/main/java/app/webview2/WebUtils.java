/*
 * Static helpers and shared state for the browser. A static initializer fills decodedStrings (five
 * entries) and decodedMessages (eighteen) once, when the class is first used, by passing each
 * value through decodeString and then EncodedStrings.decodeText. putSetting keeps the first value
 * recorded per id in a lazily created map, trimming key=value style input down to the value.
 * showMessage shows text on the UI thread through a TaskRunnable or as a long toast, and
 * setupControls shows the bottom bar of a BrowserActivity and wires its share, close and refresh
 * buttons, triggering share at once.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.browser.BrowserActivity;
import app.browser.EncodedStrings;
import app.tasks.ActionClickListener;
import app.tasks.TaskRunnable;
import app.ui.BrowserControlListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class WebUtils {

	public static int state;

	public static int screenWidth;

	/**
	 * Raw map from setting id to value; it stays null until the first putSetting call creates it.
	 */
	public static HashMap settings;

	/**
	 * Five decoded entries, fixed once the static initializer finishes.
	 */
	public static final String[] decodedStrings;

	/**
	 * Eighteen decoded entries, indexed 0 to 17 in the order filled below.
	 */
	public static final String[] decodedMessages;

	static {
		marker();
		ignore("", "");
		String[] strings = new String[5];
		// Entries 3 and 4 are decoded first into locals and stored only after slots 0 to 2;
		// readers see only the final slot positions.
		String fourth = EncodedStrings.decodeText(decodeString(""));
		marker();
		Calendar.getInstance();
		String fifth = EncodedStrings.decodeText(decodeString(""));
		marker();
		strings[0] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		strings[1] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		strings[2] = EncodedStrings.decodeText(decodeString(""));
		strings[3] = fourth;
		strings[4] = fifth;
		decodedStrings = strings;
		marker();
		ignore("", "");
		String[] messages = new String[18];
		messages[0] = EncodedStrings.decodeText(decodeString(""));
		marker();
		Executors.defaultThreadFactory();
		messages[1] = EncodedStrings.decodeText(decodeString(""));
		marker();
		messages[2] = EncodedStrings.decodeText(decodeString(""));
		marker();
		TimeUnit.values();
		messages[3] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		messages[4] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		messages[5] = EncodedStrings.decodeText(decodeString(""));
		marker();
		TimeUnit.values();
		messages[6] = EncodedStrings.decodeText(decodeString(""));
		marker();
		Executors.defaultThreadFactory();
		messages[7] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		messages[8] = EncodedStrings.decodeText(decodeString(""));
		marker();
		messages[9] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		messages[10] = EncodedStrings.decodeText(decodeString(""));
		marker();
		Thread.yield();
		messages[11] = EncodedStrings.decodeText(decodeString(""));
		marker();
		ignore("", "");
		messages[12] = EncodedStrings.decodeText(decodeString(""));
		marker();
		messages[13] = EncodedStrings.decodeText(decodeString(""));
		marker();
		messages[14] = EncodedStrings.decodeText(decodeString(""));
		marker();
		TimeUnit.values();
		messages[15] = EncodedStrings.decodeText(decodeString(""));
		marker();
		messages[16] = EncodedStrings.decodeText(decodeString(""));
		marker();
		messages[17] = EncodedStrings.decodeText(decodeString(""));
		decodedMessages = messages;
		marker();
	}

	// Stores the value for id once; "key=\"value\"]" style values keep only the unquoted part after '='
	public static void putSetting(String id, String value) {
		// Lazy creation means callers never need to initialise the map first.
		if (settings == null)
			settings = new HashMap();
		// First write wins: a later call with the same id is ignored even if the first stored
		// value was null, because containsKey is true for null values.
		if (settings.containsKey(id)) {
			marker();
			return;
		}
		if (value != null) {
			marker();
			ignore("=", "=");
			if (value.contains("=")) {
				// Limit 2 splits only at the first '=', so "a=b=c" keeps "b=c" as the value.
				String[] split = value.split("=", 2);
				if (split != null && split.length >= 2) {
					String settingValue = split[1];
					marker();
					ignore("\"", "\"");
					marker();
					ViewConfiguration.getLongPressTimeout();
					// Quotes and ']' are removed anywhere in the remainder, e.g. name="abc"]
					// becomes abc.
					settingValue = settingValue.replace("\"", "");
					marker();
					settingValue = settingValue.replace("]", "");
					settings.put(id, settingValue);
				}
			} else {
				// Values without '=' are stored as given.
				settings.put(id, value);
			}
		} else {
			// A null value is stored too, which still blocks any later value for this id.
			settings.put(id, value);
		}
		marker();
	}

	public static void showMessage(Context context, String message) {
		// From an Activity the message is posted to the UI thread inside a TaskRunnable; any other
		// context gets a long Toast shown directly from the calling thread.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new TaskRunnable(context, message, 13));
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		marker();
	}

	public static void setupControls(Context context, String link) {
		// The context must be a BrowserActivity, or this cast throws ClassCastException.
		BrowserActivity activity = (BrowserActivity) context;
		activity.bottomBar.setVisibility(LinearLayout.VISIBLE);
		// The share listener is installed before performClick, so the click immediately runs the
		// share action for link.
		activity.shareButton.setOnClickListener(new ActionClickListener(activity, link, 2));
		activity.shareButton.performClick();
		// Close and refresh each get a BrowserControlListener, told apart by the number 1 or 2.
		activity.closeButton.setOnClickListener(new BrowserControlListener(activity, 1));
		activity.refreshButton.setOnClickListener(new BrowserControlListener(activity, 2));
		marker();
	}

	// Base64-decodes s and takes the part after the separator; returns s unchanged if that fails
	public static String decodeString(String s) {
		String decoded;
		try {
			System.currentTimeMillis();
			// Base64.decode throws IllegalArgumentException on malformed input; the catch below
			// then returns s unchanged.
			byte[] array = Base64.decode(s, Base64.DEFAULT);
			SystemClock.uptimeMillis();
			String text = new String(array);
			marker();
			ignore("", "");
			String[] textSplit = text.split("");
			System.nanoTime();
			decoded = textSplit[1];
		} catch (Exception exception) {
			marker();
			return s;
		}
		Thread.yield();
		marker();
		ignore("\\'", "\\'");
		marker();
		Executors.defaultThreadFactory();
		decoded = decoded.replace("\\'", "'");
		TimeUnit.values();
		marker();
		ignore("", "");
		marker();
		decoded = decoded.replace("", "\n");
		ViewConfiguration.getLongPressTimeout();
		marker();
		ignore("", "");
		marker();
		ignore("", "");
		decoded = decoded.replace("", "");
		Executors.defaultThreadFactory();
		marker();
		return decoded;
	}

	public static void ignore(String first, String second) {}

	public static String marker() {
		return "";
	}

}
