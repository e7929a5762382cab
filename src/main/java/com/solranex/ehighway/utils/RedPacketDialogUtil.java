/*
 * Shows a full-screen popup over the window of the given view, with an optional title, a content
 * text and a close button that dismisses it.
 */
package com.solranex.ehighway.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solranex.ehighway.R;

public class RedPacketDialogUtil {
    public static void showRedPacket(Context context, View showView, String title, String content) {
        //加载布局Begin====================================================
        View redBag = LayoutInflater.from(context).inflate(R.layout.red_bag, null, false);
        AppCompatButton bt_close_red_bag_cover = redBag.findViewById(R.id.bt_close_red_bag_cover);
        //加载布局End====================================================
        //定义 PopupWindow Begin====================================================
        final PopupWindow window = new PopupWindow(redBag
                , WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.MATCH_PARENT, false);
        // The transparent background lets the screen behind show through the full-screen popup.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        // showView must already be attached to a window, since the popup uses its window token;
        // the texts are filled in after showing, which still updates the visible views.
        window.showAtLocation(showView, Gravity.CENTER, 0, 0);
        //定义 PopupWindow End====================================================
        TextView tvTitlex = redBag.findViewById(R.id.titlex);
        // A null title keeps whatever text the layout defines, while the content is set
        // unconditionally.
        if (title != null) {
            tvTitlex.setText(title);
        }
        TextView bt_red_bag_content = redBag.findViewById(R.id.bt_red_bag_content);
        bt_red_bag_content.setText(content);
        bt_close_red_bag_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created non-focusable and its reference stays local, so this button
                // is the dismissal path this code provides.
                window.dismiss();
            }
        });
    }
}
