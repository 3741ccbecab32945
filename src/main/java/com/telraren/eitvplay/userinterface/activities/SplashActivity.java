/*
 * Runs the launch screen: it registers the Firebase messaging token and an encoded installation ID
 * with HttpRequester, waits for the server's Instance, then opens MainActivity or LoginActivity.
 * Retrofit callbacks (onResponse, onFailure) and InstanceListener callbacks drive the flow, and
 * they share the instance field and the app-wide EitvApplication.currentInstanceInfo. An Instance
 * response triggers checkInstanceAndNavigate, which picks the next screen from cookies and
 * instance flags, sometimes after a Home request. onLoading and onDismiss first go through
 * checkAppUpdate and a possible permission request, and any permission result resumes through
 * checkInstanceAndNavigate. A failed request uses the cached session when offline and otherwise
 * offers retry or exit.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvplay.EitvApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import utils.DeviceIdHelper;
import helpers.LoadingDialog;
import utils.ThemeUtils;

import configuration.SessionCache;

import base.BaseActivity;

import dialogs.DialogUtils;

import ui.callbacks.InstanceListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import tracking.GoogleAnalyticsTracker;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.LinkedList;

public class SplashActivity extends BaseActivity implements Callback, InstanceListener {

    /**
     * Single-method callback used by checkAppUpdate; every call in this class passes true, and
     * onUpdateCheckLoginResult and onUpdateCheckMainResult ignore the value.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    private String TAG = "EitvActivity";

    /**
     * Created in onCreate and started only when HttpRequester already has a server name.
     */
    private LoadingDialog splashHelper;
    private ProgressBar mProgressBar;
    private VideoView videoView;
    /**
     * Last Instance received, from an Instance response or onInstanceChanged; while it is null,
     * checkInstanceAndNavigate does nothing and checkAppUpdate calls back at once.
     */
    private Instance instance;

    static final Object LOCK = new Object();
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * checkInstanceAndNavigate only proceeds while this is false.
     */
    public boolean isNavigating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mProgressBar = findViewById(R.id.progress_bar);
        videoView = findViewById(R.id.splash_video);

        Log.d("IS_AMAZON_APP", " ======== false");
        // The bar stays hidden until an Instance is known; checkInstanceAndNavigate and
        // onInstanceChanged style it with the instance theme and show it.
        mProgressBar.setVisibility(View.GONE);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // The token arrives asynchronously. On success it is handed to HttpRequester for later
        // requests; on failure only a warning is logged and no token is set.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("Firebase-getDevicetoken", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        HttpRequester.setFirebaseDeviceToken(token);
                        Log.d("Firebase-getDevicetoken", token);
                    }
                });

        // The installation ID is encoded and stored as the device id in onInstanceIdComplete, and
        // it may arrive after other requests have already started.
        FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(task -> onInstanceIdComplete(task));

        // The Activity Result API requires the launcher to be registered before the activity is
        // started, which is why it happens here; its result goes to onPermissionResult.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult
        );

        splashHelper = new LoadingDialog(this);

        // The saved language is applied to HttpRequester before the loading dialog starts, so
        // requests made after that point carry it; without a server name neither step runs.
        if( HttpRequester.serverNameInitialized()){
            if( getSavedLanguage() != null){
                HttpRequester.setAppLanguage(getSavedLanguage());
            }
            splashHelper.start(true);
        }

        GoogleAnalyticsTracker.getInstance().trackScreen(getClass().getSimpleName(), getApplicationContext());
    }

    /**
     * Picks the next screen once an Instance exists, in this order: stored cookies go straight to
     * main; otherwise app_login_screen forces login; otherwise menu_customization sends to main
     * when menu items are available and to login when not; with neither flag, page 1 of Home is
     * requested and onResponse decides. Example: no cookies, app_login_screen false,
     * menu_customization true and no menu items leads to LoginActivity.
     */
    private void checkInstanceAndNavigate() {
        if (instance != null && !isNavigating) {
            ThemeUtils.styleProgressBar(mProgressBar, instance);
            mProgressBar.setVisibility(View.VISIBLE);

            // Uses the language from the app-wide instance info, not the saved language that
            // onInstanceChanged may prefer.
            applyLanguage(EitvApplication.currentInstanceInfo.language);

            if (HttpRequester.haveCookies()) {
                goToMain();
            } else {
                if (EitvApplication.currentInstanceInfo.app_login_screen) {
                    goToLogin();
                } else {
                    if (EitvApplication.currentInstanceInfo.menu_customization) {
                        if (EitvApplication.currentInstanceInfo.haveAvailableMenuItems()) {
                            goToMain();
                        } else {
                            goToLogin();
                        }
                    } else {
                        HttpRequester.requestHome(this, 1);
                    }
                }
            }
        }
    }

    /**
     * finish() drops the splash from the back stack, so Back from the next screen does not return
     * here.
     */
    private void goToLogin() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    private void goToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Login path after the update check. If requestPermissionIfNeeded returns false, login opens
     * at once. A true return leaves navigation to the launcher's result in onPermissionResult,
     * which reruns checkInstanceAndNavigate instead of going straight to login.
     */
    private void onUpdateCheckLoginResult(Boolean result) {
        if (!requestPermissionIfNeeded(permissionLauncher, false)) {
            goToLogin();
        }
    }

    /**
     * Same as onUpdateCheckLoginResult, except that the direct path opens MainActivity.
     */
    private void onUpdateCheckMainResult(Boolean result) {
        if (!requestPermissionIfNeeded(permissionLauncher, false)) {
            goToMain();
        }
    }

    /**
     * Static, so it holds no reference to the activity. If encoding throws, the stack trace is
     * printed and no device id is set.
     */
    private static void onInstanceIdComplete(Task<String> task) {

        if (!task.isSuccessful()) {
            Log.w("Firebase-getInstanceID", "Fetching InstanceID failed", task.getException());
            return;
        }

        // Get new Instance ID token
        String deviceId = task.getResult();


        try {
            deviceId = DeviceIdHelper.encode(deviceId);
            HttpRequester.setDeviceId(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The grant flag is ignored, so navigation continues whether the permission was granted or
     * denied.
     */
    private void onPermissionResult(Boolean granted) {
        checkInstanceAndNavigate();
    }

    @Override
    public void showProgress(boolean refresh) {
    }

    /**
     * Handled as a sign-out through handleUrlAction, with no user passed.
     */
    @Override
    public void onCookiesCleanup() {
        handleUrlAction(null, false, "signout");
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Main path: the update check runs first, then either a permission request or MainActivity
     * through onUpdateCheckMainResult.
     */
    @Override
    public void onLoading() {
        checkAppUpdate( SplashActivity.this::onUpdateCheckMainResult);
    }

    @Override
    public void showFragment(Fragment fragment) {
    }

    /**
     * Offers retry or exit: the first action re-requests instance info with this activity as
     * callback, and the second closes the splash.
     */
    @Override
    public void onEmpty() {
        Runnable firstAction = new Runnable() {
            @Override
            public void run() {
                HttpRequester.requestInstanceInfo(SplashActivity.this);
            }
        };

        Runnable secondAction = new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        };

        DialogUtils.showConfirmDialog(SplashActivity.this, instance, getString(R.string.error), getString(R.string.general_fail_try_again), firstAction, secondAction, true, true);
    }

    @Override
    public void onError() {

    }

    /**
     * Handles both request types this activity makes. An Instance is stored app-wide before
     * checkInstanceAndNavigate runs, and that method then reads the app-wide currentInstanceInfo.
     * A Home opens main when it has at least one media, and login when medias is null or empty.
     * Unsuccessful responses are ignored here.
     */
    @Override
    public void onResponse(Call call, Response response) {

        Log.d("ResponseInstance", response.toString());

        if (response.isSuccessful()) {
            if (response.body() instanceof Instance) {
                instance = (Instance) response.body();
                EitvApplication.getApplication().setInstance(this.instance);
                checkInstanceAndNavigate();
            }
            if (response.body() instanceof Home) {// go to main screen launcher
                LinkedList<MediaInfo> medias = ((Home) response.body()).medias;
                if (medias != null && medias.size() > 0) {
                    goToMain();
                } else {
                    goToLogin();   //go to log in screen
                }

            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();

        // Offline covers both a NoConnectivityException and HttpRequester reporting no connection;
        // only then is the cached session tried.
        if (t instanceof NoConnectivityException || !HttpRequester.isOnline()) {

            // offline: continue with the cached session if there is one
            SessionCache cache = SessionCache.load();
            // With a cached session, its instance and the cached user's language are restored and
            // MainActivity opens without the server; with no cache, control falls through to the
            // retry dialog.
            if (cache != null) {
                EitvApplication.getApplication().setInstance(cache.instance);
                EitvApplication.currentInstanceInfo.language = cache.user.userInfo.language;

                goToMain();
                return;
            }
        }

        // Same retry-or-exit choice as onEmpty; instance may still be null here if no Instance has
        // arrived.
        Runnable firstAction = new Runnable() {
            @Override
            public void run() {
                HttpRequester.requestInstanceInfo(SplashActivity.this);
            }
        };

        Runnable secondAction = new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        };

        DialogUtils.showConfirmDialog(SplashActivity.this, instance, getString(R.string.error), getString(R.string.general_fail_try_again), firstAction, secondAction, true, true);
    }


    @Override
    public void reloadData() {
    }

    /**
     * Stores the instance and themes the progress bar, but does not navigate. The instance
     * language is used when there are cookies or no saved language; otherwise the saved language
     * is used. Example: no cookies and a saved language gives the saved language.
     */
    @Override
    public void onInstanceChanged(Instance instance) {
        this.instance = instance;

        if (instance != null) {
            ThemeUtils.styleProgressBar(mProgressBar, instance);
            mProgressBar.setVisibility(View.VISIBLE);
            applyLanguage(HttpRequester.haveCookies() || getSavedLanguage() == null ? EitvApplication.currentInstanceInfo.language : getSavedLanguage());
        }
    }

    /**
     * Login path: the update check runs first, then either a permission request or LoginActivity.
     */
    @Override
    public void onDismiss() {
        checkAppUpdate(SplashActivity.this::onUpdateCheckLoginResult);
    }


    /**
     * Shows the update prompt at most once while the application's session flag stays set. The
     * callback runs at once when there is no instance, when isAppOutOfDate(200045) is false, or
     * when the flag is already set.
     */
    public void checkAppUpdate(ResultCallback<Boolean> callback) {

        if (instance == null) {
            callback.onResult(true);
            return;
        }

        if (!instance.instanceInfo.isAppOutOfDate(200045) || EitvApplication.getApplication().isSessionFlag()) {
            callback.onResult(true);
            return;
        }

        // The flag is set before the dialog, so later checks skip the prompt and go straight to
        // their callbacks.
        EitvApplication.getApplication().setSessionFlag(true);

        // Opens the store page for this package in a new task. The callback runs only if no
        // activity can handle the intent, so after a successful launch the splash does not
        // navigate from here.
        Runnable openStoreAction = new Runnable() {
            @Override
            public void run() {
                try {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(storeIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    callback.onResult(true);
                }
            }
        };

        // The continue button goes on with navigation through the same callback.
        Runnable continueAction = new Runnable() {
            @Override
            public void run() {
                callback.onResult(true);
            }
        };

        DialogUtils.showConfirmDialog(SplashActivity.this, instance, getString(R.string.update_available), getString(R.string.update_app_message), openStoreAction, continueAction, true, true);
    }

}
