/*
 * Exercises the handlers set on the Umeng PushAgent. The message handler marks a new message on
 * the home screen. The notification click handler routes by the actionType in the message's custom
 * JSON. click builds a message whose after_open is go_custom, so the handler's custom action reads
 * the custom string. Where routing depends on whether home is open, a MainActivity is built before
 * clicking and the started intent is read from it.
 */
package com.solranex.ehighway.app;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.WebActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.activity.usercenter.BillDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Before
    public void grantStorage() {
        // MainActivity requests storage permission when it starts, as UpdateTest shows. Granting
        // it beforehand keeps a refusal out of these tests.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void click(String custom) {
        UMessage msg = new UMessage();
        msg.title = "易路行";
        msg.text = "您有一条新消息";
        msg.custom = custom;
        msg.after_open = "go_custom";
        PushAgent.getInstance(context).getNotificationClickHandler().handleMessage(context, msg);
    }

    // a push to an open home shows its red dot on resume; a tap with actionType 1 opens WebActivity with jumpUrl
    @Test
    public void pushShowsRedDotAndOpensWebPage() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        UMessage msg = new UMessage();
        msg.title = "易路行";
        msg.text = "您有一条新账单";
        // Delivered straight to the message handler, as if a push arrived while home was showing.
        PushAgent.getInstance(context).getMessageHandler().dealWithNotificationMessage(context, msg);
        // The red dot is checked after a pause and resume, which is when the screen is expected to
        // show a message that arrived.
        home.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_dot).getVisibility());

        // Type 1 carries the page address in jumpUrl, which must arrive unchanged as WebActivity's
        // url extra.
        click("{\"actionType\":1,\"jumpUrl\":\"http://www.backend.example:8080/page/2.html\"}");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.backend.example:8080/page/2.html", web.getStringExtra("url"));
    }

    // actionType 0 or none opens home only when it isn't open; 2 opens the bill, 3 the car list
    @Test
    public void customActionsRouteByType() {
        // With no home screen open, an empty payload must start MainActivity.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity context.
        click("{}");
        Intent home = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Type 2 passes jumpCode on as the bill_code extra.
        click("{\"actionType\":2,\"jumpCode\":\"B0001\"}");
        Intent bill = shadowOf(context).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("B0001", bill.getStringExtra("bill_code"));

        // Once home exists, actionType 0 starts nothing, so null is expected. Type 3 still opens
        // the car list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click("{\"actionType\":0}");
        assertNull(shadowOf(main).getNextStartedActivity());
        click("{\"actionType\":3}");
        assertEquals(MyCarListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
