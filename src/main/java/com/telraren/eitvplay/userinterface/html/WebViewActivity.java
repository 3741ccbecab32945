/*
 * Shows a web page inside a WebView and reports navigation back to the caller through the activity
 * result, sending the session cookie and, when set, the user profile id as request headers. Intent
 * extras choose the behaviour: a start URL, whether back is allowed, subscribe mode and web-view
 * login. The web view client handler calls back into this activity's HtmlListener methods. In
 * subscribe mode some account URLs stay here and mark that the caller should refresh; any other
 * selected URL ends the activity with the URL as its result.
 */
package com.telraren.eitvplay.userinterface.html;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import helpers.LoadingDialog;
import utils.ThemeUtils;

import base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import webview.HtmlFragment;
import webview.HtmlListener;
import webview.WebViewClientHandler;

public class WebViewActivity extends BaseActivity implements HtmlListener
{
    private AppCompatImageView actionBarImage;
    private boolean backEnabled;
    private AppCompatImageButton backButton;
    private Instance instance;
    private ProgressBar progressBar;
    private boolean subscribeMode;
    private Toolbar toolbar;
    private WebView webView;
    /**
     * Set once an account URL has been loaded in place during subscribe mode; only onBackPressed
     * reads it.
     */
    private boolean refreshNeeded;

    private LoadingDialog loader;

    private void applyInstanceStyle(Instance instance)
    {
        ThemeUtils.applyBackButtonStyle(backButton, instance);
        ThemeUtils.applyToolbarStyle(toolbar, instance);
    }

    @Override
    public void onBackRequested() {
        returnToMain(null);
    }

    @Override
    public void onSessionExpired() {}

    @Override
    public void onUrlLoading(String message) {
        loader = new LoadingDialog(this);
        loader.show(false);
    }

    @Override
    public void onUrlSelected(String url) {
        // In subscribe mode, a URL holding /users, /subscriptions and /edit, or /users and
        // /tvods/, stays in this view. Example: "/users/7/tvods/3" is made absolute and loaded
        // here, while "/catalog" returns to the caller with code 6100, or with 3100 outside
        // subscribe mode.
        if (subscribeMode && ((url.contains("/users") && url.contains("/subscriptions") && url.contains("/edit")) ||
                (url.contains("/users") && url.contains("/tvods/")))) {
            // These are the same headers as the first load, so the page loaded in place keeps the
            // session.
            Map<String, String> headers = new HashMap<>();
            headers.put("Cookie", HttpRequester.getCookies());
            if (! HttpRequester.USER_PROFILE_ID.isEmpty())
                headers.put("User-Profile", HttpRequester.USER_PROFILE_ID);

            if (url.startsWith("/"))
                url = HttpRequester.parseRelativeUrl(url);

            webView.loadUrl(url, headers);
            refreshNeeded = true;
        } else {
            Intent data = new Intent();
            data.putExtra("url", url);
            setResult((this.subscribeMode ? 6100 : 3100), data);
            finish();
        }
    }

    @Override
    public void onCookiesCleanup() {
        handleUrlAction(null, false, "signout");
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super, because super finishes the activity; without it the
        // caller would not get the refresh flag.
        if (subscribeMode && refreshNeeded) {
            Intent data = new Intent();
            data.putExtra("shouldRefresh", true);
            setResult(6100, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity_layout);
        this.instance = EitvApplication.getApplication().getCurrentInstance();
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Back is allowed unless the caller passes false. When it is off, the back button stays
        // hidden, the logo ignores taps and the back key closes the whole task.
        backEnabled = getIntent().getBooleanExtra("enableBackButton", true);
        subscribeMode = getIntent().getBooleanExtra("isSubscribeWebView", false);
        boolean webViewLogin = getIntent().getBooleanExtra("isWebViewLogin", false);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setCustomView(R.layout.actionbar);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayShowCustomEnabled(true);
            this.actionBarImage = supportActionBar.getCustomView().findViewById(R.id.action_bar_image);
            this.toolbar.setContentInsetStartWithNavigation(0);
            if (backEnabled)
                actionBarImage.setOnClickListener(this::returnToMain);
        }

        backButton = findViewById(R.id.back_bt);
        if (this.backEnabled)
            backButton.setVisibility(View.VISIBLE);
        // The on-screen button goes through onBackPressed, so it also sets the refresh result.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        Instance currentInstance = EitvApplication.getApplication().getCurrentInstance();
        applyInstanceStyle(currentInstance);
        this.webView = findViewById(R.id.webview_activity_webview);
        this.progressBar = findViewById(R.id.webview_activity_progress);
        ThemeUtils.styleProgressBar(progressBar, currentInstance);
        WebViewClientHandler handler = new WebViewClientHandler(currentInstance, progressBar, this);
        // The handler reports page loading and URL selections back through this activity's
        // listener methods.
        handler.setWebViewLogin(webViewLogin);
        HtmlFragment.setupWebView(this, webView, handler, null);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);

        String url = getIntent().getStringExtra("url");
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", HttpRequester.getCookies());
        // The profile header is sent only when a profile id is set.
        if (! HttpRequester.USER_PROFILE_ID.isEmpty())
            headers.put("User-Profile", HttpRequester.USER_PROFILE_ID);

        webView.loadUrl(url, headers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // webView is still null if onCreate did not reach its lookup. Otherwise it is hidden and
        // destroyed after super.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With back disabled, the back key finishes this activity and every activity below it in
        // the task. The key is then still passed to the default handling.
        if (!backEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChanged(boolean connected)
    {
    }
}
