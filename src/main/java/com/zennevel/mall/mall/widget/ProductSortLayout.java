/*
 * Runs the sort bar of a product list: three sort tabs and a filter button, with sortType holding
 * the current sort as a code. The codes are 0 for the first tab, 3 and 4 for price, and 5 and 6
 * for sales. Tapping the active price or sales tab flips between its two codes, and tapping a
 * different tab first resets the old tab's color and arrow. Each change is reported through
 * SortListener.onSort, and the filter button reports 20 without changing sortType. setSortListener
 * must be called before any tap, because the listener is used without a null check.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zennevel.mall.R;

/**
 * 商品列表页的排序布局
 */
public class ProductSortLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Starts at 0; resetTabColors reads it to know which tab to restore, so it must still hold the
     * old value when that method runs.
     */
    public int sortType;
    public Context context;
    public TextView comprehensiveTab;
    public TextView priceTab;
    public TextView salesTab;
    public TextView filterView;
    public SortListener sortListener;
    public View indicator;
    /**
     * Set by showFilterIndicator and never cleared in this class; while true, tapping the first
     * tab reports 0 even when sortType is already 0.
     */
    public boolean filterActive;

    public ProductSortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_product_sort, this);
        comprehensiveTab = findViewById(R.id.text_comprehensive);
        comprehensiveTab.setText("综合");
        comprehensiveTab.setOnClickListener(this);

        priceTab = findViewById(R.id.text_sort_price);
        priceTab.setText("价格");
        priceTab.setOnClickListener(this);

        salesTab = findViewById(R.id.text_sales);
        salesTab.setText("销量");
        salesTab.setOnClickListener(this);

        filterView = findViewById(R.id.text_filtrate);
        filterView.setText("筛选");
        filterView.setOnClickListener(this);

        this.indicator = findViewById(R.id.view_filter_indicator);
    }

    public void showFilterIndicator() {
        this.filterActive = true;
        this.indicator.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_comprehensive:
                // Example: from sortType 5, the sales tab goes back to grey with its neutral icon,
                // the first tab takes the theme color, and onSort(0) fires before sortType becomes
                // 0.
                if (sortType != 0 || this.filterActive) {
                    resetTabColors();
                    comprehensiveTab.setTextColor(ContextCompat.getColor(context, R.color.color_theme_button));
                    sortListener.onSort(0);
                    sortType = 0;
                }
                break;
            case R.id.text_sort_price:
                // Example: sortType 3 flips to 4, and updatePriceArrow shows ic_sort_asc; coming
                // from 0 or a sales code, the old tab is reset and price starts at 3 with
                // ic_sort_desc.
                if (sortType == 3 || sortType == 4) {
                    sortType = sortType == 3 ? 4 : 3;
                    updatePriceArrow();
                } else {
                    resetTabColors();
                    sortType = 3;
                    priceTab.setTextColor(ContextCompat.getColor(context, R.color.color_theme_button));
                    updatePriceArrow();
                }
                break;
            case R.id.text_sales:
                if (sortType == 5 || sortType == 6) {
                    sortType = sortType == 5 ? 6 : 5;
                    updateSalesArrow();
                } else {
                    resetTabColors();
                    sortType = 5;
                    salesTab.setTextColor(ContextCompat.getColor(context, R.color.color_theme_button));
                    updateSalesArrow();
                }
                break;
            case R.id.text_filtrate:
                sortListener.onSort(20);
                break;
        }
    }

    /**
     * Restores grey text on the tab named by the current sortType, and for price or sales also the
     * ic_sort_none icon.
     */
    public final void resetTabColors() {
        if (sortType == 0) {
            comprehensiveTab.setTextColor(0xFF999999);
        } else if (sortType == 5 || sortType == 6) {
            Drawable drawableNone = ContextCompat.getDrawable(context, R.drawable.ic_sort_none);
            if (drawableNone != null) {
                // setCompoundDrawables draws with the drawable's own bounds, which start empty, so
                // they are set to its minimum size or the icon would not show.
                drawableNone.setBounds(0, 0, drawableNone.getMinimumWidth(), drawableNone.getMinimumHeight());
                salesTab.setCompoundDrawables(null, null, drawableNone, null);
            }
            salesTab.setTextColor(0xFF999999);
        } else if (sortType == 3 || sortType == 4) {
            Drawable drawableNone = ContextCompat.getDrawable(context, R.drawable.ic_sort_none);
            if (drawableNone != null) {
                drawableNone.setBounds(0, 0, drawableNone.getMinimumWidth(), drawableNone.getMinimumHeight());
                priceTab.setCompoundDrawables(null, null, drawableNone, null);
            }
            priceTab.setTextColor(0xFF999999);
        }
    }

    /**
     * Sales maps 5 to ic_sort_asc and 6 to ic_sort_desc, then reports the new code.
     */
    public final void updateSalesArrow() {
        if (sortType == 5) {
            Drawable arrow = ContextCompat.getDrawable(context, R.drawable.ic_sort_asc);
            if (arrow != null) {
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                salesTab.setCompoundDrawables(null, null, arrow, null);
            }
        } else {
            Drawable arrow = ContextCompat.getDrawable(context, R.drawable.ic_sort_desc);
            if (arrow != null) {
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                salesTab.setCompoundDrawables(null, null, arrow, null);
            }
        }
        sortListener.onSort(sortType);
    }

    /**
     * Price maps 4 to ic_sort_asc and 3 to ic_sort_desc, then reports the new code.
     */
    public final void updatePriceArrow() {
        if (sortType == 4) {
            Drawable arrow = ContextCompat.getDrawable(context, R.drawable.ic_sort_asc);
            if (arrow != null) {
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                priceTab.setCompoundDrawables(null, null, arrow, null);
            }
        } else {
            Drawable arrow = ContextCompat.getDrawable(context, R.drawable.ic_sort_desc);
            if (arrow != null) {
                arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
                priceTab.setCompoundDrawables(null, null, arrow, null);
            }
        }
        sortListener.onSort(sortType);
    }

    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    /**
     * Only styles the filter button; sortType and filterActive stay unchanged.
     */
    public void setFiltrateSelected(boolean selected) {
        filterView.setSelected(selected);
        filterView.setTextColor(selected ? ContextCompat.getColor(context, R.color.color_theme_button) : 0xFF999999);
    }

    /**
     * Replaces the first tab's label; that tab's sort code stays 0.
     */
    public void setFirstLabel(String brandName) {
        comprehensiveTab.setText(brandName);
    }

    public interface SortListener {
        void onSort(int sortType);
    }
}
