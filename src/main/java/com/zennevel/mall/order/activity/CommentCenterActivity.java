/*
 * Review centre screen titled "评价中心" with a back button, using the shared plain layout; the title
 * bar is found by id, so it must exist in the content view.
 */
package com.zennevel.mall.order.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 评价中心
 */
public class CommentCenterActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("评价中心");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
