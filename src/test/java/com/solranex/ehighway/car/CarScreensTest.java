/*
 * Robolectric tests for the car screens: the car bar on MainActivity, CarDetailActivity, and
 * MyCarListActivity with its long-press popup. Each test edits the seed car in backend.state()
 * before signing in and opening a screen. Results are read from view texts and colours, from the
 * intents the screens start, and from the backend state afterwards. Popups and dialogs are found
 * as the last window registered with WindowManagerGlobal. Screens that load data later are polled
 * with waitFor until the expected text or list row shows up.
 */
package com.solranex.ehighway.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.mycar.CarDetailActivity;
import com.solranex.ehighway.activity.mycar.CarEditActivity;
import com.solranex.ehighway.activity.mycar.MyCarListActivity;
import com.solranex.ehighway.activity.mycar.ShowLisenceActivity;
import com.solranex.ehighway.vo.CarInfoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarScreensTest extends AppTestBase {

    private static final String RED_PACKET = "红包到账，可在我的红包中查看，通过易路行高速自动扣费";

    /**
     * The first car in the backend; edits to it change what the next screen or request sees.
     */
    private JSONObject seedCar() {
        return backend.state().getJSONArray("cars").getJSONObject(0);
    }

    /**
     * The bar text is filled after a backend reply, so this waits until it equals barText.
     */
    private MainActivity home(MainActivity a, String barText) {
        TextView number = a.findViewById(R.id.car_number_tv);
        waitFor(() -> barText.equals(number.getText().toString()));
        return a;
    }

    private MainActivity signedInHome(String barText) {
        signIn();
        return home(Robolectric.buildActivity(MainActivity.class).setup().get(), barText);
    }

    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The newest window is the last one in the list, so the most recent popup or dialog is
     * searched.
     */
    private static View inTopWindow(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }

    /**
     * Checks the next screen started for a result, by class name and request code.
     */
    private static void assertOpened(Activity a, Class<?> screen, int request) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
    }

    /**
     * While Glide cross-fades, layer 1 of the TransitionDrawable holds the new image, so that
     * layer is checked.
     */
    private static boolean loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        return (shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown) instanceof GlideBitmapDrawable;
    }

    @Test // after sign-in the approved car's bar opens its detail, and closing it sends hideCarState.do
    public void homeBarOfApprovedCar() {
        // The home screen is built before signing in; pausing and resuming it afterwards makes it
        // show the signed-in car.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        signIn();
        MainActivity a = home(controller.pause().resume().get(), "您的车辆晋A12345已审核通过");
        assertEquals("现在可以使用不停车缴费服务了", view(a, R.id.car_state_tv).getText().toString());
        a.findViewById(R.id.ll_car_state).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("晋A12345", ((CarInfoItem) detail.getSerializableExtra(CarDetailActivity.CAR_INFO)).getPlateNumber());
        assertEquals("关闭", view(a, R.id.bt_bind_car).getText().toString());
        a.findViewById(R.id.bt_bind_car).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_car_state).getVisibility());
        // Closing the bar hides it at once, and the backend's showAlert for the car drops to 0
        // once the request arrives.
        waitFor(() -> seedCar().getIntValue("showAlert") == 0);
    }

    @Test // pending and failed reviews have their own bar texts and colours
    public void homeBarOfPendingAndFailedCar() {
        seedCar().put("reviewStatus", 0);
        MainActivity a = signedInHome("您的车辆晋A12345正在审核中");
        assertEquals("审核通过后即可享受不停车缴费服务", view(a, R.id.car_state_tv).getText().toString());
        assertEquals(context.getColor(R.color.color_red_light), view(a, R.id.car_state_tv).getCurrentTextColor());
        // A fresh home screen is opened after the seed is changed, so the failed state and its
        // reason are read anew.
        seedCar().fluentPut("reviewStatus", 2).put("failReason", "车主姓名不符");
        a = signedInHome("您的车辆晋A12345审核未通过");
        assertEquals("失败原因：车主姓名不符", view(a, R.id.car_state_tv).getText().toString());
        assertEquals(context.getColor(R.color.color_gray), view(a, R.id.car_state_tv).getCurrentTextColor());
    }

    @Test // no car: the bar and its button open the editor, whose first bind brings the red packet
    public void homeBarWithoutCar() {
        // With no car in the backend, the bar shows the no-car text and both bar and button open
        // the editor.
        backend.state().getJSONArray("cars").clear();
        MainActivity a = signedInHome("您还没有绑定车辆，请先绑定车辆");
        a.findViewById(R.id.ll_car_state).performClick();
        assertOpened(a, CarEditActivity.class, 0);
        a.findViewById(R.id.bt_bind_car).performClick();
        assertOpened(a, CarEditActivity.class, 0);
        // The editor's answer is played here with isFirst 0, which brings the red packet dialog in
        // the top window.
        shadowOf(a).receiveResult(new Intent(a, CarEditActivity.class), CarEditActivity.CAR_EDITED, new Intent().putExtra("isFirst", 0));
        assertEquals(RED_PACKET, text(inTopWindow(R.id.bt_red_bag_content), R.id.bt_red_bag_content));
    }

    /**
     * The seed car is set to the given review and use states, with a fail reason, and passed to
     * the detail screen as a CarInfoItem.
     */
    private CarDetailActivity detail(int review, int use) {
        signIn();
        JSONObject car = seedCar().fluentPut("reviewStatus", review).fluentPut("userStatus", use).fluentPut("failReason", "照片不清晰");
        Intent intent = new Intent().putExtra(CarDetailActivity.CAR_INFO, JSON.parseObject(car.toJSONString(), CarInfoItem.class));
        return Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
    }

    @Test // a failed car shows reason, owner, plate and licences; CAR_EDITED from its edit closes the detail with CAR_EDITED
    public void detailOfFailedCar() {
        CarDetailActivity a = detail(2, 0);
        View root = a.getWindow().getDecorView();
        assertEquals("失败原因：照片不清晰 张伟 晋A12345",
                text(root, R.id.suggest_tv) + " " + text(root, R.id.tv_name) + " " + text(root, R.id.tv_plate_number));
        for (int image : new int[]{R.id.upload_1, R.id.upload_2}) {
            ImageView licence = a.findViewById(image);
            waitFor(() -> loaded(licence));
        }
        // Tapping the second licence opens the viewer with that image's URL; the viewer is then
        // built to check its title.
        a.findViewById(R.id.upload_2).performClick();
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals("http://www.carservice.example:8888/licence/C0001-back.png", show.getStringExtra("url"));
        assertEquals("行驶证反面", view(Robolectric.buildActivity(ShowLisenceActivity.class, show).setup().get(), R.id.tv_title).getText().toString());
        a.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("C0001", ((CarInfoItem) edit.intent.getSerializableExtra(CarDetailActivity.CAR_INFO)).getVehicleCode());
        // CAR_EDITED from the editor closes the detail and passes CAR_EDITED up to its caller.
        shadowOf(a).receiveResult(edit.intent, CarEditActivity.CAR_EDITED, new Intent());
        assertTrue(a.isFinishing());
        assertEquals(CarEditActivity.CAR_EDITED, shadowOf(a).getResultCode());
    }

    @Test // each review and use state has its detail text and colour; only a failed review offers edit
    public void detailStates() {
        // Each row is review status, use status and expected colour; texts holds the matching
        // labels. Only the last row, review 2, shows the edit section.
        int[][] cases = {{0, 0, R.color.color_blue}, {1, 0, R.color.color_green}, {1, 1, R.color.common_middle_gray}, {2, 1, R.color.color_red}};
        String[] texts = {"审核中", "已启用", "已禁用", "审核失败"};
        for (int i = 0; i < cases.length; i++) {
            CarDetailActivity a = detail(cases[i][0], cases[i][1]);
            assertEquals(texts[i], view(a, R.id.state_tv).getText().toString());
            assertEquals(context.getColor(cases[i][2]), view(a, R.id.state_tv).getCurrentTextColor());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, a.findViewById(R.id.ll_edit).getVisibility());
        }
    }

    private MyCarListActivity openMyCars() {
        signIn();
        return Robolectric.buildActivity(MyCarListActivity.class).setup().get();
    }

    /**
     * Rows appear only after the list loads, so each poll lays the list out again until the holder
     * at position exists.
     */
    private View row(MyCarListActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.swipe_target);
        waitFor(() -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the row's popup, reads the button's label before tapping it, and waits for the toast
     * the backend reply brings.
     */
    private String longPress(MyCarListActivity a, int button, String toast) {
        row(a, 0).findViewById(R.id.ll_car).performLongClick();
        String label = text(inTopWindow(button), button);
        inTopWindow(button).performClick();
        waitForToast(toast);
        return label;
    }

    @Test // list, tap to detail, popup stops, enables, unbinds; then the empty state adds a car again, red packet and all
    public void myCars() {
        MyCarListActivity a = openMyCars();
        assertEquals("晋A12345 已启用", text(row(a, 0), R.id.car_number_tv) + " " + text(row(a, 0), R.id.car_user_state_tv));
        row(a, 0).findViewById(R.id.ll_car).performClick();
        assertOpened(a, CarDetailActivity.class, 0);
        assertEquals("停用", longPress(a, R.id.drop_button1, "车辆已停用"));
        // Stopping sets userStatus to 1 in the backend; enabling sets it back to 0.
        assertEquals(1, seedCar().getIntValue("userStatus"));
        assertEquals("已停用", text(row(a, 0), R.id.car_user_state_tv));
        assertEquals("启用", longPress(a, R.id.drop_button1, "车辆已启用"));
        assertEquals(0, seedCar().getIntValue("userStatus"));
        // The seed is kept before unbinding, so it can be put back as if the editor had bound it
        // again.
        JSONObject seed = seedCar();
        longPress(a, R.id.drop_button2, "车辆已解绑");
        assertEquals(0, backend.state().getJSONArray("cars").size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_car_ll).getVisibility());
        a.findViewById(R.id.btn_register).performClick();
        assertOpened(a, CarEditActivity.class, 0);
        // Re-adding the seed before the result is played lets the list reload find the car again.
        backend.state().getJSONArray("cars").add(seed);
        shadowOf(a).receiveResult(new Intent(a, CarEditActivity.class), CarEditActivity.CAR_EDITED, new Intent().putExtra("isFirst", 0));
        assertEquals(RED_PACKET, text(inTopWindow(R.id.bt_red_bag_content), R.id.bt_red_bag_content));
        assertEquals("晋A12345", text(row(a, 0), R.id.car_number_tv));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_car_ll).getVisibility());
    }

    @Test // a pending row is blue, a failed one red with the lock; changing a pending car is refused with the tip
    public void myCarsReviewLooksAndRefusedChange() {
        // A clone of the seed, with code C0002, review 2, plate 晋K88866 and createTime 0, becomes
        // the second row. The seed itself becomes pending, review 0.
        JSONObject failed = ((JSONObject) seedCar().clone()).fluentPut("vehicleCode", "C0002").fluentPut("reviewStatus", 2);
        backend.state().getJSONArray("cars").add(failed.fluentPut("plateNumber", "晋K88866").fluentPut("createTime", 0));
        seedCar().put("reviewStatus", 0);
        MyCarListActivity a = openMyCars();
        TextView pending = row(a, 0).findViewById(R.id.car_state_tv);
        TextView refused = row(a, 1).findViewById(R.id.car_state_tv);
        assertEquals("审核中 审核失败", pending.getText() + " " + refused.getText());
        assertEquals(context.getColor(R.color.color_blue), pending.getCurrentTextColor());
        assertEquals(context.getColor(R.color.color_red), refused.getCurrentTextColor());
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.iv_is_locked).getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.iv_is_locked).getVisibility());
        // Long-pressing the pending row's stop is refused with a tip, and userStatus stays 0.
        longPress(a, R.id.drop_button1, "车辆未通过审核，无法修改使用状态");
        assertEquals(0, seedCar().getIntValue("userStatus"));
    }
}
