/*
 * Order list screen titled "我的订单" with a back button over the shared plain layout; the title bar
 * is found by id, so it must already be in the content view.
 */
package com.zennevel.mall.order.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("我的订单");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
