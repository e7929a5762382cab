/*
 * ViewPager that passes swipes on to paging only when the current zoomable image allows it. The
 * owner must set mCurrentView before touches arrive, since both touch handlers read its
 * pagerCanScroll() and edge flags. handleMotionEvent records the down point in last, then returns
 * the offset from that point on move and up, or null for other actions.
 */
package com.solranex.ehighway.photo;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageShowViewPager extends ViewPager {

    public TouchImageView mCurrentView;
    PointF last;

    public ImageShowViewPager(Context context) {
        super(context);
    }

    public ImageShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float[] handleMotionEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                last = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curr = new PointF(event.getX(0), event.getY(0));
                // Offset is the current point minus the down point: a press at x 100 that is now
                // at 60 gives dx -40, a leftward move.
                float[] difference = {curr.x - last.x, curr.y - last.y};
                return difference;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // ACTION_UP always reaches the pager first so a drag can settle, and a branch below may
        // pass it a second time.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }

        float[] difference = handleMotionEvent(event);
        // When the image can't pan, a swipe passes only toward the edge already reached: dx < 0 at
        // the right edge and dx > 0 at the left edge. Actions with no offset pass if either edge
        // flag is set.
        if (mCurrentView.pagerCanScroll()) {
            ret = super.onTouchEvent(event);
        } else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
            ret = super.onTouchEvent(event);
        }else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
            ret = super.onTouchEvent(event);
        } else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }

        float[] difference = handleMotionEvent(event);
        if (mCurrentView.pagerCanScroll()) {
            try {
                // An IllegalArgumentException from the pager is logged, and ret stays false.
                ret = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        } else if (difference != null && mCurrentView.onRightSide && difference[0] < 0) {
            ret = super.onInterceptTouchEvent(event);
        } else if (difference != null && mCurrentView.onLeftSide && difference[0] > 0) {
            ret = super.onInterceptTouchEvent(event);
        } else if (difference == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
            ret = super.onInterceptTouchEvent(event);
        }
        return ret;
    }

    public interface OnItemClickListener {
     void onItemClicked(View view, int position);
    }
}
