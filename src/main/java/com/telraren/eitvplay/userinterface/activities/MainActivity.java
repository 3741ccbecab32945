/*
 * Builds the main screen from the current instance: a menu bar of its available menu items and a
 * content area that holds one list at a time. Choosing a menu entry sends a request with this
 * activity as the Retrofit callback, and onResponse uses the body's type to pick which list
 * fragment replaces the content, or to open a channel or category. Taps inside those lists send
 * more requests that also come back through onResponse, while media, sub-channels and plans are
 * opened directly through inherited helpers. Results from other screens and cookie cleanup go to
 * handleUrlAction, and notifications are shown as toasts.
 */
package com.telraren.eitvplay.userinterface.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Category;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.pages.SliderItem;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.notification.firebase.EitvMessagingService;
import com.telraren.eitvplay.notification.firebase.NotificationMessage;

import java.util.ArrayList;
import java.util.List;

import app.category.CategoryBarFragment;
import app.category.CategoryClickListener;
import app.category.CategoryListFragment;
import app.channel.ChannelListFragment;
import app.channel.ChannelSelectListener;
import app.usergroup.UserGroupListFragment;
import app.usergroup.UserGroupListener;
import app.usergroup.UserGroupListenerHelper;
import base.BaseActivity;
import base.BaseListFragment;
import menu.MenuItemListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ui.callbacks.MediaSliderListener;
import ui.callbacks.SliderItems;
import utils.CurrencyFormatter;

/**
 * Tela principal: o menu da instancia e, para cada entrada, a sua lista
 */
