/*
 * On process start, stores the application context in a static field and installs a new Downloader
 * as the shared DownloaderHolder instance.
 */
package app.browser;

import android.app.Application;
import android.content.Context;

import download.Downloader;
import download.DownloaderHolder;

public class AppStartup extends Application {

    public static Context appContext;
    // Set by a page script's getSource or by a fullscreen video; the image menu needs it.
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so activities can read appContext
        // without a null check.
        appContext = this;
        DownloaderHolder.instance = new Downloader();
    }
}
