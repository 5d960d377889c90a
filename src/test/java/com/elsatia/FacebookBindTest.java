/*
 * Robolectric tests of the Facebook login and bind, the email bind and the forwarding of analytics
 * events, each driven through SdkTestBase's helpers: open a screen, click a view by its resource
 * name, then wait for a toast or for the next callback the example game logs. A Facebook sign-in
 * is simulated by setting the current AccessToken and Profile before a button is clicked, so the
 * SDK sees whichever user is set at click time. Results are checked against the account that
 * LocalDataSource keeps as current. The event test instead reads the messages logged under the
 * AppsFlyerLib and AppEventsLogger tags.
 */
package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elsatia.bind.SdkBindActivity;
import com.elsatia.bind.SdkBindEmailActivity;
import com.elsatia.center.SdkCenterActivity;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.example.ExampleRun;
import com.elsatia.login.SdkLoginActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FacebookBindTest extends SdkTestBase {

    /** The Facebook user the device has signed in, or none. */
    private static String signInFacebook(String name) {
        // A null name clears both the token and the profile and returns null. Otherwise
        // System.nanoTime gives each call a new Facebook id, so a later sign-in never repeats an
        // earlier id.
        String id = name == null ? null : "fb" + System.nanoTime();
        AccessToken.setCurrentAccessToken(name == null ? null : new AccessToken(id));
        Profile.setCurrentProfile(name == null ? null : new Profile(name));
        return id;
    }

    @Test
    public void facebookLoginLogsInTheSignedInUserOrTipsWithoutOne() throws Exception {
        SdkLoginActivity loginScreen = openLoginScreen();
        // With nobody signed in, the click must end in the failure toast and not in a callback.
        signInFacebook(null);
        click(loginScreen, "sdk_login_facebook");
        awaitToast("Login failed");

        String fbId = signInFacebook("Fiona");
        click(loginScreen, "sdk_login_facebook");
        // The uid is the second space-separated word of the callback line the game logs.
        String uid = nextCallback().split(" ")[1];
        Account account = LocalDataSource.getInstance(host).getCurAccount();
        assertEquals(uid, account.getId());
        assertEquals(fbId, account.getFbId());
        assertEquals("Fiona", account.getFbName());
        // The current account is now the Facebook one and not the guest opened before, so it has
        // no device id.
        assertEquals("", account.getDeviceId());
        assertTrue(loginScreen.isFinishing());
    }

    @Test
    public void bindScreenBindsTheFacebookUserAndShowsItsName() throws Exception {
        SdkCenterActivity center = openCenter();
        click(center, "sdk_center_bind");
        SdkBindActivity bind = next(center, SdkBindActivity.class);
        TextView status = view(bind, "sdk_bind_fb_status");
        // Before any bind, the status text is empty.
        assertEquals("", status.getText().toString());
        signInFacebook(null);
        click(bind, "sdk_bind_fb");
        awaitToast("Bind failed");

        String fbId = signInFacebook("Bob");
        click(bind, "sdk_bind_fb");
        // The status is set once the bind answer arrives, so the test waits for the name instead
        // of reading it at once.
        ExampleRun.await(() -> "Bob".equals(status.getText().toString()));
        // A successful bind hides the bind button.
        assertEquals(View.GONE, view(bind, "sdk_bind_fb_bind").getVisibility());
        assertEquals(fbId, LocalDataSource.getInstance(host).getCurAccount().getFbId());

        // A newly built bind screen must show the name as well, so the name comes from the stored
        // account and not only from the screen that did the bind.
        click(center, "sdk_center_bind");
        SdkBindActivity again = next(center, SdkBindActivity.class);
        assertEquals("Bob", ((TextView) view(again, "sdk_bind_fb_status")).getText().toString());
    }

    @Test
    public void emailBindChecksTheAddressThenBindsItOrTipsOnRefusal() throws Exception {
        SdkCenterActivity center = openCenter();
        click(center, "sdk_center_bind");
        SdkBindActivity bind = next(center, SdkBindActivity.class);
        click(bind, "sdk_bind_email");
        SdkBindEmailActivity bindEmail = next(bind, SdkBindEmailActivity.class);
        // The address is checked for email form before any request is sent.
        type(bindEmail, "sdk_bind_email_address", "not-an-email");
        click(bindEmail, "sdk_bind_email_submit");
        awaitToast("Please enter a valid email");

        // nanoTime makes the address different on every run.
        String email = "bind" + System.nanoTime() + "@example.com";
        type(bindEmail, "sdk_bind_email_address", email);
        click(bindEmail, "sdk_bind_email_submit");
        awaitToast("Email bound");
        assertTrue(bindEmail.isFinishing());
        LocalDataSource local = LocalDataSource.getInstance(host);
        Account account = local.getCurAccount();
        assertEquals(email, account.getEmail());

        // Saving a token the server never issued makes the next bind request be refused, and the
        // refusal must show the failure toast.
        account.setToken("unknown-token");
        local.saveAccount(account);
        click(bindEmail, "sdk_bind_email_submit");
        awaitToast("Bind failed");
    }

    @Test
    public void eventsReachAppsFlyerAndFacebookLoggers() throws Exception {
        // The JSON string is turned into a map, which the AppsFlyer logger prints as {af_level=7}.
        Sdk.getInstance().trackAppsflyerEvent("af_level", "{\"af_level\":7}");
        assertEquals("event af_level {af_level=7}", ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg);

        // fb_mobile_purchase takes the purchase path: the amount and currency come out of the JSON
        // into the "purchase 4.99 TWD" prefix, and the other pairs stay as parameters.
        Sdk.getInstance().trackFbAppEvent("fb_mobile_purchase",
                "{\"fb_content_type\":\"product\",\"fb_content\":[\"gem\"],\"amount\":\"4.99\",\"fb_currency\":\"TWD\"}");
        Sdk.getInstance().trackFbAppEvent("fb_mobile_add_payment_info", "{\"fb_success\":1}");
        Sdk.getInstance().trackFbAppEvent("level_up", "{\"level\":\"7\"}");
        String purchase = ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg;
        assertTrue(purchase, purchase.startsWith("purchase 4.99 TWD ") && purchase.contains("fb_content_type=product"));
        // An array value keeps its JSON text, brackets and quotes included.
        assertTrue(purchase, purchase.contains("fb_content=[\"gem\"]"));
        // Other events go out as plain events with a Bundle of all their pairs. The logs are read
        // in call order, 0 to 2.
        assertEquals("event fb_mobile_add_payment_info Bundle[{fb_success=1}]", ShadowLog.getLogsForTag("AppEventsLogger").get(1).msg);
        assertEquals("event level_up Bundle[{level=7}]", ShadowLog.getLogsForTag("AppEventsLogger").get(2).msg);
    }
}
