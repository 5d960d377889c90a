/*
 * Base class for the SDK screens. It makes each screen fullscreen without a title and gives it its
 * own loading dialog, a toast helper and back-button wiring. A static list records live SDK
 * activities so finishAllActivity can close them together. Each instance adds itself in onCreate
 * and removes itself in onDestroy.
 */
package com.elsatia.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elsatia.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class SdkBaseActivity extends Activity{
    private ProgressDialog _progressDialog;
    /**
     * Static, so it is shared by every subclass, and it holds strong references to each activity
     * until that activity's onDestroy.
     */
    private static List<Activity> _activities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView after super.onCreate, which meets requestWindowFeature's
        // rule of running before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        addActivity(this);

        _progressDialog = new ProgressDialog(this);
        _progressDialog.setCancelable(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
    }

    public void showLoading() {
        // As in Global, the check runs on the calling thread and the dialog change is posted to
        // the UI thread.
        if (_progressDialog.isShowing()) {
            return;
        }
        runOnUiThread(() -> {
            _progressDialog.show();
        });

    }

    public void hideLoading() {
        if (!_progressDialog.isShowing()) {
            return;
        }
        runOnUiThread(() -> {
            _progressDialog.dismiss();
        });

    }

    public void showTip(String msgId) {
        runOnUiThread(() -> {
            try {
                // msgId is a string resource name; it is turned into a resource id, and a failed
                // lookup is caught instead of crashing.
                Toast.makeText(this, ResourceUtil.getStringId(this, msgId), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Must be called after setContentView, because the back view is looked up in the inflated
     * layout.
     */
    protected void watchBackBtn() {
        findViewById(ResourceUtil.getId(this, "sdk_toolbar_back"))
                .setOnClickListener(target -> {
                    finish();
                });
    }

    public void addActivity(Activity act) {
        _activities.add(act);
    }

    public void removeActivity(Activity act) {
        _activities.remove(act);
    }

    public void finishAllActivity() {
        // The loop runs over a copy so that removals from onDestroy cannot change the list while
        // it is being iterated, and activities already finishing are skipped.
        List<Activity> copyActivities = new ArrayList<>(_activities);
        for (Activity activity : copyActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
