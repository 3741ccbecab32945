/*
 * Reports usage to Google Analytics along two paths: screen views load a generated page running
 * gtag.js into a hidden WebView, and item views go through the Firebase Analytics SDK. One shared
 * instance keeps the Firebase handle, set by the first init call, and the WebView, built on the
 * first trackScreen call and then reused. trackItemView logs only after init, while trackScreen
 * does not need it.
 */
package tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import webview.HtmlFragment;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    private String measurementId = "G-XXXXXXXXXX";

    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean initialized;
    private boolean active = false;

    private WebView webView;

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    private GoogleAnalyticsTracker() { }

    public static GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * Only the first call fetches the handle; later calls keep it, whatever context they pass.
     */
    public synchronized void init (Context context) {
        if (initialized == false) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            initialized = true;
        }
    }

    public synchronized void trackScreen(String screenName, Context context) {

        if (webView == null) {
            // Built from the application context, so the kept WebView is not tied to the caller's
            // activity.
            webView = new WebView(context.getApplicationContext());
            HtmlFragment.setupWebView(null, webView, null, null);
        }

        String url = "<!DOCTYPE html>" +
                "<html><head></head>" +
                "<body>" +
                "<!-- Google tag (gtag.js) -->" +
                "<script async src=\"https://www.googletagmanager.com/gtag/js?id={GA_PROPERTY_ID}\"></script>" +
                "<script>" +
                "window.dataLayer = window.dataLayer || [];" +
                "function gtag() {dataLayer.push(arguments);}" +
                "gtag('js', new Date());" +
                "gtag('config', '{GA_PROPERTY_ID}');" +
                "gtag('event', '{event_type}', {'app_name': '{instance}','screen_name': '{screen_name}','page_title': '{screen_name}'});" +
                "</script>" +
                "</body>" +
                "</html>";

        // escape the screen name for use inside a single-quoted script string
        String safeScreenName = screenName.replace("\\", "\\\\").replace("'", "\\'")
                .replace("<", "\\x3C").replace("\n", "\\n").replace("\r", "\\r");

        // String.replace swaps every occurrence, so the script URL and the config call get the
        // same ID.
        url = url.replace("{GA_PROPERTY_ID}",this.measurementId);
        url = url.replace("{event_type}", "screen_view");
        url = url.replace("{instance}", "sampleapp");
        // Fills both screen_name and page_title. Backslashes were doubled before quotes were
        // escaped, so the backslashes added for quotes stay single. '<' became \x3C, so a name
        // holding </script> cannot end the script. For example, O'Neil is written as O\'Neil.
        url = url.replace("{screen_name}", safeScreenName);

        HtmlFragment.loadHtml(null, webView, url);
    }

    public synchronized void trackItemView (String variant, String id) {
        Log.d("GoogleAnalyticsTracker", "sentToAllTrackers");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, variant);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,  String.format("%s - AndroidPlayer - %s/%s",HttpRequester.SERVER,variant,id));

        // Before init the bundle is built and then dropped.
        if (this.mFirebaseAnalytics == null) return;
        this.mFirebaseAnalytics.logEvent("view_item", bundle);
    }
};
