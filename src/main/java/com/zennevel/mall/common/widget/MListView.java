/*
 * A ListView subclass whose three constructors only pass their arguments to ListView, so it
 * measures, lays out and scrolls exactly like a plain ListView.
 */
package com.zennevel.mall.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件 (优惠券列表用)
 */
public class MListView extends ListView {

    public MListView(Context context) {
        super(context);
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
