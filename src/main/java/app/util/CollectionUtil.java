/*
 * Emptiness checks that accept null. Each returns false for null, so callers need no separate null
 * test.
 */
package app.util;

import java.util.Collection;
import java.util.Map;

/**
 * 空值判断（都可以传 null）
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /** 不为 null 且长度大于 0 */
    public static boolean isNotEmpty(String text) {
        // Example: " " counts as not empty here, but isNotBlank returns false for it.
        return text != null && text.length() > 0;
    }

    /** 不为 null 且有元素（JSONArray 也是 ArrayList） */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /** 不为 null 且有键值（JSONObject 也是 HashMap） */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /** 不为 null 且不全是空白字符 */
    public static boolean isNotBlank(String text) {
        // trim removes only characters at or below the ASCII space, so a string made only of
        // full-width spaces counts as not blank.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
