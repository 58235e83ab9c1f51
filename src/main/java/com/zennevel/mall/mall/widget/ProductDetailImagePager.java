/*
 * Square image carousel for the product detail page: a ViewPager fills a FrameLayout and an
 * "n/total" label sits in its bottom-right corner. setThumb refills the shared urls list, tells
 * the adapter, keeps the current page if it still exists and refreshes the label. The adapter
 * reads urls directly, and page swipes update the label through a page change listener. onMeasure
 * turns an exact width with an open height into a square.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CollectionUtil;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页顶部的商品图片轮播: 商品的 images (图片路径数组), 没有时显示 icon.
 * 右下角显示 "当前/总数". 高度未指定时与宽度相同 (方图).
 */
public class ProductDetailImagePager extends FrameLayout {

    public ViewPager viewPager;
    public TextView indicatorView;
    /**
     * Read by the adapter and by the indicator; only setThumb changes it, and it notifies the
     * adapter right after.
     */
    public final List<String> urls = new ArrayList<>();
    public ImageAdapter adapter;

    public ProductDetailImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorView = new TextView(context);
        indicatorView.setTextColor(0xFFFFFFFF);
        indicatorView.setTextSize(12);
        indicatorView.setBackgroundResource(R.drawable.detail_indicator_bg);
        int h = DensityUtils.dpToPx(context, 8);
        int v = DensityUtils.dpToPx(context, 2);
        indicatorView.setPadding(h, v, h, v);
        // Hidden until there is more than one image.
        indicatorView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom-right corner with a 12dp margin on both sides.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        int margin = DensityUtils.dpToPx(context, 12);
        params.setMargins(0, 0, margin, margin);
        addView(indicatorView, params);

        adapter = new ImageAdapter();
        viewPager.setAdapter(adapter);
        // Keeps the label in step with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * 显示商品图片: images 数组, 为空时用 icon.
     */
    public void setThumb(JSONObject product) {
        urls.clear();
        JSONArray images = product.getJSONArray("images");
        // Paths rejected by CollectionUtil.isNotEmpty are skipped, e.g. three entries with one
        // null give two pages.
        for (int i = 0, size = images.size(); i < size; i++) {
            String path = images.getString(i);
            if (CollectionUtil.isNotEmpty(path)) urls.add(ImageUrlUtils.resolve(path));
        }
        // The icon is used only when no image survived, giving a single page at most.
        if (urls.isEmpty()) {
            String icon = product.getString("icon");
            if (CollectionUtil.isNotEmpty(icon)) urls.add(ImageUrlUtils.resolve(icon));
        }
        // Notified before setCurrentItem so the pager already knows the new page count.
        adapter.notifyDataSetChanged();
        int current = viewPager.getCurrentItem();
        // A page beyond the new list falls back to the first, e.g. page 4 with 2 new images
        // becomes 0; an empty list also gives 0.
        if (current >= urls.size()) current = 0;
        viewPager.setCurrentItem(current, false);
        // Called directly because staying on the same page reports no page change, but the total
        // may have changed.
        updateIndicator(current);
    }

    public final void updateIndicator(int position) {
        int size = urls.size();
        // Shown as one-based index over the total, e.g. the second of 3 images shows "2/3"; a
        // single image or none hides it.
        if (size > 1) {
            indicatorView.setVisibility(VISIBLE);
            indicatorView.setText((position + 1) + "/" + size);
        } else {
            indicatorView.setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width of 1080 and a wrap or at-most height, it is measured at 1080x1080;
        // an exact height or a non-exact width is left unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a new full-size ImageView that crops to fill; the placeholder
            // background shows until Glide finishes loading.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.drawable.detail_image_placeholder);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            GlideUtils.loadImage(imageView, urls.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }

        /**
         * 数据整体替换后让已有页面重建
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
