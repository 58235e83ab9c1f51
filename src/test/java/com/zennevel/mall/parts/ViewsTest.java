/*
 * Exercises the custom home and product widgets one at a time. Most tests place the widget in a
 * fresh host with view, feed it JSON and drive it with clicks, synthetic touches, pass and direct
 * calls. Each then compares a joined string of observed state with one expected line. Helpers here
 * read selected dots, convert dp through DensityUtils and render views to a Robolectric canvas to
 * catch drawn text. Because started consumes each intent, every opened(...) reads the start caused
 * by the click just before it.
 */
package com.zennevel.mall.parts;

import static android.view.MotionEvent.*;
import static java.util.stream.Collectors.joining;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.view.*;
import android.widget.*;

import androidx.core.content.ContextCompat;

import com.zennevel.mall.R;
import com.zennevel.mall.common.widget.*;
import com.zennevel.mall.mall.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;
import java.util.stream.IntStream;

import app.util.DensityUtils;

public class ViewsTest extends PartsTest {
    static String dots(ViewGroup group, int from) {
        // One mark per child from index from: o when selected, . otherwise; Banner calls start at
        // 1 to skip child 0.
        return IntStream.range(from, group.getChildCount()).mapToObj(i -> group.getChildAt(i).isSelected() ? "o" : ".").collect(joining());
    }

    static int dp(View view, float dp) {
        return DensityUtils.dpToPx(view.getContext(), dp);
    }

    @Test
    public void bannerPagesAndTap() {
        Banner b = view(Banner.class);
        b.setBanners(arr("[{'image':'/images/b11.png','route':'r:1'},{}]"));
        pass(10);
        // Two banners give the adapter a count of Integer.MAX_VALUE, and the first dot starts
        // selected.
        String seen = j(b.viewPager.getAdapter().getCount(), dots(b, 1));
        ImageView page = (ImageView) ((ViewGroup) b.viewPager.getChildAt(0)).getChildAt(0);
        await(() -> page.getDrawable() != null);
        page.performClick();
        // Tapping the first page opens its route r:1 as intent data.
        seen += j("", started(b).getDataString());
        for (int i = 0; i < 2; i++) {
            // Each 4000 ms the auto-play moves one page, so the dots read .o and then wrap to o.
            pass(4000);
            seen += j("", dots(b, 1));
        }
        assertEquals(Integer.MAX_VALUE + " o. r:1 .o o.", seen);
    }

    @Test
    public void bannerOneRepeatPressEmpty() {
        Banner b = view(Banner.class);
        b.setBanners(arr("[{'image':'/images/b11.png'}]"));
        // A single banner gets one child (no dots), a count of 1 and no autoPlayTimer.
        String seen = j(b.getChildCount(), b.viewPager.getAdapter().getCount(), b.autoPlayTimer);
        b.setBanners(arr("[{},{},{}]"));
        // Setting the same three banners twice still leaves four children, so dots are replaced,
        // not appended.
        b.setBanners(arr("[{},{},{}]"));
        int item = b.viewPager.getCurrentItem();
        // While a touch is down the pager holds through 9000 ms (offset 0); after release, one
        // 4000 ms period advances it by exactly one.
        touch(b, ACTION_DOWN, 5, 5);
        pass(9000);
        seen += j("", b.getChildCount(), b.viewPager.getCurrentItem() - item);
        touch(b, ACTION_UP, 5, 5);
        pass(4000);
        seen += j("", b.viewPager.getCurrentItem() - item);
        // An empty list hides the banner, keeps only one child and drops the timer; two banners
        // later show it again with three children.
        b.setBanners(arr("[]"));
        seen = j(seen, vis(b), b.getChildCount(), b.autoPlayTimer);
        b.setBanners(arr("[{},{}]"));
        assertEquals("1 1 null 4 0 1 G 1 null V 3", j(seen, vis(b), b.getChildCount()));
    }

