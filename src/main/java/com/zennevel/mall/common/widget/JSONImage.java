/*
 * An AppCompat image view with a public tag field, null by default, for callers to attach an
 * object. It offers the code constructor and the XML constructor.
 */
package com.zennevel.mall.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class JSONImage extends AppCompatImageView {

    public Object tag = null;

    public JSONImage(Context context) {
        super(context);
    }

    public JSONImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
