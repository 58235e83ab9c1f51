/*
 * Plain static fields shared across screens. Until some code assigns them, readers see the
 * defaults 0, 0, -1 and false.
 */
package app.lib.core.base.config;

/**
 * 全局的尺寸和状态值
 */
public final class Dimens {

    /** 状态栏 + 标题栏高度（px），App.onCreate 设置 */
    public static int titleBarHeight;

    /** 屏幕高度（px），App.onCreate 设置 */
    public static int screenHeight;

    /** MainActivity 恢复时要切换到的页签，-1 表示不切换 */
    public static int pendingIndex = -1;

    /** 客服聊天界面是否在前台 */
    public static boolean chatVisible;

    private Dimens() {
    }
}
