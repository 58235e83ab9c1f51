/*
 * Pages three time slots. Each page is a fresh SlotPage fragment whose ListView gets a new
 * DiscountProductListAdapter. The page receives no position, so all three pages are built alike.
 */
package core.shop.app.mall.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseFragment;
import com.zennevel.mall.mall.adapter.DiscountProductListAdapter;

/**
 * 今日折扣：三个时间段各一页（时间段商品没有接口，列表为空）
 */
public class DiscountPagerAdapter extends FragmentPagerAdapter {

    public DiscountPagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen is moved to resumed; the others stay
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for the position. No
        // arguments are set, so the page cannot tell which slot it is.
        return new SlotPage();
    }

    /**
     * 一个时间段的折扣商品
     */
    public static class SlotPage extends BaseFragment {

        /**
         * A public no-argument constructor lets the fragment manager recreate the page after the
         * activity is rebuilt.
         */
        public SlotPage() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            return inflater.inflate(R.layout.page_discount, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle saved) {
            super.onViewCreated(view, saved);
            // The cast needs page_discount's root view to be a ListView; context is inherited from
            // BaseFragment.
            ListView listView = (ListView) view;
            listView.setAdapter(new DiscountProductListAdapter(context));
        }
    }
}
