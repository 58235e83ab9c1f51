/*
 * Drives ProductDetailActivity against the test server. It checks how product data and comments
 * are shown, opening by id and by deep link, flash-sale countdown states, the collect and
 * price-alert toggles, and the color and size dialog for cart and buy-now. It also covers WeChat
 * sharing, the shop-bag button and the header that follows scrolling. open() keeps the latest
 * controller in detail, so a test can pause and resume that screen around login. The helpers wrap
 * clicks with pass() and look dialogs up by their class-name tag.
 */
package com.zennevel.mall.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zennevel.mall.MainActivity;
import com.zennevel.mall.R;
import com.zennevel.mall.ShopTest;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.common.dialog.ShareDialog;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.activity.ProductDetailActivity;
import com.zennevel.mall.mall.dialog.ColorDialog;
import com.zennevel.mall.mall.widget.EditNum;
import com.zennevel.mall.mall.widget.MainPagerLayout;
import com.zennevel.mall.order.activity.ConfirmOrderActivity;
import com.zennevel.mall.setting.activity.LoginActivity;
import com.zennevel.mall.wxapi.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.CartTracker;
import app.cache.UserDataStore;
import app.lib.core.base.config.Dimens;
import app.util.PrefStore;

public class ProductDetailTest extends ShopTest {
    static final String PHONE = "13800000000";
    /**
     * Controller of the detail screen opened last; the collect test pauses and resumes it so the
     * screen reloads after login.
     */
    ActivityController<ProductDetailActivity> detail;

    ProductDetailActivity open(Intent intent) {
        detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        ProductDetailActivity a = detail.get();
        // Done when detailData is set, or on failure, when the scroll view is hidden and the
        // status no longer starts with the loading text "努力".
        await(() -> a.detailData != null || a.scrollView.getVisibility() == View.GONE && !text(a, R.id.status_message).startsWith("努力"));
        return a;
    }

    ProductDetailActivity open(int id) {
        return open(new Intent(app(), ProductDetailActivity.class).putExtra("id", id));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void click(View v) {
        // Waits 600 ms before clicking and then runs pending work, so clicks within one test are
        // spaced apart and their effects have landed.
        pass(600);
        v.performClick();
        pass(0);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(ProductDetailActivity a, Class<T> type) {
        // Dialogs are added with their class name as tag; pass(0) first runs any pending fragment
        // transaction.
        pass(0);
        return (T) a.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * Returns null when nothing was started, which tests use to assert that a tap was refused.
     */
    static String next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // ---- 1. product detail ----

    @Test
    public void detailShowsProductOpenedByIdAndByDeepLink() {
        ProductDetailActivity a = open(1);
        assertEquals("双排扣羊毛大衣", a.titleView.getText().toString());
        assertEquals("销量 128", a.salesView.getText().toString());
        assertEquals(View.VISIBLE, a.subTitleView.getVisibility());
        assertEquals("经典廓形 100%羊毛", a.subTitleView.getText().toString());
        assertEquals(2, a.imagePager.adapter.getCount());
        assertEquals("1/2", a.imagePager.indicatorView.getText().toString());
        assertTrue(shadowOf(a.webView).getLastLoadDataWithBaseURL().data.contains("产地：意大利"));
        // The price line shows the current price, two spaces, then the original price.
        assertEquals("¥1299  ¥1899", text(a, R.id.text_price));
        assertEquals("用户评价（2）", a.commentTitle.getText().toString());
        assertEquals(2, a.commentList.getChildCount());
        // The first comment has pictures and shows image2; the second has none and hides it.
        View withPicture = a.commentList.getChildAt(0), plain = a.commentList.getChildAt(1);
        assertEquals("小明", text(withPicture.findViewById(R.id.name)));
        assertEquals(View.VISIBLE, withPicture.findViewById(R.id.image2).getVisibility());
        assertEquals("物流很快。", text(plain.findViewById(R.id.content)));
        assertEquals(View.GONE, plain.findViewById(R.id.image2).getVisibility());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("shechipinapp://goods/detail?productId=2"));
        // The goods deep link must resolve to this activity through the manifest, and productId
        // selects the product.
        assertEquals(ProductDetailActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        a = open(link);
        assertEquals("真皮手提包", a.titleView.getText().toString());
    }

    @Test
    public void emptySubtitleNewUserPriceAndFailedLoad() {
        ProductDetailActivity a = open(2);
        // Product 2 has an empty subtitle, which is hidden, shows the new-user badge and has no
        // flash sale.
        assertEquals(View.GONE, a.subTitleView.getVisibility());
        assertEquals("¥1999  ¥2599", text(a, R.id.text_price));
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_new).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_flash_sale).getVisibility());

        // A missing product shows the server's message and hides the content.
        a = open(99);
        assertEquals("商品不存在", text(a, R.id.status_message));
        assertEquals(View.GONE, a.scrollView.getVisibility());
    }

