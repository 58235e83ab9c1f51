/*
 * Renders the category list as plain TextViews and marks the selected row by category id rather
 * than by position. The highlight therefore follows the category when the data changes; with no id
 * chosen, the first row is highlighted.
 */
package app.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.shop.core.base.adapter.BaseListAdapter;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;

/**
 * 商品类目列表（商城左侧）
 */
public class ProductTypeAdapter extends BaseListAdapter {

    // 选中类目的id，-1表示未选（显示第一个类目）
    public int selectedTypeId = -1;

    public ProductTypeAdapter(Context context) {
        super(context);
    }

    public int getSelectedTypeId() {
        return selectedTypeId;
    }

    public void setSelectedTypeId(int selectedTypeId) {
        // Does not redraw anything; rows change only at the next getView after
        // notifyDataSetChanged.
        this.selectedTypeId = selectedTypeId;
    }

    /**
     * 返回类目id
     */
    @Override
    public long getItemId(int position) {
        // Returns the category id instead of the position, so ListView click callbacks receive the
        // id.
        return data.getJSONObject(position).getInt("id");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_product_type, parent, false);
        }
        JSONObject item = data.getJSONObject(position);
        // Assumes the root of item_product_type is a TextView. Recycled views are fully restyled
        // because every branch sets color, background and bold.
        TextView nameView = (TextView) view;
        nameView.setText(item.getString("name"));
        // Example: with selectedTypeId at -1, position 0 is highlighted. After
        // setSelectedTypeId(12), only the row whose id is 12 is highlighted, and no row if none
        // has that id.
        boolean checked = selectedTypeId == -1 ? position == 0 : item.getInt("id") == selectedTypeId;
        nameView.setTextColor(checked ? 0xFF202020 : 0xFF666666);
        nameView.setBackgroundColor(checked ? 0xFFFFFFFF : 0xFFF5F5F5);
        nameView.getPaint().setFakeBoldText(checked);
        return view;
    }
}