    static String time(CountDownLayout c) {
        return " " + c.hourView.getText() + ":" + c.minuteView.getText() + ":" + c.secondView.getText();
    }

    @Test
    public void countDownToZero() {
        CountDownLayout cd = view(CountDownLayout.class);
        int[] zero = {0};
        cd.setOnCountDownZeroListener(() -> zero[0]++);
        // 3725 s is 1 h 2 min 5 s, shown as 01:02:05; with true it ticks by itself, reading
        // 01:02:04 after 1000 ms.
        cd.start(3725, true);
        String seen = time(cd);
        pass(1000);
        seen += time(cd);
        // A new start replaces the running one: from 2 s it reaches 00:00:00 and the zero listener
        // fires once, though 5000 ms pass.
        cd.start(2, true);
        pass(1000);
        seen += time(cd);
        pass(5000);
        assertEquals(" 01:02:05 01:02:04 00:00:01 00:00:00 1", j(seen + time(cd), zero[0]));
        // Hours do not wrap at 24: 90061 s is 25 h 1 min 1 s. With false nothing ticks alone; two
        // tick() calls reach zero from 2 s and fire the listener again.
        cd.start(90061, false);
        seen = time(cd);
        cd.start(2, false);
        cd.tick();
        cd.tick();
        assertEquals(" 25:01:01 00:00:00 2", j(seen + time(cd), zero[0]));
        // A start at 0 with auto ticks fires the listener once more. -1 plus one tick shows
        // 00:00:00 and fires it a fourth time.
        cd.start(0, true);
        pass(3000);
        seen = time(cd);
        cd.start(-1, false);
        cd.tick();
        assertEquals(" 00:00:00 00:00:00 4", j(seen + time(cd), zero[0]));
    }

    static String at(View view) {
        return (int) view.getTranslationX() + "," + (int) view.getTranslationY() + " ";
    }

    @Test
    public void floatButtonPlaceDragClick() throws Exception {
        FrameLayout parent = view(FrameLayout.class);
        FloatButton button = new FloatButton(parent.getContext(), null);
        parent.addView(button, 100, 100);
        pass(10);
        int w = parent.getWidth(), h = parent.getHeight();
        // The parent is drawn once before positions are read. The expected start is 15 dp from the
        // right and 92 dp from the bottom for the 100 px button, e.g. x = w - 100 - dp(15).
        parent.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        int x = w - 100 - dp(button, 15), y = h - 100 - dp(button, 92);
        String seen = at(button);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        touch(button, ACTION_DOWN, 300, 300);
        // A move of (-50, -60) from the down point shifts the button by exactly that.
        touch(button, ACTION_MOVE, 250, 240);
        seen += at(button);
        Thread.sleep(210);
        // Releasing far left snaps x to 0 and clamps y to h - 100, the lowest spot the button
        // fits.
        touch(button, ACTION_UP, -5000, 5000);
        // Only one click is expected across both gestures; the second has just a 20 px move.
        touch(button, ACTION_DOWN, 300, 300);
        touch(button, ACTION_MOVE, 320, 320);
        touch(button, ACTION_UP, 320, 320);
        assertEquals(x + "," + y + " " + (x - 50) + "," + (y - 60) + " 0," + (h - 100) + " 1", seen + at(button) + clicks[0]);
    }

    static String brands(int count) {
        // Only brand 1 has a name and icon; the rest carry just an id.
        String out = "[{'id':1,'name':'B1','icon':'/images/b11.png'}";
        for (int i = 2; i <= count; i++) out += ",{'id':" + i + "}";
        return out + "]";
    }

