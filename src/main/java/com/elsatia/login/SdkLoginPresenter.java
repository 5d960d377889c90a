/*
 * Carries out login requests for the login screen. Email login first checks the input, and both
 * login paths show loading and then call RemoteDataSource. On success the presenter saves the
 * account as current in LocalDataSource, closes the SDK activities, shows a toast and reports the
 * new id and token through the host's onChangeUser. On failure it hides loading and shows a tip.
 * attachView must be called before any request method, because each of them uses _view, while
 * start does nothing here.
 */
package com.elsatia.login;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

public class SdkLoginPresenter implements SdkLoginContract.Presenter {

    private SdkLoginContract.View _view;

    private LocalDataSource _localDataSource;

    private RemoteDataSource _remoteDataSource;

    SdkLoginPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkLoginContract.View view) {
        _view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void doFbLogin(String uid, String token, int type, String deviceId) {
        _view.showLoading();

        // Loading is shown before the request, and both callbacks hide it before doing anything
        // else.
        _remoteDataSource.doThirdPartyLogin(uid, token, type, deviceId, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The account is saved before onChangeUser runs, so a host that reads
                // LocalDataSource in that callback already sees the new account as current.
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }

    @Override
    public void doEmailLogin(String username, String password) {
        if (username.isEmpty()) {
            _view.showTip("sdk_login_hint_username_ok");
            return;
        } else if (!Utility.checkEmailFormat(username)) {
            _view.showTip("sdk_bind_email_not_email");
            return;
        } else if (password.isEmpty()) {
            _view.showTip("sdk_login_hint_password_ok");
            return;
        }

        _view.showLoading();

        _remoteDataSource.doEmailLogin(username, password, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }

    @Override
    public void getUrl(int page) {
        _view.showLoading();
        _remoteDataSource.getUrl(page, url -> {
            _view.hideLoading();
            // An empty address only clears the loading indicator and opens no page.
            if (url.isEmpty()) {
                return;
            }

            _view.showUrl(url);
        });
    }

}
