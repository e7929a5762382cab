/*
 * Pop-up that slides a given content view in at the bottom of an Activity, full width and as tall
 * as its content, over a translucent dark background. The two-argument constructor sets every
 * display option, and the three-argument one also adds a dismiss listener. show() first hides the
 * soft keyboard, then places the window.
 */
package com.solranex.ehighway.custom;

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

/**
 *底部弹窗
 */
public class BottomWindow extends PopupWindow {

    private Context context;

    public BottomWindow(Context context) {
        super(context);
    }

    public BottomWindow(Context context, View contentView) {
        super(context);
        // Only this constructor stores context. A window built with the one-argument constructor
        // keeps it null, so show() does nothing for it.
        this.context = context;
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches off, so the window takes input while shown; resize mode
        // lets the content move above the soft keyboard.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x33000000);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setBackgroundDrawable(dw);
    }

    public BottomWindow(Context context, View contentView, OnDismissListener onDismissListener) {
        this(context, contentView);
        setOnDismissListener(onDismissListener);
    }

    /**
     * 显示window
     */
    public void show() {
        if (context != null
                && context instanceof Activity) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);
            imm.hideSoftInputFromWindow(viewGroup.getWindowToken(), 0);
            // Anchored to the first child of the content frame, at bottom centre with zero
            // offsets.
            showAtLocation(viewGroup.getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
