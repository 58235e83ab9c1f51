// Stand-in for the video player SDK's play model (named as the app's code writes it),
// written for this app; not the vendor's code.
package c.h.a.a;

/**
 * 播放模型。
 */
public class b_2 {

    /** 视频地址 */
    public String b;
    /** 标题 */
    public String g;

    public b_2() {
    }
}
