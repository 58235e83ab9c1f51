/*
 * A TabLayout that gives every tab a centered text view and a width sized from its title, and
 * restyles that text when the selection changes. The constructor reads sizes, colors and bold
 * flags from the AutoWidthTabLayout attributes once, and registers the layout as its own selection
 * listener. Each added tab goes through createTabView, then the library's addTab, then
 * adjustTabWidth. After that, onTabSelected and onTabUnselected pass the tab to updateTabStyle,
 * which finds the text by android.R.id.text1 and applies the stored style.
 */
package com.zennevel.mall.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DensityUtils;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zennevel.mall.R;

public class MTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener {

    /**
     * Set by readAttributes. The tab views and dp conversions are all built from it, so it must be
     * set before any tab is added.
     */
    public Context context;

    /**
     * After readAttributes these are only ever Typeface.DEFAULT or Typeface.DEFAULT_BOLD. They are
     * null only before it runs.
     */
    public Typeface typefaceNormal = null;

    public Typeface typefaceSelected = null;

    /**
     * Both sizes are in pixels, read with getDimensionPixelSize. The selected size also sets the
     * tab width in adjustTabWidth.
     */
    public int textSizeNormal;

    public int textSizeSelected;

    /**
     * Resolved ARGB colors. They fall back to the tab_normal and tab_selected color resources when
     * the attributes are absent.
     */
    public int textColorNormal;

    public int textColorSelected;

    public MTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * A reselected tab already has the selected style, so nothing is reapplied.
     */
    @Override
    public void onTabReselected(Tab tab) {

    }

    @Override
    public void onTabUnselected(Tab tab) {

        // Restyles the tab with the normal size, color and typeface.
        updateTabStyle(tab, false);
    }

    @Override
    public void onTabSelected(Tab tab) {

        // Restyles the tab with the selected size, color and typeface.
        updateTabStyle(tab, true);
    }

    @Override
    public void addTab(TabLayout.Tab tab, int position, boolean setSelected) {

        // The custom text view is attached before super.addTab, and the width is applied only after
        // super.addTab returns.
        createTabView(tab);

        // When setSelected is true, the library selects the tab inside this call and onTabSelected
        // fires. The custom text view must therefore already exist to receive the selected style.
        super.addTab(tab, position, setSelected);

        // The library gives tab.view its own layout params while attaching it, so the width set
        // here must come after, or it would be overwritten.
        adjustTabWidth(tab);
    }

    public void setViewPager(ViewPager pager) {
        // Tabs built from the pager adapter's titles also go through the overridden addTab, so
        // they get the custom view and width too.
        setupWithViewPager(pager);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;

        // When an attribute is absent, the defaults are 13dp for normal text, 15dp for selected
        // text, the two color resources, and the regular typeface.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoWidthTabLayout);

        textSizeNormal = ta.getDimensionPixelSize(R.styleable.AutoWidthTabLayout_autoTabNormalSize, DensityUtils.dpToPx(this.context, 13.0F));
        textSizeSelected = ta.getDimensionPixelSize(R.styleable.AutoWidthTabLayout_autoTabCheckedSize, DensityUtils.dpToPx(this.context, 15.0F));
        textColorNormal = ta.getColor(R.styleable.AutoWidthTabLayout_autoTabNormalColor, ContextCompat.getColor(this.context, R.color.tab_normal));
        textColorSelected = ta.getColor(R.styleable.AutoWidthTabLayout_autoTabCheckedColor, ContextCompat.getColor(this.context, R.color.tab_selected));

        // Style value 1 means bold; the default 2 and any other value give the regular typeface.
        int styleNormal = ta.getInt(R.styleable.AutoWidthTabLayout_autoTabNormalStyle, 2);
        int styleSelected = ta.getInt(R.styleable.AutoWidthTabLayout_autoTabCheckedStyle, 2);

        if (styleNormal == 1) {
            typefaceNormal = Typeface.DEFAULT_BOLD;
        } else {
            typefaceNormal = Typeface.DEFAULT;
        }

        if (styleSelected == 1) {
            typefaceSelected = Typeface.DEFAULT_BOLD;
        } else {
            typefaceSelected = Typeface.DEFAULT;
        }

        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        ta.recycle();

        // From here on, every selection change restyles the tab text, including the selection made
        // while a tab is being added.
        addOnTabSelectedListener(this);
    }

    public final void createTabView(TabLayout.Tab tab) {
        // Any exception is printed and swallowed. The tab then keeps its default view, and
        // updateTabStyle skips it because it has no custom view.
        try {
            tab.view.setBackground(new ColorDrawable(Color.TRANSPARENT));

            FrameLayout tabLayout = new FrameLayout(this.context);
            // The text view fills the whole tab and Gravity.CENTER centers the title in it.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            tabLayout.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams tabTextLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // No text is set here. TabLayout writes the tab's text into a custom view's child with
            // id android.R.id.text1, which is how the title reaches this view.
            AppCompatTextView tabText = new AppCompatTextView(this.context);
            tabText.setLayoutParams(tabTextLayoutParams);
            tabText.setGravity(Gravity.CENTER);

            // New tabs start in the normal style. A tab selected while being added switches to the
            // selected style through onTabSelected.
            tabText.setTextColor(textColorNormal);
            tabText.setTypeface(typefaceNormal);
            // The sizes are already pixels from getDimensionPixelSize, hence COMPLEX_UNIT_PX
            // rather than sp.
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSizeNormal);
            tabText.setIncludeFontPadding(false);
            // updateTabStyle looks the text up by android.R.id.text1; with a different id,
            // selection changes would no longer restyle it.
            tabText.setId(android.R.id.text1);

            tabLayout.addView(tabText);

            tab.setCustomView(tabLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void adjustTabWidth(TabLayout.Tab tab) {
        CharSequence tabTitle = tab.getText();
        // Tabs without a title keep their existing layout params.
        if (tabTitle == null) {
            return;
        }

        // tab.view is the library's own tab container, not the custom FrameLayout. Its width is
        // the one that decides the tab's share of the strip.
        LinearLayout tabView = tab.view;

        tabView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // One selected-size glyph per character plus 30dp, so the width is the same in both
        // states; at 3x density, 4 chars give 4*45 + 90 = 270px.
        int width = tabTitle.length() * textSizeSelected + DensityUtils.dpToPx(context, 30.0F);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        tabView.setLayoutParams(layoutParams);
    }

    public final void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        View tabView = tab.getCustomView();
        // Returns quietly when the tab has no custom view or that view has no text1 child.
        if (tabView == null) {
            return;
        }

        TextView tabText = tabView.findViewById(android.R.id.text1);
        if (tabText == null) {
            return;
        }

        if (isSelected) {
            tabText.setTextColor(ContextCompat.getColor(context, R.color.tab_selected));
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSelected);
            tabText.setTypeface(typefaceSelected);
            // textColorSelected is set last, so it is the color that takes effect.
            tabText.setTextColor(textColorSelected);
        } else {
            tabText.setTextColor(textColorNormal);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
            tabText.setTypeface(typefaceNormal);
        }
    }
}
