/*
 * Helpers for the account tests. They read the latest toast or a view's text, find the Alert on
 * show by its fragment tag, wait for an Alert with a given message, and press a button in its
 * dialog.
 */
package com.zennevel.mall.account;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennevel.mall.ShopTest;
import com.zennevel.mall.common.dialog.Alert;

import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the account screen tests. */
public abstract class AccountBase extends ShopTest {

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The Alert on show (BaseDialog adds it under its class name), null when none. */
    public static Alert alert(FragmentActivity activity) {
        Alert alert = (Alert) activity.getSupportFragmentManager().findFragmentByTag(Alert.class.getName());
        // Also returns null when the fragment is still attached but its dialog is missing or
        // dismissed, so a closing alert is not taken for a new one.
        return alert != null && alert.getDialog() != null && alert.getDialog().isShowing() ? alert : null;
    }

    /** Waits for an Alert with this message. */
    public static Alert awaitAlert(FragmentActivity activity, String message) {
        // Looks the alert up again after the wait, since the condition's result is not kept.
        await(() -> alert(activity) != null && message.equals(alert(activity).messageView.getText().toString()));
        return alert(activity);
    }

    public static void press(Alert alert, int id) {
        alert.getDialog().findViewById(id).performClick();
        // Passes 10 ms of looper time so the work posted by the click runs before the test
        // continues.
        pass(10);
    }
}
