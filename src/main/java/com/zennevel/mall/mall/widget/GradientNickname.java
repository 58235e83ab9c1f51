package com.zennevel.mall.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 昵称文字, 用金色渐变绘制 (与 MFGradientButton 的文字相同).
 */
public class GradientNickname extends AppCompatTextView {

    public GradientNickname(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // 每次绘制按当前大小重建渐变, 从左上到右下
        int w = getWidth();
        int h = getHeight();
        LinearGradient gradient = new LinearGradient(0, 0, w, h,
                0xFFFFDBAB, 0xFFB58756, Shader.TileMode.REPEAT);
        getPaint().setShader(gradient);
        super.onDraw(canvas);
    }
}
