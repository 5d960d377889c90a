/*
 * Email and password login screen that also has links to registration and to a forgotten-password
 * page, plus a Facebook button. Input checks and the network call live in SdkLoginPresenter, which
 * replies through showTip, showUrl and the loading methods. The Facebook button calls doFbLogin
 * from SdkThirdPartyActivity, whose result comes back through onFbLoginSuccess or onFbLoginFail. A
 * success is forwarded to the presenter together with this device's id.
 */
package com.elsatia.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkThirdPartyActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.regist.SdkRegistActivity;
import com.elsatia.utils.ResourceUtil;
import com.elsatia.utils.Utility;
import com.elsatia.web.SdkWebviewActivity;

public class SdkLoginActivity extends SdkThirdPartyActivity implements SdkLoginContract.View {

    private SdkLoginContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_login"));

        watchBackBtn();

        TextView title = findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"));
        title.setText(ResourceUtil.getStringId(this, "sdk_login_title"));

        TextView registText = findViewById(ResourceUtil.getId(this, "sdk_login_regist"));
        // setFlags sets the paint's flags to exactly the underline flag, so both links draw
        // underlined.
        registText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView forgotPwText = findViewById(ResourceUtil.getId(this, "sdk_login_forgotpw"));
        forgotPwText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        registText.setOnClickListener((view) -> showRegist());
        // Requests page 2 from the presenter, which opens the returned address through showUrl.
        forgotPwText.setOnClickListener((view) -> _presenter.getUrl(2));

        Button fbBtn = findViewById(ResourceUtil.getId(this, "sdk_login_facebook"));
        fbBtn.setOnClickListener(view -> doFbLogin());

        EditText userName = findViewById(ResourceUtil.getId(this, "sdk_login_username"));
        EditText userPw = findViewById(ResourceUtil.getId(this, "sdk_login_password"));
        Button submit = findViewById(ResourceUtil.getId(this, "sdk_login_submit"));
        // Both fields are read at click time, and the presenter rejects empty or badly formed
        // values before any request is sent.
        submit.setOnClickListener(view -> _presenter.doEmailLogin(userName.getText().toString(), userPw.getText().toString()));

        _presenter = new SdkLoginPresenter(
                LocalDataSource.getInstance(this.getApplicationContext()),
                RemoteDataSource.getInstance(new Config(SdkLoginActivity.this)));
        _presenter.attachView(this);
        _presenter.start();
    }

    @Override
    public void onFbLoginSuccess(String fbName, String uid) {
        // Arguments follow the presenter's order (uid, token, type, deviceId), so the Facebook
        // name fills the token slot and the type is 2.
        _presenter.doFbLogin(uid, fbName, 2, Utility.getDeviceId(SdkLoginActivity.this));
    }

    @Override
    public void onFbLoginFail() {
        showTip("sdk_login_result_3");
    }

    @Override
    public void showRegist() {
        startActivity(new Intent(SdkLoginActivity.this, SdkRegistActivity.class));
    }

    @Override
    public void showUrl(String url) {
        Intent intent = new Intent();
        // The page address travels to SdkWebviewActivity in the "url" extra.
        intent.putExtra("url", url);
        intent.setClass(SdkLoginActivity.this, SdkWebviewActivity.class);
        startActivity(intent);
    }

}
