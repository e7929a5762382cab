/*
 * Drives the bill and payment screens end to end against the backend that AppTestBase starts. The
 * screens covered are the home pay dialog, the bill detail page, the bill list tabs and the red
 * packet list, including the packet chooser returned through startActivityForResult. Every screen
 * is built through open, which records its controller; closeScreens then destroys each one, so no
 * screen stays subscribed to EventBus and catches a later test's "paySuccess". Pop-ups are found
 * by scanning window roots for a known child id. Tests wait on view content or on backend.state(),
 * because replies arrive on OkHttp threads.
 */
package com.solranex.ehighway.bill;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solranex.ehighway.AppTestBase;
import com.solranex.ehighway.R;
import com.solranex.ehighway.activity.MainActivity;
import com.solranex.ehighway.activity.usercenter.BillDetailActivity;
import com.solranex.ehighway.activity.usercenter.MyBillActivity;
import com.solranex.ehighway.activity.usercenter.MyPacketActivity;
import com.solranex.ehighway.utils.SharePreUtil;
import com.solranex.ehighway.utils.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillPaymentTest extends AppTestBase {

    /**
     * Each controller built by open, in build order, so opened.get(0) is the first screen a test
     * opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // setClass fills in the component, so callers pass only extras. setup runs the lifecycle
        // through visible, which starts each screen's first requests.
        ActivityController<T> controller = Robolectric.buildActivity(type, extras.setClass(context, type)).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Leaves no screen subscribed to EventBus for later tests. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            // Walks each screen through pause and stop before destroy, the order a real activity
            // follows.
            controller.pause().stop().destroy();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The windows on screen holding a view of that id (pop-ups), oldest first. */
    private static List<View> windows(int id) {
        List<View> found = new ArrayList<View>();
        // WindowManagerGlobal holds the root view of every window added in the test, dialogs and
        // pop-ups included. The attached check drops windows already dismissed, so a closed dialog
        // no longer counts.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isAttachedToWindow() && root.findViewById(id) != null) {
                found.add(root);
            }
        }
        return found;
    }

    /** The newest window on screen holding a view of that id, once there is one. */
    private View window(int id) {
        // Waits because dialogs appear only after a backend reply. Taking the last match picks the
        // newest dialog when two of the same layout are on screen.
        waitFor(() -> !windows(id).isEmpty());
        List<View> found = windows(id);
        return found.get(found.size() - 1);
    }

    private RecyclerView rows(View list, int count) {
        RecyclerView rv = (RecyclerView) list;
        // Waits for the adapter count, then measures and lays the list out at 1000 by 8000 pixels.
        // Until it is laid out, the RecyclerView holds no view holders for row() to find.
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 8000);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // The lookup is null, so this call throws, if the position is not among the rows bound by
        // that layout.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Calls the SwipyRefreshLayout's private mListener by reflection with BOTTOM, the direction
     * that loads the next page, instead of simulating a drag.
     */
    private static void pullUp(View refreshLayout) {
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refreshLayout, "mListener"))
                .onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
    }

    private JSONObject bill(String code) {
        // Returns the live object inside backend.state(), so a put on it changes what the backend
        // answers next. Returns null when no bill has that code.
        for (Object bill : backend.state().getJSONArray("bills")) {
            if (code.equals(((JSONObject) bill).getString("billSerialCode"))) {
                return (JSONObject) bill;
            }
        }
        return null;
    }

    /** Adds 8 older copies of an item of that list to the stand-in. */
    private void addOlderCopies(String list, int index, String key, String timeKey) {
        // Copies get codes X1 to X8 and times 11 to 18 days before the original; for example i = 1
        // subtracts 11 × 86,400,000 ms. With the five seeded bills this makes 13, which fill a
        // first page of 10 and 3 more after a pull-up.
        JSONArray items = backend.state().getJSONArray(list);
        for (int i = 1; i <= 8; i++) {
            JSONObject copy = (JSONObject) items.getJSONObject(index).clone();
            copy.put(key, "X" + i);
            copy.put(timeKey, copy.getLongValue(timeKey) - (i + 10) * 86400000L);
            items.add(copy);
        }
    }

    /** The bill detail page of that bill once it shows that status. */
    private View detail(String billCode, String status) {
        // Built through open so it is destroyed afterwards. The wait on tv_status covers the
        // detail reply that fills the page.
        View page = open(BillDetailActivity.class, new Intent().putExtra("bill_code", billCode)).getWindow().getDecorView();
        waitFor(() -> status.equals(text(page, R.id.tv_status)));
        return page;
    }

    /** Runs the packet chooser that the screen started for request 3, taps that row and answers the screen. */
    private void choosePacket(Activity screen, double charge, int position) {
        // Takes the chooser intent the screen recorded and checks request code 3 and the
        // moneyToPay extra. It then builds a real MyPacketActivity from that intent, taps a row,
        // and returns the result with receiveResult, which calls the screen's onActivityResult.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, chooser.requestCode);
        assertEquals(charge, chooser.intent.getDoubleExtra("moneyToPay", 0), 0.001);
        MyPacketActivity packets = open(MyPacketActivity.class, chooser.intent);
        // The backend holds 4 packets, so the chooser list is complete at 4 rows.
        row(rows(packets.findViewById(R.id.rv_packet), 4), position).performClick();
        assertTrue(packets.isFinishing());
        shadowOf(screen).receiveResult(chooser.intent, shadowOf(packets).getResultCode(), shadowOf(packets).getResultIntent());
    }

    /** the home pay dialog of the oldest unpaid bill, a red packet chosen, then WeChat. */
    @Test
    public void homePayDialogWithPacketOrdersWechatPayment() {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        View dialog = window(R.id.ll_weixin);
        // Home offers the oldest unpaid bill, B0002, which is overdue. 61.80 is its 60.00 road fee
        // plus 1.80 more, with the tip saying a late fee applies.
        assertEquals("61.80", text(dialog, R.id.tv_money));
        assertEquals("缴费已逾期，已产生滞纳金", text(dialog, R.id.tv_tip));
        assertEquals("晋A12345", text(dialog, R.id.tv_plate_number));
        assertEquals("大运高速-祁县站", text(dialog, R.id.tv_station));
        // The pass time is the bill's chargeTime in TimeUtil's default yyyy-MM-dd HH:mm:ss form.
        assertEquals(TimeUtil.formatTimeInMillis(bill("B0002").getLongValue("chargeTime")), text(dialog, R.id.tv_pass_time));
        assertEquals("60.00", text(dialog, R.id.tv_road_fee));

        dialog.findViewById(R.id.ll_discount).performClick();
        // The chooser is offered 60.0, the road fee, not the 61.80 total. Row 2 is R0001, worth
        // 5.00, so the total becomes 61.80 − 5.00 = 56.80.
        choosePacket(main, 60.0, 2);
        assertEquals("5.00", text(dialog, R.id.tv_discount));
        assertEquals("56.80", text(dialog, R.id.tv_money));
        // Paying with no method selected only toasts; nothing reaches the backend.
        dialog.findViewById(R.id.tv_pay).performClick();
        waitForToast("请选择支付方式");
        dialog.findViewById(R.id.ll_weixin).performClick();
        dialog.findViewById(R.id.tv_pay).performClick();
        JSONArray trades = backend.state().getJSONArray("trades");
        // trades is the backend's live list, so its size shows the order arrived.
        waitFor(() -> trades.size() == 1);
        JSONObject trade = trades.getJSONObject(0);
        assertEquals("B0002", trade.getString("billCode"));
        assertEquals("56.80", trade.getBigDecimal("amount").toPlainString());
        assertEquals("R0001", trade.getString("redBagCode"));
        // payWay 2 is WeChat. The other tests use 3 for Alipay and expect 1 to display as
        // UnionPay.
        assertEquals(2, trade.getIntValue("payWay"));
        // A successful order must remove the dialog's window.
        assertFalse(dialog.isAttachedToWindow());
    }

    /** Home: a pull-down opens a new pay dialog, which starts without the packet chosen in the earlier one. */
    @Test
    public void newHomePayDialogStartsWithoutPacket() {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        View first = window(R.id.ll_weixin);
        first.findViewById(R.id.ll_discount).performClick();
        choosePacket(main, 60.0, 2);
        // Confirms the packet took effect in the first dialog before the refresh.
        assertEquals("56.80", text(first, R.id.tv_money));
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(main, "onRefreshListener"))
                .onRefresh(SwipyRefreshLayoutDirection.TOP);
        // A TOP refresh through MainActivity's private onRefreshListener reloads the bills and
        // opens a second pay dialog. The first dialog is still attached, hence 2.
        waitFor(() -> windows(R.id.ll_weixin).size() == 2);
        View dialog = window(R.id.ll_weixin);
        // "0元" is the no-packet text. The order carries the full 61.80 with an empty redBagCode.
        assertEquals("0元", text(dialog, R.id.tv_discount));
        dialog.findViewById(R.id.ll_weixin).performClick();
        dialog.findViewById(R.id.tv_pay).performClick();
        JSONArray trades = backend.state().getJSONArray("trades");
        waitFor(() -> trades.size() == 1);
        assertEquals("61.80", trades.getJSONObject(0).getBigDecimal("amount").toPlainString());
        assertEquals("", trades.getJSONObject(0).getString("redBagCode"));
    }

    /** Home: a bill inside its window shows the remaining time; a stale amount is refused with the stand-in's tip. */
    @Test
    public void homeDialogTipAndRefusedAmount() {
        // Marking B0002 paid leaves B0001 as the bill home offers: 35.00, not yet due.
        bill("B0002").put("hasPay", 1);
        signIn();
        open(MainActivity.class, new Intent());
        View dialog = window(R.id.ll_zhifubao);
        assertEquals("35.00", text(dialog, R.id.tv_money));
        // The remaining time has the form "2天18小时" plus minutes. Only the days and hours are
        // fixed, because the minutes depend on when the test runs.
        assertTrue(text(dialog, R.id.tv_tip).startsWith("请在2天18小时"));
        // Changed after the dialog shows 35.00, so the order carries a stale amount. The backend
        // refuses it with a tip naming 40.00, the tip appears as a toast, and no trade is stored.
        bill("B0001").put("chargeAmount", 40.00);
        dialog.findViewById(R.id.ll_zhifubao).performClick();
        dialog.findViewById(R.id.tv_pay).performClick();
        waitForToast("支付金额有误，应付40.00元");
        assertTrue(backend.state().getJSONArray("trades").isEmpty());
    }

    /** Home: Alipay answers unpaid; after a first payment "paySuccess" reloads the bills and shows the first-pay red packet. */
    @Test
    public void homeAlipayFailsAndFirstPaySuccessShowsRedPacket() {
        // Only unpaid bills remain, so the user has no earlier payment and the first-pay case
        // applies.
        backend.state().getJSONArray("bills").removeIf(b -> ((JSONObject) b).getIntValue("hasPay") == 1);
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        View dialog = window(R.id.ll_zhifubao);
        dialog.findViewById(R.id.ll_zhifubao).performClick();
        dialog.findViewById(R.id.tv_pay).performClick();
        waitForToast("支付失败");
        // The trade is stored although Alipay answers unpaid, so the order reaches the backend
        // before the payment result.
        assertEquals("61.80", backend.state().getJSONArray("trades").getJSONObject(0).getString("amount"));
        // Reads MainActivity's private isFirstPay by reflection and waits for it to reach 5 before
        // paySuccess is posted.
        waitFor(() -> (int) ReflectionHelpers.getField(main, "isFirstPay") == 5);

        RecyclerView bills = rows(main.findViewById(R.id.rv_bill), 2);
        // Removing B0001 from the backend makes the reload after paySuccess show 1 row instead of
        // 2.
        backend.state().getJSONArray("bills").remove(bill("B0001"));
        EventBus.getDefault().post("paySuccess");
        assertEquals("首次完成还款红包奖励", text(window(R.id.titlex), R.id.titlex));
        rows(bills, 1);
        // After the reward window, the stored first-pay value is 1. The next test expects -2 when
        // no reward was shown.
        assertEquals(1, SharePreUtil.getIsFirstPay(context));
    }

    /** A "paySuccess" posted by another screen shows no first-pay red packet on a screen that started no payment. */
    @Test
    public void paySuccessFromAnotherScreenShowsNoRedPacket() {
        signIn();
        MainActivity main = open(MainActivity.class, new Intent());
        // Waiting for the pay dialog makes sure home has finished loading before the detail screen
        // opens.
        window(R.id.ll_weixin);
        detail("B0003", "已缴费");
        EventBus.getDefault().post("paySuccess");
        // Idling the main looper lets any work the post queued run before checking that no red
        // packet window appeared.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(windows(R.id.titlex).isEmpty());
        assertEquals(-2, SharePreUtil.getIsFirstPay(context));
    }

    /** an unpaid bill's detail, a red packet chosen, then Alipay with this bill, which answers unpaid. */
    @Test
    public void unpaidDetailWithPacketOrdersAlipayPaymentThatFails() {
        signIn();
        View page = detail("B0001", "待缴费");
        // The detail page appends 元 to amounts, unlike the home dialog's tv_money.
        assertEquals("35.00元", text(page, R.id.tv_money));
        assertTrue(text(page, R.id.tv_tip).startsWith("请在2天18小时"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_tip).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_pay).getVisibility());
        page.findViewById(R.id.ll_discount).performClick();
        // opened.get(0) is the detail activity. Row 0 is R0004, worth 3.0, offered against the
        // 35.0 charge.
        choosePacket(opened.get(0).get(), 35.0, 0);
        assertEquals("3.0元", text(page, R.id.tv_discount));
        // 35.00 − 3.0 = 32.00. The same amount must reach the pay dialog and the stored trade.
        assertEquals("32.00元", text(page, R.id.tv_money));

        page.findViewById(R.id.tv_pay).performClick();
        View dialog = window(R.id.ll_zhifubao);
        assertEquals("32.00元", text(dialog, R.id.tv_money));
        dialog.findViewById(R.id.ll_zhifubao).performClick();
        dialog.findViewById(R.id.tv_pay).performClick();
        waitForToast("支付失败");
        JSONObject trade = backend.state().getJSONArray("trades").getJSONObject(0);
        assertEquals("B0001", trade.getString("billCode"));
        assertEquals("32.00", trade.getString("amount"));
        assertEquals("R0004", trade.getString("redBagCode"));
        // payWay 3 is Alipay.
        assertEquals(3, trade.getIntValue("payWay"));
    }

    /** Paid details: real payment = charge - reduce + interest, pay time and serial, pay way text for 2, 3 and 1. */
    @Test
    public void paidDetailsShowRealPaymentAndPayWay() {
        signIn();
        // Each row pairs a paid bill with its real payment, charge minus reduce plus interest, and
        // the pay-way text for payWay 2, 3 and 1.
        String[][] cases = {{"B0003", "20.00", "微信支付"}, {"B0004", "45.50", "支付宝支付"}, {"B0005", "18.36", "银联支付"}};
        for (String[] c : cases) {
            View page = detail(c[0], "已缴费");
            assertEquals(c[1], text(page, R.id.tv_real_payed));
            assertEquals(c[2], text(page, R.id.tv_pay_way));
            assertEquals(bill(c[0]).getString("paySerialCode"), text(page, R.id.tv_bill_no));
            assertEquals(TimeUtil.formatTimeInMillis(bill(c[0]).getLongValue("payTime")), text(page, R.id.tv_pay_time));
            // A paid bill hides the pay button and disables packet choosing.
            assertEquals(View.GONE, page.findViewById(R.id.tv_pay).getVisibility());
            assertFalse(page.findViewById(R.id.ll_discount).isEnabled());
        }
    }

    /** Detail: a packet larger than the charge is refused and cleared; UnionPay is not open and closes the dialog. */
    @Test
    public void detailRefusesLargePacketAndUnionPay() {
        signIn();
        View page = detail("B0001", "待缴费");
        Activity screen = opened.get(0).get();
        page.findViewById(R.id.ll_discount).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answers the chooser directly with result code 2 and a 40.0 packet, skipping
        // MyPacketActivity. This puts a packet larger than the 35.00 charge on the page.
        shadowOf(screen).receiveResult(chooser, 2, new Intent().putExtra("packet_code", "R0001").putExtra("packet_money", 40.0));
        // The size check runs when paying. It toasts and clears the packet, so the second tap
        // opens the pay dialog at the full 35.00.
        page.findViewById(R.id.tv_pay).performClick();
        waitForToast("红包金额大于通行费，不能使用该红包");
        assertEquals("", text(page, R.id.tv_discount));

        page.findViewById(R.id.tv_pay).performClick();
        View dialog = window(R.id.ll_yinlian);
        assertEquals("35.00元", text(dialog, R.id.tv_money));
        dialog.findViewById(R.id.ll_yinlian).performClick();
        dialog.findViewById(R.id.tv_pay).performClick();
        // UnionPay only toasts and closes the dialog; no trade is sent.
        waitForToast("暂未开通次通道！");
        assertFalse(dialog.isAttachedToWindow());
        assertTrue(backend.state().getJSONArray("trades").isEmpty());
    }

    /** tabs of type 0/1/2 in pages of 10, pull up for more, taps open the detail, "paySuccess" refreshes to empty. */
    @Test
    public void myBillTabsPageOpenDetailAndRefreshOnPaySuccess() {
        // Index 2 is a paid bill, so the 8 copies give 13 bills: 2 unpaid and 11 paid.
        addOlderCopies("bills", 2, "billSerialCode", "chargeTime");
        signIn();
        MyBillActivity activity = open(MyBillActivity.class, new Intent());
        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        String[] titles = {"全部", "未缴费", "已缴费"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Each tab's fragment carries status 0, 1 or 2 in tab order.
            assertEquals(i, fragments.get(i).getArguments().getInt("status"));
        }
        View all = fragments.get(0).getView();
        View unpaid = fragments.get(1).getView();
        // Pages hold 10 rows: all shows 10 of 13, unpaid its 2, and paid 10 of 11.
        rows(all.findViewById(R.id.rv_bill), 10);
        rows(unpaid.findViewById(R.id.rv_bill), 2);
        rows(fragments.get(2).getView().findViewById(R.id.rv_bill), 10);
        pullUp(all.findViewById(R.id.refresh_layout));
        // The next page brings all to 13. Row 0 is B0001 and row 1 is B0002, since the copies are
        // older.
        RecyclerView rv = rows(all.findViewById(R.id.rv_bill), 13);
        row(rv, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("B0001", detail.getStringExtra("bill_code"));
        // The row's pay-back button opens the same detail screen for that row's bill.
        row(rv, 1).findViewById(R.id.tv_pay_back).performClick();
        assertEquals("B0002", shadowOf(activity).getNextStartedActivity().getStringExtra("bill_code"));

        bill("B0001").put("hasPay", 1);
        bill("B0002").put("hasPay", 1);
        // With both unpaid bills now paid, paySuccess must reload the tabs.
        EventBus.getDefault().post("paySuccess");
        rows(unpaid.findViewById(R.id.rv_bill), 0);
        // The empty view is VISIBLE on the now-empty unpaid tab. On all it is INVISIBLE, not GONE,
        // while rows exist.
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.INVISIBLE, all.findViewById(R.id.ll_empty).getVisibility());
    }

    /**
     * Checks one packet row: status text, background drawable resource, and status mark. The mark
     * must be GONE when mark is 0, and otherwise must show that drawable.
     */
    private static void assertLook(View row, String status, int background, int mark) {
        assertEquals(status, text(row, R.id.tv_status));
        assertEquals(background, shadowOf(row.getBackground()).getCreatedFromResId());
        ImageView iv = row.findViewById(R.id.iv_status);
        assertEquals(mark == 0 ? View.GONE : View.VISIBLE, iv.getVisibility());
        assertTrue(mark == 0 || mark == shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    /** red packets in pages of 10 with usable, used, expired and not yet started looks; outside choose mode a tap does nothing. */
    @Test
    public void packetListPagesAndLooks() {
        // 4 seeded packets plus 8 copies of the first make 12: 10 on the first page and 2 after
        // pulling up.
        addOlderCopies("packets", 0, "relationCode", "createTime");
        // JSON index 4 is the first copy. A start time a day ahead gives the not-yet-started look
        // asserted at row 4.
        backend.state().getJSONArray("packets").getJSONObject(4).put("effectiveStartTime", System.currentTimeMillis() + 86400000L);
        signIn();
        MyPacketActivity activity = open(MyPacketActivity.class, new Intent());
        assertEquals("我的红包", text(activity.getWindow().getDecorView(), R.id.tv_title));
        rows(activity.findViewById(R.id.rv_packet), 10);
        pullUp(activity.findViewById(R.id.refresh_layout));
        RecyclerView rv = rows(activity.findViewById(R.id.rv_packet), 12);
        assertEquals("周末出行红包", text(row(rv, 0), R.id.tv_title));
        assertEquals("3.0", text(row(rv, 0), R.id.tv_money));
        assertLook(row(rv, 0), "可使用", R.drawable.bg_packet_item_normal, 0);
        assertLook(row(rv, 1), "已使用", R.drawable.bg_packet_item_unable, R.drawable.icon_packet_used);
        assertLook(row(rv, 3), "已过期", R.drawable.bg_packet_item_unable, R.drawable.icon_packet_over_date);
        assertLook(row(rv, 4), "未到使用期", R.drawable.bg_packet_item_unable, 0);
        // Outside choose mode, a tap neither finishes the screen nor shows any toast.
        row(rv, 0).performClick();
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Choose mode: used, too large and expired packets are refused with their toasts; a fitting one comes back. */
    @Test
    public void chooseModeRefusesUnusablePackets() {
        signIn();
        // Choose mode with 4.0 to pay, so a packet larger than that is refused.
        MyPacketActivity activity = open(MyPacketActivity.class, new Intent().putExtra("is_choose", true).putExtra("moneyToPay", 4.0));
        assertEquals("选择红包", text(activity.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView rv = rows(activity.findViewById(R.id.rv_packet), 4);
        // Rows 1 to 3 are used, larger than 4.0, and expired. Entry 0 is never read, because row 0
        // is the fitting packet.
        String[] refusals = {null, "该红包无法使用", "用这个大红包就浪费啦", "已过期，该红包无法使用"};
        for (int i = 1; i < 4; i++) {
            row(rv, i).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        row(rv, 0).performClick();
        assertTrue(activity.isFinishing());
        // R0004, worth 3.0, comes back in packet_code and packet_money, the same extras the detail
        // test sets by hand.
        assertEquals("R0004", shadowOf(activity).getResultIntent().getStringExtra("packet_code"));
        assertEquals(3.0, shadowOf(activity).getResultIntent().getDoubleExtra("packet_money", 0), 0.001);
    }
}
