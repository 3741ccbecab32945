package com.telraren.eitvplay.userinterface.activities;

import android.os.Bundle;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;

import base.BaseActivity;

/**
 * Tela principal: o menu da instancia e a lista escolhida nele
 */
public class MainActivity extends BaseActivity {

    private Instance instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = EitvApplication.getApplication().getCurrentInstance();
    }

    @Override
    public void onCookiesCleanup() {
        handleUrlAction(EitvApplication.currentUser, false, "signout");
    }
}
