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
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ShopServer {
    public static final int PORT = 18731;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    static final String BIZ_COLLECTED = "IC_SYS_P_BIZ_000001";
    static final Random RND = new Random();
    static long seq = 100;

    // state
    static M seller, version, pointsRule;
    static long deliveryFee;
    static final Map<String, M> items = new LinkedHashMap<>(), skus = new HashMap<>(), brands = new LinkedHashMap<>(),
            stores = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(),
            tokens = new HashMap<>(), refreshTokens = new HashMap<>();
    static final Map<String, String> sms = new HashMap<>(), payTokens = new HashMap<>();
    static final Map<String, List<M>> regions = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>(), pngs = new HashMap<>();
    static final List<M> users = new ArrayList<>(), promos = new ArrayList<>(), comments = new ArrayList<>(),
            categories = new ArrayList<>(), reasons = new ArrayList<>();
    static final List<String> messages = new ArrayList<>(), feedback = new ArrayList<>();

    interface Api { Object call(Req r); }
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
                Function<String, String> code = phone -> {
                    synchronized (ShopServer.class) {
                        return sms.get(phone);
                    }
                };
                Consumer<String> ship = ShopServer::doShip;
                Consumer<String[]> credit = ShopServer::doCredit;
                Consumer<String> close = ShopServer::doClose;
                System.getProperties().put(HOOKS, List.of(code, ship, credit, close));
            }
        }
        return BASE;
    }

    static List<?> hooks() { return (List<?>) System.getProperties().get(HOOKS); }

    /** The last SMS code the stand-in "sent" to this phone (null if none). */
    @SuppressWarnings("unchecked")
    public static String lastSmsCode(String phone) {
        return hooks() == null ? null : ((Function<String, String>) hooks().get(0)).apply(phone);
    }

    /** Seller side: ships a paid order (30 -> 40) with a tracking record. */
    @SuppressWarnings("unchecked")
    public static void ship(String orderUid) {
        if (hooks() == null) throw new IllegalStateException("shop stand-in not started");
        ((Consumer<String>) hooks().get(1)).accept(orderUid);
    }

    /** Gives the user of this phone balance (fen) and points, as a top-up would. */
    @SuppressWarnings("unchecked")
    public static void credit(String phone, long balance, long points) {
        if (hooks() == null) throw new IllegalStateException("shop stand-in not started");
        ((Consumer<String[]>) hooks().get(2)).accept(new String[]{phone, String.valueOf(balance), String.valueOf(points)});
    }

    static synchronized void doCredit(String[] a) {
        M u = byMobile(a[0]);
        u.put("balance", n(u, "balance") + Long.parseLong(a[1]));
        u.put("points", n(u, "points") + Long.parseLong(a[2]));
    }

    /** Seller side: closes an unpaid order (10 -> 21, 商家已取消), giving back what it took. */
    @SuppressWarnings("unchecked")
    public static void closeBySeller(String orderUid) {
        if (hooks() == null) throw new IllegalStateException("shop stand-in not started");
        ((Consumer<String>) hooks().get(3)).accept(orderUid);
    }

    static synchronized void doClose(String orderUid) {
        M o = orders.get(orderUid);
        if (o == null || n(o, "order_status") != 10) throw fail("订单不能关闭");
        cancel(o, users.stream().filter(u -> n(u, "id") == n(o, "_user")).findFirst().get());
        o.put("order_status", 21L);
    }

    static synchronized void doShip(String orderUid) {
        M o = orders.get(orderUid);
        if (o == null || n(o, "order_status") != 30) throw fail("订单不能发货");
        String now = now();
        o.put("order_status", 40L);
        o.put("consign_time", now);
        o.put("delivery_status", 1L);
        for (M it : ls(o, "order_item_list")) it.put("delivery_mark", 1L);
        o.put("delivery_info", m("delivery_type", 1, "delivery_company", "顺丰速运", "delivery_fee", o.get("delivery_fee"),
                "delivery_code", "SF" + (1000000000L + n(o, "_id")), "order_item_list", o.get("order_item_list"),
                "delivery_detail_list", new ArrayList<>(List.of(
                        m("delivery_info_uid", 2, "op_time", now, "content", "快件已从" + s(seller, "seller_name") + "发出"),
                        m("delivery_info_uid", 1, "op_time", now, "content", "商家已揽件")))));
        note(o, "已发货");
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("shop stand-in at " + startOnce());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    @SuppressWarnings("serial")
    static class M extends LinkedHashMap<String, Object> {}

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

        String s(String k) { return p.getOrDefault(k, ""); }
        long n(String k) { return ShopServer.n(p.get(k)); }

        M user() {
            M u = tokens.get(s("access_token"));
            if (u == null) throw new Fail("30001", "请先登录");
            return u;
        }

        Object json(String k) {
            if (s(k).isEmpty()) return null;
            try {
                return conv(GSON.fromJson(s(k), Object.class));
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
                    out = path.endsWith(".html") ? html(500, "<p>页面出错了</p>") : json(m("code", "20001", "msg", "请求参数有误"));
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
            return new Object[]{200, "image/png", pngs.computeIfAbsent(path.substring(5, path.length() - 4), ShopServer::png)};
        if (path.startsWith("/upload/")) {
            byte[] b = uploads.get(path.substring(8));
            return b == null ? html(404, "没有这张图片") : new Object[]{200, "image/jpeg", b};
        }
        if (path.endsWith(".html")) return page(r, path);
        if (path.equals("/service.php")) return json(upload(r));
        if (path.equals("/home.json")) return json(ok(home()));
        if (path.equals("/version.json"))
            return json(ok(m("version", version.get("version"), "desc", version.get("desc"), "app_url", BASE + "/app.apk",
                    "is_update", version.get("is_update"), "is_force_update", version.get("is_force_update"))));
        Api api = API.get(path);
        if (api == null) return json(m("code", "40004", "msg", "未知接口：" + path));
        try {
            if (r.p.containsKey("api_sign") && !sign(r.p).equals(r.s("api_sign")))
                return json(m("code", "40001", "msg", "签名错误"));
            return json(ok(api.call(r)));
        } catch (Fail f) {
            return json(m("code", f.code, "msg", f.getMessage()));
        }
    }

    static M ok(Object data) { return m("code", "10000", "msg", "ok", "data", data); }

    static Object[] json(Object o) {
        return new Object[]{200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)};
    }

    static String sign(Map<String, String> p) {
        String s = new TreeMap<>(p).entrySet().stream().filter(e -> !e.getKey().equals("api_sign"))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return md5(s);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static M m(Object... kv) {
        M r = new M();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Object conv(Object o) {
        if (o instanceof Map) {
            M r = new M();
            ((Map<String, Object>) o).forEach((k, v) -> r.put(k, conv(v)));
            return r;
        }
        if (o instanceof List) return ((List<Object>) o).stream().map(ShopServer::conv).collect(Collectors.toCollection(ArrayList::new));
        return o;
    }

    static String s(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v);
    }

    static long n(Object v) {
        if (v instanceof Number x) return x.longValue();
        try {
            return v == null || v.toString().isEmpty() ? 0 : (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long n(Map<?, ?> m, String k) { return m == null ? 0 : n(m.get(k)); }
    static double d(Map<?, ?> m, String k) { return m != null && m.get(k) instanceof Number x ? x.doubleValue() : 0; }
    static boolean yes(Object v) { return v instanceof Boolean b ? b : "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v)); }

    @SuppressWarnings("unchecked")
    static List<M> ls(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<M>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<String> strs(Map<?, ?> m, String k) { return m.get(k) instanceof List ? (List<String>) m.get(k) : new ArrayList<>(); }

    static M mp(Map<?, ?> m, String k) { return m != null && m.get(k) instanceof M x ? x : null; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static String img(String name) { return BASE + "/img/" + name + ".png"; }
    static String yuan(long fen) { return String.format("%d.%02d", fen / 100, fen % 100); }

    static <T> M page(List<T> all, Req r, String key, Function<T, Object> f) {
        int off = (int) Math.min(Math.max(r.n("offset"), 0), all.size());
        long cnt = r.n("count") <= 0 ? all.size() : r.n("count");
        List<Object> part = all.subList(off, (int) Math.min(all.size(), off + cnt)).stream().map(f).collect(Collectors.toList());
        return m(key, part, "total_count", (long) all.size());
    }

    // ---------------------------------------------------------------- seed

    static void load() throws IOException {
        String text;
        try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of(System.getProperty("shopstub.seed", "stubs/server/shopstub/seed.json")));
        }
        M seed = (M) conv(GSON.fromJson(text, Object.class));
        seller = mp(seed, "seller");
        version = mp(seed, "version");
        pointsRule = mp(seed, "points_rule");
        deliveryFee = n(seed, "delivery_fee");
        categories.addAll(ls(seed, "categories"));
        for (M b : ls(seed, "brands")) brands.put(s(b, "id"), m("id", s(b, "id"), "name", b.get("name"), "logo_url", img("brand" + s(b, "id"))));
        for (M it : ls(seed, "items")) addItem(it);
        promos.addAll(ls(seed, "promotions"));
        for (M c : ls(seed, "coupons")) coupons.put(s(c, "tpl"), c);
        for (M st : ls(seed, "stores")) {
            st.put("seller_id", seller.get("seller_id"));
            st.put("store_image", img(s(st, "store_uid")));
            stores.put(s(st, "store_uid"), st);
        }
        long rid = 0;
        for (Object t : (List<?>) seed.get("refund_reasons")) reasons.add(m("refund_reason_id", ++rid, "refund_reason", t));
        addRegions("", ls(seed, "regions"));
        for (M su : ls(seed, "users")) {
            M u = newUser(s(su, "mobile"), s(su, "password"));
            u.put("id", n(su, "id"));
            for (String k : List.of("email", "user_name", "invitation_code", "balance", "points")) u.put(k, su.get(k));
            for (Object t : (List<?>) su.get("coupons")) giveCoupon(u, coupons.get(t));
            for (M c : ls(su, "consignees")) saveConsignee(u, c, null);
            for (M so : ls(su, "orders")) {
                List<M> lines = new ArrayList<>();
                for (Object l : (List<?>) so.get("lines")) lines.add(m("sku_uid", ((List<?>) l).get(0), "number", ((List<?>) l).get(1)));
                M o = placeOrder(u, m("order_item_list", lines, "delivery_id", 1, "payment_id", so.get("payment_id"),
                        "consignee_uid", s(ls(u, "consignees").get(0), "consignee_uid"), "source_type", 2));
                long st = n(so, "status");
                if (st >= 30) paid(o);
                if (st >= 40) doShip(s(o, "order_uid"));
                if (st >= 50) received(o);
            }
        }
    }

    static void addItem(M it) {
        String uid = s(it, "item_uid");
        List<M> skuList = new ArrayList<>(), props = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        long min = Long.MAX_VALUE;
        int k = 0;
        for (M ks : ls(it, "skus")) {
            List<M> sp = new ArrayList<>();
            for (String pv : s(ks, "props").split(";")) {
                String[] a = pv.split(":");
                sp.add(m("name", a[0], "value", a[1]));
                if (seen.add(pv)) props.add(m("name", a[0], "value", a[1]));
            }
            min = Math.min(min, n(ks, "price"));
            M sku = m("sku_uid", uid + "-" + (++k), "sku_code", uid.toUpperCase() + k, "item_uid", uid, "bar_code", "6900000" + uid.substring(1) + k,
                    "material_code", "", "image_url", img(uid), "market_price", it.get("market_price"), "promotion_price", ks.get("price"),
                    "wireless_price", ks.get("price"), "stock_num", ks.get("stock"), "sold_num", k == 1 ? n(it, "sold") : 0L, "sku_property_list", sp);
            skuList.add(sku);
            skus.put(s(sku, "sku_uid"), sku);
        }
        items.put(uid, m("item_uid", uid, "item_name", it.get("item_name"), "seller_id", seller.get("seller_id"),
                "category_id", it.get("category_id"), "item_type", 1, "icon_url", img(uid), "desc_url", BASE + "/detail.html?type=content&item_uid=" + uid,
                "corner_icon_url", "", "supply_base", "", "delivery_type", "1", "market_price", it.get("market_price"),
                "wireless_price", min, "promotion_price", min, "sale_begin", "", "sale_end", "", "sale_min_num", 1, "sale_max_num", it.getOrDefault("sale_max_num", 0L),
                "limit_buy_count", 0, "status", it.containsKey("status") ? it.get("status") : 4L, "sales_remain_time", n(it, "sales_remain_time"),
                "item_image_list", List.of(m("image_url", img(uid)), m("image_url", img(uid + "b"))), "item_sku_list", skuList,
                "sku_property_list", props, "item_property_list", List.of(), "item_brand", brands.get(s(it, "brand_id"))));
    }

    static void addRegions(String parent, List<M> list) {
        List<M> out = new ArrayList<>();
        for (M r : list) {
            out.add(m("region_code", r.get("code"), "region_name", r.get("name")));
            addRegions(s(r, "code"), ls(r, "sub"));
        }
        if (!out.isEmpty()) regions.put(parent, out);
    }

    // ---------------------------------------------------------------- users

    static M newUser(String mobile, String pwd) {
        long id = users.stream().mapToLong(u -> n(u, "id")).max().orElse(1000) + 1;
        M u = m("id", id, "mobile", mobile.isEmpty() ? null : mobile, "password", pwd, "user_name", mobile.isEmpty() ? "用户" + id : mobile,
                "invitation_code", "INV" + id, "balance", 0L, "points", 0L, "open_ids", new ArrayList<String>(),
                "collection", new ArrayList<String>(), "cart", new ArrayList<M>(), "consignees", new ArrayList<M>(), "coupons", new ArrayList<M>());
        users.add(u);
        return u;
    }

    static M byMobile(String mob) {
        return users.stream().filter(u -> !mob.isEmpty() && mob.equals(s(u, "mobile"))).findFirst().orElse(null);
    }

    static M login(M u) {
        String a = UUID.randomUUID().toString().replace("-", ""), rt = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a, u);
        refreshTokens.put(rt, u);
        return m("access_token", a, "refresh_token", rt, "bind_mark", s(u, "mobile").isEmpty() ? 0 : 1);
    }

    static void checkCode(String mobile, String code) {
        if (!mobile.matches("1\\d{10}")) throw fail("请正确输入手机号码");
        if (code.isEmpty() || !code.equals(sms.get(mobile))) throw fail("验证码错误");
        sms.remove(mobile);
    }

    static void checkPwd(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 16) throw fail("请输入6至16位的密码");
    }

    static M openLogin(String key) {
        M u = users.stream().filter(x -> strs(x, "open_ids").contains(key)).findFirst().orElse(null);
        if (u == null) {
            u = newUser("", "");
            strs(u, "open_ids").add(key);
        }
        return login(u);
    }

    static M userOut(M u) {
        return m("id", u.get("id"), "user_name", u.get("user_name"), "invitation_code", u.get("invitation_code"),
                "mobile", u.get("mobile"), "email", u.get("email"));
    }

    static List<M> wealth(M u, long type) {
        List<M> l = new ArrayList<>();
        if (type == 0 || type == 1) l.add(m("wealth_type", 1, "amount", u.get("balance"), "exchange_rate", 1, "upper_limit", 100));
        if (type == 0 || type == 2) l.add(m("wealth_type", 2, "amount", u.get("points"), "exchange_rate", pointsRule.get("exchange_rate"),
                "upper_limit", pointsRule.get("upper_limit")));
        return l;
    }

    // ---------------------------------------------------------------- items, coupons, promotions

    static M item(String uid) {
        M it = items.get(uid);
        if (it == null) throw fail("商品不存在");
        return it;
    }

    static M itemOut(M it, M u) {
        M o = new M();
        o.putAll(it);
        boolean fav = u != null && strs(u, "collection").contains(s(it, "item_uid"));
        o.put("biz_property_list", List.of(m("code", BIZ_COLLECTED, "value", fav ? "1" : "0")));
        o.put("discount_info_list", promos.stream().filter(p -> inScope(p, s(it, "item_uid"))).map(p -> promoInfo(p, null)).collect(Collectors.toList()));
        return o;
    }

    static long sold(M it) { return ls(it, "item_sku_list").stream().mapToLong(k -> n(k, "sold_num")).sum(); }

    static String skuDesc(M sku) {
        return ls(sku, "sku_property_list").stream().map(p -> s(p, "name") + ":" + s(p, "value")).collect(Collectors.joining(" "));
    }

    static boolean inScope(M p, String itemUid) {
        return !p.containsKey("items") || ((List<?>) p.get("items")).contains(itemUid);
    }

    static M promoInfo(M p, List<M> hit) {
        M gift = items.get(s(p, "gift"));
        M act = m("activity_uid", p.get("activity_uid"), "scope", p.containsKey("items") ? 2 : 1, "activity_name", p.get("activity_name"),
                "coupon_mark", 0, "discount_amount", n(p, "discount_amount"), "tool_code", gift != null ? "GIFT" : n(p, "free_postage") == 1 ? "POSTAGE" : "MJ",
                "property_list", List.of(m("name", "consume", "value", s(p, "consume"))));
        List<M> marketItems = hit == null ? null : hit.stream().map(l -> m("item_sku_uid", mp(l, "sku").get("sku_uid"), "item_uid",
                mp(l, "item").get("item_uid"), "seller_id", seller.get("seller_id"), "unit_price", mp(l, "sku").get("wireless_price"),
                "number", l.get("number"))).collect(Collectors.toList());
        return m("market_activity", act, "item_list", marketItems, "available_coupon_list", List.of(), "discount_amount", n(p, "discount_amount"),
                "consume", n(p, "consume"), "free_postage", n(p, "free_postage"), "gift_list", gift == null ? null : List.of(gift));
    }

    static M giveCoupon(M u, M tpl) {
        M c = m("coupon_uid", "cp" + (++seq), "coupon_name", tpl.get("coupon_name"), "discount_amount", n(tpl, "discount_amount"),
                "consume", n(tpl, "consume"), "status", 30L, "begin_time", now().substring(0, 10), "end_time", "2099-12-31", "select", false,
                "property_list", List.of(m("name", "quota", "value", s(tpl, "discount_amount")), m("name", "consume", "value", s(tpl, "consume"))),
                "_tpl", tpl.get("tpl"));
        ls(u, "coupons").add(c);
        return c;
    }

    static M coupon(M u, String uid) {
        return ls(u, "coupons").stream().filter(c -> s(c, "coupon_uid").equals(uid)).findFirst().orElseThrow(() -> fail("优惠券不存在"));
    }

    static List<M> usable(M u, long total) {
        return ls(u, "coupons").stream().filter(c -> n(c, "status") == 30 && n(c, "consume") <= total)
                .sorted(Comparator.comparingLong(c -> -n(c, "discount_amount"))).collect(Collectors.toList());
    }

    // Adds up the lines, applies the promotions whose threshold the lines in scope reach.
    static M calc(List<M> raw) {
        if (raw.isEmpty()) throw fail("请选择商品");
        List<M> lines = new ArrayList<>();
        long total = 0, off = 0;
        boolean free = false;
        for (M x : raw) {
            M sku = skus.get(s(x, "sku_uid"));
            if (sku == null) throw fail("商品不存在");
            M it = items.get(s(sku, "item_uid"));
            long num = n(x, "number");
            if (num <= 0) throw fail("商品数量不正确");
            if (n(it, "status") != 4) throw fail(s(it, "item_name") + "暂不能购买");
            if (num > n(sku, "stock_num")) throw fail(s(it, "item_name") + "库存不足");
            long amt = n(sku, "wireless_price") * num;
            total += amt;
            lines.add(m("sku", sku, "item", it, "number", num, "amount", amt));
        }
        List<M> direct = new ArrayList<>(), gifts = new ArrayList<>();
        for (M p : promos) {
            List<M> hit = lines.stream().filter(l -> inScope(p, s(mp(l, "item"), "item_uid"))).collect(Collectors.toList());
            if (hit.isEmpty() || hit.stream().mapToLong(l -> n(l, "amount")).sum() < n(p, "consume")) continue;
            direct.add(promoInfo(p, hit));
            off += n(p, "discount_amount");
            free |= n(p, "free_postage") == 1;
            if (items.containsKey(s(p, "gift"))) gifts.add(items.get(s(p, "gift")));
        }
        return m("lines", lines, "total", total, "direct", direct, "off", Math.min(off, total), "fee", free ? 0L : deliveryFee,
                "free", free ? 1L : 0L, "gifts", gifts);
    }

    // ---------------------------------------------------------------- consignees, stores

    static final List<String> CONSIGNEE_KEYS = List.of("consignee", "mobile", "province", "city", "area", "town", "address",
            "province_code", "city_code", "area_code", "town_code", "latitude", "longitude");

    static M consigneeIn(Req r) {
        Object j = r.json("consignee");
        if (j instanceof M c) return c;
        M c = new M();
        r.p.forEach((k, v) -> { if (CONSIGNEE_KEYS.contains(k) || k.equals("consignee_uid") || k.equals("is_default")) c.put(k, v); });
        return c;
    }

    static Api saveConsignee(boolean withLL, boolean isNew) {
        return r -> {
            M u = r.user(), in = consigneeIn(r);
            if (!withLL) {
                in.remove("latitude");
                in.remove("longitude");
            }
            M c = saveConsignee(u, in, isNew ? null : consignee(u, s(in, "consignee_uid")));
            return isNew ? m("consignee_uid", c.get("consignee_uid")) : null;
        };
    }

    static M saveConsignee(M u, M in, M old) {
        M c = old != null ? old : m("consignee_uid", "a" + (++seq), "is_default", false);
        for (String k : CONSIGNEE_KEYS) if (in.containsKey(k)) c.put(k, k.endsWith("itude") ? (Object) dnum(in.get(k)) : s(in, k));
        if (s(c, "consignee").isEmpty()) throw fail("收货人姓名不能为空");
        if (s(c, "mobile").isEmpty()) throw fail("手机号不能为空");
        if (s(c, "address").isEmpty()) throw fail("详细地址不能为空");
        List<M> l = ls(u, "consignees");
        if (old == null) l.add(c);
        if (yes(in.get("is_default")) || l.size() == 1) setDefault(u, s(c, "consignee_uid"));
        return c;
    }

    static double dnum(Object v) {
        try {
            return v instanceof Number x ? x.doubleValue() : Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static M consignee(M u, String uid) {
        return ls(u, "consignees").stream().filter(c -> s(c, "consignee_uid").equals(uid)).findFirst().orElseThrow(() -> fail("收货地址不存在"));
    }

    static void setDefault(M u, String uid) {
        consignee(u, uid);
        for (M c : ls(u, "consignees")) c.put("is_default", s(c, "consignee_uid").equals(uid));
    }

    static M store(String uid) {
        M st = stores.get(uid);
        if (st == null) throw fail("门店不存在");
        return st;
    }

    static double dist(M st, double lat, double lng) {
        double dx = (d(st, "longitude") - lng) * 111000 * Math.cos(Math.toRadians(lat)), dy = (d(st, "latitude") - lat) * 111000;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static M nearest(double lat, double lng) {
        return stores.values().stream().min(Comparator.comparingDouble(st -> dist(st, lat, lng))).orElseThrow(() -> fail("附近没有门店"));
    }

    // ---------------------------------------------------------------- orders

    static M ownOrder(M u, String uid) {
        M o = orders.get(uid);
        if (o == null || n(o, "_user") != n(u, "id") || o.containsKey("_deleted")) throw fail("订单不存在");
        return o;
    }

    static void note(M o, String what) {
        messages.add(0, now() + " 订单" + s(o, "order_sn") + what);
    }

    static M placeOrder(M u, M in) {
        M c = calc(ls(in, "order_item_list"));
        long total = n(c, "total"), off = n(c, "off"), fee = n(c, "fee"), did = n(in, "delivery_id");
        M cons, store = null, given = mp(in, "consignee");
        String pickup = null;
        if (did == 2) {
            store = store(s(in, "store_uid"));
            if (given == null || s(given, "consignee").isEmpty() || s(given, "mobile").isEmpty()) throw fail("请输入提货人姓名和电话");
            pickup = s(in, "pickup_time");
            if (pickup.isEmpty()) throw fail("请选择提货时间");
            cons = m("consignee", given.get("consignee"), "mobile", given.get("mobile"), "pickup_time", pickup,
                    "pickup_code", String.format("%06d", RND.nextInt(1000000)));
        } else {
            String cu = s(in, "consignee_uid");
            cons = !cu.isEmpty() ? new M() : given;
            if (!cu.isEmpty()) cons.putAll(consignee(u, cu));
            if (cons == null || s(cons, "address").isEmpty()) throw fail("请先选择地址");
            if (did == 3) store = in.containsKey("store_uid") && !s(in, "store_uid").isEmpty() ? store(s(in, "store_uid"))
                    : nearest(d(cons, "latitude"), d(cons, "longitude"));
        }
        long pid = n(in, "payment_id");
        if (pid < 1 || pid > 3) throw fail("请选择支付方式");
        M cp = null;
        for (M x : ls(in, "coupon_list")) cp = coupon(u, s(x, "coupon_uid"));
        if (cp != null && (n(cp, "status") != 30 || n(cp, "consume") > total)) throw fail("优惠券不可用");
        long cpAmt = cp == null ? 0 : n(cp, "discount_amount");
        long due = Math.max(0, total + fee - off - cpAmt), pts = 0, ptsMoney = 0, bal = 0;
        for (M w : ls(in, "wealth_account_list")) {
            long amt = n(w, "amount"), type = n(w, "wealth_type");
            if (amt <= 0) continue;
            if (type == 2) {
                if (amt > n(u, "points")) throw fail("积分不足");
                ptsMoney = amt * n(pointsRule, "exchange_rate");
                if (ptsMoney > total * n(pointsRule, "upper_limit") / 100) throw fail("积分抵扣超过上限");
                pts = amt;
            } else if (type == 1) {
                if (amt > n(u, "balance")) throw fail("余额不足");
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
        List<M> lines = new ArrayList<>(), discounts = new ArrayList<>();
        int k = 0;
        for (M l : ls(c, "lines")) {
            M sku = mp(l, "sku"), it = mp(l, "item");
            sku.put("stock_num", n(sku, "stock_num") - n(l, "number"));
            long amt = n(l, "amount"), dis = total == 0 ? 0 : (off + cpAmt) * amt / total, pt = total == 0 ? 0 : ptsMoney * amt / total;
            lines.add(orderItem(uid, ++k, it, sku, n(l, "number"), n(sku, "wireless_price"), amt - dis - pt, dis, pt));
        }
        for (M g : ls(c, "gifts")) lines.add(orderItem(uid, ++k, g, ls(g, "item_sku_list").get(0), 1, 0, 0, 0, 0));
        for (M p : ls(c, "direct"))
            if (n(p, "discount_amount") > 0) discounts.add(m("discount_type", 1, "discount_code", "3",
                    "discount_desc", mp(p, "market_activity").get("activity_name"), "discount_amount", s(p, "discount_amount")));
        if (cp != null) {
            cp.put("status", 40L);
            discounts.add(m("discount_type", 2, "discount_code", "4", "discount_desc", cp.get("coupon_name"), "discount_amount", String.valueOf(cpAmt)));
        }
        if (bal > 0) discounts.add(m("discount_type", 3, "discount_code", "1", "discount_desc", "余额", "discount_amount", String.valueOf(bal)));
        if (pts > 0) discounts.add(m("discount_type", 3, "discount_code", "2", "discount_desc", "积分", "discount_amount", String.valueOf(ptsMoney)));
        u.put("balance", n(u, "balance") - bal);
        u.put("points", n(u, "points") - pts);
        if (n(in, "source_type") != 2) {
            Set<String> bought = ls(c, "lines").stream().map(l -> s(mp(l, "sku"), "sku_uid")).collect(Collectors.toSet());
            ls(u, "cart").removeIf(x -> bought.contains(s(x, "sku_uid")));
        }
        M o = m("order_uid", uid, "order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id, "order_time", now(),
                "order_status", 10L, "total_price", total, "delivery_fee", fee, "discount_amount", off + cpAmt, "total_amount", due,
                "delivery_id", did, "delivery_status", 0L, "consignee", cons, "consignee_uid", cons.get("consignee_uid"),
                "store_uid", store == null ? null : store.get("store_uid"), "pickup_time", pickup,
                "order_store", store == null ? null : m("store_id", store.get("store_id"), "store_name", store.get("store_name"),
                        "store_mobile", store.get("phone"), "store_address", store.get("address")),
                "order_item_list", lines, "order_discount_list", discounts, "payment_id", pid, "source_type", n(in, "source_type"),
                "user_memo", in.get("user_memo"), "attach_info", in.get("attach_info"), "is_invoice", false,
                "seller", m("seller_id", seller.get("seller_id"), "seller_type", 1, "seller_name", seller.get("seller_name")),
                "coupon_list", cp == null ? null : List.of(cp), "wealth_account_list", in.get("wealth_account_list"),
                "_user", u.get("id"), "_id", id, "_bal", bal, "_pts", pts);
        orders.put(uid, o);
        note(o, "已提交");
        if (due == 0) paid(o);
        return o;
    }

    static M orderItem(String ouid, int k, M it, M sku, long num, long price, long pay, long dis, long pt) {
        return m("order_item_uid", ouid + "-" + k, "item_uid", it.get("item_uid"), "sku_uid", sku.get("sku_uid"),
                "item_id", Long.parseLong(s(it, "item_uid").substring(1)), "item_sku_id", Long.parseLong(s(it, "item_uid").substring(1)) * 100 + k,
                "seller_id", seller.get("seller_id"), "item_name", it.get("item_name"), "icon_url", it.get("icon_url"),
                "item_image_url", it.get("icon_url"), "item_type", 1, "item_sku_desc", skuDesc(sku), "sku_snapshot", skuDesc(sku),
                "delivery_type", "1", "delivery_mark", 0, "price", price, "unit_price", price, "number", num,
                "payment_amount", pay, "discount_amount", dis, "point_amount", pt, "refund_status", 0);
    }

    static void paid(M o) {
        if (n(o, "order_status") != 10) return;
        o.put("order_status", 30L);
        o.put("pay_time", now());
        for (M l : ls(o, "order_item_list")) {
            M sku = skus.get(s(l, "sku_uid"));
            if (sku != null && n(l, "price") > 0) sku.put("sold_num", n(sku, "sold_num") + n(l, "number"));
        }
        note(o, "已支付");
    }

    static void received(M o) {
        o.put("order_status", 50L);
        o.put("receipt_time", now());
        note(o, "已确认收货");
    }

    static M addComment(M u, M o, String itemUid, String skuUid, String title, String content, long score, List<?> images) {
        if (content.isEmpty()) throw fail("评论内容不能为空");
        M line = ls(o, "order_item_list").stream().filter(l -> s(l, "item_uid").equals(itemUid)
                && (skuUid.isEmpty() || s(l, "sku_uid").equals(skuUid))).findFirst().orElseThrow(() -> fail("订单中没有该商品"));
        String name = s(u, "user_name");
        M c = m("comment_uid", "cm" + (++seq), "item_uid", itemUid, "sku_uid", line.get("sku_uid"), "order_uid", o.get("order_uid"),
                "user_name", name.length() > 2 ? name.charAt(0) + "***" + name.charAt(name.length() - 1) : name,
                "title", title, "content", content, "score", score <= 0 ? 5 : score, "comment_image_list", images == null ? List.of() : images,
                "item_sku_desc", line.get("item_sku_desc"), "create_time", now());
        comments.add(0, c);
        return c;
    }

    static void cancel(M o, M u) {
        o.put("order_status", 20L);
        for (M l : ls(o, "order_item_list")) {
            M sku = skus.get(s(l, "sku_uid"));
            if (sku != null && n(l, "price") > 0) sku.put("stock_num", n(sku, "stock_num") + n(l, "number"));
        }
        for (M cp : ls(o, "coupon_list")) cp.put("status", 30L);
        u.put("balance", n(u, "balance") + n(o, "_bal"));
        u.put("points", n(u, "points") + n(o, "_pts"));
        note(o, "已取消");
    }

    // ---------------------------------------------------------------- API paths

    static void api(String path, Api a) { API.put(path, a); }

    static {
        // session and users
        api("/auth/session_token/get", r -> m("session_token", UUID.randomUUID().toString().replace("-", "")));
        api("/auth/access_token/refresh", r -> {
            M u = refreshTokens.remove(r.s("refresh_token"));
            if (u == null) throw new Fail("30001", "请重新登录");
            tokens.values().removeIf(x -> x == u);
            return login(u);
        });
        api("/message/verify_code/send", r -> {
            String mob = r.s("mobile");
            if (!mob.matches("1\\d{10}")) throw fail("请正确输入手机号码");
            String code = String.format("%06d", RND.nextInt(1000000));
            sms.put(mob, code);
            System.out.println("[shopstub] SMS to " + mob + ": " + code);
            return null;
        });
        api("/user/register", r -> {
            String mob = r.s("mobile");
            if (byMobile(mob) != null) throw fail("该手机号已注册");
            checkPwd(r.s("password"));
            checkCode(mob, r.s("verify_code"));
            M u = newUser(mob, r.s("password"));
            u.put("inviter", r.s("invitation_code"));
            return login(u);
        });
        api("/user/login", r -> {
            String field = r.n("login_type") == 2 ? "email" : r.n("login_type") == 1 ? "mobile" : null;
            if (field == null) throw fail("请正确输入用户账号");
            M u = users.stream().filter(x -> r.s("login_name").equalsIgnoreCase(s(x, field)) && !r.s("login_name").isEmpty())
                    .findFirst().orElseThrow(() -> fail("用户不存在"));
            if (s(u, "password").isEmpty() || !s(u, "password").equals(r.s("password"))) throw fail("密码错误");
            return login(u);
        });
        api("/user/openid/login", r -> {
            if (r.s("open_id").isEmpty()) throw fail("授权失败");
            return openLogin("open" + r.s("open_type") + ":" + r.s("open_id"));
        });
        api("/user/wechat/login", r -> {
            if (r.s("auth_code").isEmpty()) throw fail("授权失败");
            return openLogin("wx:" + r.s("auth_code"));
        });
        api("/user/open_info/bind", r -> {
            M u = r.user(), other = byMobile(r.s("mobile"));
            String pwd = r.s("password");
            if (other != null && other != u) {
                if (!s(other, "password").equals(pwd)) throw fail("该手机号已注册，密码错误");
                checkCode(r.s("mobile"), r.s("verify_code"));
                strs(other, "open_ids").addAll(strs(u, "open_ids"));
                users.remove(u);
                tokens.replaceAll((k, v) -> v == u ? other : v);
                refreshTokens.replaceAll((k, v) -> v == u ? other : v);
                return login(other);
            }
            checkPwd(pwd);
            checkCode(r.s("mobile"), r.s("verify_code"));
            u.put("mobile", r.s("mobile"));
            u.put("user_name", r.s("mobile"));
            u.put("password", pwd);
            return login(u);
        });
        api("/user/logout", r -> {
            tokens.remove(r.s("access_token"));
            return null;
        });
        api("/user/password/reset", r -> {
            M u = byMobile(r.s("mobile"));
            if (u == null) throw fail("该手机号未注册");
            checkPwd(r.s("password"));
            checkCode(r.s("mobile"), r.s("verify_code"));
            u.put("password", r.s("password"));
            return login(u);
        });
        api("/", r -> { // USER_CHANGE_PASSWORD has no path of its own in MKUrl
            M u = tokens.containsKey(r.s("access_token")) ? tokens.get(r.s("access_token")) : byMobile(r.s("mobile"));
            if (u == null) throw fail("用户不存在");
            if (!r.s("mobile").isEmpty() && !r.s("mobile").equals(s(u, "mobile"))) throw fail("手机号与账号不符");
            if (!s(u, "password").equals(r.s("old_password"))) throw fail("原密码错误");
            checkPwd(r.s("new_password"));
            u.put("password", r.s("new_password"));
            return null;
        });
        api("/user/current_user/get", r -> m("user", userOut(r.user())));
        api("/user/auth/add", r -> {
            Object a = r.json("auth_info");
            if (!(a instanceof M)) throw fail("请填写身份信息");
            r.user().put("auth_info", a);
            return null;
        });
        api("/user/auth/get", r -> m("auth_info", r.user().get("auth_info")));
        api("/marketing/wealth_account/list", r -> m("wealth_account_list", wealth(r.user(), r.n("wealth_type"))));

        // items
        api("/item/list", r -> {
            M u = tokens.get(r.s("access_token"));
            String cat = r.s("category_id"), brand = r.s("brand_id"), kw = r.s("keyword").toLowerCase();
            List<M> l = items.values().stream().filter(i -> n(i, "status") == 4 || n(i, "status") == 7)
                    .filter(i -> cat.isEmpty() || s(i, "category_id").equals(cat))
                    .filter(i -> brand.isEmpty() || s(mp(i, "item_brand"), "id").equals(brand))
                    .filter(i -> kw.isEmpty() || (s(i, "item_name") + " " + s(mp(i, "item_brand"), "name")).toLowerCase().contains(kw))
                    .collect(Collectors.toList());
            List<M> all = new ArrayList<>(items.values());
            long ob = r.n("order_by");
            Comparator<M> c = ob == 1 ? Comparator.comparingLong(ShopServer::sold) : ob == 2 ? Comparator.comparingLong(i -> n(i, "wireless_price"))
                    : ob == 3 ? Comparator.comparingInt(all::indexOf) : null;
            if (c != null) l.sort("1".equals(r.s("asc")) ? c : c.reversed());
            return page(l, r, "item_list", i -> itemOut(i, u));
        });
        api("/item/get", r -> m("item", itemOut(item(r.s("item_uid")), tokens.get(r.s("access_token"))),
                "support_store", stores.isEmpty() ? "0" : "1"));
        api("/item/collection/add", r -> {
            List<String> col = strs(r.user(), "collection");
            for (Object uid : r.list("item_uid_list")) {
                item(String.valueOf(uid));
                if (!col.contains(String.valueOf(uid))) col.add(0, String.valueOf(uid));
            }
            return null;
        });
        api("/item/collection/delete", r -> {
            strs(r.user(), "collection").removeAll(r.list("item_uid_list"));
            return null;
        });
        api("/item/collection/list", r -> {
            M u = r.user();
            List<M> l = strs(u, "collection").stream().map(items::get).collect(Collectors.toList());
            return page(l, r, "item_list", i -> itemOut(i, u));
        });
        api("/item/comment/add", r -> {
            M u = r.user();
            return m("comment_uid", addComment(u, ownOrder(u, r.s("order_uid")), r.s("item_uid"), "", r.s("title"), r.s("content"), 5, null).get("comment_uid"));
        });
        api("/item/comment/list", r -> page(comments.stream().filter(c -> s(c, "item_uid").equals(r.s("item_uid"))).collect(Collectors.toList()),
                r, "comment_list", c -> c));

        // cart and settlement
        api("/trade/cart/item/add", r -> {
            M u = r.user(), sku = skus.get(r.s("sku_uid"));
            if (sku == null) throw fail("商品不存在");
            if (n(items.get(s(sku, "item_uid")), "status") != 4) throw fail("商品暂不能购买");
            long num = r.n("number");
            if (num <= 0) throw fail("商品数量不正确");
            M line = ls(u, "cart").stream().filter(x -> s(x, "sku_uid").equals(s(sku, "sku_uid"))).findFirst().orElse(null);
            long total = num + (line == null ? 0 : n(line, "number"));
            if (total > n(sku, "stock_num")) throw fail("库存不足");
            if (line == null) ls(u, "cart").add(line = m("cart_item_uid", "c" + (++seq), "sku_uid", sku.get("sku_uid")));
            line.put("number", total);
            return m("cart_item_uid", line.get("cart_item_uid"));
        });
        api("/trade/cart/item/list", r -> {
            List<M> l = new ArrayList<>();
            for (M x : ls(r.user(), "cart")) {
                M sku = skus.get(s(x, "sku_uid")), it = items.get(s(sku, "item_uid"));
                l.add(m("cart_item_uid", x.get("cart_item_uid"), "sku_uid", sku.get("sku_uid"), "item_uid", it.get("item_uid"),
                        "item_name", it.get("item_name"), "seller_id", s(it, "seller_id"), "item_brand_id", s(mp(it, "item_brand"), "id"),
                        "category_id", s(it, "category_id"), "item_type", "1", "icon_url", it.get("icon_url"), "delivery_type", it.get("delivery_type"),
                        "market_price", s(sku, "market_price"), "promotion_price", s(sku, "promotion_price"), "wireless_price", s(sku, "wireless_price"),
                        "number", x.get("number"), "sale_begin", "", "sale_end", "", "item_sku_desc", skuDesc(sku)));
            }
            return m("cart_item_list", l, "total_count", (long) l.size());
        });
        api("/trade/cart/item/number/update", r -> {
            M line = ls(r.user(), "cart").stream().filter(x -> s(x, "cart_item_uid").equals(r.s("cart_item_uid"))).findFirst()
                    .orElseThrow(() -> fail("购物车中没有该商品"));
            if (r.n("number") <= 0) throw fail("商品数量不正确");
            if (r.n("number") > n(skus.get(s(line, "sku_uid")), "stock_num")) throw fail("库存不足");
            line.put("number", r.n("number"));
            return null;
        });
        api("/trade/cart/item/remove", r -> {
            List<Object> ids = r.list("cart_item_uid_list");
            ls(r.user(), "cart").removeIf(x -> ids.contains(s(x, "cart_item_uid")));
            return null;
        });
        api("/trade/order/settlement/get", r -> {
            M u = r.user(), c = calc(r.list("order_item_list"));
            if (!r.s("consignee_uid").isEmpty()) consignee(u, r.s("consignee_uid"));
            long total = n(c, "total");
            List<M> cps = usable(u, total).stream().map(cp -> m("market_activity", m("activity_uid", cp.get("_tpl"), "scope", 1,
                    "activity_name", cp.get("coupon_name"), "coupon_mark", 1, "discount_amount", cp.get("discount_amount"), "tool_code", "COUPON"),
                    "available_coupon_list", List.of(cp), "discount_amount", cp.get("discount_amount"), "consume", cp.get("consume"),
                    "free_postage", 0)).collect(Collectors.toList());
            return m("settlement_info", m("total_price", total, "delivery_fee", c.get("fee"), "discount_amount", c.get("off"),
                    "exchange_amount", 0, "saved_postage", n(c, "free") == 1 ? deliveryFee : 0, "free_postage", c.get("free"),
                    "direct_discount_list", c.get("direct"), "discount_info_list", cps, "wealth_account_list", wealth(u, 0)));
        });

        // orders
        api("/trade/order/add", r -> {
            Object o = r.json("order");
            if (!(o instanceof M)) throw fail("订单信息有误");
            M ord = placeOrder(r.user(), (M) o);
            return m("order_uid", ord.get("order_uid"), "order_status", s(ord, "order_status"));
        });
        api("/trade/order/list", r -> {
            long u = n(r.user(), "id"), st = r.n("order_status");
            List<M> l = orders.values().stream().filter(o -> n(o, "_user") == u && !o.containsKey("_deleted")
                    && (st == 0 || n(o, "order_status") == st)).collect(Collectors.toList());
            Collections.reverse(l);
            return page(l, r, "order_list", o -> o);
        });
        api("/trade/order/get", r -> m("order", ownOrder(r.user(), r.s("order_uid"))));
        api("/trade/order/cancel", r -> {
            M u = r.user(), o = ownOrder(u, r.s("order_uid"));
            if (n(o, "order_status") != 10) throw fail("当前订单不能取消");
            cancel(o, u);
            return null;
        });
        api("/trade/order/delete", r -> {
            M o = ownOrder(r.user(), r.s("order_uid"));
            if (!List.of(20L, 21L, 50L, 60L, 80L).contains(n(o, "order_status"))) throw fail("当前订单不能删除");
            o.put("_deleted", true);
            return null;
        });
        api("/trade/order/receipt", r -> {
            M u = r.user();
            List<M> l = new ArrayList<>();
            for (Object uid : r.list("order_uid_list")) l.add(ownOrder(u, String.valueOf(uid)));
            for (M o : l) if (n(o, "order_status") != 40) throw fail("订单" + s(o, "order_sn") + "尚未发货");
            l.forEach(ShopServer::received);
            return null;
        });
        api("/trade/order/statistic/get", r -> {
            long u = n(r.user(), "id");
            Function<Long, Long> cnt = st -> orders.values().stream().filter(o -> n(o, "_user") == u && !o.containsKey("_deleted")
                    && n(o, "order_status") == st).count();
            return m("initial_order_num", cnt.apply(10L), "payed_order_num", cnt.apply(30L), "delivered_order_num", cnt.apply(40L),
                    "receipted_order_num", cnt.apply(50L));
        });
        api("/trade/order/pay_type/update", r -> {
            M o = ownOrder(r.user(), r.s("order_uid"));
            if (n(o, "order_status") != 10) throw fail("订单无需支付");
            if (r.n("payment_id") < 1 || r.n("payment_id") > 3) throw fail("不支持的支付方式");
            o.put("payment_id", r.n("payment_id"));
            return null;
        });
        api("/trade/order/payment_url/get", r -> {
            M o = ownOrder(r.user(), r.s("order_uid"));
            if (n(o, "order_status") != 10) throw fail("订单无需支付");
            String type = r.s("pay_type").isEmpty() ? s(o, "payment_id") : r.s("pay_type"), tok = "T" + System.currentTimeMillis() + (++seq);
            long amt = n(o, "total_amount");
            M p = switch (type) {
                case "1" -> m("param", "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + tok
                        + "\"&subject=\"订单" + s(o, "order_sn") + "\"&body=\"" + s(seller, "seller_name") + "\"&total_fee=\"" + yuan(amt)
                        + "\"&notify_url=\"" + BASE + "/pay/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
                        + "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\"" + md5(tok) + "\"&sign_type=\"RSA\"");
                case "2" -> m("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", tok, "timestamp",
                        String.valueOf(System.currentTimeMillis() / 1000), "mPackage", "Sign=WXPay", "noncestr", md5(tok).substring(0, 16), "sign", md5(tok + amt));
                case "3" -> m("tn", tok);
                default -> throw fail("不支持的支付方式");
            };
            payTokens.put(tok, s(o, "order_uid"));
            return m("pay_amount", amt, "params", p);
        });
        api("/pay/notify", r -> {
            M o = orders.get(payTokens.get(r.s("trade_no")));
            if (o == null) throw fail("交易不存在");
            paid(o);
            return m("order_uid", o.get("order_uid"), "order_status", o.get("order_status"));
        });
        api("/trade/order/delivery_info/list", r -> {
            M o = ownOrder(r.user(), r.s("order_uid"));
            return m("delivery_info_list", o.containsKey("delivery_info") ? List.of(o.get("delivery_info")) : List.of());
        });
        api("/trade/order/item/comment/add", r -> {
            M u = r.user();
            List<M> l = r.list("item_comment_list");
            if (l.isEmpty()) throw fail("评论内容不能为空");
            Set<M> done = new LinkedHashSet<>();
            for (M c : l) {
                M o = ownOrder(u, s(c, "order_uid"));
                if (n(o, "order_status") != 50) throw fail("该订单不能评价");
                if (s(c, "content").isEmpty()) throw fail("评论内容不能为空");
                done.add(o);
            }
            for (M c : l) addComment(u, orders.get(s(c, "order_uid")), s(c, "item_uid"), s(c, "sku_uid"), s(c, "title"), s(c, "content"),
                    n(c, "score"), ls(c, "comment_image_list"));
            for (M o : done) {
                o.put("order_status", 60L);
                note(o, "已评价");
            }
            return null;
        });
        api("/trade/refund/reason/list", r -> m("refund_reason_list", reasons));
        api("/trade/order/refund/apply", r -> {
            M o = ownOrder(r.user(), r.s("order_uid"));
            if (n(o, "order_status") < 30 || n(o, "order_status") > 60) throw fail("当前订单不能退款");
            if (r.s("refund_reason").isEmpty()) throw fail("请选择退款原因");
            for (M l : ls(o, "order_item_list")) l.put("refund_status", 1L);
            o.put("order_status", 70L);
            o.put("refund_reason", r.s("refund_reason"));
            note(o, "已申请退款");
            return null;
        });
        api("/trade/refund/apply", r -> {
            M o = ownOrder(r.user(), r.s("order_uid"));
            if (n(o, "order_status") < 30 || n(o, "order_status") > 60) throw fail("当前订单不能退款");
            List<M> l = r.list("refund_list");
            if (l.isEmpty()) throw fail("请填写退款信息");
            for (M x : l) {
                long rid = n(x, "refund_reason_id");
                if (reasons.stream().noneMatch(y -> n(y, "refund_reason_id") == rid)) throw fail("请选择退款原因");
                if (n(x, "refund_amount") <= 0) throw fail("请输入退款金额");
                for (M line : ls(o, "order_item_list")) {
                    if (n(line, "price") == 0 || !(s(x, "sku_uid").isEmpty() || s(x, "sku_uid").equals(s(line, "sku_uid")))) continue;
                    if (n(x, "refund_amount") > n(line, "payment_amount") + n(line, "discount_amount") + n(line, "point_amount"))
                        throw fail("退款金额超出可退金额");
                    line.put("refund_status", 1L);
                    line.put("refund", x);
                }
            }
            o.put("order_status", 70L);
            note(o, "已申请退款");
            return null;
        });

        // marketing
        api("/marketing/user/coupon/list", r -> {
            long st = r.n("status");
            return page(ls(r.user(), "coupons").stream().filter(c -> st == 0 || n(c, "status") == st).collect(Collectors.toList()),
                    r, "coupon_list", c -> c);
        });
        api("/marketing/activity_coupon/is_available", r -> {
            M u = r.user(), cp = coupon(u, r.s("coupon_uid"));
            if (n(cp, "status") != 30) throw fail("优惠券已使用或已过期");
            if (r.p.containsKey("order_item_list") && n(calc(r.list("order_item_list")), "total") < n(cp, "consume"))
                throw fail("订单金额未满" + yuan(n(cp, "consume")) + "元");
            return m("available", true, "coupon", cp);
        });
        api("/marketing/activity_coupon/exchange", r -> {
            M u = r.user(), tpl = coupons.values().stream().filter(t -> s(t, "code").equalsIgnoreCase(r.s("coupon_code")) && !r.s("coupon_code").isEmpty())
                    .findFirst().orElseThrow(() -> fail("兑换码无效"));
            if (ls(u, "coupons").stream().anyMatch(c -> s(c, "_tpl").equals(s(tpl, "tpl")))) throw fail("该兑换码已使用");
            return m("coupon", giveCoupon(u, tpl));
        });

        // consignees and regions
        api("/user/consignee/list", r -> m("consignee_list", ls(r.user(), "consignees")));
        api("/user/consignee/add", saveConsignee(false, true));
        api("/user/consignee/map/add", saveConsignee(true, true));
        api("/user/consignee/update", saveConsignee(false, false));
        api("/user/consignee/map/update", saveConsignee(true, false));
        api("/user/consignee/delete", r -> {
            M u = r.user();
            List<Object> ids = r.p.containsKey("consignee_uid_list") ? r.list("consignee_uid_list") : List.of(r.s("consignee_uid"));
            for (Object id : ids) consignee(u, String.valueOf(id));
            List<M> l = ls(u, "consignees");
            l.removeIf(c -> ids.contains(s(c, "consignee_uid")));
            if (!l.isEmpty() && l.stream().noneMatch(c -> yes(c.get("is_default")))) setDefault(u, s(l.get(0), "consignee_uid"));
            return null;
        });
        api("/user/consignee/default/set", r -> {
            setDefault(r.user(), r.s("consignee_uid"));
            return null;
        });
        api("/delivery/sub_region/list", r -> m("region_list", regions.getOrDefault(r.s("region_code"), List.of())));

        // stores
        api("/store/list", r -> {
            long sid = r.n("seller_id");
            return page(stores.values().stream().filter(st -> sid == 0 || n(st, "seller_id") == sid).collect(Collectors.toList()),
                    r, "store_list", st -> st);
        });
        api("/store/list/get", r -> m("store", store(r.s("store_uid"))));
        api("/store/by_coordinates/get", r -> {
            double lat = dnum(r.s("latitude")), lng = dnum(r.s("longitude"));
            M st = nearest(lat, lng);
            return m("store", st, "distance", Math.round(dist(st, lat, lng)));
        });
        api("/store/config/delivery_type_support/get", r -> {
            if (r.n("seller_id") != 0 && r.n("seller_id") != n(seller, "seller_id")) throw fail("商家不存在");
            return m("support_delivery", yes(seller.get("support_delivery")) && !stores.isEmpty(),
                    "support_pick_up", yes(seller.get("support_pick_up")) && !stores.isEmpty());
        });
    }

    // ---------------------------------------------------------------- web host

    static M comp(String type, M value) { return m("valueType", type, "value", value); }

    static M link(String img, String link, String title) { return m("img", img, "link", link, "title", title); }

    static String detailUrl(String uid) { return BASE + "/detail.html?item_uid=" + uid; }

    static M home() {
        List<M> onSale = items.values().stream().filter(i -> n(i, "status") == 4).collect(Collectors.toList());
        List<M> c = new ArrayList<>(), banners = new ArrayList<>(), nav = new ArrayList<>();
        for (int i = 0; i < 3; i++) banners.add(link(img("banner" + (i + 1)), detailUrl(s(onSale.get(i * 5), "item_uid")), s(onSale.get(i * 5), "item_name")));
        for (M cat : categories) nav.add(link(img("cat" + s(cat, "id")), BASE + "/list.html?category_id=" + s(cat, "id"), s(cat, "name")));
        c.add(comp("imageBanner", m("list", banners)));
        c.add(comp("fourItemNav", m("list", nav)));
        c.add(comp("marquee", m("list", promos.stream().map(p -> m("title", p.get("activity_name"), "link", BASE + "/voucher-list.html"))
                .collect(Collectors.toList()))));
        c.add(comp("dividerBlank", m("bgColor", "#F0F0F0", "height", 20)));
        c.add(comp("componentTitle", m("title", "精选专区", "link", BASE + "/categories.html")));
        int k = 0;
        for (String st : List.of("style4-1", "style4-2", "style4-3", "style4-4", "style4-5", "style4-6", "style4-7", "style4-8",
                "style3-1", "style3-2", "style3-3", "style3-4")) {
            List<M> cells = new ArrayList<>();
            for (int i = 0; i < (st.startsWith("style4") ? 4 : 3); i++, k++) {
                M it = onSale.get(k % onSale.size());
                cells.add(link(img("card" + k), detailUrl(s(it, "item_uid")), s(it, "item_name")));
            }
            c.add(comp("card", m("type", st, "list", cells)));
        }
        c.add(comp("dividerLine", m("type", "dashed", "topPadding", 10, "bottomPadding", 10, "leftPadding", 20, "rightPadding", 20, "bgColor", "#FFFFFF")));
        c.add(comp("image", link(img("banner4"), BASE + "/voucher-list.html", "领券中心")));
        c.add(comp("dividerLine", m("type", "solid")));
        c.add(comp("componentTitle", m("title", "热卖商品", "link", BASE + "/list.html")));
        Function<M, Object> prod = i -> m("item_uid", i.get("item_uid"), "item_name", i.get("item_name"), "icon_url", i.get("icon_url"),
                "price", i.get("wireless_price"), "market_price", i.get("market_price"), "link", detailUrl(s(i, "item_uid")));
        c.add(comp("product", m("productType", "1", "list", onSale.subList(0, 6).stream().map(prod).collect(Collectors.toList()))));
        c.add(comp("product", m("productType", "2", "list", onSale.subList(6, 10).stream().map(prod).collect(Collectors.toList()))));
        return m("component", c);
    }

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

    static M upload(Req r) {
        int bi = r.ctype.indexOf("boundary=");
        if (bi < 0) return m("code", 20001, "msg", "请使用multipart上传");
        String boundary = "--" + r.ctype.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int he = part.indexOf("\r\n\r\n");
            if (he < 0 || !part.substring(0, he).contains("filename=")) continue;
            String data = part.substring(he + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (data.isEmpty()) continue;
            String name = "u" + (++seq) + (part.substring(0, he).toLowerCase().contains(".png") ? ".png" : ".jpg");
            uploads.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            return m("code", 10000, "msg", "ok", "data", m("url", BASE + "/upload/" + name));
        }
        return m("code", 20001, "msg", "没有收到图片");
    }

    static String h(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Object[] html(int status, String body) {
        String t = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + h(s(seller, "seller_name")) + "</title></head><body>" + body + "</body></html>";
        return new Object[]{status, "text/html; charset=utf-8", t.getBytes(StandardCharsets.UTF_8)};
    }

    static String itemLinks(List<M> l) {
        return "<ul>" + l.stream().map(i -> "<li><a href=\"" + detailUrl(s(i, "item_uid")) + "\">" + h(i.get("item_name")) + "</a> ￥"
                + yuan(n(i, "wireless_price")) + "</li>").collect(Collectors.joining()) + "</ul>";
    }

    static Object[] page(Req r, String path) {
        String uid = r.s("item_uid");
        switch (path) {
            case "/detail.html": {
                M it = items.get(uid.contains("_") ? "i" + uid.substring(uid.indexOf('_') + 1) : uid);
                if (it == null && uid.contains("_")) it = items.get(String.format("i%02d", n(uid.substring(uid.indexOf('_') + 1))));
                if (it == null) return html(404, "<p>商品不存在</p>");
                if ("comment".equals(r.s("type"))) {
                    String uidf = s(it, "item_uid");
                    List<M> l = comments.stream().filter(c -> s(c, "item_uid").equals(uidf)).collect(Collectors.toList());
                    return html(200, "<h3>商品评价（" + l.size() + "）</h3>" + (l.isEmpty() ? "<p>暂无评价</p>" : l.stream()
                            .map(c -> "<div><b>" + h(c.get("user_name")) + "</b> " + "★".repeat((int) n(c, "score")) + "<p>" + h(c.get("content")) + "</p>"
                                    + strs(c, "comment_image_list").stream().map(u -> "<img width=\"80\" src=\"" + h(u) + "\">").collect(Collectors.joining())
                                    + "<small>" + h(c.get("item_sku_desc")) + " " + h(c.get("create_time")) + "</small></div>").collect(Collectors.joining("<hr>"))));
                }
                String imgs = ls(it, "item_image_list").stream().map(i -> "<img style=\"width:100%\" src=\"" + h(i.get("image_url")) + "\">")
                        .collect(Collectors.joining());
                String sk = ls(it, "item_sku_list").stream().map(k -> "<tr><td>" + h(skuDesc(k)) + "</td><td>￥" + yuan(n(k, "wireless_price"))
                        + "</td><td>库存 " + n(k, "stock_num") + "</td></tr>").collect(Collectors.joining());
                return html(200, "<h3>" + h(it.get("item_name")) + "</h3><p>品牌：" + h(mp(it, "item_brand").get("name")) + "　￥"
                        + yuan(n(it, "wireless_price")) + "</p><table>" + sk + "</table>" + imgs);
            }
            case "/categories.html":
                return html(200, "<h3>商品分类</h3><ul>" + categories.stream().map(c -> "<li><a href=\"" + BASE + "/list.html?category_id=" + s(c, "id")
                        + "&title=" + h(c.get("name")) + "\">" + h(c.get("name")) + "</a>（" + items.values().stream().filter(i -> s(i, "category_id")
                        .equals(s(c, "id")) && n(i, "status") == 4).count() + "）</li>").collect(Collectors.joining()) + "</ul><h3>品牌</h3><ul>"
                        + brands.values().stream().map(b -> "<li><a href=\"" + BASE + "/list.html?brand_id=" + s(b, "id") + "\">" + h(b.get("name"))
                        + "</a></li>").collect(Collectors.joining()) + "</ul>");
            case "/list.html": {
                String cat = r.s("category_id"), brand = r.s("brand_id"), kw = r.s("keyword");
                return html(200, "<h3>" + h(r.s("title").isEmpty() ? "商品列表" : r.s("title")) + "</h3>" + itemLinks(items.values().stream()
                        .filter(i -> n(i, "status") == 4 && (cat.isEmpty() || s(i, "category_id").equals(cat))
                                && (brand.isEmpty() || s(mp(i, "item_brand"), "id").equals(brand)) && s(i, "item_name").contains(kw))
                        .collect(Collectors.toList())));
            }
            case "/feedback.html":
                if (r.method.equals("POST") && !r.s("content").isEmpty()) feedback.add(r.s("content"));
                return html(200, "<h3>意见反馈</h3>" + (r.method.equals("POST") ? "<p>感谢您的反馈！</p>" : "")
                        + "<form method=\"post\"><textarea name=\"content\"></textarea><button>提交</button></form><p>已收到 " + feedback.size() + " 条反馈</p>");
            case "/message.html":
                return html(200, "<h3>我的消息</h3>" + (messages.isEmpty() ? "<p>暂无消息</p>"
                        : "<ul>" + messages.stream().limit(50).map(x -> "<li>" + h(x) + "</li>").collect(Collectors.joining()) + "</ul>"));
            case "/about.html":
                return html(200, "<h3>关于" + h(seller.get("seller_name")) + "</h3><p>当前版本 v" + h(version.get("version")) + "</p><p>在售商品 "
                        + items.values().stream().filter(i -> n(i, "status") == 4).count() + " 件，门店 " + stores.size() + " 家：</p><ul>"
                        + stores.values().stream().map(st -> "<li>" + h(st.get("store_name")) + " " + h(st.get("address")) + " " + h(st.get("phone"))
                        + "</li>").collect(Collectors.joining()) + "</ul>");
            case "/point-rule.html":
                return html(200, "<h3>积分规则</h3><p>" + n(pointsRule, "exchange_rate") + " 积分 = 0.01 元，每单积分抵扣不超过商品金额的 "
                        + n(pointsRule, "upper_limit") + "%。</p>");
            case "/voucher-list.html":
                return html(200, "<h3>优惠活动</h3><ul>" + promos.stream().map(p -> "<li>" + h(p.get("activity_name")) + "</li>").collect(Collectors.joining())
                        + "</ul><h3>优惠券</h3><ul>" + coupons.values().stream().map(c -> "<li>" + h(c.get("coupon_name")) + "（满"
                        + yuan(n(c, "consume")) + "元可用，减" + yuan(n(c, "discount_amount")) + "元）</li>").collect(Collectors.joining()) + "</ul>");
            case "/comment-add.html": {
                M o = orders.get(r.s("order_uid"));
                if (o == null) return html(404, "<p>订单不存在</p>");
                String msg = "";
                if (r.method.equals("POST")) {
                    try {
                        M u = users.stream().filter(x -> n(x, "id") == n(o, "_user")).findFirst().orElseThrow();
                        if (n(o, "order_status") != 50) throw fail("该订单不能评价");
                        addComment(u, o, r.s("item_uid"), "", "", r.s("content"), r.n("score"), null);
                        o.put("order_status", 60L);
                        msg = "<p>评价成功</p>";
                    } catch (Fail f) {
                        msg = "<p>" + h(f.getMessage()) + "</p>";
                    }
                }
                return html(200, "<h3>评价订单 " + h(o.get("order_sn")) + "</h3>" + msg + ls(o, "order_item_list").stream().filter(l -> n(l, "price") > 0)
                        .map(l -> "<form method=\"post\"><p>" + h(l.get("item_name")) + "</p><input type=\"hidden\" name=\"item_uid\" value=\""
                                + h(l.get("item_uid")) + "\"><input name=\"score\" value=\"5\"><textarea name=\"content\"></textarea><button>提交</button></form>")
                        .collect(Collectors.joining()));
            }
            default:
                return html(404, "<p>页面不存在</p>");
        }
    }
}
