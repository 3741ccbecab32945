/*
 * Tests WebViewActivity as it loads a page for the signed-in user and intercepts the links
 * followed on it. signIn logs in and sets the instance; open builds the screen's intent with its
 * url, subscribe-mode and back-button extras. The loaded URL and the Cookie header the WebView
 * sent are checked against HttpRequester's cookies. fetch repeats that GET over HttpURLConnection
 * to show the server serves the page only with that cookie. follow hands a made-up main-frame
 * request to the screen's WebViewClient, and the tests then check the result code, the URL
 * returned and whether the screen finished.
 */
package com.telraren.eitvplay.userinterface.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInTest;

/** The web page screen: a page of the stand-in loaded with the user's session, and the links followed on it. */
public class WebViewActivityTest extends StandInTest {

    /**
     * A relative path, joined to SERVER_ADDR_HTTPS without a slash of its own.
     */
    private static final String PIX = "management/users/u1/subscriptions/s1/pix";

    private void signIn() {
        Result login = new Result();
        HttpRequester.login(login, "maria@centuryplay.test", "senha123");
        login.body();
        Result instance = new Result();
        HttpRequester.requestInstanceInfo(instance);
        EitvApplication.getApplication().setInstance((Instance) instance.body());
    }

    /** The screen as BaseActivity.openFullscreenWebView starts it, with the extras the other callers add */
    private ActivityController<WebViewActivity> open(String url, boolean subscribe, boolean back) {
        // The class is set by name on the application's context, as a caller would start the
        // screen.
        Intent intent = new Intent().setClassName(EitvApplication.getApplication(), WebViewActivity.class.getName());
        intent.putExtra("url", url);
        intent.putExtra("isSubscribeWebView", subscribe);
        intent.putExtra("enableBackButton", back);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /** What the stand-in answers to a GET with these headers: the status and the page */
    private static String[] fetch(String url, Map<String, String> headers) throws Exception {
        // For a status of 400 or above the body is read from the error stream, since
        // getInputStream throws for those codes.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[]{String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    private static void follow(WebView webView, String url) {
        // An anonymous request that returns fixed answers: a GET in the main frame, made by a
        // gesture, not a redirect, with no headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
    }

    @Test
    public void loadsTheUsersPageWithTheSessionAndReturnsTheLinkFollowed() throws Exception {
        signIn();
        String url = HttpRequester.SERVER_ADDR_HTTPS + PIX;
        WebViewActivity screen = open(url, false, true).get();
        WebView webView = screen.findViewById(R.id.webview_activity_webview);

        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // The WebView sent exactly HttpRequester's cookie string as its Cookie header.
        assertEquals(HttpRequester.getCookies(), headers.get("Cookie"));
        // the stand-in serves the page for that session only
        String[] page = fetch(url, headers);
        assertEquals("200", page[0]);
        assertTrue(page[1].contains("Pague com Pix (paid)"));
        // Without the cookie the same page answers 401.
        assertEquals("401", fetch(url, Map.of())[0]);

        // The first href on the served page is the link followed.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page[1]);
        assertTrue(link.find());
        follow(webView, link.group(1));
        // The link comes back as result 3100, with the subscriptions list's full address, and the
        // screen finishes.
        assertEquals(3100, shadowOf(screen).getResultCode());
        assertEquals(HttpRequester.SERVER_ADDR_HTTPS + "management/users/u1/subscriptions.json",
                shadowOf(screen).getResultIntent().getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subscribeModeKeepsItsOwnPagesAndOnlyBackLeavesWithoutBackButton() {
        signIn();
        WebViewActivity screen = open(HttpRequester.SERVER_ADDR_HTTPS + PIX, true, false).get();
        WebView webView = screen.findViewById(R.id.webview_activity_webview);

        // the subscription's own pages open in place, with the session, and ask for a refresh on the way back
        String edit = "/management/users/u1/subscriptions/s1/edit.json";
        // A path starting with a slash is loaded in place, joined to the server address.
        follow(webView, edit);
        // substring(1) drops the path's leading slash, because the base address already supplies
        // it.
        assertEquals(HttpRequester.SERVER_ADDR_HTTPS + edit.substring(1), shadowOf(webView).getLastLoadedUrl());
        assertEquals(HttpRequester.getCookies(), shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
        assertFalse(screen.isFinishing());

        // a volume key does not close the screen; back does (there is no back button)
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        // With the back button turned off, the back key still finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        // another link comes back as the subscribe result
        WebViewActivity other = open(HttpRequester.SERVER_ADDR_HTTPS + PIX, true, true).get();
        // A link outside the subscription's pages does not load in place; it finishes the screen
        // with result 6100.
        follow(other.findViewById(R.id.webview_activity_webview), HttpRequester.SERVER_ADDR_HTTPS + "user_groups/g1.json");
        assertEquals(6100, shadowOf(other).getResultCode());
    }
}
