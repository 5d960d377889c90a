/*
 * Robolectric tests of payment: the binding of the billing service, Google purchases delivered
 * through onActivityResult, and the payment sheet, whose MyCard and PayPal entries open web
 * screens for a result. The store field, set up by SdkTestBase, holds owned purchases keyed by
 * token, so a test can see when the SDK consumes one. The web-screen tests follow a fixed order.
 * payFromSheet opens the sheet and taps an entry. webScreen then starts the activity the host
 * asked for. The test finishes that screen through onOtherPaySuccess, onOtherPayFail or a back
 * action. Last, returnResult hands its result to the host so the game's callback fires.
 */
package com.elsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.elsatia.common.Config;
import com.elsatia.example.ExampleActivity;
import com.elsatia.example.ExampleRun;
import com.elsatia.web.SdkWebPayActivity;
import com.elsatia.web.SdkWebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PayTest extends SdkTestBase {

    /**
     * A purchase record in Google billing JSON form. Its productId "gem" matches the sku paid for,
     * and its purchaseToken "token-1" is the key the tests store it under.
     */
    private static final String PURCHASE = "{\"productId\":\"gem\",\"orderId\":\"GPA.1\",\"packageName\":\"com.elsatia\","
            + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

    /** The payment sheet, the latest dialog but the loading one. */
    private static AlertDialog sheet() {
        // While a request runs, the latest dialog is the ProgressDialog, which counts as no sheet
        // yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** Pays on channel 2, which the stub server offers the payment choice, and picks item. */
    private void payFromSheet(int item) throws InterruptedException {
        // Channel 2 gets the sheet. Channel 1, used in the other tests, skips it.
        Sdk.getInstance().pay("gem", "cust", 2, "s1", "extra");
        ExampleRun.await(() -> sheet() != null);
        AlertDialog sheet = sheet();
        // Clearing the latest dialog makes the next sheet() call wait for a new sheet instead of
        // finding this one again.
        ShadowAlertDialog.reset();
        shadowOf(sheet).clickOnItem(item);
    }

    /** Starts the web screen the SDK asked for, and hands its result back to the game. */
    private <T extends Activity> T webScreen(Class<T> type) throws InterruptedException {
        ExampleRun.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The SDK starts both web screens with request code 5678.
        assertEquals(5678, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The screen is built from the requested intent itself, so its extras carry over.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private void returnResult(Activity web) {
        // The web screen has to finish itself. Its result code and data then reach the host as
        // Android would deliver them on return.
        assertTrue(web.isFinishing());
        shadowOf(host).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void initBindsBillingAndDestroyUnbindsIt() {
        // Starting the host binds one billing connection, and destroy unbinds it.
        assertEquals(1, shadowOf(host.getApplication()).getBoundServiceConnections().size());
        Sdk.getInstance().destroy();
        assertEquals(1, shadowOf(host.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void payFailsWithoutAccountAndWhenGoogleIsUnpaid() throws Exception {
        // With no account, pay fails at once.
        Sdk.getInstance().pay("gem", "cust", 1, "s1", "");
        assertEquals("onPayFailure gem", nextCallback());
        login();
        // With an account, channel 1 still reports failure because no Google purchase has been
        // made, and no sheet appears.
        Sdk.getInstance().pay("gem", "cust", 1, "s1", "");
        assertEquals("onPayFailure gem", nextCallback());
        assertEquals(null, sheet());
    }

    @Test
    public void sheetOffersGoogleMycardPaypalAndCancel() throws Exception {
        login();
        Sdk.getInstance().pay("gem", "cust", 2, "s1", "");
        ExampleRun.await(() -> sheet() != null);
        ShadowAlertDialog sheet = shadowOf(sheet());
        assertEquals("Purchase", sheet.getTitle().toString());
        // Item 1, between Google and PayPal, is MyCard, the entry that payFromSheet(1) picks.
        assertEquals("Google", sheet.getItems()[0].toString());
        assertEquals("PayPal", sheet.getItems()[2].toString());
        // The negative button cancels the sheet and reports failure.
        sheet().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("onPayFailure gem", nextCallback());

        // Choosing Google from the sheet fails, just as channel 1 does.
        payFromSheet(0);
        assertEquals("onPayFailure gem", nextCallback());
    }

    @Test
    public void googlePurchaseIsConsumedPostedAndReportedOrCancelled() throws Exception {
        login();
        Sdk.getInstance().pay("gem", "cust", 1, "s1", "");
        // This pay fails as well. Its callback is only drained so that the purchase result below
        // is what gets checked.
        nextCallback();
        store.purchases.put("token-1", PURCHASE);
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "sig");
        // Request code 1001 with RESULT_OK carries the purchase data and its signature.
        Sdk.getInstance().onActivityResult(1001, Activity.RESULT_OK, bought);
        // Success reports an order of "GP" plus digits, and the emptied store shows the purchase
        // was consumed.
        assertTrue(nextCallback().matches("onPaySuccess gem GP\\d+"));
        assertTrue(store.purchases.isEmpty());

        // A cancelled result reports failure.
        Sdk.getInstance().onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertEquals("onPayFailure gem", nextCallback());
    }

    @Test
    public void ownedPurchasesAreConsumedWhenBillingConnects() throws Exception {
        // The purchase is owned before a second host starts. It is consumed once billing connects,
        // with no pay call at all.
        store.purchases.put("token-1", PURCHASE);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleRun.await(() -> store.purchases.isEmpty());
    }

    @Test
    public void mycardOpensTheServersPageAndReportsItsResult() throws Exception {
        login();
        payFromSheet(1);
        SdkWebPayActivity web = webScreen(SdkWebPayActivity.class);
        String order = web.getIntent().getStringExtra("order");
        // The URL is the server's MyCard checkout for the order passed in the extra.
        assertEquals(new Config(host).getServerUrl() + "/checkout/mycard?order=" + order, web.getIntent().getStringExtra("url"));
        web.onOtherPaySuccess();
        returnResult(web);
        assertEquals("onPaySuccess gem " + order, nextCallback());

        payFromSheet(1);
        web = webScreen(SdkWebPayActivity.class);
        // The toolbar back button and the system back both end in failure.
        click(web, "sdk_toolbar_back");
        returnResult(web);
        assertEquals("onPayFailure gem", nextCallback());

        payFromSheet(1);
        web = webScreen(SdkWebPayActivity.class);
        web.onBackPressed();
        returnResult(web);
        assertEquals("onPayFailure gem", nextCallback());
    }

    @Test
    public void paypalOpensCheckoutAndReportsItsResult() throws Exception {
        String uid = login();
        payFromSheet(2);
        SdkWebviewActivity web = webScreen(SdkWebviewActivity.class);
        // The URL carries the pay arguments in order as sku, cid, sid and addition, then the uid
        // and aid=1.
        assertEquals(new Config(host).getServerUrl() + "/checkout/paypal/start?sku=gem&cid=cust&sid=s1&addition=extra&uid="
                + uid + "&aid=1", web.getIntent().getStringExtra("url"));
        web.onOtherPaySuccess();
        returnResult(web);
        // PayPal success reports the order as "null", because this flow passes no order id.
        assertEquals("onPaySuccess gem null", nextCallback());

        payFromSheet(2);
        web = webScreen(SdkWebviewActivity.class);
        // onOtherPayFail, like the back action below, reports failure.
        web.onOtherPayFail();
        returnResult(web);
        assertEquals("onPayFailure gem", nextCallback());

        payFromSheet(2);
        web = webScreen(SdkWebviewActivity.class);
        web.onBackPressed();
        returnResult(web);
        assertEquals("onPayFailure gem", nextCallback());
    }
}
