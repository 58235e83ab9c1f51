/*
 * Covers HTTP form posting, the checked-cart list kept in preferences, and the app's JSON wrapper
 * types. For those types it checks what parse accepts, how nested values are typed, what the typed
 * getters return and default to, and how JsonUtil binds objects. The post test runs a JDK
 * HttpServer on loopback and records the Content-Type and body of the request it receives.
 */
package com.zennevel.mall.data;

import static org.junit.Assert.*;

import com.zennevel.mall.ShopTest;
import com.zennevel.mall.entity.JSONArray;
import com.zennevel.mall.entity.JSONObject;
import com.zennevel.mall.entity.RestResponse;
import com.zennevel.mall.entity.User;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.util.CartHelper;
import app.util.HttpHelper;
import app.util.JsonUtil;
import app.util.PrefStore;

public class JsonTest extends ShopTest {
    @Test
    public void postSendsEachListItemOnceAsAForm() throws Exception {
        AtomicReference<String> body = new AtomicReference<>(), type = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            type.set(ex.getRequestHeaders().getFirst("Content-Type"));
            body.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a response with no body, and close ends the exchange so the
            // client call can complete.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.start();
        File file = File.createTempFile("pic", ".png");
        // The list under pics holds a File and a String, and each item is expected to go out once
        // as its own part named pics.
        HttpHelper.create(app(), false).post("http://127.0.0.1:" + http.getAddress().getPort() + "/up", Map.of("pics", List.of(file, "x")), new HttpHelper.HttpCallback() {
            @Override
            public void onResult(RestResponse response) {
            }
        });
        // The post completes asynchronously, so the test waits until the handler has captured the
        // body before stopping the server.
        await(() -> body.get() != null);
        http.stop(0);
        // Splitting on the part name and subtracting one counts its occurrences: two parts give
        // three pieces.
        assertEquals(2, body.get().split("name=\"pics\"").length - 1);
        assertTrue(type.get().startsWith("multipart/form-data"));
    }

    @Test
    public void removeCheckedItemsWritesTheListBack() {
        PrefStore.put(app(), "shop.cart.checked.id.properties", "[\"101\",\"102\",\"103\"]");
        // Removing 101 and 103 from the stored list leaves only 102, written back as a JSON array
        // string.
        CartHelper.removeCheckedItems(app(), JSONArray.parse("[\"101\",\"103\"]"));
        assertEquals("[\"102\"]", PrefStore.getString(app(), "shop.cart.checked.id.properties"));
    }

    @Test
    public void parseOnlyBracketedText() {
        // parse returns an empty value instead of throwing for null, for text that does not begin
        // with the matching bracket, and for malformed text. A leading space counts as not
        // beginning with it, and so does a trailing space after an array. Whitespace inside the
        // brackets is accepted.
        assertTrue(JSONObject.parse(null).isEmpty());
        assertTrue(JSONObject.parse(" {\"a\":1}").isEmpty());
        assertTrue(JSONObject.parse("[1]").isEmpty());
        assertTrue(JSONObject.parse("{}").isEmpty());
        assertTrue(JSONObject.parse("{broken}").isEmpty());
        assertEquals(1, JSONObject.parse("{ \"a\" : 1 }").getInt("a"));
        assertTrue(JSONArray.parse(null).isEmpty());
        assertTrue(JSONArray.parse("[1] ").isEmpty());
        assertTrue(JSONArray.parse("{}").isEmpty());
        assertTrue(JSONArray.parse("[]").isEmpty());
    }

    @Test
    public void nestedValuesBecomeEntityTypes() {
        // Nested arrays and objects come back as the entity JSONArray and JSONObject types at
        // every depth, so the casts and getJSONObject calls below work.
        JSONArray a = JSONArray.parse("[[1,[2,{}]],{\"o\":{\"p\":[{\"q\":\"r\"}]},\"e\":{}},\"x\",-3,true]");
        assertEquals(5, a.size());
        JSONArray inner = (JSONArray) a.get(0);
        assertEquals(1, inner.getInt(0));
        JSONArray deeper = (JSONArray) inner.get(1);
        assertEquals(2, deeper.getInt(0));
        assertTrue(deeper.get(1) instanceof JSONObject);
        JSONObject o = a.getJSONObject(1);
        assertEquals("r", o.getJSONObject("o").getJSONArray("p").getJSONObject(0).getString("q"));
        assertTrue(o.getJSONObject("e").isEmpty());
        assertEquals("x", a.getString(2));
        assertEquals(-3, a.getInt(3));
        // A boolean reads as the string true. Index 9 is past the end, so getInt gives 0 and
        // getString gives an empty string. Asking a string element for an object gives an empty
        // object.
        assertEquals("true", a.getString(4));
        assertEquals(0, a.getInt(9));
        assertEquals("", a.getString(9));
        assertTrue(a.getJSONObject(2).isEmpty());
        // toString then parse gives an equal object, and getString on an object element returns
        // its compact JSON text.
        assertEquals(o, JSONObject.parse(o.toString()));
        assertEquals("{\"q\":\"r\"}", o.getJSONObject("o").getJSONArray("p").getString(0));
    }

