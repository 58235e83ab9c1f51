/*
 * Shows a new-user promotion as a full-width banner followed by up to three product cards in a
 * FlowLayout. bindZone checks that the zone, its newProducts object and its product list are
 * present, then loads the banner and rebuilds the cards; if any of them is missing, the section is
 * hidden. onClick opens a product list for the banner and a product detail page for each card.
 */
package com.zennevel.mall.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.CollectionUtil;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;
import app.util.Navigator;
import app.util.NumberFormatUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.internal.FlowLayout;
import com.zennevel.mall.R;
import com.zennevel.mall.common.widget.JSONImage;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.activity.ProductListActivity;
import com.zennevel.mall.mall.activity.ProductListByIdsActivity;
import com.zennevel.mall.util.GlideUtils;

/**
 * FlowLayout comes from a restricted material package, hence the lint suppression.
 */
@SuppressLint("RestrictedApi")
public class NewUserZone extends FlowLayout implements View.OnClickListener {

    public final Context context;
    public JSONImage zoneImage = null;


    public NewUserZone(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public final void initView() {
        zoneImage = new JSONImage(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoneImage.setLayoutParams(layoutParams);
        zoneImage.setContentDescription("");
        zoneImage.setScaleType(ImageView.ScaleType.FIT_XY);
        zoneImage.setAdjustViewBounds(true);
        zoneImage.setOnClickListener(this);
        // The banner stays disabled until bindZone attaches data, so taps on an empty banner do
        // nothing.
        zoneImage.setEnabled(false);
        addView(zoneImage);
    }

    public void bindZone(JSONObject zone) {
        if (!CollectionUtil.isNotEmpty(zone)) {
            setVisibility(View.GONE);
            return;
        }
        // Each level must be non-empty; a missing zone, newProducts object or product list hides
        // the whole section.
        JSONObject newProducts = zone.getJSONObject("newProducts");
        if (!CollectionUtil.isNotEmpty(newProducts)) {
            setVisibility(View.GONE);
            return;
        }
        JSONArray products = newProducts.getJSONArray("products");
        if (!CollectionUtil.isNotEmpty(products)) {
            setVisibility(View.GONE);
            return;
        }
        String icon = newProducts.getString("icon");
        zoneImage.setEnabled(true);
        // The banner keeps its data in the JSONImage's tag field, which onClick reads.
        zoneImage.tag = newProducts;
        // Image loading errors are printed and ignored so the cards are still bound.
        try {
            Glide.with(context)
                    .load(ImageUrlUtils.resolve(icon))
                    .into(zoneImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindProducts(products);
        setVisibility(View.VISIBLE);
    }

    public final void bindProducts(JSONArray products) {
        int childCount = getChildCount();
        // Removes children from the end down to index 1, so the banner at index 0 stays and the
        // indices of the remaining children do not shift during removal.
        for (int i = childCount - 1; i > 0; i--) {
            removeViewAt(i);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        int padding = DensityUtils.dpToPx(context, 20);
        // Three cards share the screen width less 20dp; at 1080px and density 3, (1080 - 60) / 3 =
        // 340px each.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels - padding;
        int itemWidth = screenWidth / 3;
        // At most three cards are built; an entry read as empty is skipped, leaving fewer cards.
        for (int i = 0; i < 3; i++) {
            JSONObject item = products.getJSONObject(i);
            if (item.isEmpty()) {
                continue;
            }
            LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_new_user_zone_product, this, false);
            root.setTag(item);
            root.setOnClickListener(this);
            root.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            String icon = item.getString("icon");
            // The card layout is read by child index: image, then title, then price.
            ImageView imageView = (ImageView) root.getChildAt(0);
            int radius = DensityUtils.dpToPx(context, 5);
            GlideUtils.loadRoundImage(imageView, ImageUrlUtils.resolve(icon),radius);
            TextView titleText = (TextView)root.getChildAt(1);
            titleText.setText(item.getString("title"));
            TextView priceText = (TextView)root.getChildAt(2);
            // The price text is built from a prefix label, a currency sign and the formatted
            // price.
            priceText.setText("新人价");
            priceText.append("¥");
            priceText.append(NumberFormatUtils.formatDecimal(item.getDouble("price")));
            addView(root);
        }
    }

    @Override
    public void onClick(final View view) {
        // Every tapped view is disabled for 200ms to absorb a double tap.
        view.setEnabled(false);
        if (view instanceof JSONImage) {
            final JSONImage image = (JSONImage) view;
            Object obj = image.tag;
            if (obj instanceof JSONObject) {
                final JSONObject json = (JSONObject) obj;
                int productTypeId = json.getInt("productTypeId");
                int brandId = json.getInt("brandId");
                // A positive brand or product type id opens a filtered product list. Otherwise the
                // banner's product id list is opened by ids. Both cases pass the zone name as the
                // title.
                if (brandId > 0 || productTypeId > 0) {
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("brandId", brandId);
                    intent.putExtra("productTypeId", productTypeId);
                    intent.putExtra("productTypeName", json.getString("zoneName"));
                    context.startActivity(intent);
                } else {
                    String ids = json.getString("productIds");
                    Intent intent = new Intent(context, ProductListByIdsActivity.class);
                    intent.putExtra("ids", ids);
                    intent.putExtra("title", json.getString("zoneName"));
                    context.startActivity(intent);
                }

            }

        } else {
            // Product cards carry their item as the tag, and tapping one opens its detail page.
            if (view.getTag() instanceof JSONObject) {
                JSONObject json = (JSONObject) view.getTag();
                Navigator.openProductDetail(context, json);
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 200);
    }
}
