/*
 * Shows a paged grid of brand entries above a row of page dots. setData puts an extra entry in
 * front of the list, sizes the pager to one or two rows, rebuilds one dot per page and installs a
 * BrandPagerAdapter. The adapter builds each page as a five-column GridLayout of up to ten
 * inflated cells. The layout listens to page changes and moves the selected dot, so the dots and
 * the pager must keep the same page count. Tapping a cell opens ProductListActivity with that
 * brand and the product type passed to setData.
 */
package com.zennevel.mall.mall.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.CollectionUtil;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.activity.ProductListActivity;

import java.util.HashMap;

/**
 * The only constructor takes an AttributeSet, so the view is built from XML; it stacks the pager
 * above the dot row.
 */
public class HomeThemeBrandLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    public Context context;
    public ViewPager viewPager;
    public LinearLayout indicatorLayout;

    public HomeThemeBrandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.setOrientation(VERTICAL);
        this.context = context;
        viewPager = new ViewPager(context);
        // The height starts at zero and is set by setData once the item count is known.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager);
        indicatorLayout = new LinearLayout(context);
        // The dot row has a fixed height of 20dp, and its 3dp top padding separates it from the
        // pager.
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 20));
        indicatorLayout.setLayoutParams(params);
        indicatorLayout.setPadding(0, DensityUtils.dpToPx(context, 3), 0, 0);
        indicatorLayout.setOrientation(HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(indicatorLayout);
    }

    /**
     * Null or empty input hides the whole widget and leaves the previous adapter and dots in
     * place.
     */
    public void setData(JSONArray jsonArray, String productTypeName,int productTypeId) {
        if (CollectionUtil.isNotEmpty(jsonArray)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            return;
        }
        // A new array is built so the caller's array is left unchanged; the leading entry carries
        // only a name and takes the first cell of page one.
        JSONArray tempArray = new JSONArray();
        HashMap<String, Object> allItem = new JSONObject();
        allItem.put("name", "全部");
        tempArray.add(allItem);
        tempArray.addAll(jsonArray);
        int itemSize = tempArray.size();
        int viewHeight;
        // One row holds five cells, so more than five items (counting the leading entry) needs a
        // second row: 204dp instead of 102dp. Every page uses this height.
        if (itemSize > 5) {
            viewHeight = DensityUtils.dpToPx(context, 204);
        } else {
            viewHeight = DensityUtils.dpToPx(context, 102);
        }
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = viewHeight;
        viewPager.setLayoutParams(layoutParams);
        // This is the ceiling of itemSize / 10, because a page holds two rows of five. For 12
        // items, 12 / 10 = 1 and 12 % 10 = 2 > 0 adds 1, giving 2 pages.
        int pageCount = (itemSize / 10) + ((itemSize % 10 > 0) ? 1 : 0);
        updateIndicators(pageCount);
        HomeThemeBrandLayout.BrandPagerAdapter brandPagerAdapter = new BrandPagerAdapter(context, tempArray, pageCount,productTypeName,productTypeId);
        viewPager.setAdapter(brandPagerAdapter);

    }

    /**
     * Rebuilds the dots from scratch. Each dot is a 4dp square with a 2dp margin on each side, and
     * only the first starts selected, which matches a freshly set adapter at page 0.
     */
    public final void updateIndicators(int pageCount) {
        indicatorLayout.removeAllViews();
        final int pointSize = DensityUtils.dpToPx(context, 4);
        for (int i = 0; i < pageCount; i++) {

            View view = new View(context);
            LayoutParams layoutParams = new LayoutParams(pointSize, pointSize);
            layoutParams.setMarginEnd(pointSize / 2);
            layoutParams.setMarginStart(pointSize / 2);
            view.setLayoutParams(layoutParams);
            // The drawable is expected to change its look through the selected state.
            view.setBackgroundResource(R.drawable.item_brand_indicator);
            view.setSelected(i == 0);
            indicatorLayout.addView(view);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Dots are matched to pages by child index, so this relies on updateIndicators having made
        // exactly one dot per page.
        int childCount = indicatorLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View dot = indicatorLayout.getChildAt(i);
            dot.setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Serves count pages as given by the caller; the adapter does not recheck count against
     * items.size().
     */
    public static final class BrandPagerAdapter extends PagerAdapter implements View.OnClickListener {

        public final JSONArray items;
        public final int count;
        public final Context context;
        public final LayoutInflater inflater;
        public final String typeName;
        public final int typeId;
        public BrandPagerAdapter(Context context, JSONArray items, int count, String typeName,int typeId) {
            this.items = items;
            this.count = count;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.typeName = typeName;
            this.typeId = typeId;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            GridLayout gridLayout = new GridLayout(context);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            gridLayout.setLayoutParams(layoutParams);
            gridLayout.setColumnCount(5);
            gridLayout.setOrientation(GridLayout.HORIZONTAL);
            int start = position * 10;
            int end = start + 10;
            int size = items.size();
            // Each cell is a fifth of the screen width, not of the container, so five cells fill a
            // full-width row.
            int itemWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
            while (start < end && start < size) {
                // The item layout is read by child index: child 0 is the icon image and child 1 is
                // the name text.
                LinearLayout root = (LinearLayout) inflater.inflate(R.layout.item_home_brand, gridLayout, false);
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                lp.width = itemWidth;
                root.setLayoutParams(lp);
                ImageView imageView = (ImageView) root.getChildAt(0);
                JSONObject json = items.getJSONObject(start);
                String icon = json.getString("icon");
                // An empty icon string loads the bundled default drawable instead of a resolved
                // URL.
                if (icon.isEmpty()) {
                    Glide.with(context)
                            .load(R.drawable.default_icon)
                            .apply(RequestOptions.centerCropTransform())
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(ImageUrlUtils.resolve(icon))
                            .apply(RequestOptions.centerCropTransform())
                            .into(imageView);
                }
                TextView nameText = (TextView) root.getChildAt(1);
                nameText.setText(json.getString("name"));
                // The entry is kept as the tag so onClick can read its name and id.
                root.setTag(json);
                root.setOnClickListener(this);
                gridLayout.addView(root);
                start++;

            }
            // The page view is also the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(gridLayout);
            return gridLayout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void onClick(final View view) {
            // Views without a JSONObject tag are ignored.
            if (view.getTag() instanceof JSONObject) {
                // The cell is disabled for 200ms after the launch so a quick second tap cannot
                // start the activity twice.
                view.setEnabled(false);
                final JSONObject json = (JSONObject) view.getTag();
                Intent intent=new Intent(context, ProductListActivity.class);
                intent.putExtra("productTypeId",typeId);
                intent.putExtra("productTypeName",typeName);
                intent.putExtra("brandName",json.getString("name"));
                intent.putExtra("brandId",json.getInt("id"));
                context.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                },200);

            }
        }
    }


}
