/*
 * Shows the mall screen: a list of product categories beside a ViewPager of per-category pages,
 * with both filled from one category list fetched over HTTP. onViewCreated builds empty adapters
 * and shows a loading status. onResume calls loadProductTypes until a successful response sets
 * loaded. The callback hands the same JSONArray to both adapters, so list rows and pager pages
 * share positions. onItemClick depends on that alignment when it moves the pager to the tapped
 * row's position. The search text and the notice icon only open other screens.
 */
package com.zennevel.mall.mall.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import app.mall.adapter.ProductPagerAdapter;
import app.mall.adapter.ProductTypeAdapter;
import app.util.HttpHelper;
import app.util.Navigator;
import app.util.StatusBarUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.mall.activity.SearchProductActivity;

/**
 * 商城Fragment
 */
@SuppressLint("NonConstantResourceId")
public class MallFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    @ViewId(R.id.list_view)
    public ListView listView;// 商品类型列表
    @ViewId(R.id.view_pager)
    public ViewPager viewPager;// 商品页面容器
    @ViewId(R.id.status_view)
    public TextView statusView;

    /**
     * Keeps the selected category id, which onItemClick compares against to ignore repeated taps.
     */
    public ProductTypeAdapter typeAdapter;// 商品类目Adapter
    /**
     * Stays null until onViewCreated and is filled only after a successful category response.
     */
    public ProductPagerAdapter pagerAdapter = null;

    /**
     * Fragment创建的View
     *
     * @param inflater  Layout加载器
     * @param container 容器
     * @param saved     保存的数据
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(R.layout.mall_fragment, container, false);
    }

    /**
     * Item被点击事件
     *
     * @param parent   AdapterView
     * @param v        点击的View
     * @param position 点击的位置
     * @param id       点击的ID
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The row id is used as the category id; tapping the already selected category returns
        // early, so there is no redundant redraw or page jump.
        int productTypeId = (int) id;
        if (productTypeId == typeAdapter.getSelectedTypeId()) {
            return;
        }
        typeAdapter.setSelectedTypeId(productTypeId);
        typeAdapter.notifyDataSetChanged();
        // The pager index is the list position, not the id, so pages must follow the list's row
        // order; false switches pages without a smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * 首次恢复时加载商品类目
     */
    @Override
    public void onResume() {
        super.onResume();
        // loaded becomes true only after a successful response, so a failed load is retried on
        // every later resume.
        if (!loaded) {
            loadProductTypes();
        }
    }

    /**
     * Fragment创建的View
     *
     * @param view  View
     * @param saved 保存的数据
     */
    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // The top padding equals the status bar height, which keeps the content from drawing under
        // the status bar.
        view.setPadding(0, StatusBarUtils.getStatusBarHeight(context), 0, 0);

        typeAdapter = new ProductTypeAdapter(context);
        // -1 is the starting selection before any data exists; onItemClick compares tapped ids
        // against it.
        typeAdapter.setSelectedTypeId(-1);
        listView.setAdapter(typeAdapter);
        // The loading text stays visible until a response arrives; on failure the server message
        // replaces it.
        statusView.setText("努力加载中...");
        statusView.setVisibility(View.VISIBLE);

        // 搜索
        TextView searchText = view.findViewById(R.id.search_text);
        searchText.setText("大家都在搜“大牌包包”");
        searchText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(getAppContext(), SearchProductActivity.class);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(this);

        // The child FragmentManager ties the pager's page fragments to this fragment's lifecycle.
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 通知列表
        view.findViewById(R.id.notice_image).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Navigator.openNoticeMessage(getHostContext());
            }
        });
    }

    /**
     * 加载商品类目
     */
    public final void loadProductTypes() {
        // 调用服务加载商品数据
        HttpHelper.create(context, true).get("http://203.0.113.10/shop/open/mall/productTypeList", new HttpHelper.HttpCallback() {// 加载商品
            @Override
            public void onResult(RestResponse resp) {
                // On failure the status stays visible with the server message and loaded stays
                // false.
                if (!resp.isSuccess()) {
                    getStatusView().setVisibility(View.VISIBLE);
                    getStatusView().setText(resp.msg);
                    return;
                }

                loaded = true;
                // One parsed array feeds both adapters, which keeps row positions and page
                // positions equal.
                JSONArray data = JSONArray.parse(resp.data);
                getTypeAdapter().setData(data, true);
                getTypeAdapter().notifyDataSetChanged();

                getStatusView().setVisibility(View.GONE);

                // The pager gets exactly the same data as the list, so a position tapped in
                // onItemClick exists as a page.
                getPagerAdapter().setData(data);
                getPagerAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取Context
     */
    private Context getAppContext() {
        return context;
    }

    /**
     * 获取Context
     */
    private Context getHostContext() {
        return context;
    }

    /**
     * 获取状态控件
     */
    private TextView getStatusView() {
        return statusView;
    }

    /**
     * 获取类目Adapter
     */
    private ProductTypeAdapter getTypeAdapter() {
        return typeAdapter;
    }

    /**
     * 获取Pager滚动适配器
     */
    private ProductPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
}
