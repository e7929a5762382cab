/*
 * Subclass that only forwards both constructors to the library list view, so layouts can refer to
 * it by this package name.
 */
package com.solranex.ehighway.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 点击一项时展开它并收起其他项，由 expandablelayout 库实现
 */
public class ExpandableLayoutListView extends com.andexert.expandablelayout.library.ExpandableLayoutListView {

    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
