/*
 * Screen for binding the current account to a Facebook identity or an email address, driven by an
 * SdkBindContract presenter. Tapping the Facebook row asks the presenter to bind. A successful
 * third-party login then arrives in onFbLoginSuccess and is sent on through postBindInfo. The
 * presenter reports the bound name through onBind. The presenter's start runs on every resume, so
 * the status is reloaded after returning from the email screen.
 */
package com.elsatia.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkThirdPartyActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.utils.ResourceUtil;

public class SdkBindActivity extends SdkThirdPartyActivity implements SdkBindContract.View{
    private SdkBindContract.Presenter _presenter;
    private TextView _fbStatusTextView;
    private ImageView _fbBindImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_bind"));
        watchBackBtn();

        ((TextView)findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt")))
                .setText(ResourceUtil.getStringId(this, "sdk_bind_title"));

        // The listener reads _presenter at click time, and the presenter is assigned further down
        // in onCreate.
        findViewById(ResourceUtil.getId(this, "sdk_bind_fb")).setOnClickListener(target -> {
            _presenter.bind();
        });
        findViewById(ResourceUtil.getId(this, "sdk_bind_email")).setOnClickListener(target -> {
            startActivity(new Intent(this, SdkBindEmailActivity.class));
        });
        // The "use" row for Facebook is hidden on this screen.
        findViewById(ResourceUtil.getId(this, "sdk_bind_fb_use")).setVisibility(View.GONE);
        _fbStatusTextView = findViewById(ResourceUtil.getId(this, "sdk_bind_fb_status"));
        _fbBindImageView = findViewById(ResourceUtil.getId(this, "sdk_bind_fb_bind"));

        // The view attaches only after the status views are looked up, so onBind always has its
        // targets.
        _presenter = new SdkBindPresenter(LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        _presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Calling start here, not in onCreate, makes it rerun each time the screen returns to the
        // foreground, for example after SdkBindEmailActivity finishes.
        _presenter.start();
    }

    //SdkBindContract.View
    @Override
    public void onBind(String name) {
        // View updates are posted to the UI thread so the presenter may call this from any thread.
        runOnUiThread(() -> {
            // Once bound, the bind icon disappears and the status text shows the bound name
            // instead.
            _fbBindImageView.setVisibility(View.GONE);
            _fbStatusTextView.setText(name);
        });
    }
    //end SdkBindContract.View
    @Override
    public void onFbLoginFail() {
        showTip("sdk_bind_fail");
    }

    @Override
    public void onFbLoginSuccess(String fbName, String fbId) {
        // The Facebook name and id are handed to the presenter unchanged for it to post.
        _presenter.postBindInfo(fbName, fbId);
    }
}
