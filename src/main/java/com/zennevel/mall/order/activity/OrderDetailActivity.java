/*
 * Order detail screen titled "订单详情" with a back button, showing the shared plain layout;
 * initTitleBar depends on that layout being set so the title bar id resolves.
 */
package com.zennevel.mall.order.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("订单详情");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
