/*
 * Checks how the app's entities parse JSON and how they sort and fall back to defaults. It covers
 * brand grouping by initial letter, home block order, cart groups, and the sort order of
 * districts, search history and adverts. It also covers advert display dates and enum lookups. It
 * runs under Robolectric because AfterSalesTypes text is compared with string resources from the
 * application.
 */
package com.zennevel.mall.data;

import static org.junit.Assert.*;

import com.zennevel.mall.entity.Brand;
import com.zennevel.mall.entity.District;
import com.zennevel.mall.entity.HomeBlock;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.entity.SearchHistory;
import com.zennevel.mall.entity.ShopBagGroup;
import com.zennevel.mall.entity.ShopBagProduct;
import com.zennevel.mall.enums.AfterSalesTypes;
import com.zennevel.mall.enums.IntentResult;
import com.zennevel.mall.enums.MobileDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.advert.AdvertItem;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {
    @Test
    public void brandsGroupByLetter() {
        // Gucci and Gap go under G and Armani under A. 9ine (a digit) and Coach (no pinyin) go
        // under #. The list interleaves a header row per letter with its members: A, then G, with
        // # last. Members keep their input order within a letter, so 1 comes before 5.
        List<Brand> list = Brand.formatList(JSONArray.parse("[{\"id\":1,\"name\":\"Gucci\",\"pinyin\":\"gucci\"},"
                + "{\"id\":2,\"name\":\"Armani\",\"pinyin\":\"Armani\"},{\"id\":3,\"name\":\"9ine\",\"pinyin\":\"9ine\"},"
                + "{\"id\":4,\"name\":\"Coach\"},{\"id\":5,\"name\":\"Gap\",\"pinyin\":\"gap\"}]"));
        StringBuilder shown = new StringBuilder();
        for (Brand b : list) shown.append(b.isGroup ? "[" + b.name + "]" : b.id + b.letter).append(' ');
        assertEquals("[A] 2A [G] 1G 5G [#] 3# 4# ", shown.toString());
        assertTrue(Brand.formatList(new JSONArray()).isEmpty());
        // Lowercase pinyin is upper-cased to form the letter.
        assertEquals("K", Brand.create(JSONObject.parse("{\"id\":1,\"pinyin\":\"k\"}")).letter);
    }

    @Test
    public void homeBlocksPutTheLikedZoneFifth() {
        StringBuilder text = new StringBuilder("{\"blocks\":[");
        String[] names = {"新人", "猜你喜欢", "品牌", "折扣", "女装", "腕表"};
        // Builds six blocks with sort 0 to 5, each with brandId equal to its index and productIds
        // 1,2.
        for (int i = 0; i < names.length; i++) {
            text.append(i > 0 ? "," : "").append("{\"zoneName\":\"").append(names[i]).append("\",\"sort\":").append(i)
                    .append(",\"brandId\":").append(i).append(",\"productIds\":\"1,2\"}");
        }
        List<HomeBlock> blocks = HomeBlock.init(JSONObject.parse(text + "]}"));
        List<String> order = new ArrayList<>();
        for (HomeBlock b : blocks) order.add(b.getZoneName());
        // The liked zone, sort 1 in the input, ends up at index 4, and the other blocks keep their
        // relative order.
        assertEquals(Arrays.asList("新人", "品牌", "折扣", "女装", "猜你喜欢", "腕表"), order);
        // The moved block keeps its own brandId and productIds, and a missing subTitle reads as an
        // empty string.
        assertEquals(1, blocks.get(4).brandId);
        assertEquals("1,2", blocks.get(4).getProductIds());
        assertEquals("", blocks.get(4).getSubTitle());
        assertTrue(HomeBlock.init(null).isEmpty());
        // With only two blocks, the liked zone moves behind the other one.
        blocks = HomeBlock.init(JSONObject.parse("{\"blocks\":[{\"zoneName\":\"猜你喜欢\"},{\"zoneName\":\"新人\"}]}"));
        assertEquals("新人 猜你喜欢", blocks.get(0).getZoneName() + " " + blocks.get(1).getZoneName());
    }

    @Test
    public void shopBagReadsFirstCartEntry() {
        // Product 1 has two cart entries, and only the first (id 9) supplies shopBagId, num, price
        // and stock. Product 2 has none, which leaves shopBagId 0 and uuid empty.
        ShopBagGroup group = new ShopBagGroup(JSONObject.parse("{\"brandName\":\"LUNA\",\"brandId\":12,\"product\":["
                + "{\"productId\":1,\"title\":\"大衣\",\"colorName\":\"黑色\",\"shopCarts\":[{\"id\":9,\"num\":2,\"price\":12.5,\"stock\":5},{\"id\":10}]},"
                + "{\"productId\":2}]}"));
        assertEquals("LUNA", group.brandName);
        assertEquals(12, group.brandId);
        assertEquals(2, group.products.size());
        ShopBagProduct first = group.products.get(0);
        assertEquals("黑色", first.colorName);
        assertEquals(9, first.shopBagId);
        assertEquals(2, first.num);
        assertEquals(12.5, first.price, 0);
        assertEquals(5, first.stock);
        assertEquals(0, group.products.get(1).shopBagId);
        assertEquals("", group.products.get(1).uuid);
        assertTrue(new ShopBagGroup(new JSONObject()).products.isEmpty());
    }

    @Test
    public void orderings() {
        List<District> districts = new ArrayList<>();
        // The int extremes show any comparison that overflows as a wrong order. Districts sort
        // ascending by code.
        for (int code : new int[]{Integer.MAX_VALUE, 310000, Integer.MIN_VALUE, 110000}) {
            District d = new District();
            d.setCode(code);
            districts.add(d);
        }
        Collections.sort(districts);
        assertEquals(Integer.MIN_VALUE, districts.get(0).getCode());
        assertEquals(110000, districts.get(1).getCode());
        assertEquals(Integer.MAX_VALUE, districts.get(3).getCode());
        List<SearchHistory> history = new ArrayList<>();
        // Search history sorts newest first: Long.MAX_VALUE leads and Long.MIN_VALUE ends the
        // list.
        for (long time : new long[]{5, Long.MIN_VALUE, Long.MAX_VALUE, 7}) {
            SearchHistory h = new SearchHistory();
            h.setCreateTime(time);
            history.add(h);
        }
        Collections.sort(history);
        assertEquals(Long.MAX_VALUE, history.get(0).getCreateTime());
        assertEquals(7, history.get(1).getCreateTime());
        assertEquals(Long.MIN_VALUE, history.get(3).getCreateTime());
        List<AdvertItem> adverts = new ArrayList<>();
        // Adverts sort ascending by timestamp: 10, 20, 30.
        for (long time : new long[]{30, 10, 20}) {
            AdvertItem a = new AdvertItem();
            a.timestamp = time;
            adverts.add(a);
        }
        Collections.sort(adverts);
        assertEquals(10L, (long) adverts.get(0).timestamp);
        assertEquals(30L, (long) adverts.get(2).timestamp);
    }

    @Test
    public void advertDateShowsDayOrJustNow() {
        AdvertItem item = new AdvertItem();
        // An item with no timestamp and one with timestamp 0 both show the just-now text. Any
        // other value is formatted as yyyy-MM-dd in the default time zone.
        assertEquals("刚刚", item.getDisplayDate());
        item.timestamp = 0L;
        assertEquals("刚刚", item.getDisplayDate());
        item.timestamp = 1700000000000L;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000000000L)), item.getDisplayDate());
        assertEquals(0, item.compareTo(new AdvertItem()));
    }

    @Test
    public void enumLookupsFallBack() {
        // Only codes 1 and 2 have their own types, and every other code, such as 0 or 9, maps to
        // ChangeProduct.
        assertEquals(AfterSalesTypes.ReturnMoney, AfterSalesTypes.getInstance(1));
        assertEquals(AfterSalesTypes.ReturnProduct, AfterSalesTypes.getInstance(2));
        assertEquals(AfterSalesTypes.ChangeProduct, AfterSalesTypes.getInstance(0));
        assertEquals(AfterSalesTypes.ChangeProduct, AfterSalesTypes.getInstance(9));
        for (AfterSalesTypes t : AfterSalesTypes.values()) {
            // The text of each type must equal the string resource it names.
            assertEquals(t.text(), RuntimeEnvironment.getApplication().getString(t.resourceId()));
        }
        // Known codes map to their entry, and unknown codes such as -1 map to None.
        assertEquals(IntentResult.Address, IntentResult.result(105));
        assertEquals(IntentResult.None, IntentResult.result(-1));
        assertEquals(MobileDevices.XIAOMI, MobileDevices.getInstance("XIAOMI"));
        // Device lookup is case-sensitive, and a null name also falls back to OTHER.
        assertEquals(MobileDevices.OTHER, MobileDevices.getInstance("xiaomi"));
        assertEquals(MobileDevices.OTHER, MobileDevices.getInstance(null));
    }
}
