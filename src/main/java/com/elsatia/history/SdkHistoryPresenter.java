/*
 * Hands the view every stored account on start, opens login on request, and switches to a chosen
 * account by refreshing its token on the server. On success the new account is stored, all SDK
 * screens close, a toast shows and the game hears onChangeUser. On failure the view shows a tip.
 * attachView must come before the other calls.
 */
package com.elsatia.history;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;

/**
 * Lists the stored accounts and logs in again with a stored account's token.
 */
public class SdkHistoryPresenter implements SdkHistoryContract.Presenter {

    private SdkHistoryContract.View _view;

    private LocalDataSource _localDataSource;

    private RemoteDataSource _remoteDataSource;

    SdkHistoryPresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkHistoryContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
        _view.onLoad(_localDataSource.getAllAccounts());
    }

    @Override
    public void openLogin() {
        _view.showLogin();
    }

    @Override
    public void doTokenLogin(String token) {
        _view.showLoading();
        // The server's reply, not the old stored record, is what gets saved for the chosen token.
        _remoteDataSource.doRefreshToken(token, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                // The account is saved before the game is told, so by the time onChangeUser runs
                // the new account is already stored.
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                // This runs on RemoteDataSource's worker thread, which SdkCB allows.
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                _view.showTip("sdk_login_result_3");
            }
        });
    }
}
