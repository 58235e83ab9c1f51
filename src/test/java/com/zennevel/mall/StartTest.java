package com.zennevel.mall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennevel.mall.mall.activity.SplashActivity;
import com.zennevel.mall.setting.activity.PrivateAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.advert.AdvertStore;
import app.util.LoginGuard;

public class StartTest extends ShopTest {
    @Test
    public void firstRunGoesToAgreementAndLoginWorks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> !AdvertStore.create(app()).getUrl().isEmpty());
        pass(1600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivateAgreementActivity.class.getName(), next.getComponent().getClassName());
        login("13800000000");
        assertTrue(LoginGuard.isLoggedIn(app()));
    }
}
