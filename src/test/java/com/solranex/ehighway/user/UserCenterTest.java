/*
 * Covers the user center and about screens. It checks the signed-in header texts, a NEW badge that
 * appears once the server version loads, one row per target screen, the update dialog, and sign
 * out returning to a signed-out home. The version tests change the version entry in the backend
 * state before building the activity. They then wait on its private version field, so an empty
 * badge is checked only after the reply has been handled.
 */
package com.solranex.ehighway.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.MessageListActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.activity.usercenter.AboutActivity;
import com.solranex.ehighway.activity.usercenter.FeedbackActivity;
import com.solranex.ehighway.activity.usercenter.MyBillActivity;
import com.solranex.ehighway.activity.usercenter.MyPacketActivity;
import com.solranex.ehighway.activity.usercenter.UserCenterActivity;
import com.solranex.ehighway.utils.SharePreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTestBase {

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** from the home head icon: phone, version, NEW, rows, update dialog, sign out back to home. */
    @Test
    public void userCenterFromHome() {
        signIn();
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_home_head).performClick();
        Intent toCenter = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), toCenter.getComponent().getClassName());
        final UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, toCenter).setup().get();
        assertEquals("用户：" + SEED_MOBILE, text(uc, R.id.tv_user));
        assertEquals("V1.0.0", text(uc, R.id.tv_version));
        // The badge text comes with the version reply, after setup returns, so it is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "NEW".equals(text(uc, R.id.tv_new));
            }
        });
        // rows and screens are parallel arrays: the row at index i must start the screen at the
        // same index, so an edit to either array must keep both orders matched.
        int[] rows = {R.id.ll_notification, R.id.ll_car, R.id.ll_red, R.id.ll_bill, R.id.ll_feed, R.id.ll_about};
        Class<?>[] screens = {MessageListActivity.class, MyCarListActivity.class, MyPacketActivity.class,
                MyBillActivity.class, FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            uc.findViewById(rows[i]).performClick();
            // Each click's intent is consumed here, so the next pass reads only its own.
            assertEquals(screens[i].getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        }
        uc.findViewById(R.id.ll_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update dialog's title must name the newer version V1.1.0.
        assertEquals("发现新版本 V1.1.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.dismiss();

        uc.findViewById(R.id.btn_out).performClick();
        assertEquals("", SharePreUtil.getUserInfo(context).getUserCode());
        // Signing out clears the stored user code and finishes both this screen and the home
        // activity that opened it, then starts a fresh MainActivity that shows the signed-out
        // panel.
        assertTrue(uc.isFinishing() && main.isFinishing());
        Intent toMain = shadowOf(uc).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.not_login_ll).getVisibility());
    }

    /** An equal or older server version shows no NEW, and the update row then says mine_nonew. */
    @Test
    public void sameOrOlderVersionHasNoUpdate() {
        signIn();
        // 1.0.0 equals the installed V1.0.0 and 0.9.9 is lower; both must count as no update.
        for (String serverVersion : new String[]{"1.0.0", "0.9.9"}) {
            backend.state().getJSONObject("version").put("version", serverVersion);
            final UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // A non-null version field marks the reply as handled, so the empty-badge
                    // check cannot pass just by running before the reply.
                    return ReflectionHelpers.getField(uc, "version") != null;
                }
            });
            assertEquals("", text(uc, R.id.tv_new));
            uc.findViewById(R.id.ll_update).performClick();
            waitForToast(context.getString(R.string.mine_nonew));
        }
    }

    /** A newer server version with fewer parts ("2.0" against "1.0.0") shows NEW. */
    @Test
    public void newerVersionWithFewerPartsShowsNew() {
        signIn();
        // Against the installed 1.0.0, the first parts 2 and 1 already decide, so the missing
        // third part must not stop 2.0 from counting as newer.
        backend.state().getJSONObject("version").put("version", "2.0");
        final UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.getField(uc, "version") != null);
        assertEquals("NEW", text(uc, R.id.tv_new));
    }

    /** AboutActivity shows the app name and "V" + version. */
    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("高速通", text(about, R.id.tv_about_name));
        assertEquals("V1.0.0", text(about, R.id.tv_about_version));
    }
}
