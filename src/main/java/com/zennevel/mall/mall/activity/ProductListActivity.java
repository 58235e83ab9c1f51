/*
 * A screen that shows the shared activity_plain layout and titles its TitleBar with the
 * productTypeName intent extra. It falls back to a fixed title when CollectionUtil.isNotEmpty
 * rejects the extra. setTitleAndBack makes the back arrow call onBackPressed.
 */
package com.zennevel.mall.mall.activity;

import android.os.Bundle;

import app.util.CollectionUtil;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        String title = getIntent().getStringExtra("productTypeName");
        titleBar.setTitleAndBack(CollectionUtil.isNotEmpty(title) ? title : "商品列表");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
