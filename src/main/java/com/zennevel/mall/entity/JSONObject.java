/*
 * Holds a map of JSON values with lenient typed getters. parse copies each top-level key of an
 * org.json object into it and hands nested objects and arrays to JsonConverter. The getters turn
 * absent keys, nulls and mismatched types into false, 0, "" or an empty container instead of
 * throwing. toString writes the map back out with Gson.
 */
package com.zennevel.mall.entity;

import android.text.TextUtils;

import app.advert.JsonConverter;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class JSONObject extends HashMap<String, Object> implements Serializable {

    public static JSONObject parse(String json) {
        JSONObject data = new JSONObject();
        if (json == null) return data;
        // The text must begin with { and end with } exactly; null or padded text gives an empty
        // map.
        if (!json.startsWith("{") || !json.endsWith("}")) return data;
        try {
            org.json.JSONObject source = new org.json.JSONObject(json);
            Iterator<String> iterator = source.keys();
            do {
                String key = iterator.next();
                Object value = JsonConverter.getObjectItem(source, key);
                if (value instanceof org.json.JSONObject) {
                    data.put(key, JsonConverter.toJsonObject(value));
                } else if (value instanceof org.json.JSONArray) {
                    data.put(key, JsonConverter.toJsonArray(value));
                } else {
                    data.put(key, value);
                }
            } while (iterator.hasNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value == null) return false;
        if (value instanceof Boolean) {
            return (boolean) value;
        } else if (value instanceof String) {
            // Spaces are stripped and case is ignored, so " True " gives true; any other string,
            // such as "yes" or "1", falls through and gives false.
            String content = ((String) value).replaceAll(" ", "").toLowerCase();
            if (content.equals("true")) return true;
            else if (content.equals("false")) return false;
        }
        // Numbers count as true only above zero: 2 gives true and -1 gives false. A Double 0.9
        // gives false because longValue drops the fraction to 0.
        if (value instanceof Integer) {
            return ((Integer) value) > 0;
        } else if (value instanceof Long) {
            return ((Long) value) > 0;
        } else if (value instanceof Number) {
            return (((Number) value).longValue()) > 0;
        } else {
            return false;
        }
    }

    public double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Double) {
            return (double) value;
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof String && ((String) value).matches("[0-9]+(\\.[0-9]+)?")) {
            return Double.parseDouble((String) value);
        } else {
            return 0;
        }
    }

    /**
     * Same rules as JSONArray.getInt: only digit strings are parsed, overflow gives 0, and
     * fractions truncate.
     */
    public int getInt(String key) {
        Object value = get(key);
        if (value == null) return 0;
        String type = value.getClass().getName();
        // An Integer is returned as it is; a Long goes through intValue and wraps, so 5000000000
        // gives 705032704.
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

    public JSONArray getJSONArray(String key) {
        // A missing or mismatched value gives a new empty JSONArray that is not stored, so adding
        // to it leaves this map unchanged.
        Object value = get(key);
        return value instanceof JSONArray ? ((JSONArray) value) : new JSONArray();
    }

    public JSONObject getJSONObject(String key) {
        // The same rule as getJSONArray applies: the empty JSONObject returned for a missing key
        // is detached from this map.
        Object value = get(key);
        return value instanceof JSONObject ? ((JSONObject) value) : new JSONObject();
    }

    /**
     * Works like getInt but against Long. A digit string beyond long range gives 0.
     */
    public long getLong(String key) {
        Object value = get(key);
        if (value == null) return 0;
        String type = value.getClass().getName();
        if (TextUtils.equals(type, long.class.getName()) || TextUtils.equals(type, Long.class.getName())) {
            return ((long) value);
        } else if (value instanceof String && ((String) value).matches("[0-9]+")) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else {
            return 0;
        }
    }

    public String getString(String key) {
        Object value = get(key);
        // Non-strings go through toString, so Integer 5 gives "5" and a nested JSONObject gives
        // its Gson JSON text.
        return value != null ? value.toString() : "";
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
