/*
 * A horizontal row of exactly three equal-width tabs, each an Item showing a time line above a
 * content line. bindTabs fills the tabs from a JSON array and marks one as checked;
 * setCheckedIndex moves the highlight later. A click only reports the tab's index through
 * actionListener and does not change the highlight itself, so the listener must call
 * setCheckedIndex to move it. checkedIndex starts at -1, meaning no tab is highlighted yet.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.lib.core.base.listener.ItemClickListener;

import app.util.DensityUtils;

import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;

public class DiscountProductTabLayout extends LinearLayout implements View.OnClickListener {

    public final Context context;
    public final int tabCount = 3;

    public int checkedIndex = -1;
    public ItemClickListener<String> actionListener;

    public DiscountProductTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;

        initTabs();
    }

    public final void initTabs() {
        setOrientation(HORIZONTAL);
        // Each tab gets width 0 with weight 1 so the three share the row equally, and its index is
        // stored as the view tag for onClick.
        for (int i = 0; i < tabCount; i++) {
            Item item = new Item(context);

            LayoutParams tabParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            tabParams.weight = 1;
            item.setLayoutParams(tabParams);
            item.setTag(i);
            item.setOnClickListener(this);
            addView(item);
        }
    }

    /**
     * Reads entries 0 to 2 of dataList using the keys "timeText" and "content", so the array needs
     * at least three entries; extra entries are ignored.
     */
    public void bindTabs(int index, JSONArray dataList) {
        this.checkedIndex = index;
        for (int i = 0; i < tabCount; i++) {
            JSONObject data = dataList.getJSONObject(i);
            Item item = (Item) getChildAt(i);
            item.timeView.setText(data.getString("timeText"));
            item.contentView.setText(data.getString("content"));
            item.applySelectedStyle(index == i);
        }
    }

    public void setActionListener(ItemClickListener<String> listener) {
        this.actionListener = listener;
    }

    public void setCheckedIndex(int index) {
        // The previous tab is reset only when one was set, so the first call after construction
        // (checkedIndex -1) skips the reset.
        if (checkedIndex >= 0) ((Item) getChildAt(checkedIndex)).applySelectedStyle(false);
        ((Item) getChildAt(index)).applySelectedStyle(true);
        checkedIndex = index;
    }

    @Override
    public void onClick(View view) {
        // Reports the tab's position with an empty label; views without an Integer tag are
        // ignored.
        if (actionListener != null && view.getTag() instanceof Integer) {
            actionListener.onItemClick("", (Integer) view.getTag());
        }
    }

    public static final class Item extends FrameLayout {

        public TextView timeView;
        public TextView contentView;
        public final Context context;

        public Item(Context context) {
            super(context);
            this.context = context;
            initViews(context);
        }

        /**
         * Both lines are anchored to the bottom centre, the time 42dp and the content 20dp above
         * the bottom edge, so the time sits above the content.
         */
        public final void initViews(Context context) {
            timeView = new AppCompatTextView(context);
            LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            timeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            timeParams.bottomMargin = DensityUtils.dpToPx(context, 42);
            timeView.setLayoutParams(timeParams);
            timeView.setIncludeFontPadding(false);
            addView(timeView);

            contentView = new AppCompatTextView(context);
            LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            descParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            descParams.bottomMargin = DensityUtils.dpToPx(context, 20);
            contentView.setLayoutParams(descParams);
            contentView.setIncludeFontPadding(false);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 12));
            addView(contentView);
        }

        /**
         * A selected tab shows both lines in white with the time at 15dp; an unselected one uses
         * grey with the time at 13dp, while the content stays at 12dp either way.
         */
        public final void applySelectedStyle(boolean selected) {
            timeView.setTextColor(selected ? 0xffffffff : 0xff999999);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, selected ? 15 : 13));
            contentView.setTextColor(selected ? 0xffffffff : 0xff999999);
        }
    }

}
