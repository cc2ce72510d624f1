/*
 * Same image long-press menu as the system WebView listener, but for the com.tencent.smtt.sdk
 * WebView behind a TouchWebView. Storage permission is checked first, then the hit type. Only
 * image hits open a cancelable four-item dialog whose selection goes to ImageMenuChoiceListener
 * together with this listener and the hit-test result. decodeString is an independent Base64
 * helper with its own separator, applying the same quote and line-break unescaping.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import app.browser.BrowserActivity;
import app.webview.touch.TouchWebView;

import app.browser.AppStartup;
import app.config.AppConfig;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Locale;

import com.example.web.browser.mobile.app.R;

public final class TencentLongClickListener implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	/**
	 * The BrowserActivity parameter type guarantees the later cast in onLongClick succeeds.
	 */
	public TencentLongClickListener(BrowserActivity activity, TouchWebView webView) {
		this.activity = activity;
		this.webView = webView;
		marker();
	}

	public static void ignore(String first, String second) {}

	// Base64-decodes s and takes the part after the separator; returns s unchanged if that fails
	public static String decodeString(String s) {
		String decoded;
		try {
			Locale.getDefault();
			byte[] array = Base64.decode(s, Base64.DEFAULT);
			ViewConfiguration.getPressedStateDuration();
			String text = new String(array);
			marker();
			ViewConfiguration.getPressedStateDuration();
			// A text without the separator leaves only index 0, so reading index 1 throws and the
			// catch returns s unchanged.
			String[] textSplit = text.split("e\u01d4\u0105");
			Parcel.obtain();
			decoded = textSplit[1];
		} catch (Exception exception) {
			marker();
			return s;
		}
		Resources.getSystem();
		marker();
		ignore("\\'", "\\'");
		marker();
		ignore("'", "'");
		// Unescaping happens only on the successfully split part: backslash-quote becomes a quote,
		// backslash-n a newline, and backslash-r is removed.
		decoded = decoded.replace("\\'", "'");
		ViewConfiguration.getLongPressTimeout();
		marker();
		Locale.getDefault();
		marker();
		decoded = decoded.replace("\\n", "\n");
		ViewConfiguration.getPressedStateDuration();
		marker();
		System.currentTimeMillis();
		marker();
		Calendar.getInstance();
		decoded = decoded.replace("\\r", "");
		Thread.yield();
		marker();
		return decoded;
	}

	public static String marker() {
		return "ytarmaydz2f7avu8mohj1x_7v";
	}

	@Override
	public final boolean onLongClick(View v) {
		// False here lets the view's normal long-press behaviour run when permission is not
		// granted.
		if (!((BrowserActivity) activity).checkStoragePermission())
			return false;
		// The hit type decides everything: IMAGE_TYPE and SRC_IMAGE_ANCHOR_TYPE (an image inside a
		// link) open the menu, and every other type returns false.
		WebView.HitTestResult result = webView.getHitTestResult();
		switch (result.getType()) {
			case WebView.HitTestResult.IMAGE_TYPE:
			case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
				break;
			default:
				return false;
		}
		// Consumes the press without a menu while startup is disabled.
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
		AlertDialog dialog = new AlertDialog.Builder(activity)
		.setSingleChoiceItems(items, 0, new ImageMenuChoiceListener(this, result))
		.create();
		dialog.setCancelable(true);
		dialog.setTitle(activity.getString(R.string.image_menu_title));
		dialog.show();
		return true;
	}

}
