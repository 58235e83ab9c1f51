/*
 * Shared helpers for the part tests. They build a fresh TestActivity per call, place widgets in it
 * and turn what a widget shows into short strings that tests join and compare against one expected
 * line. Nothing is kept between calls, so each host() or view() gives an independent activity.
 */
package com.zennevel.mall.parts;

import static java.util.stream.Collectors.joining;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.*;
import android.widget.TextView;

import com.zennevel.mall.ShopTest;
import com.zennevel.mall.entity.*;
import com.zennevel.mall.mall.activity.TestActivity;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.stream.IntStream;

/** Part-test helpers; JSON is written with ' for ". */
public abstract class PartsTest extends ShopTest {
    public static JSONObject obj(String json) {
        // Every single quote becomes a double quote, so test JSON cannot hold a literal
        // apostrophe.
        return JSONObject.parse(json.replace('\'', '"'));
    }

    public static JSONArray arr(String json) {
        return JSONArray.parse(json.replace('\'', '"'));
    }

    public static TestActivity host() {
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** A view built as a layout builds it (no attributes), as a fresh host's content. */
    public static <V extends View> V view(Class<V> type) {
        TestActivity activity = host();
        try {
            // Requires a public (Context, AttributeSet) constructor; a reflective failure is
            // rethrown as AssertionError so the test fails.
            activity.setContentView(type.getConstructor(Context.class, AttributeSet.class).newInstance(activity, null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        pass(10);
        // Reads the widget back as the first child of the content frame, where setContentView put
        // it.
        return type.cast(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Joins by " ", a TextView giving its text. */
    public static String j(Object... parts) {
        // null prints as the string null via String.valueOf.
        return Arrays.stream(parts).map(p -> String.valueOf(p instanceof TextView ? ((TextView) p).getText() : p)).collect(joining(" "));
    }

    public static String vis(View... views) {
        // Anything not VISIBLE, INVISIBLE included, prints as G.
        return Arrays.stream(views).map(v -> v.getVisibility() == View.VISIBLE ? "V" : "G").collect(joining());
    }

    public static String texts(ViewGroup group) {
        return IntStream.range(0, group.getChildCount()).mapToObj(i -> j(group.getChildAt(i))).collect(joining("|"));
    }

    public static String res(Drawable drawable) {
        // The Robolectric shadow must have recorded a source resource id for the drawable; callers
        // cut fixed-length prefixes off the entry name.
        return app().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /** What the activity (or a view's activity) started last. */
    public static Intent started(Object host) {
        pass(10);
        // getNextStartedActivity removes the intent it returns, so a start is never seen twice and
        // null comes back once none remain.
        return shadowOf((Activity) (host instanceof View ? ((View) host).getContext() : host)).getNextStartedActivity();
    }

    public static String opened(Intent intent, String... keys) {
        // Keeps the simple class name, then appends each extra by key; a missing key prints as
        // null.
        String out = intent.getComponent().getClassName().replaceFirst(".*\\.", "");
        for (String key : keys) out += " " + intent.getExtras().get(key);
        return out;
    }

    public static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }
}
