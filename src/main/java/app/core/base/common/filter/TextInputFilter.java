/*
 * Strips emoji-like characters from text as it is typed or pasted. filter walks the inserted range
 * and starts a builder only at the first character it drops, seeding it with everything before
 * that point. Input with nothing to drop allocates nothing and is accepted unchanged.
 */
package app.core.base.common.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 过滤输入中的表情和符号字符（代理对、其他符号、变体选择符等），其他字符保留
 */
public class TextInputFilter implements InputFilter {

    public TextInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null until a character is dropped. Once returned, the builder's text replaces the
        // whole source range from start to end.
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isDropped(c)) {
                if (kept == null) {
                    kept = new StringBuilder(end - start);
                    kept.append(source, start, i);
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        // null 表示原样接受
        return kept == null ? null : kept.toString();
    }

    private static boolean isDropped(char c) {
        // Both halves of every surrogate pair are dropped, so all characters outside the Basic
        // Multilingual Plane are removed, not only emoji.
        if (Character.isSurrogate(c)) {
            return true;
        }
        // Zero-width joiner, the two variation selectors and the combining keycap; without this
        // they would remain as invisible leftovers of an emoji sequence.
        if (c == '\u200D' || c == '\uFE0E' || c == '\uFE0F' || c == '\u20E3') {
            return true;
        }
        return Character.getType(c) == Character.OTHER_SYMBOL;
    }
}
