/*
 * Turns brand JSON into Brand objects, one at a time or as a flat list grouped by the first letter
 * of each "pinyin" value. formatList puts brands into buckets by that letter. It then walks A to Z
 * and finally "#", adding a header Brand for each non-empty bucket and then that bucket's members
 * in input order. getLetter gives the letter for both paths.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Brand implements Serializable {

    public final int id;
    public final String name;
    public final String letter;
    /**
     * True only for the header rows that formatList inserts; those carry id 0 and use the letter
     * as their name.
     */
    public final boolean isGroup;

    /**
     * The only mutable field; nothing here sets it, so every new Brand starts false.
     */
    public boolean checked;

    public Brand(int id, String name, String letter, boolean isGroup) {
        this.id = id;
        this.name = name;
        this.letter = letter;
        this.isGroup = isGroup;
    }

    /**
     * Builds a single brand. Its letter is read from "pinyin" as formatList reads it.
     */
    public static Brand create(JSONObject json) {
        int id = json.getInt("id");
        String name = json.getString("name");
        String letter = getLetter(json);
        return new Brand(id, name, letter, false);
    }

    public static List<Brand> formatList(JSONArray json) {
        List<Brand> brands = new ArrayList<>();
        Map<String, List<Brand>> groups = new HashMap<>();
        for (int a = 0, total = json.size(); a < total; a++) {
            JSONObject item = json.getJSONObject(a);
            String letter = getLetter(item);
            List<Brand> group = groups.get(letter);
            if (group == null) group = new ArrayList<>();
            int id = item.getInt("id");
            String name = item.getString("name");
            group.add(new Brand(id, name, letter, false));
            groups.put(letter, group);
        }
        // Bucket order sets list order: pinyin "nike", "3m", "adidas" gives header A, adidas,
        // header N, nike, header #, 3m.
        for (char l : "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray()) {
            String letter = String.valueOf(l);
            if (groups.containsKey(letter)) {
                brands.add(new Brand(0, letter, letter, true));
                List<Brand> group = groups.get(letter);
                if (group != null) brands.addAll(group);
            }
        }
        return brands;
    }

    private static String getLetter(JSONObject json) {
        String pinYin = json.getString("pinyin");
        // A missing pinyin reads as "" and, like a leading digit, falls to "#".
        if (pinYin.length() > 0) {
            char letter = pinYin.toUpperCase().charAt(0);
            if (letter >= 'A' && letter <= 'Z') return String.valueOf(letter);
        }
        return "#";
    }
}
