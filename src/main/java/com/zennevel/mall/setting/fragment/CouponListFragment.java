/*
 * Shows one page at a time of the user's coupons for a single flag in a pull-to-refresh list. The
 * constructor puts the flag in the fragment arguments, and onCreate reads it back from there.
 * onViewCreated builds the adapter, attaches this fragment as the refresh and load-more listener
 * and shows the loading state. The first onResume then starts the initial load. Every load goes
 * through requestCoupons, which sets pageIndex from its mode string and fetches a page of 15; its
 * callback replaces or extends the adapter data and closes the matching indicator.
 */
package com.zennevel.mall.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.shared.app.module.adapter.CouponAdapter;
import app.inject.view.ViewId;
import app.util.HttpHelper;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.common.widget.MListView;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.enums.CouponFlag;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 用户优惠券
 */
public class CouponListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Fixed per instance and kept in the arguments, so a recreated fragment reads it back in
     * onCreate; it goes to the adapter and is sent as the flag query parameter.
     */
    public CouponFlag flag;

    // 视图
    @ViewId(R.id.lv_coupon)
    public MListView listView;
    @ViewId(R.id.srl_coupon)
    public SmartRefreshLayout refreshLayout;

    /**
     * Created in onViewCreated and null until then; requestCoupons relies on onResume running
     * after the view exists.
     */
    public CouponAdapter adapter = null;
    /**
     * One-based page number sent as the current parameter: reset to 1 on initial load and refresh,
     * raised on load more and lowered again when that request fails.
     */
    public int pageIndex;

    /**
     * No-argument form used when the framework recreates the fragment; flag then comes only from
     * the arguments in onCreate.
     */
    public CouponListFragment() {
    }

    public CouponListFragment(CouponFlag flag) {
        this.flag = flag;
        Bundle args = new Bundle();
        args.putSerializable("flag", flag);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for new and recreated instances alike; requireArguments throws if no arguments were
        // ever set.
        flag = (CouponFlag) requireArguments().getSerializable("flag");
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestCoupons("REFRESH");
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestCoupons("MORE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loaded guard makes only the first resume fetch, so coming back to the screen keeps
        // the current list and page.
        if (! loaded) {
            loaded = true;
            // This mode string marks the initial load: a failure shows the error tip and an empty
            // result shows the empty tip.
            requestCoupons("努力加载中...");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTipLayout(view, R.id.srl_coupon);
        setContentLayout(refreshLayout);

        adapter = new CouponAdapter(context, flag);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Loading stays visible until the first response, which onResume requests.
        showLoading();
    }

    /**
     * Any mode other than MORE resets to page 1; a string matching none of the cases still sends
     * the request, but its callback only updates the load-more switch.
     */
    public final void requestCoupons(final String mode) {
        if (mode.equals("MORE")) {
            // For example, after pages 1 and 2 a MORE request asks for page 3.
            ++ pageIndex;
        } else {
            pageIndex = 1;
        }

        // The size of 15 here must match the full-page check that enables load more.
        final String url = "http://203.0.113.79/shop/app/userInfo/listCoupons?current=" + pageIndex + "&size=15&flag=" + flag.flag();
        HttpHelper.create(context, true).get(url, new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
                if (! response.isSuccess()) {
                    switch (mode) {
                        case "努力加载中...": {
                            showTip(R.mipmap.icon_tip_exception, response.msg, null);
                            break;
                        }
                        case "REFRESH": {
                            refreshLayout.finishRefresh();
                            break;
                        }
                        case "MORE": {
                            // Rolls the page back so the next load more asks for the same page
                            // again: a failed request for page 3 leaves pageIndex at 2.
                            -- pageIndex;
                            refreshLayout.finishLoadMore();
                            break;
                        }
                    }
                    // Returning here leaves the load-more switch as it was after the last
                    // successful page.
                    return;
                }

                final JSONArray array = JSONArray.parse(response.data);
                final int len = array.size();

                // After this switch, load more is enabled only for a full page: 15 items enable
                // it, while 7 disable it, as a short page is taken as the last one.
                switch (mode) {
                    case "努力加载中...": {
                        // Only the initial load treats an empty page as a state of its own; an
                        // empty refresh just clears the list through setData.
                        if (len == 0) {
                            showTip(0, "您没有可用优惠券", null);
                        } else {
                            // The second argument is true for initial load and refresh, and false
                            // only for load more, the one mode that adds a later page.
                            adapter.setData(array, true);
                            adapter.notifyDataSetChanged();
                            hideTip();
                        }
                        break;
                    }
                    case "REFRESH": {
                        adapter.setData(array, true);
                        refreshLayout.finishRefresh();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    case "MORE": {
                        adapter.setData(array, false);
                        refreshLayout.finishLoadMore();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                // 是否可以继续加载
                refreshLayout.setEnableLoadMore(len >= 15);
            }
        });
    }


}