    @Test
    public void themeBrandsPagesHeightsAndOpen() {
        HomeThemeBrandLayout layout = view(HomeThemeBrandLayout.class);
        layout.setData(arr(brands(12)), "女装", 1);
        pass(10);
        ViewGroup page = (ViewGroup) layout.viewPager.getChildAt(0);
        // Twelve brands give a 204 dp pager, two dots and ten cells on page one, where cell 1 is
        // B1 after a leading extra cell.
        String seen = j(layout.viewPager.getLayoutParams().height, dots(layout.indicatorLayout, 0), page.getChildCount(),
                ((ViewGroup) page.getChildAt(0)).getChildAt(1), ((ViewGroup) page.getChildAt(1)).getChildAt(1));
        page.getChildAt(1).performClick();
        // Tapping B1 opens ProductListActivity with the type id and name passed to setData plus
        // the brand's name and id.
        seen += j("", opened(started(layout), "productTypeId", "productTypeName", "brandName", "brandId"));
        layout.viewPager.setCurrentItem(1);
        assertEquals(dp(layout, 204) + " o. 10 全部 B1 ProductListActivity 1 女装 B1 1 .o", j(seen, dots(layout.indicatorLayout, 0)));
        seen = "";
        // 4 brands expect 102 dp and 9 expect 204 dp, each with one dot; an empty list hides the
        // layout.
        for (int count : new int[]{4, 9}) {
            layout.setData(arr(brands(count)), "女装", 1);
            seen += j(layout.viewPager.getLayoutParams().height, layout.indicatorLayout.getChildCount(), "");
        }
        layout.setData(arr("[]"), "女装", 1);
        assertEquals(j(dp(layout, 102), 1, dp(layout, 204), 1, "G"), seen + vis(layout));
    }

    @Test
    public void newUserZoneCellsListsAndHidden() {
        NewUserZone zone = view(NewUserZone.class);
        // zoneImage is disabled until a zone is bound.
        boolean enabled = zone.zoneImage.isEnabled();
        zone.bindZone(obj("{'newProducts':{'icon':'/images/b11.png','zoneName':'新人专区','productTypeId':1,'brandId':2,"
                + "'products':[{'id':2,'icon':'/images/b21.png','title':'T2','price':99},{'id':1},{'id':3},{'id':4}]}}"));
        ViewGroup cell = (ViewGroup) zone.getChildAt(1);
        // Four products give four children; cell 1 shows T2 and its price line, and tapping it
        // opens product 2.
        String seen = j(enabled, vis(zone), zone.getChildCount(), cell.getChildAt(1), cell.getChildAt(2), "");
        cell.performClick();
        seen += opened(started(zone), "id");
        // Without productIds the image opens ProductListActivity with brandId, productTypeId and
        // the zone name as productTypeName.
        zone.zoneImage.performClick();
        assertEquals("false V 4 T2 新人价¥99 ProductDetailActivity 2 ProductListActivity 2 1 新人专区",
                j(seen, opened(started(zone), "brandId", "productTypeId", "productTypeName")));
        // With productIds it opens ProductListByIdsActivity with those ids and the zone name as
        // title.
        zone.bindZone(obj("{'newProducts':{'zoneName':'新人','productIds':'1,2','products':[{'id':1},{}]}}"));
        zone.zoneImage.performClick();
        seen = j(zone.getChildCount(), opened(started(zone), "ids", "title"), "");
        // An empty product list hides the zone, and JSON without newProducts hides it even after
        // it is made visible again.
        zone.bindZone(obj("{'newProducts':{'icon':'/images/b11.png','products':[]}}"));
        seen += vis(zone);
        zone.setVisibility(View.VISIBLE);
        zone.bindZone(obj("{}"));
        assertEquals("2 ProductListByIdsActivity 1,2 新人 GG", seen + vis(zone));
    }

    @Test
    public void discountLoadingShowsItsError() {
        DiscountProductLoading loading = new DiscountProductLoading(host()) {};
        loading.setLoadError("暂无商品");
        // The error text appears in child 0, a TextView.
        assertEquals("暂无商品", ((TextView) loading.getChildAt(0)).getText().toString());
    }

