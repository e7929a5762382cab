/*
 * Two small helpers: a mainland mobile number check, and a refresh-indicator setter that defers to
 * the view's message queue.
 */
package com.solranex.ehighway.utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class ToolUtil {

    /**
     * 11位大陆手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // The whole string must match: 1, then 3 to 9, then nine digits. "13800138000" passes,
        // while "12800138000" and null fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * post 到控件的消息队列里设置，布局完成前设置也能显示
     */
    public static void setRefreshing(final SwipyRefreshLayout refreshLayout, final boolean refreshing) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
