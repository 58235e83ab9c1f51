/*
 * Deep-copies org.json trees into the app's entity JSONArray and JSONObject types. toJsonArray and
 * toJsonObject call each other for every nested array or object. Every other value is copied
 * unchanged, including the null returned when a read fails. Both entry points cast their argument
 * first, so a value of the wrong type throws ClassCastException.
 */
package app.advert;

import com.zennevel.mall.entity.JSONArray;

import java.util.Iterator;

import org.json.JSONObject;

/** Recursively converts org.json values into the entity JSON types. */
public class JsonConverter {

    public static JSONArray toJsonArray(Object o) {
        org.json.JSONArray originArray = castToJsonArray(o);
        JSONArray array = new JSONArray();
        final int length = originArray.length();
        for (int i = 0; i < length; ++i) {
            // Elements are read by index; an element that cannot be read is logged and added as
            // null, so the result keeps the source length.
            Object item = getArrayItem(originArray, i);
            if (item instanceof JSONObject) {
                array.add(JsonConverter.toJsonObject(item));
            } else if (item instanceof org.json.JSONArray) {
                array.add(JsonConverter.toJsonArray(item));
            } else {
                array.add(item);
            }
        }
        return array;
    }

    public static Object getArrayItem(org.json.JSONArray a, int idx) {
        try {
            return a.get(idx);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getObjectItem(JSONObject a, String key) {
        try {
            return a.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static org.json.JSONArray castToJsonArray(Object o) {
        return (org.json.JSONArray) o;
    }

    public static JSONObject castToJsonObject(Object o) {
        return (JSONObject) o;
    }

    public static com.zennevel.mall.entity.JSONObject toJsonObject(Object o) {
        JSONObject originObj = castToJsonObject(o);
        com.zennevel.mall.entity.JSONObject object = new com.zennevel.mall.entity.JSONObject();
        // The length check guards the do-while, which calls next() before hasNext(); without it an
        // empty object would make next() throw. For example, {"a":[1,{"b":2}]} yields an entity
        // object whose "a" holds an entity array of 1 and an entity object {"b":2}.
        if (originObj.length() > 0) {
            Iterator<String> keys = originObj.keys();
            do {
                final String key = keys.next();
                final Object item = getObjectItem(originObj, key);
                if (item instanceof JSONObject) {
                    object.put(key, JsonConverter.toJsonObject(item));
                } else if (item instanceof org.json.JSONArray) {
                    object.put(key, JsonConverter.toJsonArray(item));
                } else {
                    object.put(key, item);
                }
            } while (keys.hasNext());
        }
        return object;
    }
}
