/*
 * User center screen opened from the floating button. It shows the player's uid and offers account
 * binding, account switching and an instant-game entry. Button taps go to an SdkCenterContract
 * presenter built on local data. The presenter answers through the show methods, and each of these
 * only starts the matching activity. The presenter's start runs once per creation of the screen.
 */
package com.elsatia.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elsatia.bind.SdkBindActivity;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.history.SdkHistoryActivity;
import com.elsatia.instant.SdkInstantGameActivity;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.utils.ResourceUtil;

public class SdkCenterActivity extends SdkBaseActivity implements SdkCenterContract.View{
    private SdkCenterContract.Presenter _presenter;
    private TextView _uidTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_center"));
        watchBackBtn();

        ((TextView)findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt")))
                .setText(ResourceUtil.getStringId(this, "sdk_center_title"));

        _uidTextView = findViewById(ResourceUtil.getId(this, "sdk_center_uid_txt"));
        // Bind and change-user taps go through the presenter, which decides whether to call back
        // showBind or showLogin.
        findViewById(ResourceUtil.getId(this, "sdk_center_bind")).setOnClickListener(target -> {
            _presenter.bindUser();
        });

        findViewById(ResourceUtil.getId(this, "sdk_center_changeuser")).setOnClickListener(target -> {
            _presenter.changeUser();
        });

        findViewById(ResourceUtil.getId(this, "sdk_center_fb")).setOnClickListener(target -> {
            showFbInstantGame();
        });
        // The instant-game row keeps its click listener but is hidden, so its button cannot be
        // tapped.
        findViewById(ResourceUtil.getId(this, "sdk_center_fb")).setVisibility(View.GONE);

        // The presenter gets only the local data source, so everything it shows comes from stored
        // data.
        _presenter = new SdkCenterPresenter(LocalDataSource.getInstance(getApplicationContext()));
        _presenter.attachView(this);
        _presenter.start();
    }

    //SdkCenterContract.View
    @Override
    public void showUid(String uid) {
        // The uid is inserted as the format argument of the sdk_center_uid string resource.
        _uidTextView.setText(getString(ResourceUtil.getStringId(this, "sdk_center_uid"), uid));
    }

    @Override
    public void showBind() {
        // Each navigation method starts a new activity on top of this one without finishing the
        // center.
        startActivity(new Intent(this, SdkBindActivity.class));
    }

    @Override
    public void showHistory() {
        startActivity(new Intent(this, SdkHistoryActivity.class));
    }

    @Override
    public void showLogin() {
        startActivity(new Intent(this, SdkLoginActivity.class));
    }

    @Override
    public void showFbInstantGame() {
        startActivity(new Intent(this, SdkInstantGameActivity.class));
    }
    //end SdkCenterContract.View
}
