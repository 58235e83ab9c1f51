/*
 * Product grid on BaseRecyclerAdapter. Each cell is a ProductListItemLayout built in code, and
 * binding hands the row's JSON object to the cell's bind.
 */
package core.shop.app.mall.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import core.shop.app.common.adapter.BaseRecyclerAdapter;

import com.zennevel.mall.mall.widget.ProductListItemLayout;

/**
 * 商品网格，每格一个ProductListItemLayout（点击打开商品详情）
 */
public class ProductGridAdapter extends BaseRecyclerAdapter<ProductGridAdapter.ViewHolder> {

    public ProductGridAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductListItemLayout cell = new ProductListItemLayout(context);
        // RecyclerView layout params make each cell fill its column's width and wrap its height.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes data directly, so data must be in display order.
        holder.cell.bind(data.getJSONObject(position));
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ProductListItemLayout cell;

        public ViewHolder(ProductListItemLayout cell) {
            super(cell);
            this.cell = cell;
        }
    }
}
