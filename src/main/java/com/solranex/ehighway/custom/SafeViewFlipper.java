/*
 * ViewFlipper whose only change is in detach handling; everything else comes from the platform
 * class.
 */
package com.solranex.ehighway.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper 在 detach 时可能抛出 IllegalArgumentException（接收器未注册），这里吞掉并停止翻页
 */
public class SafeViewFlipper extends ViewFlipper {

    public SafeViewFlipper(Context context) {
        super(context);
    }

    public SafeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only IllegalArgumentException is caught, so any other exception from the detach still
        // propagates.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // Stopping the flips keeps auto-flipping from going on after the superclass failed
            // partway through detaching.
            stopFlipping();
        }
    }
}
