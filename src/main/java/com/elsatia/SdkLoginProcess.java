/*
 * Logs the player in, then shows a floating button that opens the user center. doLogin chooses one
 * of three paths from the locally stored account. With no stored account it does a remote
 * third-party login keyed on the device id. With an expired account it refreshes the stored token.
 * Otherwise it reuses the stored account without any network call. Both remote paths show the
 * loading dialog, save the returned account, and report the result through the SdkCB held by
 * Global. The floating window is created once per instance.
 */
package com.elsatia;

import android.content.Intent;

import com.elsatia.center.SdkCenterActivity;
import com.elsatia.common.Config;
import com.elsatia.common.FloatCommonView;
import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

class SdkLoginProcess {
    private FloatCommonView _floatWin;

    void doLogin() {
        // Both data sources come from the root activity held by Global, so Global.setRootActivity
        // must have run before doLogin; otherwise getRootActivity dereferences a null reference.
        LocalDataSource localDataSource = LocalDataSource.getInstance(Global.getInstance().getRootActivity().getApplicationContext());
        RemoteDataSource remoteDataSource = RemoteDataSource.getInstance(new Config(Global.getInstance().getRootActivity()));

        // Whether this is null, expired or valid decides which of the three branches runs.
        Account originAccount = localDataSource.getCurAccount();
        if (originAccount == null) {
            Global.getInstance().showLoading();
            // The device id fills every string argument of the third-party login; only the numeric
            // argument differs.
            String fakeId = Utility.getDeviceId(Global.getInstance().getRootActivity());
            remoteDataSource.doThirdPartyLogin(fakeId, fakeId, 1, fakeId, new RemoteDataSourceCallback.ILoginCB() {
                @Override
                public void onSuccess(Account newAccount) {
                    Global.getInstance().hideLoading();
                    // The new account is saved before the float window and the host callback, so
                    // it is stored by the time the host learns of the login.
                    localDataSource.saveAccount(newAccount);
                    Global.getInstance().showToast("sdk_login_result_1");
                    // The float window adds a view to the activity's content frame, so its
                    // creation is posted to the UI thread rather than run on the callback's
                    // thread.
                    Global.getInstance().getRootActivity().runOnUiThread(() -> {
                        showFloatWindow();
                    });
                    // Because showFloatWindow is only posted, the host may receive onLoginSuccess
                    // before the button appears.
                    Global.getInstance().getSdkCB().onLoginSuccess(newAccount.getId(), newAccount.getToken());
                }

                @Override
                public void onFailure() {
                    Global.getInstance().hideLoading();
                    Global.getInstance().showToast("sdk_login_result_3");
                    Global.getInstance().getSdkCB().onLoginFailure();
                }
            });
        } else if (originAccount.isExpired()) {
            Global.getInstance().showLoading();
            // The refresh sends the stored token, and on success the returned account replaces the
            // stored one.
            remoteDataSource.doRefreshToken(originAccount.getToken(), new RemoteDataSourceCallback.ILoginCB() {
                @Override
                public void onSuccess(Account newAccount) {
                    Global.getInstance().hideLoading();
                    localDataSource.saveAccount(newAccount);
                    Global.getInstance().showToast("sdk_login_result_1");
                    Global.getInstance().getRootActivity().runOnUiThread(() -> {
                        showFloatWindow();
                    });
                    Global.getInstance().getSdkCB().onLoginSuccess(newAccount.getId(), newAccount.getToken());
                }

                @Override
                public void onFailure() {
                    Global.getInstance().hideLoading();
                    Global.getInstance().showToast("sdk_login_result_3");
                    Global.getInstance().getSdkCB().onLoginFailure();
                }
            });
        } else {
            // An unexpired account needs no network call, so no loading dialog is shown and
            // success is reported at once with the stored id and token.
            Global.getInstance().showToast("sdk_login_result_1");
            Global.getInstance().getRootActivity().runOnUiThread(() -> {
                showFloatWindow();
            });
            Global.getInstance().getSdkCB().onLoginSuccess(originAccount.getId(), originAccount.getToken());
        }
    }

    private void showFloatWindow() {
        // Repeated logins on the same instance reuse the existing button instead of stacking new
        // ones.
        if (_floatWin != null) {
            return;
        }

        // The click handler reads the root activity when tapped, not when created, and posts the
        // start of the user center to the UI thread.
        _floatWin = new FloatCommonView(Global.getInstance().getRootActivity(), () -> {
            Global.getInstance().getRootActivity().runOnUiThread(() -> {
                Global.getInstance().getRootActivity().startActivity(
                        new Intent(Global.getInstance().getRootActivity(), SdkCenterActivity.class));
            });
        });
        _floatWin.show();
    }
}
