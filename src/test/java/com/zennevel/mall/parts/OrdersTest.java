/*
 * Checks the order and discount list widgets. Each test places one widget in a fresh host via
 * view, binds single-quoted JSON and collects texts, V/G visibility letters and drawable names
 * into one string compared with a single expected line. The discount adapter pins its clock with
 * setCurrentTime(200), so start and end times decide each row's sale state. The order widgets are
 * driven by status codes and by per-item unit counts (num, onServeAmount, serveSuccessAmount,
 * serveFailAmount).
 */
package com.zennevel.mall.parts;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.zennevel.mall.R;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.mall.adapter.DiscountProductListAdapter;
import com.zennevel.mall.mall.adapter.DiscountProductListAdapter.ViewHolder;
import com.zennevel.mall.order.widget.*;
import com.zennevel.mall.order.widget.OrderDetailColorListView.Item;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.*;

public class OrdersTest extends PartsTest {
    static String progress(ViewHolder h) {
        // Bar and sales-text visibility, then progress over max; sales 30 with stocks 10 reads
        // 30/40.
        return vis(h.progress, h.salesText) + " " + h.progress.getProgress() + "/" + h.progress.getMax();
    }

    static DiscountProductListAdapter discounts(View host, String items) {
        DiscountProductListAdapter adapter = new DiscountProductListAdapter(host.getContext());
        // Time 200 lies inside the first row's 100–300 window, so that row is on sale.
        adapter.setCurrentTime(200);
        adapter.setData(arr(items), true);
        return adapter;
    }

    @Test
    public void discountRowAndOpen() {
        ListView list = view(ListView.class);
        DiscountProductListAdapter adapter = discounts(list, "[{'id':4,'title':'T4','cheapPrice':99,'minFormerPrice':199.5,"
                + "'startTime':100,'endTime':300,'stocks':10,'sales':30,'secKillProgress':0.75}]");
        List<JSONObject> picked = new ArrayList<>();
        adapter.setClickListener((item, position) -> picked.add(item));
        list.setAdapter(adapter);
        pass(10);
        View row = list.getChildAt(0);
        ViewHolder h = (ViewHolder) row.getTag();
        // The drawable entry name past a fixed 30-character prefix gives the action state, here
        // buy; secKillProgress 0.75 shows as 75%.
        String seen = j(h.title, h.priceText, h.oldPriceText, h.salesText, progress(h), res(h.actionButton.getDrawable()).substring(30));
        h.actionButton.performClick();
        row.performClick();
        // The listener must receive item id 4, and the row must start ProductDetailActivity with
        // extra id 4.
        assertEquals("T4 ¥ 99 ¥199.5 已卖75% VV 30/40 buy 4 ProductDetailActivity 4", j(seen, picked.get(0).getInt("id"), opened(started(row), "id")));
    }

    @Test
    public void discountStates() {
        ListView list = view(ListView.class);
        // Against time 200: a running window with no stock data reads sellout with a full 100/100
        // bar. Ended 10–100 reads end, secKillState 3 reads willing, and a start of 300 reads
        // desire; these three hide the bar at 0/100.
        DiscountProductListAdapter adapter = discounts(list, "[{'startTime':100,'endTime':300},{'startTime':10,'endTime':100},{'startTime':200,'secKillState':3},{'startTime':300}]");
        String seen = "";
        for (int i = 0; i < 4; i++) {
            ViewHolder h = (ViewHolder) adapter.getView(i, null, list).getTag();
            seen += j(res(h.actionButton.getDrawable()).substring(30), progress(h), "");
        }
        assertEquals("sellout VV 100/100 end GG 0/100 willing GG 0/100 desire GG 0/100 ", seen);
    }

    @Test
    public void statusCountdown() {
        OrderDetailStatus status = view(OrderDetailStatus.class);
        // With orderEndTime 302 the unpaid text shows 5 minutes left, then 4 after 5000 ms. After
        // 300000 ms more, countdown is null and only the status label remains.
        status.bind(obj("{'status':1,'orderEndTime':302}"));
        String seen = j(status, "");
        pass(5000);
        seen += j(status, "");
        pass(300000);
        assertEquals("待付款　剩余5分系统将自动取消订单 待付款　剩余4分系统将自动取消订单 待付款 null", j(seen + status.getText(), status.countdown));
        // Without orderEndTime, status 1 reads differently from the countdown case; only the
        // suffix of seen is checked for the five codes.
        for (int code : new int[]{1, 2, 3, 5, 6}) {
            status.bind(obj("{'status':" + code + "}"));
            seen += j(status, "");
        }
        assertTrue(seen.endsWith(" 交易已关闭 待发货 待收货 已完成 已取消 "));
    }

    /**
     * PART has one of two units in service; ALL also has the other unit served, leaving none open.
     */
    static final String PART = "{'status':3,'buyDetail':[{'num':2,'onServeAmount':1}]}";
    static final String ALL = "{'status':3,'buyDetail':[{'num':2,'onServeAmount':1,'serveSuccessAmount':1}]}";

    @Test
    public void listButtons() {
        OrderListButtons buttons = view(OrderListButtons.class);
        String seen = "";
        // Status 2 and ALL hide the row (G). PART and status 5 show several buttons, and status 1
        // shows one selected pay button that reports action_pay when tapped.
        for (String order : new String[]{"{'status':2}", PART, ALL, "{'status':5}", "{'status':1}"}) {
            buttons.setOrder(obj(order));
            seen += vis(buttons) + texts(buttons) + " ";
        }
        List<Integer> ids = new ArrayList<>();
        buttons.setOnClickListener(v -> ids.add(v.getId()));
        buttons.getChildAt(0).performClick();
        assertEquals("G V查看物流|确认收货 G V再次购买|查看物流|评价晒单 V付款 true", j(seen + buttons.getChildAt(0).isSelected()));
        assertEquals(List.of(R.id.action_pay), ids);
    }

