/*
 * Horizontally scrolling row of colour chips. bind rebuilds one chip per colour inside a single
 * inner LinearLayout and restores the chosen index. A chip click ignores the chip already
 * selected, otherwise updates the selection and then notifies the listener, while setSelection
 * alone only changes the look. addChip is static so another row of options, such as sizes, can
 * build chips the same way.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.DensityUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;

/**
 * 横向一排颜色选项 (选色弹窗的颜色行). 点击某个颜色时选中它并通知 ColorSelectListener.
 */
public class ProductDetailHorizontalColorLayout extends HorizontalScrollView {

    public LinearLayout container;
    public ColorSelectListener colorSelectListener;
    /**
     * Index of the selected chip, -1 when none is selected.
     */
    public int selected = -1;

    public ProductDetailHorizontalColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds a single child, so every chip goes into this container
        // instead.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    /**
     * 按 colorList[].colorName 生成颜色选项并选中 selected 位置 (-1 不选).
     */
    public void bind(JSONArray colorList, int selected) {
        // Clearing first stops a rebind from appending duplicates and keeps chip index equal to
        // the colorList index.
        container.removeAllViews();
        for (int i = 0, size = colorList.size(); i < size; i++) {
            TextView chip = addChip(container, colorList.getJSONObject(i).getString("colorName"));
            // Captured copy of the index for the click listener below.
            final int pos = i;
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares against the field at click time, so tapping the current chip
                    // neither reselects it nor notifies the listener.
                    if (pos == ProductDetailHorizontalColorLayout.this.selected) return;
                    setSelection(pos);
                    if (colorSelectListener != null) colorSelectListener.onColorSelect(pos);
                }
            });
        }
        // Applied after all chips exist; -1 or an index past the end selects nothing.
        setSelection(selected);
    }

    /**
     * 在一排选项后面加一个选项 (颜色或尺码), 与前一个相隔 10dp.
     */
    public static TextView addChip(LinearLayout container, String text) {
        Context context = container.getContext();
        int h = DensityUtils.dpToPx(context, 14);
        int v = DensityUtils.dpToPx(context, 6);
        TextView chip = new TextView(context);
        chip.setText(text);
        chip.setTextSize(13);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(h, v, h, v);
        chip.setBackgroundResource(R.drawable.detail_chip_bg);
        // Text colours come from a state list, so they follow the selected flag that setSelection
        // sets.
        chip.setTextColor(context.getResources().getColorStateList(R.color.detail_chip_text));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only chips after the first get a 10dp left margin, e.g. the third chip is spaced from
        // the second but the first sits flush.
        if (container.getChildCount() > 0) params.leftMargin = DensityUtils.dpToPx(context, 10);
        container.addView(chip, params);
        return chip;
    }

    /**
     * 只改选中样式, 不通知监听
     */
    public void setSelection(int pos) {
        selected = pos;
        // Every chip is updated, so passing -1 clears the whole row.
        for (int i = 0, count = container.getChildCount(); i < count; i++) {
            container.getChildAt(i).setSelected(i == pos);
        }
    }

    public interface ColorSelectListener {
        void onColorSelect(int pos);
    }
}
