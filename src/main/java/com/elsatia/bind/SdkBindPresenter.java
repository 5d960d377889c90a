/*
 * Shows the Facebook name already bound to the current account and starts Facebook sign-in through
 * the view. postBindInfo posts a name and id with the account's token. On success the server's
 * account replaces the stored one and the view shows the new name. attachView must come before
 * start, bind and postBindInfo.
 */
package com.elsatia.bind;

import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;

/**
 * Binds a Facebook user to the current account and shows the bound name.
 */
public class SdkBindPresenter implements SdkBindContract.Presenter {

    private SdkBindContract.View _view;

    private LocalDataSource _localDataSource;

    private RemoteDataSource _remoteDataSource;

    SdkBindPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkBindContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
        Account account = _localDataSource.getCurAccount();
        // Account strings default to empty, so an empty name means no Facebook user is bound yet.
        if (!account.getFbName().isEmpty()) {
            _view.onBind(account.getFbName());
        }
    }

    @Override
    public void bind() {
        _view.doFbLogin();
    }

    @Override
    public void postBindInfo(String fbName, String fbId) {
        // The arguments go in as id then name, the reverse of postBindInfo's order; both callbacks
        // run on the request's worker thread.
        _remoteDataSource.doBindFb(_localDataSource.getCurAccount().getToken(), fbId, fbName, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _localDataSource.saveAccount(account);
                _view.onBind(account.getFbName());
            }

            @Override
            public void onFailure() {
                _view.showTip("sdk_bind_fail");
            }
        });
    }
}