public class MainActivity extends BaseActivity implements MenuItemListener, Callback, EitvMessagingService.NotificationListener,
        ChannelSelectListener, CategoryClickListener, UserGroupListener, MediaSliderListener {

    /**
     * The application's current instance, read once in onCreate and passed to every fragment and
     * helper that needs it.
     */
    private Instance instance;
    /**
     * Kept so that category pages opened from onResponse get the same menu bar.
     */
    private CategoryBarFragment menuBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be non-null: its instanceInfo is read on the next lines without a check.
        instance = EitvApplication.getApplication().getCurrentInstance();
        // Registers this activity for notification callbacks; onNotificationArrived posts its
        // toast with runOnUiThread.
        EitvMessagingService.setNotificationListener(this);

        // Only entries marked available are shown; a null menu_items leaves the list empty.
        List<EitvMenuItem> items = new ArrayList<>();
        if (instance.instanceInfo.menu_items != null) {
            for (EitvMenuItem item : instance.instanceInfo.menu_items) {
                if (item.available) items.add(item);
            }
        }
        menuBar = new CategoryBarFragment();
        menuBar.setInstance(instance);
        menuBar.setItems(items);
        menuBar.setCategoryListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_container, menuBar).commit();
        // Request code 4000; what that screen hands back is handled in onActivityResult by its
        // result code, not by this request code.
        findViewById(R.id.main_account_button).setOnClickListener(v -> startActivityForResult(new Intent(this, UserConfigActivity.class), 4000));
        // The first available entry is the start screen; with no entries, page 1 of the home list
        // is requested instead.
        if (!items.isEmpty()) {
            onMenuItemSelected(items.get(0));
        } else {
            HttpRequester.requestHome(this, 1);
        }

        // Set only when the activity was started from a notification; null otherwise.
        NotificationMessage notification = (NotificationMessage) getIntent().getSerializableExtra("notification");
        if (notification != null) {
            // the user opened the app from this notification
            if (HttpRequester.firebaseDeviceTokenInitialized()) {
                HttpRequester.confirmOpenNotification(null, notification.getNotificationId());
            } else {
                EitvApplication.requestDeviceToken("opened", notification.getNotificationId());
            }
            Toast.makeText(this, notification.getBody(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMenuItemSelected(EitvMenuItem item) {
        // the list is shown when its first page arrives
        HttpRequester.cancelAllRequests();
        // A switch on a null url throws NullPointerException; any unknown value falls through to
        // the home list.
        switch (item.url) {
            case "categories":
                HttpRequester.requestCategoryList(this, false);
                break;
            case "channels":
                HttpRequester.requestChannelList(this, 1);
                break;
            case "user_groups":
                HttpRequester.requestUserGroupList(this, 1);
                break;
            case "guide":
                // the guide of all the live channels, in the player
                startActivity(new Intent().setClassName(this, "com.telraren.eitvplay.player.EitvPlayerActivity").putExtra("multiEpgEnabled", true));
                break;
            default:
                HttpRequester.requestHome(this, 1);
                break;
        }
    }

    private void showContent(Fragment fragment) {
        // an answer that comes while the app is in the background is shown all the same
        if (!getSupportFragmentManager().isStateSaved()) getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_container, fragment).commitAllowingStateLoss();
    }

    // a channel or category chosen in a list: its page over the list (kept as it is, hidden), back returns to the list
    @Override
    public void showFragment(Fragment fragment) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // shown is null while the container is empty, and then the page is only added.
        if (shown != null) transaction.hide(shown);
        transaction.add(R.id.main_content_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object body = response.body();
        // body is null for an unsuccessful response; then nothing changes on screen, and nothing
        // changes either once the activity is finishing.
        if (isFinishing() || body == null) return;
        // Each list type answers one menu entry; Channel and Category answer taps made inside
        // those lists.
        if (body instanceof Home) {
            BaseListFragment homeList = new BaseListFragment();
            homeList.setInstance(instance);
            // The home list gets its pagination and the whole Home as content, and reports taps to
            // onMediaSelected and onSliderItemSelected.
            homeList.setMedias(((Home) body).medias);
            homeList.setContent(body);
            homeList.setPagination(((Home) body).pagination);
            homeList.setMediaListener(this);
            showContent(homeList);
        } else if (body instanceof CategoryInfoList) {
            CategoryListFragment categories = new CategoryListFragment();
            categories.setCategoryInfoList((CategoryInfoList) body);
            categories.setListener(this);
            showContent(categories);
        } else if (body instanceof ChannelInfoList) {
            ChannelListFragment channels = new ChannelListFragment();
            channels.setChannelInfoList((ChannelInfoList) body);
            channels.setChannelListener(this);
            showContent(channels);
        } else if (body instanceof UserGroupInfoList) {
            UserGroupListFragment plans = new UserGroupListFragment();
            plans.setGroupList((UserGroupInfoList) body);
            plans.setListener(this);
            showContent(plans);
        } else if (body instanceof Channel) {
            // a live channel the user may see plays; any other opens its page
            Channel channel = (Channel) body;
            // isMediaLocked decides from the user, the channel's restricted flag and its security
            // setting; a channel that is locked or not live-linear opens its page instead of
            // playing.
            if (channel.channelInfo.live_linear && !CurrencyFormatter.isMediaLocked(false, channel.restricted, channel.channelInfo.security, EitvApplication.currentUser, null)) {
                playLiveChannel(channel, instance, EitvApplication.currentUser);
            } else {
                showChannel(channel, false, instance, EitvApplication.currentUser, this, this, null, null);
            }
        } else if (body instanceof Category) {
            // The menu bar is passed along with the category.
            showCategory((Category) body, instance, this, menuBar);
        }
    }

    @Override
    public void onChannelSelected(ChannelInfo channelInfo, boolean fromMain) {
        // The Channel comes back through onResponse, where it is either played or shown.
        HttpRequester.requestChannel(this, channelInfo.id, 1, 1, false);
    }

    @Override
    public void onSubChannelSelected(SubChannel subChannel, boolean fromMain) {
        openSubChannel(subChannel, instance, EitvApplication.currentUser, this);
    }

    @Override
    public void onSubChannelMediaSelected(SubChannel subChannel, MediaInfo mediaInfo, boolean fromMain) {
        openSubChannelMedia(subChannel, instance, EitvApplication.currentUser, mediaInfo, fromMain);
    }

    @Override
    public void onCategoryClick(Category.CategoryInfo categoryInfo) {
        // Asks for page 1 of the category; the answer comes back through onResponse as a Category.
        HttpRequester.requestCategory(this, categoryInfo.id, 1);
    }

    @Override
    public void onMediaSelected(MediaInfo info) {
        openContent(info, instance, EitvApplication.currentUser);
    }

    @Override
    public void onSliderItemSelected(SliderItem item) {
        SliderItems.bindSliderItem(this, item);
    }

    // a plan's name or picture: the plan's screen (its channels); its button: the subscription
    @Override
    public void onPlanSelected(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem selectedPlan) {
        // The group screen gets the current user and the group info as extras.
        Intent intent = new Intent(this, UserGroupActivity.class);
        intent.putExtra("user", EitvApplication.currentUser);
        intent.putExtra("userGroupInfo", userGroupInfo);
        startActivity(intent);
    }

    @Override
    public void onPlanSubscribe(UserGroupInfo groupInfo, UserGroupInfo.PlanItem selectedPlan) {
        // The subscription flow gets the chosen plan together with the current instance and user.
        subscribeToPlan(groupInfo, selectedPlan, instance, EitvApplication.currentUser, false);
    }

    @Override
    public void onSubscriptionRequired() {
        UserGroupListenerHelper.notifySubscriptionRequired(this);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onNotificationArrived(NotificationMessage notificationMessage) {
        // The callback may come from another thread, so the toast is posted to the UI thread.
        runOnUiThread(() -> Toast.makeText(this, notificationMessage.getBody(), Toast.LENGTH_LONG).show());
    }

    /** Urls the other screens hand back (account 4100, group page 1200, player 3100) are actions of the app */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, and results with no data, are ignored; userDeleted defaults to
        // false, and url is passed on even when it is absent.
        if (data != null && (resultCode == 4100 || resultCode == 1200 || resultCode == 3100)) {
            handleUrlAction(EitvApplication.currentUser, data.getBooleanExtra("userDeleted", false), data.getStringExtra("url"));
        }
    }

    @Override
    public void onCookiesCleanup() {
        // Cookie cleanup is handled as the signout url action.
        handleUrlAction(EitvApplication.currentUser, false, "signout");
    }
}
