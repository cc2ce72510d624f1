/*
 * Handles long presses on an Android system WebView. When the activity reports storage permission
 * and the press lands on an image, it shows a titled, cancelable single-choice dialog of four
 * image actions, and hands each choice to an ImageMenuChoiceListener built from this listener and
 * the hit-test result. The stored activity and web view are public so that handler can reach them.
 * decodeString is a standalone helper that turns Base64 text into a string and unescapes quotes
 * and line breaks.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser.BrowserActivity;
import app.webview.touch.ScrollWebView;

import app.browser.AppStartup;
import app.config.AppConfig;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.example.web.browser.mobile.app.R;

public final class SystemLongClickListener implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	/**
	 * Only a BrowserActivity can be passed in, which is why onLongClick can safely cast the
	 * Activity-typed field back to BrowserActivity.
	 */
	public SystemLongClickListener(BrowserActivity activity, ScrollWebView webView) {
		this.activity = activity;
		this.webView = webView;
		marker();
	}

	// Base64-decodes s and takes the part after the separator; returns s unchanged if that fails
	public static String decodeString(String s) {
		String decoded;
		try {
			Executors.defaultThreadFactory();
			byte[] array = Base64.decode(s, Base64.DEFAULT);
			Thread.currentThread();
			String text = new String(array);
			marker();
			ignore("\u01d6c\u0107", "\u01d6c\u0107");
			// If the decoded text has no separator, textSplit has one element and index 1 throws;
			// the catch then returns the original s, as it also does when Base64.decode rejects
			// the input.
			String[] textSplit = text.split("\u01d6c\u0107");
			ViewConfiguration.getLongPressTimeout();
			decoded = textSplit[1];
		} catch (Exception exception) {
			marker();
			return s;
		}
		Parcel.obtain();
		marker();
		Locale.getDefault();
		marker();
		ignore("'", "'");
		// Turns the two-character sequence backslash-quote into a plain quote; the next two
		// replacements turn backslash-n into a real newline and drop backslash-r entirely.
		decoded = decoded.replace("\\'", "'");
		Thread.yield();
		marker();
		TimeUnit.values();
		marker();
		decoded = decoded.replace("\\n", "\n");
		Collections.emptyList();
		marker();
		System.currentTimeMillis();
		marker();
		ignore("", "");
		decoded = decoded.replace("\\r", "");
		Collections.emptyList();
		marker();
		return decoded;
	}

	public static void ignore(String first, String second) {}

	public static String marker() {
		return "u9m015oepcgg2_p5g3ms4qhco8vgvx75jnq99ubdh65wqi";
	}

	@Override
	public final boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so the view's default handling still
		// runs when permission is missing.
		if (!((BrowserActivity) activity).checkStoragePermission())
			return false;
		WebView.HitTestResult result = webView.getHitTestResult();
		// Only plain images and images wrapped in a link continue; every other hit type falls
		// through to the default.
		switch (result.getType()) {
			case WebView.HitTestResult.IMAGE_TYPE:
			case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
				break;
			default:
				return false;
		}
		// When startup is disabled the press is consumed (true) but no menu appears.
		if (!AppStartup.enabled) {
			return true;
		}
		AppConfig.initialize(activity);
		String[] items = new String[] {
			activity.getString(R.string.image_menu_first),
			activity.getString(R.string.image_menu_second),
			activity.getString(R.string.image_menu_third),
			activity.getString(R.string.image_menu_fourth)
		};
		// Item 0 starts checked.
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setSingleChoiceItems(items, 0, new ImageMenuChoiceListener(this, result))
		.create();
		dialog.setCancelable(true);
		dialog.setTitle(activity.getString(R.string.image_menu_title));
		dialog.show();
		return true;
	}

}
