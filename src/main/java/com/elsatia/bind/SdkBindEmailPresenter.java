/*
 * Checks an email address, then sends it with the current account's token to the server. On
 * success the server's account is stored and the screen closes. attachView must come before
 * doBindEmail, since every path calls the view.
 */
package com.elsatia.bind;

import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

/**
 * Binds an email address to the current account.
 */
public class SdkBindEmailPresenter implements SdkBindEmailContract.Presenter {

    private SdkBindEmailContract.View _view;

    private LocalDataSource _localDataSource;

    private RemoteDataSource _remoteDataSource;

    SdkBindEmailPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkBindEmailContract.View view) {
        _view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void doBindEmail(String email) {
        // An empty or badly formed address stops here with a tip and sends no request; email must
        // not be null.
        if (email.isEmpty() || !Utility.checkEmailFormat(email)) {
            _view.showTip("sdk_bind_email_not_email");
            return;
        }

        _view.showLoading();
        // The callback runs on RemoteDataSource's worker thread, so these view calls arrive off
        // the main thread.
        _remoteDataSource.doBindEmail(_localDataSource.getCurAccount().getToken(), email, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The account returned by the server replaces the stored one before the tip shows
                // and the screen closes.
                _localDataSource.saveAccount(account);
                _view.showTip("sdk_bind_email_success");
                _view.closeView();
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_bind_fail");
            }
        });
    }
}
