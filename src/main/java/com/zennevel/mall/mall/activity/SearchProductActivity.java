/*
 * Shows the shared activity_plain layout with a fixed title on its TitleBar. The left button calls
 * onBackPressed through setTitleAndBack.
 */
package com.zennevel.mall.mall.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 搜索
 */
public class SearchProductActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        // The lookup needs a view with id R.id.titlebar in the content layout.
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("搜索");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
