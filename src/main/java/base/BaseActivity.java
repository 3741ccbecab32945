package base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;

import downloads.DownloadListener;
import downloads.DownloadManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;
import com.telraren.eitvcloudapi.network.utils.EmptyCallback;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import java.util.Locale;

import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.pages.Page;
import com.telraren.eitvplay.userinterface.pages.ComponentsPageActivity;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.category.CategoryBarFragment;
import app.category.CategoryDetailFragment;
import app.channel.ChannelDetailFragment;
import app.channel.ChannelSelectListener;
import app.channel.SubChannelDetailFragment;
import dialogs.DialogUtils;
import ui.callbacks.MediaResultListener;
import ui.callbacks.MediaSliderListener;
import webview.HtmlListener;
import configuration.SessionCache;
import retrofit2.Call;
import android.content.ActivityNotFoundException;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TvOdInfoList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import achievement.AchievementDetailFragment;
import achievement.AchievementListFragment;
import achievement.CertificateDownloader;
import achievement.DonationsFragment;
import achievement.LeaderboardsFragment;
import achievement.OnAchievementClickListener;
import achievement.SocialLoginListener;
import achievement.SubscriptionActionListener;
import achievement.SubscriptionsFragment;
import achievement.TvodActionListener;
import achievement.TvodsFragment;
import app.channel.ChannelListFragment;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;
import achievement.SettingsFragment;
import achievement.SettingsListener;

/**
 * Base das telas do app: sessao, idioma, permissoes e navegacao entre as telas
 */
public abstract class BaseActivity extends AppCompatActivity implements CookiesCleanupListener {

    /**
     * The one preferences file of the app: it holds "language" and
     * "notification_permission_asked".
     */
    public static final String PREFS_NAME = "centuryplay_shared_prefs";

