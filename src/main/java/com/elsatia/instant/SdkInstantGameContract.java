/*
 * Pairs the instant-game login screen with its presenter, which reports progress and tips and
 * closes every SDK screen.
 */
package com.elsatia.instant;

public interface SdkInstantGameContract {
    interface View {
        void showLoading();

        void hideLoading();

        void showTip(String msgId);

        void finishAllActivity();
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void doInstantGameLogin(String gameId);
    }
}
