/*
 * Tests the splash screen's advert flow and the privacy-agreement screen. agree() creates the
 * agreement marker file in the cache directory. keep() stores an advert URL with a blank route in
 * AdvertStore for the next splash to show. The first splash only fetches and saves an advert;
 * later ones show the saved advert, skip it on request, open its route, or move on after a timeout
 * or a load failure.
 */
package com.zennevel.mall.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennevel.mall.R;
import com.zennevel.mall.mall.activity.SplashActivity;
import com.zennevel.mall.setting.activity.PrivateAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import app.advert.AdvertStore;

public class StartScreensTest extends TabsBase {
    static final String ROUTE = "shechipinapp://goods/detail?productId=1";

    static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    static void agree() throws Exception {
        new File(app().getCacheDir(), "private.agreement.txt").createNewFile();
    }

    @Test
    public void keptAdvertShowsWithSkipAndOpensItsRoute() throws Exception {
        agree();
        SplashActivity first = splash();
        // The first splash has no saved advert, so it stores the fetched one. With the skip button
        // hidden, it opens MainActivity within the 1600 ms pass.
        await(() -> AdvertStore.create(app()).getRoute().equals(ROUTE));
        assertEquals("/images/ad1.png", AdvertStore.create(app()).getUrl());
        assertEquals(View.GONE, first.skipButton.getVisibility());
        pass(1600);
        assertEquals("MainActivity", started());

        // The second splash shows the advert saved by the first, with the skip button visible.
        SplashActivity second = splash();
        assertEquals(View.VISIBLE, second.adImage.getVisibility());
        assertEquals("跳过广告", second.skipButton.getText().toString());
        await(() -> second.adImage.getDrawable() != null);
        tap(second, R.id.skip_advert);
        assertEquals("MainActivity", started());
        assertTrue(second.isFinishing());

        SplashActivity third = splash();
        await(() -> third.adImage.getDrawable() != null);
        // Tapping the image starts the route intent and finishes. The following 3000 ms pass shows
        // that the timer no longer starts MainActivity.
        tap(third, R.id.iv_image);
        assertEquals(ROUTE, started());
        assertTrue(third.isFinishing());
        pass(3000);
        assertNull(started());
        // The route URI must resolve to ProductDetailActivity through the package manager.
        Intent route = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(ROUTE));
        assertEquals("com.zennevel.mall.mall.activity.ProductDetailActivity",
                app().getPackageManager().resolveActivity(route, 0).activityInfo.name);
    }

    @Test
    public void advertGoesOnAfterThreeSecondsOrWhenItCannotLoad() throws Exception {
        agree();
        keep("/images/ad1.png");
        SplashActivity shown = splash();
        await(() -> shown.adImage.getDrawable() != null);
        await(() -> AdvertStore.create(app()).getRoute().equals(ROUTE)); // its own advert request is back, so it cannot overwrite gone.png
        // MainActivity must not start by 2900 ms but must start by 3100 ms, which brackets a
        // three-second timer.
        pass(2900);
        assertNull(started());
        pass(200);
        assertEquals("MainActivity", started());
        assertTrue(shown.isFinishing());

        // With the server down and a saved image that cannot load, the splash moves on early. The
        // loop advances 100 ms at a time until the splash finishes with no drawable.
        server.stop();
        keep("/images/gone.png");
        SplashActivity broken = splash();
        assertEquals(View.VISIBLE, broken.skipButton.getVisibility());
        await(() -> {
            pass(100);
            return broken.isFinishing();
        });
        assertEquals("MainActivity", started());
        assertNull(broken.adImage.getDrawable());
    }

    static void keep(String url) {
        AdvertStore store = AdvertStore.create(app());
        store.setUrl(url);
        // Blanks the route so the store holds only the URL under test.
        store.setRoute("");
        store.saveToFile();
    }

    @Test
    public void agreeingRecordsItAndOpensMain() {
        PrivateAgreementActivity page = Robolectric.buildActivity(PrivateAgreementActivity.class).setup().get();
        assertEquals(server.baseUrl() + "/LuxuryAdmin/open/privacy_policy.html",
                shadowOf(page.agreementWebView).getLastLoadedUrl());
        // Calls the WebChromeClient title callback directly to check that the title bar follows
        // the page title.
        shadowOf(page.agreementWebView).getWebChromeClient().onReceivedTitle(page.agreementWebView, "隐私政策");
        assertEquals("隐私政策", page.titleBar.titleText.getText().toString());
        // Agreeing must create the marker file and open MainActivity.
        tap(page, R.id.open_button);
        assertEquals("MainActivity", started());
        assertTrue(page.isFinishing());
        assertTrue(new File(app().getCacheDir(), "private.agreement.txt").exists());
    }

    @Test
    public void exitClosesWithoutAgreeing() {
        PrivateAgreementActivity page = Robolectric.buildActivity(PrivateAgreementActivity.class).setup().get();
        // Exit must finish without starting anything or writing the marker file.
        tap(page, R.id.app_exit_button);
        assertTrue(page.isFinishing());
        assertNull(started());
        assertFalse(new File(app().getCacheDir(), "private.agreement.txt").exists());
    }
}
