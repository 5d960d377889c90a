/*
 * Pairs the user-center screen with its presenter, which shows the uid and picks the bind, history
 * or login screen.
 */
package com.elsatia.center;

public interface SdkCenterContract {
    interface View {
        void showUid(String uid);

        void showBind();

        void showHistory();

        void showLogin();

        void showFbInstantGame();
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void bindUser();

        void changeUser();
    }
}
