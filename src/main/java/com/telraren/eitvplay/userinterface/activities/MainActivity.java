package com.telraren.eitvplay.userinterface.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.CategoryInfoList;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.UserGroupInfoList;
import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.notification.firebase.EitvMessagingService;
import com.telraren.eitvplay.notification.firebase.NotificationMessage;

import java.util.ArrayList;
import java.util.List;

import app.category.CategoryBarFragment;
import app.category.CategoryListFragment;
import app.channel.ChannelListFragment;
import app.usergroup.UserGroupFragment2;
import base.BaseActivity;
import base.BaseListFragment;
import menu.MenuItemListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tela principal: o menu da instancia e, para cada entrada, a sua lista
 */
public class MainActivity extends BaseActivity implements MenuItemListener, Callback, EitvMessagingService.NotificationListener {

    private Instance instance;
    private CategoryBarFragment menuBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = EitvApplication.getApplication().getCurrentInstance();
        EitvMessagingService.setNotificationListener(this);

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
        if (!items.isEmpty()) {
            onMenuItemSelected(items.get(0));
        } else {
            HttpRequester.requestHome(this, 1);
        }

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
            default:
                HttpRequester.requestHome(this, 1);
                break;
        }
    }

    private void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_container, fragment).commit();
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object body = response.body();
        if (isFinishing() || body == null) return;
        if (body instanceof Home) {
            BaseListFragment homeList = new BaseListFragment();
            homeList.setInstance(instance);
            homeList.setMedias(((Home) body).medias);
            showContent(homeList);
        } else if (body instanceof CategoryInfoList) {
            CategoryListFragment categories = new CategoryListFragment();
            categories.setCategoryInfoList((CategoryInfoList) body);
            showContent(categories);
        } else if (body instanceof ChannelInfoList) {
            ChannelListFragment channels = new ChannelListFragment();
            channels.setChannelInfoList((ChannelInfoList) body);
            showContent(channels);
        } else if (body instanceof UserGroupInfoList) {
            UserGroupFragment2 plans = new UserGroupFragment2();
            plans.setGroupList((UserGroupInfoList) body);
            showContent(plans);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
    }

    @Override
    public void onNotificationArrived(NotificationMessage notificationMessage) {
        runOnUiThread(() -> Toast.makeText(this, notificationMessage.getBody(), Toast.LENGTH_LONG).show());
    }

    @Override
    public void onCookiesCleanup() {
        handleUrlAction(EitvApplication.currentUser, false, "signout");
    }
}
