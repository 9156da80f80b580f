/*
 * Base class for tests that call the API. Before each test, both servers start on ports the system
 * picks (port 0), and the properties RetrofitClient reads are pointed at them. After each test,
 * both servers stop. signIn stores a real API answer through SessionManager, and await pumps the
 * main looper, where RetrofitClient delivers callbacks.
 */
package com.zenlatix.dhaba_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlatix.dhaba_app.retrofit.RetrofitClient;
import com.zenlatix.dhaba_app.stubs.ApiStub;
import com.zenlatix.dhaba_app.stubs.PayProStub;
import com.zenlatix.dhaba_app.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Starts both stand-ins from stubs/ on free ports and points the app at them. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {

    protected ApiStub api;
    protected PayProStub payPro;

    @Before
    public void startStubs() throws Exception {
        // A new server per test, seeded from seed.json, so each test starts from the same data.
        api = new ApiStub(0, Path.of("stubs/seed.json"));
        payPro = new PayProStub(0);
        System.setProperty("dhaba.api.url", "http://localhost:" + api.port() + "/api/");
        System.setProperty("dhaba.paypro.url", "http://localhost:" + payPro.port() + "/");
    }

    @After
    public void stopStubs() {
        api.stop();
        payPro.stop();
    }

    /** Signs in as the larger app's sign-in would: with the user record the API gives. */
    protected void signIn(int userId) throws Exception {
        // Blocking execute is fine here, since the test thread waits for the answer before any
        // screen is built.
        new SessionManager(RuntimeEnvironment.getApplication())
                .saveUser(RetrofitClient.getService().getUserCoins(userId, "123").execute().body());
    }

    /** Runs the main looper until the condition holds (callbacks arrive there), 10 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Ends after 10 s even if the condition is still false, so callers assert afterwards.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the HTTP threads time to answer before the next idle.
            Thread.sleep(50);
        }
    }
}
