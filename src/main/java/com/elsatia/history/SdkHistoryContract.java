/*
 * Pairs the account-history screen with its presenter, which loads the stored accounts, switches
 * to one by token, or opens the login screen.
 */
package com.elsatia.history;

import com.elsatia.data.Account;

import java.util.List;

public interface SdkHistoryContract {
    interface View {
        void showLoading();

        void hideLoading();

        void showTip(String msgId);

        void finishAllActivity();

        void onLoad(List<Account> accounts);

        void showLogin();
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void openLogin();

        void doTokenLogin(String token);
    }
}
