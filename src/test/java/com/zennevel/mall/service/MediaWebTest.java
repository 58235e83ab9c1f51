/*
 * Covers the video player's lifecycle, the Navigator routes for agreement pages and external URLs,
 * the camera, gallery and video pickers, and the alerts that lead to app settings when permissions
 * are denied. VideoPlayerActivity also serves as a plain host activity for the Navigator calls;
 * play() builds it with a given URL and host() builds it with none. Agreement pages are loaded
 * from the test server and fetched again with the app's OkHttp client to check what they contain.
 */
package com.zennevel.mall.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tx.sdk.player.SuperPlayerView;
import com.tx.sdk.player.SuperPlayerView.State;
import com.zennevel.mall.ShopTest;
import com.zennevel.mall.common.dialog.Alert;
import com.zennevel.mall.mall.activity.VideoPlayerActivity;
import com.zennevel.mall.setting.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.util.function.Consumer;

import app.util.Navigator;
import app.util.OkHttpFactory;
import okhttp3.Request;
import okhttp3.Response;

public class MediaWebTest extends ShopTest {

    /**
     * The same alert text is expected for both the gallery and the video picker when read
     * permission is denied.
     */
    static final String READ = "尚未获得读取本地资源的权限，是否前往设置打开权限？";

    /**
     * With no URL, the player only serves as an Activity to pass to Navigator.
     */
    static VideoPlayerActivity host() {
        return play(null).get();
    }

    /**
     * setup() drives create, start and resume, so playback begins as soon as the intent holds a
     * non-empty URL.
     */
    static ActivityController<VideoPlayerActivity> play(String url) {
        Intent intent = new Intent(app(), VideoPlayerActivity.class).putExtra("url", url).putExtra("title", "开箱");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void videoPlaysAndFollowsLifecycle() {
        String url = server.baseUrl() + "/files/v.mp4";
        ActivityController<VideoPlayerActivity> c = play(url);
        SuperPlayerView player = c.get().player;
        assertEquals(url, player.model.url);
        assertEquals("开箱", player.model.title);
        // Activity lifecycle maps onto player state: pause gives PAUSED, resume gives PLAYING, and
        // destroy gives RELEASED.
        assertEquals(State.PLAYING, player.state);
        c.pause();
        assertEquals(State.PAUSED, player.state);
        c.resume();
        assertEquals(State.PLAYING, player.state);
        c.pause().stop().destroy();
        assertEquals(State.RELEASED, player.state);
    }

    @Test
    public void videoWithoutUrlPlaysNothing() {
        // An empty URL leaves the player with no model and still IDLE, even after a pause and
        // resume.
        ActivityController<VideoPlayerActivity> c = play("");
        c.pause().resume();
        assertNull(c.get().player.model);
        assertEquals(State.IDLE, c.get().player.state);
    }

    /**
     * Fetches a page through the app's own client from clientBuilder(false); try-with-resources
     * closes the response.
     */
    static String body(String url) throws IOException {
        try (Response r = OkHttpFactory.clientBuilder(false).build().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void agreementsOpenInWebViewOtherUrlsOutside() throws IOException {
        VideoPlayerActivity host = host();
        Navigator.openPrivacyPolicy(host);
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        ShadowWebView web = shadowOf(page.webView);
        assertEquals(server.baseUrl() + "/admin/open/privacy_policy.html", web.getLastLoadedUrl());
        assertTrue(body(web.getLastLoadedUrl()).contains("<title>隐私政策</title>"));
        // WebViewActivity copies the title received by its chrome client into the title bar.
        web.getWebChromeClient().onReceivedTitle(page.webView, "隐私政策");
        assertEquals("隐私政策", page.titleBar.titleText.getText().toString());

        Navigator.openServiceAgreement(host);
        Intent service = shadowOf(host).getNextStartedActivity();
        page = Robolectric.buildActivity(WebViewActivity.class, service).setup().get();
        assertEquals(server.baseUrl() + "/admin/open/service.html", shadowOf(page.webView).getLastLoadedUrl());
        // service_agreement_url is the same address the activity loaded, so its body is checked
        // directly.
        assertTrue(body(Navigator.service_agreement_url).contains("<title>用户服务协议</title>"));

        // A blank URL starts nothing, while a real one becomes an implicit VIEW intent with no
        // component and a new-task flag.
        Navigator.openUrl(host, " ");
        assertNull(shadowOf(host).getNextStartedActivity());
        Navigator.openUrl(host, "https://example.com/a");
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a"), view.getData());
        assertNull(view.getComponent());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void pickersStartWhenPermitted() {
        // Both permissions are granted, so each picker starts directly for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoPlayerActivity host = host();
        Navigator.openCamera(host, "a.jpg");
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request codes keep the results apart: camera 103, gallery 100, video 101.
        assertEquals(103, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture output is exposed through the app's FileProvider under images/, using the
        // given file name.
        assertEquals("content://com.zennevel.mall.fileprovider/images/a.jpg", out.toString());

        Navigator.openGallery(host);
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        assertEquals("image/*", gallery.intent.getType());
        assertEquals(100, gallery.requestCode);

        Navigator.openVideoPicker(host);
        ShadowActivity.IntentForResult video = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, video.intent.getAction());
        assertEquals("video/*", video.intent.getType());
        assertTrue(video.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals(101, video.requestCode);
    }

    @Test
    public void deniedPickersLeadToAppSettings() {
        // With both permissions denied, each picker must show the alert instead of starting.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoPlayerActivity host = host();
        deniedLeadsToSettings(host, h -> Navigator.openCamera(h, "a.jpg"), "尚未获得使用相机的权限，是否前往设置打开权限？");
        deniedLeadsToSettings(host, Navigator::openGallery, READ);
        deniedLeadsToSettings(host, Navigator::openVideoPicker, READ);
    }

    /**
     * Runs one picker and expects no started activity but an Alert with the given message;
     * confirming it opens this package's details screen in system settings, and pass(100) before
     * each check gives the alert and the settings intent time to appear.
     */
    static void deniedLeadsToSettings(VideoPlayerActivity host, Consumer<VideoPlayerActivity> open, String message) {
        open.accept(host);
        pass(100);
        assertNull(shadowOf(host).getNextStartedActivity());
        Alert alert = (Alert) host.getSupportFragmentManager().findFragmentByTag(Alert.class.getName());
        assertEquals(message, alert.messageView.getText().toString());
        alert.confirmView.performClick();
        pass(100);
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:com.zennevel.mall"), settings.getData());
    }
}
