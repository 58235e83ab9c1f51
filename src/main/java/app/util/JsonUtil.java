/*
 * Gson helpers that turn null and malformed input into null or empty results instead of
 * exceptions.
 */
package app.util;

import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T result = null;
        // Only text that starts with '{' and ends with '}' is parsed, so JSON arrays, blank
        // strings and null all return null. A Gson parse error is logged and also gives null.
        if (CollectionUtil.isNotBlank(json) && json.startsWith("{") && json.endsWith("}")){
            try{
                result = new Gson().fromJson(json, classOfT);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String toJson(Object object){
        // A null object gives an empty string, not the text "null".
        if (object == null){
            return "";
        }
        return new Gson().toJson(object);
    }
}
