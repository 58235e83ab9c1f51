/*
 * Lets the user pick a delivery address and hands it back to the calling screen. onCreate builds
 * the list, marks the preselected id and shows a loading state. Every onResume reloads the list
 * from the server, so an address added in AddressEditActivity shows up on return. Tapping a row
 * returns that Address under the key "address" with RESULT_OK and closes the screen.
 */
package com.zennevel.mall.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.util.HttpHelper;
import app.util.CollectionUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseActivity;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.entity.Address;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.setting.activity.AddressEditActivity;

import app.inject.view.ViewId;
import app.core.base.common.listener.OnSingleClickListener;
import core.shop.app.mall.adapter.AddressAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 *
 */
public class AddressChooseActivity extends BaseActivity {
  /**
   * Created in onCreate, which runs before onResume triggers the first load that fills it.
   */
  public AddressAdapter adapter;
  @ViewId(R.id.add_address) public Button addButton;

  @Override public void initTitleBar() {
    TitleBar titleBar = findViewById(R.id.titleBar);
    titleBar.setTitleAndBack("选择收货地址");
  }

  public final List<Address> parseAddresses(String data) {
    // Only text that passes isNotEmpty and both starts with "[" and ends with "]" is parsed.
    // Anything else, or a Gson failure, yields an empty list rather than null.
    if (CollectionUtil.isNotEmpty(data) && data.startsWith("[") && data.endsWith("]")) {
      try {
        return new Gson().fromJson(data, new TypeToken<List<Address>>() {
        }.getType());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return new ArrayList<>();
  }

  /**
   * 加载所有地址
   */
  public final void loadAddresses() {
    HttpHelper.create(context, true)
        .get("http://203.0.113.10/shop/app/address/list", new HttpHelper.HttpCallback() {
          @Override public void onResult(RestResponse response) {
            // On failure the error view replaces the loading view, and the list keeps its previous
            // items.
            if (!response.isSuccess()) {
              showError(R.string.str_loading_address, response.msg, null);
              return;
            }
            List<Address> addresses = parseAddresses(response.data);
            adapter.setItems(addresses, true);
            adapter.notifyDataSetChanged();
            showContent();
          }
        });
  }

  @Override public void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.layout_address_choose);
    bindLoadingView(R.id.list_view);
    Intent intent = getIntent();
    // Id of the address to show as selected; it defaults to 0 when the caller passes none.
    int addressId = intent.getIntExtra("checkedId", 0);
    ListView listView = findViewById(R.id.list_view);
    adapter = new AddressAdapter(context);
    adapter.setCheckedId(addressId);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = adapter.getItem(position);
        Intent intent = new Intent();
        // The whole Address object is put in the result, so Address must be Serializable or
        // Parcelable.
        intent.putExtra("address", address);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
    addButton.setText("添加收货地址");
    addButton.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View view) {
        Intent intent = new Intent(context, AddressEditActivity.class);
        startActivity(intent);
      }
    });
    // The loading view stays until the load started in onResume calls showContent or showError.
    showLoading();
    // With isAdd set, the editor opens straight away; returning from it runs onResume, which
    // reloads the list including the new address.
    if (intent.getBooleanExtra("isAdd", false)) {
      startActivity(new Intent(context, AddressEditActivity.class));
    }
  }

  @Override public void onResume() {
    super.onResume();
    loadAddresses();
  }
}
