/*
 * Holds one product's detail JSON and two indexes: colorPos into product.colorList, and sizePos
 * into that color's colorSizeList. Every view is driven from these. setProduct and onColorSelect
 * pick default indexes with firstColorInStock and singleSizeInStock, and size chip clicks set
 * sizePos directly. Each path ends in updateSku, which enables confirm only for an in-stock size.
 * refresh redraws everything and runs from onViewCreated, and from setProduct once the view
 * exists, so data may be set before or after the dialog is shown.
 */
package com.zennevel.mall.mall.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.inject.view.ViewId;
import app.lib.core.base.listener.ItemClickListener;
import app.shop.core.util.PriceUtils;
import app.util.ImageUrlUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.widget.EditNum;
import com.zennevel.mall.mall.widget.ProductDetailHorizontalColorLayout;
import com.zennevel.mall.util.GlideUtils;

/**
 * 选择颜色、尺码 (SKU) 和数量的底部弹窗. 确认后把 "skuId:数量" 交给 listener (位置 0) 并关闭.
 * type 0 = 加入购物袋, 1 = 立即购买. 同一个实例可以反复 setProduct / show.
 */
public class ColorDialog extends BaseDialog implements View.OnClickListener,
        ProductDetailHorizontalColorLayout.ColorSelectListener {

    @ViewId(R.id.color_dialog_icon)
    public ImageView iconView;

    @ViewId(R.id.color_dialog_price)
    public TextView priceView;

    @ViewId(R.id.color_dialog_stock)
    public TextView stockView;

    @ViewId(R.id.color_dialog_selected)
    public TextView selectedView;

    @ViewId(R.id.color_dialog_colors)
    public ProductDetailHorizontalColorLayout colorLayout;

    @ViewId(R.id.color_dialog_sizes)
    public LinearLayout sizeContainer;

    @ViewId(R.id.color_dialog_num)
    public EditNum numView;

    @ViewId(R.id.color_dialog_confirm)
    public TextView confirmView;

    /**
     * Only 1 gives the buy-now label; any other value shows the add-to-bag label.
     */
    public int type = 0;
    /**
     * Starts as an empty object, and setProduct never stores null.
     */
    public JSONObject detailData = new JSONObject();
    public ItemClickListener<String> listener;
    /**
     * 当前选择所属的商品, 换了商品才重置选择
     */
    public int productId = -1;
    /**
     * colorPos is -1 when there are no colors. sizePos is -1 while no size is chosen.
     */
    public int colorPos = -1;
    public int sizePos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.bottom_menu_animation);
        width = ViewGroup.LayoutParams.MATCH_PARENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        gravity = Gravity.BOTTOM;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_color, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The @ViewId fields are used right after this returns, so they must be bound by then.
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.color_dialog_close).setOnClickListener(this);
        confirmView.setOnClickListener(this);
        colorLayout.setColorSelectListener(this);
        // Applies whatever setProduct and setType stored before the view existed.
        refresh();
    }

    /**
     * 0 加入购物袋, 1 立即购买
     */
    public void setType(int type) {
        this.type = type;
        // Before the view exists the label is not touched; onViewCreated's refresh applies it
        // later.
        if (getView() != null) updateConfirmText();
    }

    /**
     * detailData 为商品详情数据, 商品在 "product" 下.
     */
    public void setProduct(JSONObject detailData) {
        this.detailData = detailData != null ? detailData : new JSONObject();
        JSONArray colorList = getColorList();
        int id = getProduct().getInt("id");
        // The first call always resets, since productId starts at -1, unless the product id is
        // itself -1. Example: color A has stocks 0,0 and color B has 0,3,0, so the reset gives
        // colorPos 1 and sizePos 1.
        if (id != productId || colorPos >= colorList.size()) {
            productId = id;
            colorPos = firstColorInStock(colorList);
            sizePos = singleSizeInStock(colorPos);
        } else if (sizePos >= 0 && getSizeStock(colorPos, sizePos) <= 0) {
            // 重新加载后该尺码已无库存
            sizePos = singleSizeInStock(colorPos);
        }
        if (getView() != null) refresh();
    }

    public void setListener(ItemClickListener<String> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_dialog_close:
                dismiss();
                break;
            case R.id.color_dialog_confirm:
                JSONObject sku = getSelectedSku();
                // Null means no in-stock size is selected. The tap then does nothing and the
                // dialog stays open, although updateSku has already disabled confirm.
                if (sku == null) return;
                // For SKU id 1024 and a count of 2, the result is "1024:2".
                String result = sku.getInt("id") + ":" + numView.getCount();
                // The dialog is dismissed whether or not a listener is set.
                if (listener != null) listener.onItemClick(result, 0);
                dismiss();
                break;
        }
    }

    @Override
    public void onColorSelect(int pos) {
        colorPos = pos;
        // A new color drops the old size choice, because size indexes belong to one color's list.
        sizePos = singleSizeInStock(pos);
        bindSizes();
        updateSku();
    }

    // ==================== 界面 ====================
    public final void refresh() {
        JSONObject product = getProduct();
        GlideUtils.loadImage(iconView, ImageUrlUtils.resolve(product.getString("icon")));
        priceView.setText(PriceUtils.formatPrice(context, product));
        colorLayout.bind(getColorList(), colorPos);
        // bindSizes must run before updateSku so that the chips and the stock text describe the
        // same colorPos.
        bindSizes();
        updateConfirmText();
        updateSku();
    }

    public final void updateConfirmText() {
        confirmView.setText(type == 1 ? "立即购买" : "加入购物袋");
    }

    /**
     * 当前颜色的尺码, 无库存的不可选
     */
    public final void bindSizes() {
        sizeContainer.removeAllViews();
        JSONArray sizes = getSizeList(colorPos);
        for (int i = 0, count = sizes.size(); i < count; i++) {
            JSONObject size = sizes.getJSONObject(i);
            TextView chip = ProductDetailHorizontalColorLayout.addChip(sizeContainer, size.getString("colorSize"));
            // Disabled chips for sold-out sizes do not respond to taps, so sizePos can only be set
            // to an in-stock size here.
            chip.setEnabled(size.getInt("stock") > 0);
            chip.setSelected(i == sizePos);
            final int pos = i;
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sizePos = pos;
                    // The chips are updated in place without a rebuild. This relies on chip j
                    // being the container's j-th child, which holds because the container was
                    // cleared before adding.
                    for (int j = 0, n = sizeContainer.getChildCount(); j < n; j++) {
                        sizeContainer.getChildAt(j).setSelected(j == pos);
                    }
                    updateSku();
                }
            });
        }
    }

    /**
     * 按选中的 SKU 刷新库存、已选文字、数量上限和确认按钮
     */
    public final void updateSku() {
        JSONObject sku = getSelectedSku();
        if (sku != null) {
            // The stock of the selected SKU also caps the quantity through setMaxStock.
            int stock = sku.getInt("stock");
            String colorName = getColorList().getJSONObject(colorPos).getString("colorName");
            stockView.setText("库存" + stock + "件");
            selectedView.setText("已选：" + colorName + " " + sku.getString("colorSize"));
            numView.setMaxStock(stock);
            confirmView.setEnabled(true);
        } else {
            // With no SKU chosen, the stock sums every size of the current color. Stocks 2 and 3
            // show 5 with a prompt to choose a size. Stocks 0 and 0 show the out-of-stock text.
            // With colorPos -1 the list is empty, so it shows 0 and a prompt to choose a color.
            int stock = 0;
            JSONArray sizes = getSizeList(colorPos);
            for (int i = 0, count = sizes.size(); i < count; i++) {
                stock += sizes.getJSONObject(i).getInt("stock");
            }
            stockView.setText(colorPos >= 0 && stock <= 0 ? "该颜色暂时缺货" : "库存" + stock + "件");
            selectedView.setText(colorPos < 0 ? "请选择颜色" : "请选择尺码");
            numView.setMaxStock(1);
            confirmView.setEnabled(false);
        }
    }

    // ==================== 数据 ====================
    public final JSONObject getProduct() {
        return detailData.getJSONObject("product");
    }

    public final JSONArray getColorList() {
        return getProduct().getJSONArray("colorList");
    }

    public final JSONArray getSizeList(int colorPos) {
        // Returning an empty array for -1 lets the callers loop without checking for a missing
        // color.
        if (colorPos < 0) return new JSONArray();
        return getColorList().getJSONObject(colorPos).getJSONArray("colorSizeList");
    }

    /**
     * Both indexes must be in range; nothing here checks them.
     */
    public final int getSizeStock(int colorPos, int sizePos) {
        return getSizeList(colorPos).getJSONObject(sizePos).getInt("stock");
    }

    /**
     * 选中且有库存的尺码, 没有时为 null
     */
    public final JSONObject getSelectedSku() {
        JSONArray sizes = getSizeList(colorPos);
        if (sizePos < 0 || sizePos >= sizes.size()) return null;
        JSONObject sku = sizes.getJSONObject(sizePos);
        // A selected size that has since sold out counts as no selection.
        return sku.getInt("stock") > 0 ? sku : null;
    }

    /**
     * 第一个有库存的颜色; 都没有时为第一个颜色, 没有颜色时为 -1
     */
    public final int firstColorInStock(JSONArray colorList) {
        for (int i = 0, size = colorList.size(); i < size; i++) {
            // Scans the given list directly rather than through getSizeList, so it also works on a
            // list that is not yet the stored one.
            JSONArray sizes = colorList.getJSONObject(i).getJSONArray("colorSizeList");
            for (int j = 0, len = sizes.size(); j < len; j++) {
                if (sizes.getJSONObject(j).getInt("stock") > 0) return i;
            }
        }
        // Example: colors with stocks 0,0 and 0,0 give 0, and an empty list gives -1.
        return colorList.isEmpty() ? -1 : 0;
    }

    /**
     * 该颜色只有一个有库存的尺码时直接选中它, 否则不选 (-1)
     */
    public final int singleSizeInStock(int colorPos) {
        JSONArray sizes = getSizeList(colorPos);
        int found = -1;
        for (int i = 0, size = sizes.size(); i < size; i++) {
            if (sizes.getJSONObject(i).getInt("stock") > 0) {
                // A second in-stock size ends the scan at once. Stocks 0,4,0 give 1; stocks 2,4
                // give -1; all zero or colorPos -1 give -1.
                if (found >= 0) return -1;
                found = i;
            }
        }
        return found;
    }
}
