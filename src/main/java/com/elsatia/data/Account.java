/*
 * Holds one account's fields with getters and setters. The strings start empty and expiredTime
 * starts at zero, so a fresh Account already counts as expired. RemoteDataSource fills an Account
 * from a server reply.
 */
package com.elsatia.data;

/**
 * An SDK account as the server returns it and LocalDataSource stores it. Strings are never null.
 */
public class Account {
    private String id = "";
    private String regTime = "";
    private String token = "";
    private String fbId = "";
    private String fbName = "";
    private String deviceId = "";
    private String email = "";
    /**
     * When the token expires, in milliseconds since the epoch.
     */
    private long expiredTime;

    /**
     * An account is expired once its expiry time is now or past. For example, expiredTime 1000
     * against a clock reading 1000 is already expired, and the default 0 always is.
     */
    public boolean isExpired() {
        return expiredTime <= System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
