/*
 * Turns relative image paths from responses into absolute URLs. Absolute http(s) URLs are returned
 * as given, and the server base switches when the api.base system property is set.
 */
package app.util;

/**
 * 把接口返回的图片路径转成完整地址
 */
public final class ImageUrlUtils {

    /** 默认图片服务器 */
    public static final String DEFAULT_BASE = "http://203.0.113.10/files";

    private ImageUrlUtils() {
    }

    /**
     * null 或 "" 返回 ""；http(s) 地址原样返回；其余路径拼到图片服务器后（中间一个 "/"）。
     * 设置了系统属性 api.base 时，图片服务器为 api.base + "/files"。
     */
    public static String resolve(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = DEFAULT_BASE;
        // Read on every call, so a change to the property takes effect at once.
        String apiBase = System.getProperty("api.base");
        if (apiBase != null && !apiBase.trim().isEmpty()) {
            base = trimEndSlash(apiBase.trim()) + "/files";
        }
        int start = 0;
        // Leading slashes on the path are skipped and trailing slashes on the base are trimmed, so
        // exactly one slash joins them. Example: a base ending in /files/ and the path //a/b.jpg
        // give …/files/a/b.jpg.
        while (start < path.length() && path.charAt(start) == '/') {
            start++;
        }
        return trimEndSlash(base) + "/" + path.substring(start);
    }

    private static String trimEndSlash(String text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '/') {
            end--;
        }
        return text.substring(0, end);
    }
}
