/*
 * Draws a crop overlay: a translucent dark mask around a rectangular window inset from the view
 * edges, then a white outline around that window. The window geometry is recomputed from the view
 * size on every onDraw.
 */
package com.solranex.ehighway.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View
{
	/**
	 * 水平方向与View的边距
	 */
	private int mHorizontalPadding = 20;
	/**
	 * 垂直方向与View的边距
	 */
	private int mVerticalPadding;
	/**
	 * 绘制的矩形的宽度
	 */
	private int mWidth;

	private Paint paint;

	private int mBorderColor = Color.WHITE;
	private int mBorderWidth = 1;

	public ClipImageBorderView(Context context, AttributeSet attrs,
                               int defStyle) {
		super(context, attrs, defStyle);
		// Padding and border width start as dp values and are converted to whole pixels here, e.g.
		// 20dp at density 3.0 gives 60px.
		mHorizontalPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources()
						.getDisplayMetrics());
		mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				mBorderWidth, getResources().getDisplayMetrics());

		paint = new Paint();
	}

	public ClipImageBorderView(Context context) {
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		mWidth = getWidth() - 2 * mHorizontalPadding;
		// Spare height is divided by 1.4, not 2. For example, width 1080 and padding 60 give
		// mWidth 960, and height 1920 gives a padding of 685 after truncation, so the window is
		// 960 by 550.
		mVerticalPadding =   (int)((getHeight() - mWidth) / 1.4);

		// Side strips cover the full height and top and bottom strips only the inner width, so the
		// four mask rectangles never overlap.
		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Style.FILL);
		// 左边的黑色区域
		canvas.drawRect(0, 0, mHorizontalPadding, getHeight(), paint);
		// 右边的黑色区域
		canvas.drawRect(getWidth() - mHorizontalPadding, 0, getWidth(), getHeight(), paint);

		// 上边的黑色区域
		canvas.drawRect(mHorizontalPadding, 0, getWidth() - mHorizontalPadding, // 上
				mVerticalPadding, paint);
		// 下边的黑色区域
		canvas.drawRect(mHorizontalPadding, getHeight() - mVerticalPadding,
				getWidth() - mHorizontalPadding, getHeight(), paint);

		paint.setColor(mBorderColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mHorizontalPadding,mVerticalPadding, getWidth() -mHorizontalPadding, getHeight() -
				mVerticalPadding, paint);
	}
}
