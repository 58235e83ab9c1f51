/*
 * Builds one brand group of a shopping bag from JSON, turning each element of its "product" array,
 * in order, into a ShopBagProduct.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopBagGroup implements Serializable {

    public String brandName;
    public int brandId;
    public List<ShopBagProduct> products;

    public ShopBagGroup(JSONObject json) {
        brandName = json.getString("brandName");
        brandId = json.getInt("brandId");
        products = new ArrayList<>();
        initProducts(json);
    }

    /**
     * A missing or non-array "product" leaves products empty; a non-object element still adds a
     * product, built from an empty JSONObject.
     */
    private void initProducts(JSONObject json) {
        JSONArray products = json.getJSONArray("product");
        for (int a = 0, total = products.size(); a < total; a++) {
            JSONObject item = products.getJSONObject(a);
            this.products.add(new ShopBagProduct(item));
        }
    }
}
