/*
 * Checks the persistence stores against the Robolectric application context. It covers saving,
 * loading and clearing user data, an advert's url and route, and the set of read advert ids. Each
 * check reads through a newly created or loaded store, so values must survive a fresh read and not
 * only sit in one instance.
 */
package com.zennevel.mall.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.zennevel.mall.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import app.advert.AdvertStore;
import app.cache.ReadAdvertStore;
import app.cache.UserDataStore;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userRoundTripsAndClears() {
        User user = new User();
        user.setUid(1001);
        user.setPhone("13800000000");
        // The nickname contains =, :, # and spaces, and it must come back unchanged.
        user.setNickname("小王 = a:b #1");
        user.setNewUser(true);
        user.setNoticeAmount(2);
        UserDataStore.saveUser(context, user);
        User back = UserDataStore.loadUser(context);
        assertEquals(1001, back.getUid());
        assertEquals("13800000000", back.getPhone());
        assertEquals("小王 = a:b #1", back.getNickname());
        assertTrue(back.isNewUser());
        assertEquals(2, back.getNoticeAmount());
        // A head never set reads back as an empty string, and cdn comes back equal to the saved
        // user's value.
        assertEquals("", back.getHead());
        assertEquals(user.getCdn(), back.getCdn());
        user.setNewUser(false);
        // A phone saved as null loads back as an empty string.
        user.setPhone(null);
        UserDataStore.saveUser(context, user);
        back = UserDataStore.loadUser(context);
        assertFalse(back.isNewUser());
        assertEquals("", back.getPhone());
        UserDataStore.clearUserData(context);
        // After clearUserData the loaded user has uid 0 and a null phone, unlike the empty string
        // a saved null phone gives.
        back = UserDataStore.loadUser(context);
        assertEquals(0, back.getUid());
        assertNull(back.getPhone());
    }

    @Test
    public void advertKeepsUrlAndRoute() {
        AdvertStore empty = AdvertStore.create(context);
        assertEquals("", empty.getUrl());
        assertEquals("", empty.getRoute());
        // A URL with query characters and a custom-scheme route must round-trip exactly. Saving an
        // empty route later replaces the stored one.
        empty.setUrl("http://x/files/ad1.png?a=1&b=2");
        empty.setRoute("shechipinapp://goods/detail?productId=1");
        empty.saveToFile();
        AdvertStore back = AdvertStore.create(context);
        assertEquals("http://x/files/ad1.png?a=1&b=2", back.getUrl());
        assertEquals("shechipinapp://goods/detail?productId=1", back.getRoute());
        back.setUrl("u2");
        back.setRoute("");
        back.saveToFile();
        assertEquals("u2", AdvertStore.create(context).getUrl());
        assertEquals("", AdvertStore.create(context).getRoute());
    }

    @Test
    public void readAdvertsAccumulate() {
        ReadAdvertStore store = ReadAdvertStore.create(context);
        assertTrue(store.getContent().isEmpty());
        assertFalse(store.isRead(3));
        // Marking 5 through a second instance is visible through the first one, so reads go to
        // shared storage. Marking 3 twice leaves a single entry, and ids come back as strings.
        store.markRead(3);
        ReadAdvertStore.create(context).markRead(5);
        store.markRead(3);
        assertEquals(new HashSet<>(Arrays.asList("3", "5")), store.getContent());
        assertTrue(store.isRead(5));
        assertFalse(store.isRead(4));
    }
}
