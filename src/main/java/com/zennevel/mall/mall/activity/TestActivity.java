/*
 * Shows the activity_test layout on a BaseActivity, with no state and no handlers.
 */
package com.zennevel.mall.mall.activity;

import android.os.Bundle;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;

public class TestActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test);
  }

}
