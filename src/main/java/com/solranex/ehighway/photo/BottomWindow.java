/*
 * Shows a full-width, wrap-height popup at the bottom of an Activity, with a translucent dark
 * background, focus and the AnimBottom animation style. The two-argument constructor sets up the
 * window, and show() hides the soft keyboard before anchoring the popup to the Activity's first
 * content child.
 */
package com.solranex.ehighway.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.solranex.ehighway.R;

/*
 * 底部弹出窗口
 *
 */
@SuppressLint("NewApi")
public class BottomWindow extends PopupWindow {

    private Context context;

    /**
     * Leaves context null, so show() does nothing for a window built with this constructor.
     */
    public BottomWindow(Context context) {
        super(context);
    }

    public BottomWindow(Context context, View view) {
        super(context);
        this.context = context;
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x33000000);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(dw);
    }

    public void show() {
        // Only an Activity has a content view to anchor to, so for any other context show() does
        // nothing.
        if (context != null && context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);// 获取 activity的view
            imm.hideSoftInputFromWindow(viewGroup.getWindowToken(), 0);// 关闭软键盘
            showAtLocation(viewGroup.getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 显示位置
        }
    }
}
