package com.elsatia.data.remote;

import com.elsatia.data.Account;

/**
 * Callbacks of RemoteDataSource; each is called on the request's worker thread.
 */
public class RemoteDataSourceCallback {
    public interface ILoginCB {
        void onSuccess(Account account);

        void onFailure();
    }

    public interface IGetUrlCB {
        /**
         * The page's url, empty on failure.
         */
        void onResult(String url);
    }

    public interface IOpenThirdCB {
        /**
         * Whether to offer the payment choice; false on failure.
         */
        void onResult(boolean showSelect);
    }

    public interface IPostToGoogleCB {
        void onSuccess(String sku, String order);

        void onFail();
    }

    public interface IGetMycardUrlCB {
        void onSuccess(String sku, String order, String url);

        void onFail();
    }
}
