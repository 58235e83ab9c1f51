/*
 * Profile screen titled "个人资料" with a back button over the shared plain layout; initTitleBar finds
 * the title bar by id, so that layout must already be set.
 */
package com.zennevel.mall.setting.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 个人资料
 */
public class UserEditActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("个人资料");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
