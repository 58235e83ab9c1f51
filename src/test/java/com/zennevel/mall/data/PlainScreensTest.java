/*
 * Opens each simple screen in SCREENS with the extras its caller passes. For each it checks the
 * title bar text, taps the back button and expects the screen to finish. Covering another screen
 * needs only a new row.
 */
package com.zennevel.mall.data;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zennevel.mall.R;
import com.zennevel.mall.common.widget.TitleBar;
import com.zennevel.mall.mall.activity.ProductRecordListActivity;
import com.zennevel.mall.setting.activity.SettingActivity;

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
            {ProductRecordListActivity.class, "浏览记录", "title", "浏览记录", "url", "/shop/app/userInfo/myBrowse"},
            {ProductRecordListActivity.class, "商品记录", "title", null, "url", null},
    };

    @Test
    public void eachScreenShowsItsTitleAndGoesBack() {
        for (Object[] row : SCREENS) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) row[0]);
            // Steps by two from index 2 over the pairs. Integer values use the int overload, and
            // everything else, null included, goes in as a String extra.
            for (int i = 2; i < row.length; i += 2) {
                if (row[i + 1] instanceof Integer) intent.putExtra((String) row[i], (int) row[i + 1]);
                else intent.putExtra((String) row[i], (String) row[i + 1]);
            }
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) row[0], intent).setup().get();
            TitleBar bar = screen.findViewById(R.id.titlebar);
            // The title view is found by its tvTitle tag, and the class name prefixes the message
            // so a failure names its row.
            assertEquals(row[0] + "", row[1], ((TextView) bar.findViewWithTag("tvTitle")).getText().toString());
            bar.findViewById(R.id.btnLeft).performClick();
            assertTrue(row[0] + " did not go back", screen.isFinishing());
        }
    }
}
