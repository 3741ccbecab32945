/*
 * Shows one user group and handles navigation from its content. The group comes from the
 * userGroupInfo intent extra or, when that is absent, is fetched by the userGroupId extra. Either
 * way, UserGroupFragment is added with this activity as its channel, group and html listener.
 * Channel, category and group requests return to onResponse, which plays or shows a channel, shows
 * a category, or rebuilds the fragment. channelFlag carries byAutologin from onChannelSelected to
 * the Channel response. The caller gets code 1100 after the group reloads on return from playback,
 * and 1200 with a url extra when a link is chosen.
 */
package com.telraren.eitvplay.userinterface.activities;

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

import app.usergroup.UserGroupFragment;
import app.usergroup.UserGroupListener;
import app.usergroup.UserGroupListenerHelper;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.UserGroup;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.pages.SliderItem;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

import app.category.CategoryClickListener;

import app.channel.ChannelSelectListener;

import base.BaseActivity;

import dialogs.DialogUtils;

import ui.callbacks.MediaSliderListener;
import ui.callbacks.SliderItems;

import webview.HtmlListener;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class UserGroupActivity extends BaseActivity implements ChannelSelectListener, UserGroupListener, MediaSliderListener, CategoryClickListener, HtmlListener, Callback {

    /**
     * Null until supplied by the intent or a UserGroup response; it is passed to lock checks and
     * its id is used to reload the group.
     */
    private UserGroupInfo userGroupInfo;
    private User user;
    private Instance instance;
    private Toolbar toolbar;
    private AppCompatImageButton backButton;
    private AppCompatImageView actionBarImage;
    private LinearLayout mainLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group_layout);
        instance = EitvApplication.getApplication().getCurrentInstance();
        // May be null; onMediaSelected treats a null user as not logged in for private media.
        user = ((User) getIntent().getSerializableExtra("user"));

        userGroupInfo = (UserGroupInfo) getIntent().getSerializableExtra("userGroupInfo");

        mainLayout = findViewById(R.id.user_group_main_layout);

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

        progressBar = findViewById(R.id.user_group_progress);
        bindInstanceViews(instance);

        // Without group info, page 1 of the group is requested by id and the response shows it;
        // with group info, content is shown at once.
        if (userGroupInfo == null) {
            HttpRequester.requestUserGroup(this, getIntent().getStringExtra("userGroupId"), 1);
        } else {
            if (savedInstanceState != null) clearFragments(); // recreated: the restored fragment lost its group
            showContent();
        }

    }


    public void bindInstanceViews(Instance instance) {
        ThemeUtils.applyToolbarStyle(toolbar, instance);
        ThemeUtils.applyBackButtonStyle(backButton, instance);
        ThemeUtils.styleLayout(mainLayout, instance);
        ThemeUtils.styleProgressBar(progressBar, instance);
    }

    /**
     * Reloads by the group's id and sets 1100, so the caller also learns that playback ended.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload the group when returning from playback
        if (requestCode == 1000) {
            if (resultCode == 1100) {
                showProgress(true);
                HttpRequester.requestUserGroup(this, userGroupInfo.id, 1);
                setResult(1100);
            }
        }
    }

    @Override
    public void reloadData() {

    }

    /**
     * Wires the fragment to this activity, so its selections arrive in the listener methods below;
     * commitAllowingStateLoss lets the commit go through when a response arrives after state is
     * saved.
     */
    private void showUserGroupFragment() {
        UserGroupFragment userGroupFragment = new UserGroupFragment();
        userGroupFragment.setUserGroupInfo(userGroupInfo);
        userGroupFragment.setInstance(instance);
        userGroupFragment.setUser(user);
        userGroupFragment.setChannelListener(this);
        userGroupFragment.setUserGroupListener(this);
        userGroupFragment.setHtmlListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.user_group_main_layout, userGroupFragment);
        transaction.setPrimaryNavigationFragment(userGroupFragment);

        transaction.commitAllowingStateLoss();
    }

    private void showContent() {
        showUserGroupFragment();
        // Hides the progress bar shown while the group was loading.
        showProgress(false);
    }

    @Override
    public void onChannelSelected(ChannelInfo channelInfo, boolean byAutologin) {
        // get channel info
        showProgress(true);
        // Kept for the Channel response, which passes it to showChannel.
        channelFlag = byAutologin;
        HttpRequester.requestChannel(this, channelInfo.id, 1, 1, byAutologin);
    }

    @Override
    public void onSubChannelSelected(SubChannel subChannelInfo, boolean byAutologin) {
        showProgress(true);
        openSubChannel(subChannelInfo, instance, user, this);
    }

    /**
     * byAutologin from the last onChannelSelected call.
     */
    private boolean channelFlag;


    @Override
    public void onSubChannelMediaSelected(SubChannel subChannel, MediaInfo mediaInfo, boolean byAutologin) {

        openSubChannelMedia(subChannel, instance, user, mediaInfo, byAutologin);
    }

    @Override
    public void onSubscriptionRequired() {
        UserGroupListenerHelper.notifySubscriptionRequired(this);
    }

    @Override
    public void onMediaSelected(MediaInfo mediaInfo) {
        // if mediaInfo.security == "private" && user == null show login alert
        if (mediaInfo.security.equals("private") && user == null) {
            showAlert(instance, getString(R.string.private_media), getString(R.string.need_login), null, null, null);
        } else {
            showProgress(true);
            openMedia(mediaInfo.id, mediaInfo.collection, mediaInfo.type, instance, user);
        }
    }

    @Override
    public void onSliderItemSelected(SliderItem sliderItem) {
        SliderItems.bindSliderItem(this, sliderItem);
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
        showProgress(true);
        HttpRequester.requestCategory(this, categoryInfo.id, 1);
    }

    @Override
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The new screen replaces the group fragment and goes on the back stack, so Back returns
        // to the group.
        fragmentManager.beginTransaction()
                .replace(R.id.user_group_main_layout, fragment)
                .addToBackStack(null)
                .commit();

        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTitleChanged(String groupTitle) {

    }

    @Override
    public void onPlanSelected(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem) {
        showProgress(true);
        openPlan(userGroupInfo, instance, user);
    }

    @Override
    public void onUrlSelected(String url) {
        // Returns the url to the caller with code 1200 and closes this screen.
        Intent urlIntent = new Intent();
        urlIntent.putExtra("url", url);
        setResult(1200, urlIntent);
        finish();  // close usergroup activity
    }

    @Override
    public void onPlanSubscribe(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem planItem) {
        subscribeToPlan(userGroupInfo, planItem, instance, user, false);
    }

    @Override
    public void showProgress(boolean refresh) {
        // No null check; progressBar is assigned in onCreate before anything can call this.
        progressBar.setVisibility(refresh ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCookiesCleanup() {
        handleUrlAction(user, false, "signout");
    }

    /**
     * The progress bar is hidden first for every response. A live linear channel that
     * isMediaLocked reports unlocked plays directly; locked live channels and non-live channels
     * open the channel screen. Example: live_linear true with a lock gives showChannel. For a
     * UserGroup, fragments are cleared before showing, so the old fragment is not left under the
     * new one.
     */
    @Override
    public void onResponse(Call call, Response response) {
        showProgress(false);

        if (response.isSuccessful()) {
            if (response.body() instanceof Channel) {
                Channel specificChannel = (Channel) response.body();
                ChannelInfo specificChannelInfo = specificChannel.channelInfo;
                // live channels without restriction are played directly
                if (specificChannelInfo.live_linear) {
                    if (!CurrencyFormatter.isMediaLocked(specificChannel.restricted, true, specificChannelInfo.security, user, userGroupInfo)) {
                        playLiveChannel(specificChannel, instance, user);
                    } else {
                        showChannel(specificChannel, channelFlag, instance, user, this, this, this, userGroupInfo);
                    }
                } else {
                    showChannel(specificChannel, channelFlag, instance, user, this, this, this, userGroupInfo);
                }
            }
            if (response.body() instanceof Category) {
                showCategory(((Category) response.body()), instance, this, null);
            }
            if (response.body() instanceof UserGroup) {
                this.userGroupInfo = ((UserGroup) response.body()).userGroupInfo;

                clearFragments();

                showContent();
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Any failure hides the progress bar and shows a generic error; nothing is retried.
        showProgress(false);
        DialogUtils.showErrorDialog(this, instance, getString(R.string.error_try_again_later));
    }
}
