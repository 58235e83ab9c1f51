/*
 * Drives the mall's dialog fragments inside a freshly set-up TestActivity and checks what each one
 * shows, starts and claims on the fake server. Each test builds a dialog, feeds it JSON through
 * obj or arr, shows it with show and taps views by id with click. It then compares one joined
 * string of everything seen against a single expected line, so a failure reveals all observed
 * values at once. The coupon tests rely on login leaving three pending coupons on the server user,
 * which the dialogs move into the wallet when they close.
 */
package com.zennevel.mall.parts;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.zennevel.mall.R;
import com.zennevel.mall.common.base.BaseDialog;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.enums.PayWay;
import com.zennevel.mall.mall.activity.TestActivity;
import com.zennevel.mall.mall.dialog.*;

import org.junit.Test;

import java.util.*;

import app.util.DensityUtils;
import app.util.PrefStore;

public class DialogsTest extends PartsTest {
    static final String PHONE = "13900000000";

    /**
     * Returns the same dialog so a caller can show it and read its fields in one expression; click
     * and the view lookups read getDialog(), so they must run after this.
     */
    static <D extends BaseDialog> D show(TestActivity activity, D dialog) {
        dialog.show(activity.getSupportFragmentManager());
        pass(10);
        return dialog;
    }

    static void click(BaseDialog dialog, int id) {
        // Looks the id up in the dialog's own window rather than the activity, and performClick
        // fires the listener without any touch events.
        dialog.getDialog().findViewById(id).performClick();
        pass(10);
    }

    static HomeAdvertDialog advert(TestActivity activity, String route) {
        HomeAdvertDialog dialog = new HomeAdvertDialog();
        // The tests pass a deep link, an "r:1" route and an empty route through this JSON.
        dialog.setAdvert(obj("{'image':'/images/ad1.png','route':'" + route + "'}"));
        return show(activity, dialog);
    }

    @Test
    public void advertImageTapOpensRoute() {
        TestActivity activity = host();
        String route = "shechipinapp://goods/detail?productId=1";
        HomeAdvertDialog dialog = advert(activity, route);
        ImageView image = dialog.getDialog().findViewById(R.id.advertIV);
        // Waits for the image to load before the tap, since the expected result is that tapping
        // advertIV opens the route and dismisses the dialog.
        await(() -> image.getDrawable() != null);
        click(dialog, R.id.advertIV);
        // The expected pair is the route as intent data and isAdded false.
        assertEquals(route + " false", j(started(activity).getDataString(), dialog.isAdded()));
        // Closing with closeIV, or tapping an image whose route is empty, must dismiss without
        // starting anything; the final assertNull proves neither click started an activity.
        for (int id : new int[]{R.id.closeIV, R.id.advertIV}) {
            HomeAdvertDialog other = advert(activity, id == R.id.closeIV ? "r:1" : "");
            click(other, id);
            assertFalse(other.isAdded());
        }
        assertNull(started(activity));
    }

    @Test
    public void giftBagClosesByButtonAndClaims() {
        login(PHONE);
        // The claim check below expects all three pending coupons to move into the wallet.
        assertEquals(3, server.userByPhone(PHONE).pendingCoupons.size());
        NewUserGiftBag bag = show(host(), new NewUserGiftBag());
        // Back press must leave the gift bag showing; only closeButton dismisses it, and the claim
        // is polled with await rather than checked at once.
        bag.getDialog().onBackPressed();
        pass(10);
        assertTrue(bag.getDialog().isShowing());
        click(bag, R.id.closeButton);
        assertFalse(bag.isAdded());
        await(() -> server.userByPhone(PHONE).pendingCoupons.isEmpty());
        assertEquals(3, server.userByPhone(PHONE).wallet.size());
    }

    static NewSentCoupons sent(String coupons) {
        NewSentCoupons dialog = new NewSentCoupons();
        dialog.setCoupons(arr(coupons));
        return show(host(), dialog);
    }

    /** Name, text, price, then discount and cash backgrounds. */
    static String cell(NewSentCoupons dialog, int i) {
        GridView grid = dialog.getDialog().findViewById(R.id.gridView);
        View c = grid.getAdapter().getView(i, null, grid);
        return j(c.findViewById(R.id.nameView), c.findViewById(R.id.titleView), c.findViewById(R.id.priceView),
                vis(c.findViewById(R.id.discountBg), c.findViewById(R.id.cashBg)), "");
    }

    static int cells(NewSentCoupons dialog) {
        return ((GridView) dialog.getDialog().findViewById(R.id.gridView)).getAdapter().getCount();
    }

