// Stand-in for the video player SDK's play model, written for this app; not the vendor's code.
package com.tx.sdk.player;

/**
 * 播放模型。
 */
public class SuperPlayerModel {

    /** 视频地址 */
    public String url;
    /** 标题 */
    public String title;

    public SuperPlayerModel() {
    }
}
