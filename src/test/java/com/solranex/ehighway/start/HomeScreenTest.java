/*
 * Drives the main activity under Robolectric against backend data kept by the shared base class.
 * It covers signed-out banner and road-news content, a pull-down refresh ending its spinner, the
 * replacement and cancellation of a countdown timer, and device registration for a signed-in user.
 * The private fields onRefreshListener and timer are read by reflection, so renaming them in the
 * activity breaks these tests. Each test builds its own activity through setup(), which runs it
 * through create, start and resume.
 */
package com.solranex.ehighway.start;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.WebActivity;
import com.solranex.ehighway.utils.SharePreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void signedOutHomeShowsBannerRoadNewsAndSignInPrompt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        ViewGroup roads = home.findViewById(R.id.ll_road_info);
        // The condition needs exactly three banner pages and three road rows; checking only for an
        // adapter would race the road load that arrives separately.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && roads.getChildCount() == 3);

        assertEquals(View.VISIBLE, home.findViewById(R.id.not_login_ll).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_bottom_bill).getVisibility());
        assertFalse(SharePreUtil.getDeviceId(home).isEmpty());
        for (int i = 0; i < roads.getChildCount(); i++) {
            TextView state = roads.getChildAt(i).findViewById(R.id.tv_road_state);
            int red = home.getResources().getColor(R.color.color_red);
            // Colour and text must agree both ways: a row reading 不正常 must be red, and any other
            // row must not be red.
            assertEquals("不正常".equals(state.getText().toString()), state.getCurrentTextColor() == red);
        }

        // Clicking the first page must start WebActivity with a url extra under the backend's
        // /page/ path; with nothing started, getNextStartedActivity returns null and the test
        // fails at getComponent.
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("http://www.backend.example:8080/page/"));
    }

    /** A pull-down's spinner stops: signed out once the refresh is back, without a network at once. */
    @Test
    public void pullDownSpinnerStopsSignedOutAndWithoutNetwork() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        SwipyRefreshLayout spinner = home.findViewById(R.id.refresh_layout);
        // The listener is taken from the activity's private field and called directly instead of
        // simulating a drag, and setRefreshing(true) first puts the spinner into the state the
        // activity must clear.
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home, "onRefreshListener");
        spinner.setRefreshing(true);
        pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
        // First case: the refresh goes to the backend, and the spinner must stop once its reply
        // has been handled.
        waitFor(() -> !spinner.isRefreshing());

        signIn();
        // Second case: with no active network info, the refresh must stop the spinner without
        // waiting for a reply, so idling the main looper once replaces waitFor here.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        spinner.setRefreshing(true);
        pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isRefreshing());
    }

    /** The plate timer of a former banner load is cancelled by the next one, and the last by leaving the screen. */
    @Test
    public void plateTimerIsReplacedAndStoppedWithTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Advancing the main looper one second lets pending main-thread work from the first banner
        // load run before the timer field is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CountDownTimer first = ReflectionHelpers.getField(home, "timer");
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home, "onRefreshListener");
        pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> {
            // Each poll advances the looper by 100 ms so callbacks from the second banner load run
            // and can replace the timer field.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The comparison is by reference: the field must hold a new CountDownTimer instance,
            // not the same one restarted.
            return ReflectionHelpers.getField(home, "timer") != first;
        });
        CountDownTimer second = ReflectionHelpers.getField(home, "timer");
        // The shadow's hasStarted flag tells whether each timer is running: the first must have
        // been cancelled and the second must still run.
        assertFalse(shadowOf(first).hasStarted());
        assertTrue(shadowOf(second).hasStarted());
        // Taking the activity through pause, stop and destroy must cancel the timer that is still
        // running.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(second).hasStarted());
    }

    @Test
    public void signedInStartRegistersTheDeviceTokenForTheUser() {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Registration happens after startup, so the condition waits for exactly one entry in the
        // backend's devices array, which must carry user code U0001 and the device id stored on
        // the phone.
        waitFor(() -> backend.state().getJSONArray("devices").size() == 1);
        assertEquals("U0001", backend.state().getJSONArray("devices").getJSONObject(0).getString("userCode"));
        assertEquals(SharePreUtil.getDeviceId(context),
                backend.state().getJSONArray("devices").getJSONObject(0).getString("deviceID"));
    }
}