    @Test
    public void sentCouponsExpandAndClaim() {
        login(PHONE);
        NewSentCoupons dialog = sent(PrefStore.getString(app(), "new.user.coupon.properties"));
        // Before expanding, the grid shows 2 cells and the first is a discount coupon with only
        // the discount background visible (VG).
        String seen = j(cells(dialog), cell(dialog, 0));
        int height = dialog.gridContainer.getLayoutParams().height;
        // This first close tap expands rather than dismisses: 3 cells afterwards, close button,
        // footer and hint all gone (GGG), dialog still added and grid height unchanged.
        click(dialog, R.id.closeButton);
        assertEquals("2 新人折扣券 全场通用 8.5折 VG 3 GGG true", j(seen + cells(dialog), vis(dialog.closeButton, dialog.footerView, dialog.hintView), dialog.isAdded()));
        assertEquals(height, dialog.gridContainer.getLayoutParams().height);
        // Dismissing is what claims: pending empties and the wallet reaches three.
        dialog.dismiss();
        await(() -> server.userByPhone(PHONE).pendingCoupons.isEmpty());
        assertEquals(3, server.userByPhone(PHONE).wallet.size());
    }

    @Test
    public void sentCouponsPadCloseAndHeight() {
        // One coupon still yields a blank second cell (all empty, GG), so the grid is padded. Type
        // 2 shows its text in the price slot on the discount background (VG), and cash type 3
        // shows ¥20 on the cash background (GV).
        NewSentCoupons one = sent("[{'couponId':7,'type':2}]");
        String seen = cell(one, 0) + cell(one, 1);
        click(one, R.id.closeButton);
        NewSentCoupons five = sent("[{'type':3,'cashAmount':20},{},{},{},{}]");
        seen += cell(five, 0);
        click(five, R.id.closeButton);
        assertEquals("  包邮券 VG    GG   ¥20 GV false 5", j(seen + one.isAdded(), cells(five)));
        // Five coupons give five cells and a grid height of 413 dp.
        assertEquals(DensityUtils.dpToPx(five.context, 413), five.gridContainer.getLayoutParams().height);
    }

    static PayMenu payMenu(TestActivity activity, String payTypes, List<PayWay> paid) {
        PayMenu menu = new PayMenu();
        // The discount scales this base: 0.9 gives 17.91 and 0.5 gives 9.95.
        menu.setAmount(19.9);
        menu.setPayTypes(arr(payTypes));
        menu.setListener((way, position) -> paid.add(way));
        return show(activity, menu);
    }

    @Test
    public void payMenuPaysChosenWay() {
        List<PayWay> paid = new ArrayList<>();
        PayMenu menu = payMenu(host(), "[{'payType':1,'discount':0.9,'content':'9折'}]", paid);
        // aliPayOption starts checked; the payType 1 entry labels wxPayOption, and choosing it
        // rewrites the amount from ¥19.9 to ¥17.91.
        String seen = j(menu.aliPayOption.isChecked(), menu.aliPayOption, menu.amountView, menu.wxPayOption);
        click(menu, R.id.wxPayOption);
        seen += j("", menu.wxPayOption.isChecked(), menu.aliPayOption.isChecked(), menu.amountView);
        // Paying reports WXPay to the listener and dismisses the menu.
        click(menu, R.id.payButton);
        assertEquals("true 支付宝 ¥19.9 微信（9折） true false ¥17.91 [WXPay] false", j(seen, paid, menu.isAdded()));
    }

    @Test
    public void payMenuHidesWxAndAsksOnCancel() {
        TestActivity activity = host();
        List<PayWay> paid = new ArrayList<>();
        PayMenu plain = payMenu(activity, "[]", paid);
        // An entry with discount 0 hides wxPayOption just as an empty list does (GG); payType 2
        // labels aliPayOption instead and halves 19.9 to 9.95.
        PayMenu noDiscount = payMenu(activity, "[{'payType':1,'discount':0,'content':'x'}]", paid);
        PayMenu ali = payMenu(activity, "[{'payType':2,'discount':0.5,'content':'半价'}]", paid);
        String seen = j(vis(plain.wxPayOption, noDiscount.wxPayOption), ali.aliPayOption, ali.amountView);
        // Cancel opens cancelAlert instead of dismissing; alert_cancel closes the menu without
        // paying, while alert_confirm on the ali menu pays with the checked way, so paid holds
        // only AliPay.
        click(plain, R.id.cancelButton);
        Alert alert = plain.cancelAlert;
        seen += j("", alert.messageView, alert.cancelView, alert.confirmView);
        click(alert, R.id.alert_cancel);
        click(ali, R.id.cancelButton);
        click(ali.cancelAlert, R.id.alert_confirm);
        assertEquals("GG 支付宝（半价） ¥9.95 确认放弃本次付款？ 狠心离开 继续支付 false false [AliPay]", j(seen, plain.isAdded(), ali.isAdded(), paid));
    }
}
