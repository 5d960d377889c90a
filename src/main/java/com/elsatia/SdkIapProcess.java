/*
 * Runs in-app purchases by three routes and reports each outcome through the SdkCB held in Global.
 * start binds the Play billing service, and when it connects, every owned in-app item is consumed
 * so it can be bought again. pay fills the shared _midData record and asks the server whether to
 * offer a choice; it then shows a selection sheet or goes straight to Google. The Google route
 * opens the buy intent with request code 1001, and onGooglePayResult consumes the purchase, then
 * posts the receipt to the server. The web routes open an activity with request code 5678, whose
 * result carries sku and order.
 */
package com.elsatia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.bigkoo.alertview.AlertView;
import com.elsatia.common.Config;
import com.elsatia.common.Global;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.web.SdkWebPayActivity;
import com.elsatia.web.SdkWebviewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class SdkIapProcess {
    private ServiceConnection _serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Free", "Google Billing connected");
            // _service is set only here, after the bind completes on its own time, so a pay call
            // made before this point reports failure.
            _service = IInAppBillingService.Stub.asInterface(service);

            // when connected service, find owned sku
            try {
                // API version 3 with the "inapp" type; the null continuation token asks for the
                // first page of owned items.
                Bundle iabResult = _service.getPurchases(3, Global.getInstance().getRootActivity().getPackageName(), "inapp", null);
                int code = iabResult.getInt("RESPONSE_CODE");
                Log.d("Free", iabResult.toString());

                // Response code 0 is the billing OK result; any other code only logs and leaves
                // owned items alone.
                if (code == 0) {
                    ArrayList<String> purchases = iabResult.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    Log.d("Free", "go google to find owned sku");
                    if (purchases == null) {
                        return;
                    }

                    // Each owned purchase is consumed by its token. A malformed entry throws
                    // JSONException, which is caught inside the loop, so the rest are still
                    // processed.
                    for (int i = 0; i < purchases.size(); ++i) {
                        String purchaseStr = purchases.get(i);
                        Log.d("Free", purchaseStr);

                        try {
                            JSONObject json = new JSONObject(purchaseStr);
                            String purchaseToken = json.getString("purchaseToken");

                            // consume the owned purchase
                            _service.consumePurchase(3, Global.getInstance().getRootActivity().getPackageName(), purchaseToken);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d("Free", "not own sku");
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("Free", "Google Billing disconnected");
            // Clearing the reference makes pay fail early and stops destroy from unbinding until
            // the service connects again.
            _service = null;
        }
    };
    private IInAppBillingService _service;

    /**
     * Holds the purchase in progress; each later step and callback reads it, and each pay call
     * replaces it with a new record.
     */
    Data _midData;
    RemoteDataSource _remoteDataSource;
    private LocalDataSource _localDataSource;

    void start() {
        // Must run after Global has the root activity; both data sources are built from that
        // activity.
        _localDataSource = LocalDataSource.getInstance(Global.getInstance().getRootActivity().getApplicationContext());
        _remoteDataSource = RemoteDataSource.getInstance(new Config(Global.getInstance().getRootActivity()));

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if needed; the result arrives later in
        // _serviceConn, not in this call.
        Global.getInstance().getRootActivity().bindService(serviceIntent, _serviceConn, Context.BIND_AUTO_CREATE);
    }

    void destroy() {
        // Unbinds only while connected; after a disconnect, _service is null and nothing is
        // unbound.
        if (_service != null) {
            Global.getInstance().getRootActivity().unbindService(_serviceConn);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the code the Google buy intent is launched with and 5678 the code both web
        // checkout activities use; any other request code is ignored.
        if (requestCode == 1001) {
            onGooglePayResult(resultCode, data);
        } else if (requestCode == 5678) {
            // for mycard
            String order = data.getStringExtra("order");
            String sku = data.getStringExtra("sku");
            if (resultCode == 0) {
               if (Global.getInstance().getSdkCB() != null) {
                   Global.getInstance().getSdkCB().onPaySuccess(sku, order);
               }

            } else {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(sku);
                }
            }
        }
    }

    void pay(String sku, String customID, int channelId, String serverId, String addition) {
        // Every field the later steps need is captured now, because the server reply and the
        // billing result arrive later in callbacks.
        _midData = new Data();
        _midData.customerId = customID;
        _midData.serverId = serverId;
        _midData.addition = addition;
        _midData.sku = sku;
        _midData.account = _localDataSource.getCurAccount();

        // Without a logged-in account, or before billing connects, the host gets onPayFailure and
        // no loading indicator is shown.
        if (_midData.account == null || _service == null) {
            Log.e("Free", "have not current account or billing service not install");
            if (Global.getInstance().getSdkCB() != null) {
                Global.getInstance().getSdkCB().onPayFailure(sku);
            }

            return;
        }

        Global.getInstance().showLoading();
        // The server decides the route. When showSelect is true, the sheet is built on the UI
        // thread; when it is false, payGoogle runs on a new thread because it makes blocking
        // binder calls.
        _remoteDataSource.openThird(_midData.account.getToken(), customID, channelId, serverId, (showSelect) -> {
            Global.getInstance().hideLoading();

            if (showSelect) {
                Global.getInstance().getRootActivity().runOnUiThread(() -> selectPay());

            } else {
                new Thread(() -> {
                    payGoogle();
                }).start();

            }
        });

    }

    private void selectPay() {
        // The positions follow the array order: 0 is Google, 1 is Mycard and 2 is PayPal. Cancel
        // reports failure for the current sku.
        AlertView alert = new AlertView("Purchase", null, "Cancel", null, new String[]{"Google", "Mycard", "PayPal"}, Global.getInstance().getRootActivity(), AlertView.Style.ActionSheet, (o, position) -> {
            if (position == AlertView.CANCELPOSITION) {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }

            } else if (position == 0) {
                new Thread(() -> {
                    payGoogle();
                }).start();

            } else if (position == 1) {
                // mycard
                payMycard();

            } else if (position == 2) {
                // paypal
                payPayPal();
            }

        });

        alert.show();
    }

    private void payGoogle() {
        // Only the one sku is queried, so a valid reply usually has a single details entry.
        ArrayList<String> skuList = new ArrayList<> ();
        skuList.add(_midData.sku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = _service.getSkuDetails(3, Global.getInstance().getRootActivity().getPackageName(), "inapp", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.d("Free", querySkus.toString());
            Log.d("Free", skuDetails.toString());

            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseList == null) {
                    return;
                }

                // An empty list means Play does not know this sku, so the host is told the payment
                // failed.
                if (responseList.size() == 0) {
                    Log.e("Free", "have not sku in google");
                    if (Global.getInstance().getSdkCB() != null) {
                        Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                    }

                    return;
                }

                for (String thisResponse :
                        responseList) {
                    // Each entry's fields are read only to be logged; getString throws if any key
                    // is absent, and the catch below turns that into a payment failure.
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String type = object.getString("type");
                    String price = object.getString("price");
                    String price_amount_micros = object.getString("price_amount_micros");
                    String price_currency_code = object.getString("price_currency_code");
                    String title = object.getString("title");
                    String description = object.getString("description");
                    Log.d("Free", sku);
                    Log.d("Free", type);
                    Log.d("Free", price);
                    Log.d("Free", price_amount_micros);
                    Log.d("Free", price_currency_code);
                    Log.d("Free", title);
                    Log.d("Free", description);

                    // Kept for postGoogleToServer after the purchase. For example, a details entry
                    // with price_currency_code "EUR" sends EUR with the receipt.
                    _midData.currency = price_currency_code;
                    //Do not deal with muti response
                    Bundle buyIntentBundle = _service.getBuyIntent(3, Global.getInstance().getRootActivity().getPackageName()
                            , _midData.sku, "inapp", "");

                    int code = buyIntentBundle.getInt("RESPONSE_CODE");
                    showGoogleStatus(code);
                    //Success
                    if (code == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        if (pendingIntent == null) {
                            return;
                        }

                        // The launch result comes back to the host activity's onActivityResult
                        // with code 1001, which the host must pass on through
                        // Sdk.onActivityResult.
                        Global.getInstance().getRootActivity().
                                startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        1001, new Intent(),
                                        0, 0,
                                        0);

                    } else {
                        if (Global.getInstance().getSdkCB() != null) {
                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                        }
                    }
                }

            } else {
                if (Global.getInstance().getSdkCB() != null) {
                    Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                }
            }
        } catch (Exception e) {
            // Any exception, whether remote, JSON or a problem while launching, ends in
            // onPayFailure for the current sku.
            e.printStackTrace();
            if (Global.getInstance().getSdkCB() != null) {
                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
            }
        }
    }

    private void onGooglePayResult(int resultCode, Intent data) {
        // RESPONSE_CODE defaults to 0 when the extra is absent; it is only logged and passed to
        // showGoogleStatus, while the route is chosen by resultCode.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d("Free", "code: " + responseCode);
        if (dataSignature != null) {
            Log.d("Free", dataSignature);
            Log.d("Free", purchaseData);
        }

        if (resultCode == Activity.RESULT_OK) {
            try {
                JSONObject json = new JSONObject(purchaseData);
                String productId = json.getString("productId");
                String orderId = json.getString("orderId");
                String packageName = json.getString("packageName");
                long purchaseTime = json.getLong("purchaseTime");
                int purchaseState = json.getInt("purchaseState");
                String purchaseToken = json.getString("purchaseToken");
                Log.d("Free", productId);
                Log.d("Free", orderId);
                Log.d("Free", packageName);
                Log.d("Free", purchaseTime +"");
                Log.d("Free", purchaseState+"");
                Log.d("Free", purchaseToken);

                // The raw purchase JSON and its signature are stored as received, so both the
                // first post and the retry send the same receipt.
                _midData.purchaseData = purchaseData;
                _midData.signature = dataSignature;

                // Consuming is a blocking binder call, so it runs on a new thread; the receipt
                // goes to the server only when the consume returns 0.
                new Thread(() -> {
                    try {
                        int consumeCode = _service.consumePurchase(3,
                                Global.getInstance().getRootActivity().getPackageName(),
                                purchaseToken);
                        showGoogleStatus(responseCode);
                        if (consumeCode == 0) {
                            Global.getInstance().showLoading();
                            _remoteDataSource.postGoogleToServer(_midData.account.getToken(),
                                    _midData.customerId, _midData.serverId, _midData.addition,
                                    _midData.currency, _midData.purchaseData, _midData.signature,
                                    new RemoteDataSourceCallback.IPostToGoogleCB() {
                                        @Override
                                        public void onSuccess(String sku, String order) {
                                            Global.getInstance().hideLoading();
                                            if (Global.getInstance().getSdkCB() != null) {
                                                Global.getInstance().getSdkCB().onPaySuccess(sku, order);
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            // A failed post is retried once with the same stored
                                            // fields; only if the second attempt fails too is
                                            // onPayFailure sent.
                                            _remoteDataSource.postGoogleToServer(_midData.account.getToken(),
                                                    _midData.customerId, _midData.serverId, _midData.addition,
                                                    _midData.currency, _midData.purchaseData, _midData.signature,
                                                    new RemoteDataSourceCallback.IPostToGoogleCB() {
                                                        @Override
                                                        public void onSuccess(String sku, String order) {
                                                            Global.getInstance().hideLoading();
                                                            if (Global.getInstance().getSdkCB() != null) {
                                                                Global.getInstance().getSdkCB().onPaySuccess(sku, order);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                            Global.getInstance().hideLoading();
                                                            if (Global.getInstance().getSdkCB() != null) {
                                                                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        if (Global.getInstance().getSdkCB() != null) {
                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                        }
                    }
                }).start();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("Free", "pay cancel");
            if (Global.getInstance().getSdkCB() != null) {
                Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
            }
        }
    }

    /**
     * Logs one fixed message for each billing response code from 0 to 8; 0 is logged at debug
     * level, 1 to 8 at error level, and other codes log nothing.
     */
    private void showGoogleStatus(int code) {
        if (code == 0) {
            Log.d("Free", "启动支付");
        } else if (code == 1) {
            Log.e("Free", "用户取消支付");
        } else if (code ==2) {
            Log.e("Free", "网络链接丢失");
        } else if (code == 3) {
            Log.e("Free", "Billing API 版本不受所请求类型的支持");
        } else if (code == 4) {
            Log.e("Free", "请求的商品不可以购买");
        } else if (code == 5) {
            Log.e("Free","向 API 提供的参数无效。此错误也可能说明应用未在 Google Play 中针对应用内购买结算正确签署或设置，或者在清单中没有所需的权限");
        } else if (code == 6) {
            Log.e("Free", "API 操作期间发生致命错误");
        } else if (code == 7) {
            Log.e("Free", "由于已经拥有该商品，购买失败");
        } else if (code == 8) {
            Log.e("Free", "由于未拥有该商品，消耗失败");
        }
    }

    private void payMycard() {
        // The server creates the order and returns its checkout url. The web activity is started
        // on the UI thread because this callback may arrive on another thread.
        Global.getInstance().showLoading();
        _remoteDataSource.getMycardUrl(_midData.account.getToken(), _midData.sku, _midData.customerId,
                _midData.serverId, _midData.addition, new RemoteDataSourceCallback.IGetMycardUrlCB() {
                    @Override
                    public void onSuccess(String sku, String order, String url) {
                        Global.getInstance().hideLoading();
                        Global.getInstance().getRootActivity().runOnUiThread(() -> {
                            Intent intent = new Intent();
                            intent.putExtra("url", url);
                            intent.putExtra("sku", sku);
                            intent.putExtra("order", order);
                            intent.setClass(Global.getInstance().getRootActivity(), SdkWebPayActivity.class);
                            Global.getInstance().getRootActivity().startActivityForResult(intent, 5678);
                        });
                    }

                    @Override
                    public void onFail() {
                        Global.getInstance().hideLoading();
                        if (Global.getInstance().getSdkCB() != null) {
                            Global.getInstance().getSdkCB().onPayFailure(_midData.sku);
                        }
                    }
                });
    }

    private void payPayPal() {
        // Builds the checkout URL from the configured server base. sku, customer id, server id and
        // addition are URL-encoded, so a sku of "gem pack" is sent as "gem+pack". The app id fills
        // the %d as a decimal number.
        Config config = new Config(Global.getInstance().getRootActivity());
        try {
            String sku = URLEncoder.encode(_midData.sku, "UTF-8");
            String cid = URLEncoder.encode(_midData.customerId, "UTF-8");
            String sid = URLEncoder.encode(_midData.serverId, "UTF-8");
            String addition = URLEncoder.encode(_midData.addition, "UTF-8");
            String uid = _midData.account.getId();
            int appId = config.getAppId();
            // the checkout page's result comes back as the Mycard one does
            String url = String.format("%s/checkout/paypal/start?sku=%s&cid=%s&sid=%s&addition=%s&uid=%s&aid=%d", config.getServerUrl(), sku, cid, sid, addition, uid, appId);
            Intent intent = new Intent(Global.getInstance().getRootActivity(), SdkWebviewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("sku", _midData.sku);
            // The same request code as the other web route means its result is read by the 5678
            // branch of onActivityResult.
            Global.getInstance().getRootActivity().startActivityForResult(intent, 5678);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * Filled in stages: pay sets account, sku, customerId, serverId and addition; payGoogle adds
     * currency; onGooglePayResult adds purchaseData and signature.
     */
    class Data {
        Account account;
        String currency;
        String serverId;
        String customerId;
        String sku;
        String addition;
        String purchaseData;
        String signature;

        private Data() {
        }
    }
}
