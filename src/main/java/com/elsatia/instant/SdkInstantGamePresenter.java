/*
 * Logs in by instant game id. An empty id stops with a hint. Otherwise the server's account is
 * stored, every SDK screen closes, a toast shows, and the game gets onChangeUser with the new uid
 * and token. attachView must come before doInstantGameLogin, and gameId must not be null.
 */
package com.elsatia.instant;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;

/**
 * Logs in as the account of an instant game id.
 */
public class SdkInstantGamePresenter implements SdkInstantGameContract.Presenter {

    private SdkInstantGameContract.View _view;

    private LocalDataSource _localDataSource;

    private RemoteDataSource _remoteDataSource;

    SdkInstantGamePresenter(LocalDataSource localDataSource, RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkInstantGameContract.View view) {
        _view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void doInstantGameLogin(String gameId) {
        // Only an empty id is rejected here; any other text goes to the server unchecked.
        if (gameId.isEmpty()) {
            _view.showTip("sdk_fb_instant_hint");
            return;
        }

        _view.showLoading();
        // Both callbacks arrive on the request's worker thread, not the main thread.
        _remoteDataSource.doInstantGameLogin(gameId, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                _view.hideLoading();
                _localDataSource.saveAccount(account);
                _view.finishAllActivity();
                Global.getInstance().showToast("sdk_login_result_1");
                // The game hears onChangeUser rather than onLoginSuccess, as with the history
                // switch.
                Global.getInstance().getSdkCB().onChangeUser(account.getId(), account.getToken());
            }

            @Override
            public void onFailure() {
                _view.hideLoading();
                // This is the same failure tip as the history token login uses.
                _view.showTip("sdk_login_result_3");
            }
        });
    }
}
