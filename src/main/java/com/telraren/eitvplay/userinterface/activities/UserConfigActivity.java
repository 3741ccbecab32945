/*
 * Shows the signed-in user's profile and the sections reached from it, and acts as the callback
 * for every request it makes. onCreate themes the views from the current Instance and requests the
 * User. The User response caches the session, applies the user's language and adds
 * ProfileFragment, then may open achievements or subscriptions from intent extras. Section clicks
 * show the progress bar and fire a request, and onResponse routes the typed response body to the
 * matching show method. The caller receives code 4100 with a url extra for a sign-out or a
 * channel, and 4200 after a profile edit. pendingReload decides whether an Instance response
 * returns to main or reloads the user.
 */
package com.telraren.eitvplay.userinterface.activities;

import achievement.AccountActionListener;
import achievement.CertificateDownloader;
import achievement.OnAchievementClickListener;
import achievement.ProfileFragment;
import achievement.SocialLoginListener;
import achievement.SubscriptionActionListener;
import achievement.TvodActionListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.DonationsList;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Leaderboards;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.Subscriptions;
import com.telraren.eitvcloudapi.model.TvOdInfoList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import app.channel.ChannelSelectListener;

import configuration.SessionCache;

import base.BaseActivity;

import dialogs.DialogUtils;

import base.BaseContentFragment;

import achievement.SettingsListener;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import java.util.LinkedList;
import java.util.List;