    protected Call pendingCall;

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen takes the cookies cleanup listener back when it comes to the front, so only
        // the screen on top is told.
        HttpRequester.setCookiesCleanupListener(this);
    }

    /**
     * These do nothing here. Every show... method below hands its fragment to showFragment, so a
     * screen that does not override it shows none of them.
     */
    public void showProgress(boolean refresh) {
    }

    public void showFragment(Fragment fragment) {
    }

    public void reloadData() {
    }

    public String getSavedLanguage() {
        // This is null until applyLanguage has saved a language.
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("language", null);
    }

    public void applyLanguage(String language) {
        // A null or empty language changes nothing, not even the saved value.
        if (language == null || language.isEmpty()) return;
        // The language is saved first, so getSavedLanguage returns it on the next start.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("language", language).apply();
        HttpRequester.setAppLanguage(language);
        Locale locale = new Locale(language);
        // The default locale is for the whole process. The configuration change only reaches
        // resources loaded after it, and text already on screen stays as it was.
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Pede a permissao de notificacoes uma vez (ou sempre, com force)
     *
     * @return true quando o pedido foi feito e o resultado chega ao launcher
     */
    public boolean requestPermissionIfNeeded(ActivityResultLauncher<String> launcher, boolean force) {
        // Below Android 13 there is no notification permission to ask for. A false return means no
        // result will reach the launcher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Without force the user is asked once per install, even after a denial.
        if (!force && prefs.getBoolean("notification_permission_asked", false)) {
            return false;
        }
        // The flag is set before launching, so a second call made before the answer does not ask
        // again.
        prefs.edit().putBoolean("notification_permission_asked", true).apply();
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
        return true;
    }

    /**
     * Executa uma acao do app dada por url ("signout", ...)
     */
    public void handleUrlAction(User user, boolean userDeleted, String url) {
        if ("signout".equals(url)) {
            // The local user and cache are dropped before the server call, so nothing uses the old
            // session while it is pending.
            EitvApplication.getApplication().setUser(null);
            SessionCache.clear();
            // the app starts again once the server has ended the session (its answer takes the cookies)
            EmptyCallback restart = new EmptyCallback() {
                @Override
                public void onResponse(Call call, Response response) {
                    Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
                    // The splash starts a new task and drops every screen of the old session from
                    // the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A failed logout restarts too, so the user is always signed out locally.
                    // onResponse reads neither argument, so the nulls are fine.
                    onResponse(call, null);
                }
            };
            // A deleted user has no session left on the server. Only the local cookies are
            // cleared, and the restart runs at once.
            if (!userDeleted) {
                HttpRequester.logout(restart);
            } else {
                HttpRequester.clearCookies();
                restart.onResponse(null, null);
            }
        } else if (url != null && url.startsWith("channels/") && this instanceof ChannelSelectListener) {
            ChannelInfo channelInfo = new ChannelInfo();
            // "channels/abc" gives the id "abc"; only the id is set on the ChannelInfo. A url
            // matching none of these branches, or a null url, does nothing.
            channelInfo.id = url.substring("channels/".length());
            ((ChannelSelectListener) this).onChannelSelected(channelInfo, true);
        } else if (url != null && url.startsWith("http")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void returnToMain(View view) {
        finish();
    }

    /** Plays a media (its details load in the player screen) */
    public void openMedia(MediaInfo media, Instance instance, User user) {
        // The class is named by a string, so renaming the player activity is not caught at compile
        // time.
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.player.EitvPlayerActivity");
        intent.putExtra("media_info", media);
        // with no connection, a downloaded media plays from its files
        intent.putExtra("offline", !HttpRequester.isOnline() && DownloadManager.getInstance().isDownloaded(media.collection, media.id));
        startActivity(intent);
    }

    /** Plays a live channel (the program on air, or the channel's stream) */
    public void playLiveChannel(Channel channel, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.player.EitvPlayerActivity");
        intent.putExtra("channel_info", channel);
        startActivity(intent);
    }

    /** The purchase (rental) of a TVOD media; result 2100 when it was paid */
    public void openTvodPurchase(MediaInfo media, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.SubscribeActivity");
        intent.putExtra("user", user);
        intent.putExtra("mediaInfo", media);
        startActivityForResult(intent, 2000);
    }

    /** A quiz, answered in the app (QuizActivity); its result (5000: 5100 passed, 5200 not) hands back the id as "userObj" */
    public void openQuiz(Instance instance, User user, String quizId, String collection, String id, boolean cancellation) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.QuizActivity");
        intent.putExtra("user", user);
        intent.putExtra("quizId", quizId);
        // The id travels as "userObj" and comes back under the same key with the quiz result.
        intent.putExtra("userObj", id);
        startActivityForResult(intent, 5000);
    }

    /** A page of the server in the web screen; a link chosen there comes back as result 3100 with "url" */
    public void openFullscreenWebView(String url, Instance instance) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.html.WebViewActivity");
        intent.putExtra("url", url);
        startActivityForResult(intent, 6000);
    }

    /**
     * An empty array counts as granted.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Lets go of the images and views of a screen that is going away */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // This clears the drawable's reference back to the view, so the drawable no longer
            // keeps the view alive.
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because it does not support removeAllViews.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are unbound before removeAllViews, which leaves the child count at 0.
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /** A media's download was asked for: DownloadManager saves it for offline playback (errors in the error dialog); the screen is told it started */
    public void startDownload(DownloadInfo downloadInfo, Instance instance, User user) {
        // The listener is told as soon as download() returns; errors only reach the dialog.
        DownloadManager.getInstance().download(downloadInfo, error -> showMessageDialog(instance, error.getMessage()));
        if (this instanceof DownloadListener) {
            ((DownloadListener) this).onDownloadStarted(downloadInfo);
        }
    }

    // plans and subscriptions (SubscribeActivity; request 1000, result 1100 when the group changed)
    public void openPlan(UserGroupInfo userGroupInfo, Instance instance, User user) {
        subscribeToPlan(userGroupInfo, null, instance, user, false);
    }

    public void subscribeToPlan(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem plan, Instance instance, User user, boolean isUserConfig) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.SubscribeActivity");
        intent.putExtra("user", user);
        intent.putExtra("userGroupInfo", userGroupInfo);
        // Without a plan, no "selectedPlan" extra is sent.
        if (plan != null) intent.putExtra("selectedPlan", plan);
        intent.putExtra("isUserConfig", isUserConfig);
        // from the account's subscriptions the saved card can be changed
        intent.putExtra("showChangeCardButton", isUserConfig);
        // Request 1000 is shared with openUserGroup, showPlanSubscription and showTvodOptions, so
        // a result cannot tell them apart by its code.
        startActivityForResult(intent, 1000);
    }

    /** A channel's page (info, quizzes, medias, sub-channels), handed to the screen's showFragment */
    public void showChannel(Channel channel, boolean allowRestricted, Instance instance, User user, ChannelSelectListener channelListener,
                            MediaSliderListener mediaListener, HtmlListener htmlListener, UserGroupInfo userGroup) {
        ChannelDetailFragment fragment = new ChannelDetailFragment();
        fragment.setChannel(channel);
        fragment.setAllowRestricted(allowRestricted);
        fragment.setUser(user);
        fragment.setSubChannelListener(channelListener);
        fragment.setMediaListener(mediaListener);
        fragment.setHtmlListener(htmlListener);
        fragment.setUserGroup(userGroup);
        showFragment(fragment);
    }

    /** A category's medias, paged; the menu bar (if any) marks the category while it is shown */
    public void showCategory(Category category, Instance instance, MediaSliderListener mediaListener, CategoryBarFragment menuBar) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        fragment.setInstance(instance);
        fragment.setCategory(category);
        fragment.setMediaListener(mediaListener);
        // menuBar may be null.
        fragment.setListener(menuBar);
        showFragment(fragment);
    }

    /** Plays a media known by id (the player loads its details) */
    public void openMedia(String id, String collection, String type, Instance instance, User user) {
        // Only id, collection and type are set on the media.
        MediaInfo media = new MediaInfo();
        media.id = id;
        media.collection = collection;
        media.type = type;
        openMedia(media, instance, user);
    }

    /** A media chosen in a list: a page of components opens in its own screen, anything else in the player */
    public void openContent(MediaInfo media, Instance instance, User user) {
        // Constants go first, so a null type or page_type falls through to the player.
        if ("page".equals(media.type) && Page.TYPE_COMPONENTS.equals(media.page_type)) {
            Intent intent = new Intent(this, ComponentsPageActivity.class);
            intent.putExtra("media_info", media);
            startActivity(intent);
        } else {
            openMedia(media, instance, user);
        }
    }

    /** A sub-channel's medias as a page; a media chosen there goes back to the listener */
    public void openSubChannel(SubChannel subChannel, Instance instance, User user, ChannelSelectListener listener) {
        SubChannelDetailFragment fragment = new SubChannelDetailFragment();
        fragment.setInstance(instance);
        fragment.setUser(user);
        // subChannel.subChannelInfo must not be null.
        fragment.setTitle(subChannel.subChannelInfo.name);
        fragment.setShowHeader(true);
        fragment.setItems(subChannel.medias);
        fragment.setSubChannel(subChannel);
        fragment.setResultListener(new MediaResultListener() {
            @Override
            public void onMediaResult(MediaInfo info, Object source) {
                // The listener gets the sub-channel itself, not the source the fragment reports.
                listener.onSubChannelMediaSelected(subChannel, info, false);
            }

            @Override
            public void onObjectLoaded(Object object) {
            }
        });
        showFragment(fragment);
    }

    /** A media of a sub-channel: played in the player */
    public void openSubChannelMedia(SubChannel subChannel, Instance instance, User user, MediaInfo media, boolean fromMain) {
        openMedia(media, instance, user);
    }

    /** A message with OK (and Cancel when showCancel) */
    public void showAlert(Instance instance, String title, String message, Runnable okCallback, Runnable cancelCallback, Boolean showCancel) {
        // A null showCancel counts as false.
        DialogUtils.showConfirmDialog(this, instance, title, message, okCallback, cancelCallback, false, Boolean.TRUE.equals(showCancel));
    }

    /** Removes the screen's fragments and their back stack (before its content is shown again) */
    public void clearFragments() {
        FragmentManager manager = getSupportFragmentManager();
        // Everything on the back stack is popped at once. The loop then removes the fragments that
        // were added without the back stack.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        // This does not throw after the state was saved, but the removal may be lost if that state
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    protected boolean userDeleted;
    /**
     * This is true from a download() call until its answer or its failure.
     */
    protected boolean downloadInProgress;


    // Hooks, no-ops here (components page, account screens)
    public void onFragmentAttached(Fragment fragment) {
    }

    public void onNetworkStateChanged(boolean connected) {
    }

    public void onSessionExpired() {
    }

    public void onReload() {
    }

    public void showMessageDialog(Instance instance, String message) {
        // instance may be null; download() passes null.
        DialogUtils.showErrorDialog(this, instance, message);
    }

    /** The content of a subscribed plan (its user group screen) */
    public void openUserGroup(String userGroupId, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.UserGroupActivity");
        intent.putExtra("user", user);
        intent.putExtra("userGroupId", userGroupId);
        startActivityForResult(intent, 1000);
    }

    /** The state of a subscription to a plan: invoices, card, cancellation (SubscribeActivity) */
    public void showPlanSubscription(String userGroupId, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.SubscribeActivity");
        intent.putExtra("user", user);
        intent.putExtra("userGroupId", userGroupId);
        intent.putExtra("isUserConfig", true);
        intent.putExtra("showChangeCardButton", true);
        startActivityForResult(intent, 1000);
    }

    /** The state of a rental or purchase (SubscribeActivity) */
    public void showTvodOptions(String tvodId, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.SubscribeActivity");
        intent.putExtra("user", user);
        intent.putExtra("tvodId", tvodId);
        intent.putExtra("isUserConfig", true);
        startActivityForResult(intent, 1000);
        // Hides the progress view of screens that override showProgress.
        showProgress(false);
    }

    /** Sign in (a guest's profile) */
    public void showLogin(String message, SocialLoginListener listener, Instance instance, User user) {
        startActivity(new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.LoginActivity"));
    }

    /** The channels the user follows */
    public void showUserChannels(LinkedList<String> channelIds, Instance instance, User user, ChannelSelectListener listener, boolean hideFollow) {
        ChannelListFragment fragment = new ChannelListFragment();
        fragment.setInstance(instance);
        fragment.setUser(user);
        fragment.setChannelIds(channelIds);
        fragment.setChannelListener(listener);
        fragment.setHideFollow(hideFollow);
        showFragment(fragment);
    }

    public void showSettings(SettingsListener listener, User user) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setUser(user);
        fragment.setListener(listener);
        showFragment(fragment);
    }

    /** The user's achievements, the blocked ones after them */
    public void showAchievements(LinkedList<Achievement> achievements, OnAchievementClickListener listener, Instance instance, User user) {
        // The blocked achievements are appended to the caller's list itself, so passing the same
        // list twice adds them twice.
        if (user.achievements_blocked != null) {
            achievements.addAll(user.achievements_blocked);
        }
        AchievementListFragment fragment = new AchievementListFragment();
        fragment.setInstance(instance);
        fragment.setUser(user);
        fragment.setAchievements(achievements);
        fragment.setClickListener(listener);
        showFragment(fragment);
    }

    public void showAchievement(Achievement achievement, HtmlListener htmlListener, CertificateDownloader downloader, Instance instance, User user) {
        AchievementDetailFragment fragment = new AchievementDetailFragment();
        fragment.setUser(user);
        fragment.setAchievement(achievement);
        fragment.setDownloader(downloader);
        fragment.setHtmlListener(htmlListener);
        showFragment(fragment);
    }

    public void showLeaderboards(Leaderboards leaderboards, Instance instance) {
        LeaderboardsFragment fragment = new LeaderboardsFragment();
        fragment.setInstance(instance);
        fragment.setLeaderboards(leaderboards);
        showFragment(fragment);
    }

    public void showSubscriptions(Subscriptions subscriptions, SubscriptionActionListener listener, Instance instance, User user) {
        SubscriptionsFragment fragment = new SubscriptionsFragment();
        fragment.setInstance(instance);
        fragment.setUser(user);
        fragment.setSubscriptions(subscriptions);
        fragment.setListener(listener);
        showFragment(fragment);
    }

    public void showTvods(TvOdInfoList tvods, TvodActionListener listener, Instance instance, User user) {
        TvodsFragment fragment = new TvodsFragment();
        fragment.setInstance(instance);
        fragment.setUser(user);
        fragment.setTvods(tvods);
        fragment.setListener(listener);
        showFragment(fragment);
    }

    public void showDonations(DonationsList donations, Instance instance, User user) {
        DonationsFragment fragment = new DonationsFragment();
        fragment.setInstance(instance);
        fragment.setUser(user);
        fragment.setDonations(donations);
        showFragment(fragment);
    }

    /**
     * Downloads a file of the user's (a certificate, an invoice) with the session into the app's downloads and
     * opens it; one download at a time
     */
    public void download(String description, String filePrefix, String id, String url) {
        // Both callbacks reset the flag, whatever the outcome.
        downloadInProgress = true;
        Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        HttpRequester.downloadFile(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                downloadInProgress = false;
                try {
                    // An answer other than 2xx goes to the error dialog through the catch below.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // A prefix "cert-" and an id "7" give "cert-7.pdf". A file of that name is
                    // overwritten.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filePrefix + id + ".pdf");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The whole body is read into memory before it is written.
                        out.write(((ResponseBody) response.body()).bytes());
                    }
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    // The authority must match the FileProvider declared for this package with the
                    // ".provider" suffix, or getUriForFile throws.
                    view.setDataAndType(FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".provider", file), "application/pdf");
                    // The viewer app can only read the content uri with this grant.
                    view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(view);
                } catch (ActivityNotFoundException e) {
                    // no viewer: the file stays in the downloads
                } catch (Exception e) {
                    // Any other error, such as an I/O error or a missing body, shows the retry
                    // message.
                    showMessageDialog(null, getString(R.string.error_try_again_later));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                downloadInProgress = false;
                showMessageDialog(null, getString(R.string.error_try_again_later));
            }
        }, url);
    }

    /** A page of the server (the PIX payment page...) in the web screen, for a result */
    public void openUrl(String url, int requestCode) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.html.WebViewActivity");
        intent.putExtra("url", url);
        // The request code comes from the caller, so the caller's onActivityResult must check for
        // it.
        startActivityForResult(intent, requestCode);
    }

    /** Lays the screen out again after parts of it were shown or hidden */
    public void refreshLayout() {
        View content = findViewById(android.R.id.content);
        if (content != null) content.requestLayout();
    }

    /** The user signed out from a page shown inside the screen */
    public void onSignOut() {
    }
}
