/*
 * Wraps the WeChat open SDK for sharing web pages, text and images to a chat or to the timeline,
 * and for the user-info login request. init must run first: it builds the IWXAPI on the
 * application context and registers the app id. Until then api is null and send silently drops
 * every request. Every request goes through send, which stores one callback and an authorize flag
 * in shared fields; onResp, reached through WXEntryActivity, reads and clears them. Only one
 * request can wait at a time, so a second send replaces the first request's callback.
 */
package com.zennevel.mall.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import app.lib.core.share.ShareCallback;
import app.lib.core.share.ShareContent;
import app.util.CollectionUtil;
import app.util.ImageUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享和授权登录。App.onCreate 调用 init 交给它应用的 Context；
 * 微信的回应经 WXEntryActivity 回到 onResp，再交给等待中的回调。
 */
public class Platform {

    public static final String APP_ID = "YOUR_WX_APP_ID";

    private static Platform instance;

    public Context context;
    public IWXAPI api;

    /** 等待微信回应的回调 */
    public ShareCallback pendingCallback;
    /** 等待中的是授权（否则是分享） */
    public boolean pendingAuthorize;

    /**
     * Lazily creates the single instance; synchronized so two threads calling it before init
     * cannot build two instances.
     */
    public static synchronized Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public static void init(Context appContext) {
        Platform platform = getInstance();
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this long-lived singleton.
        platform.context = appContext.getApplicationContext();
        platform.api = WXAPIFactory.createWXAPI(platform.context, APP_ID, true);
        platform.api.registerApp(APP_ID);
    }

    public void shareToSession(ShareContent content, ShareCallback callback) {
        shareContent(content, SendMessageToWX.Req.WXSceneSession, callback);
    }

    public void shareToTimeline(ShareContent content, ShareCallback callback) {
        shareContent(content, SendMessageToWX.Req.WXSceneTimeline, callback);
    }

    public void shareImageToSession(Bitmap bitmap, ShareCallback callback) {
        shareImage(bitmap, SendMessageToWX.Req.WXSceneSession, callback);
    }

    public void shareImageToTimeline(Bitmap bitmap, ShareCallback callback) {
        shareImage(bitmap, SendMessageToWX.Req.WXSceneTimeline, callback);
    }

    /** 微信授权登录 */
    public void authorize(ShareCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        // The user-info scope asks WeChat for a login grant, and the state value is sent along
        // with the request.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        req.transaction = buildTransaction("auth");
        send(req, callback, true);
    }

    /**
     * 微信的回应（WXEntryActivity 调用）：分享只在成功时回调，授权每次都回调；然后清掉等待的回调。
     */
    public void onResp(BaseResp resp) {
        // The pending state is copied and cleared before any check, so even a null or ignored
        // response never leaves a stale callback for the next request.
        ShareCallback callback = pendingCallback;
        boolean authorize = pendingAuthorize;
        pendingCallback = null;
        pendingAuthorize = false;
        if (callback == null || resp == null) {
            return;
        }
        // A share answered with any code other than ERR_OK, such as a cancel, is dropped without a
        // callback; an authorize callback gets every code and must check resp.errCode itself.
        if (authorize || resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onResult(resp);
        }
    }

    /** 有 url 分享网页，没有 url 分享文字 */
    public final void shareContent(ShareContent content, int scene, ShareCallback callback) {
        WXMediaMessage msg;
        // With a url the message is a web page card carrying title, description and thumbnail
        // bytes; without one, title and description are joined into a text message, and that text
        // also becomes the description.
        if (CollectionUtil.isNotEmpty(content.getUrl())) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = content.getUrl();
            msg = new WXMediaMessage(webpage);
            msg.title = content.getTitle();
            msg.description = content.getDescription();
            msg.thumbData = content.getThumb();
        } else {
            // Example: title "Sale" and description "Today only" give "Sale\nToday only"; when
            // both are empty the text is "".
            String text = joinText(content.getTitle(), content.getDescription());
            WXTextObject textObject = new WXTextObject();
            textObject.text = text;
            msg = new WXMediaMessage(textObject);
            msg.title = content.getTitle();
            msg.description = text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("share");
        req.message = msg;
        req.scene = scene;
        send(req, callback, false);
    }

    public final void shareImage(Bitmap bitmap, int scene, ShareCallback callback) {
        // A null bitmap returns at once: nothing is sent, the pending state is untouched and the
        // callback is never called.
        if (bitmap == null) {
            return;
        }
        WXImageObject image = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage(image);
        // 缩略图由 ImageUtil 缩小并压缩
        msg.thumbData = ImageUtil.toBytes(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("image");
        req.message = msg;
        req.scene = scene;
        send(req, callback, false);
    }

    public final void send(BaseReq req, ShareCallback callback, boolean authorize) {
        // Before init, api is null; the request is dropped and the callback is never called.
        if (api == null) {
            return;
        }
        // Stored before sendReq because the response arrives later through WXEntryActivity. When
        // sendReq returns false, the state is cleared and the caller's callback is never invoked,
        // so the caller gets no signal of the failure.
        pendingCallback = callback;
        pendingAuthorize = authorize;
        if (!api.sendReq(req)) {
            // 没能交给微信（未安装等），不会有回应
            pendingCallback = null;
            pendingAuthorize = false;
        }
    }

    /**
     * Adds a newline only when both parts are non-empty: ("A", null) gives "A", (null, "B") gives
     * "B", ("A", "B") gives "A\nB".
     */
    public static String joinText(String title, String description) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(title)) {
            sb.append(title);
        }
        if (CollectionUtil.isNotEmpty(description)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(description);
        }
        return sb.toString();
    }

    /**
     * The id is the type followed by the current milliseconds, so two calls of the same type
     * within one millisecond get the same id.
     */
    public static String buildTransaction(String type) {
        return type + System.currentTimeMillis();
    }
}