    @Test
    public void gettersReadTheirTypesAndDefault() {
        JSONObject j = JSONObject.parse("{\"neg\":-5,\"digits\":\"7\",\"negText\":\"-7\",\"frac\":3.9,\"fracText\":\"12.5\","
                + "\"yes\":true,\"yesText\":\" True \",\"one\":\"1\",\"two\":2,\"half\":0.5,\"big\":12345678901,\"bigText\":\"12345678901\","
                + "\"hugeText\":\"99999999999999999999\",\"arr\":[1],\"obj\":{}}");
        // getInt truncates numbers (3.9 gives 3) and parses digit-only strings (7). It returns 0
        // for signed text (-7), booleans and missing keys.
        assertEquals(-5, j.getInt("neg"));
        assertEquals(7, j.getInt("digits"));
        assertEquals(0, j.getInt("negText"));
        assertEquals(3, j.getInt("frac"));
        assertEquals(0, j.getInt("missing"));
        assertEquals(0, j.getInt("yes"));
        assertEquals(12.5, j.getDouble("fracText"), 0);
        assertEquals(3.9, j.getDouble("frac"), 0);
        assertEquals(-5, j.getDouble("neg"), 0);
        assertEquals(0, j.getDouble("negText"), 0);
        // 12345678901 exceeds int range, so it reads as a long but gives 0 through getInt, whether
        // stored as text or in an array. Text beyond long range gives 0 from getLong.
        assertEquals(12345678901L, j.getLong("big"));
        assertEquals(0, j.getInt("bigText"));
        assertEquals(0, j.getLong("hugeText"));
        assertEquals(0, JSONArray.parse("[\"12345678901\"]").getInt(0));
        assertEquals(7, j.getLong("digits"));
        assertEquals(-5, j.getLong("neg"));
        // getBoolean is true for true, for the trimmed, case-insensitive text True, and for the
        // number 2. It is false for the text 1, for 0.5 and for a missing key.
        assertTrue(j.getBoolean("yes") && j.getBoolean("yesText") && j.getBoolean("two"));
        assertFalse(j.getBoolean("one") || j.getBoolean("half") || j.getBoolean("missing"));
        assertEquals("", j.getString("missing"));
        assertEquals("-5", j.getString("neg"));
        assertEquals(1, j.getJSONArray("arr").getInt(0));
        // A value of the wrong container type reads as an empty container of the requested type.
        assertTrue(j.getJSONArray("obj").isEmpty());
        assertTrue(j.getJSONObject("arr").isEmpty());
        // A missing key returns a fresh empty array that is not stored, so adding to it does not
        // create the key.
        j.getJSONArray("none").add(1);
        assertFalse(j.containsKey("none"));
    }

    @Test
    public void jsonUtilBindsObjectsOnly() {
        User user = JsonUtil.fromJson("{\"uid\":7,\"phone\":\"138\",\"newUser\":true}", User.class);
        assertEquals(7, user.getUid());
        assertEquals("138", user.getPhone());
        assertTrue(user.isNewUser());
        // Fields absent from the JSON keep the class defaults, so cdn still holds its default
        // value.
        assertEquals("http://203.0.113.10/files", user.getCdn());
        User back = JsonUtil.fromJson(JsonUtil.toJson(user), User.class);
        assertEquals(7, back.getUid());
        // fromJson returns null instead of throwing for null, empty text, a leading space, an
        // array, or a field of the wrong type. toJson(null) returns an empty string.
        assertNull(JsonUtil.fromJson(null, User.class));
        assertNull(JsonUtil.fromJson("", User.class));
        assertNull(JsonUtil.fromJson(" {\"uid\":7}", User.class));
        assertNull(JsonUtil.fromJson("[]", User.class));
        assertNull(JsonUtil.fromJson("{\"uid\":\"x\"}", User.class));
        assertEquals("", JsonUtil.toJson(null));
    }
}
