/*
 * Single-method callback that receives the SDK's BaseResp after a share or auth request.
 */
package app.lib.core.share;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信分享 / 授权的结果回调。
 */
public interface ShareCallback {

    void onResult(BaseResp resp);
}
