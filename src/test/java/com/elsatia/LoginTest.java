package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elsatia.bind.SdkBindActivity;
import com.elsatia.center.SdkCenterActivity;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.history.SdkHistoryActivity;
import com.elsatia.login.SdkLoginActivity;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    private Account expireSavedAccount(String token) {
        LocalDataSource local = LocalDataSource.getInstance(host);
        Account saved = local.getCurAccount();
        saved.setExpiredTime(System.currentTimeMillis() - 1);
        if (token != null) {
            saved.setToken(token);
        }
        local.saveAccount(saved);
        return saved;
    }

    @Test
    public void loginTakesGuestThenSavedThenRefreshedAccount() throws Exception {
        Sdk.getInstance().login();
        String first = nextCallback();
        assertTrue(first, first.startsWith("onLoginSuccess 1"));
        awaitToast("Login succeeded");
        Sdk.getInstance().login();
        assertEquals(first, nextCallback());

        expireSavedAccount(null);
        Sdk.getInstance().login();
        String refreshed = nextCallback();
        assertEquals(first.split(" ")[1], refreshed.split(" ")[1]);
        assertNotEquals(first, refreshed);
    }

    @Test
    public void refusedRefreshFailsLogin() throws Exception {
        login();
        expireSavedAccount("unknown-token");
        Sdk.getInstance().login();
        assertEquals("onLoginFailure", nextCallback());
        awaitToast("Login failed");
    }

    @Test
    public void floatWindowSnapsToNearerEdgeAndOpensCenterOnTap() throws Exception {
        login();
        View floatWin = floatWindow();
        int screenWidth = host.getResources().getDisplayMetrics().widthPixels;

        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, screenWidth - 20);
        Thread.sleep(200);
        touch(MotionEvent.ACTION_UP, screenWidth - 20);
        assertEquals(screenWidth - floatWin.getWidth(), floatWin.getX(), 0);
        assertNull(shadowOf(host).peekNextStartedActivity());

        touch(MotionEvent.ACTION_DOWN, screenWidth - 20);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(0, floatWin.getX(), 0);
        next(host, SdkCenterActivity.class);
    }

    @Test
    public void centerShowsUidAndOpensBindThenLoginOrHistory() throws Exception {
        SdkCenterActivity center = openCenter();
        String uid = LocalDataSource.getInstance(host).getCurAccount().getId();
        assertEquals("UID: " + uid, ((TextView) view(center, "sdk_center_uid_txt")).getText().toString());
        click(center, "sdk_center_bind");
        next(center, SdkBindActivity.class);
        click(center, "sdk_center_changeuser");
        next(center, SdkLoginActivity.class);

        Account other = new Account();
        other.setId("other");
        LocalDataSource.getInstance(host).saveAccount(other);
        click(center, "sdk_center_changeuser");
        next(center, SdkHistoryActivity.class);
    }
}
