/*
 * Shows a payment-success screen with a two-column grid of products, passed in as UTF-8 JSON bytes
 * under "products". Both buttons and the back key first close other activities through
 * App.closeActivities, then leave. "keep_buy" resets Dimens.pendingIndex to 0 and finishes.
 * "look_order" opens OrderDetailActivity for the orderId extra. Back opens OrderListActivity with
 * state 2.
 */
package com.zennevel.mall.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.shop.app.common.adapter.BaseRecyclerAdapter;
import core.shop.app.mall.adapter.ProductGridAdapter;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.App;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.order.activity.OrderDetailActivity;
import com.zennevel.mall.order.activity.OrderListActivity;

import app.inject.view.ViewId;
import app.lib.core.base.config.Dimens;

import java.nio.charset.StandardCharsets;

/**
 * 支付成功
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

  @ViewId(R.id.list_view) public RecyclerView productList;
  /**
   * Filled from the "orderId" extra in loadProducts; it stays 0 if the extra is absent.
   */
  public int orderId = 0;

  @Override public void initTitleBar() {
    TitleBar titleBar = findViewById(R.id.titleBar);
    titleBar.setTitleAndBack("");
  }

  public final void loadProducts() {
    // 获取商品列表数据
    Intent intent = getIntent();
    byte[] buffer = intent.getByteArrayExtra("products");
    orderId = intent.getIntExtra("orderId", 0);
    BaseRecyclerAdapter adapter = new ProductGridAdapter(context);
    // A null or empty byte array leaves the grid adapter without data, so an empty grid shows.
    if (buffer != null && buffer.length > 0) {
      adapter.setData(JSONArray
          .parse(new String(buffer, StandardCharsets.UTF_8)), false);
    }
    productList.setAdapter(adapter);
  }

  @Override public void onBackPressed() {
    ((App)getApplication()).closeActivities(this);
    Intent intent = new Intent(context, OrderListActivity.class);
    intent.putExtra("state", 2);
    startActivity(intent);
    finish();
  }

  @Override public void onClick(View view) {
    // Disabled at once so that repeated taps on the same button cannot start a second navigation
    // while this screen finishes.
    view.setEnabled(false);
    int id = view.getId();
    if (id == R.id.keep_buy) {
      // With pendingIndex at 0, whichever screen reads Dimens.pendingIndex sees index 0 after this
      // screen closes.
      Dimens.pendingIndex = 0;
      ((App)getApplication()).closeActivities(this);
      finish();
    } else if (id == R.id.look_order) {
      ((App)getApplication()).closeActivities(this);
      Intent intent = new Intent(context, OrderDetailActivity.class);
      intent.putExtra("id", orderId);
      startActivity(intent);
      finish();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_pay);
    findViewById(R.id.keep_buy).setOnClickListener(this);
    findViewById(R.id.look_order).setOnClickListener(this);
    GridLayoutManager lm = new GridLayoutManager(this.context, 2);
    // The two-column grid manager is set before loadProducts attaches the adapter.
    productList.setLayoutManager(lm);
    loadProducts();
  }
}
