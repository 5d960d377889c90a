package com.elsatia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;
import com.elsatia.Sdk;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game under Robolectric, the Android host here, against the stub server of
 * stubs/: mvn -B test -Dtest=ExampleRun. The SDK's log and each callback are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        startStubServer();
        setUpDevice();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Sdk.getInstance().login();
        await(() -> ShadowLog.getLogsForTag(ExampleActivity.TAG).size() > 0);
    }

    /**
     * Starts java stubs/StubServer.java, with channel 2 getting the payment choice, unless a stub
     * server already listens on its port; it stops with this JVM.
     */
    public static void startStubServer() throws Exception {
        if (serverListens()) {
            return;
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java", "2")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (!serverListens()) {
            if (System.currentTimeMillis() > deadline || !server.isAlive()) {
                throw new IllegalStateException("the stub server did not start: see target/stub-server.log");
            }
            Thread.sleep(100);
        }
    }

    private static boolean serverListens() {
        try (Socket socket = new Socket("127.0.0.1", 18080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The device's part: an Android id, and the Play Store's billing service (the stand-in of
     * stubs/) behind the SDK's bind.
     */
    public static InAppBillingService setUpDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
        return store;
    }

    /**
     * Runs the main looper until done holds, for at most 20 seconds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
