/*
 * Helpers for the start-up and tab tests: main() builds MainActivity through Robolectric and runs
 * its setup, click() calls pass(600) before the click, and started() reads the application's queue
 * of started activities to describe the last Intent as text.
 */
package com.zennevel.mall.tabs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zennevel.mall.MainActivity;
import com.zennevel.mall.ShopTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.TreeSet;

/** Shared steps of the start-up and tab tests. */
public abstract class TabsBase extends ShopTest {
    public static final String PHONE = "13800000000";

    public static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void click(View view) {
        pass(600);
        view.performClick();
    }

    /** The last activity started since the previous call, as "Name key=value ...", or null. */
    public static String started() {
        Intent last = null, next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) last = next;
        if (last == null) return null;
        // An intent with no component is named by its whole data string; a component is cut to its
        // simple class name, so an intent for com.zennevel.mall.MainActivity gives "MainActivity".
        String name = last.getComponent() == null ? last.getDataString() : last.getComponent().getClassName();
        StringBuilder s = new StringBuilder(last.getComponent() == null ? name : name.substring(name.lastIndexOf('.') + 1));
        if (last.getExtras() != null) {
            // Keys go through a TreeSet so the text does not depend on bundle order, e.g.
            // "WithdrawalActivity a=1 b=x".
            for (String key : new TreeSet<>(last.getExtras().keySet())) s.append(' ').append(key).append('=').append(last.getExtras().get(key));
        }
        return s.toString();
    }
}
