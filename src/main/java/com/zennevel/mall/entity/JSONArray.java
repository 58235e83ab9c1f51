/*
 * Holds a list of JSON values with lenient typed getters. parse fills it from text through
 * org.json. The getters turn out-of-range indexes, nulls and wrong types into 0, "" or an empty
 * JSONObject instead of throwing.
 */
package com.zennevel.mall.entity;

import android.text.TextUtils;

import app.advert.JsonConverter;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> implements Serializable {

    public static JSONArray parse(String json) {
        JSONArray data = new JSONArray();
        if (json == null) return data;
        // The text must begin with [ and end with ] exactly, so null or whitespace-padded text
        // gives an empty list without parsing.
        if (!json.startsWith("[") || !json.endsWith("]")) return data;
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int a = 0, total = array.length(); a < total; a++) {
                // Nested org.json objects and arrays are handed to JsonConverter; every other item
                // is added unchanged.
                Object value = JsonConverter.getArrayItem(array, a);
                if (value instanceof org.json.JSONObject) {
                    data.add(JsonConverter.toJsonObject(value));
                } else if (value instanceof org.json.JSONArray) {
                    data.add(JsonConverter.toJsonArray(value));
                } else {
                    data.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Only digit strings are parsed, so "-5" gives 0, and so does a digit string beyond int range.
     * Other numbers truncate, so 3.9 gives 3. A negative index throws from ArrayList.get.
     */
    public int getInt(int index) {
        // Indexes at or past size() give 0; a Long 7 reaches the Number branch and gives 7.
        if (index >= size()) return 0;
        Object value = get(index);
        if (value == null) return 0;
        String type = value.getClass().getName();
        if (TextUtils.equals(type, int.class.getName()) || TextUtils.equals(type, Integer.class.getName())) {
            return ((int) value);
        } else if (value instanceof String && ((String) value).matches("[0-9]+")) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else {
            return 0;
        }
    }

    public JSONObject getJSONObject(int index) {
        // A missing or non-object item gives a new empty JSONObject that is not stored, so writes
        // to it do not reach this list.
        if (index >= size()) return new JSONObject();
        Object value = get(index);
        return value instanceof JSONObject ? ((JSONObject) value) : new JSONObject();
    }

    public String getString(int index) {
        if (index >= size()) return "";
        Object value = get(index);
        return value != null ? value.toString() : "";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
