// Stand-in for the shop's API and web host (test scope, not the real service): a small in-memory shop
// on 127.0.0.1:18731, seeded from seed.json. It answers every path the lib sends, the web pages, the
// home and version JSON, the image upload and the images the app loads. Its SMS gateway only keeps
// the code it "sent" (lastSmsCode) and prints it. Orders stay unpaid until POST /pay/notify.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Runs an in-memory shop over HTTP. startOnce loads seed.json into the static maps and lists, then
 * serve parses query and form parameters into Req and routes each request while holding a lock on
 * the class, so no two handlers run at once. Images, uploads, HTML pages and the home and version
 * JSON are answered first; any other path goes to a lambda registered in the static block, whose
 * result is wrapped as code 10000 with data, while a thrown Fail becomes its own code and message.
 * Money is in fen. An order moves from 10 (unpaid) through 30, 40, 50 and 60; 20 and 21 mean
 * cancelled and 70 means refund requested.
 */
public class ShopServer {
    public static final int PORT = 18731;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    static final String BIZ_COLLECTED = "IC_SYS_P_BIZ_000001";
    static final Random RND = new Random();
    static long seq = 100;

    // state
    static Json seller, version, pointsRule;
    static long deliveryFee;
    static final Map<String, Json> items = new LinkedHashMap<>(), skus = new HashMap<>(), tokens = new HashMap<>(),
            brands = new LinkedHashMap<>(), stores = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            coupons = new LinkedHashMap<>();
    static final Map<String, String> sms = new HashMap<>(), payTokens = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>(), pngs = new HashMap<>();
    static final List<Json> users = new ArrayList<>(), promos = new ArrayList<>(), comments = new ArrayList<>(),
            categories = new ArrayList<>(), reasons = new ArrayList<>();
    static final List<String> messages = new ArrayList<>(), feedback = new ArrayList<>();

    interface Api { Object call(Req r); }
    interface Action { void run(Req r); }
    static final Map<String, Api> API = new HashMap<>();

    // Robolectric loads this class once per sandbox class loader; the copy that started the server
    // leaves its hooks here (JVM-wide) so that every copy answers from the one running shop.
    static final String HOOKS = "shopstub.hooks";

    public static String startOnce() {
        synchronized (System.class) {
            if (hooks() == null) {
                try {
                    synchronized (ShopServer.class) {
                        load();
                    }
                    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                    s.createContext("/", ShopServer::serve);
                    s.start();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                Function<String, String> code = ShopServer::sentCode;
                Consumer<Object[]> ship = a -> doShip((String) a[0], (String) a[1], List.of((String[]) a[2]));
                Consumer<String[]> credit = ShopServer::doCredit;
                Consumer<String> close = ShopServer::doClose;
                System.getProperties().put(HOOKS, List.of(code, ship, credit, close));
            }
        }
        return BASE;
    }

    static List<?> hooks() { return (List<?>) System.getProperties().get(HOOKS); }
    static synchronized String sentCode(String phone) { return sms.get(phone); }

    /** The last SMS code the stand-in "sent" to this phone (null if none). */
    @SuppressWarnings("unchecked")
    public static String lastSmsCode(String phone) {
        return hooks() == null ? null : ((Function<String, String>) hooks().get(0)).apply(phone);
    }

    /** Seller side: ships a paid order (30 -> 40) by this courier, with its tracking steps, oldest first. */
    @SuppressWarnings("unchecked")
    public static void ship(String orderUid, String courier, String... steps) {
        if (hooks() == null) throw new IllegalStateException("shop stand-in not started");
        ((Consumer<Object[]>) hooks().get(1)).accept(new Object[]{orderUid, courier, steps});
    }

    /** Gives the user of this phone balance (fen) and points, as a top-up would. */
    @SuppressWarnings("unchecked")
    public static void credit(String phone, long balance, long points) {
        if (hooks() == null) throw new IllegalStateException("shop stand-in not started");
        ((Consumer<String[]>) hooks().get(2)).accept(new String[]{phone, "" + balance, "" + points});
    }

    static synchronized void doCredit(String[] a) {
        Json u = byMobile(a[0]);
        u.put("balance", num(u, "balance") + Long.parseLong(a[1]));
        u.put("points", num(u, "points") + Long.parseLong(a[2]));
    }

    /** Seller side: closes an unpaid order (10 -> 21, 商家已取消), giving back what it took. */
    @SuppressWarnings("unchecked")
    public static void closeBySeller(String orderUid) {
        if (hooks() == null) throw new IllegalStateException("shop stand-in not started");
        ((Consumer<String>) hooks().get(3)).accept(orderUid);
    }

    static synchronized void doClose(String orderUid) {
        Json o = orders.get(orderUid);
        if (o == null || num(o, "order_status") != 10) throw fail("订单不能关闭");
        cancel(o, users.stream().filter(u -> num(u, "id") == num(o, "_user")).findFirst().get());
        o.put("order_status", 21L);
    }

    static synchronized void doShip(String orderUid, String courier, List<String> steps) {
        Json o = orders.get(orderUid);
        if (o == null || num(o, "order_status") != 30) throw fail("订单不能发货");
        String now = now();
        o.put("order_status", 40L);
        o.put("consign_time", now);
        o.put("delivery_status", 1L);
        for (Json it : list(o, "order_item_list")) it.put("delivery_mark", 1L);
        List<Json> tracking = new ArrayList<>(); // the latest step first
        for (String step : steps)
            tracking.add(0, obj("delivery_info_uid", tracking.size() + 1, "op_time", now, "content", step));
        // The courier code is made from the order's own id, not issued by any courier, so it
        // tracks nothing outside this shop.
        o.put("delivery_info", obj("delivery_type", 1, "delivery_company", courier,
                "delivery_fee", o.get("delivery_fee"), "delivery_code", "SF" + (1000000000L + num(o, "_id")),
                "order_item_list", o.get("order_item_list"), "delivery_detail_list", tracking));
        note(o, "已发货");
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("shop stand-in at " + startOnce());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    @SuppressWarnings("serial")
    static class Json extends LinkedHashMap<String, Object> {} // a JSON object, as the shop keeps and answers it

    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    static Fail fail(String msg) { return new Fail("20001", msg); }

    static final class Req {
        final String method, path, ctype;
        final byte[] body;
        final Map<String, String> p = new HashMap<>();

        Req(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            this.body = body;
            form(ex.getRequestURI().getRawQuery());
            if (!ctype.startsWith("multipart/")) form(new String(body, StandardCharsets.UTF_8));
        }

        void form(String q) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String str(String k) { return p.getOrDefault(k, ""); }
        long num(String k) { return ShopServer.num(p.get(k)); }

        Json user() {
            Json u = tokens.get(str("access_token"));
            if (u == null) throw new Fail("30001", "请先登录");
            return u;
        }

        Object json(String k) {
            if (str(k).isEmpty()) return null;
            try {
                return conv(GSON.fromJson(str(k), Object.class));
            } catch (JsonParseException e) {
                throw fail("参数格式错误：" + k);
            }
        }

        @SuppressWarnings("unchecked")
        <T> List<T> list(String k) {
            Object o = json(k);
            if (o != null && !(o instanceof List)) throw fail("参数格式错误：" + k);
            return o == null ? new ArrayList<>() : (List<T>) o;
        }
    }

    static void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex, ex.getRequestBody().readAllBytes());
            String path = r.path;
            Object[] out; // status, content type, bytes
            synchronized (ShopServer.class) {
                try {
                    out = route(r, path);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = path.endsWith(".html") ? html(500, "<p>页面出错了</p>")
                            : json(obj("code", "20001", "msg", "请求参数有误"));
                }
            }
            byte[] b = (byte[]) out[2];
            ex.getResponseHeaders().set("Content-Type", (String) out[1]);
            ex.sendResponseHeaders((Integer) out[0], b.length == 0 ? -1 : b.length);
            if (b.length > 0) ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static Object[] route(Req r, String path) {
        if (path.startsWith("/img/") && path.endsWith(".png"))
            return new Object[]{200, "image/png",
                    pngs.computeIfAbsent(path.substring(5, path.length() - 4), ShopServer::png)};
        if (path.startsWith("/upload/")) {
            byte[] b = uploads.get(path.substring(8));
            return b == null ? html(404, "没有这张图片") : new Object[]{200, "image/jpeg", b};
        }
        if (path.endsWith(".html")) return page(r, path);
        if (path.equals("/service.php")) return json(upload(r));
        if (path.equals("/home.json")) return json(ok(home()));
        if (path.equals("/version.json"))
            return json(ok(obj("version", version.get("version"), "desc", version.get("desc"),
                    "app_url", BASE + "/app.apk", "is_update", version.get("is_update"),
                    "is_force_update", version.get("is_force_update"))));
        Api api = API.get(path);
        if (api == null) return json(obj("code", "40004", "msg", "未知接口：" + path));
        try {
            // The MD5 signature is checked only when the request carries api_sign; a request
            // without it passes unchecked.
            if (r.p.containsKey("api_sign") && !sign(r.p).equals(r.str("api_sign")))
                return json(obj("code", "40001", "msg", "签名错误"));
            return json(ok(api.call(r)));
        } catch (Fail f) {
            return json(obj("code", f.code, "msg", f.getMessage()));
        }
    }

    static Json ok(Object data) { return obj("code", "10000", "msg", "ok", "data", data); }

    static Object[] json(Object o) {
        return new Object[]{200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)};
    }

