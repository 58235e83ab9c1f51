/*
 * Shows a number above a short label, both anchored at the bottom centre of a FrameLayout and
 * drawn with a diagonal gradient. The label comes from the view's tag, with a default string when
 * the tag is empty, and setCount supplies the number.
 */
package com.zennevel.mall.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DensityUtils;

public class MFGradientButton extends FrameLayout {

    public final Context context;
    public Text countText;

    /**
     * The super constructor applies the XML tag attribute, so getTagText can already read it when
     * init runs.
     */
    public MFGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 初始化UI
     */
    public final void init() {
        countText = new Text(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The count sits 30dp above the bottom edge and the label 15dp, so the label lies below
        // the count. Text sizes are converted to pixels and set with COMPLEX_UNIT_PX.
        layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(context, 30));
        countText.setLayoutParams(layoutParams);
        countText.setTextColor(0xFFFF0000);
        countText.setIncludeFontPadding(false);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 17));
        addView(countText);

        Text flagText = new Text(context);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(context, 15));
        flagText.setLayoutParams(layoutParams);
        flagText.setIncludeFontPadding(false);
        flagText.setTextColor(0xFFFF0000);
        flagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 12));
        // The label is read once here; changing the tag later does not update it.
        flagText.setText(getTagText());
        addView(flagText);
    }

    /**
     * 根据View的Tag，获取要显示的文本，用于说明这个View的作用
     */
    public final String getTagText() {
        // A null tag, or one whose string form is empty, keeps this default text.
        String text = "收藏商品";
        Object obj = getTag();
        if (obj != null) {
            String temp = obj.toString();
            if (temp.length() > 0) {
                text = temp;
            }
        }
        return text;
    }

    /**
     * 显示个数
     */
    public void setCount(int count) {
        countText.setText(String.valueOf(count));
    }


    /**
     * A TextView whose glyphs are filled with a gradient running from the top-left to the
     * bottom-right corner.
     */
    public static class Text extends AppCompatTextView {

        public Text(Context context) {
            super(context);
        }

        public Text(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // The gradient is rebuilt on every draw so it always spans the current size. Once set
            // on the paint, the shader takes over from the red text color set in init.
            LinearGradient gradient = new LinearGradient(0, 0, w, h,
                    0xFFFFDBAB, 0xFFB58756, Shader.TileMode.REPEAT);
            getPaint().setShader(gradient);
            super.onDraw(canvas);
        }
    }
}
