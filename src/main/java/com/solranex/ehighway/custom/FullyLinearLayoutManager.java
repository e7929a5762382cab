package com.solranex.ehighway.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 在 ScrollView 里让 RecyclerView 显示全部条目。support 28 的 LinearLayoutManager 已经自动测量，
 * 高度不受限时会布局出所有子项，所以不用再重写 onMeasure
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
