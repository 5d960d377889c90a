package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.elsatia.center.SdkCenterActivity;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.example.ExampleActivity;
import com.elsatia.example.ExampleRun;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.utils.ResourceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts the example game on a device with the billing stand-in, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ExampleActivity host;
    protected InAppBillingService store;

    @Before
    public void startHost() throws Exception {
        ExampleRun.startStubServer();
        store = ExampleRun.setUpDevice();
        host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The SDK's database outlives a test, as it would a game's restart: start with no account.
        LocalDataSource local = LocalDataSource.getInstance(host);
        for (Account account : local.getAllAccounts()) {
            local.deleteAccount(account.getId());
        }
    }

    /** Waits for the game's next SDK callback, as the example logs it. */
    protected static String nextCallback() throws InterruptedException {
        ExampleRun.await(() -> !ShadowLog.getLogsForTag("Example").isEmpty());
        String callback = ShadowLog.getLogsForTag("Example").get(0).msg;
        ShadowLog.clear();
        idle();
        return callback;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void awaitToast(String text) throws InterruptedException {
        ExampleRun.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity that from asked for last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        ExampleRun.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        return (V) activity.findViewById(ResourceUtil.getId(activity, id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
    }

    /** Logs in as a guest and returns the uid. */
    protected static String login() throws InterruptedException {
        Sdk.getInstance().login();
        return nextCallback().split(" ")[1];
    }

    protected View floatWindow() {
        ViewGroup content = host.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** A touch on the float window at x, as far down as it was. */
    protected void touch(int action, float x) {
        View floatWin = floatWindow();
        long now = SystemClock.uptimeMillis();
        floatWin.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    protected SdkCenterActivity openCenter() throws InterruptedException {
        login();
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        return next(host, SdkCenterActivity.class);
    }

    /** The login screen, as the user center opens it for a device with one account. */
    protected SdkLoginActivity openLoginScreen() throws InterruptedException {
        SdkCenterActivity center = openCenter();
        click(center, "sdk_center_changeuser");
        return next(center, SdkLoginActivity.class);
    }
}
