/*
 * Each startBrowser call writes back every AppConfig and AppStartup static the tests touch, so one
 * test's changes don't reach the next. It then launches the browser screen under Robolectric. The
 * other helpers reach inside a started activity: the platform view under the X5 wrapper, and a
 * page-script interface found by its type.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

// Shared by the tests: app statics back at their defaults, then the browser screen started as Android would.
public final class Fixtures {

    private Fixtures() {
    }

    public static BrowserActivity startBrowser() {
        AppConfig.prefs = null;
        AppConfig.customScript = "";
        AppConfig.internalDomains = "";
        AppConfig.scriptInjectionDisabled = false;
        AppConfig.extraScriptEnabled = false;
        AppConfig.hideLocked = false;
        AppConfig.fullscreen = false;
        AppConfig.videoFullscreenDisabled = false;
        AppStartup.enabled = false;
        AppStartup.ready = false;
        // setup drives create, start, postCreate, resume and visible in that order, as on a real
        // launch.
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    // The platform WebView that the X5 SDK runs its view on when no X5 core is loaded.
    public static WebView x5Inner(BrowserActivity activity) {
        // The cast throws ClassCastException if the wrapper's view is not a platform WebView.
        return (WebView) activity.x5WebWrapper.getView();
    }

    // A page-script interface of the given type on the view, whatever name it was added under.
    public static <T> T javascriptInterface(WebView view, Class<T> type) {
        // Robolectric's shadow keeps the added interfaces in a map keyed by name; reading that
        // field by reflection lets the lookup go by type alone.
        Map<String, Object> interfaces = ReflectionHelpers.getField(shadowOf(view), "javascriptInterfaces");
        for (Object bridge : interfaces.values()) {
            if (type.isInstance(bridge)) {
                return type.cast(bridge);
            }
        }
        // null when no interface of that type was added.
        return null;
    }
}
