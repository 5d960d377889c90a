/*
 * Shows the page at the intent's url extra in a WebView with a back toolbar, then finishes with a
 * result code. The code is 0 when page script calls onOtherPaySuccess, and 1 on back, toolbar back
 * or onOtherPayFail. The page reaches this activity through the JavaScript interface named
 * android. The starting intent is handed back as the result data. Page alerts, navigations and
 * load errors are logged under the tag Free.
 */
package com.elsatia.web;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elsatia.common.SdkBaseActivity;
import com.elsatia.utils.ResourceUtil;

public class SdkWebviewActivity extends SdkBaseActivity {
    private WebView _webview;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_webview"));

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // 返回
        findViewById(ResourceUtil.getId(this, "sdk_toolbar_back")).setOnClickListener((v) -> {
            // Toolbar back finishes with 1, the same code as a failed payment.
            onResult(1);
        });

        ((TextView) findViewById(ResourceUtil.getId(this, "sdk_toolbar_txt"))).setText(ResourceUtil.getStringId(this, "sdk_web_title"));

        _webview = findViewById(ResourceUtil.getId(this, "sdk_webview"));
        // This exposes the activity's @JavascriptInterface methods to page script as
        // window.android, for example android.onOtherPaySuccess().
        _webview.addJavascriptInterface(this, "android");
        _webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("Free", message);
                // Alerts are logged and then handled as the default WebChromeClient would handle
                // them.
                return super.onJsAlert(view, url, message, result);
            }
        });
        _webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("Free", "URL: " +request.getUrl().toString());
                // Each link is loaded in this WebView and false is returned, so navigation stays
                // inside it rather than opening another app.
                view.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Free", "URL: " + url);
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("Free", "Error: " + error.getDescription());
                // Errors are only logged; the page stays open and no result is set.
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("Free", "Error: " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        WebSettings webSettings = _webview.getSettings();
        // If the WebView gives no settings, the url is never loaded and the screen stays blank.
        if(webSettings == null) {
            return ;
        }

        // JavaScript must be on for the page to call the android interface; DOM storage and the
        // web database are enabled as well.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        _webview.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back never walks the WebView's history; it always ends the screen with 1.
        onResult(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        _webview.onPause();
        // pauseTimers pauses timers for every WebView in the process, so onResume must resume
        // them.
        _webview.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        _webview.resumeTimers();
        _webview.onResume();
    }

    @JavascriptInterface
    public void onOtherPaySuccess() {
        // JavaScript interface methods are called on a WebView background thread, so finishing is
        // moved to the UI thread.
        runOnUiThread(() -> {
            onResult(0);
        });
    }

    @JavascriptInterface
    public void onOtherPayFail() {
        runOnUiThread(() -> {
            onResult(1);
        });
    }

    private void onResult(int result) {
        // The original intent, extras included, is returned as the result data alongside the code.
        setResult(result, getIntent());
        finish();
    }
}
