/*
 * Pairs the registration screen with its presenter, which registers by email, shows progress and
 * tips, and fetches page urls.
 */
package com.elsatia.regist;

public interface SdkRegistContract {
    interface View {
        void showLoading();

        void hideLoading();

        void showTip(String msgId);

        void finishAllActivity();

        void showUrl(String url);
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void doEmailRegist(String username, String password);

        void getUrl(int type);
    }
}
