package com.elsatia.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

public class Utility {
    /**
     * The device's Android id: the same on every call on one device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean checkEmailFormat(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
