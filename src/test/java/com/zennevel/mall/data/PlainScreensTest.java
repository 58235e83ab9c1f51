package com.zennevel.mall.data;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zennevel.mall.R;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.mall.activity.ProductListActivity;
import com.zennevel.mall.mall.activity.ProductListByIdsActivity;
import com.zennevel.mall.mall.activity.ProductRecordListActivity;
import com.zennevel.mall.mall.activity.SearchProductActivity;
import com.zennevel.mall.order.activity.AfterSaleListActivity;
import com.zennevel.mall.order.activity.CommentCenterActivity;
import com.zennevel.mall.order.activity.ConfirmOrderActivity;
import com.zennevel.mall.order.activity.OrderDetailActivity;
import com.zennevel.mall.order.activity.OrderListActivity;
import com.zennevel.mall.setting.activity.AddressEditActivity;
import com.zennevel.mall.setting.activity.SettingActivity;
import com.zennevel.mall.setting.activity.SystemMessageListActivity;
import com.zennevel.mall.setting.activity.UserEditActivity;
import com.zennevel.mall.vip.activity.WithdrawalActivity;
import com.zennevel.mall.vip.activity.WithdrawalDetailActivity;
import com.zennevel.mall.vip.activity.WithdrawalRecordListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {
    /** Each row: screen, expected title, then the extras its caller puts (name, value). */
    static final Object[][] SCREENS = {
            {SettingActivity.class, "设置"},
            {UserEditActivity.class, "个人资料"},
            {AddressEditActivity.class, "编辑收货地址"},
            {SystemMessageListActivity.class, "系统消息"},
            {SearchProductActivity.class, "搜索"},
            {ProductListActivity.class, "箱包", "productTypeId", 2, "productTypeName", "箱包", "brandName", "VELLA", "brandId", 22},
            {ProductListActivity.class, "商品列表", "brandId", 0, "productTypeId", 3, "productTypeName", ""},
            {ProductListByIdsActivity.class, "新人专区", "ids", "1,2", "title", "新人专区"},
            {ProductListByIdsActivity.class, "商品列表", "ids", "1,2", "title", ""},
            {ProductRecordListActivity.class, "浏览记录", "title", "浏览记录", "url", "/shop/app/userInfo/myBrowse"},
            {ProductRecordListActivity.class, "商品记录", "title", null, "url", null},
            {OrderListActivity.class, "我的订单", "state", 1},
            {OrderDetailActivity.class, "订单详情", "id", 7},
            {ConfirmOrderActivity.class, "确认订单", "idAndNos", "101:1", "type", 1, "brandId", 11},
            {CommentCenterActivity.class, "评价中心"},
            {AfterSaleListActivity.class, "售后"},
            {WithdrawalActivity.class, "提现"},
            {WithdrawalDetailActivity.class, "提现详情"},
            {WithdrawalRecordListActivity.class, "提现记录"},
    };

    @Test
    public void eachScreenShowsItsTitleAndGoesBack() {
        for (Object[] row : SCREENS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) row[0]);
            for (int i = 2; i < row.length; i += 2) {
                if (row[i + 1] instanceof Integer) intent.putExtra((String) row[i], (int) row[i + 1]);
                else intent.putExtra((String) row[i], (String) row[i + 1]);
            }
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) row[0], intent).setup().get();
            TitleBar bar = screen.findViewById(R.id.titlebar);
            assertEquals(row[0] + "", row[1], ((TextView) bar.findViewWithTag("tvTitle")).getText().toString());
            bar.findViewById(R.id.btnLeft).performClick();
            assertTrue(row[0] + " did not go back", screen.isFinishing());
        }
    }
}
