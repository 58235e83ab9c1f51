/*
 * Base for RecyclerView adapters whose rows live in one JSONArray. Subclasses bind rows by
 * position from data, and getItemCount follows its size.
 */
package core.shop.app.common.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zennevel.mall.entity.JSONArray;

/**
 * RecyclerView 适配器的基类，数据为 JSONArray
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public JSONArray data = new JSONArray();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param items   新数据，null 视为空
     * @param replace true 先清空再添加，false 追加到末尾
     */
    public void setData(JSONArray items, boolean replace) {
        // When the adapter's own array is passed back in, replace would clear it before copying
        // it, and append would copy it onto itself. Returning early leaves it unchanged.
        if (items == data) {
            return;
        }
        // Nothing here notifies the RecyclerView, so callers must call a notify method after
        // setData.
        if (replace) {
            data.clear();
        }
        if (items != null) {
            data.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
