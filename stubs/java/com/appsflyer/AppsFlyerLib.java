/*
 * Stand-in for AppsFlyer's AppsFlyerLib, an ad service that can't be had here: it writes each
 * event to the Android log under the tag AppsFlyerLib.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", "event " + eventName + " " + eventValues);
    }
}
