/*
 * Subclass that adds no behaviour to the library item; its constructors pass through so the view
 * can be inflated from XML under this package name.
 */
package com.solranex.ehighway.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可展开的列表项（头部 + 内容），由 expandablelayout 库实现
 */
public class ExpandableLayoutItem extends com.andexert.expandablelayout.library.ExpandableLayoutItem {

    public ExpandableLayoutItem(Context context) {
        super(context);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
