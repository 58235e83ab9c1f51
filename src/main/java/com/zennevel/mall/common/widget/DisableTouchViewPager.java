/*
 * A ViewPager that neither intercepts nor handles touches. Pages change only from code, and
 * touches go to the pages' own views or on to its parent.
 */
package com.zennevel.mall.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class DisableTouchViewPager extends ViewPager {

    public DisableTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return false;
    }
}
