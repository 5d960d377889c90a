package com.elsatia.common;

import android.content.Context;

import com.elsatia.utils.ResourceUtil;

/**
 * The SDK's settings, read from the string resources sdk_app_id and sdk_server_url, which a game
 * overrides with its own resources of the same names.
 */
public class Config {
    private Context _context;

    public Config(Context context) {
        _context = context.getApplicationContext();
    }

    public int getAppId() {
        return Integer.parseInt(_context.getString(ResourceUtil.getStringId(_context, "sdk_app_id")));
    }

    public String getServerUrl() {
        return _context.getString(ResourceUtil.getStringId(_context, "sdk_server_url"));
    }
}
