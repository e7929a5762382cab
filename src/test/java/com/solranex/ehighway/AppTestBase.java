package com.solranex.ehighway;

import android.app.Application;
import android.os.Looper;

import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.vo.LoginVO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test (it points the JVM proxy settings at itself), and
 * runs the main looper while the app's requests come back on OkHttp's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The seeded user of stubs/backend/resources/backend/seed.json. */
    protected static final String SEED_MOBILE = "13800138000";

    protected BackendStandIn backend;
    protected Application context;

    @Before
    public void startBackend() {
        backend = BackendStandIn.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, failing after 10 s. */
    protected void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the SMS code the stand-in sent to that number. */
    protected String smsCode(final String mobile) {
        waitFor(() -> backend.smsCode(mobile) != null);
        return backend.smsCode(mobile);
    }

    /** Stores the seeded user as signed in, as LoginActivity does after login.do. */
    protected void signIn() {
        LoginVO user = new LoginVO();
        user.setUserCode("U0001");
        user.setToken("seed-token-U0001");
        user.setMobile(SEED_MOBILE);
        SharePreUtil.setUserInfo(context, user);
    }

    /** Waits for a toast with that text. */
    protected void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