public class UserConfigActivity extends BaseActivity implements Callback, ChannelSelectListener, ProfileFragment.ProfileListener,
        SubscriptionActionListener, TvodActionListener, OnAchievementClickListener,
        CertificateDownloader, SocialLoginListener, AccountActionListener, SettingsListener {

    /**
     * Set by onReloadRequested; the next Instance response then calls returnToMain instead of
     * reloading the user.
     */
    private boolean pendingReload = false;

    /**
     * Null until the User response arrives; the section click handlers dereference it, so they
     * rely on the profile having been shown.
     */
    private User user;
    private Instance instance;
    private Toolbar toolbar;
    private AppCompatImageButton backButton;
    private AppCompatImageView actionBarImage;
    private LinearLayout mainLayout;
    private ProgressBar progressBar;

    /**
     * Adds, rather than replaces, a ProfileFragment on the profile container, so a second User
     * response stacks another one unless clearFragments ran first, as onProfileEdited does.
     * commitAllowingStateLoss lets the commit go through when the response arrives after the
     * activity state is saved.
     */
    private void showProfileFragment() {
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setInstance(instance);
        profileFragment.setUser(user);
        profileFragment.setListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.profile_fragments_layout, profileFragment);
        transaction.setPrimaryNavigationFragment(profileFragment);

        transaction.commitAllowingStateLoss();
    }

    /**
     * Section screens replace the container and go on the back stack, so Back returns to the
     * profile. commit() throws once state is saved; that exception is printed and the fragment is
     * not shown.
     */
    @Override
    public void showFragment(Fragment fragment) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.profile_fragments_layout, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_configs_layout);
        // Taken from the application, so the views can be themed before any request returns.
        instance = EitvApplication.getApplication().getCurrentInstance();
        mainLayout = findViewById(R.id.profile_main_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View actionBarLayout = actionBar.getCustomView();
            actionBarImage = actionBarLayout.findViewById(R.id.action_bar_image);
            actionBarImage.setOnClickListener(this::returnToMain);
        }
        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.profile_progressbar);
        // Stays visible until onResponse or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);

        bindInstanceViews(instance);

        // The User response builds the profile screen.
        HttpRequester.requestUser(this);
    }

    public void bindInstanceViews(Instance instance) {

        ThemeUtils.applyToolbarStyle(toolbar, instance);
        ThemeUtils.applyBackButtonStyle(backButton, instance);
        ThemeUtils.styleLayout(mainLayout, instance);
        ThemeUtils.styleProgressBar(progressBar, instance);
    }

    /**
     * With progressBar cleared, showProgress does nothing for responses that arrive after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;

        user = null;
        progressBar = null;
    }

    /**
     * Returns to the caller with result code 4100, the signout url and the userDeleted flag, then
     * closes.
     */
    @Override
    public void onSignOut() {
        Intent logoutIntent = new Intent();
        logoutIntent.putExtra("url", "signout");
        logoutIntent.putExtra("userDeleted", userDeleted);
        setResult(4100, logoutIntent);
        finish();
    }

    /**
     * The progress bar stays visible, because onResponse returns before hiding it when a reload is
     * pending.
     */
    @Override
    public void onReloadRequested() {
        // the instance response returns to the main screen
        pendingReload = true;
        showProgress(true);
        HttpRequester.requestInstanceInfo(this);
    }

    @Override
    public void onLoginClick() {
        showLogin(null, this, instance, user);
    }

    @Override
    public void onTermsOfServiceClick() {
        //Show terms of service
        DialogUtils.showTermsOfServiceSimple(this, instance);
    }

    @Override
    public void onPrivacyPolicyClick() {
        //Show Privacy policy
        DialogUtils.showPrivacyPolicy(this, instance);
    }

    @Override
    public void onChannelsClick() {
        // Opens the user's channel list with this activity as listener, so a pick comes back
        // through onChannelSelected.
        showUserChannels(user.channelsIds, instance, user, this, true);
    }

    @Override
    public void onSettingsClick() {
        showSettings(this, user);
    }

    @Override
    public void onAchievementsClick() {
        // A new list is built from the user's achievements, so the user's own list is not passed
        // on.
        showAchievements(new LinkedList<>(user.achievements), this, instance, user);
    }

    @Override
    public void onTvodsClick() {
        // Requests page 1 of the user's TVODs; the TvOdInfoList response is shown by showTvods.
        showProgress(true);
        HttpRequester.requestTvOdsUser(this, user.userInfo.id, 1, false);
    }

    @Override
    public void onLeaderboardsClick() {
    //Leaderboards
        showProgress(true);
        // The Leaderboards response is shown by showLeaderboards.
        HttpRequester.requestLeaderboards(this, 1);
    }

    @Override
    public void onSubscriptionsClick() {
        showProgress(true);
        // Requests page 1 of the user's subscriptions; the Subscriptions response is shown by
        // showSubscriptions.
        HttpRequester.requestUserSubscriptions(this, user.userInfo.id, 1, false);

    }

    @Override
    public void onDonationsClick() {
        showProgress(true);
        // The DonationsList response is shown by showDonations.
        HttpRequester.requestUserDonations(this, user.userInfo.id, 1);
    }

    @Override
    public void onSubChannelMediaSelected(SubChannel subChannelInfo, MediaInfo mediaInfo, boolean byAutologin) {
        //not applicable
    }

    @Override
    public void onSubChannelSelected(SubChannel subChannelInfo, boolean byAutologin) {
    }

    @Override
    public void reloadData() {

    }

    @Override
    public void showProgress(boolean refresh) {
        // The null check covers responses arriving after onDestroy has cleared the field.
        if (progressBar != null) {
            progressBar.setVisibility(refresh ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCookiesCleanup() {
        // Signs out through handleUrlAction, passing the current user.
        handleUrlAction(user, false, "signout");
    }

    /**
     * Returns to the caller with code 4100 and a url built from the channel id; for example, id 42
     * gives channels/42.
     */
    @Override
    public void onChannelSelected(ChannelInfo channelInfo, boolean byAutologin) {
        String url = "channels/" + channelInfo.id;

        Intent changeChannelIntent = new Intent();
        changeChannelIntent.putExtra("url", url);
        setResult(4100, changeChannelIntent);
        finish();

    }

    @Override
    public void onLoginStart() {
    }

    @Override
    public void onSocialUserData(SocialUserData socialUserData) {
    }

    @Override
    public void onLoginError(String errorMessage) {
    }

    @Override
    public void onLoginCancel() {
    }

    /**
     * Result 4200 is set at once, so the caller receives it however this screen is left. The
     * confirm action pops the edit screen, removes the fragments and re-requests the Instance.
     * Because pendingReload is false, that response applies the language and requests the User
     * again, which rebuilds the profile.
     */
    @Override
    public void onProfileEdited() {
        Runnable confirmAction = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
                //reload data
                clearFragments();
                showProgress(true);
                HttpRequester.requestInstanceInfo(UserConfigActivity.this);
            }
        };
        setResult(4200);
        DialogUtils.showConfirmDialog(this, instance, "", getString(R.string.edit_success), confirmAction, null, false, false);
    }


    @Override
    public void onAccountDeleted() {
        // userDeleted is set before onSignOut, so the sign-out result carries it.
        userDeleted = true;
        onSignOut();
    }

    @Override
    public void onDownloadRequested(String description, String filePrefix, String id, String url) {
        // A request made while downloadInProgress is true is dropped.
        if (!downloadInProgress) {
            download(description, filePrefix, id, url);
        }
    }

    @Override
    public void onViewTvod(String id, String collection, String type) {
        openMedia(id, collection, type, instance, user);
    }

    @Override
    public void onViewClick(String userGroupId) {
        openUserGroup(userGroupId, instance, user);
    }

    @Override
    public void onInfoTvod(String tvodId) {
        showProgress(true);
        showTvodOptions(tvodId, instance, user);

    }


    @Override
    public void onInfoClick(String userGroupId) {
        showPlanSubscription(userGroupId, instance, user);

    }

    @Override
    public void onAchievementClick(Achievement achievement) {
        showAchievement(achievement, null, this, instance, user);
    }

    /**
     * Results with code 1000 and result 1100 are forwarded to every attached fragment, and
     * BaseContentFragment instances are then refreshed; other codes only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // refresh the shown content fragments when returning from playback
        if (requestCode == 1000) {
            if (resultCode == 1100) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        f.onActivityResult(requestCode, resultCode, data); // the list of subscriptions goes
                        if (f instanceof BaseContentFragment) {
                            ((BaseContentFragment) f).refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * With an empty back stack the activity finishes, and the following popBackStack has nothing
     * to pop; otherwise the top section is popped, which returns to the profile.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            finish();
        }
        fm.popBackStack();
    }

    /**
     * Dispatches on the body type, because one callback serves every request. Each path except a
     * pending reload ends by hiding the progress bar, and unsuccessful responses only hide it.
     */
    @Override
    public void onResponse(Call call, Response response) {

        if (response.isSuccessful()) {
            if (response.body() instanceof Instance) {
                instance = ((Instance) response.body());
                EitvApplication.getApplication().setInstance(instance);

                // With a pending reload the screen leaves for main. Otherwise the instance
                // language is applied and the User is reloaded, and the user's language then takes
                // over.
                if (pendingReload) {
                    returnToMain(null);
                    return;
                } else {
                    applyLanguage(EitvApplication.currentInstanceInfo.language);

                    HttpRequester.requestUser(this);
                }

            }
            if (response.body() instanceof User) {
                user = ((User) response.body());
                // The session is cached with the current instance; SplashActivity restores this
                // cache when offline.
                SessionCache.save(instance, user);
                applyLanguage(user.userInfo.language);

                showProfileFragment();

                // Intent extras can open a section directly: achievements true opens achievements,
                // and section "subscriptions" opens subscriptions. Both checks run on each User
                // response.
                if (getIntent().getBooleanExtra("achievements", false)) {
                    onAchievementsClick();
                }

                String section = getIntent().getStringExtra("section");
                if (section != null && section.equals("subscriptions")) {
                    onSubscriptionsClick();
                }

            }
            if (response.body() instanceof Leaderboards) {
                showLeaderboards(((Leaderboards) response.body()), instance);
            }

            if (response.body() instanceof Subscriptions) {
                showSubscriptions(((Subscriptions) response.body()), this, instance, user);
            }

            if (response.body() instanceof TvOdInfoList) {
                showTvods(((TvOdInfoList) response.body()), this, instance, user);
            }
            if (response.body() instanceof DonationsList) {
                showDonations(((DonationsList) response.body()), instance, user);
            }
        }
        showProgress(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Any failure hides the progress bar and shows a generic error; nothing is retried.
        showProgress(false);
        DialogUtils.showErrorDialog(this, instance, getString(R.string.error_try_again_later));
    }

}