    static String sign(Map<String, String> p) {
        String s = p.entrySet().stream().filter(e -> !e.getKey().equals("api_sign")).sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return md5(s);
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Json obj(Object... kv) {
        Json r = new Json();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Object conv(Object o) {
        if (o instanceof Map) {
            Json r = new Json();
            ((Map<String, Object>) o).forEach((k, v) -> r.put(k, conv(v)));
            return r;
        }
        if (o instanceof List) return new ArrayList<>(((List<Object>) o).stream().map(ShopServer::conv).toList());
        return o;
    }

    static String str(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : String.valueOf(v);
    }

    static double dnum(Object v) {
        try {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(Object v) { return v instanceof Number ? ((Number) v).longValue() : (long) dnum(v); }
    static long num(Map<?, ?> m, String k) { return m == null ? 0 : num(m.get(k)); }
    static double dbl(Map<?, ?> m, String k) { return m != null && m.get(k) instanceof Number ? dnum(m.get(k)) : 0; }
    static boolean yes(Object v) { return v instanceof Boolean ? (Boolean) v : List.of("1", "true").contains("" + v); }

    @SuppressWarnings("unchecked")
    static List<Json> list(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<Json>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<String> strs(Map<?, ?> m, String k) { return (List<String>) (List<?>) list(m, k); }

    static Json child(Map<?, ?> m, String k) { return m != null && m.get(k) instanceof Json ? (Json) m.get(k) : null; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static String img(String name) { return BASE + "/img/" + name + ".png"; }
    static String yuan(long fen) { return String.format("%d.%02d", fen / 100, fen % 100); }

    static <T> Json page(List<T> all, Req r, String key, Function<T, Object> f) {
        int off = (int) Math.min(Math.max(r.num("offset"), 0), all.size());
        long cnt = r.num("count") <= 0 ? all.size() : r.num("count");
        List<Object> part = all.subList(off, (int) Math.min(all.size(), off + cnt)).stream().map(f).toList();
        return obj(key, part, "total_count", (long) all.size());
    }

    // ---------------------------------------------------------------- seed

    static void load() throws IOException {
        String text;
        try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of(System.getProperty("shopstub.seed", "stubs/server/shopstub/seed.json")));
        }
        Json seed = (Json) conv(GSON.fromJson(text, Object.class));
        seller = child(seed, "seller");
        version = child(seed, "version");
        pointsRule = child(seed, "points_rule");
        deliveryFee = num(seed, "delivery_fee");
        categories.addAll(list(seed, "categories"));
        for (Json b : list(seed, "brands")) brands.put(str(b, "id"),
                obj("id", str(b, "id"), "name", b.get("name"), "logo_url", img("brand" + str(b, "id"))));
        for (Json it : list(seed, "items")) addItem(it);
        promos.addAll(list(seed, "promotions"));
        for (Json c : list(seed, "coupons")) coupons.put(str(c, "tpl"), c);
        for (Json st : list(seed, "stores")) {
            st.put("seller_id", seller.get("seller_id"));
            st.put("store_image", img(str(st, "store_uid")));
            stores.put(str(st, "store_uid"), st);
        }
        long rid = 0;
        for (String t : strs(seed, "refund_reasons")) reasons.add(obj("refund_reason_id", ++rid, "refund_reason", t));
        for (Json su : list(seed, "users")) {
            Json u = newUser(str(su, "mobile"), str(su, "password"));
            u.put("id", num(su, "id"));
            for (String k : List.of("email", "user_name", "invitation_code", "balance", "points")) u.put(k, su.get(k));
            for (Object t : (List<?>) su.get("coupons")) giveCoupon(u, coupons.get(t));
            for (Json c : list(su, "consignees")) saveConsignee(u, c, null);
            for (Json so : list(su, "orders")) {
                Json o = placeOrder(u, obj("order_item_list", list(so, "lines"), "delivery_id", 1,
                        "payment_id", so.get("payment_id"), "source_type", 2,
                        "consignee_uid", str(list(u, "consignees").get(0), "consignee_uid")));
                long st = num(so, "status");
                if (st >= 30) paid(o);
                if (st >= 40) doShip(str(o, "order_uid"), str(so, "courier"), strs(so, "tracking"));
                if (st >= 50) received(o);
            }
        }
    }

    static void addItem(Json it) {
        String uid = str(it, "item_uid");
        List<Json> skuList = new ArrayList<>(), props = new ArrayList<>();
        long min = Long.MAX_VALUE;
        int k = 0;
        for (Json seedSku : list(it, "skus")) {
            List<Json> skuProps = new ArrayList<>();
            for (String pv : str(seedSku, "props").split(";")) {
                String[] nameValue = pv.split(":");
                Json prop = obj("name", nameValue[0], "value", nameValue[1]);
                skuProps.add(prop);
                if (!props.contains(prop)) props.add(prop);
            }
            min = Math.min(min, num(seedSku, "price"));
            Json sku = obj("sku_uid", uid + "-" + (++k), "sku_code", uid.toUpperCase() + k, "item_uid", uid,
                    "bar_code", "6900000" + uid.substring(1) + k, "material_code", "", "image_url", img(uid),
                    "market_price", it.get("market_price"), "promotion_price", seedSku.get("price"),
                    "wireless_price", seedSku.get("price"), "stock_num", seedSku.get("stock"),
                    "sold_num", k == 1 ? num(it, "sold") : 0L, "sku_property_list", skuProps);
            skuList.add(sku);
            skus.put(str(sku, "sku_uid"), sku);
        }
        items.put(uid, obj("item_uid", uid, "item_name", it.get("item_name"), "seller_id", seller.get("seller_id"),
                "category_id", it.get("category_id"), "item_type", 1, "icon_url", img(uid),
                "desc_url", BASE + "/detail.html?type=content&item_uid=" + uid, "corner_icon_url", "",
                "supply_base", "", "delivery_type", "1", "market_price", it.get("market_price"), "wireless_price", min,
                "promotion_price", min, "sale_begin", "", "sale_end", "", "sale_min_num", 1,
                "sale_max_num", it.getOrDefault("sale_max_num", 0L), "limit_buy_count", 0,
                "_popularity", num(it, "popularity"), "status", it.getOrDefault("status", 4L),
                "sales_remain_time", num(it, "sales_remain_time"),
                "item_image_list", List.of(obj("image_url", img(uid)), obj("image_url", img(uid + "b"))),
                "item_sku_list", skuList, "sku_property_list", props, "item_property_list", List.of(),
                "item_brand", brands.get(str(it, "brand_id"))));
    }

    // ---------------------------------------------------------------- users

    static Json newUser(String mobile, String pwd) {
        long id = users.stream().mapToLong(u -> num(u, "id")).max().orElse(1000) + 1;
        Json u = obj("id", id, "mobile", mobile.isEmpty() ? null : mobile, "password", pwd,
                "user_name", mobile.isEmpty() ? "用户" + id : mobile, "invitation_code", "INV" + id, "balance", 0L,
                "points", 0L, "open_ids", new ArrayList<String>(), "collection", new ArrayList<String>(),
                "cart", new ArrayList<Json>(), "consignees", new ArrayList<Json>(), "coupons", new ArrayList<Json>());
        users.add(u);
        return u;
    }

    static Json byMobile(String mob) {
        return users.stream().filter(u -> !mob.isEmpty() && mob.equals(str(u, "mobile"))).findFirst().orElse(null);
    }

    static Json login(Json u) {
        // The refresh token is returned but never stored, so it maps to no user; only the access
        // token is kept in tokens.
        String accessToken = UUID.randomUUID().toString().replace("-", ""), refreshToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(accessToken, u);
        return obj("access_token", accessToken, "refresh_token", refreshToken, "bind_mark", str(u, "mobile").isEmpty() ? 0 : 1);
    }

    static void checkCode(String mobile, String code) {
        if (!mobile.matches("1\\d{10}")) throw fail("请正确输入手机号码");
        if (code.isEmpty() || !code.equals(sms.get(mobile))) throw fail("验证码错误");
        sms.remove(mobile);
    }

    static void checkPwd(String pwd) { if (pwd.length() < 6 || pwd.length() > 16) throw fail("请输入6至16位的密码"); }

    static Json openLogin(String key) {
        Json u = users.stream().filter(x -> strs(x, "open_ids").contains(key)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("", "");
            strs(u, "open_ids").add(key);
        }
        return login(u);
    }

    static Json userOut(Json u) {
        return obj("id", u.get("id"), "user_name", u.get("user_name"), "invitation_code", u.get("invitation_code"),
                "mobile", u.get("mobile"), "email", u.get("email"));
    }

    static List<Json> wealth(Json u, long type) {
        List<Json> l = new ArrayList<>();
        if (type == 0 || type == 1)
            l.add(obj("wealth_type", 1, "amount", u.get("balance"), "exchange_rate", 1, "upper_limit", 100));
        if (type == 0 || type == 2) l.add(obj("wealth_type", 2, "amount", u.get("points"),
                "exchange_rate", pointsRule.get("exchange_rate"), "upper_limit", pointsRule.get("upper_limit")));
        return l;
    }

    // ---------------------------------------------------------------- items, coupons, promotions

    static Json item(String uid) {
        Json it = items.get(uid);
        if (it == null) throw fail("商品不存在");
        return it;
    }

    static Json itemOut(Json it, Json u) {
        Json o = new Json();
        o.putAll(it);
        boolean fav = u != null && strs(u, "collection").contains(str(it, "item_uid"));
        o.put("biz_property_list", List.of(obj("code", BIZ_COLLECTED, "value", fav ? "1" : "0")));
        o.put("discount_info_list", promos.stream().filter(p -> inScope(p, str(it, "item_uid")))
                .map(p -> promoInfo(p, null)).toList());
        return o;
    }

    static long sold(Json it) { return list(it, "item_sku_list").stream().mapToLong(k -> num(k, "sold_num")).sum(); }

    static String skuDesc(Json sku) {
        return list(sku, "sku_property_list").stream().map(p -> str(p, "name") + ":" + str(p, "value"))
                .collect(Collectors.joining(" "));
    }

    static boolean inScope(Json p, String uid) { return !p.containsKey("items") || strs(p, "items").contains(uid); }

    static Json promoInfo(Json p, List<Json> hit) {
        Json gift = items.get(str(p, "gift"));
        Json act = obj("activity_uid", p.get("activity_uid"), "scope", p.containsKey("items") ? 2 : 1,
                "activity_name", p.get("activity_name"), "coupon_mark", 0, "discount_amount", num(p, "discount_amount"),
                "tool_code", gift != null ? "GIFT" : num(p, "free_postage") == 1 ? "POSTAGE" : "MJ",
                "property_list", List.of(obj("name", "consume", "value", str(p, "consume"))));
        List<Json> marketItems = hit == null ? null : hit.stream().map(l -> obj("item_sku_uid",
                child(l, "sku").get("sku_uid"), "item_uid", child(l, "item").get("item_uid"),
                "seller_id", seller.get("seller_id"), "unit_price", child(l, "sku").get("wireless_price"),
                "number", l.get("number"))).toList();
        return obj("market_activity", act, "item_list", marketItems, "available_coupon_list", List.of(),
                "discount_amount", num(p, "discount_amount"), "consume", num(p, "consume"),
                "free_postage", num(p, "free_postage"), "gift_list", gift == null ? null : List.of(gift));
    }

    static Json giveCoupon(Json u, Json tpl) {
        Json c = obj("coupon_uid", "cp" + (++seq), "coupon_name", tpl.get("coupon_name"),
                "discount_amount", num(tpl, "discount_amount"), "consume", num(tpl, "consume"), "status", 30L,
                "begin_time", now().substring(0, 10), "end_time", "2099-12-31", "select", false,
                "property_list", List.of(obj("name", "quota", "value", str(tpl, "discount_amount")),
                        obj("name", "consume", "value", str(tpl, "consume"))), "_tpl", tpl.get("tpl"));
        list(u, "coupons").add(c);
        return c;
    }

    static Json coupon(Json u, String uid) {
        return list(u, "coupons").stream().filter(c -> str(c, "coupon_uid").equals(uid)).findFirst()
                .orElseThrow(() -> fail("优惠券不存在"));
    }

    static List<Json> usable(Json u, long total) {
        return list(u, "coupons").stream().filter(c -> num(c, "status") == 30 && num(c, "consume") <= total)
                .sorted(Comparator.comparingLong(c -> -num(c, "discount_amount"))).toList();
    }

    // Adds up the lines, applies the promotions whose threshold the lines in scope reach.
    static Json calc(List<Json> raw) {
        if (raw.isEmpty()) throw fail("请选择商品");
        List<Json> lines = new ArrayList<>();
        long total = 0, off = 0;
        boolean free = false;
        for (Json x : raw) {
            Json sku = skus.get(str(x, "sku_uid"));
            if (sku == null) throw fail("商品不存在");
            Json it = items.get(str(sku, "item_uid"));
            long number = num(x, "number");
            if (number <= 0) throw fail("商品数量不正确");
            if (num(it, "status") != 4) throw fail(str(it, "item_name") + "暂不能购买");
            if (number > num(sku, "stock_num")) throw fail(str(it, "item_name") + "库存不足");
            long amt = num(sku, "wireless_price") * number;
            total += amt;
            lines.add(obj("sku", sku, "item", it, "number", number, "amount", amt));
        }
        List<Json> direct = new ArrayList<>(), gifts = new ArrayList<>();
        for (Json p : promos) {
            List<Json> hit = lines.stream().filter(l -> inScope(p, str(child(l, "item"), "item_uid"))).toList();
            if (hit.isEmpty() || hit.stream().mapToLong(l -> num(l, "amount")).sum() < num(p, "consume")) continue;
            direct.add(promoInfo(p, hit));
            off += num(p, "discount_amount");
            free |= num(p, "free_postage") == 1;
            if (items.containsKey(str(p, "gift"))) gifts.add(items.get(str(p, "gift")));
        }
        return obj("lines", lines, "total", total, "direct", direct, "off", Math.min(off, total),
                "fee", free ? 0L : deliveryFee, "free", free ? 1L : 0L, "gifts", gifts);
    }

    // ---------------------------------------------------------------- consignees, stores

    static final List<String> CONSIGNEE_KEYS = List.of("consignee", "mobile", "province", "city", "area", "town",
            "address", "province_code", "city_code", "area_code", "town_code", "latitude", "longitude");

    static Json consigneeIn(Req r) {
        Object j = r.json("consignee");
        if (j instanceof Json) return (Json) j;
        Json c = new Json();
        r.p.forEach((k, v) -> {
            if (CONSIGNEE_KEYS.contains(k) || k.equals("consignee_uid") || k.equals("is_default")) c.put(k, v);
        });
        return c;
    }

    static Api saveConsignee(boolean isNew) {
        return r -> {
            Json u = r.user(), in = consigneeIn(r);
            Json c = saveConsignee(u, in, isNew ? null : consignee(u, str(in, "consignee_uid")));
            return isNew ? obj("consignee_uid", c.get("consignee_uid")) : null;
        };
    }

    static Json saveConsignee(Json u, Json in, Json old) {
        Json c = old != null ? old : obj("consignee_uid", "a" + (++seq), "is_default", false);
        for (String k : CONSIGNEE_KEYS)
            if (in.containsKey(k)) c.put(k, k.endsWith("itude") ? dnum(in.get(k)) : str(in, k));
        if (str(c, "consignee").isEmpty()) throw fail("收货人姓名不能为空");
        if (str(c, "mobile").isEmpty()) throw fail("手机号不能为空");
        if (str(c, "address").isEmpty()) throw fail("详细地址不能为空");
        List<Json> l = list(u, "consignees");
        if (old == null) l.add(c);
        if (yes(in.get("is_default")) || l.size() == 1) setDefault(u, str(c, "consignee_uid"));
        return c;
    }

    static Json consignee(Json u, String uid) {
        return list(u, "consignees").stream().filter(c -> str(c, "consignee_uid").equals(uid)).findFirst()
                .orElseThrow(() -> fail("收货地址不存在"));
    }

    static void setDefault(Json u, String uid) {
        consignee(u, uid);
        for (Json c : list(u, "consignees")) c.put("is_default", str(c, "consignee_uid").equals(uid));
    }

    static Json store(String uid) {
        Json st = stores.get(uid);
        if (st == null) throw fail("门店不存在");
        return st;
    }

    static double dist(Json st, double lat, double lng) {
        double dx = (dbl(st, "longitude") - lng) * 111000 * Math.cos(Math.toRadians(lat));
        double dy = (dbl(st, "latitude") - lat) * 111000;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static Json nearest(double lat, double lng) {
        return stores.values().stream().min(Comparator.comparingDouble(st -> dist(st, lat, lng)))
                .orElseThrow(() -> fail("附近没有门店"));
    }

    // ---------------------------------------------------------------- orders

    static Json ownOrder(Json u, String uid) {
        Json o = orders.get(uid);
        if (o == null || num(o, "_user") != num(u, "id") || o.containsKey("_deleted")) throw fail("订单不存在");
        return o;
    }

    static void note(Json o, String what) { messages.add(0, now() + " 订单" + str(o, "order_sn") + what); }

    static Json placeOrder(Json u, Json in) {
        Json c = calc(list(in, "order_item_list"));
        long total = num(c, "total"), off = num(c, "off"), fee = num(c, "fee"), deliveryId = num(in, "delivery_id");
        Json cons, store = null, given = child(in, "consignee");
        String pickup = null;
        if (deliveryId == 2) {
            store = store(str(in, "store_uid"));
            if (given == null || str(given, "consignee").isEmpty() || str(given, "mobile").isEmpty())
                throw fail("请输入提货人姓名和电话");
            pickup = str(in, "pickup_time");
            if (pickup.isEmpty()) throw fail("请选择提货时间");
            // The pickup code is six random digits from RND and is not checked for clashes with
            // other orders.
            cons = obj("consignee", given.get("consignee"), "mobile", given.get("mobile"), "pickup_time", pickup,
                    "pickup_code", String.format("%06d", RND.nextInt(1000000)));
        } else {
            String consigneeUid = str(in, "consignee_uid");
            cons = !consigneeUid.isEmpty() ? new Json() : given;
            if (!consigneeUid.isEmpty()) cons.putAll(consignee(u, consigneeUid));
            if (cons == null || str(cons, "address").isEmpty()) throw fail("请先选择地址");
            if (deliveryId == 3) store = !str(in, "store_uid").isEmpty() ? store(str(in, "store_uid"))
                    : nearest(dbl(cons, "latitude"), dbl(cons, "longitude"));
        }
        long paymentId = num(in, "payment_id");
        if (paymentId < 1 || paymentId > 3) throw fail("请选择支付方式");
        Json cp = null;
        for (Json x : list(in, "coupon_list")) cp = coupon(u, str(x, "coupon_uid"));
        if (cp != null && (num(cp, "status") != 30 || num(cp, "consume") > total)) throw fail("优惠券不可用");
        long cpAmt = cp == null ? 0 : num(cp, "discount_amount");
        long due = Math.max(0, total + fee - off - cpAmt), pts = 0, ptsMoney = 0, bal = 0;
        for (Json w : list(in, "wealth_account_list")) {
            long amt = num(w, "amount"), type = num(w, "wealth_type");
            if (amt <= 0) continue;
            if (type == 2) {
                if (amt > num(u, "points")) throw fail("积分不足");
                ptsMoney = amt * num(pointsRule, "exchange_rate");
                if (ptsMoney > total * num(pointsRule, "upper_limit") / 100) throw fail("积分抵扣超过上限");
                pts = amt;
            } else if (type == 1) {
                if (amt > num(u, "balance")) throw fail("余额不足");
                bal = amt;
            }
        }
        if (ptsMoney > due) throw fail("积分抵扣超过应付金额");
        due -= ptsMoney;
        bal = Math.min(bal, due);
        due -= bal;
        // take it: stock, coupon, wealth, cart
        long id = ++seq;
        String uid = "o" + id;
        List<Json> lines = new ArrayList<>(), discounts = new ArrayList<>();
        int k = 0;
        for (Json l : list(c, "lines")) {
            Json sku = child(l, "sku"), it = child(l, "item");
            sku.put("stock_num", num(sku, "stock_num") - num(l, "number"));
            long amt = num(l, "amount"), dis = total == 0 ? 0 : (off + cpAmt) * amt / total;
            long pt = total == 0 ? 0 : ptsMoney * amt / total;
            lines.add(orderItem(uid, ++k, it, sku, num(l, "number"), num(sku, "wireless_price"),
                    amt - dis - pt, dis, pt));
        }
        for (Json g : list(c, "gifts"))
            lines.add(orderItem(uid, ++k, g, list(g, "item_sku_list").get(0), 1, 0, 0, 0, 0));
        for (Json p : list(c, "direct"))
            if (num(p, "discount_amount") > 0) discounts.add(obj("discount_type", 1, "discount_code", "3",
                    "discount_desc", child(p, "market_activity").get("activity_name"),
                    "discount_amount", str(p, "discount_amount")));
        if (cp != null) {
            cp.put("status", 40L);
            discounts.add(obj("discount_type", 2, "discount_code", "4", "discount_desc", cp.get("coupon_name"),
                    "discount_amount", String.valueOf(cpAmt)));
        }
        if (bal > 0) discounts.add(obj("discount_type", 3, "discount_code", "1", "discount_desc", "余额",
                "discount_amount", String.valueOf(bal)));
        if (pts > 0) discounts.add(obj("discount_type", 3, "discount_code", "2", "discount_desc", "积分",
                "discount_amount", String.valueOf(ptsMoney)));
        u.put("balance", num(u, "balance") - bal);
        u.put("points", num(u, "points") - pts);
        if (num(in, "source_type") != 2) {
            List<String> bought = list(c, "lines").stream().map(l -> str(child(l, "sku"), "sku_uid")).toList();
            list(u, "cart").removeIf(x -> bought.contains(str(x, "sku_uid")));
        }
        Json o = obj("order_uid", uid, "order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
                "order_time", now(), "order_status", 10L, "total_price", total, "delivery_fee", fee,
                "discount_amount", off + cpAmt, "total_amount", due, "delivery_id", deliveryId, "delivery_status", 0L,
                "consignee", cons, "consignee_uid", cons.get("consignee_uid"),
                "store_uid", store == null ? null : store.get("store_uid"), "pickup_time", pickup,
                "order_store", store == null ? null : obj("store_id", store.get("store_id"),
                        "store_name", store.get("store_name"), "store_mobile", store.get("phone"),
                        "store_address", store.get("address")),
                "order_item_list", lines, "order_discount_list", discounts, "payment_id", paymentId,
                "source_type", num(in, "source_type"), "user_memo", in.get("user_memo"),
                "attach_info", in.get("attach_info"), "is_invoice", false,
                "seller", obj("seller_id", seller.get("seller_id"), "seller_type", 1,
                        "seller_name", seller.get("seller_name")),
                "coupon_list", cp == null ? null : List.of(cp), "wealth_account_list", in.get("wealth_account_list"),
                "_user", u.get("id"), "_id", id, "_bal", bal, "_pts", pts);
        orders.put(uid, o);
        note(o, "已提交");
        if (due == 0) paid(o);
        return o;
    }

    static Json orderItem(String ouid, int k, Json it, Json sku, long number, long price, long pay, long dis, long pt) {
        return obj("order_item_uid", ouid + "-" + k, "item_uid", it.get("item_uid"), "sku_uid", sku.get("sku_uid"),
                "item_id", Long.parseLong(str(it, "item_uid").substring(1)),
                "item_sku_id", Long.parseLong(str(it, "item_uid").substring(1)) * 100 + k,
                "seller_id", seller.get("seller_id"), "item_name", it.get("item_name"), "icon_url", it.get("icon_url"),
                "item_image_url", it.get("icon_url"), "item_type", 1, "item_sku_desc", skuDesc(sku),
                "sku_snapshot", skuDesc(sku), "delivery_type", "1", "delivery_mark", 0, "price", price,
                "unit_price", price, "number", number, "payment_amount", pay, "discount_amount", dis,
                "point_amount", pt, "refund_status", 0);
    }

    static void paid(Json o) {
        if (num(o, "order_status") != 10) return;
        o.put("order_status", 30L);
        o.put("pay_time", now());
        for (Json l : list(o, "order_item_list")) {
            Json sku = skus.get(str(l, "sku_uid"));
            if (sku != null && num(l, "price") > 0) sku.put("sold_num", num(sku, "sold_num") + num(l, "number"));
        }
        note(o, "已支付");
    }

    static void received(Json o) {
        o.put("order_status", 50L);
        o.put("receipt_time", now());
        note(o, "已确认收货");
    }

    static Json addComment(Json u, Json o, String itemUid, String skuUid, String title, String content, long score,
            List<?> images) {
        if (content.isEmpty()) throw fail("评论内容不能为空");
        Json line = list(o, "order_item_list").stream().filter(l -> str(l, "item_uid").equals(itemUid)
                && (skuUid.isEmpty() || str(l, "sku_uid").equals(skuUid))).findFirst()
                .orElseThrow(() -> fail("订单中没有该商品"));
        String name = str(u, "user_name");
        if (name.length() > 2) name = name.charAt(0) + "***" + name.charAt(name.length() - 1);
        Json c = obj("comment_uid", "cm" + (++seq), "item_uid", itemUid, "sku_uid", line.get("sku_uid"),
                "order_uid", o.get("order_uid"), "user_name", name, "title", title, "content", content,
                "score", score <= 0 ? 5 : score, "comment_image_list", images == null ? List.of() : images,
                "item_sku_desc", line.get("item_sku_desc"), "create_time", now());
        comments.add(0, c);
        return c;
    }

    static void cancel(Json o, Json u) {
        o.put("order_status", 20L);
        for (Json l : list(o, "order_item_list")) {
            Json sku = skus.get(str(l, "sku_uid"));
            if (sku != null && num(l, "price") > 0) sku.put("stock_num", num(sku, "stock_num") + num(l, "number"));
        }
        for (Json cp : list(o, "coupon_list")) cp.put("status", 30L);
        u.put("balance", num(u, "balance") + num(o, "_bal"));
        u.put("points", num(u, "points") + num(o, "_pts"));
        note(o, "已取消");
    }

    // ---------------------------------------------------------------- API paths

    static void api(String path, Api a) { API.put(path, a); }
    static void action(String path, Action a) { api(path, r -> { a.run(r); return null; }); } // answers ok, no data

    static {
        // session and users
        api("/auth/session_token/get", r -> obj("session_token", UUID.randomUUID().toString().replace("-", "")));
        action("/message/verify_code/send", r -> {
            String mob = r.str("mobile");
            if (!mob.matches("1\\d{10}")) throw fail("请正确输入手机号码");
            String code = String.format("%06d", RND.nextInt(1000000));
            sms.put(mob, code);
            System.out.println("[shopstub] SMS to " + mob + ": " + code);
        });
        api("/user/register", r -> {
            String mob = r.str("mobile");
            if (byMobile(mob) != null) throw fail("该手机号已注册");
            checkPwd(r.str("password"));
            checkCode(mob, r.str("verify_code"));
            Json u = newUser(mob, r.str("password"));
            u.put("inviter", r.str("invitation_code"));
            return login(u);
        });
        api("/user/login", r -> {
            String field = r.num("login_type") == 2 ? "email" : r.num("login_type") == 1 ? "mobile" : null;
            if (field == null) throw fail("请正确输入用户账号");
            Json u = users.stream().filter(x -> r.str("login_name").equalsIgnoreCase(str(x, field))
                    && !r.str("login_name").isEmpty()).findFirst().orElseThrow(() -> fail("用户不存在"));
            if (str(u, "password").isEmpty() || !str(u, "password").equals(r.str("password"))) throw fail("密码错误");
            return login(u);
        });
        api("/user/openid/login", r -> {
            if (r.str("open_id").isEmpty()) throw fail("授权失败");
            return openLogin("open" + r.str("open_type") + ":" + r.str("open_id"));
        });
        api("/user/wechat/login", r -> {
            if (r.str("auth_code").isEmpty()) throw fail("授权失败");
            return openLogin("wx:" + r.str("auth_code"));
        });
        api("/user/open_info/bind", r -> {
            Json u = r.user(), other = byMobile(r.str("mobile"));
            String pwd = r.str("password");
            if (other != null && other != u) {
                if (!str(other, "password").equals(pwd)) throw fail("该手机号已注册，密码错误");
                checkCode(r.str("mobile"), r.str("verify_code"));
                strs(other, "open_ids").addAll(strs(u, "open_ids"));
                users.remove(u);
                tokens.replaceAll((k, v) -> v == u ? other : v);
                return login(other);
            }
            checkPwd(pwd);
            checkCode(r.str("mobile"), r.str("verify_code"));
            u.put("mobile", r.str("mobile"));
            u.put("user_name", r.str("mobile"));
            u.put("password", pwd);
            return login(u);
        });
        action("/user/logout", r -> tokens.remove(r.str("access_token")));
        api("/user/password/reset", r -> {
            Json u = byMobile(r.str("mobile"));
            if (u == null) throw fail("该手机号未注册");
            checkPwd(r.str("password"));
            checkCode(r.str("mobile"), r.str("verify_code"));
            u.put("password", r.str("password"));
            return login(u);
        });
        action("/user/password/update", r -> {
            Json u = tokens.getOrDefault(r.str("access_token"), byMobile(r.str("mobile")));
            if (u == null) throw fail("用户不存在");
            if (!r.str("mobile").isEmpty() && !r.str("mobile").equals(str(u, "mobile"))) throw fail("手机号与账号不符");
            if (!str(u, "password").equals(r.str("old_password"))) throw fail("原密码错误");
            checkPwd(r.str("new_password"));
            u.put("password", r.str("new_password"));
        });
        api("/user/current_user/get", r -> obj("user", userOut(r.user())));
        action("/user/auth/add", r -> {
            Object authInfo = r.json("auth_info");
            if (!(authInfo instanceof Json)) throw fail("请填写身份信息");
            r.user().put("auth_info", authInfo);
        });
        api("/user/auth/get", r -> obj("auth_info", r.user().get("auth_info")));
        api("/marketing/wealth_account/list", r -> obj("wealth_account_list", wealth(r.user(), r.num("wealth_type"))));

        // items
        api("/item/list", r -> {
            Json u = tokens.get(r.str("access_token"));
            String cat = r.str("category_id"), brand = r.str("brand_id"), kw = r.str("keyword").toLowerCase();
            List<Json> l = items.values().stream().filter(i -> num(i, "status") == 4 || num(i, "status") == 7)
                    .filter(i -> cat.isEmpty() || str(i, "category_id").equals(cat))
                    .filter(i -> brand.isEmpty() || str(child(i, "item_brand"), "id").equals(brand))
                    .filter(i -> kw.isEmpty() || (str(i, "item_name") + " " + str(child(i, "item_brand"), "name"))
                            .toLowerCase().contains(kw))
                    .collect(Collectors.toList());
            List<Json> all = new ArrayList<>(items.values());
            long orderBy = r.num("order_by");
            Comparator<Json> c = orderBy == 0 ? Comparator.comparingLong(i -> num(i, "_popularity"))
                    : orderBy == 1 ? Comparator.comparingLong(ShopServer::sold)
                    : orderBy == 2 ? Comparator.comparingLong(i -> num(i, "wireless_price"))
                    : orderBy == 3 ? Comparator.comparingInt(all::indexOf) : null;
            if (c != null) l.sort("1".equals(r.str("asc")) ? c : c.reversed());
            return page(l, r, "item_list", i -> itemOut(i, u));
        });
        api("/item/get", r -> obj("item", itemOut(item(r.str("item_uid")), tokens.get(r.str("access_token"))),
                "support_store", stores.isEmpty() ? "0" : "1"));
        action("/item/collection/add", r -> {
            List<String> col = strs(r.user(), "collection");
            for (Object uid : r.list("item_uid_list")) {
                item(String.valueOf(uid));
                if (!col.contains(String.valueOf(uid))) col.add(0, String.valueOf(uid));
            }
        });
        action("/item/collection/delete", r -> strs(r.user(), "collection").removeAll(r.list("item_uid_list")));
        api("/item/collection/list", r -> {
            Json u = r.user();
            List<Json> l = strs(u, "collection").stream().map(items::get).toList();
            return page(l, r, "item_list", i -> itemOut(i, u));
        });
        api("/item/comment/add", r -> {
            Json u = r.user();
            return obj("comment_uid", addComment(u, ownOrder(u, r.str("order_uid")), r.str("item_uid"), "",
                    r.str("title"), r.str("content"), 5, null).get("comment_uid"));
        });
        api("/item/comment/list", r -> page(comments.stream().filter(c -> str(c, "item_uid").equals(r.str("item_uid")))
                .toList(), r, "comment_list", c -> c));

        // cart and settlement
        api("/trade/cart/item/add", r -> {
            Json u = r.user(), sku = skus.get(r.str("sku_uid"));
            if (sku == null) throw fail("商品不存在");
            if (num(items.get(str(sku, "item_uid")), "status") != 4) throw fail("商品暂不能购买");
            long number = r.num("number");
            if (number <= 0) throw fail("商品数量不正确");
            Json line = list(u, "cart").stream().filter(x -> str(x, "sku_uid").equals(str(sku, "sku_uid"))).findFirst()
                    .orElse(null);
            long total = number + (line == null ? 0 : num(line, "number"));
            if (total > num(sku, "stock_num")) throw fail("库存不足");
            if (line == null)
                list(u, "cart").add(line = obj("cart_item_uid", "c" + (++seq), "sku_uid", sku.get("sku_uid")));
            line.put("number", total);
            return obj("cart_item_uid", line.get("cart_item_uid"));
        });
        api("/trade/cart/item/list", r -> {
            List<Json> l = new ArrayList<>();
            for (Json x : list(r.user(), "cart")) {
                Json sku = skus.get(str(x, "sku_uid")), it = items.get(str(sku, "item_uid"));
                l.add(obj("cart_item_uid", x.get("cart_item_uid"), "sku_uid", sku.get("sku_uid"),
                        "item_uid", it.get("item_uid"), "item_name", it.get("item_name"),
                        "seller_id", str(it, "seller_id"), "item_brand_id", str(child(it, "item_brand"), "id"),
                        "category_id", str(it, "category_id"), "item_type", "1", "icon_url", it.get("icon_url"),
                        "delivery_type", it.get("delivery_type"), "market_price", str(sku, "market_price"),
                        "promotion_price", str(sku, "promotion_price"), "wireless_price", str(sku, "wireless_price"),
                        "number", x.get("number"), "sale_begin", "", "sale_end", "", "item_sku_desc", skuDesc(sku)));
            }
            return obj("cart_item_list", l, "total_count", (long) l.size());
        });
        action("/trade/cart/item/number/update", r -> {
            String uid = r.str("cart_item_uid");
            Json line = list(r.user(), "cart").stream().filter(x -> str(x, "cart_item_uid").equals(uid)).findFirst()
                    .orElseThrow(() -> fail("购物车中没有该商品"));
            if (r.num("number") <= 0) throw fail("商品数量不正确");
            if (r.num("number") > num(skus.get(str(line, "sku_uid")), "stock_num")) throw fail("库存不足");
            line.put("number", r.num("number"));
        });
        action("/trade/cart/item/remove", r -> {
            List<Object> ids = r.list("cart_item_uid_list");
            list(r.user(), "cart").removeIf(x -> ids.contains(str(x, "cart_item_uid")));
        });
        api("/trade/order/settlement/get", r -> {
            Json u = r.user(), c = calc(r.list("order_item_list"));
            if (!r.str("consignee_uid").isEmpty()) consignee(u, r.str("consignee_uid"));
            long total = num(c, "total");
            List<Json> cps = usable(u, total).stream().map(cp -> obj("market_activity",
                    obj("activity_uid", cp.get("_tpl"), "scope", 1, "activity_name", cp.get("coupon_name"),
                            "coupon_mark", 1, "discount_amount", cp.get("discount_amount"), "tool_code", "COUPON"),
                    "available_coupon_list", List.of(cp), "discount_amount", cp.get("discount_amount"),
                    "consume", cp.get("consume"), "free_postage", 0)).toList();
            return obj("settlement_info", obj("total_price", total, "delivery_fee", c.get("fee"),
                    "discount_amount", c.get("off"), "exchange_amount", 0,
                    "saved_postage", num(c, "free") == 1 ? deliveryFee : 0, "free_postage", c.get("free"),
                    "direct_discount_list", c.get("direct"), "discount_info_list", cps,
                    "wealth_account_list", wealth(u, 0)));
        });

        // orders
        api("/trade/order/add", r -> {
            Object o = r.json("order");
            if (!(o instanceof Json)) throw fail("订单信息有误");
            Json ord = placeOrder(r.user(), (Json) o);
            return obj("order_uid", ord.get("order_uid"), "order_status", str(ord, "order_status"));
        });
        api("/trade/order/list", r -> {
            long u = num(r.user(), "id"), st = r.num("order_status");
            List<Json> l = orders.values().stream().filter(o -> num(o, "_user") == u && !o.containsKey("_deleted")
                    && (st == 0 || num(o, "order_status") == st)).collect(Collectors.toList());
            Collections.reverse(l);
            return page(l, r, "order_list", o -> o);
        });
        api("/trade/order/get", r -> obj("order", ownOrder(r.user(), r.str("order_uid"))));
        action("/trade/order/cancel", r -> {
            Json u = r.user(), o = ownOrder(u, r.str("order_uid"));
            if (num(o, "order_status") != 10) throw fail("当前订单不能取消");
            cancel(o, u);
        });
        action("/trade/order/delete", r -> {
            Json o = ownOrder(r.user(), r.str("order_uid"));
            if (!List.of(20L, 21L, 50L, 60L, 80L).contains(num(o, "order_status"))) throw fail("当前订单不能删除");
            o.put("_deleted", true);
        });
        action("/trade/order/receipt", r -> {
            Json u = r.user();
            List<Json> l = new ArrayList<>();
            for (Object uid : r.list("order_uid_list")) l.add(ownOrder(u, String.valueOf(uid)));
            for (Json o : l) if (num(o, "order_status") != 40) throw fail("订单" + str(o, "order_sn") + "尚未发货");
            l.forEach(ShopServer::received);
        });
        api("/trade/order/statistic/get", r -> {
            long u = num(r.user(), "id");
            Function<Long, Long> cnt = st -> orders.values().stream().filter(o -> num(o, "_user") == u
                    && !o.containsKey("_deleted") && num(o, "order_status") == st).count();
            return obj("initial_order_num", cnt.apply(10L), "payed_order_num", cnt.apply(30L),
                    "delivered_order_num", cnt.apply(40L), "receipted_order_num", cnt.apply(50L));
        });
        action("/trade/order/pay_type/update", r -> {
            Json o = ownOrder(r.user(), r.str("order_uid"));
            if (num(o, "order_status") != 10) throw fail("订单无需支付");
            if (r.num("payment_id") < 1 || r.num("payment_id") > 3) throw fail("不支持的支付方式");
            o.put("payment_id", r.num("payment_id"));
        });
        api("/trade/order/payment_url/get", r -> {
            Json o = ownOrder(r.user(), r.str("order_uid"));
            if (num(o, "order_status") != 10) throw fail("订单无需支付");
            String type = r.str("pay_type").isEmpty() ? str(o, "payment_id") : r.str("pay_type");
            String tok = "T" + System.currentTimeMillis() + (++seq);
            long amt = num(o, "total_amount");
            Json p;
            // The Alipay order string has a fixed partner and seller, and its sign is an MD5 hex
            // of the token although sign_type says RSA. Alipay itself verifies an RSA signature
            // over the string, so this string would not pass Alipay's own check.
            if (type.equals("1")) p = obj("param", "partner=\"2088000000000000\"&seller_id=\"pay@example.com\""
                    + "&out_trade_no=\"" + tok + "\"&subject=\"订单" + str(o, "order_sn") + "\"&body=\""
                    + str(seller, "seller_name") + "\"&total_fee=\"" + yuan(amt) + "\"&notify_url=\"" + BASE
                    + "/pay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
                    + "&it_b_pay=\"30m\"&sign=\"" + md5(tok) + "\"&sign_type=\"RSA\"");
            else if (type.equals("2")) p = obj("appid", "wx0000000000000000", "partnerid", "1900000109",
                    "prepayid", tok, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "mPackage", "Sign=WXPay", "noncestr", md5(tok).substring(0, 16), "sign", md5(tok + amt));
            else if (type.equals("3")) p = obj("tn", tok);
            else throw fail("不支持的支付方式");
            // Each token stands for Alipay's out_trade_no, WeChat's prepayid or UnionPay's tn.
            // WeChat and UnionPay normally issue the last two from their own servers, but here the
            // shop makes them itself. /pay/notify finds the order by this token.
            payTokens.put(tok, str(o, "order_uid"));
            return obj("pay_amount", amt, "params", p);
        });
        // Alipay and WeChat sign their payment notifications, but this path accepts a bare
        // trade_no with no signature. paid ignores orders no longer at status 10, so a second
        // notify changes nothing.
        api("/pay/notify", r -> {
            Json o = orders.get(payTokens.get(r.str("trade_no")));
            if (o == null) throw fail("交易不存在");
            paid(o);
            return obj("order_uid", o.get("order_uid"), "order_status", o.get("order_status"));
        });
        action("/trade/order/item/comment/add", r -> {
            Json u = r.user();
            List<Json> l = r.list("item_comment_list");
            if (l.isEmpty()) throw fail("评论内容不能为空");
            Set<Json> done = new LinkedHashSet<>();
            for (Json c : l) {
                Json o = ownOrder(u, str(c, "order_uid"));
                if (num(o, "order_status") != 50) throw fail("该订单不能评价");
                if (str(c, "content").isEmpty()) throw fail("评论内容不能为空");
                done.add(o);
            }
            for (Json c : l) addComment(u, orders.get(str(c, "order_uid")), str(c, "item_uid"), str(c, "sku_uid"),
                    str(c, "title"), str(c, "content"), num(c, "score"), list(c, "comment_image_list"));
            for (Json o : done) {
                o.put("order_status", 60L);
                note(o, "已评价");
            }
        });
        api("/trade/refund/reason/list", r -> obj("refund_reason_list", reasons));
        action("/trade/order/refund/apply", r -> {
            Json o = ownOrder(r.user(), r.str("order_uid"));
            if (num(o, "order_status") < 30 || num(o, "order_status") > 60) throw fail("当前订单不能退款");
            if (r.str("refund_reason").isEmpty()) throw fail("请选择退款原因");
            for (Json l : list(o, "order_item_list")) l.put("refund_status", 1L);
            o.put("order_status", 70L);
            o.put("refund_reason", r.str("refund_reason"));
            note(o, "已申请退款");
        });
        action("/trade/refund/apply", r -> {
            Json o = ownOrder(r.user(), r.str("order_uid"));
            if (num(o, "order_status") < 30 || num(o, "order_status") > 60) throw fail("当前订单不能退款");
            List<Json> l = r.list("refund_list");
            if (l.isEmpty()) throw fail("请填写退款信息");
            for (Json x : l) {
                long rid = num(x, "refund_reason_id");
                if (reasons.stream().noneMatch(y -> num(y, "refund_reason_id") == rid)) throw fail("请选择退款原因");
                if (num(x, "refund_amount") <= 0) throw fail("请输入退款金额");
                for (Json line : list(o, "order_item_list")) {
                    if (num(line, "price") == 0) continue;
                    if (!str(x, "sku_uid").isEmpty() && !str(x, "sku_uid").equals(str(line, "sku_uid"))) continue;
                    long max = num(line, "payment_amount") + num(line, "discount_amount") + num(line, "point_amount");
                    if (num(x, "refund_amount") > max) throw fail("退款金额超出可退金额");
                    line.put("refund_status", 1L);
                    line.put("refund", x);
                }
            }
            o.put("order_status", 70L);
            note(o, "已申请退款");
        });

        // marketing
        api("/marketing/user/coupon/list", r -> {
            long st = r.num("status");
            return page(list(r.user(), "coupons").stream().filter(c -> st == 0 || num(c, "status") == st).toList(),
                    r, "coupon_list", c -> c);
        });
        api("/marketing/activity_coupon/is_available", r -> {
            Json u = r.user(), cp = coupon(u, r.str("coupon_uid"));
            if (num(cp, "status") != 30) throw fail("优惠券已使用或已过期");
            long need = num(cp, "consume");
            if (r.p.containsKey("order_item_list") && num(calc(r.list("order_item_list")), "total") < need)
                throw fail("订单金额未满" + yuan(need) + "元");
            return obj("available", true, "coupon", cp);
        });
        api("/marketing/activity_coupon/exchange", r -> {
            String code = r.str("coupon_code");
            Json u = r.user(), tpl = coupons.values().stream().filter(t -> str(t, "code").equalsIgnoreCase(code)
                    && !code.isEmpty()).findFirst().orElseThrow(() -> fail("兑换码无效"));
            if (list(u, "coupons").stream().anyMatch(c -> str(c, "_tpl").equals(str(tpl, "tpl"))))
                throw fail("该兑换码已使用");
            return obj("coupon", giveCoupon(u, tpl));
        });

        // consignees
        api("/user/consignee/list", r -> obj("consignee_list", list(r.user(), "consignees")));
        api("/user/consignee/map/add", saveConsignee(true));
        api("/user/consignee/map/update", saveConsignee(false));
        action("/user/consignee/delete", r -> {
            Json u = r.user();
            List<Object> ids = r.p.containsKey("consignee_uid_list") ? r.list("consignee_uid_list")
                    : List.of(r.str("consignee_uid"));
            for (Object id : ids) consignee(u, String.valueOf(id));
            List<Json> l = list(u, "consignees");
            l.removeIf(c -> ids.contains(str(c, "consignee_uid")));
            if (!l.isEmpty() && l.stream().noneMatch(c -> yes(c.get("is_default"))))
                setDefault(u, str(l.get(0), "consignee_uid"));
        });
        action("/user/consignee/default/set", r -> setDefault(r.user(), r.str("consignee_uid")));

        // stores
        api("/store/list", r -> {
            long sid = r.num("seller_id");
            return page(stores.values().stream().filter(st -> sid == 0 || num(st, "seller_id") == sid).toList(),
                    r, "store_list", st -> st);
        });
        api("/store/config/delivery_type_support/get", r -> {
            if (r.num("seller_id") != 0 && r.num("seller_id") != num(seller, "seller_id")) throw fail("商家不存在");
            return obj("support_delivery", yes(seller.get("support_delivery")) && !stores.isEmpty(),
                    "support_pick_up", yes(seller.get("support_pick_up")) && !stores.isEmpty());
        });
    }

    // ---------------------------------------------------------------- web host

    static Json comp(String type, Json value) { return obj("valueType", type, "value", value); }
    static Json link(String img, String link, String title) { return obj("img", img, "link", link, "title", title); }
    static Json itemLink(String img, Json i) { return link(img, detailUrl(str(i, "item_uid")), str(i, "item_name")); }
    static String detailUrl(String uid) { return BASE + "/detail.html?item_uid=" + uid; }
    static List<Json> onSale() { return items.values().stream().filter(i -> num(i, "status") == 4).toList(); }

    static Json home() {
        List<Json> onSale = onSale();
        List<Json> c = new ArrayList<>(), banners = new ArrayList<>(), nav = new ArrayList<>();
        for (int i = 0; i < 3; i++) banners.add(itemLink(img("banner" + (i + 1)), onSale.get(i * 5)));
        for (Json cat : categories) nav.add(link(img("cat" + str(cat, "id")),
                BASE + "/list.html?category_id=" + str(cat, "id"), str(cat, "name")));
        c.add(comp("imageBanner", obj("list", banners)));
        c.add(comp("fourItemNav", obj("list", nav)));
        c.add(comp("marquee", obj("list", promos.stream()
                .map(p -> obj("title", p.get("activity_name"), "link", BASE + "/voucher-list.html")).toList())));
        c.add(comp("dividerBlank", obj("bgColor", "#F0F0F0", "height", 20)));
        c.add(comp("componentTitle", obj("title", "精选专区", "link", BASE + "/categories.html")));
        int k = 0;
        for (String st : List.of("style4-1", "style4-2", "style4-3", "style4-4", "style4-5", "style4-6", "style4-7",
                "style4-8", "style3-1", "style3-2", "style3-3", "style3-4")) {
            List<Json> cells = new ArrayList<>();
            for (int i = 0; i < (st.startsWith("style4") ? 4 : 3); i++, k++)
                cells.add(itemLink(img("card" + k), onSale.get(k % onSale.size())));
            c.add(comp("card", obj("type", st, "list", cells)));
        }
        c.add(comp("dividerLine", obj("type", "dashed", "topPadding", 10, "bottomPadding", 10, "leftPadding", 20,
                "rightPadding", 20, "bgColor", "#FFFFFF")));
        c.add(comp("image", link(img("banner4"), BASE + "/voucher-list.html", "领券中心")));
        c.add(comp("dividerLine", obj("type", "solid")));
        c.add(comp("componentTitle", obj("title", "热卖商品", "link", BASE + "/list.html")));
        Function<Json, Object> prod = i -> obj("item_uid", i.get("item_uid"), "item_name", i.get("item_name"),
                "icon_url", i.get("icon_url"), "price", i.get("wireless_price"), "market_price", i.get("market_price"),
                "link", detailUrl(str(i, "item_uid")));
        c.add(comp("product", obj("productType", "1", "list", onSale.subList(0, 6).stream().map(prod).toList())));
        c.add(comp("product", obj("productType", "2", "list", onSale.subList(6, 10).stream().map(prod).toList())));
        return obj("component", c);
    }

    /**
     * Any name gives an image, since none is stored: a flat colour derived from the name's hash,
     * 640x368 for banners and 200x200 otherwise. Each one is drawn on first request and then kept
     * in pngs.
     */
    static byte[] png(String name) {
        boolean wide = name.startsWith("banner");
        BufferedImage im = new BufferedImage(wide ? 640 : 200, wide ? 368 : 200, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(),
                0x808080 | name.hashCode() * 0x9E3779B1 & 0x7f7f7f);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    /**
     * Uploaded bytes stay only in the uploads map and are lost when the process ends. Only the
     * first part with a filename is kept, and its extension is guessed from whether its headers
     * mention .png.
     */
    static Json upload(Req r) {
        int boundaryAt = r.ctype.indexOf("boundary=");
        if (boundaryAt < 0) return obj("code", 20001, "msg", "请使用multipart上传");
        String boundary = "--" + r.ctype.substring(boundaryAt + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("filename=")) continue;
            String data = part.substring(headerEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) continue;
            String name = "u" + (++seq) + (part.substring(0, headerEnd).toLowerCase().contains(".png") ? ".png" : ".jpg");
            uploads.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            return obj("code", 10000, "msg", "ok", "data", obj("url", BASE + "/upload/" + name));
        }
        return obj("code", 20001, "msg", "没有收到图片");
    }

    static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static <T> String concat(Collection<T> all, Function<T, String> each) {
        return all.stream().map(each).collect(Collectors.joining());
    }

    static Object[] html(int status, String body) {
        String t = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(str(seller, "seller_name"))
                + "</title></head><body>" + body + "</body></html>";
        return new Object[]{status, "text/html; charset=utf-8", t.getBytes(StandardCharsets.UTF_8)};
    }

    static String itemLinks(List<Json> l) {
        return "<ul>" + concat(l, i -> "<li><a href=\"" + detailUrl(str(i, "item_uid")) + "\">"
                + esc(i.get("item_name")) + "</a> ￥" + yuan(num(i, "wireless_price")) + "</li>") + "</ul>";
    }

    static Object[] page(Req r, String path) {
        String uid = r.str("item_uid");
        switch (path) {
            case "/detail.html": {
                Json it = items.get(uid.contains("_") ? "i" + uid.substring(uid.indexOf('_') + 1) : uid);
                if (it == null && uid.contains("_"))
                    it = items.get(String.format("i%02d", num(uid.substring(uid.indexOf('_') + 1))));
                if (it == null) return html(404, "<p>商品不存在</p>");
                if ("comment".equals(r.str("type"))) {
                    String itemUid = str(it, "item_uid");
                    List<Json> l = comments.stream().filter(c -> str(c, "item_uid").equals(itemUid)).toList();
                    return html(200, "<h3>商品评价（" + l.size() + "）</h3>" + (l.isEmpty() ? "<p>暂无评价</p>" : l.stream()
                            .map(c -> "<div><b>" + esc(c.get("user_name")) + "</b> " + "★".repeat((int) num(c, "score"))
                            + "<p>" + esc(c.get("content")) + "</p>"
                            + concat(strs(c, "comment_image_list"), u -> "<img width=\"80\" src=\"" + esc(u) + "\">")
                            + "<small>" + esc(c.get("item_sku_desc")) + " " + esc(c.get("create_time"))
                            + "</small></div>").collect(Collectors.joining("<hr>"))));
                }
                String imgs = concat(list(it, "item_image_list"),
                        i -> "<img style=\"width:100%\" src=\"" + esc(i.get("image_url")) + "\">");
                String skuRows = concat(list(it, "item_sku_list"), k -> "<tr><td>" + esc(skuDesc(k)) + "</td><td>￥"
                        + yuan(num(k, "wireless_price")) + "</td><td>库存 " + num(k, "stock_num") + "</td></tr>");
                return html(200, "<h3>" + esc(it.get("item_name")) + "</h3><p>品牌："
                        + esc(child(it, "item_brand").get("name")) + "　￥" + yuan(num(it, "wireless_price"))
                        + "</p><table>" + skuRows + "</table>" + imgs);
            }
            case "/categories.html":
                return html(200, "<h3>商品分类</h3><ul>" + concat(categories, c -> "<li><a href=\"" + BASE
                        + "/list.html?category_id=" + str(c, "id") + "&title=" + esc(c.get("name")) + "\">"
                        + esc(c.get("name")) + "</a>（" + onSale().stream()
                        .filter(i -> str(i, "category_id").equals(str(c, "id"))).count() + "）</li>")
                        + "</ul><h3>品牌</h3><ul>" + concat(brands.values(), b -> "<li><a href=\"" + BASE
                        + "/list.html?brand_id=" + str(b, "id") + "\">" + esc(b.get("name")) + "</a></li>") + "</ul>");
            case "/list.html": {
                String cat = r.str("category_id"), brand = r.str("brand_id"), kw = r.str("keyword");
                return html(200, "<h3>" + esc(r.str("title").isEmpty() ? "商品列表" : r.str("title")) + "</h3>"
                        + itemLinks(onSale().stream().filter(i -> (cat.isEmpty() || str(i, "category_id").equals(cat))
                                && (brand.isEmpty() || str(child(i, "item_brand"), "id").equals(brand))
                                && str(i, "item_name").contains(kw)).toList()));
            }
            case "/feedback.html":
                if (r.method.equals("POST") && !r.str("content").isEmpty()) feedback.add(r.str("content"));
                return html(200, "<h3>意见反馈</h3>" + (r.method.equals("POST") ? "<p>感谢您的反馈！</p>" : "")
                        + "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form>"
                        + "<p>已收到 " + feedback.size() + " 条反馈</p>");
            case "/message.html":
                List<String> latest = messages.subList(0, Math.min(50, messages.size()));
                return html(200, "<h3>我的消息</h3>" + (messages.isEmpty() ? "<p>暂无消息</p>"
                        : "<ul>" + concat(latest, x -> "<li>" + esc(x) + "</li>") + "</ul>"));
            case "/about.html":
                return html(200, "<h3>关于" + esc(seller.get("seller_name")) + "</h3><p>当前版本 v"
                        + esc(version.get("version")) + "</p><p>在售商品 " + onSale().size() + " 件，门店 " + stores.size()
                        + " 家：</p><ul>" + concat(stores.values(), st -> "<li>" + esc(st.get("store_name")) + " "
                        + esc(st.get("address")) + " " + esc(st.get("phone")) + "</li>") + "</ul>");
            case "/point-rule.html":
                return html(200, "<h3>积分规则</h3><p>" + num(pointsRule, "exchange_rate") + " 积分 = 0.01 元，每单积分抵扣不超过商品金额的 "
                        + num(pointsRule, "upper_limit") + "%。</p>");
            case "/voucher-list.html":
                return html(200, "<h3>优惠活动</h3><ul>" + concat(promos, p -> "<li>" + esc(p.get("activity_name"))
                        + "</li>") + "</ul><h3>优惠券</h3><ul>" + concat(coupons.values(), c -> "<li>"
                        + esc(c.get("coupon_name")) + "（满" + yuan(num(c, "consume")) + "元可用，减"
                        + yuan(num(c, "discount_amount")) + "元）</li>") + "</ul>");
            default:
                return html(404, "<p>页面不存在</p>");
        }
    }
}
