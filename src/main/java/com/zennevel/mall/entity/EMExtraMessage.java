/*
 * Builds the display fields of a product or order card from JSON. These are the title, the
 * subtitle, an icon resolved through ImageUrlUtils and a formatted price label, plus a web url and
 * an in-app route that both carry the JSON id.
 */
package com.zennevel.mall.entity;

import app.util.ImageUrlUtils;
import app.util.NumberFormatUtils;

import java.io.Serializable;

public class EMExtraMessage implements Serializable {

    public final String title;
    public final String price;
    public final String desc;
    public final String icon;
    public final String url;
    public final String route;

    public EMExtraMessage(JSONObject json, Type type) {
        title = json.getString("title");
        price = createProductPrice(json);
        desc = json.getString("subTitle");
        icon = ImageUrlUtils.resolve(json.getString("icon"));
        url = "http://203.0.113.10/LuxuryAdmin/index.html#/100606?prev=100500&id=" + json.getInt("id");
        // type must not be null; Order, the only other constant, gets the order route.
        if (type.equals(Type.Product)) {
            route = "shechipinapp://goods/detail?productId=" + json.getInt("id");
        } else {
            route = "shechipinapp://order/detail?orderId=" + json.getInt("id");
        }
    }

    private String createProductPrice(JSONObject json) {
        // Type 1 always uses cheapPrice. Other types prefer a positive minNewPrice, so minNewPrice
        // 0 with cheapPrice 99 gives the plain ¥ label.
        if (json.getInt("type") == 1) {
            return "折扣价¥" + NumberFormatUtils.formatDecimal(json.getDouble("cheapPrice"));
        } else {
            double minNewPrice = json.getDouble("minNewPrice");
            double cheapPrice = json.getDouble("cheapPrice");
            if (minNewPrice > 0) return "新人价¥" + NumberFormatUtils.formatDecimal(minNewPrice);
            else return "¥" + NumberFormatUtils.formatDecimal(cheapPrice);
        }
    }

    public enum Type {
        Product,
        Order;
    }
}