    static int secondsLeft(TextView status) {
        // Parses the second status line as HH:MM:SS into seconds; for example "01:25:30" gives
        // 3600 + 1500 + 30 = 5130.
        String[] t = status.getText().toString().split("\n")[1].split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    @Test
    public void flashSaleStatusAndCountdown() {
        ProductDetailActivity a = open(4);
        TextView status = a.priceLayout.findViewById(R.id.text_status);
        // Product 4 is in a running flash sale, so the normal price block is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.layout_normal_price).getVisibility());
        assertEquals("¥299", text(a, R.id.text_cheap_price));
        pass(1000);
        // The status counts down to the end with roughly an hour and twenty-some minutes left, and
        // one second later the count is exactly one lower.
        assertTrue(status.getText().toString().startsWith("距离结束\n01:2"));
        int left = secondsLeft(status);
        pass(1000);
        assertEquals(left - 1, secondsLeft(status));

        JSONObject data = a.detailData;
        JSONArray colors = data.getJSONObject("product").getJSONArray("colorList");
        // With zero stock on the first color and size, the status turns to sold out but the
        // countdown goes on.
        colors.getJSONObject(0).getJSONArray("colorSizeList").getJSONObject(0).put("stock", 0);
        a.priceLayout.bindProduct(data);
        pass(1000);
        assertTrue(status.getText().toString().startsWith("商品已抢光\n01:2"));
        left = secondsLeft(status);
        pass(1000);
        // Rebinding must replace the old timer rather than add one; two timers would drop two
        // seconds per second.
        assertEquals("one timer after rebinding", left - 1, secondsLeft(status));
        // Type 0 is a normal product, and binding it removes the timer.
        data.getJSONObject("product").put("type", 0);
        a.priceLayout.bindProduct(data);
        assertNull("normal price: no countdown", a.priceLayout.countDownTimer);

        // Product 5 has not started yet, so the status counts toward the start.
        a = open(5);
        pass(1000);
        assertTrue(text(a, R.id.text_status).startsWith("距离开始\n01:5"));

        // Product 3 has ended: a status text with no countdown, and both bottom buttons disabled.
        a = open(3);
        pass(2000);
        assertEquals("活动已结束", text(a, R.id.text_status));
        assertFalse(a.bottomButtons.addToCartView.isEnabled());
        assertFalse(a.bottomButtons.buyNowView.isEnabled());
        assertNull("ended: no countdown", a.priceLayout.countDownTimer);
    }

    @Test
    public void saleEndStopsCountdownOnceAndReloads() {
        ProductDetailActivity a = open(4);
        JSONObject data = a.detailData;
        // An end time 2 s after the server's now expires during pass(2000) and triggers a reload,
        // which brings fresh detailData with the seeded end time.
        data.getJSONObject("product").put("endTime", data.getLong("nowTime") + 2000);
        a.priceLayout.bindProduct(data);
        pass(2000);
        await(() -> a.detailData != data);
        pass(1000);
        assertTrue(text(a, R.id.text_status).startsWith("距离结束\n01:2"));
        int[] told = {0};
        // Rebinding the stale data again: across 5 s the listener is told exactly once, and the
        // timer is cleared.
        a.priceLayout.setActionListener((s, p) -> told[0]++);
        a.priceLayout.bindProduct(data);
        pass(5000);
        assertEquals(1, told[0]);
        assertNull(a.priceLayout.countDownTimer);
    }

    // ---- 2. collect and price alert ----

    @Test
    public void collectAndPriceAlertFlipTheFlag() {
        ProductDetailActivity a = open(2);
        // Collecting while logged out goes to login; after login, resuming reloads the product as
        // already collected, and the stored notice amount becomes 2.
        tap(a, R.id.collect);
        assertEquals(LoginActivity.class.getName(), next(a));
        detail.pause();
        login(PHONE);
        detail.resume();
        await(() -> UserDataStore.loadUser(app()).getNoticeAmount() == 2 && text(a, R.id.collect).equals("已收藏"));

        // Collect and price alert flip one shared flag: taps go uncollect, alert on, alert off,
        // collect, so the odd steps (i = 1, 3) leave it on, and the server list, the label and the
        // icon all follow.
        int[] buttons = {R.id.collect, R.id.image_lower_price, R.id.image_lower_price, R.id.collect};
        String[] toasts = {"取消收藏成功", "已加入降价通知", "已取消降价通知", "收藏成功"};
        ImageView lowerPrice = a.findViewById(R.id.image_lower_price);
        for (int i = 0; i < 4; i++) {
            tap(a, buttons[i]);
            String toast = toasts[i];
            await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            boolean on = i % 2 == 1;
            assertEquals(on, server.collected(1001).contains(2));
            assertEquals(on ? "已收藏" : "收藏", text(a, R.id.collect));
            assertEquals(on ? R.drawable.ic_lower_price_selected : R.drawable.ic_lower_price,
                    shadowOf(lowerPrice.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void collectRefusalShowsErrorAlert() {
        login(PHONE);
        ProductDetailActivity a = open(99);
        // After a failed load, chat and buy-now do nothing, while collect still asks the server
        // and shows its refusal as an Error alert, leaving the label unchanged.
        tap(a, R.id.chat);
        tap(a, R.id.buyNow);
        assertNull(next(a));
        assertNull(dialog(a, ColorDialog.class));
        tap(a, R.id.collect);
        await(() -> dialog(a, Alert.class) != null);
        Alert alert = dialog(a, Alert.class);
        assertEquals(Alert.Model.Error, alert.model);
        assertEquals("商品不存在", alert.messageView.getText().toString());
        assertEquals("收藏", text(a, R.id.collect));
    }

    // ---- 3. add to cart and buy now ----

    @Test
    public void addToCartThroughColorDialog() {
        login(PHONE);
        ProductDetailActivity a = open(1);
        tap(a, R.id.addToCart);
        ColorDialog d = dialog(a, ColorDialog.class);
        // Colors and sizes come from the product data, and the confirm label depends on which
        // button opened the dialog.
        assertEquals("黑色", text(d.colorLayout.container.getChildAt(0)));
        assertEquals("驼色", text(d.colorLayout.container.getChildAt(1)));
        assertEquals("M", text(d.sizeContainer.getChildAt(1)));
        assertEquals("加入购物袋", text(d.confirmView));
        // Picking M shows its stock of 2; confirming adds colorSizeId 102 with quantity 1 and
        // updates the badge, the stored cart amount and the CartTracker key.
        click(d.sizeContainer.getChildAt(1));
        assertEquals("库存2件", text(d.stockView));
        click(d.confirmView);
        await(() -> a.bottomButtons.countView.getVisibility() == View.VISIBLE);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(102, server.cart(1001).get(0).colorSizeId);
        assertEquals(1, server.cart(1001).get(0).num);
        assertEquals("1", a.bottomButtons.countView.getText().toString());
        assertEquals(1, UserDataStore.loadUser(app()).getShopCartAmount());
        assertEquals("[\"102\"]", PrefStore.getString(app(), CartTracker.KEY));
    }

    static void touch(EditNum num, boolean add) {
        // A touch at the right edge of EditNum increments and one at x = 0 decrements; down and up
        // land on the same point.
        float x = add ? num.getWidth() - 1 : 0;
        num.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        num.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void colorDialogKeepsChoiceWithinStock() {
        login(PHONE);
        ProductDetailActivity a = open(1);
        tap(a, R.id.addToCart);
        ColorDialog d = dialog(a, ColorDialog.class);
        // With two sizes in stock, none is preselected and confirm stays off; numView needs a
        // width for touch() to find its right edge.
        assertFalse("two sizes in stock: none chosen", d.confirmView.isEnabled());
        assertTrue(d.numView.getWidth() > 0);
        click(d.sizeContainer.getChildAt(0));
        // Six increments stop at 5 on the first size; switching to M with stock 2 clamps to 2, and
        // decrements stop at 1.
        for (int i = 0; i < 6; i++) touch(d.numView, true);
        assertEquals(5, d.numView.getCount());
        click(d.sizeContainer.getChildAt(1));
        assertEquals(2, d.numView.getCount());
        for (int i = 0; i < 3; i++) touch(d.numView, false);
        assertEquals(1, d.numView.getCount());

        // The second color has no stock: a shortage message, sizes disabled and confirm off.
        click(d.colorLayout.container.getChildAt(1));
        assertEquals("该颜色暂时缺货", text(d.stockView));
        assertFalse(d.sizeContainer.getChildAt(0).isEnabled());
        assertFalse(d.confirmView.isEnabled());
    }

    @Test
    public void stockRefusalAndBuyNow() {
        login(PHONE);
        ProductDetailActivity a = open(1);
        // Adds M twice with quantity 2 each; the first fills the stock of 2, so the second is
        // refused with an Alert and the cart stays at 2.
        for (int n = 0; n < 2; n++) {
            tap(a, R.id.addToCart);
            ColorDialog d = dialog(a, ColorDialog.class);
            click(d.sizeContainer.getChildAt(1));
            touch(d.numView, true);
            click(d.confirmView);
            if (n == 0) await(() -> a.bottomButtons.countView.getVisibility() == View.VISIBLE);
        }
        await(() -> dialog(a, Alert.class) != null);
        assertEquals("库存不足", dialog(a, Alert.class).messageView.getText().toString());
        assertEquals(2, server.cart(1001).get(0).num);

        // For product 2, confirm works without picking a size, and buy-now opens
        // ConfirmOrderActivity with "id:quantity", type and brandId.
        ProductDetailActivity b = open(2);
        tap(b, R.id.buyNow);
        ColorDialog d = dialog(b, ColorDialog.class);
        assertEquals("立即购买", text(d.confirmView));
        click(d.confirmView);
        Intent order = shadowOf(b).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("201:1", order.getStringExtra("idAndNos"));
        assertEquals(1, order.getIntExtra("type", 0));
        assertEquals(21, order.getIntExtra("brandId", 0));
    }

    // ---- 4. share, chat, bag ----

    @Test
    public void shareHandsWebPageToWeChat() {
        List<BaseReq> sent = new ArrayList<>();
        // A dynamic proxy replaces the WeChat API and records every sendReq; other methods return
        // 0 or false for int and boolean, because a null for a primitive return would fail on
        // unboxing.
        Platform.getInstance().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, args) -> {
                    if (m.getName().equals("sendReq")) return sent.add((BaseReq) args[0]);
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
        ProductDetailActivity a = open(1);
        // First share to a chat session, then to the timeline; each waits because the request is
        // sent asynchronously.
        for (int entry = 0; entry < 2; entry++) {
            tap(a, R.id.share);
            ShareDialog d = dialog(a, ShareDialog.class);
            click(entry == 0 ? d.sessionView : d.timelineView);
            int count = entry + 1;
            await(() -> sent.size() == count);
        }
        SendMessageToWX.Req session = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(1)).scene);
        assertEquals("示例店铺", session.message.title);
        assertEquals("双排扣羊毛大衣", session.message.description);
        assertTrue(session.message.thumbData.length > 0);
        assertTrue(((WXWebpageObject) session.message.mediaObject).webpageUrl
                .startsWith("http://203.0.113.10/shop/web-view/productDetail.html?productId=1&route="));

        // A simulated OK response through Platform.onResp must produce the success toast.
        BaseResp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        Platform.getInstance().onResp(ok);
        pass(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bagButtonLandsOnShopBagTab() {
        login(PHONE);
        // With the tabs cleared the bag button starts MainActivity; once a main screen exists, the
        // button finishes the detail screen and main lands on tab 3 when resumed.
        Arrays.fill(MainPagerLayout.tabs, null); // no main screen yet: the splash advert opened the product
        ProductDetailActivity first = open(1);
        tap(first, R.id.shopBag);
        assertEquals(MainActivity.class.getName(), next(first));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        ProductDetailActivity a = open(1);
        tap(a, R.id.shopBag);
        assertTrue(a.isFinishing());
        main.resume();
        assertEquals(3, main.get().pager.getCurrentItem());
        assertTrue(main.get().tabViews[3].isSelected());
    }

    // ---- 5. scrolling ----

    static void frame(ProductDetailActivity a) {
        // Gives the smooth scroll time to advance before the manual computeScroll applies it.
        pass(300);
        a.scrollView.computeScroll(); // what a drawn frame does; Robolectric draws none
    }

    @Test
    public void scrollFadesHeaderAndTabsJumpToSections() {
        ProductDetailActivity a = open(1);
        a.webView.getLayoutParams().height = 3000; // the loaded page; Robolectric does not place a WebView
        a.webView.requestLayout();
        pass(0);
        View page = a.scrollView.getChildAt(0);
        // Bounds are set by hand so that the web view's top is the page height minus 3000.
        a.webView.setBottom(page.getHeight());
        a.webView.setTop(page.getHeight() - 3000);
        // The header fades over 250dp of scroll: alpha is scrollY / fade, so it is 0.5 at fade / 2
        // and 1 past fade.
        int fade = Math.round(250 * a.getResources().getDisplayMetrics().density);
        a.scrollView.scrollTo(0, fade / 2);
        assertEquals(0.5f, a.header.getAlpha(), 0.01f);
        a.scrollView.scrollTo(0, fade + 10);
        assertEquals(1f, a.header.getAlpha(), 0f);
        assertEquals(0, a.header.getPosition());
        // The section tab changes once the scroll reaches a section's top minus the title bar
        // height: 0 at the top, 1 at the comments, 2 at the details.
        int comments = a.commentContainer.getTop() - Dimens.titleBarHeight, details = a.webView.getTop() - Dimens.titleBarHeight;
        a.scrollView.scrollTo(0, comments);
        assertEquals(1, a.header.getPosition());
        assertTrue(a.header.tabs[1].isSelected());
        a.scrollView.scrollTo(0, details);
        assertEquals(2, a.header.getPosition());
        a.scrollView.scrollTo(0, 0);
        assertEquals(0, a.header.getPosition());
        assertEquals(0f, a.header.getAlpha(), 0f);

        // Tapping a tab scrolls smoothly to the same offsets and updates the header position.
        tap(a, R.id.gotoComment);
        frame(a);
        assertEquals(comments, a.scrollView.getScrollY());
        assertEquals(1, a.header.getPosition());
        tap(a, R.id.gotoGoods);
        frame(a);
        assertEquals(details, a.scrollView.getScrollY());
        tap(a, R.id.gotoTop);
        frame(a);
        assertEquals(0, a.scrollView.getScrollY());
        assertEquals(0, a.header.getPosition());
    }
}
