/*
 * Runs Facebook sign-in for a subclass screen. doFbLogin registers a callback and starts the
 * login. The activity result is forwarded into the callback manager, which then calls
 * onFbLoginSuccess or onFbLoginFail. A subclass that overrides onActivityResult without calling
 * super stops the result from reaching Facebook.
 */
package com.elsatia.common;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * An SDK screen that runs Facebook sign-in and reports the signed-in user's name and id.
 */
public abstract class SdkThirdPartyActivity extends SdkBaseActivity {
    /**
     * There is one manager per screen instance, and it is the same one that receives results in
     * onActivityResult.
     */
    private CallbackManager _callbackManager = CallbackManager.Factory.create();

    public void doFbLogin() {
        // Registered on each sign-in, so the screen that asked gets the result.
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The name comes from the current Facebook profile and the id from the access
                // token.
                onFbLoginSuccess(Profile.getCurrentProfile().getName(), result.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                // Cancel and error both end in onFbLoginFail, so a subclass cannot tell them
                // apart.
                onFbLoginFail();
            }

            @Override
            public void onError(FacebookException error) {
                onFbLoginFail();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login result never reaches the registered callback.
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void onFbLoginSuccess(String fbName, String fbId);

    public abstract void onFbLoginFail();
}
