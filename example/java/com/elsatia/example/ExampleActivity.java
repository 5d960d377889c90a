package com.elsatia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elsatia.Sdk;
import com.elsatia.SdkCB;

/**
 * An example game activity that does the game's part and no more: it starts the SDK, hands it the
 * activity results, stops it, and writes each SDK callback to the log under the tag "Example".
 */
public class ExampleActivity extends Activity implements SdkCB {
    static final String TAG = "Example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sdk.getInstance().init(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Sdk.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(String uid, String token) {
        Log.i(TAG, "onLoginSuccess " + uid + " " + token);
    }

    @Override
    public void onLoginFailure() {
        Log.i(TAG, "onLoginFailure");
    }

    @Override
    public void onChangeUser(String uid, String token) {
        Log.i(TAG, "onChangeUser " + uid + " " + token);
    }

    @Override
    public void onPaySuccess(String sku, String order) {
        Log.i(TAG, "onPaySuccess " + sku + " " + order);
    }

    @Override
    public void onPayFailure(String sku) {
        Log.i(TAG, "onPayFailure " + sku);
    }
}
