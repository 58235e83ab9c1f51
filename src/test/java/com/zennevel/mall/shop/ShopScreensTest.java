/*
 * Robolectric tests that drive the discount session screen, the payment-success screen and the
 * address chooser against the test server inherited from ShopTest. They check view text, colours
 * and visibility, and the intents each screen starts. The helper started pops the next intent
 * recorded by the activity's shadow, so each call sees only launches made since the previous call.
 * Tests that need an empty or failing server stop it before building the activity.
 */
package com.zennevel.mall.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.ShopTest;
import com.zennevel.mall.entity.Address;
import com.zennevel.mall.mall.activity.AddressChooseActivity;
import com.zennevel.mall.mall.activity.DiscountProductActivity;
import com.zennevel.mall.mall.activity.PaySuccessActivity;
import com.zennevel.mall.mall.activity.ProductDetailActivity;
import com.zennevel.mall.mall.widget.DiscountProductTabLayout;
import com.zennevel.mall.mall.widget.ProductListItemLayout;
import com.zennevel.mall.order.activity.OrderDetailActivity;
import com.zennevel.mall.order.activity.OrderListActivity;
import com.zennevel.mall.setting.activity.AddressEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShopScreensTest extends ShopTest {

    /**
     * Casts the found view to TextView, so a missing id or a non-text view fails with an exception
     * rather than an assertion.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    // ---- 6. today's discount ----

    static DiscountProductTabLayout.Item tab(DiscountProductActivity a, int i) {
        // Tabs are read as direct children of tabLayout in position order, so tab i lines up with
        // pager page i.
        return (DiscountProductTabLayout.Item) a.tabLayout.getChildAt(i);
    }

    /**
     * Checks only the first three tabs: the selected one must have text colour 0xffffffff and the
     * others 0xff999999.
     */
    static void assertSelected(DiscountProductActivity a, int index) {
        for (int i = 0; i < 3; i++) {
            assertEquals(i == index ? 0xffffffff : 0xff999999, tab(a, i).timeView.getCurrentTextColor());
        }
    }

    @Test
    public void discountTabsShowSessionsAndFollowThePager() {
        long now = System.currentTimeMillis();
        DiscountProductActivity a = Robolectric.buildActivity(DiscountProductActivity.class).setup().get();
        // Waits until the middle tab has a time, which happens once the session request has come
        // back.
        await(() -> !tab(a, 1).timeView.getText().toString().isEmpty());
        assertEquals("已结束", tab(a, 0).contentView.getText().toString());
        assertEquals("抢购中", tab(a, 1).contentView.getText().toString());
        assertEquals("即将开始", tab(a, 2).contentView.getText().toString());
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // The running session is expected to have started 1,800,000 ms (30 minutes) before the
        // test. Also accepting the format of 1,830,000 ms earlier keeps the check from failing
        // when the two clocks fall on either side of a minute boundary.
        assertTrue(Arrays.asList(hm.format(new Date(now - 1830000)), hm.format(new Date(now - 1800000)))
                .contains(tab(a, 1).timeView.getText().toString()));
        // Once sessions are loaded, the pager opens on the running session at index 1.
        assertEquals(1, a.viewPager.getCurrentItem());
        assertSelected(a, 1);

        // A tab click moves the pager, and the setCurrentItem call below moves the highlight, so
        // the link is checked in both directions.
        tab(a, 0).performClick();
        pass(0);
        assertEquals(0, a.viewPager.getCurrentItem());
        assertSelected(a, 0);
        a.viewPager.setCurrentItem(2);
        pass(0);
        assertSelected(a, 2);

        server.stop(); // no sessions: the pager still moves the tabs
        DiscountProductActivity b = Robolectric.buildActivity(DiscountProductActivity.class).setup().get();
        // With no sessions loaded, tab 2 still takes the selected colour after the pager moves.
        b.viewPager.setCurrentItem(2);
        pass(0);
        assertEquals(0xffffffff, tab(b, 2).timeView.getCurrentTextColor());
    }

    // ---- 7. pay success ----

    static final String PRODUCTS = "[{\"id\":1,\"title\":\"双排扣羊毛大衣\",\"icon\":\"/images/p1.png\",\"sales\":128,\"cheapPrice\":1299},"
            + "{\"id\":2,\"title\":\"真皮手提包\",\"icon\":\"/images/p2.png\",\"sales\":56,\"cheapPrice\":2599,\"minNewPrice\":1999}]";

    /**
     * Passes the product JSON as UTF-8 bytes under "products" and order id 77, and setup runs the
     * activity through to resumed.
     */
    ActivityController<PaySuccessActivity> paySuccess() {
        Intent intent = new Intent(app(), PaySuccessActivity.class)
                .putExtra("products", PRODUCTS.getBytes(StandardCharsets.UTF_8)).putExtra("orderId", 77);
        return Robolectric.buildActivity(PaySuccessActivity.class, intent).setup();
    }

    @Test
    public void paySuccessShowsProductsAndKeepShoppingGoesHome() {
        // Main is moved to tab 3 and paused first, so its later resume can show that keep-shopping
        // sent it back to tab 0.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().pager.setCurrentItem(3, false);
        main.pause();
        PaySuccessActivity a = paySuccess().get();
        RecyclerView list = a.productList;
        assertEquals(2, list.getAdapter().getItemCount());
        ProductListItemLayout second = (ProductListItemLayout) list.getChildAt(1);
        assertEquals("真皮手提包", second.titleView.getText().toString());
        // The second product has both cheapPrice 2599 and minNewPrice 1999, and the price shown
        // must be 1999.
        assertEquals("¥1999", second.priceView.getText().toString());
        assertEquals("销量 56", second.salesView.getText().toString());
        // The click goes to the item's first child, and the detail intent must carry product id 2
        // from the JSON.
        second.getChildAt(0).performClick();
        Intent detail = started(a);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));

        tap(a, R.id.keep_buy);
        assertTrue(a.isFinishing());
        // The home tab is expected to be selected only once main resumes after the pay screen has
        // finished.
        main.resume();
        assertEquals(0, main.get().pager.getCurrentItem());
        assertTrue(main.get().tabViews[0].isSelected());
    }

    @Test
    public void paySuccessOpensOrderAndBackOpensOrderList() {
        PaySuccessActivity a = paySuccess().get();
        tap(a, R.id.look_order);
        Intent order = started(a);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(77, order.getIntExtra("id", 0));

        // Builds a fresh activity because the first one has already launched the order screen.
        a = paySuccess().get();
        // Back must open the order list with state 2 and also finish the screen.
        a.onBackPressed();
        Intent list = started(a);
        assertEquals(OrderListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("state", 0));
        assertTrue(a.isFinishing());
    }

    // ---- 8. choose address ----

    AddressChooseActivity chooser(Intent intent) {
        AddressChooseActivity a = Robolectric.buildActivity(AddressChooseActivity.class, intent).setup().get();
        // Stops waiting when the list is visible or when the status message no longer starts with
        // the loading prefix, so both the success path and the failure path end the wait.
        await(() -> a.findViewById(R.id.list_view).getVisibility() == View.VISIBLE
                || !text(a.getWindow().getDecorView(), R.id.status_message).startsWith("努力"));
        return a;
    }

    @Test
    public void chooseAddressReturnsThePickedOne() {
        login("13800000000");
        Map<String, Object> second = new LinkedHashMap<>();
        second.put("id", 2);
        second.put("name", "李四");
        second.put("phone", "13800000001");
        second.put("address", "北京市朝阳区建国路1号");
        // Adds a second address to user 1001 while holding the server's lock. The user already
        // holds address id 1, which checkedId refers to.
        synchronized (server) {
            server.user(1001).addresses.add(second);
        }
        AddressChooseActivity a = chooser(new Intent(app(), AddressChooseActivity.class).putExtra("checkedId", 1));
        ListView list = a.findViewById(R.id.list_view);
        // Runs queued work so the adapter's rows exist as child views before they are counted.
        pass(0);
        assertEquals(2, list.getChildCount());
        assertEquals("张三", text(list.getChildAt(0), R.id.address_name));
        // Only the row whose id matches checkedId 1 shows its check mark. The other row hides it
        // with INVISIBLE, which keeps its space.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.address_check).getVisibility());
        assertEquals("北京市朝阳区建国路1号", text(list.getChildAt(1), R.id.address_text));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.address_check).getVisibility());

        // Picking row 1 must return RESULT_OK with that Address as a serializable extra and finish
        // the chooser.
        shadowOf(list).performItemClick(1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Address picked = (Address) shadowOf(a).getResultIntent().getSerializableExtra("address");
        assertEquals(2, picked.getId());
        assertEquals("李四", picked.getName());
    }

    @Test
    public void addAddressAndFailedList() {
        // With no login the list request fails. Because of isAdd, the chooser opens the address
        // editor by itself as soon as it starts.
        AddressChooseActivity a = chooser(new Intent(app(), AddressChooseActivity.class).putExtra("isAdd", true));
        assertEquals(AddressEditActivity.class.getName(), started(a).getComponent().getClassName());
        View root = a.getWindow().getDecorView();
        assertEquals("收货地址加载失败", text(root, R.id.status_title));
        assertEquals("请先登录", text(root, R.id.status_message));
        // On failure the list is removed with GONE, and the status title and message take its
        // place.
        assertEquals(View.GONE, a.findViewById(R.id.list_view).getVisibility());

        assertEquals("添加收货地址", a.addButton.getText().toString());
        tap(a, R.id.add_address);
        assertEquals(AddressEditActivity.class.getName(), started(a).getComponent().getClassName());
    }
}