    static String tab(TextView tab) {
        // Index 2 of getCompoundDrawables is the right-hand arrow; past an 8-character prefix its
        // entry name reads none, asc or desc.
        android.graphics.drawable.Drawable arrow = tab.getCompoundDrawables()[2];
        int color = tab.getCurrentTextColor();
        // * marks the theme button colour, an empty mark the 0xFF999999 grey, and ? anything else.
        return (arrow == null ? "" : res(arrow).substring(8))
                + (color == ContextCompat.getColor(tab.getContext(), R.color.color_theme_button) ? "*" : color == 0xFF999999 ? "" : "?");
    }

    @Test
    public void sortCodesAndArrows() {
        ProductSortLayout sort = view(ProductSortLayout.class);
        List<Integer> codes = new ArrayList<>();
        sort.setSortListener(codes::add);
        String seen = "";
        // Price sorts desc first (code 3) then asc (4), and sales asc (5) then desc (6);
        // comprehensive reports 0 and filter 20. Only the tapped sort tab is highlighted, the
        // others reset to none, and the filter tap leaves the tabs unchanged.
        for (TextView tap : new TextView[]{sort.priceTab, sort.priceTab, sort.salesTab, sort.salesTab, sort.comprehensiveTab, sort.filterView}) {
            tap.performClick();
            seen += j(tab(sort.comprehensiveTab), tab(sort.priceTab), tab(sort.salesTab), "");
        }
        assertEquals(" desc* none  asc* none  none asc*  none desc* * none none * none none [3, 4, 5, 6, 0, 20]", seen + codes);
    }

    @Test
    public void sortRepeatOnlyWhenFiltered() {
        ProductSortLayout sort = view(ProductSortLayout.class);
        List<Integer> codes = new ArrayList<>();
        sort.setSortListener(codes::add);
        // Tapping the already selected comprehensive tab reports nothing until
        // showFilterIndicator; after that the same tap reports 0.
        sort.comprehensiveTab.performClick();
        String seen = codes.toString();
        sort.showFilterIndicator();
        // setFirstLabel replaces the comprehensive tab's text.
        sort.setFirstLabel("Gucci");
        sort.comprehensiveTab.performClick();
        // Selecting the filter view also gives it the theme colour.
        sort.setFiltrateSelected(true);
        assertEquals("[] V Gucci [0] true *", j(seen, vis(sort.indicator), sort.comprehensiveTab, codes, sort.filterView.isSelected(), tab(sort.filterView)));
    }

    static void tap(EditNum num, float downX, float upX) {
        // Down and up may land at different x; tests use x = 1 and width - 1 for the two edges,
        // with 40 px side padding.
        touch(num, ACTION_DOWN, downX, 5);
        touch(num, ACTION_UP, upX, 5);
    }

    static EditNum editNum(List<Integer> changes) {
        EditNum num = view(EditNum.class);
        num.setPadding(40, 0, 40, 0);
        num.setOnNumberChangeListener(changes::add);
        return num;
    }

    static String background(EditNum num) {
        // Past a 17-character prefix the entry name reads normal, add_disable, sub_disable or
        // both_disable.
        return res(num.getBackground()).substring(17) + " ";
    }

    @Test
    public void editNumSteps() {
        List<Integer> changes = new ArrayList<>();
        EditNum num = editNum(changes);
        num.setMaxStock(3);
        String seen = "";
        float plus = num.getWidth() - 1;
        // With max 3 the count climbs to 3 and back down. Taps at a bound add no entry, so the
        // expected list holds the leading 1 from setMaxStock plus four changes.
        for (float x : new float[]{plus, plus, plus, 1, 1, 1}) {
            seen += background(num);
            tap(num, x, x);
        }
        assertEquals("sub_disable normal add_disable add_disable normal sub_disable [1, 2, 3, 2, 1]", seen + changes);
    }

