/*
 * Builds a fixed vertical index of 27 letter cells, A to Z followed by #, for a brand list. Each
 * cell is a centred grey TextView 14dp tall with 9dp text. setChecked highlights the one cell
 * whose text equals the given letter, after clearSelection un-highlights the previous one, so at
 * most one cell is selected at a time.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.DensityUtils;

import com.zennevel.mall.R;

/**
 * 描述:品牌大全简自定义view类
 */
public class BrandRightLetter extends LinearLayout implements View.OnClickListener {

    public Context context;

    public BrandRightLetter(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        initLetters(context);
    }

    public final void initLetters(Context context) {
        this.context = context;
        char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
        // Both sizes are converted to pixels, so textSize is passed with COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        final int height = DensityUtils.dpToPx(context, 14);
        final int textSize = DensityUtils.dpToPx(context, 9);
        for (char c : letters) {
            TextView textView = new AppCompatTextView(context);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(0xff666666);
            textView.setText(String.valueOf(c));
            addView(textView);
        }
    }

    public void setChecked(String letter) {
        // The earlier selection is cleared first; if no child matches the letter, nothing stays
        // selected.
        clearSelection();
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            if (child.getText().toString().equals(letter)) {
                child.setTextColor(ContextCompat.getColor(context, R.color.mall_dark_gray));
                child.setSelected(true);
                break;
            }
        }

    }

    /**
     * Stops at the first selected child, which is enough because setChecked never leaves more than
     * one selected; the grey restored here matches the colour set in initLetters.
     */
    public final void clearSelection() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            if (child.isSelected()) {
                child.setSelected(false);
                child.setTextColor(0xff666666);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {

    }
}
