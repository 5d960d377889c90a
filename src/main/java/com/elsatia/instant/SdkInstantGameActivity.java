/*
 * Shows a form with one game id field and a submit button. A tap hands the typed id to the
 * presenter's doInstantGameLogin. The presenter gets the shared local and remote data sources, and
 * is attached and started at the end of onCreate.
 */
package com.elsatia.instant;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.utils.ResourceUtil;

public class SdkInstantGameActivity extends SdkBaseActivity implements SdkInstantGameContract.View {

    private SdkInstantGameContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_instant_game"));

        watchBackBtn();

        TextView title = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        title.setText(ResourceUtil.getStringId(this, "sdk_fb_instant_title"));

        EditText gameId = findViewById(ResourceUtil.getId(this, "sdk_instant_game_id"));
        Button submit = findViewById(ResourceUtil.getId(this, "sdk_instant_game_submit"));
        // The field is read when the button is clicked, so the latest typed text is sent.
        submit.setOnClickListener(view -> _presenter.doInstantGameLogin(gameId.getText().toString()));

        _presenter = new SdkInstantGamePresenter(
                LocalDataSource.getInstance(this.getApplicationContext()),
                RemoteDataSource.getInstance(new Config(SdkInstantGameActivity.this)));
        // The view is attached before start so the presenter has a view to call back.
        _presenter.attachView(this);
        _presenter.start();
    }
}
