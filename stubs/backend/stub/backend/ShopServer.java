// Stand-in for the shop backend (not the real server): a small working server with in-memory state from a seed.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server for the three backend hosts (203.0.113.10/.1/.79; the Host header is ignored).
 * Every API answer is HTTP 200 with the envelope {code, msg, data, extra, totals, timestamp}, where data is
 * the compact payload JSON text sent as a JSON string. The login token travels in the header "token".
 * Static pages are served from seed/pages (under /LuxuryAdmin/open/ and /admin/open/) and files from seed/files (under /files/).
 */
public class ShopServer {

    static final int OK = 200, NOT_LOGIN = 205, BAD = 400, NOT_FOUND = 404, ERROR = 500;
    static final long SMS_TTL_MS = 5 * 60 * 1000L;
    static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;

    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(
            "GET /shop/open/auth/startAdvert",
            "GET /shop/open/main/killTime",
            "GET /shop/open/mall/productTypeList",
            "GET /shop/open/product/detail",
            "POST /shop/open/reducedPriceRemind/v1/toggle",
            "POST /shop/app/order/addToShopCart",
            "GET /shop/app/userInfo/cartsAndMsgAmount",
            "GET /shop/app/userInfo/v2/userPublicBuy",
            "GET /shop/app/address/list",
            "POST /shop/open/auth/verifCodeLogin",
            "POST /shop/open/user/v1/sendSmsCode",
            "POST /shop/open/auth/wxLogin",
            "POST /shop/app/userInfo/bind/mobile",
            "POST /shop/app/suggestion/add",
            "GET /shop/app/userInfo/listCoupons",
            "GET /shop/app/userInfo/getCoupon",
            "POST /shop/app/userInfo/pushToken"));

    // ---- state records (public fields so that tests can read them) ----

    public static class User {
        public int uid, sex, waitPaymentAmount, waitReceiveAmount, waitCommentAmount, afterSales, noticeAmount;
        public String phone = "", nickname = "", head = "", hxPassword = "", wxCode = "", signature = "";
        public String pushToken = "", pushBrand = "";
        public final List<Map<String, Object>> addresses = new ArrayList<>();
        public final Set<Integer> collected = new LinkedHashSet<>();
        public final Set<Integer> browsed = new LinkedHashSet<>();
        public final List<CartLine> cart = new ArrayList<>();
        public final List<Coupon> wallet = new ArrayList<>();
        public final List<Coupon> pendingCoupons = new ArrayList<>(); // new-user coupons not claimed yet
    }

    public static class Coupon {
        public int couponId, type, discountRate, cashAmount;
        public int validDays; // new-user coupons: the validity that starts when they are claimed
        public String name = "", text = "";
        public long startTime, endTime;
        public boolean used, disabled;

        /** 0 Normal, 1 Used, 2 Fail (expired), 3 Disable. */
        public int flag(long now) {
            if (used) return 1;
            if (endTime < now) return 2;
            if (disabled) return 3;
            return 0;
        }
    }

    public static class CartLine {
        public int id, productId, colorSizeId, num, brandId, type, state = 1, limits;
        public String brandName = "", colorName = "", colorSize = "", icon = "", title = "", lowerPriceDesc = "";
        public String uuid = UUID.randomUUID().toString();
        public double price, formerPrice, newPrice;
        public int stock;
        public boolean bought;
    }

    public static class Feedback {
        public int uid;
        public String description;
        public long time;
    }

    private static class SmsCode {
        String code;
        long expires;
    }

    /** A refused request: answered with code 400 and this message. */
    private static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private static class Reply {
        int code = OK;
        String msg = "success";
        String data = "";
        int totals;
        String token; // response header "token" when set
    }

    private final Path seedDir;
    private final long startTime = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;
    private int port;

    private final List<Map<String, Object>> adverts;
    private final List<Map<String, Object>> productTypes;
    private final Map<Integer, Map<String, Object>> products = new LinkedHashMap<>();
    private final List<Map<String, Object>> comments;
    private final List<Map<String, Object>> newUserCoupons;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private int nextUid = 1001, nextCouponId = 1, nextCartLineId = 1;

    @SuppressWarnings("unchecked")
    public ShopServer(Path seedDir) {
        this.seedDir = seedDir.toAbsolutePath().normalize();
        Map<String, Object> seed;
        try {
            seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(this.seedDir.resolve("seed.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + this.seedDir, e);
        }
        adverts = list(seed, "adverts");
        for (Map<String, Object> ad : adverts) {
            ad.put("startTime", has(ad, "startOffsetMinutes") ? startTime + num(ad, "startOffsetMinutes") * MINUTE : 0L);
            ad.put("endTime", has(ad, "endOffsetMinutes") ? startTime + num(ad, "endOffsetMinutes") * MINUTE : 0L);
        }
        productTypes = list(seed, "productTypes");
        for (Map<String, Object> p : list(seed, "products")) {
            if (num(p, "type") == 1) {
                p.put("startTime", startTime + num(p, "startOffsetMinutes") * MINUTE);
                p.put("endTime", startTime + num(p, "endOffsetMinutes") * MINUTE);
            }
            products.put((int) num(p, "id"), p);
        }
        comments = list(seed, "comments");
        newUserCoupons = list(seed, "newUserCoupons");
        for (Map<String, Object> u : list(seed, "users")) {
            User user = new User();
            user.uid = (int) num(u, "uid");
            user.phone = str(u, "phone");
            user.nickname = str(u, "nickname");
            user.head = str(u, "head");
            user.hxPassword = str(u, "hxPassword");
            user.wxCode = str(u, "wxCode");
            user.signature = str(u, "signature");
            user.sex = (int) num(u, "sex");
            user.waitPaymentAmount = (int) num(u, "waitPaymentAmount");
            user.waitReceiveAmount = (int) num(u, "waitReceiveAmount");
            user.waitCommentAmount = (int) num(u, "waitCommentAmount");
            user.afterSales = (int) num(u, "afterSales");
            user.noticeAmount = (int) num(u, "noticeAmount");
            user.addresses.addAll(list(u, "addresses"));
            for (Object id : (List<Object>) u.get("collected")) user.collected.add(((Number) id).intValue());
            for (Map<String, Object> c : list(u, "coupons")) {
                for (int k = 0; k < Math.max(1, num(c, "repeat")); k++) {
                    Coupon coupon = coupon(c);
                    coupon.startTime = startTime + num(c, "startOffsetDays") * DAY;
                    coupon.endTime = startTime + num(c, "endOffsetDays") * DAY;
                    coupon.used = Boolean.TRUE.equals(c.get("used"));
                    coupon.disabled = Boolean.TRUE.equals(c.get("disabled"));
                    user.wallet.add(coupon);
                }
            }
            if (Boolean.TRUE.equals(u.get("newUserCoupons"))) addNewUserCoupons(user);
            users.put(user.uid, user);
            nextUid = Math.max(nextUid, user.uid + 1);
        }
    }

    /** Finds stubs/backend/seed from the working directory (Maven runs with the project root as cwd) or a parent. */
    public static Path findSeedDir() {
        Path dir = Paths.get("").toAbsolutePath();
        for (Path d = dir; d != null; d = d.getParent()) {
            Path seed = d.resolve("stubs/backend/seed");
            if (Files.isRegularFile(seed.resolve("seed.json"))) return seed;
        }
        throw new IllegalStateException("stubs/backend/seed not found from " + dir);
    }

    // ---- life cycle ----

    /** Starts on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(findSeedDir());
        // port: args[0], else -Dshop.port (for exec:java, whose exec.args would also reach the build's exec step), else 8080
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shop.port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Shop backend stand-in at " + server.baseUrl() + "  (run the app with -Dapi.base=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- accessors for tests ----

    /** The last code "sent" to this phone (the SMS outbox), or null when none was sent. */
    public synchronized String lastSmsCode(String phone) {
        return outbox.get(phone);
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (!u.phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    /** The uid a token belongs to, 0 when the token is unknown. */
    public synchronized int uidOf(String token) {
        Integer uid = token == null ? null : sessions.get(token);
        return uid == null ? 0 : uid;
    }

    public synchronized List<CartLine> cart(int uid) {
        User u = users.get(uid);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.cart);
    }

    public synchronized Set<Integer> collected(int uid) {
        User u = users.get(uid);
        return u == null ? new LinkedHashSet<>() : new LinkedHashSet<>(u.collected);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // the request target as sent: a leading "//" must not be read as an authority
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String rawQuery = q < 0 ? null : target.substring(q + 1);
            String rawPath = q < 0 ? target : target.substring(0, q);
            if (rawPath.matches("(?i)https?://.*")) rawPath = rawPath.replaceFirst("(?i)https?://[^/]*", "");
            String path = URI.create(rawPath.replaceAll("/{2,}", "/")).getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, seedDir.resolve("files"), path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/LuxuryAdmin/open/") || path.startsWith("/admin/open/")) {
                serveFile(ex, seedDir.resolve("pages"), path.substring(path.indexOf("/open/") + "/open/".length()));
                return;
            }
            Map<String, String> params = decodeForm(rawQuery);
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            Reply reply;
            synchronized (this) {
                try {
                    reply = route(ex.getRequestMethod() + " " + path, params, ex.getRequestHeaders().getFirst("token"));
                } catch (Refused r) {
                    reply = fail(BAD, r.getMessage());
                }
            }
            sendEnvelope(ex, reply);
        } catch (Exception e) {
            e.printStackTrace();
            sendEnvelope(ex, fail(ERROR, "服务器错误"));
        } finally {
            ex.close();
        }
    }

    private void sendEnvelope(HttpExchange ex, Reply r) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", r.code);
        body.put("msg", r.msg);
        body.put("data", r.data);
        body.put("extra", "");
        body.put("totals", r.totals);
        body.put("timestamp", System.currentTimeMillis());
        if (r.token != null) ex.getResponseHeaders().set("token", r.token);
        send(ex, 200, "application/json;charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, Path root, String rel) throws IOException {
        Path file = root.resolve(rel).normalize();
        if (!"GET".equals(ex.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length); // fixed length: Content-Length is sent
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- routing ----

    private Reply route(String key, Map<String, String> p, String token) {
        if (!ROUTES.contains(key)) return fail(NOT_FOUND, "接口不存在");
        Integer uid = token == null ? null : sessions.get(token);
        User user = uid == null ? null : users.get(uid);
        boolean needsUser = key.contains(" /shop/app/") || key.endsWith("/reducedPriceRemind/v1/toggle");
        if (needsUser && user == null) return fail(NOT_LOGIN, "请先登录");
        long now = System.currentTimeMillis();
        switch (key) {
            case "GET /shop/open/auth/startAdvert": return startAdvert(now);
            case "GET /shop/open/main/killTime": return killTime(now);
            case "GET /shop/open/mall/productTypeList": return productTypeList();
            case "GET /shop/open/product/detail": return productDetail(user, intParam(p, "productId"), now);
            case "POST /shop/open/reducedPriceRemind/v1/toggle": return toggleCollect(user, intParam(p, "productId"));
            case "POST /shop/app/order/addToShopCart": return addToCart(user, intParam(p, "productId"), str(p, "colors"));
            case "GET /shop/app/userInfo/cartsAndMsgAmount": return cartsAndMsgAmount(user);
            case "GET /shop/app/userInfo/v2/userPublicBuy": return ok(userPayload(user, now));
            case "GET /shop/app/address/list": return ok(user.addresses);
            case "POST /shop/open/auth/verifCodeLogin": return verifCodeLogin(str(p, "phone"), str(p, "code"), now);
            case "POST /shop/open/user/v1/sendSmsCode": return sendSmsCode(str(p, "phone"), str(p, "uuid"), p.get("secret"), now);
            case "POST /shop/open/auth/wxLogin": return wxLogin(str(p, "code"));
            case "POST /shop/app/userInfo/bind/mobile": return bindMobile(user, str(p, "phone"), str(p, "code"), now);
            case "POST /shop/app/suggestion/add": return addSuggestion(user, str(p, "description"), now);
            case "GET /shop/app/userInfo/listCoupons":
                return listCoupons(user, intParam(p, "current", 1), intParam(p, "size", 15), intParam(p, "flag", 0), now);
            case "GET /shop/app/userInfo/getCoupon": return claimNewUserCoupons(user, now);
            case "POST /shop/app/userInfo/pushToken": return pushToken(user, str(p, "token"), str(p, "brand"));
            default: return fail(NOT_FOUND, "接口不存在");
        }
    }

    // ---- endpoints ----

    private Reply startAdvert(long now) {
        Map<String, Object> best = null;
        for (Map<String, Object> ad : adverts) {
            long from = num(ad, "startTime"), to = num(ad, "endTime");
            boolean active = (from == 0 || from <= now) && (to == 0 || now <= to);
            if (active && (best == null || num(ad, "id") > num(best, "id"))) best = ad;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("imagePath", best == null ? "" : str(best, "imagePath"));
        out.put("route", best == null ? "" : str(best, "route"));
        return ok(out);
    }

    /** Three slots around "now" from the distinct windows of the flash-sale (type 1) products. */
    private Reply killTime(long now) {
        List<long[]> windows = new ArrayList<>();
        for (Map<String, Object> p : products.values()) {
            if (num(p, "type") != 1) continue;
            long[] w = {num(p, "startTime"), num(p, "endTime")};
            boolean seen = false;
            for (long[] o : windows) seen |= o[0] == w[0] && o[1] == w[1];
            if (!seen) windows.add(w);
        }
        windows.sort((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        List<Object> out = new ArrayList<>();
        if (windows.isEmpty()) return ok(out);
        int current = 0; // the latest started one, else the first upcoming one
        for (int k = 0; k < windows.size(); k++) if (windows.get(k)[0] <= now) current = k;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (int k = current - 1; k <= current + 1; k++) {
            Map<String, Object> slot = new LinkedHashMap<>();
            if (k < 0 || k >= windows.size()) {
                if (k > current) break;
                slot.put("timeText", ""); // no earlier session: a blank tab keeps item 1 as "now"
                slot.put("content", "");
                slot.put("startTime", 0L);
                slot.put("endTime", 0L);
            } else {
                long[] w = windows.get(k);
                slot.put("timeText", hm.format(new Date(w[0])));
                slot.put("content", now > w[1] ? "已结束" : now >= w[0] ? "抢购中" : "即将开始");
                slot.put("startTime", w[0]);
                slot.put("endTime", w[1]);
            }
            out.add(slot);
        }
        return ok(out);
    }

    private Reply productTypeList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : productTypes) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("id", num(t, "id"));
            type.put("name", str(t, "name"));
            List<Object> brands = new ArrayList<>();
            for (Map<String, Object> b : list(t, "brands")) {
                Map<String, Object> brand = new LinkedHashMap<>();
                brand.put("id", num(b, "id"));
                brand.put("name", str(b, "name"));
                brand.put("icon", str(b, "icon"));
                brands.add(brand);
            }
            type.put("brands", brands);
            out.add(type);
        }
        return ok(out);
    }

    private Reply productDetail(User user, int productId, long now) {
        Map<String, Object> p = product(productId);
        if (user != null) {
            user.browsed.remove(productId);
            user.browsed.add(productId);
        }
        Map<String, Object> product = new LinkedHashMap<>();
        for (String k : new String[]{"id", "type", "productTypeId", "brandId", "sales"}) product.put(k, num(p, k));
        product.put("brandName", brandName((int) num(p, "brandId")));
        for (String k : new String[]{"title", "subTitle", "icon", "details", "simpleDesc"}) product.put(k, str(p, k));
        product.put("images", strings(p, "images"));
        if (num(p, "type") == 1) {
            product.put("startTime", num(p, "startTime"));
            product.put("endTime", num(p, "endTime"));
        }
        double cheap = Double.MAX_VALUE, former = Double.MAX_VALUE, newPrice = Double.MAX_VALUE;
        int stocks = 0;
        List<Object> colorList = new ArrayList<>();
        for (Map<String, Object> color : list(p, "colorList")) {
            List<Object> sizes = new ArrayList<>();
            for (Map<String, Object> v : list(color, "colorSizeList")) {
                Map<String, Object> size = new LinkedHashMap<>();
                size.put("id", num(v, "id"));
                size.put("colorSize", str(v, "colorSize"));
                size.put("stock", num(v, "stock"));
                size.put("price", dbl(v, "price"));
                size.put("formerPrice", dbl(v, "formerPrice"));
                size.put("newPrice", dbl(v, "newPrice"));
                sizes.add(size);
                stocks += num(v, "stock");
                cheap = Math.min(cheap, dbl(v, "price"));
                former = Math.min(former, dbl(v, "formerPrice"));
                if (dbl(v, "newPrice") > 0) newPrice = Math.min(newPrice, dbl(v, "newPrice"));
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("colorName", str(color, "colorName"));
            c.put("colorSizeList", sizes);
            colorList.add(c);
        }
        product.put("cheapPrice", cheap == Double.MAX_VALUE ? 0.0 : cheap);
        product.put("minFormerPrice", former == Double.MAX_VALUE ? 0.0 : former);
        product.put("minNewPrice", newPrice == Double.MAX_VALUE ? 0.0 : newPrice);
        product.put("stocks", stocks);
        product.put("colorList", colorList);

        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (num(c, "productId") != productId) continue;
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("head", str(c, "head"));
            comment.put("createName", str(c, "createName"));
            comment.put("content", str(c, "content"));
            comment.put("picturesList", strings(c, "picturesList"));
            list.add(comment);
        }
        Map<String, Object> commentData = new LinkedHashMap<>();
        commentData.put("commentCount", list.size());
        commentData.put("comments", list);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("product", product);
        out.put("commentData", commentData);
        out.put("userIsCollection", user != null && user.collected.contains(productId));
        out.put("nowTime", now);
        return ok(out);
    }

    private Reply toggleCollect(User user, int productId) {
        product(productId);
        if (!user.collected.remove(productId)) user.collected.add(productId);
        return ok(new LinkedHashMap<>());
    }

    /** colors = "<colorSizeId>:<num>[,<colorSizeId>:<num>...]"; all lines are checked before any is added. */
    private Reply addToCart(User user, int productId, String colors) {
        Map<String, Object> p = product(productId);
        Map<Integer, Integer> wanted = new LinkedHashMap<>();
        for (String part : colors.split(",")) {
            String[] idNum = part.trim().split(":");
            if (idNum.length != 2) throw new Refused("请选择商品规格");
            int id = parseInt(idNum[0]), n = parseInt(idNum[1]);
            if (n < 1) throw new Refused("购买数量有误");
            wanted.merge(id, n, Integer::sum);
        }
        for (Map.Entry<Integer, Integer> e : wanted.entrySet()) {
            Map<String, Object> v = variant(p, e.getKey());
            if (v == null) throw new Refused("商品规格不存在");
            CartLine line = cartLine(user, e.getKey());
            if ((line == null ? 0 : line.num) + e.getValue() > num(v, "stock")) throw new Refused("库存不足");
        }
        for (Map.Entry<Integer, Integer> e : wanted.entrySet()) {
            CartLine line = cartLine(user, e.getKey());
            if (line == null) {
                Map<String, Object> v = variant(p, e.getKey());
                line = new CartLine();
                line.id = nextCartLineId++;
                line.productId = productId;
                line.colorSizeId = e.getKey();
                line.brandId = (int) num(p, "brandId");
                line.brandName = brandName(line.brandId);
                line.type = (int) num(p, "type");
                line.title = str(p, "title");
                line.icon = str(p, "icon");
                line.colorName = str(v, "colorName");
                line.colorSize = str(v, "colorSize");
                line.price = dbl(v, "price");
                line.formerPrice = dbl(v, "formerPrice");
                line.newPrice = dbl(v, "newPrice");
                line.stock = (int) num(v, "stock");
                user.cart.add(line);
            }
            line.num += e.getValue();
        }
        return ok(null);
    }

    private Reply cartsAndMsgAmount(User user) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cartAmount", user.cart.size());
        out.put("msgAmount", user.noticeAmount);
        return ok(out);
    }

    private Map<String, Object> userPayload(User u, long now) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("uid", u.uid);
        out.put("phone", u.phone);
        out.put("nickname", u.nickname);
        out.put("head", u.head);
        out.put("password", u.hxPassword);
        out.put("signature", u.signature);
        out.put("sex", u.sex);
        out.put("isBindWX", u.wxCode.isEmpty() ? 0 : 1);
        out.put("waitPaymentAmount", u.waitPaymentAmount);
        out.put("waitReceiveAmount", u.waitReceiveAmount);
        out.put("waitCommentAmount", u.waitCommentAmount);
        out.put("afterSales", u.afterSales);
        out.put("noticeAmount", u.noticeAmount);
        out.put("shopCartAmount", u.cart.size());
        out.put("collectProductCount", u.collected.size());
        out.put("reducedPriceProductCount", u.collected.size());
        out.put("browseCount", u.browsed.size());
        int unused = 0;
        for (Coupon c : u.wallet) if (c.flag(now) == 0) unused++;
        out.put("userCouponAmount", unused);
        out.put("newUser", !u.pendingCoupons.isEmpty());
        return out;
    }

    // secret is not decrypted, and may be empty: AesUtil gives "" for a key AES refuses (the mobile screens' key)
    private Reply sendSmsCode(String phone, String uuid, Object secret, long now) {
        checkPhone(phone);
        if (uuid.isEmpty() || secret == null) throw new Refused("参数错误");
        SmsCode sms = new SmsCode();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.expires = now + SMS_TTL_MS;
        smsCodes.put(phone, sms); // replaces an earlier code
        outbox.put(phone, sms.code);
        System.out.println("SMS " + phone + " -> " + sms.code);
        return ok(null);
    }

    private Reply verifCodeLogin(String phone, String code, long now) {
        checkPhone(phone);
        consumeCode(phone, code, now);
        User user = userByPhone(phone);
        if (user == null) {
            user = new User();
            user.uid = nextUid++;
            user.phone = phone;
            user.nickname = "用户" + phone.substring(phone.length() - 4);
            user.hxPassword = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
            addNewUserCoupons(user);
            users.put(user.uid, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.uid);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("uid", user.uid);
        out.put("nickname", user.nickname);
        out.put("hxPassword", user.hxPassword);
        if (!user.pendingCoupons.isEmpty()) {
            List<Object> coupons = new ArrayList<>();
            for (Coupon c : user.pendingCoupons) coupons.add(couponRow(c));
            out.put("coupon", coupons);
        }
        Reply reply = ok(out);
        reply.token = token;
        return reply;
    }

    private Reply wxLogin(String code) {
        if (code.isEmpty()) throw new Refused("微信授权失败");
        int bound = 0;
        for (User u : users.values()) if (u.wxCode.equals(code) && !u.phone.isEmpty()) bound = 1;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("isBindPhone", bound);
        return ok(out);
    }

    private Reply bindMobile(User user, String phone, String code, long now) {
        checkPhone(phone);
        User other = userByPhone(phone);
        if (other != null && other != user) throw new Refused("该手机号已绑定其他账号");
        consumeCode(phone, code, now);
        user.phone = phone;
        return ok(null);
    }

    private Reply addSuggestion(User user, String description, long now) {
        String text = description.trim();
        if (text.isEmpty()) throw new Refused("请输入反馈内容");
        if (text.codePointCount(0, text.length()) > 200) throw new Refused("反馈内容不能超过200字");
        Feedback f = new Feedback();
        f.uid = user.uid;
        f.description = text;
        f.time = now;
        feedback.add(f);
        return ok(null);
    }

    /** The wallet filtered by flag, newest coupon first, page `current` (1-based) of `size`. */
    private Reply listCoupons(User user, int current, int size, int flag, long now) {
        if (current < 1 || size < 1 || flag < 0 || flag > 3) throw new Refused("参数错误");
        List<Coupon> matching = new ArrayList<>();
        for (Coupon c : user.wallet) if (c.flag(now) == flag) matching.add(c);
        matching.sort((a, b) -> Integer.compare(b.couponId, a.couponId));
        List<Object> page = new ArrayList<>();
        long from = (long) (current - 1) * size, to = Math.min(matching.size(), from + size);
        for (long k = from; k < to; k++) {
            Coupon c = matching.get((int) k);
            Map<String, Object> row = couponRow(c);
            row.put("startTime", c.startTime);
            row.put("endTime", c.endTime);
            row.put("flag", flag);
            page.add(row);
        }
        Reply reply = ok(page);
        reply.totals = matching.size();
        return reply;
    }

    /** Moves the pending new-user coupons into the wallet; a second call is a no-op. */
    private Reply claimNewUserCoupons(User user, long now) {
        for (Coupon c : user.pendingCoupons) {
            c.startTime = now;
            c.endTime = now + c.validDays * DAY;
            user.wallet.add(c);
        }
        user.pendingCoupons.clear();
        return ok(new LinkedHashMap<>());
    }

    private Reply pushToken(User user, String token, String brand) {
        if (token.isEmpty()) throw new Refused("参数错误");
        user.pushToken = token;
        user.pushBrand = brand;
        return ok(null);
    }

    // ---- helpers ----

    private void addNewUserCoupons(User user) {
        for (Map<String, Object> t : newUserCoupons) {
            Coupon c = coupon(t);
            c.validDays = (int) num(t, "validDays");
            user.pendingCoupons.add(c);
        }
    }

    private Coupon coupon(Map<String, Object> m) {
        Coupon c = new Coupon();
        c.couponId = nextCouponId++;
        c.type = (int) num(m, "type");
        c.name = str(m, "name");
        c.text = str(m, "text");
        c.discountRate = (int) num(m, "discountRate");
        c.cashAmount = (int) num(m, "cashAmount");
        return c;
    }

    private static Map<String, Object> couponRow(Coupon c) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("couponId", c.couponId);
        row.put("type", c.type);
        row.put("name", c.name);
        row.put("text", c.text);
        row.put("discountRate", c.discountRate);
        row.put("cashAmount", c.cashAmount);
        return row;
    }

    private void consumeCode(String phone, String code, long now) {
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || sms.expires < now || !sms.code.equals(code)) throw new Refused("验证码错误");
        smsCodes.remove(phone); // single use
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("\\d{11}")) throw new Refused("请输入正确的手机号");
    }

    private Map<String, Object> product(int id) {
        Map<String, Object> p = products.get(id);
        if (p == null) throw new Refused("商品不存在");
        return p;
    }

    /** The variant with this id, with its colour's name under "colorName"; null when not in the product. */
    private static Map<String, Object> variant(Map<String, Object> product, int colorSizeId) {
        for (Map<String, Object> color : list(product, "colorList")) {
            for (Map<String, Object> v : list(color, "colorSizeList")) {
                if (num(v, "id") == colorSizeId) {
                    Map<String, Object> out = new HashMap<>(v);
                    out.put("colorName", str(color, "colorName"));
                    return out;
                }
            }
        }
        return null;
    }

    private static CartLine cartLine(User user, int colorSizeId) {
        for (CartLine l : user.cart) if (l.colorSizeId == colorSizeId) return l;
        return null;
    }

    private String brandName(int brandId) {
        for (Map<String, Object> t : productTypes)
            for (Map<String, Object> b : list(t, "brands")) if (num(b, "id") == brandId) return str(b, "name");
        return "";
    }

    private static Reply ok(Object payload) {
        Reply r = new Reply();
        r.data = payload == null ? "" : Json.write(payload);
        return r;
    }

    private static Reply fail(int code, String msg) {
        Reply r = new Reply();
        r.code = code;
        r.msg = msg;
        return r;
    }

    private static int intParam(Map<String, String> p, String key) {
        return parseInt(str(p, key));
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        String v = str(p, key);
        return v.isEmpty() ? def : parseInt(v);
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("参数错误");
        }
    }

    private static String str(Map<String, ?> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static List<Object> strings(Map<String, Object> m, String key) {
        List<Object> out = new ArrayList<>();
        Object v = m.get(key);
        if (v instanceof List) for (Object o : (List<?>) v) if (o != null) out.add(o.toString());
        return out;
    }

    private static boolean has(Map<String, Object> m, String key) {
        return m.get(key) instanceof Number;
    }

    private static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    private static double dbl(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof List ? (List<Map<String, Object>>) v : Collections.emptyList();
    }
}
