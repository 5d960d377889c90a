/*
 * Validates the registration email and password, calls the remote source, and on success stores
 * the account, closes the SDK screens and notifies the host through the global SDK callback. It
 * also fetches agreement addresses by type for the view. Each remote call is wrapped in
 * showLoading and hideLoading on the attached view, so attachView must run before any request.
 */
package com.elsatia.regist;

import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.utils.Utility;

public class SdkRegistPresenter implements SdkRegistContract.Presenter {
    private LocalDataSource _localDataSource;
    private RemoteDataSource _remoteDataSource;
    private SdkRegistContract.View _view;

    SdkRegistPresenter(LocalDataSource localDataSource,
                              RemoteDataSource remoteDataSource) {
        _localDataSource = localDataSource;
        _remoteDataSource = remoteDataSource;
    }

    @Override
    public void attachView(SdkRegistContract.View view) {
        _view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void doEmailRegist(String username, String password) {
        // 检查参数
        if(username.isEmpty() || !Utility.checkEmailFormat(username)) {
            _view.showTip("sdk_login_hint_username_ok1");
            return;
        }

        // The password must be 1 to 32 letters, digits or underscores: "abc_123" passes, while
        // "abc-12" or a 33-character string fails.
        if(password.isEmpty() || !password.matches("[a-zA-Z0-9_]{1,32}")) {
            _view.showTip("sdk_login_hint_password_ok");
            return;
        }

        _view.showLoading();

        _remoteDataSource.doEmailRegist(username, password, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                // On success the steps run in this order: hide loading, save the account locally,
                // close the screens, show a toast, then hand the id and token to the SDK callback.
                _view.hideLoading();

                // 保存帐户信息
                _localDataSource.saveAccount(account);

                // 关闭所有界面
                _view.finishAllActivity();

                // 回调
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
    public void getUrl(int type) {
        _view.showLoading();

        _remoteDataSource.getUrl(type, result -> {
            _view.hideLoading();

            // After loading is hidden, an empty address is dropped silently and the view stays as
            // it was.
            if(result.isEmpty()) {
                return;
            }

            _view.showUrl(result);
        });
    }
}
