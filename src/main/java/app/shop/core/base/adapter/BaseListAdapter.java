/*
 * Holds the rows in one JSONArray owned by the adapter. setData copies elements into it rather
 * than adopting the caller's array, so later changes to the passed array do not reach the list.
 */
package app.shop.core.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.zennevel.mall.entity.JSONArray;

/**
 * ListView / GridView 适配器的基类，数据为 JSONArray，子类实现 getView
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public JSONArray data = new JSONArray();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * @param items   新数据，null 视为空
     * @param replace true 先清空再添加，false 追加到末尾
     */
    public void setData(JSONArray items, boolean replace) {
        // Passing the adapter's own array back would otherwise clear it and then add nothing.
        if (items == data) {
            return;
        }
        if (replace) {
            // setData does not call notifyDataSetChanged; the caller must do that.
            data.clear();
        }
        if (items != null) {
            data.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id; subclasses such as ProductTypeAdapter override this.
        return position;
    }
}
