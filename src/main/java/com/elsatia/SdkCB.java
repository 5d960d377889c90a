package com.elsatia;

/**
 * The game's callback, handed to Sdk.init. Calls may arrive on a worker thread.
 */
public interface SdkCB {
    void onLoginSuccess(String uid, String token);

    void onLoginFailure();

    void onChangeUser(String uid, String token);

    void onPaySuccess(String sku, String order);

    void onPayFailure(String sku);
}
