package com.welriza.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.welriza.app.activity.App;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.backend.Backend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in on loopback and points the app's server-URL settings at it, as a
 * debuggable (non-release) install reads them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected Backend backend;

    @Before
    public void startBackend() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        backend = Backend.start();
        ServerUrls.setApiUrl(backend.url());
        ServerUrls.setLapiUrl(backend.url());
        ServerUrls.setLapiAltUrl(backend.url());
        ServerUrls.setImapiUrl(backend.url());
        ServerUrls.setPassportUrl(backend.url());
        ServerUrls.setStaticUrl(backend.url());
        ApiClient.resetRetrofit();
        try {
            // a fetch that an earlier test left in flight would keep the singleton's loading flag set
            java.lang.reflect.Field users = com.welriza.app.repository.UserRepository.class.getDeclaredField("instance");
            users.setAccessible(true);
            users.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopBackend() {
        // image loads still running would post to the main looper after the test
        com.bumptech.glide.Glide.tearDown();
        backend.stop();
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
