/*
 * Process-wide singleton holding the root activity, a loading dialog built for it, and the host's
 * SdkCB. Login and other code use it for toasts, the loading spinner and result callbacks.
 * setRootActivity must be called first, because every method except the SdkCB accessors
 * dereferences _rootActivity or _progressDialog.
 */
package com.elsatia.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.widget.Toast;

import com.elsatia.SdkCB;
import com.elsatia.utils.ResourceUtil;

import java.lang.ref.WeakReference;

public class Global {
    private final static Global instance = new Global();

    /**
     * A weak reference keeps Global from holding the activity alive. get() returns null once the
     * activity is collected, and later calls would then fail on it.
     */
    private WeakReference<Activity> _rootActivity;
    private ProgressDialog _progressDialog;
    private SdkCB _sdkCB;


    public static Global getInstance() {
        return instance;
    }

    public SdkCB getSdkCB() {
        return _sdkCB;
    }

    public void setSdkCB(SdkCB sdkCB) {
        this._sdkCB = sdkCB;
    }

    public void setRootActivity(Activity rootActivity) {
        _rootActivity = new WeakReference<>(rootActivity);

        // The dialog is rebuilt for each root activity it is set to, and it cannot be cancelled by
        // back or outside taps.
        _progressDialog = new ProgressDialog(rootActivity);
        _progressDialog.setCancelable(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCanceledOnTouchOutside(false);
    }

    public Activity getRootActivity() {
        return _rootActivity.get();
    }

    public void showLoading() {
        // The state check happens on the calling thread, and only the show itself is posted to the
        // UI thread.
        if (_progressDialog.isShowing()) {
            return;
        }
        _rootActivity.get().runOnUiThread(() -> {
            _progressDialog.show();
        });

    }

    public void hideLoading() {
        if (!_progressDialog.isShowing()) {
            return;
        }
        _rootActivity.get().runOnUiThread(() -> {
            _progressDialog.dismiss();
        });

    }

    /**
     * msgId is a string resource name resolved through ResourceUtil, and any failure in lookup or
     * display is caught and printed.
     */
    public void showToast(String msgId) {
        _rootActivity.get().runOnUiThread(() -> {
            try {
                Toast toast = Toast.makeText(_rootActivity.get(),
                        _rootActivity.get().getString(ResourceUtil.getStringId(_rootActivity.get(), msgId)),
                        Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
