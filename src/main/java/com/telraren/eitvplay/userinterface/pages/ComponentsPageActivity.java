package com.telraren.eitvplay.userinterface.pages;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import base.BaseActivity;

public class ComponentsPageActivity extends BaseActivity
{
    private Instance instance;
    private LinearLayout mainContainer;
    private Toolbar toolbar;

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components_page);
        instance = EitvApplication.getApplication().getCurrentInstance();
        mainContainer = (LinearLayout)findViewById(R.id.components_page_activity_main_container);
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.actionbar);
            supportActionBar.w(false);
            supportActionBar.v(true);
            AppCompatImageView actionBarImage = (AppCompatImageView)supportActionBar.getCustomView().findViewById(R.id.action_bar_image);
            actionBarImage.setOnClickListener(this::returnToMain);

            AppCompatImageButton backButton = (AppCompatImageButton)findViewById(R.id.back_bt);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener((View v) -> onBackButtonClicked(v));

            ThemeUtils.applyToolbarStyle(toolbar, instance);
            ThemeUtils.applyBackButtonStyle(backButton, instance);
        }
    }

    @Override
    public void onCookiesCleanup()
    {
    }

    @Override
    public void onFragmentAttached(Fragment fragment)
    {
    }

    @Override
    public void onNetworkStateChanged(boolean connected)
    {
    }

    @Override
    public void onSessionExpired()
    {
    }
}
