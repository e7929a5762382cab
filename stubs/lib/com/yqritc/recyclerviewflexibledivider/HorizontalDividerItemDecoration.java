// Stand-in for com.yqritc:recyclerview-flexibledivider (HorizontalDividerItemDecoration): a line between rows.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
    }

    private boolean hasDividerBelow(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDividerBelow(view, parent, state) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDividerBelow(child, parent, state)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + lp.bottomMargin + (int) child.getTranslationY();
                c.drawRect(left, top, right, top + size, paint);
            }
        }
    }

    public static class Builder {
        /**
         * This stub draws a black 1-pixel line by default; the library instead falls back to the
         * theme's list divider drawable when no colour is set.
         */
        private int color = 0xFF000000;
        private int size = 1;

        public Builder(Context context) {
        }

        /** Line colour (an ARGB value, not a resource id). */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** Line height in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
