/*
 * Removes a given set of ids from the list of checked cart entries stored in preferences under a
 * fixed key. The stored list is parsed, trimmed and written back as its string form.
 */
package app.util;

import android.content.Context;

import com.zennevel.mall.entity.JSONArray;

import java.util.ArrayList;

public final class CartHelper {

    public static void removeCheckedItems(Context context, JSONArray ids){
        if(context == null){
            return;
        }
        // Returns without touching storage if the context is null or the id array is empty.
        if(!CollectionUtil.isNotEmpty(ids)){
            return;
        }
        String clearData = PrefStore.getString(context , "shop.cart.checked.id.properties");
        ArrayList clearList = JSONArray.parse(clearData);
        for(int i = 0; i < ids.size(); i++){
            String id = ids.getString(i);
            // ArrayList.remove(Object) removes only the first equal entry, so a duplicated id is
            // removed once per time it appears in ids.
            clearList.remove(id);
        }
        PrefStore.put(context, "shop.cart.checked.id.properties", clearList.toString());
    }
}
