/*
 * Pairs the Facebook-bind screen with its presenter, which drives sign-in, posting and tips
 * through View.
 */
package com.elsatia.bind;

public interface SdkBindContract {
    interface View {
        void showTip(String msgId);

        void doFbLogin();

        void onBind(String name);
    }

    interface Presenter {
        void attachView(View view);

        void start();

        void bind();

        void postBindInfo(String fbName, String fbId);
    }
}