    @Test
    public void editNumClampAndSilent() {
        List<Integer> changes = new ArrayList<>();
        EditNum num = editNum(changes);
        // setCountSilently sets 5 without a report; setMaxStock(3) then clamps to 3 and reports
        // it.
        num.setCountSilently(5, true);
        num.setMaxStock(3);
        // A press at the left edge released at x 200, and a tap at 200, leave the count at 3.
        tap(num, 1, 200);
        tap(num, 200, 200);
        String seen = j(num.getCount(), "");
        // Max 1 clamps and reports 1 and disables both directions.
        num.setMaxStock(1);
        seen += background(num);
        // Non-numeric text leaves the count at 1.
        num.setText("x");
        assertEquals("3 both_disable [3, 1] 1", j(seen + changes, num.getCount()));
    }

    @Test
    public void brandLettersCheckOne() {
        BrandRightLetter letters = view(BrandRightLetter.class);
        // Checking # after C leaves only # selected among the 27 letters, A to Z plus #.
        letters.setChecked("C");
        letters.setChecked("#");
        TextView c = (TextView) letters.getChildAt(2), hash = (TextView) letters.getChildAt(26);
        assertEquals("27 A # ..........................o", j(letters.getChildCount(), letters.getChildAt(0), hash, dots(letters, 0)));
        // An unchecked letter uses 0xff666666, the checked one mall_dark_gray.
        assertEquals(0xff666666, c.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(c.getContext(), R.color.mall_dark_gray), hash.getCurrentTextColor());
    }

    static String drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        // First text drawn on the shadow canvas, or - when none was drawn.
        return shadowOf(canvas).getTextHistoryCount() == 0 ? "- " : shadowOf(canvas).getDrawnTextEvent(0).text + " ";
    }

    @Test
    public void mfCounts() {
        LinearLayout frame = view(LinearLayout.class);
        MFTextView badge = new MFTextView(frame.getContext(), null);
        MFGradientButton plain = new MFGradientButton(frame.getContext(), null);
        // The tag attribute supplies this button's label; plain keeps its default one.
        MFGradientButton button = new MFGradientButton(frame.getContext(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "浏览足迹").build());
        frame.addView(badge, 200, 100);
        frame.addView(plain);
        frame.addView(button);
        pass(10);
        // Before any count nothing is drawn; 7 draws 7 and 120 is capped to 99.
        String seen = drawn(badge);
        for (int count : new int[]{7, 120}) {
            badge.setCount(count);
            seen += drawn(badge);
        }
        // The button's children read 3 and its tag label.
        button.setCount(3);
        assertEquals("- 7 99 3|浏览足迹 |收藏商品", j(seen + texts(button), texts(plain)));
    }

    static String key(AutoHeightBitmap t) throws Exception {
        java.security.MessageDigest d = java.security.MessageDigest.getInstance("SHA-256");
        // Feeds the transformation's cache key into SHA-256 so instances can be compared by
        // digest.
        t.updateDiskCacheKey(d);
        return Arrays.toString(d.digest());
    }

    @Test
    public void autoHeightBitmapDrawsAndKeysItsStyle() throws Exception {
        Bitmap in = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Transforms a 20×10 bitmap at its own size; the result must be a new bitmap.
        Bitmap out = AutoHeightBitmap.create(true, false, true, false, 4).transform(new com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter(), in, 20, 10);
        assertNotSame(in, out);
        assertTrue(shadowOf(out).getDescription().contains("\nBitmap (20 x 10) at (0,0)")); // the picture drawn in
        // Equal arguments give equal keys, while changing the second flag or the last number
        // changes the key.
        String k = key(AutoHeightBitmap.create(true, false, true, false, 4));
        assertEquals(k, key(AutoHeightBitmap.create(true, false, true, false, 4)));
        assertNotEquals(k, key(AutoHeightBitmap.create(true, true, true, false, 4)));
        assertNotEquals(k, key(AutoHeightBitmap.create(true, false, true, false, 8)));
    }
}
