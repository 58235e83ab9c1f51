/*
 * Builds the three coupon tabs from two parallel arrays. FLAGS selects each page's list and TITLES
 * its tab label, so both arrays must keep the same length and order.
 */
package app.core.base.setting.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zennevel.mall.enums.CouponFlag;
import com.zennevel.mall.setting.fragment.CouponListFragment;

/**
 * 优惠券：未使用、已使用、已失效（每页首次显示时加载）
 */
public class CouponPagerAdapter extends FragmentPagerAdapter {

    public static final CouponFlag[] FLAGS = {CouponFlag.Normal, CouponFlag.Used, CouponFlag.Fail};
    public static final String[] TITLES = {"未使用", "已使用", "已失效"};

    public CouponPagerAdapter(FragmentManager fm) {
        // Off-screen pages are held below RESUMED, so work done in onResume runs only for the
        // visible tab.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return FLAGS.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment cached for the position, so
        // a new page is not built on every swipe.
        return new CouponListFragment(FLAGS[position]);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
