/*
 * Shows an error message in place of the discount product content. setLoadError removes every
 * child and adds one centred text view positioned from the screen height. The context is kept from
 * the constructor because the views are built later in code.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.lib.core.base.config.Dimens;

import app.util.DensityUtils;
import app.util.StatusBarUtils;

import com.zennevel.mall.R;

public class DiscountProductLoading extends FrameLayout {

    public Context context;

    public void setLoadError(String errorText) {
        removeAllViews();

        TextView errorView = new AppCompatTextView(context);

        final int errorTextHeight = DensityUtils.dpToPx(context, 37);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, errorTextHeight);
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The top margin is the screen height minus 78dp, the title bar height, the status bar
        // height and half the text height; for example with a 2000px screen, 78dp = 234px, a 144px
        // title, a 72px status bar and 37dp = 111px text (half 55 by integer division), the text
        // starts at 2000 − 234 − 144 − 72 − 55 = 1495px.
        textParams.setMargins(0, Dimens.screenHeight - DensityUtils.dpToPx(context, 78) - context.getResources().getDimensionPixelSize(R.dimen.title_height) - StatusBarUtils.getStatusBarHeight(context) - errorTextHeight / 2, 0, 0);
        errorView.setLayoutParams(textParams);

        errorView.setIncludeFontPadding(false);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpToPx(context, 14));
        errorView.setTextColor(ContextCompat.getColor(context, R.color.mall_dark_gray));
        errorView.setGravity(Gravity.CENTER_VERTICAL);
        errorView.setText(errorText);
        addView(errorView);
    }

    protected DiscountProductLoading(Context context) {
        super(context);
        this.context = context;
    }

}
