/*
 * Tests the mall tab: the type list loaded from the server, the pager that follows the chosen
 * type, the brand grid on each type page, and a retry after a failed load. mall() logs in, opens
 * tab 1 and returns its fragment from MainPagerLayout.tabs.
 */
package com.zennevel.mall.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.mall.fragment.MallFragment;
import com.zennevel.mall.mall.widget.MainPagerLayout;

import org.junit.Test;

import app.mall.adapter.ProductPagerAdapter.TypePage;

public class MallTabTest extends TabsBase {
    MallFragment mall() {
        login(PHONE);
        click(main().get().tabViews[1]);
        return (MallFragment) MainPagerLayout.tabs[1].fragment;
    }

    @Test
    public void typesLoadAndChoosingOnePagesToItsBrands() {
        MallFragment mall = mall();
        // Waits for all three types to load, after which the status view must be hidden.
        await(() -> mall.typeAdapter.getCount() == 3);
        assertEquals(View.GONE, mall.statusView.getVisibility());
        assertEquals("腕表", ((TextView) mall.typeAdapter.getView(2, null, mall.listView)).getText().toString());
        // Choosing the second type must move the pager to page 1.
        shadowOf(mall.listView).clickFirstItemContainingText("箱包");
        assertEquals(1, mall.viewPager.getCurrentItem());
        pass(100);
        // Finds the type page by the tag FragmentPagerAdapter gives its pages, built from the
        // pager id and position 1.
        TypePage page = (TypePage) mall.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        ViewGroup cells = (ViewGroup) page.brandLayout.viewPager.getChildAt(0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cells.getChildCount(); i++) {
            // The name is the second child of each brand cell. The first cell is the all-brands
            // entry, followed by the three brands.
            names.append(((TextView) ((ViewGroup) cells.getChildAt(i)).getChildAt(1)).getText()).append(' ');
        }
        assertEquals("全部 ORCHARD VELLA KESTREL ", names.toString());
        // Cell 2 is the second brand, so the intent must carry its id 22 along with type 2 and the
        // type's name.
        cells.getChildAt(2).performClick();
        assertEquals("ProductListActivity brandId=22 brandName=VELLA productTypeId=2 productTypeName=箱包", started());
    }

    @Test
    public void failureShowsInStatusViewAndIsRetried() throws Exception {
        login(PHONE);
        MainActivity main = main().get();
        // Stopping the server before the first tap makes the type request fail and show the
        // timeout text.
        server.stop();
        click(main.tabViews[1]);
        MallFragment mall = (MallFragment) MainPagerLayout.tabs[1].fragment;
        await(() -> mall.statusView.getText().toString().equals("网络超时"));
        assertEquals(View.VISIBLE, mall.statusView.getVisibility());
        assertEquals(0, mall.typeAdapter.getCount());
        // The restarted server takes a new port, so api.base is updated before the tab is left and
        // reopened to retry the load.
        server.start(0);
        System.setProperty("api.base", server.baseUrl());
        click(main.tabViews[0]);
        click(main.tabViews[1]);
        await(() -> mall.typeAdapter.getCount() == 3);
        assertEquals(View.GONE, mall.statusView.getVisibility());
    }

    @Test
    public void searchBoxAndNoticeIconOpenTheirScreens() {
        MallFragment mall = mall();
        click(mall.getView().findViewById(R.id.search_text));
        assertEquals("SearchProductActivity", started());
        click(mall.getView().findViewById(R.id.notice_image));
        assertEquals("NoticeMessageActivity", started());
    }
}
