/*
 * Checks push token handling, the declared push components, the APK download with its progress
 * layer, and the layer's show, hide and swipe-away gestures. HMSPushService.onNewToken keeps the
 * token in PrefStore, and the token plus a brand reach the test server's user record at login or
 * through PushHelper.uploadPushToken. The download tests attach a DownloadLayout to a host
 * activity and feed ApkDownloader progress into it. Uploads and downloads finish off the test
 * thread, so results are polled with await.
 */
package com.zennevel.mall.service;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;

import com.xiaomi.mipush.sdk.*;
import com.zennevel.mall.ShopTest;
import com.zennevel.mall.common.push.hms.HMSPushService;
import com.zennevel.mall.common.push.mi.MiPushReceiver;
import com.zennevel.mall.common.push.vivo.VIVOPushReceiver;
import com.zennevel.mall.mall.activity.VideoPlayerActivity;
import com.zennevel.mall.setting.widget.DownloadLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.ApkDownloader;
import app.util.PrefStore;
import app.util.PushHelper;
import stub.backend.ShopServer;

public class PushUpdateTest extends ShopTest {

    /**
     * The token HMSPushService kept in preferences under this key.
     */
    static String keptToken() {
        return PrefStore.getString(app(), "hms.push.token.properties");
    }

    /**
     * Delivers a token the way the push service would on a device of the given brand.
     */
    static void newToken(String brand, String token) {
        ShadowBuild.setBrand(brand);
        Robolectric.setupService(HMSPushService.class).onNewToken(token);
    }

    ShopServer.User user() {
        return server.userByPhone("13800000000");
    }

    @Test
    public void huaweiAndHonorTokensAreUploadedAtLogin() throws Exception {
        newToken("HUAWEI", "hw-1");
        assertEquals("hw-1", keptToken());
        login("13800000000");
        // The upload after login is asynchronous, so the test polls the server's user record.
        await(() -> "hw-1".equals(user().pushToken));
        assertEquals("HUAWEI", user().pushBrand);
        newToken("honor", "honor-1");
        ShadowBuild.setManufacturer("HUAWEI");
        // The Honor token is reported with brand HONOR; a later Xiaomi token overwrites the kept
        // key, yet the upload still sends honor-1 with HONOR.
        newToken("Xiaomi", "mi-1");
        assertEquals("mi-1", keptToken());
        PushHelper.uploadPushToken(app());
        await(() -> "HONOR".equals(user().pushBrand));
        assertEquals("honor-1", user().pushToken);
    }

    @Test
    public void pushReceiversAreDeclared() throws Exception {
        android.content.pm.PackageManager pm = app().getPackageManager();
        assertNotNull(pm.getReceiverInfo(new ComponentName(app(), MiPushReceiver.class), 0));
        assertNotNull(pm.getReceiverInfo(new ComponentName(app(), VIVOPushReceiver.class), 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(app(), HMSPushService.class), 0));
    }

    /**
     * Adds the layer as extra content of a host activity; pass(10) gives it time to be attached
     * and measured.
     */
    static DownloadLayout layer() {
        VideoPlayerActivity host = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        DownloadLayout layer = new DownloadLayout(host, null);
        host.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pass(10);
        return layer;
    }

    static List<String> download(DownloadLayout layer) {
        // Callbacks may arrive off the test thread while await polls the list, hence a
        // copy-on-write list.
        List<String> events = new CopyOnWriteArrayList<>();
        new ApkDownloader(layer.getContext()).download(new ApkDownloader.DownloadListener() {
            public void onError() {
                events.add("error");
            }
            public void onSuccess() {
                events.add("success");
            }
            public void onProgress(int total, int progress) {
                layer.updateProgress(total, progress);
                events.add(progress + "/" + total);
            }
        });
        // Returns after either terminal event, whichever comes first.
        await(() -> events.contains("success") || events.contains("error"));
        return events;
    }

    @Test
    public void apkDownloadsIntoDownloadFolderWithProgress() throws Exception {
        DownloadLayout layer = layer();
        // A stale file already at the target path must be overwritten by the download.
        File apk = new File(layer.getContext().getExternalCacheDir(), "download/luxury.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "old".getBytes());
        List<String> events = download(layer);
        byte[] expected = Files.readAllBytes(ShopServer.findSeedDir().resolve("files/others/app.apk"));
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        // Progress is counted in KiB: an N-byte file ends at N/1024 of N/1024, and that final
        // progress comes just before success.
        int k = expected.length / 1024;
        assertEquals("success", events.get(events.size() - 1));
        assertEquals(k + "/" + k, events.get(events.size() - 2));
        assertEquals(k, layer.progressBar.getProgress());
        assertEquals("0.01M", layer.usedText.getText().toString());
        // Calling updateProgress directly changes the texts but keeps the bar maximum set by the
        // download.
        layer.updateProgress(40960, 10240);
        assertEquals("0.01M", layer.totalText.getText().toString());
        assertEquals("10M", layer.usedText.getText().toString());
        assertEquals(k, layer.progressBar.getMax());
    }

    @Test
    public void failedDownloadReportsError() {
        // With the server stopped the request fails, giving a single error event and no progress.
        server.stop();
        assertEquals(List.of("error"), download(layer()));
    }

    /** DownloadLayout times the drag on the wall clock */
    static void drag(View view, float dx, long ms) throws InterruptedException {
        // Both events share downTime t, the up event is stamped t + ms, and the real sleep keeps
        // the wall clock in step with that timing.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    @Test
    public void layerShowsHidesAndIsSwipedAway() throws Exception {
        DownloadLayout layer = layer();
        layer.hide();
        pass(400);
        assertEquals(View.INVISIBLE, layer.getVisibility());
        assertTrue(layer.hidden);
        layer.show();
        pass(400);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertFalse(layer.hidden);

        drag(layer, 0, 0); // a plain tap starts no endless fling
        Thread.sleep(50);
        // A zero-length tap must not leave handler message 0 queued.
        assertFalse(layer.handler.hasMessages(0));
        // A slow 50px drag moves the layer with the finger, then it springs back without hiding
        // and without a toast.
        drag(layer, 50, 400);
        assertEquals(50f, layer.getTranslationX(), 0.1f);
        await(() -> layer.getTranslationX() == 0);
        assertFalse(layer.hidden);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A fast 100px drag in 20 ms flings the layer away: it ends hidden, invisible and with
        // translation reset, and a toast announces the background download.
        drag(layer, 100, 20);
        await(() -> layer.hidden);
        assertEquals(View.INVISIBLE, layer.getVisibility());
        assertEquals(0f, layer.getTranslationX(), 0f);
        assertEquals("后台静默下载...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenArrivingWhileLoggedInIsUploaded() {
        login("13800000000");
        // A token arriving while logged in is uploaded at once, and the MESSAGING_EVENT action
        // must resolve to HMSPushService.
        newToken("HUAWEI", "hw-2");
        await(() -> "hw-2".equals(user().pushToken));
        Intent event = new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app().getPackageName());
        assertEquals(HMSPushService.class.getName(), app().getPackageManager().resolveService(event, 0).serviceInfo.name);
    }
}
