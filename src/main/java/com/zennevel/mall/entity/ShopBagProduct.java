/*
 * Reads one shopping bag product from JSON. Descriptive fields come from the product object
 * itself, and quantity, prices, stock and the bag id come from the first entry of its "shopCarts"
 * array.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

public class ShopBagProduct implements Serializable {

    public String colorName;
    public int productId;
    public String colorSize;
    public String icon;
    public int state;
    public String title;
    public int type;
    public int bought;
    public int num;
    public double formerPrice;
    public double price;
    public int shopBagId;
    public int limits;
    public String uuid;
    public int stock;
    public int brandId;
    public String lowerPriceDesc;
    public double newPrice;

    public ShopBagProduct(JSONObject json) {
        colorName = json.getString("colorName");
        productId = json.getInt("productId");
        colorSize = json.getString("colorSize");
        icon = json.getString("icon");
        state = json.getInt("state");
        title = json.getString("title");
        type = json.getInt("type");
        // Only element 0 of shopCarts is read. A missing or empty array gives a new empty
        // JSONObject, so every field below becomes 0, 0.0 or "" instead of throwing.
        JSONObject shopBag = json.getJSONArray("shopCarts").getJSONObject(0);
        bought = shopBag.getInt("bought");
        num = shopBag.getInt("num");
        formerPrice = shopBag.getDouble("formerPrice");
        price = shopBag.getDouble("price");
        // shopBagId comes from that cart entry's "id", not from the product's "productId".
        shopBagId = shopBag.getInt("id");
        limits = shopBag.getInt("limits");
        uuid = shopBag.getString("uuid");
        stock = shopBag.getInt("stock");
        brandId = shopBag.getInt("brandId");
        lowerPriceDesc = shopBag.getString("lowerPriceDesc");
        newPrice = shopBag.getDouble("newPrice");
    }
}
