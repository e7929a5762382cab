/*
 * Checks the message list screen. It covers opening the list from the home bell, clearing the
 * red-dot flag, routing taps by message type to bill detail, web page or car list, paging by
 * pull-up with the end-of-list toast, and the empty view after a top refresh. The loaded helper
 * waits for an exact adapter count, then measures and lays out the RecyclerView so view holders
 * exist for the positions clicked.
 */
package com.solranex.ehighway.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.MessageListActivity;
import com.solranex.ehighway.activity.WebActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.activity.usercenter.BillDetailActivity;
import com.solranex.ehighway.utils.SharePreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MessageListTest extends AppTestBase {

    private RecyclerView loaded(final MessageListActivity activity, final int count) {
        final RecyclerView rv = activity.findViewById(R.id.rv_msg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == count;
            }
        });
        // Without a layout pass the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null; 1000 by 5000 pixels leaves room for every
        // row used here.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    /** from the home bell: the seeded messages, red dot cleared, taps by messageType. */
    @Test
    public void messagesFromHome() {
        signIn();
        SharePreUtil.setRedDot(context, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_home_message).performClick();
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Three rows are the messages seeded for the signed-in user.
        RecyclerView rv = loaded(list, 3);
        assertFalse(SharePreUtil.getRedDot(context));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.ll_empty).getVisibility());
        // Rows 0, 1 and 2 are clicked in turn, and each started intent is consumed before the next
        // click so each assertion reads its own.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent bill = shadowOf(list).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("B0001", bill.getStringExtra("bill_code"));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.backend.example:8080/page/3.html", web.getStringExtra("url"));
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(MyCarListActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** A full page advances the page; a short one says "没有更多了", and a further pull adds no row; no messages: empty view. */
    @Test
    public void pagingAndEmptyView() {
        signIn();
        // Ten more messages on top of the three seeded make thirteen: the first load must show
        // exactly ten, a full page, and the pull-up fetches the other three.
        for (int i = 0; i < 10; i++) {
            backend.state().getJSONArray("messages").add(new JSONObject().fluentPut("userCode", "U0001")
                    .fluentPut("messageType", 0).fluentPut("messageTitle", "m" + i).fluentPut("createTime", i));
        }
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        loaded(list, 10);
        // After the first full page, the private pageNo field must read 1.
        assertEquals(1, (int) ReflectionHelpers.getField(list, "pageNo"));
        SwipyRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(list, "onRefreshListener");
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The second page brings three rows, fewer than ten, so the list reaches thirteen and the
        // no-more toast appears.
        loaded(list, 13);
        waitForToast("没有更多了");
        // Resetting the toast record makes the next wait need a new toast rather than match the
        // earlier one.
        ShadowToast.reset();
        pull.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitForToast("没有更多了");
        // A pull-up past the end repeats the toast, and the count stays at thirteen.
        assertEquals(13, loaded(list, 13).getAdapter().getItemCount());

        backend.state().getJSONArray("messages").clear();
        // A top pull after the backend messages are cleared reloads from the start and must empty
        // the list and show the empty view.
        pull.onRefresh(SwipyRefreshLayoutDirection.TOP);
        loaded(list, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty).getVisibility());
    }
}
