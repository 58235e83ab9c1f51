/*
 * Hosts the five main tabs in a ViewPager that ignores touch, so pages change only through
 * setCurrentItem. setupTabs fills the shared static tabs array and installs TabPagerAdapter. The
 * tab bar asks for titles, icons and login flags by index; these give empty results until an
 * adapter is set. A tab switch can be queued by fragment class through setCurrentIndex or through
 * Dimens.pendingIndex, and applyPendingIndex carries it out later. Fragments are created on demand
 * and stored in their TabItem so the refresh methods can reach them.
 */
package com.zennevel.mall.mall.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lib.core.base.config.Dimens;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.mall.fragment.HomeFragment;
import com.zennevel.mall.mall.fragment.MallFragment;
import com.zennevel.mall.mall.fragment.MeFragment;
import com.zennevel.mall.mall.fragment.ShopBagFragment;
import com.zennevel.mall.mall.fragment.VIPFragment;

public class MainPagerLayout extends ViewPager {

    // 当前选中的导航标签索引
    public static int currentIndex = -1;

    /*===============================构造函数==========================*/

    public MainPagerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // With four offscreen pages, all five tab fragments stay attached once created.
        setOffscreenPageLimit(4);

    }
    /**
     * The array is static, so it and the fragments stored in it are shared by every instance and
     * outlive the view.
     */
    public static final TabItem[] tabs = new TabItem[5];

    /**
     * Matches tabs by class name and leaves currentIndex unchanged when none matches. Slots that
     * setupTabs has not filled yet are skipped.
     */
    public static void setCurrentIndex(Class<?> fragmentClass) {
        int size = tabs.length;
        for (int i = 0; i < size; i++) {
            if (tabs[i] != null && tabs[i].fragmentClass.getName().equals(fragmentClass.getName())) {
                currentIndex = i;
            }
        }
    }

    /**
     * Builds a state-list icon from the tab's normal and selected drawables. The selected state is
     * added first because a StateListDrawable uses the first matching entry, and the empty state
     * set matches every state. Returns null when there is no adapter or either drawable is
     * missing.
     */
    public Drawable getTabIcon(int index) {
        PagerAdapter adapter=getAdapter();
        if(adapter!=null) {
            // Assumes the adapter is the TabPagerAdapter installed by setupTabs.
            TabPagerAdapter ad =(TabPagerAdapter)adapter;
            final TabItem[] items = ad.tabs;
            TabItem item = items[index];
            Context context = getContext();
            Drawable normalDrawable = ContextCompat.getDrawable(context, item.iconRes);
            Drawable selectedDrawable = ContextCompat.getDrawable(context, item.selectedIconRes);
            if (normalDrawable != null && selectedDrawable != null) {
                int normalW = normalDrawable.getMinimumWidth();
                int normalH = normalDrawable.getMinimumHeight();
                int selectW = selectedDrawable.getMinimumWidth();
                int selectH = selectedDrawable.getMinimumHeight();
                normalDrawable.setBounds(0, 0, normalW, normalH);
                selectedDrawable.setBounds(0, 0, selectW, selectH);
                StateListDrawable drawable = new StateListDrawable();
                // The combined bounds average the two drawables' sizes; for example, widths of 60
                // and 66 pixels give 63.
                int boundsWidth = (normalW + selectW) / 2;
                int boundsHeight = (normalH + selectedDrawable.getIntrinsicHeight()) / 2;
                drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                drawable.addState(new int[0], normalDrawable);
                drawable.setBounds(0, 0, boundsWidth, boundsHeight);
                return drawable;
            }
        }
        return null;
    }

    public CharSequence getTabTitle(int index) {
        // Returns an empty string until setupTabs has installed an adapter.
        CharSequence result = "";
        PagerAdapter adapter = getAdapter();
        if(adapter!=null) {
            result = adapter.getPageTitle(index);
        }
        return result;
    }

    /**
     * Must run before the tab bar asks for titles, icons or restrictions. The last constructor
     * argument marks tabs that need a login, which here are tabs 1 and 3.
     */
    public void setupTabs(FragmentManager supportFragmentManager) {
        tabs[0] = new TabItem("首页", R.drawable.ic_menu_home_normal, R.drawable.ic_menu_home_selected, HomeFragment.class, false);
        tabs[1] = new TabItem("商城", R.drawable.ic_menu_mall_normal, R.drawable.ic_menu_mall_selected, MallFragment.class, true);
        tabs[2] = new TabItem("分享", R.drawable.ic_menu_share_normal, R.drawable.ic_menu_share_selected, VIPFragment.class, false);
        tabs[3] = new TabItem("购物袋", R.drawable.ic_menu_buy_normal, R.drawable.ic_menu_buy_selected, ShopBagFragment.class, true);
        tabs[4] = new TabItem("我的", R.drawable.ic_menu_my_normal, R.drawable.ic_menu_my_selected, MeFragment.class, false);
        TabPagerAdapter adapter = new TabPagerAdapter(supportFragmentManager);
        // The adapter holds the same static array, so any fragment it records is visible through
        // tabs.
        adapter.tabs = tabs;
        setAdapter(adapter);
    }

    /**
     * A non-negative Dimens.pendingIndex overrides currentIndex. After a switch, which is made
     * without animation, both values are reset to -1 so a request is applied only once.
     */
    public void applyPendingIndex(){
        if (Dimens.pendingIndex >= 0) {
            currentIndex = Dimens.pendingIndex;
        }
        if (currentIndex >= 0) {
            setCurrentItem(currentIndex,false);
            currentIndex = -1;
        }

        Dimens.pendingIndex=-1;
    }

    /**
     * Returns the tab's requiresLogin flag, or false while there is no adapter or it has no tabs.
     */
    public boolean isTabRestricted(int index) {
        boolean result=false;
        PagerAdapter adapter=getAdapter();
        if(adapter!=null&&adapter.getCount()>0) {
            TabPagerAdapter ad =(TabPagerAdapter)adapter;
            final TabItem[] items = ad.tabs;
            result=items[index].requiresLogin;
        }
        return result;
    }

    /**
     * Reaches the stored fragments directly; fragments of any other type are left alone.
     */
    public void refreshFragments() {
        for (TabItem item : tabs) {
            if (item.fragment instanceof MeFragment) {
                ((MeFragment) item.fragment).refreshIfLoaded();
            }
            else if(item.fragment instanceof HomeFragment){
                ((HomeFragment)item.fragment).refreshUnreadCount();
            }
        }
    }

    public void refreshHome() {
        ((HomeFragment)tabs[0].fragment).resetTabPosition();

    }

    /**
     * Never intercepting and never consuming touches disables swiping between tabs, while child
     * views still receive their events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    //----------------TabItem类-------------------

    public static final class TabItem {
        public final String title;
        public final int iconRes;
        public final int selectedIconRes;
        public final Class<?> fragmentClass;
        public final boolean requiresLogin;

        /**
         * TabPagerAdapter fills this when the page is created or restored.
         */
        public Fragment fragment = null;

        public TabItem(String title, int iconRes, int selectedIconRes, Class<?> fragmentClass, boolean requiresLogin) {
            this.title = title;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.fragmentClass = fragmentClass;
            this.requiresLogin = requiresLogin;
        }
    }

    //----------------TabPagerAdapter类-------------------

    public static final class TabPagerAdapter extends FragmentPagerAdapter {


        public TabItem[] tabs = null;

        public TabPagerAdapter(FragmentManager fm) {
            // Only the visible fragment reaches the resumed state; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The first call creates the fragment by reflection through its no-argument
            // constructor and stores it; if creation fails, a HomeFragment is used instead.
            TabItem item=tabs[position];
            if(item.fragment==null) {
                try {
                    item.fragment= (BaseFragment) item.fragmentClass.newInstance();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    item.fragment=new HomeFragment();
                }
            }
            return item.fragment;
        }

        /**
         * A recreated activity gets its old fragments back here without getItem, so the one handed
         * back is recorded in the TabItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return tabs[position].fragment = (Fragment) super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position].title;
        }
    }
}
