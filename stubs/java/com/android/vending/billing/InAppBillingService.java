/*
 * Stand-in for the Play Store's billing service (package com.android.vending, action
 * com.android.vending.billing.InAppBillingService.BIND), which can't be had here. It answers
 * unpaid: it takes no payment, so every buy request comes back cancelled (response 1). It lists
 * any sku asked for at no price, and holds only the purchases in `purchases`, which nothing here
 * adds: only a test may.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingService extends Service {
    /** Purchase data (JSON) of the purchases the store holds, by purchase token. */
    public final Map<String, String> purchases = new ConcurrentHashMap<>();

    private final IBinder binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"0\","
                        + "\"price_amount_micros\":\"0\",\"price_currency_code\":\"USD\",\"title\":\"" + sku
                        + "\",\"description\":\"" + sku + "\"}");
            }
            Bundle result = response(0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return response(1);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = response(0);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases.values()));
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return purchases.remove(purchaseToken) != null ? 0 : 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }
}
