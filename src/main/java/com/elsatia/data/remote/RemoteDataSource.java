/*
 * Builds form-encoded requests to the SDK server and turns the replies into accounts, urls, flags
 * or payment results. Each public method names a path and its parameters. login wraps post for
 * calls answered with an account. post starts a thread that runs request and routes the parsed
 * data object, or a failure, to the callbacks. request writes the body and checks both the HTTP
 * status and the reply code. One instance is shared process-wide through getInstance.
 */
package com.elsatia.data.remote;

import com.elsatia.common.Config;
import com.elsatia.data.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the SDK's server: each request is a form POST to Config.getServerUrl() plus a path, with
 * the app id, answered by JSON {"code": 0, "data": {...}}; another code is an error. Requests run
 * on a worker thread of their own and call back on it; a failed request, an error reply or bad
 * JSON ends in the callback's failure method.
 */
public class RemoteDataSource {

    /**
     * The field is volatile so that the double-checked creation in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile RemoteDataSource INSTANCE;

    private Config _config;

    /**
     * The first call's config wins; later calls return the same instance and ignore their
     * argument.
     */
    public static RemoteDataSource getInstance(Config config) {
        if (INSTANCE == null) {
            synchronized (RemoteDataSource.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RemoteDataSource(config);
                }
            }
        }
        return INSTANCE;
    }

    private RemoteDataSource(Config config) {
        _config = config;
    }

    /**
     * Type 1 is a guest login by device id, type 2 a Facebook login.
     */
    public void doThirdPartyLogin(String uid, String token, int type, String deviceId, RemoteDataSourceCallback.ILoginCB cb) {
        // type is sent as decimal text, so 1 becomes "1"; a null uid, token or deviceId is sent as
        // an empty value.
        login("/user/third", cb, "uid", uid, "token", token, "type", String.valueOf(type), "device", deviceId);
    }

    public void doRefreshToken(String token, RemoteDataSourceCallback.ILoginCB cb) {
        login("/user/refresh", cb, "token", token);
    }

    public void doEmailLogin(String username, String password, RemoteDataSourceCallback.ILoginCB cb) {
        login("/user/email/login", cb, "username", username, "password", password);
    }

    public void doEmailRegist(String username, String password, RemoteDataSourceCallback.ILoginCB cb) {
        login("/user/email/regist", cb, "username", username, "password", password);
    }

    public void doInstantGameLogin(String gameId, RemoteDataSourceCallback.ILoginCB cb) {
        login("/user/instant", cb, "game_id", gameId);
    }

    public void doBindFb(String token, String fbId, String fbName, RemoteDataSourceCallback.ILoginCB cb) {
        login("/user/bind/fb", cb, "token", token, "fb_id", fbId, "fb_name", fbName);
    }

    public void doBindEmail(String token, String email, RemoteDataSourceCallback.ILoginCB cb) {
        login("/user/bind/email", cb, "token", token, "email", email);
    }

    /**
     * Page 0 is the user agreement, 1 the privacy policy, 2 the forgot-password page.
     */
    public void getUrl(int page, RemoteDataSourceCallback.IGetUrlCB cb) {
        // The reply's data must carry a url string; a missing one raises JSONException and so ends
        // in the empty result.
        post("/url", data -> cb.onResult(data.getString("url")), () -> cb.onResult(""),
                "page", String.valueOf(page));
    }

    public void openThird(String token, String customId, int channelId, String serverId, RemoteDataSourceCallback.IOpenThirdCB cb) {
        // A missing show field fails the same way a failed request does, reporting false.
        post("/pay/third", data -> cb.onResult(data.getBoolean("show")), () -> cb.onResult(false),
                "token", token, "customer_id", customId, "channel_id", String.valueOf(channelId), "server_id", serverId);
    }

    public void postGoogleToServer(String token, String customerId, String serverId, String addition, String currency,
                                   String purchaseData, String signature, RemoteDataSourceCallback.IPostToGoogleCB cb) {
        // Success needs both sku and order in the data; if either is missing the call ends in
        // onFail.
        post("/pay/google", data -> cb.onSuccess(data.getString("sku"), data.getString("order")), cb::onFail,
                "token", token, "customer_id", customerId, "server_id", serverId, "addition", addition,
                "currency", currency, "purchase_data", purchaseData, "signature", signature);
    }

    public void getMycardUrl(String token, String sku, String customerId, String serverId, String addition,
                             RemoteDataSourceCallback.IGetMycardUrlCB cb) {
        // All three of sku, order and url must be present, or the call ends in onFail.
        post("/pay/mycard", data -> cb.onSuccess(data.getString("sku"), data.getString("order"), data.getString("url")),
                cb::onFail, "token", token, "sku", sku, "customer_id", customerId, "server_id", serverId, "addition", addition);
    }

    private void login(String path, RemoteDataSourceCallback.ILoginCB cb, String... params) {
        // toAccount can throw JSONException, which post catches, so a reply lacking id, token or
        // expired ends in onFailure.
        post(path, data -> cb.onSuccess(toAccount(data)), cb::onFailure, params);
    }

    private interface OnData {
        /**
         * This lets the success handlers throw JSONException so that post can catch it in one
         * place.
         */
        void onData(JSONObject data) throws JSONException;
    }

    /**
     * params are name, value pairs; a null value is sent empty.
     */
    private void post(String path, OnData onData, Runnable onFail, String... params) {
        // Each request gets a new thread, and both the success handler and onFail run on it rather
        // than on the main thread.
        new Thread(() -> {
            try {
                onData.onData(request(path, params));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                onFail.run();
            }
        }).start();
    }

    private JSONObject request(String path, String... params) throws IOException, JSONException {
        // app_id always comes first and is written as a plain int without URL encoding.
        StringBuilder body = new StringBuilder("app_id=" + _config.getAppId());
        // params must hold an even count, read as name then value. Names are written as given and
        // values are URL-encoded. For example, ("token", "a b") appends &token=a+b, giving
        // app_id=7&token=a+b when the app id is 7.
        for (int i = 0; i < params.length; i += 2) {
            String value = params[i + 1] == null ? "" : params[i + 1];
            body.append('&').append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }

        // The path is appended to the configured base url as is, for example base plus
        // /user/refresh.
        HttpURLConnection conn = (HttpURLConnection) new URL(_config.getServerUrl() + path).openConnection();
        try {
            // Connect and read each get ten seconds; a timeout surfaces as an IOException and so
            // as the failure callback.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // Any status other than 200 is treated as a failure before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole stream as one token.
                JSONObject reply = new JSONObject(scanner.useDelimiter("\\A").next());
                // A missing code field throws JSONException; a nonzero code becomes an IOException
                // carrying msg, or empty text when msg is absent.
                if (reply.getInt("code") != 0) {
                    throw new IOException(reply.optString("msg"));
                }
                // Only the data object is handed on; a reply without one fails with JSONException.
                return reply.getJSONObject("data");
            }
        } finally {
            // The finally block disconnects on success and on every thrown exception.
            conn.disconnect();
        }
    }

    /**
     * id, token and expired are required and throw when absent; the other fields fall back to
     * empty text when missing.
     */
    private static Account toAccount(JSONObject data) throws JSONException {
        Account account = new Account();
        account.setId(data.getString("id"));
        account.setToken(data.getString("token"));
        account.setExpiredTime(data.getLong("expired"));
        account.setRegTime(data.optString("regtime"));
        account.setDeviceId(data.optString("device"));
        account.setFbId(data.optString("fb_id"));
        account.setFbName(data.optString("fb_name"));
        account.setEmail(data.optString("email"));
        return account;
    }
}
