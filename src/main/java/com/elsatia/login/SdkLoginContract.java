/*
 * Pairs the login screen with its presenter, which runs third-party or email login, opens
 * registration, and fetches a page url for the view to show.
 */
package com.elsatia.login;

public interface SdkLoginContract {
    interface View {
        void showLoading();

        void hideLoading();

        void showTip(String msgId);

        void finishAllActivity();

        void showRegist();

        void showUrl(String url);
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void doFbLogin(String uid, String token, int type, String deviceId);

        void doEmailLogin(String username, String password);

        void getUrl(int page);
    }
}