    @Test
    public void bottomButtons() {
        OrderDetailBottomButtons bar = view(OrderDetailBottomButtons.class);
        List<String> ids = new ArrayList<>();
        // Entry names lose the 7-character action_ prefix, so R.id.action_pay logs as pay.
        bar.setOnClickListener(v -> ids.add(v.getResources().getResourceEntryName(v.getId()).substring(7)));
        String seen = "";
        for (String order : new String[]{"{'status':1}", "{'status':2}", PART, ALL, "{'status':5,'isComment':true}", "{'status':5}", "{'status':6}"}) {
            bar.updateButtons(obj(order));
            seen += texts(bar) + (bar.getChildAt(0).isSelected() ? "* " : " ");
            // Each round taps the last button, so ids holds one id per status; the final tap on
            // status 6's first button adds remove_order. ALL is the only case with the first
            // button selected (*).
            bar.getChildAt(bar.getChildCount() - 1).performClick();
        }
        bar.getChildAt(0).performClick();
        assertEquals("|取消订单|付款 申请退款 申请售后|确认收货 申请售后|确认收货* 删除订单|申请售后|重新购买 更多|申请售后|评价晒单 删除订单|重新购买 ", seen);
        assertEquals("[pay, apply_for_after_sale_service, confirm_receipt, confirm_receipt, buy_again, sun_list, buy_again, remove_order]", ids.toString());
    }

    @Test
    public void colorListRefunds() {
        OrderDetailColorListView list = view(OrderDetailColorListView.class);
        List<Integer> ids = new ArrayList<>();
        list.setOnClickListener(v -> ids.add(v.getId()));
        list.bindOrder(obj("{'status':3,'buyDetail':[{'title':'T1','num':2,'colorName':'黑色','colorSize':'M','unitPrice':99.5,'onServeAmount':1},"
                + "{'num':1,'onServeAmount':1},{'num':2,'serveSuccessAmount':2},{'num':2,'serveSuccessAmount':1},{'num':1}]}"));
        Item first = (Item) list.getChildAt(0);
        String seen = j(first.titleView, first.colorView, first.priceView);
        for (int i = 0; i < 5; i++) {
            Item row = (Item) list.getChildAt(i);
            // Per row: refund button, quantity, status, divider. Rows with open units keep button
            // and quantity (VVGV), rows with every unit in service or refunded show only the
            // status (GGVV), and the last row hides its divider.
            seen += j("", vis(row.refundButton, row.refundQuantityView, row.refundStatusView, row.divider), row.refundQuantityView, row.refundStatusView);
        }
        first.refundButton.performClick();
        // An unpaid order hides all three refund views, and only the single refund click was
        // reported.
        list.bindOrder(obj("{'status':1,'buyDetail':[{'num':1}]}"));
        Item unpaid = (Item) list.getChildAt(0);
        assertEquals("T1 数量：x2　　黑色M ¥99.5 VVGV 退款中:x1 已退款 GGVV  退款中:x1 GGVV  已退款:x2 VVGV 已退款:x1 已退款 VGGG  已退款 GGG",
                j(seen, vis(unpaid.refundButton, unpaid.refundQuantityView, unpaid.refundStatusView)));
        assertEquals(List.of(R.id.action_refund), ids);
    }

    @Test
    public void listColorItems() {
        OrderListColorItemLayout layout = view(OrderListColorItemLayout.class);
        // refund_quantity shows one count per row, preferring in-service over failed over served;
        // row 0 has both in-service and failed units and shows in-service. A row with none hides
        // the view.
        layout.setOrder(obj("{'buyDetail':[{'title':'T1','num':2,'colorName':'黑色','colorSize':'M','price':99,'onServeAmount':1,'serveFailAmount':1},"
                + "{'serveFailAmount':1,'serveSuccessAmount':2},{'serveSuccessAmount':2},{}]}"));
        View row = layout.getChildAt(0);
        String seen = j(row.findViewById(R.id.label_goods_title), row.findViewById(R.id.label_price), row.findViewById(R.id.quantity));
        for (int i = 0; i < 4; i++) {
            View refund = layout.getChildAt(i).findViewById(R.id.refund_quantity);
            seen += " " + (refund.getVisibility() == View.VISIBLE ? j(refund) : "-");
        }
        // An empty buyDetail removes every row.
        layout.setOrder(obj("{'buyDetail':[]}"));
        assertEquals("T1 数量：x2　　黑色M ¥99 退款中:x1 售后失败:x1 已售后:x2 - 0", j(seen, layout.getChildCount()));
    }

    @Test
    public void tracking() {
        OrderDetailTrackingLayout tracking = view(OrderDetailTrackingLayout.class);
        tracking.bind(obj("{'status':1}"));
        String seen = vis(tracking);
        // Status 1 hides the layout. Status 2 shows a submitted message and orderTime, which the
        // test formats as seconds times 1000, and status 3 shows newExpressTitle and
        // newExpressTime as given.
        tracking.bind(obj("{'status':2,'orderTime':1700000000}"));
        seen += j("", vis(tracking), tracking.statusView, tracking.timeView);
        tracking.bind(obj("{'status':3,'newExpressTitle':'已签收','newExpressTime':'2024-01-02 10:00'}"));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(1700000000000L));
        assertEquals("G V 您的订单已提交 " + time + " 已签收 2024-01-02 10:00", j(seen, tracking.statusView, tracking.timeView));
    }
}
