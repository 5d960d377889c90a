package com.elsatia.center;

import com.elsatia.data.local.LocalDataSource;

/**
 * Shows the current account and picks the screen for each user-center button.
 */
public class SdkCenterPresenter implements SdkCenterContract.Presenter {

    private SdkCenterContract.View _view;

    private LocalDataSource _localDataSource;

    SdkCenterPresenter(LocalDataSource localDataSource) {
        _localDataSource = localDataSource;
    }

    @Override
    public void attachView(SdkCenterContract.View view) {
        _view = view;
    }

    @Override
    public void start() {
        _view.showUid(_localDataSource.getCurAccount().getId());
    }

    @Override
    public void bindUser() {
        _view.showBind();
    }

    @Override
    public void changeUser() {
        // The history lists other accounts to switch to; with only the current one, log in anew.
        if (_localDataSource.getAllAccounts().size() > 1) {
            _view.showHistory();
        } else {
            _view.showLogin();
        }
    }
}
