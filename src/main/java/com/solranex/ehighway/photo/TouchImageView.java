/*
 * Image view that keeps its own transform matrix and a scale measured against the fitted size. fit
 * resets the matrix to a centred whole-image view on every new drawable or size change. zoom
 * multiplies the matrix around a focus point, clamped between fit and MAX_SCALE, and fixBounds
 * then removes gaps and updates the edge flags. onTouchEvent feeds the pinch and double-tap
 * detectors and drags the matrix while zoomed.
 */
package com.solranex.ehighway.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击缩放和拖动的图片。未放大时 ViewPager 可以翻页；放大后拖到左/右边缘时
 * onLeftSide/onRightSide 为 true，ImageShowViewPager 据此决定是否翻页
 */
public class TouchImageView extends ImageView {
    /**
     * Upper zoom limit relative to the fitted size: 3 means three times the fit, not three times
     * the image's pixel size.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * Set only by fit and fixBounds; fit clears both, and fixBounds sets them when the image edge
     * is within one pixel of the view edge.
     */
    public boolean onLeftSide, onRightSide;

    private Matrix matrix = new Matrix();
    /**
     * 1 means fitted; pagerCanScroll and the drag and double-tap logic all test it against 1.
     */
    private float scale = 1f; // 相对于适应屏幕时的缩放
    /**
     * Position of the reference pointer at the previous event, used to turn a move into a drag
     * delta.
     */
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required for setImageMatrix to take effect instead of the view's
        // own scaling.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step passes the incremental factor and focus, so zoom works relative
                // to the current scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed image goes back to fit, a fitted one doubles around
                // the tap point.
                if (scale > 1f) {
                    fit();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Paging is allowed only at fit scale; a zoomed image must rely on the edge flags instead.
     */
    public boolean pagerCanScroll() {
        return scale <= 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /**
     * 整张图居中显示在控件内，不放大
     */
    private void fit() {
        Drawable d = getDrawable();
        // 父类构造方法里设置图片时控件还没有尺寸
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Uses the smaller ratio so the whole image fits, for example a 1000x500 image in a
        // 500x500 view gets s = min(0.5, 1.0) = 0.5.
        float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(s, s);
        // Centres the scaled image; in that example it is 500x250, so the shift is (0, 125).
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        scale = 1f;
        onLeftSide = onRightSide = false;
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamps the new scale, for example 2.5 times 1.5 gives 3.75, which becomes 3.
        float target = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        // Landing exactly at 1 resets to the centred fit instead of scaling, which removes any
        // leftover pan.
        if (target == 1f) {
            fit();
            return;
        }
        // Applies only the ratio from the old scale to the new one, so going from 1.5 to 3 scales
        // the matrix by 2 around the focus.
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        fixBounds();
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白，并记录是否贴着左右边缘
     */
    private void fixBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's bounds through the matrix to get where the image sits on screen now.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(rect);
        // Narrower than the view: centre it. Wider: pull a gap on either side back to the edge.
        // For example, width 2000 with left at 100 in a 1000-wide view gives dx = -100.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        matrix.postTranslate(dx, dy);
        // The one-pixel slack absorbs float rounding so an image flush with an edge still counts
        // as touching it.
        onLeftSide = rect.left + dx >= -1f;
        onRightSide = rect.right + dx <= getWidth() + 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Pointer whose position is recorded as the drag reference; it defaults to the first
        // pointer.
        int index = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起的手指不再作为拖动的参照
                index = event.getActionIndex() == 0 ? 1 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only while zoomed and not pinching; fixBounds then pulls the image back
                // inside the view.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fixBounds();
                }
                break;
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Consuming every event lets both detectors see whole gestures, including the second tap
        // of a double tap.
        return true;
    }
}
