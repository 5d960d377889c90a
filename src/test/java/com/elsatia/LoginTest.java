/*
 * Robolectric tests of the guest, email, history and instant-game logins, the registration screen,
 * the floating button and the user center. Each test runs on a host game activity that starts with
 * no stored account. A test acts on a screen, then waits either for a toast text or for the next
 * callback the example game logs, and checks the result against LocalDataSource's current account.
 * Several tests rewrite what is stored (an expired time, an unknown token, extra accounts) to
 * drive the SDK into its refresh, failure or history paths. registerAtServer creates an email
 * account through RemoteDataSource directly, without the screens, so the login screen can be
 * tested against an account that already exists.
 */
package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elsatia.bind.SdkBindActivity;
import com.elsatia.center.SdkCenterActivity;
import com.elsatia.common.Config;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.data.remote.RemoteDataSourceCallback;
import com.elsatia.example.ExampleRun;
import com.elsatia.history.SdkHistoryActivity;
import com.elsatia.instant.SdkInstantGameActivity;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.regist.SdkRegistActivity;
import com.elsatia.web.SdkWebviewActivity;

import java.util.Map;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    /**
     * Sets the expiry 1 ms in the past so the next login has to refresh instead of reusing the
     * account. A non-null token also replaces the saved one, for example "unknown-token", which
     * the refresh then cannot match.
     */
    private void expireSavedAccount(String token) {
        LocalDataSource local = LocalDataSource.getInstance(host);
        Account saved = local.getCurAccount();
        saved.setExpiredTime(System.currentTimeMillis() - 1);
        if (token != null) {
            saved.setToken(token);
        }
        local.saveAccount(saved);
    }

    @Test
    public void loginTakesGuestThenSavedThenRefreshedAccount() throws Exception {
        // With nothing stored, login creates a guest, and its uid starts with 1.
        Sdk.getInstance().login();
        String first = nextCallback();
        assertTrue(first, first.startsWith("onLoginSuccess 1"));
        awaitToast("Login succeeded");
        // While the saved account is still valid, a second login gives an identical callback line.
        Sdk.getInstance().login();
        assertEquals(first, nextCallback());

        // After the expiry, login refreshes: the uid (the second word) stays the same, but the
        // line changes.
        expireSavedAccount(null);
        Sdk.getInstance().login();
        String refreshed = nextCallback();
        assertEquals(first.split(" ")[1], refreshed.split(" ")[1]);
        assertNotEquals(first, refreshed);
    }

    @Test
    public void refusedRefreshFailsLogin() throws Exception {
        // A refused refresh reports onLoginFailure and shows the failure toast.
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
        // The snap is checked against the display width: the window ends flush with either x = 0
        // or x = width minus its own width.
        int screenWidth = host.getResources().getDisplayMetrics().widthPixels;

        // a quick drag is no tap, and a tap held a little longer still is one
        touch(MotionEvent.ACTION_DOWN, 10);
        // Released at width - 20, which is nearer the right edge, so the window snaps right. As a
        // drag, it starts no activity.
        touch(MotionEvent.ACTION_MOVE, screenWidth - 20);
        touch(MotionEvent.ACTION_UP, screenWidth - 20);
        assertEquals(screenWidth - floatWin.getWidth(), floatWin.getX(), 0);
        assertNull(shadowOf(host).peekNextStartedActivity());

        // Released at x = 30, nearer the left edge, so the window snaps to x = 0.
        touch(MotionEvent.ACTION_DOWN, screenWidth - 20);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(0, floatWin.getX(), 0);
        assertNull(shadowOf(host).peekNextStartedActivity());
        // Down and up come at the same x with a real 200 ms pause between them. The center must
        // still open.
        touch(MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(200);
        touch(MotionEvent.ACTION_UP, 10);
        next(host, SdkCenterActivity.class);
    }

    @Test
    public void centerShowsUidAndOpensBindThenLoginOrHistory() throws Exception {
        SdkCenterActivity center = openCenter();
        String uid = LocalDataSource.getInstance(host).getCurAccount().getId();
        // The center shows "UID: " followed by the current account's id.
        assertEquals("UID: " + uid, ((TextView) view(center, "sdk_center_uid_txt")).getText().toString());
        click(center, "sdk_center_bind");
        next(center, SdkBindActivity.class);
        // With only one stored account, change user opens the login screen.
        click(center, "sdk_center_changeuser");
        next(center, SdkLoginActivity.class);

        // Once a second account is saved, change user opens the history list instead.
        Account other = new Account();
        other.setId("other");
        LocalDataSource.getInstance(host).saveAccount(other);
        click(center, "sdk_center_changeuser");
        next(center, SdkHistoryActivity.class);
    }

    @Test
    public void historyLabelsAccountsAndLogsInAgainWithTheTappedOne() throws Exception {
        SdkCenterActivity center = openCenter();
        LocalDataSource local = LocalDataSource.getInstance(host);
        String guest = local.getCurAccount().getId();
        Account fb = new Account();
        fb.setId("fb");
        fb.setFbName("Fiona");
        fb.setRegTime("2026-01-02 03:04:05");
        local.saveAccount(fb);
        Account mail = new Account();
        mail.setId("mail");
        mail.setEmail("m@example.com");
        local.saveAccount(mail);

        click(center, "sdk_center_changeuser");
        SdkHistoryActivity history = next(center, SdkHistoryActivity.class);
        ListView list = view(history, "sdk_history_list");
        // There is one row per stored account, in the order saved: guest, fb, mail. The label's
        // spacing differs by kind: "Guest:" and "Email:" take two spaces, and "FB:" takes seven. A
        // Facebook account shows its name rather than its id.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Guest:  " + guest, row(list, 0).get("uid"));
        assertEquals("FB:       Fiona", row(list, 1).get("uid"));
        // The time column shows the account's registration time as stored.
        assertEquals("2026-01-02 03:04:05", row(list, 1).get("time"));
        assertEquals("Email:  m@example.com", row(list, 2).get("uid"));
        click(history, "sdk_history_change");
        next(history, SdkLoginActivity.class);

        // The "fb" account was only saved on the device, with no token from the server, so logging
        // in with it fails.
        list.performItemClick(null, 1, 1);
        awaitToast("Login failed");
        // Tapping the guest row logs in as the guest again, makes it current and closes the
        // history screen.
        list.performItemClick(null, 0, 0);
        assertTrue(nextCallback().startsWith("onChangeUser " + guest + " "));
        assertEquals(guest, local.getCurAccount().getId());
        assertTrue(history.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(ListView list, int position) {
        return (Map<String, String>) list.getAdapter().getItem(position);
    }

    @Test
    public void emailLoginChecksUsernameEmailPasswordInOrderThenLogsIn() throws Exception {
        String email = "login" + System.nanoTime() + "@example.com";
        // The account is created before the screen opens, so only the screen's login is under
        // test.
        String uid = registerAtServer(email, "pw_1");
        SdkLoginActivity loginScreen = openLoginScreen();

        // The checks fire in order: empty username, an address not in email form, then an empty
        // password.
        click(loginScreen, "sdk_login_submit");
        awaitToast("Please enter your username");
        type(loginScreen, "sdk_login_username", "not-an-email");
        click(loginScreen, "sdk_login_submit");
        awaitToast("Please enter a valid email");
        type(loginScreen, "sdk_login_username", email);
        click(loginScreen, "sdk_login_submit");
        awaitToast("Please enter a password of letters, digits or _ (1 to 32)");
        // A wrong password passes every check on the device, so only the server's refusal can give
        // this toast.
        type(loginScreen, "sdk_login_password", "wrong");
        click(loginScreen, "sdk_login_submit");
        awaitToast("Login failed");

        type(loginScreen, "sdk_login_password", "pw_1");
        click(loginScreen, "sdk_login_submit");
        // The callback names the uid that registration returned.
        assertTrue(nextCallback().startsWith("onChangeUser " + uid + " "));
        assertEquals(email, LocalDataSource.getInstance(host).getCurAccount().getEmail());
        assertTrue(loginScreen.isFinishing());
    }

    private String registerAtServer(String email, String password) throws InterruptedException {
        // A one-element array lets the anonymous callback store the id, since it can only capture
        // effectively final locals.
        String[] uid = new String[1];
        RemoteDataSource.getInstance(new Config(host)).doEmailRegist(email, password, new RemoteDataSourceCallback.ILoginCB() {
            @Override
            public void onSuccess(Account account) {
                uid[0] = account.getId();
            }

            @Override
            public void onFailure() {
            }
        });
        // Waits until onSuccess fills the slot. onFailure leaves it null.
        ExampleRun.await(() -> uid[0] != null);
        return uid[0];
    }

    @Test
    public void registerNeedsTickedBoxEmailAndPasswordAndAFreeEmail() throws Exception {
        SdkLoginActivity loginScreen = openLoginScreen();
        click(loginScreen, "sdk_login_regist");
        SdkRegistActivity regist = next(loginScreen, SdkRegistActivity.class);
        String email = "regist" + System.nanoTime() + "@example.com";
        type(regist, "sdk_regist_username", email);
        // "bad password" contains a space, so it breaks the letters, digits or _ rule. Even so,
        // the unticked agreement is reported first.
        type(regist, "sdk_regist_password", "bad password");
        click(regist, "sdk_regist_submit");
        awaitToast("Please accept the agreement first");
        ((CheckBox) view(regist, "sdk_regist_rule_checkbox")).setChecked(true);
        click(regist, "sdk_regist_submit");
        awaitToast("Please enter a password of letters, digits or _ (1 to 32)");
        // The email form is checked only after the password here.
        type(regist, "sdk_regist_username", "not-an-email");
        click(regist, "sdk_regist_submit");
        awaitToast("Please enter a valid email");

        type(regist, "sdk_regist_username", email);
        type(regist, "sdk_regist_password", "pw_1");
        click(regist, "sdk_regist_submit");
        // Registration logs in straight away, and both the registration and login screens finish.
        assertTrue(nextCallback().startsWith("onChangeUser "));
        assertEquals(email, LocalDataSource.getInstance(host).getCurAccount().getEmail());
        assertTrue(regist.isFinishing() && loginScreen.isFinishing());

        // Registering the same address a second time must show the failure toast.
        click(regist, "sdk_regist_submit");
        awaitToast("Login failed");
    }

    @Test
    public void pageLinksOpenTheServersPagesInTheWebScreen() throws Exception {
        String pages = new Config(host).getServerUrl() + "/page/";
        SdkLoginActivity loginScreen = openLoginScreen();
        click(loginScreen, "sdk_login_forgotpw");
        // Forgot password opens page 2 of the server's pages.
        assertEquals(pages + 2, next(loginScreen, SdkWebviewActivity.class).getIntent().getStringExtra("url"));

        click(loginScreen, "sdk_login_regist");
        SdkRegistActivity regist = next(loginScreen, SdkRegistActivity.class);
        TextView rules = view(regist, "sdk_regist_rule_content");
        Spanned text = (Spanned) rules.getText();
        // The agreement text holds clickable spans. The first, "User Agreement", opens page 0, and
        // the second opens page 1.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("User Agreement", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(rules);
        assertEquals(pages + 0, next(regist, SdkWebviewActivity.class).getIntent().getStringExtra("url"));
        links[1].onClick(rules);
        assertEquals(pages + 1, next(regist, SdkWebviewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void instantGameNeedsAnIdAndLogsInAsItsAccount() throws Exception {
        SdkCenterActivity center = openCenter();
        String guest = LocalDataSource.getInstance(host).getCurAccount().getId();
        // The "sdk_center_fb" button opens the instant-game screen.
        click(center, "sdk_center_fb");
        SdkInstantGameActivity instant = next(center, SdkInstantGameActivity.class);
        click(instant, "sdk_instant_game_submit");
        // An empty game id is refused before any request.
        awaitToast("Please enter the game id");

        // A new game id logs in as a fresh account, which must differ from the guest and become
        // current.
        type(instant, "sdk_instant_game_id", "game" + System.nanoTime());
        click(instant, "sdk_instant_game_submit");
        String uid = nextCallback().split(" ")[1];
        assertNotEquals(guest, uid);
        assertEquals(uid, LocalDataSource.getInstance(host).getCurAccount().getId());
    }
}
