/*
 * Base for Robolectric tests. Before each test it starts a ShopServer from the seed directory,
 * points the api.base property at it and resets the static tab indexes. After each test it stops
 * the server, clears the property and clears the chat client's singleton. The static helpers drive
 * the main looper: await polls a condition, pass moves the looper clock, tap waits before
 * clicking, and login runs the whole SMS-code sign-in against the server.
 */
package com.zennevel.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.hyphenate.chat.ChatClient;
import com.zennevel.mall.mall.widget.MainPagerLayout;
import com.zennevel.mall.setting.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.lib.core.base.config.Dimens;
import stub.backend.ShopServer;

/** Runs each test against a fresh in-process backend stand-in, reached through the api.base setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    public ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = new ShopServer(ShopServer.findSeedDir());
        server.start(0);
        System.setProperty("api.base", server.baseUrl());
        // These statics survive between tests in one sandbox, so they are set to -1 so no earlier
        // tab choice carries over.
        Dimens.pendingIndex = -1;
        MainPagerLayout.currentIndex = -1;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("api.base");
        // app singletons outlive a test inside one sandbox; cleared after it, as the next App registers with the chat client
        Field chat = ChatClient.class.getDeclaredField("instance");
        chat.setAccessible(true);
        chat.set(null, null);
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time. Each round runs the main looper's pending
        // tasks, checks the condition, then sleeps 20 ms so background threads can deliver
        // answers. It throws AssertionError on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets time pass on the main looper (countdowns, delayed starts, the double-tap guard). */
    public static void pass(long ms) {
        // idleFor advances Robolectric's looper clock by ms and runs the tasks due in that span,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        // Every tap first lets 600 ms of looper time pass, so a tap right after an earlier one is
        // not swallowed by the double-tap guard.
        pass(600);
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Logs in through LoginActivity as a user would: phone, ask for the code, type it, log in. */
    public LoginActivity login(String phone) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        type(activity, R.id.phone_input, phone);
        tap(activity, R.id.send_code);
        // The code is read back from the server's record of the last SMS sent to this phone, once
        // the send request has reached it from another thread.
        await(() -> server.lastSmsCode(phone) != null);
        type(activity, R.id.code_input, server.lastSmsCode(phone));
        tap(activity, R.id.login_button);
        // Login counts as done when LoginActivity finishes itself.
        await(activity::isFinishing);
        return activity;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
