/*
 * Registration screen: it builds an agreement line with two tappable links, requires the agreement
 * box before sending username and password to the presenter, and opens returned addresses in the
 * web view screen. The activity creates the presenter at the end of onCreate and attaches itself
 * before start, so the presenter can report back through showTip, loading and showUrl. Link taps
 * and the submit tap go through the presenter, and the activity only routes the results.
 */
package com.elsatia.regist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elsatia.common.Config;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.utils.ResourceUtil;
import com.elsatia.web.SdkWebviewActivity;

public class SdkRegistActivity extends SdkBaseActivity implements SdkRegistContract.View {
    /**
     * Set at the end of onCreate, and click handlers run only after onCreate returns, so it is
     * non-null when they read it.
     */
    private SdkRegistContract.Presenter _presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_regist"));

        // 返回
        findViewById(ResourceUtil.getId(this, "sdk_toolbar_back")).setOnClickListener((v) -> {
            finish();
        });

        // 注册
        ((TextView) findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"))).setText(ResourceUtil.getStringId(this, "sdk_login_registnewuser_text"));

        // 协议文字
        String privacyAgreement = getString(ResourceUtil.getStringId(this, "sdk_common_privacy_agreement"));
        String userAgreement = getString(ResourceUtil.getStringId(this, "sdk_common_user_agreement"));
        // The template takes the user agreement and privacy texts as its two arguments, and the
        // spans below assume the user agreement starts at offset 0.
        String agreement = getString(ResourceUtil.getStringId(this, "sdk_common_agreement1"), userAgreement, privacyAgreement);
        SpannableString builder = new SpannableString(agreement);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(ResourceUtil.getColorId(this, "sdk_color_bg_accent")));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#00BFFF"));
        builder.setSpan(span1, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The privacy span starts at the first occurrence of the privacy text; if that text were
        // absent, indexOf would give -1 and setSpan would throw.
        builder.setSpan(span2, agreement.indexOf(privacyAgreement), agreement.indexOf(privacyAgreement) + privacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Each link needs its own UnderlineSpan because setting the same span object a second time
        // moves it instead of adding it.
        UnderlineSpan span3 = new UnderlineSpan();
        UnderlineSpan span4 = new UnderlineSpan();
        builder.setSpan(span3, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(span4, agreement.indexOf(privacyAgreement), agreement.indexOf(privacyAgreement) + privacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Type 0 requests the user agreement address and type 1 below the privacy one; the answer
        // returns through showUrl.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                _presenter.getUrl(0);
            }
        };

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                _presenter.getUrl(1);
            }
        };

        builder.setSpan(clickableSpan, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(clickableSpan1, agreement.indexOf(privacyAgreement), agreement.indexOf(privacyAgreement) + privacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        TextView pactContent = findViewById(ResourceUtil.getId(this, "sdk_regist_rule_content"));
        pactContent.setText(builder);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        pactContent.setMovementMethod(LinkMovementMethod.getInstance());

        EditText username = findViewById(ResourceUtil.getId(this, "sdk_regist_username"));
        EditText password = findViewById(ResourceUtil.getId(this, "sdk_regist_password"));
        CheckBox checkBox = findViewById(ResourceUtil.getId(this, "sdk_regist_rule_checkbox"));

        // 注册
        Button submit = findViewById(ResourceUtil.getId(this, "sdk_regist_submit"));
        submit.setOnClickListener((v) -> {
            // Only the agreement box is checked here; field validation happens in the presenter.
            if(!checkBox.isChecked()) {
                showTip("sdk_regist_check");
                return;
            }

            // 发起注册
            _presenter.doEmailRegist(username.getText().toString(), password.getText().toString());
        });

        _presenter = new SdkRegistPresenter(
                LocalDataSource.getInstance(this.getApplicationContext()),
                RemoteDataSource.getInstance(new Config(this)));
        _presenter.attachView(this);
        _presenter.start();
    }

    @Override
    public void showUrl(String result) {
        // Opens the address from the url extra in SdkWebviewActivity; the presenter never passes
        // empty results here.
        Intent intent = new Intent();
        intent.putExtra("url", result);
        intent.setClass(this, SdkWebviewActivity.class);
        startActivity(intent);
    }
}
