/*
 * Nickname text that reuses MFGradientButton.Text unchanged, so it draws with that gradient; only
 * the XML constructor is offered.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 昵称文字, 用金色渐变绘制 (与 MFGradientButton 的文字相同).
 */
public class GradientNickname extends MFGradientButton.Text {

    public GradientNickname(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
