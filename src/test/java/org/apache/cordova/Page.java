package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alveno.weiwanke.MainActivity;

import org.robolectric.Robolectric;

/**
 * The app as a page in its web view sees it: MainActivity started as the launcher starts it, the
 * WebView's page callbacks that Robolectric does not fire, and plugin calls made the way cordova.js
 * makes them, through the "_cordovaNative" interface.
 */
public class Page {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final CordovaWebView view = activity.appView;
    public final String launchUrl = activity.launchUrl;
    private int secret;

    public Page() {
        shadowOf(Looper.getMainLooper()).idle();
        load(launchUrl);
    }

    /** A page load: cordova.js enables the bridge while it loads. */
    public void load(String url) {
        view.viewClient.onPageStarted(view, url, null);
        secret = Integer.parseInt(view.bridge.promptOnJsPrompt("file:", "", "gap_init:0"));
        view.viewClient.onPageFinished(view, url);
    }

    /** Calls a plugin action; returns the results queued for the page, as the bridge hands them over. */
    public String exec(String service, String action, String args) throws Exception {
        ExposedJsApi api = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        return api.exec(secret, service, action, service + action, args);
    }

    /** The results that arrived since, as cordova.js polls for them. */
    public String poll() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return view.bridge.jsRetrieveJsMessages(secret, false);
    }
}
