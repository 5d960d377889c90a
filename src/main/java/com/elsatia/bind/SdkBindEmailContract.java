/*
 * Pairs the email-bind screen with its presenter, which shows loading and tips and closes the
 * screen through View.
 */
package com.elsatia.bind;

public interface SdkBindEmailContract {
    interface View {
        void showLoading();

        void hideLoading();

        void showTip(String msgId);

        void closeView();
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void doBindEmail(String email);
    }
}
