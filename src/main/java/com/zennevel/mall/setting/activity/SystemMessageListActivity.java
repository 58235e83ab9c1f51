/*
 * System message screen titled "系统消息" with a back button that shows the shared plain layout; the
 * title bar is looked up by id in the content view set in onCreate.
 */
package com.zennevel.mall.setting.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 系统消息
 */
public class SystemMessageListActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("系统消息");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
