/*
 * Keeps a list of ids with no duplicates, stored as JSON array text under KEY in PrefStore. record
 * reads the whole array, scans it, and writes the file back only when the id is new.
 */
package app.cache;

import android.content.Context;

import app.util.PrefStore;

import com.zennevel.mall.entity.JSONArray;

/**
 * 记录加入购物袋的商品规格 id（CartHelper.removeCheckedItems 读取同一份列表）
 */
public final class CartTracker {

    public static final String KEY = "shop.cart.checked.id.properties";

    private CartTracker() {
    }

    /** 把 id 作为字符串加到已保存的 JSON 数组中，已存在时不重复添加 */
    public static void record(Context context, String id) {
        if (context == null || id == null || id.isEmpty()) {
            return;
        }
        JSONArray ids = JSONArray.parse(PrefStore.getString(context, KEY));
        for (int i = 0; i < ids.size(); i++) {
            // Ids are compared as strings, so an entry matches only when getString returns exactly
            // the same text.
            if (id.equals(ids.getString(i))) {
                return;
            }
        }
        ids.add(id);
        PrefStore.put(context, KEY, ids.toString());
    }
}
