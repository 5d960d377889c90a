/*
 * Screen for binding an email address to the account. It reads the typed address and passes it to
 * an SdkBindEmailContract presenter on submit, and closes when the presenter calls closeView.
 * Unlike the bind screen, the presenter's start runs once in onCreate rather than on each resume.
 */
package com.elsatia.bind;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.utils.ResourceUtil;

public class SdkBindEmailActivity extends SdkBaseActivity implements SdkBindEmailContract.View{
    private SdkBindEmailContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_bind_email"));
        watchBackBtn();

        ((TextView)findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt")))
                .setText(ResourceUtil.getStringId(this, "sdk_bind_email_title"));
        // The field is captured in a local variable so the submit lambda can read its current
        // text.
        EditText emailEditText = findViewById(ResourceUtil.getId(this, "sdk_bind_email_address"));
        findViewById(ResourceUtil.getId(this, "sdk_bind_email_verify_code_getbtn")).setOnClickListener(target -> {
        });
        findViewById(ResourceUtil.getId(this, "sdk_bind_email_submit")).setOnClickListener(target -> {
            // The text is read at tap time and passed on as-is, so an empty field reaches the
            // presenter as an empty string.
            _presenter.doBindEmail(emailEditText.getText().toString());
        });

        _presenter = new SdkBindEmailPresenter(LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        // The view is attached before start so the presenter can call back into this screen.
        _presenter.attachView(this);
        _presenter.start();
    }

    //SdkBindEmailContract.View
    @Override
    public void closeView() {
        // Finishing returns to the screen below, and when that is SdkBindActivity its onResume
        // restarts its presenter.
        finish();
    }
    //end SdkBindEmailContract.View
}
