/*
 * Maps keys to ints; get returns 0, not null, for an absent or null-valued key.
 */
package com.zennevel.mall.entity;

import java.util.HashMap;

public class CheckedColorModel extends HashMap<String, Integer> {

    public int get(String key) {
        Integer value = super.get(key);
        return value != null ? value : 0;
    }

    public void set(String key, Integer value) {
        put(key, value);
    }
}
