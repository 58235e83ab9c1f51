/*
 * Shows discount products in a ViewPager, with a custom tab layout kept in step with it. Tapping a
 * tab moves the pager through onItemClick, and swiping the pager checks the matching tab through
 * onPageSelected. The tab labels come from the kill-time endpoint. They are fetched once in
 * onCreate and bound with the pager's current page as the checked tab.
 */
package com.zennevel.mall.mall.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import core.shop.app.mall.adapter.DiscountPagerAdapter;
import app.util.HttpHelper;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.mall.widget.DiscountProductTabLayout;

import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;

/**
 * 今日折扣
 *
 */
@SuppressLint("NonConstantResourceId")
public class DiscountProductActivity extends BaseActivity
    implements ViewPager.OnPageChangeListener, ItemClickListener<String> {

  /**
   * Assigned in onCreate before loadKillTime runs, so the callback can read its current item.
   */
  public ViewPager viewPager;
  @ViewId(R.id.tabLayout) public DiscountProductTabLayout tabLayout;

  @Override public void initTitleBar() {
    TitleBar titleBar = findViewById(R.id.titleBar);
    titleBar.setTitleAndBack("今日折扣");
  }

  @Override public void onItemClick(String item, int position) {
    viewPager.setCurrentItem(position);
  }

  /**
   * 加载折扣时间段
   */
  public void loadKillTime() {
    HttpHelper.create(this.context, true)
        .get("http://203.0.113.10/shop/open/main/killTime", new HttpHelper.HttpCallback() {
          @Override public void onResult(RestResponse response) {
            // On failure the tabs stay unbound and no error is shown.
            if (response.isSuccess()) {
              JSONArray array = JSONArray.parse(response.data);
              // The pager starts on index 1, so unless the user has already swiped, the second tab
              // is checked when the tabs are bound.
              tabLayout.bindTabs(viewPager.getCurrentItem(), array);
            }
          }
        });
  }

  @Override public void onCreate(Bundle state) {
    super.onCreate(state);
    initStatusBar();
    // 设置Window颜色为白色
    getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
    setContentView(R.layout.layout_discount);
    viewPager = findViewById(R.id.viewPager);
    DiscountPagerAdapter adapter = new DiscountPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    // Opens on the second page, index 1, rather than the first.
    viewPager.setCurrentItem(1);
    // Registered after the initial setCurrentItem, so that first move does not reach
    // onPageSelected.
    viewPager.addOnPageChangeListener(this);
    tabLayout.setActionListener(this);
    loadKillTime();
  }

  @Override public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {}

  @Override public void onPageSelected(int position) {
    tabLayout.setCheckedIndex(position);
  }

  @Override public void onPageScrollStateChanged(int state) {

  }
}
