/*
 * Tests the road-news list. Opened from the home road panel, it shows rows coloured by state,
 * expands a row on tap and pages by pull-up until the end toast. A second test answers every
 * request from a local server with null rows and expects the empty view. waitForRows waits for an
 * exact adapter count, then measures and lays out the ListView so its child views exist for
 * lookup.
 */
package com.solranex.ehighway.user;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.RoadStateListActivity;
import com.solranex.ehighway.custom.ExpandableLayoutItem;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoadStateListTest extends AppTestBase {

    private void waitForRows(final ListView lv, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == count;
            }
        });
        lv.measure(0, 0);
        // A ListView has children only after layout, and getChildAt indexes the laid-out children,
        // which match adapter positions only while the list is unscrolled; 20000 pixels of height
        // fits every row checked here.
        lv.layout(0, 0, 1000, 20000);
    }

    /** from the home road panel: rows with "不正常" in red, a tap expands, pull up pages to the end. */
    @Test
    public void roadNewsFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_road_state).performClick();
        RoadStateListActivity roads = Robolectric.buildActivity(RoadStateListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = roads.findViewById(R.id.lv_msg);
        waitForRows(lv, 10);
        int red = context.getResources().getColor(R.color.color_red);
        int gray = context.getResources().getColor(R.color.common_middle_gray);
        // Only the first two rows are checked: red when the state reads 不正常, the middle gray
        // otherwise.
        for (int i = 0; i < 2; i++) {
            TextView state = lv.getChildAt(i).findViewById(R.id.tv_road_state);
            assertEquals(state.getText().toString().equals("不正常") ? red : gray, state.getCurrentTextColor());
        }
        assertEquals("太旧高速", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_road_name)).getText().toString());
        ExpandableLayoutItem item = lv.getChildAt(1).findViewById(R.id.expandable_layout);
        assertFalse(item.isOpened());
        // Clicking position 1 opens its expandable layout; the looper then advances a second so
        // main-thread work posted by the expansion runs before isOpened is read.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(item.isOpened());
        assertEquals(View.VISIBLE, item.getContentLayout().getVisibility());

        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(roads, "onRefreshListener");
        // The first page holds ten rows; this pull-up adds two for twelve, and the next one finds
        // nothing more and leaves the count.
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForRows(lv, 12);
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多了");
        assertEquals(12, lv.getAdapter().getCount());
    }

    /** A road-news reply whose rows list is null leaves the list empty and shows the empty view. */
    @Test
    public void replyWithNullRowsShowsEmptyView() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer road = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        road.createContext("/", ex -> {
            // Every request, whatever its path, gets the same body, with total 0 and a null rows
            // field.
            byte[] reply = "{\"total\":0,\"rows\":null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        road.start();
        // The server's chosen port goes into http.proxyPort, and pooled connections are evicted so
        // none opened before the change is reused.
        System.setProperty("http.proxyPort", String.valueOf(road.getAddress().getPort()));
        OkHttpUtils.getClient().connectionPool().evictAll();
        try {
            RoadStateListActivity roads = Robolectric.buildActivity(RoadStateListActivity.class).setup().get();
            SwipyRefreshLayout spinner = roads.findViewById(R.id.refresh_layout);
            // A stopped spinner marks the reply as handled; with null rows the adapter must hold
            // zero items and the empty view must show.
            waitFor(() -> !spinner.isRefreshing());
            assertEquals(0, ((ListView) roads.findViewById(R.id.lv_msg)).getAdapter().getCount());
            assertEquals(View.VISIBLE, roads.findViewById(R.id.ll_empty).getVisibility());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            road.stop(0);
        }
    }
}
