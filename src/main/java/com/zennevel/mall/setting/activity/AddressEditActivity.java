/*
 * Address editing screen titled "编辑收货地址" with a back button that shows the shared plain layout;
 * initTitleBar finds the title bar by id within that layout.
 */
package com.zennevel.mall.setting.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 编辑收货地址
 */
public class AddressEditActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("编辑收货地址");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
