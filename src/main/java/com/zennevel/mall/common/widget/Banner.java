/*
 * An auto-playing image carousel built on a ViewPager, with one dot indicator per item. Child 0 is
 * always the ViewPager, and children 1..n are the dots. The dot selection, dot removal and
 * page-change code all depend on that order. setBanners resets the view: it stops play, replaces
 * dots and adapter, jumps to a large page index so paging appears endless, then restarts play.
 * Touch down pauses the timer, and lifting or cancelling resumes it.
 */
package com.zennevel.mall.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.base.common.listener.OnSingleClickListener;
import app.util.CountdownTimer;
import app.util.DensityUtils;
import app.util.ImageUrlUtils;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.util.GlideUtils;

public class Banner extends ConstraintLayout implements ViewPager.OnPageChangeListener {

    /**
     * Non-null only while auto-play is scheduled. stopAutoPlay nulls it so startAutoPlay can
     * create a fresh one.
     */
    public CountdownTimer autoPlayTimer = null;

    public ViewPager viewPager;

    public int pagePadding;

    public int imageRadius;

    public Context context;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses auto-play while a finger is down, so the timer does not flip pages under the
        // user. The event is still passed on so the pager can scroll.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoPlay();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageSelected(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Two or fewer children means the pager plus at most one dot, so there is no indicator to
        // update.
        if (getChildCount() <= 2) {
            return;
        }
        int dataCount = ((BannerAdapter) adapter).items.size();
        if (dataCount <= 1) {
            return;
        }
        // Maps the virtual page to an item. For example, with 3 items, page 300000 gives index 0
        // and selects child 1; page 300001 selects child 2.
        int index = position % dataCount;
        for (int i = 1; i <= dataCount; i++) {
            getChildAt(i).setSelected(i == index + 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    public void setBanners(JSONArray items) {
        // An empty list stops play, drops the dots and hides the whole banner.
        int dataCount = items.size();
        if (dataCount == 0) {
            stopAutoPlay();
            removeExtraIndicators();
            setVisibility(GONE);
            return;
        }

        // Play is stopped before the adapter is replaced, so the restarted timer captures the new
        // adapter.
        stopAutoPlay();
        removeExtraIndicators();
        setVisibility(VISIBLE);

        // The old dots were removed first, so the new ones become children 1..n right after the
        // pager.
        addIndicators(dataCount);

        BannerAdapter adapter = new BannerAdapter(context, items);

        viewPager.setAdapter(adapter);

        if (dataCount > 1) {
            // Starts at a large multiple of the item count, so the page maps to item 0 and the
            // user can swipe backwards for a long way. For example, 3 items start at page 300000.
            viewPager.setCurrentItem(100000 * dataCount, false);
        }

        startAutoPlay();
    }

    public void startAutoPlay() {
        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            return;
        }

        // A single item gets no auto-play; its adapter count is 1, so there is nothing to advance
        // to.
        if (((BannerAdapter) adapter).items.size() <= 1) {
            return;
        }

        // Creates a timer only if none exists, so repeated calls (for example, on every touch up)
        // never stack timers.
        if (autoPlayTimer == null) {
            autoPlayTimer = new CountdownTimer(context);
            autoPlayTimer.schedule(new CountdownTimer.TickListener() {
                @Override
                public void run() {
                    // Advances one page on each tick, with a 4 * 1000 interval. The wrap to page 0
                    // happens only at the adapter's last position, which is Integer.MAX_VALUE - 1
                    // for more than one item.
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem == (adapter.getCount() - 1)) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        viewPager.setCurrentItem(currentItem + 1, true);
                    }
                }
            }, 4 * 1000);
        }
    }

    public void stopAutoPlay() {
        if (autoPlayTimer != null) {
            autoPlayTimer.stop();
            autoPlayTimer = null;
        }
    }

    public final void addIndicators(int count) {
        // A single item shows no dots.
        if (count <= 1) {
            return;
        }

        // Dots are 7dp squares with 2dp side margins. They sit above the bottom edge by the
        // banner_margin dimension.
        int dotSize = DensityUtils.dpToPx(context, 7.0F);
        int dotSpacing = DensityUtils.dpToPx(context, 2.0F);
        int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.banner_margin);

        int[] ids = createIndicatorIds(count);

        ConstraintLayout.LayoutParams layoutParams;
        View indicator;
        for (int i = 0; i < count; i++) {
            indicator = new View(context);
            indicator.setId(ids[i]);
            layoutParams = new ConstraintLayout.LayoutParams(dotSize, dotSize);
            layoutParams.setMargins(dotSpacing, 0, dotSpacing, bottomMargin);
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // The packed chain keeps the dots together as one row between the parent's start and
            // end.
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            // The first and last dots reference the parent; the dots in between reference the
            // ids of their neighbours.
            if (i == 0) {
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.endToStart = ids[1];
            } else if (i < (count - 1)) {
                layoutParams.startToEnd = ids[i - 1];
                layoutParams.endToStart = ids[i + 1];
            } else {
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.startToEnd = ids[i - 1];
            }
            indicator.setBackgroundResource(R.drawable.banner_dot);
            indicator.setLayoutParams(layoutParams);
            addView(indicator);
        }
    }

    public final void removeExtraIndicators() {
        // Removes every child except index 0, the pager. It works from the end so the remaining
        // indices stay valid.
        int childCount = getChildCount();
        if (childCount <= 1) {
            return;
        }
        for (int i = (childCount - 1); i >= 1; i--) {
            removeViewAt(i);
        }
    }

    public final int[] createIndicatorIds(int count) {
        // Gives dots sequential ids from a fixed base, so neighbours can reference each other
        // before they are added. For example, count 3 yields base, base+1 and base+2.
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = 1000280 + i;
        }
        return ids;
    }

    @SuppressLint("CustomViewStyleable")
    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Banner);

        // Both attributes default to 0, which means no page padding and no rounding.
        pagePadding = ta.getDimensionPixelSize(R.styleable.Banner_bannerPagePadding, 0);
        imageRadius = ta.getDimensionPixelSize(R.styleable.Banner_bannerImageRadius, 0);

        ta.recycle();

        this.context = context;

        // The pager is created and added here, before any dot, which makes it child 0.
        viewPager = new ViewPager(context);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(layoutParams);
        viewPager.addOnPageChangeListener(this);

        addView(viewPager);
    }

    /**
     * Supplies pages for a virtual count far larger than the data. It reuses items by position
     * modulo size.
     */
    public final class BannerAdapter extends PagerAdapter {

        public final LayoutInflater inflater;

        public final JSONArray items = new JSONArray();

        public BannerAdapter(Context context, JSONArray items) {
            // Items are added into the adapter's own array, which the page-selection and auto-play
            // code read for the real item count.
            this.items.addAll(items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            FrameLayout itemView = (FrameLayout) inflater.inflate(R.layout.banner_item, container, false);
            // Horizontal padding only, applied to each page when the attribute is positive.
            if (pagePadding > 0) {
                itemView.setPadding(pagePadding, 0, pagePadding, 0);
            }

            // The layout's first child is expected to be the ImageView.
            ImageView imageView = (ImageView) itemView.getChildAt(0);
            final JSONObject item = items.getJSONObject(position % items.size());

            GlideUtils.loadRoundImage(imageView, ImageUrlUtils.resolve(item.getString("image")), imageRadius);
            imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    String route = item.getString("route");
                    // An empty route leaves the image unclickable in effect. Otherwise the route
                    // is opened as a URI with ACTION_VIEW.
                    if (!route.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(route));
                        // NEW_TASK lets the activity start from a context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Zero or one item reports the real size. More items report Integer.MAX_VALUE so the
            // pager can page endlessly.
            return items.size() <= 1 ? items.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
