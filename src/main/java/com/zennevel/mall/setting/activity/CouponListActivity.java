/*
 * Shows the user's coupons as tabbed pages, with a ViewPager filled by CouponPagerAdapter and an
 * MTabLayout bound to it on a white window background.
 */
package com.zennevel.mall.setting.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import app.core.base.setting.adapter.CouponPagerAdapter;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.MTabLayout;
import com.zennevel.mall.common.widget.TitleBar;

public class CouponListActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("优惠券");
    }

    @Override
    public void initClickListeners() {
        // Only delegates to the base class, so no extra listeners are set here.
        super.initClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));

        setContentView(R.layout.activity_coupon_list);

        MTabLayout tab = findViewById(R.id.tab);
        ViewPager pager = findViewById(R.id.pager);
        // The adapter gets the activity's fragment manager, so the pages are managed by this
        // activity.
        pager.setAdapter(new CouponPagerAdapter(getSupportFragmentManager()));
        // Called after the adapter is set, so the tabs are linked to a pager that already has its
        // pages.
        tab.setViewPager(pager);
    }
}
