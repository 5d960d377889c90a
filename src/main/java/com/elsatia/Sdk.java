/*
 * Acts as the single entry point the host app calls. init stores the activity and callback in
 * Global, creates the login process, starts the purchase process and builds a Facebook app-events
 * logger, so it must run before any other method. login, pay, destroy and onActivityResult only
 * hand off to those objects. The two tracking methods turn a JSON object string into the map or
 * Bundle form that AppsFlyer and Facebook app events take; a parse error is printed and no event
 * is sent.
 */
package com.elsatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.elsatia.common.Global;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdk {
    private SdkLoginProcess _loginProcess;
    private SdkIapProcess _iapProcess;
    private AppEventsLogger _logger;


    /**
     * Built eagerly when the class loads, so every getInstance caller shares one set of process
     * objects and one logger.
     */
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, SdkCB sdkCB) {
        // Global must hold the activity before start runs, because SdkIapProcess.start reads the
        // root activity from Global to get its data sources and to bind the billing service.
        Global.getInstance().setRootActivity(activity);
        Global.getInstance().setSdkCB(sdkCB);
        _loginProcess = new SdkLoginProcess();

        _iapProcess = new SdkIapProcess();
        _iapProcess.start();

        _logger = AppEventsLogger.newLogger(activity);
    }

    public void login() {
        _loginProcess.doLogin();
    }

    public void pay(String sku, String customID, int channelId, String serverId, String addition) {
        _iapProcess.pay(sku, customID, channelId, serverId, addition);
    }

    public void destroy() {
        _iapProcess.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent is dropped here, so the purchase process only ever gets a non-null intent
        // from this path.
        if (data == null) {
            return;
        }

        _iapProcess.onActivityResult(requestCode, resultCode, data);
    }

    public void trackAppsflyerEvent(String eventName, String json) {
        Log.d("Free", "appsflyer " + eventName + " " + json);
        try {
            // Each top-level key is copied with its value as org.json parsed it, so {"level":3}
            // gives level mapped to the Integer 3, and nested objects or arrays stay JSONObject or
            // JSONArray.
            JSONObject js = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iter = js.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object val = js.get(key);
                map.put(key, val);
            }
            
            AppsFlyerLib.getInstance().trackEvent(Global.getInstance().getRootActivity(), eventName, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackFbAppEvent(String eventName, String json) {
        Log.d("Free", "fb " + eventName + " " + json);
        Bundle bundle = new Bundle();
        try {
            // Known standard event names read fixed keys; if any one is missing, getString, getInt
            // or getJSONArray throws JSONException and the whole event is dropped.
            JSONObject js = new JSONObject(json);
            if (eventName.equals("fb_mobile_purchase")) {
                bundle.putString("fb_content_type", js.getString("fb_content_type"));
                // Arrays are stored as their JSON text, so ["a","b"] becomes the string ["a","b"]
                // inside the Bundle.
                bundle.putString("fb_content", js.getJSONArray("fb_content").toString());
                // The amount is read as a string into BigDecimal, so "amount":"0.99" with
                // "fb_currency":"USD" logs a purchase of exactly 0.99 USD.
                _logger.logPurchase(new BigDecimal(js.getString("amount")), Currency.getInstance(js.getString("fb_currency")), bundle);
            } else if (eventName.equals("fb_mobile_tutorial_completion")) {
                bundle.putInt("fb_success", js.getInt("fb_success"));
                bundle.putString("fb_content_id", js.getString("fb_content_id"));
                bundle.putString("fb_content", js.getJSONArray("fb_content").toString());
            } else if (eventName.equals("fb_mobile_rate")) {
                bundle.putInt("fb_max_rating_value", js.getInt("fb_max_rating_value"));
                bundle.putString("fb_content_id", js.getString("fb_content_id"));
                bundle.putString("fb_content_type", js.getString("fb_content_type"));
                bundle.putString("fb_content", js.getJSONArray("fb_content").toString());
            } else if (eventName.equals("fb_mobile_search")) {
                bundle.putInt("fb_success", js.getInt("fb_success"));
                bundle.putString("fb_content_id", js.getString("fb_content_id"));
                bundle.putString("fb_content_type", js.getString("fb_content_type"));
                bundle.putString("fb_search_string", js.getString("fb_search_string"));
                bundle.putString("fb_content", js.getJSONArray("fb_content").toString());
            } else if (eventName.equals("fb_mobile_add_payment_info")) {
                bundle.putInt("fb_success", js.getInt("fb_success"));
            } else if (eventName.equals("fb_mobile_add_to_wishlist")){
                bundle.putString("fb_content_id", js.getString("fb_content_id"));
                bundle.putString("fb_content_type", js.getString("fb_content_type"));
                bundle.putString("fb_currency", js.getString("fb_currency"));
                bundle.putString("fb_content", js.getJSONArray("fb_content").toString());
            } else {
                // Any other event name copies every key as text; getString turns numbers into
                // strings, so {"score":10} puts score as "10".
                Iterator<String> iter = js.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String val = js.getString(key);
                    bundle.putString(key, val);
                }
            }
            
            // Purchases were already sent through logPurchase above, so sending them through
            // logEvent as well would record them twice.
            if (!eventName.equals("fb_mobile_purchase")) {
                _logger.logEvent(eventName, bundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
