/*
 * Withdrawal record screen titled "提现记录" with a back button over the shared plain layout;
 * initTitleBar relies on the content view being set so the title bar id resolves.
 */
package com.zennevel.mall.vip.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;

/**
 * 提现记录
 */
public class WithdrawalRecordListActivity extends BaseActivity {

    @Override
    public void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setTitleAndBack("提现记录");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
    }
}
