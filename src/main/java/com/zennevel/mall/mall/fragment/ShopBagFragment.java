/*
 * Shopping bag tab fragment that only inflates its layout and pads its top by the status bar
 * height, the same way the home tab keeps its content out from under the status bar.
 */
package com.zennevel.mall.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.StatusBarUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;

/**
 * 购物袋
 */
public class ShopBagFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.fragment_shop_bag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        view.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);
    }
}
