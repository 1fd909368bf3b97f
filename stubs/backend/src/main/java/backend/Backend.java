/*
 * Backend stand-in (stubs/backend): a small HTTP server on 127.0.0.1 that plays the app's cloud backend for its
 * main jobs. It answers the app's Retrofit paths with the {code,msg,reason,xid,data} envelope, seeds its state
 * from ONE data file (data.json: shop and settings, users with password MD5, PIN and permissions, menu, tables),
 * keeps in memory what it is sent (orders, payments, shifts, settlements, printers) and computes every reply
 * from that state. A websocket (plain ServerSocket, RFC 6455 text frames) pushes the OrderPin:* events when
 * orders change. The request signature is not checked; the Bearer token from login/pin_login is.
 * Settings (system property or argument): backend.port / args[0] (default 18080), backend.wsPort / args[1]
 * (default port+1), backend.data (path of the data file).
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    static final Gson G = new Gson();
    static JsonObject data, shop, settings;
    static int port, wsPort;
    static final Map<String, JsonObject> users = new LinkedHashMap<>(), tokens = new HashMap<>(), skus = new HashMap<>(),
            dishOfSku = new HashMap<>(), tables = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, JsonObject> onlineOrders = new LinkedHashMap<>();
    static final List<JsonObject> shifts = new ArrayList<>(), settlements = new ArrayList<>(), printJobs = new ArrayList<>();
    static final Map<String, JsonObject> payments = new LinkedHashMap<>(); // offline (card) payment records by id
    static final Map<String, Runnable> terminalWaits = new HashMap<>(); // cloud terminal payments waiting for the card, by payment record id
    static final Map<String, JsonObject> tableCodes = new LinkedHashMap<>(); // table QR codes by code
    static final List<JsonObject> foodBacks = new ArrayList<>(); // returned dishes
    public static final JsonArray uploadedPrinters = new JsonArray(), logs = new JsonArray(); // logs: the app's log uploads, as posted
    public static final Map<String, JsonObject> deviceTokens = new HashMap<>();
    public static final Map<String, JsonObject> printTasks = Collections.synchronizedMap(new LinkedHashMap<>()); // the local print tasks' last status, as the app reports it, by task id
    static final Map<String, JsonObject> relayed = new LinkedHashMap<>(), relayedLists = new LinkedHashMap<>(); // delivery orders the relay pushed: details, list entries
    static final List<JsonObject> terminals = new ArrayList<>(), callRecords = new ArrayList<>(), cashOperations = new ArrayList<>(), batchRecords = new ArrayList<>();
    static final List<OutputStream> sockets = new ArrayList<>();
    static long seq = 1000, menuTtl = System.currentTimeMillis();

    // ---------------------------------------------------------------- envelope, request, routes
    static final class ApiError extends RuntimeException {
        final int code; final Object data;
        ApiError(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
        ApiError(int code, String msg) { this(code, msg, null); }
    }

    static final class Req {
        String method; Map<String, String> q = new HashMap<>(), p = new HashMap<>(); JsonObject body = new JsonObject(); JsonObject user;
        String str(String k) { JsonElement e = body.get(k); return e != null && e.isJsonPrimitive() ? e.getAsString() : p.getOrDefault(k, q.getOrDefault(k, "")); }
        long num(String k) { String v = str(k); return v.isEmpty() ? 0 : (long) Double.parseDouble(v); }
        boolean flag(String k) { return Boolean.parseBoolean(str(k)); }
        JsonArray arr(String k) { return Backend.arr(body, k); }
        String shopId() { String v = str("shop_id"); return v.isEmpty() ? Backend.s(shop, "shop_id") : v; }
    }

    interface H { Object handle(Req r) throws Exception; }
    record Raw(String type, String body) {} // a reply sent as it is, without the envelope (web pages, the delivery platform's hosts)
    record Route(String method, String[] segs, boolean open, H h) {}
    static final List<Route> routes = new ArrayList<>();
    static void get(String path, H h) { routes.add(new Route("GET", path.split("/"), false, h)); }
    static void post(String path, H h) { routes.add(new Route("POST", path.split("/"), false, h)); }
    static void open(String method, String path, H h) { routes.add(new Route(method, path.split("/"), true, h)); }

    static void serve(HttpExchange ex) throws IOException {
        Req r = new Req(); r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200; JsonObject env = new JsonObject(); Raw plain = null;
        try {
            if (raw.trim().startsWith("{")) r.body = JsonParser.parseString(raw).getAsJsonObject();
            Route route = match(r, path.split("/"));
            if (route == null) { status = 404; throw new ApiError(404, "no such endpoint: " + r.method + " " + path); }
            String auth = Optional.ofNullable(ex.getRequestHeaders().getFirst("Authorization")).orElse("").replaceFirst("^Bearer ", "");
            synchronized (Backend.class) {
                r.user = tokens.get(auth);
                if (r.user == null && !route.open) { status = 401; throw new ApiError(401, "token invalid"); }
                Object out = route.h.handle(r);
                if (out instanceof Raw x) plain = x;
                env.addProperty("code", 0); env.addProperty("msg", "success"); env.addProperty("reason", "");
                env.addProperty("xid", UUID.randomUUID().toString()); env.add("data", G.toJsonTree(out));
            }
        } catch (ApiError e) {
            env.addProperty("code", e.code); env.addProperty("msg", e.getMessage()); env.addProperty("reason", e.getMessage());
            env.addProperty("xid", UUID.randomUUID().toString()); env.add("data", e.data == null ? JsonNull.INSTANCE : G.toJsonTree(e.data));
        } catch (Exception e) {
            status = 500; env.addProperty("code", 500); env.addProperty("msg", String.valueOf(e)); env.addProperty("reason", "server error");
            e.printStackTrace();
        }
        System.out.println(r.method + " /" + path + " -> " + status + " code " + env.get("code"));
        byte[] b = (plain != null ? plain.body() : env.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (plain != null ? plain.type() : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static Route match(Req r, String[] segs) {
        next:
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.segs.length != segs.length) continue;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (rt.segs[i].startsWith("{")) vars.put(rt.segs[i].substring(1, rt.segs[i].length() - 1), segs[i]);
                else if (!rt.segs[i].equals(segs[i])) continue next;
            }
            r.p = vars; return rt;
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[i + 1]));
        return o;
    }
    static JsonArray arr(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray(); }
    static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || !e.isJsonPrimitive() ? "" : e.getAsString(); }
    static long n(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? 0 : (long) e.getAsDouble(); }
    static JsonObject page(Req r, List<JsonObject> all) {
        int num = (int) Math.max(1, r.num("page_num")), size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 20);
        JsonArray items = new JsonArray();
        all.stream().skip((long) (num - 1) * size).limit(size).forEach(items::add);
        return obj("total", all.size(), "items", items);
    }
    static String id(String prefix) { return prefix + "-" + (++seq); }
    static long now() { return System.currentTimeMillis(); }
    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- users, shop, permissions
    static JsonObject userView(JsonObject u) {
        JsonObject v = obj("user_id", s(u, "user_id"), "username", s(u, "username"), "supplier_id", s(shop, "supplier_id"),
                "shop_name", s(shop, "name"), "shop_id", s(shop, "shop_id"), "role", s(u, "role"), "nickname", s(u, "nickname"),
                "shop_source", "", "country", s(u, "country"), "country_name", s(u, "country_name"), "pin_code", s(u, "pin_code"));
        v.add("permissions", arr(u, "permissions"));
        return v;
    }
    static JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return obj("token", token, "data", userView(u), "shop_support_pin_code_login", shop.get("pin_login_support"));
    }
    static boolean can(JsonObject u, String perm) { return u != null && arr(u, "permissions").contains(new JsonPrimitive(perm)); }
    /** The acting user for a guarded operation: the PIN's owner when a granter PIN is sent, else the caller. */
    static void require(Req r, String perm) {
        String pin = r.str("granter_pin_code");
        JsonObject u = pin.isEmpty() ? r.user : users.values().stream().filter(x -> s(x, "pin_code").equals(pin)).findFirst().orElse(null);
        if (!pin.isEmpty() && u == null) throw new ApiError(15013, "PIN is invalid");
        if (!can(u, perm)) throw new ApiError(29002, "no permission: " + perm);
    }
    static JsonObject setting(String name) { return settings.getAsJsonObject(name); }
    /** A shop by id: the seeded one, or a branch (data.json "branches") over a copy of it, sharing its menu and the settings that it doesn't set. */
    static JsonObject shopOf(String id) {
        if (id.equals(s(shop, "shop_id"))) return shop;
        for (JsonElement b : arr(data, "branches")) if (s(b.getAsJsonObject(), "shop_id").equals(id)) return over(shop.deepCopy(), b.getAsJsonObject());
        throw new ApiError(10004, "shop not found");
    }
    /** [base] with the values of [o] put over it, object into object. */
    static JsonObject over(JsonObject base, JsonObject o) {
        o.entrySet().forEach(e -> base.add(e.getKey(), base.has(e.getKey()) && base.get(e.getKey()).isJsonObject() && e.getValue().isJsonObject()
                ? over(base.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject()) : e.getValue()));
        return base;
    }
    static JsonObject shopItem(String id) {
        JsonObject o = shopOf(id).deepCopy();
        for (String k : List.of("settings", "pay_devices", "cloud_printers", "pin_login_support")) o.remove(k);
        o.addProperty("shop_name", s(o, "name"));
        return o;
    }

    // ---------------------------------------------------------------- orders
    static final class Order {
        String id = id("ord"), shopId, type, tableId = "", pickUpCode = "", remark = "", status = "UNPAID", createdBy = "", fareVersion = "";
        long createAt = now(), updateAt = createAt, payTime = 0; int diners = 0; boolean urge = false;
        long billed = 0, discounts = 0, charges = 0, evenBill = -1; // what the bills paid in full came to, their discounts and temporary charges; an even split's bill while it is paid share by share
        final List<JsonObject> subOrders = new ArrayList<>(), checkouts = new ArrayList<>();
        JsonObject cancelInfo;

        List<JsonObject> items() { List<JsonObject> l = new ArrayList<>(); subOrders.forEach(so -> arr(so, "dishes_items").forEach(e -> l.add(e.getAsJsonObject()))); return l; }
        List<JsonObject> liveItems() { return items().stream().filter(i -> !s(i, "status").equals("CANCELLED")).toList(); }
        List<JsonObject> unpaidItems() { return liveItems().stream().filter(i -> !s(i, "status").equals("PAID")).toList(); }
        JsonObject fare() { JsonObject f = Backend.fare(liveItems()); f.addProperty("discount_total", discounts); long t = total(); f.addProperty("total", t); f.addProperty("payable_amount", t); return f; }
        long total() { return billed + (evenBill >= 0 ? evenBill : n(Backend.fare(unpaidItems()), "total")); }
        long paid() { return checkouts.stream().mapToLong(c -> n(c, "amount")).sum(); }
        String tableNum() { return tables.containsKey(tableId) ? s(tables.get(tableId), "table_num") : ""; }
        String paidStatus() { return paid() == 0 ? "unpaid" : paid() >= total() ? "paid" : "partially_paid"; }
        String orderStatus() { return switch (status) { case "PAID" -> "completed"; case "CANCELLED" -> "cancelled"; case "REFUNDED" -> "refunded"; default -> "ongoing"; }; }
        int dishesNum() { return liveItems().stream().mapToInt(i -> i.get("quantity").getAsInt()).sum(); }
        long closedAt() { return status.equals("PAID") ? payTime : status.equals("CANCELLED") ? updateAt : Long.MAX_VALUE; }
        String lastSubOrder() { return subOrders.isEmpty() ? "" : s(subOrders.get(subOrders.size() - 1), "id"); }

        JsonObject listItem() {
            JsonArray channels = new JsonArray(), records = new JsonArray();
            for (JsonObject c : checkouts) {
                if (!channels.contains(c.get("pay_channel"))) channels.add(c.get("pay_channel"));
                records.add(obj("pay_channel", s(c, "pay_channel"), "amount", n(c, "amount"), "pay_sub_channel", s(c, "pay_sub_channel"), "edc_type", ""));
            }
            return obj("order_id", id, "sub_order_id", lastSubOrder(), "shop_id", shopId, "currency", s(shop, "currency"),
                    "create_at", createAt, "update_at", updateAt, "duration", (now() - createAt) / 60000, "delivery_platform", "",
                    "is_table_order", !tableId.isEmpty(), "is_exists_bill", !checkouts.isEmpty(), "is_urge", urge, "order_type", type,
                    "payment_method", "offline", "pay_time", payTime, "pick_up_code", pickUpCode, "status", status, "table_id", tableId,
                    "table_num", tableNum(), "total_price", total(), "unpaid_amount", Math.max(0, total() - paid()),
                    "tips", obj("total_tips", 0, "ratio", "", "tips_total", checkouts.stream().mapToLong(c -> n(c, "tips")).sum(),
                            "tips_list", checkouts.stream().filter(c -> !s(c, "pay_channel").equals("cash")).map(c -> obj("checkout_record_id", s(c, "checkout_record_id"), "checkout_amount", n(c, "amount"),
                                    "tips_details", c.has("tips") ? obj("amount", n(c, "tips")) : JsonNull.INSTANCE)).toList()), "last_checkout_shift_staff", checkouts.isEmpty() ? "" : s(checkouts.get(checkouts.size() - 1), "staff_name"),
                    "pay_channels", channels, "payment_record_list", records, "origin", "merchant", "bar_tab_name", "", "is_gift_card", false,
                    "dishes_num", dishesNum(), "dishes_ready_quantity", 0, "number_of_diners", diners, "user_remark", remark, "order_by", createdBy,
                    "fare_version", "v2", "order_status", orderStatus(), "meal_prepare_status", status.equals("UNPAID") ? "preparing" : "completed",
                    "fulfillment_status", "", "paid_status", paidStatus(),
                    "sub_order_count", obj("cancelled", 0, "completed", 0, "out_of_delivery", 0, "preparing", subOrders.size(), "ready", 0, "to_accept", 0, "upcoming", 0));
        }

        JsonObject detail() {
            JsonObject f = fare(), d = listItem();
            JsonArray subs = new JsonArray(), items = new JsonArray();
            for (JsonObject so : subOrders) subs.add(obj("id", s(so, "id"), "dishes_items", arr(so, "dishes_items"), "status", s(so, "status"), "type", type, "create_at", n(so, "create_at"), "remark", s(so, "remark"),
                    "dishes_item_info", obj("items", checkoutItems(arr(so, "dishes_items")))));
            items().forEach(items::add);
            f.addProperty("receivable_total", n(f, "total")); f.addProperty("version", fareVersion); f.addProperty("unpaid_total", Math.max(0, n(f, "total") - paid()));
            d.add("flag", obj("is_urge", urge, "is_split_checkout", !checkouts.isEmpty(), "is_table_order", !tableId.isEmpty()));
            d.addProperty("id", id); d.addProperty("type", type); d.add("fare", f); d.add("dishes_items", items); d.add("sub_order_list", subs);
            d.add("table", obj("id", tableId, "table_id", tableId, "table_num", tableNum()));
            d.add("times", obj("create_at", createAt, "update_at", updateAt, "pay_time", payTime));
            d.add("quantity", obj("number_of_diners", diners));
            // payable_amount: what is paid so far (the even split shares out the rest); a record for each payment, under the split it was made in
            JsonArray records = new JsonArray();
            checkouts.forEach(c -> records.add(obj("checkout_record_id", s(c, "checkout_record_id"), "payable_amount", n(c, "amount"), "seat_number", c.get("seat_number"))));
            String method = checkouts.isEmpty() ? "" : s(checkouts.get(checkouts.size() - 1), "checkout_method");
            d.add("payment", obj("payment_method", "offline", "payable_amount", paid(), "paid_amount", paid(), "unpaid_amount", Math.max(0, n(f, "total") - paid()),
                    "offline_payment", obj("pay_amount", paid(), "pay_amount_infos", arr(d, "payment_record_list"), "payable_amount", paid(), "checkout_method", method, "pay_records", records)));
            d.add("checkout_records", G.toJsonTree(checkouts)); d.add("cancel_info", cancelInfo == null ? JsonNull.INSTANCE : cancelInfo);
            d.addProperty("checkout_method", ""); d.addProperty("remark", remark);
            return d;
        }

        /** The table order as the phone's table detail reads it: unconfirmed rounds are new, the others history. */
        JsonObject tableDetail() {
            JsonObject d = detail(); JsonArray his = new JsonArray(), neu = new JsonArray();
            for (JsonObject so : subOrders) {
                JsonArray items = new JsonArray();
                arr(so, "dishes_items").forEach(e -> { JsonObject i = e.getAsJsonObject().deepCopy(); i.addProperty("status", s(i, "status").equals("CANCELLED") ? "canceled" : s(i, "status").toLowerCase()); items.add(i); });
                (s(so, "status").equals("UNCONFIRMED") ? neu : his).add(obj("id", s(so, "id"), "type", type, "status", s(so, "status"), "origin", "merchant",
                        "create_at", n(so, "create_at"), "dishes_item_info", obj("items", items)));
            }
            d.add("his_sub_orders", his); d.add("new_sub_orders", neu); d.addProperty("pick_up_code", pickUpCode);
            d.add("employee", obj("user_id", createdBy, "name", "")); d.add("flag", obj("is_urge", urge, "is_split_checkout", !checkouts.isEmpty()));
            return d;
        }
    }

    static Order order(Req r) {
        Order o = orders.get(r.str("order_id").isEmpty() ? r.p.getOrDefault("id", "") : r.str("order_id"));
        if (o == null) throw new ApiError(12001, "order not found");
        return o;
    }
    static Order unpaid(Req r) {
        Order o = order(r);
        if (!o.status.equals("UNPAID")) throw new ApiError(12009, "order status abnormal: " + o.status);
        return o;
    }

    /** Prices a list of OrderCreateDishModel: sku price (or open price, or price per weight) plus the values of its options and needed options. */
    static JsonArray priceItems(JsonArray in, String subOrderId, boolean takeStock) {
        JsonArray invalid = new JsonArray(), soldOut = new JsonArray(), out = new JsonArray();
        Map<String, Long> want = new HashMap<>();
        for (JsonElement e : in) {
            JsonObject it = e.getAsJsonObject(); JsonObject sku = skus.get(s(it, "sku_id"));
            if (sku == null) { invalid.add(obj("item_id", s(it, "item_id"))); continue; }
            long stock = n(sku, "stock"), q = want.merge(s(it, "sku_id"), Math.max(1, n(it, "quantity")), Long::sum);
            if (s(sku, "stock_status").equals("soldout") || (stock >= 0 && q > stock)) soldOut.add(obj("item_id", s(it, "item_id")));
        }
        if (!invalid.isEmpty()) throw new ApiError(12015, "invalid dishes", obj("failed_dishes_items", invalid));
        if (!soldOut.isEmpty()) throw new ApiError(30017, "dishes out of stock", obj("failed_dishes_items", soldOut));
        for (JsonElement e : in) {
            JsonObject it = e.getAsJsonObject(), sku = skus.get(s(it, "sku_id")), dish = dishOfSku.get(s(it, "sku_id"));
            long qty = Math.max(1, n(it, "quantity"));
            boolean open = it.has("is_open_price") && it.get("is_open_price").getAsBoolean();
            double weight = dish.get("is_weight_dishes").getAsBoolean() && it.has("weight") && !it.get("weight").isJsonNull() ? it.get("weight").getAsDouble() : 1;
            long unit = open ? n(it, "open_price") : Math.round(n(sku, "sale_price") * weight);
            Map<String, JsonArray> chosen = new HashMap<>(); // the options and the needed options, each priced from the dish's own
            for (String kind : List.of("extra_option_list", "extra_needing_list")) {
                JsonArray opts = new JsonArray(); chosen.put(kind, opts);
                for (JsonElement oe : arr(it, kind)) {
                    JsonObject req = oe.getAsJsonObject(); JsonArray vals = new JsonArray();
                    for (JsonElement de : arr(dish, kind)) {
                        JsonObject def = de.getAsJsonObject();
                        if (!s(def, "id").equals(s(req, "id"))) continue;
                        for (JsonElement ve : arr(def, "values")) {
                            JsonObject v = ve.getAsJsonObject();
                            if (!arr(req, "value_ids").contains(v.get("id"))) continue;
                            vals.add(obj("id", s(v, "id"), "name", s(v, "name"), "sale_price", n(v, "sale_price"), "quantity", 1, "custom_code", ""));
                            unit += n(v, "sale_price");
                        }
                        opts.add(obj("id", s(def, "id"), "name", s(def, "name"), "values", vals));
                    }
                }
            }
            if (takeStock && n(sku, "stock") >= 0) sku.addProperty("stock", n(sku, "stock") - qty);
            out.add(obj("id", id("item"), "origin_id", s(it, "item_id"), "spu_id", s(dish, "id"), "spu_name", s(dish, "name"), "name", s(dish, "name"),
                    "sku_id", s(sku, "id"), "sku_name", s(sku.getAsJsonObject("spec"), "name"), "spec", sku.get("spec"), "quantity", qty,
                    "status", "NORMAL", "is_open_price", open, "remark", s(it, "remark"), "is_takeaway", it.has("is_takeaway") && it.get("is_takeaway").getAsBoolean(),
                    "is_weight_dishes", dish.get("is_weight_dishes"), "weight", it.has("weight") ? it.get("weight") : JsonNull.INSTANCE, "weight_unit", s(dish, "weight_unit"),
                    "seat_number", s(it, "seat_number"), "sub_order_id", subOrderId, "custom_code", "", "extra_option_list", chosen.get("extra_option_list"),
                    "extra_needing_list", chosen.get("extra_needing_list"), "category_list", List.of(obj("id", s(dish, "category_id"), "name", s(dish, "category_name"))),
                    "fare", lineFare(unit, qty)));
        }
        return out;
    }

    /** Live items as the checkout screen reads them (dishes_item_info): unit sale price and the unit's tax under the shop's tax setting. */
    static JsonArray checkoutItems(JsonArray items) {
        JsonObject ts = setting("payment_setting").getAsJsonObject("tax_setting");
        boolean inclusive = ts.get("is_dishes_inclusive_tax").getAsBoolean();
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject(), f = i.getAsJsonObject("fare");
            if (s(i, "status").equals("CANCELLED")) continue;
            long unit = n(f, "sale_price"), tax = 0;
            for (JsonElement t : arr(ts, "taxes")) { double r = Double.parseDouble(s(t.getAsJsonObject(), "rate")) / 100; tax += inclusive ? Math.round(unit - unit / (1 + r)) : Math.round(unit * r); }
            JsonObject o = i.deepCopy(), fo = o.getAsJsonObject("fare"); // the dish as stored, with what the phone's checkout reads
            o.addProperty("status", s(i, "status").equals("PAID") ? "paid" : "normal"); o.addProperty("is_inclusive_tax", inclusive);
            fo.addProperty("item_sale_price", unit); fo.addProperty("item_price_tax", tax); fo.addProperty("sub_total", n(f, "total")); fo.add("taxes", arr(ts, "taxes"));
            out.add(o);
        }
        return out;
    }

    /** Dishes total, taxes (inclusive or on top, from the payment setting) and grand total of priced items. */
    static JsonObject fare(List<JsonObject> items) {
        long dishes = items.stream().mapToLong(i -> n(i.getAsJsonObject("fare"), "total")).sum(), taxTotal = 0;
        JsonObject ts = setting("payment_setting").getAsJsonObject("tax_setting");
        boolean inclusive = ts.get("is_dishes_inclusive_tax").getAsBoolean();
        JsonArray taxes = new JsonArray();
        for (JsonElement e : arr(ts, "taxes")) {
            double rate = Double.parseDouble(s(e.getAsJsonObject(), "rate")) / 100;
            long amount = inclusive ? Math.round(dishes - dishes / (1 + rate)) : Math.round(dishes * rate);
            taxTotal += amount;
            taxes.add(obj("name", s(e.getAsJsonObject(), "name"), "rate", s(e.getAsJsonObject(), "rate"), "amount", amount, "amount_without_exempt", amount,
                    "exempt_amount", 0, "is_discounted", false, "payable_amount", amount, "taxable_amount", dishes, "taxable_amount_pre_discount", dishes, "count", 1));
        }
        long total = inclusive ? dishes : dishes + taxTotal;
        return obj("currency", s(shop, "currency"), "dishes_total", dishes, "sub_total", dishes, "discount_total", 0, "package_fee", 0,
                "service_fee", obj("amount", 0, "rate", "0"), "is_sale_price_inclusive_tax", inclusive, "taxes", taxes, "dishes_taxes", taxes,
                "tax_total", taxTotal, "additional_cost_list", new JsonArray(), "failed_dishes_items", new JsonArray(), "total", total, "payable_amount", total);
    }

    static JsonObject addSubOrder(Order o, Req r) {
        JsonObject so = obj("id", id("sub"), "create_at", now(), "status", "CONFIRMED", "remark", r.str("remark"), "created_by", s(r.user, "user_id"), "origin", "merchant");
        so.add("dishes_items", priceItems(r.arr("dishes_items"), s(so, "id"), true));
        o.subOrders.add(so); o.updateAt = now();
        return so;
    }

    static void event(String msgType, Order o, String event) {
        JsonObject custom = obj("event", event, "order_id", o.id, "parent_order_id", o.id, "table_id", o.tableId, "order_type", o.type,
                "service_type", o.type, "order_id_type", "parent", "trigger_source", "merchant", "device_type", "mobile", "table_number", o.tableNum());
        push(obj("biz_id", o.shopId, "msg_type", msgType, "custom_data_type", 100002, "custom_data", custom.toString()));
        // an event that carries print tasks, for a shop whose devices uploaded local printers: each device's auto print picks its receipts
        String condition = Map.of("new_order", "place_order", "add_dishes", "add_dish", "dishes_return", "remove_dish", "paid", "checkout", "refund", "refund").get(event);
        if (condition == null || uploadedPrinters.asList().stream().noneMatch(p -> s(p.getAsJsonObject(), "shop_id").equals(o.shopId))) return;
        if (event.equals("dishes_return")) custom.addProperty("food_back_id", s(foodBacks.get(foodBacks.size() - 1), "food_back_record_id"));
        custom.addProperty("print_condition", condition); custom.addProperty("order_type", "in_store"); custom.addProperty("sub_type", o.type.replace('-', '_')); custom.addProperty("task_id", id("task"));
        push(obj("biz_id", o.shopId, "msg_type", "OrderPin:Print:LocalAutoPrint", "custom_data_type", 100001, "custom_data", custom.toString()));
    }

    // ---------------------------------------------------------------- tables
    static JsonObject table(String id) {
        JsonObject t = tables.get(id);
        if (t == null) throw new ApiError(13001, "table not found");
        return t;
    }
    static List<Order> tableOrders(String tableId) {
        return orders.values().stream().filter(o -> o.status.equals("UNPAID") && o.tableId.equals(tableId)).toList();
    }
    /** The table's codes, with one fixed code made the first time it is asked for. */
    static List<JsonObject> codesOf(String tableId) {
        table(tableId);
        if (tableCodes.values().stream().noneMatch(c -> s(c, "table_id").equals(tableId) && s(c, "type").equals("fixed"))) {
            JsonObject c = obj("code", "tc-" + tableId, "table_id", tableId, "type", "fixed", "status", "printed");
            tableCodes.put(s(c, "code"), c);
        }
        return tableCodes.values().stream().filter(c -> s(c, "table_id").equals(tableId)).toList();
    }
    /** A table as the table list shows it: "empty", or "to_confirm"/"to_pay" while an unpaid order sits on it. */
    static JsonObject tableView(JsonObject t) {
        String id = s(t, "table_id");
        List<Order> os = tableOrders(id);
        long amount = os.stream().mapToLong(Order::total).sum(), unpaid = os.stream().mapToLong(o -> Math.max(0, o.total() - o.paid())).sum();
        boolean toConfirm = os.stream().anyMatch(o -> o.subOrders.stream().anyMatch(so -> s(so, "status").equals("UNCONFIRMED")));
        Order first = os.isEmpty() ? null : os.get(0);
        JsonObject v = obj("table_id", id, "group_id", s(t, "group_id"), "group_name", s(t, "group_name"), "shop_id", s(shop, "shop_id"),
                "table_num", s(t, "table_num"), "status", os.isEmpty() ? "empty" : toConfirm ? "to_confirm" : "to_pay",
                "use_duration", first == null ? 0 : (now() - first.createAt) / 1000, "order_ids", os.stream().map(o -> o.id).toList(),
                "table_order_amount", amount, "unpaid_amount", unpaid, "dishes_num", os.stream().mapToInt(Order::dishesNum).sum(),
                "number_of_diners", first == null ? 0 : first.diners, "is_urge", os.stream().anyMatch(o -> o.urge),
                "employee_id", first == null ? "" : first.createdBy, "employee_name", first == null ? "" : users.values().stream().filter(u -> s(u, "user_id").equals(first.createdBy)).map(u -> s(u, "nickname")).findFirst().orElse(""),
                "seat_count", n(t, "seat_count"), "type", "table", "checkout_method", "",
                "paid_status", first == null ? "" : first.paidStatus(), "order_status", first == null ? "" : first.orderStatus());
        v.add("table_code_list", G.toJsonTree(codesOf(id)));
        return v;
    }
    /** Tables filtered by the list request: table_ids, group_id, status (one or a list), table_num or keyword. */
    static List<JsonObject> tablesMatching(Req r) {
        Set<String> ids = new HashSet<>(), st = new HashSet<>();
        r.arr("table_ids").forEach(e -> ids.add(e.getAsString()));
        r.arr("status").forEach(e -> st.add(e.getAsString()));
        JsonElement se = r.body.get("status");
        if (se != null && se.isJsonPrimitive() && !se.getAsString().isEmpty()) st.add(se.getAsString());
        String kw = r.str("table_num").isEmpty() ? r.str("keyword") : r.str("table_num");
        return tables.values().stream().map(Backend::tableView).filter(t -> (ids.isEmpty() || ids.contains(s(t, "table_id")))
                && (r.str("group_id").isEmpty() || r.str("group_id").equals(s(t, "group_id"))) && (r.arr("group_ids").isEmpty() || r.arr("group_ids").contains(t.get("group_id"))) && (st.isEmpty() || st.contains(s(t, "status")))
                && (kw.isEmpty() || s(t, "table_num").toLowerCase().contains(kw.toLowerCase()))).toList();
    }
    static JsonObject statusCounts(String groupId) {
        Map<String, Long> c = new LinkedHashMap<>();
        for (String k : List.of("empty", "to_confirm", "to_pay")) c.put(k, 0L);
        tables.values().stream().filter(t -> groupId.isEmpty() || groupId.equals(s(t, "group_id"))).map(Backend::tableView).forEach(t -> c.merge(s(t, "status"), 1L, Long::sum));
        JsonArray items = new JsonArray();
        c.forEach((k, v) -> items.add(obj("table_status", k, "count", v)));
        return obj("total", items.size(), "items", items);
    }

    // ---------------------------------------------------------------- shifts and reports
    static JsonObject ongoingShift(Req r, boolean anyUser) {
        boolean same = setting("shift_setting").get("is_all_employees_use_same_shift").getAsBoolean();
        return shifts.stream().filter(x -> s(x, "status").equals("ongoing") && (anyUser || same || s(x, "staff_id").equals(s(r.user, "user_id"))))
                .findFirst().orElse(null);
    }
    static boolean shiftFeatureOn() { return s(setting("operate_setting"), "shift_feature_status").equals("open"); }

    /** Checkout records (payments) whose time lies in [from, to), across orders. */
    static List<JsonObject> checkoutsIn(long from, long to) {
        List<JsonObject> l = new ArrayList<>();
        orders.values().forEach(o -> o.checkouts.stream().filter(c -> n(c, "create_at") >= from && n(c, "create_at") < to).forEach(l::add));
        return l;
    }
    /** Orders closed (paid or cancelled) in [from, to). */
    static List<JsonObject> unsettledOf(Req r) {
        return checkoutsIn(r.num("start_time"), r.num("end_time") > 0 ? r.num("end_time") : Long.MAX_VALUE).stream().filter(c -> !c.get("is_settled").getAsBoolean()
                && (r.str("device_id").isEmpty() || r.str("device_id").equals(s(c, "device_id")))).toList();
    }
    static Map<String, JsonObject> byDevice(List<JsonObject> l) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonObject c : l) {
            JsonObject d = m.computeIfAbsent(s(c, "device_id"), k -> obj("device_id", k, "amount", 0, "count", 0));
            d.addProperty("amount", n(d, "amount") + n(c, "amount")); d.addProperty("count", n(d, "count") + 1);
        }
        return m;
    }
    static List<Order> ordersIn(long from, long to, Predicate<Order> p) {
        return orders.values().stream().filter(o -> o.closedAt() >= from && o.closedAt() < to && p.test(o)).toList();
    }
    /** Sales summary of a period: money by channel, orders by type, dishes sold; the base of shifts, settlements and reports. */
    static JsonObject summary(long from, long to) {
        Map<String, Long> byChannel = new TreeMap<>(), byType = new TreeMap<>();
        long cashIn = 0, revenue = 0, tax = 0, soldQty = 0;
        for (JsonObject c : checkoutsIn(from, to)) {
            byChannel.merge(s(c, "pay_channel"), n(c, "amount"), Long::sum); revenue += n(c, "amount");
            if (s(c, "pay_channel").equals("cash")) cashIn += n(c, "amount");
        }
        JsonArray details = new JsonArray(), typeCounts = new JsonArray();
        byChannel.forEach((k, v) -> details.add(obj("amount", v, "channel", k, "payment_form", "offline", "sub_channel", "")));
        List<Order> paid = ordersIn(from, to, o -> o.status.equals("PAID"));
        for (Order o : paid) { byType.merge(o.type, 1L, Long::sum); tax += n(o.fare(), "tax_total"); soldQty += o.dishesNum(); }
        byType.forEach((k, v) -> typeCounts.add(obj("count", v, "type", k)));
        return obj("revenue_total", revenue, "in_store_total", revenue, "tax_total", tax, "cash_income", cashIn, "order_total", paid.size(),
                "sold_dishes_total", soldQty, "in_store_details", details, "order_details", typeCounts,
                "cancelled_total", ordersIn(from, to, o -> o.status.equals("CANCELLED")).size());
    }
    /** Dishes (by sku) or categories sold in paid orders of a period. */
    static JsonObject sold(long from, long to, boolean byCategory) {
        Map<String, JsonObject> acc = new LinkedHashMap<>();
        for (Order o : ordersIn(from, to, x -> x.status.equals("PAID")))
            for (JsonObject i : o.liveItems()) {
                JsonObject dish = dishOfSku.get(s(i, "sku_id"));
                String key = byCategory ? s(dish, "category_id") : s(i, "sku_id");
                JsonObject a = acc.computeIfAbsent(key, k -> byCategory ? obj("category_id", k, "category_name", s(dish, "category_name"), "quantity", 0, "amount", 0)
                        : obj("spu_id", s(i, "spu_id"), "sku_id", k, "spu_name", s(i, "spu_name"), "sku_name", s(i, "sku_name"), "category_name", s(dish, "category_name"), "quantity", 0, "amount", 0));
                a.addProperty("quantity", n(a, "quantity") + n(i, "quantity"));
                a.addProperty("amount", n(a, "amount") + n(i.getAsJsonObject("fare"), "total"));
            }
        JsonArray items = new JsonArray(); acc.values().forEach(items::add);
        return obj("total", items.size(), "items", items);
    }
    static long[] period(Req r) {
        JsonObject sh = r.str("shift_id").isEmpty() ? ongoingShift(r, false) : shifts.stream().filter(x -> s(x, "shift_id").equals(r.str("shift_id"))).findFirst().orElse(null);
        if (sh != null) return new long[]{n(sh, "start_time"), n(sh, "end_time") > 0 ? n(sh, "end_time") : Long.MAX_VALUE};
        return new long[]{r.num("start_time"), r.num("end_time") > 0 ? r.num("end_time") : Long.MAX_VALUE};
    }
    static JsonObject shiftView(JsonObject sh) {
        JsonObject v = sh.deepCopy(), sum = summary(n(sh, "start_time"), n(sh, "end_time") > 0 ? n(sh, "end_time") : Long.MAX_VALUE);
        long expected = n(sh, "start_cash") + n(sum, "cash_income") + n(sh, "pay_in") - n(sh, "pay_out"), actual = n(sh, "actual_end_cash");
        v.add("summary", sum);
        v.add("cash_drawer_summary", obj("start_cash", n(sh, "start_cash"), "order_income", n(sum, "cash_income"), "expected_cash", expected,
                "actual_end_cash", actual, "over_cash", Math.max(0, actual - expected), "short_cash", s(sh, "status").equals("ended") ? Math.max(0, expected - actual) : 0,
                "pay_in", n(sh, "pay_in"), "pay_out", n(sh, "pay_out"), "refund_amount", 0, "top_up_cash", 0, "checkout_cash_count", 0, "refund_amount_count", 0, "is_hide_expected_cash", false));
        v.addProperty("duration", (n(sh, "end_time") > 0 ? n(sh, "end_time") : now()) - n(sh, "start_time"));
        return v;
    }
    /** Settlement (ShiftSettlementModel) over the given ended shifts. */
    static JsonObject settlement(String id, List<JsonObject> list, JsonObject creator) {
        long from = list.stream().mapToLong(x -> n(x, "start_time")).min().orElse(now()), to = list.stream().mapToLong(x -> n(x, "end_time")).max().orElse(now());
        JsonObject sum = summary(from, to == 0 ? Long.MAX_VALUE : to);
        JsonArray shiftList = new JsonArray(); list.forEach(x -> shiftList.add(shiftView(x)));
        return obj("shift_settlement_id", id, "shop_id", s(shop, "shop_id"), "creator_id", s(creator, "user_id"), "creator", s(creator, "nickname"),
                "times", obj("start_time", from, "end_time", to), "duration", to - from, "report_number", id, "custom_texts", new JsonArray(), "order_discount_list", new JsonArray(),
                "amount_summary", obj("discount_total", 0, "in_store_total", n(sum, "in_store_total"), "in_store_pay_in_total", 0, "online_total", 0, "refund_total", 0,
                        "reload_total", 0, "revenue_total", n(sum, "revenue_total"), "tax_total", n(sum, "tax_total"), "in_store_details", sum.get("in_store_details")),
                "quantity_summary", obj("order_total", n(sum, "order_total"), "shift_person_total", list.stream().map(x -> s(x, "staff_id")).distinct().count(),
                        "shift_total", list.size(), "sold_dishes_total", n(sum, "sold_dishes_total"), "order_details", sum.get("order_details")),
                "shift_list", shiftList);
    }

    static final JsonObject reportPush = obj("data", new JsonArray(), "language", "EN");
    static final List<JsonObject> reportEmails = new ArrayList<>();
    static final List<JsonObject> userCoupons = new ArrayList<>(); // coupons sent to members, "available" until redeemed
    static JsonObject userCoupon(String id) {
        return userCoupons.stream().filter(c -> s(c, "id").equals(id)).findFirst().orElseThrow(() -> new ApiError(51001, "coupon not found"));
    }
    static long[] span(Req r) { return new long[]{r.num("start_time"), r.num("end_time") > 0 ? r.num("end_time") : Long.MAX_VALUE}; }
    /** In-store orders paid in [from, to): the sales summary (gross = products + taxes added on top; net = gross - discounts; total = net + fees and temporary charges) and payments by channel. */
    static JsonObject inStoreCompleted(long from, long to) {
        long products = 0, discount = 0, service = 0, packing = 0, charges = 0, total = 0;
        Map<String, Long> taxes = new TreeMap<>(), byChannel = new TreeMap<>();
        List<Order> paid = ordersIn(from, to, o -> o.status.equals("PAID"));
        for (Order o : paid) {
            JsonObject f = o.fare();
            products += n(f, "dishes_total"); discount += n(f, "discount_total"); packing += n(f, "package_fee"); service += n(f.getAsJsonObject("service_fee"), "amount"); charges += o.charges; total += n(f, "total");
            if (!f.get("is_sale_price_inclusive_tax").getAsBoolean()) arr(f, "dishes_taxes").forEach(t -> taxes.merge(s(t.getAsJsonObject(), "name"), n(t.getAsJsonObject(), "amount"), Long::sum));
        }
        for (JsonObject c : checkoutsIn(from, to)) byChannel.merge(s(c, "pay_channel"), n(c, "amount"), Long::sum);
        long gross = products + taxes.values().stream().mapToLong(Long::longValue).sum();
        JsonArray taxList = new JsonArray(), payments = new JsonArray();
        taxes.forEach((k, v) -> taxList.add(obj("name", k, "amount", v)));
        byChannel.forEach((k, v) -> payments.add(obj("name", k, "amount", v)));
        return obj("order_total", paid.size(), "payment_details", payments, "sales_summary", obj("gross_sales", gross, "net_sales", gross - discount, "total_sales", total,
                "product_sales_total", products, "extra_needing_sales_total", 0, "dishes_taxes", taxList, "discount_total", discount, "coupon_total", 0,
                "special_discount_list", new JsonArray(), "service_fee", service, "service_fee_total", service, "package_fee", packing, "package_fee_total", packing,
                "additional_costs_total_list", new JsonArray(), "temporary_charge_total", charges, "round_down_total", 0));
    }

    /** The in-store sections of a printed report (ReportPrintDataModel.in_store_report), from inStoreCompleted's figures. */
    static JsonObject inStorePrint(JsonObject d) {
        JsonObject ss = d.getAsJsonObject("sales_summary");
        long received = 0;
        for (JsonElement e : arr(d, "payment_details")) received += n(e.getAsJsonObject(), "amount");
        return obj("sales_summary", ss,
                "checkout_report", obj("items", d.get("payment_details"), "receive_total", received, "refund_items", new JsonArray(), "refund_total", 0, "net_sales_total", received),
                "completed_order_summary", obj("product_sales_amount", n(ss, "product_sales_total"), "discount_amount", n(ss, "discount_total"), "dishes_taxes", ss.get("dishes_taxes"),
                        "service_fee", n(ss, "service_fee"), "package_fee", n(ss, "package_fee"), "paid_amount", received, "refunded_amount", 0, "net_sales_amount", n(ss, "total_sales"),
                        "paid_quantity", n(d, "order_total"), "refunded_quantity", 0));
    }

    // ---------------------------------------------------------------- payments
    /** Records a payment towards [due] on an order (what is over is change) and closes the order once fully paid. */
    static JsonObject pay(Order o, Req r, String channel, String subChannel, long amount, long due) {
        JsonObject sh = ongoingShift(r, false);
        if (shiftFeatureOn() && sh == null) throw new ApiError(28008, "shift is not open");
        if (amount <= 0) throw new ApiError(21011, "payment amount must be positive");
        long taken = Math.min(amount, due);
        JsonObject c = obj("checkout_record_id", id("chk"), "payment_record_id", id("pay"), "order_id", o.id, "pay_channel", channel,
                "pay_sub_channel", subChannel, "amount", taken, "received_amount", amount, "change_amount", amount - taken, "create_at", now(),
                "shift_id", sh == null ? "" : s(sh, "shift_id"), "staff_id", s(r.user, "user_id"), "staff_name", s(r.user, "nickname"), "status", "PAID_FINISH",
                "device_id", r.str("device_id"), "is_settled", channel.equals("cash"), "checkout_method", r.str("checkout_method"), "seat_number", r.body.get("seat_number"));
        o.checkouts.add(c); o.updateAt = now();
        if (o.paid() >= o.total()) { o.status = "PAID"; o.payTime = now(); }
        event("OrderPin:Order:Update", o, o.status.equals("PAID") ? "paid" : "checkout");
        return c;
    }

    static String channelOf(JsonObject p) { return s(p, "enum").isEmpty() ? s(p, "method_enum") : s(p, "enum"); }
    static JsonObject part(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e != null && e.isJsonObject() ? e.getAsJsonObject() : null; }

    /**
     * A bill as the app's split checkout sends it: its dishes (the order's, by id, in the quantity sent) with the shop's tax, less
     * their special discounts and the order discount, plus the temporary charges, the additional costs, the service and packing
     * fees, less the round-down. Returns what is due, the discounts and the temporary charges.
     */
    static long[] bill(Order o, Req r) {
        Map<String, JsonObject> live = new HashMap<>();
        o.unpaidItems().forEach(i -> live.put(s(i, "id"), i));
        List<JsonObject> lines = new ArrayList<>();
        long discount = n(part(r.body, "discount_info"), "amount"), charges = 0, fees = 0;
        for (JsonElement e : r.arr("dishes_item_list")) {
            JsonObject d = e.getAsJsonObject(), i = live.get(s(d, "id")), sd = part(d, "special_discount");
            if (i == null) throw new ApiError(12015, "dish not found or paid: " + s(d, "id"));
            long q = Math.min(n(i, "quantity"), Math.max(1, n(d, "quantity")));
            lines.add(obj("fare", obj("total", n(i.getAsJsonObject("fare"), "sale_price") * q)));
            discount += n(sd, "amount") + n(sd, "tax_discount_amount");
        }
        for (JsonElement e : r.arr("additional_charges_list")) charges += n(e.getAsJsonObject(), "amount");
        for (JsonElement e : r.arr("additional_costs_list")) fees += n(e.getAsJsonObject(), "amount") + n(part(e.getAsJsonObject(), "tax"), "amount");
        JsonObject f = part(r.body, "fare");
        fees += n(part(r.body, "service_fee"), "amount") + n(f, "package_fee") - n(f, "round_down_amount");
        return new long[]{n(fare(lines), "total") - discount + charges + fees, discount, charges};
    }

    /** A line's fare: [q] at [unit] each. */
    static JsonObject lineFare(long unit, long q) { return obj("sale_price", unit, "total", unit * q, "payable_amount", unit * q); }

    /** Splits [q] of line [i] off into a copy with an id of its own, [i] keeping the rest; returns the copy. */
    static JsonObject splitLine(JsonObject i, long q) {
        long all = n(i, "quantity"), unit = n(i.getAsJsonObject("fare"), "sale_price");
        JsonObject copy = i.deepCopy(); copy.addProperty("id", id("item")); copy.addProperty("quantity", q); copy.add("fare", lineFare(unit, q));
        i.addProperty("quantity", all - q); i.add("fare", lineFare(unit, all - q));
        return copy;
    }

    /** A bill paid in full: its dishes are paid (a line paid in part is split in two), and the order keeps what the bill came to. */
    static void settle(Order o, JsonObject body, long[] bill) {
        o.billed += bill[0]; o.discounts += bill[1]; o.charges += bill[2];
        if (!body.has("dishes_item_list")) { o.unpaidItems().forEach(i -> i.addProperty("status", "PAID")); return; }
        for (JsonElement e : arr(body, "dishes_item_list")) for (JsonObject so : o.subOrders) {
            JsonObject d = e.getAsJsonObject(), i = arr(so, "dishes_items").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(x -> s(x, "id").equals(s(d, "id")) && s(x, "status").equals("NORMAL")).findFirst().orElse(null);
            if (i == null) continue;
            long all = n(i, "quantity"), q = Math.min(all, Math.max(1, n(d, "quantity")));
            if (q == all) { i.addProperty("status", "PAID"); continue; }
            JsonObject paid = splitLine(i, q); paid.addProperty("status", "PAID"); arr(so, "dishes_items").add(paid);
        }
    }

    // ---------------------------------------------------------------- the endpoints
    static void routes() {
        // log upload (app/logging/LogReporter): kept as posted, listed by GET
        open("POST", "logstores/{store}/track", r -> { r.body.addProperty("store", r.p.get("store")); logs.add(r.body); return obj("count", logs.size()); });
        open("GET", "logstores/{store}/track", r -> logs);
        // the web pages (WebViewActivity; web.base.url points them at /web/#/): one small page whose script talks to the
        // app through its JS bridge (window.android.postMessage {method, params, callback}) and shows what the app answers
        open("GET", "web", r -> new Raw("text/html", "<!DOCTYPE html><html><head><title>OrderPin</title></head><body><pre id=\"out\"></pre>"
                + "<button onclick=\"call('toScan',{type:'web'},'onScan')\">Scan</button><button onclick=\"call('maskGuideCompleted',{type:'third_step_guide'},'')\">Done</button>"
                + "<script>function call(m,p,c){window.android.postMessage(JSON.stringify({method:m,params:p,callback:c}))}"
                + "function show(x){document.getElementById('out').textContent+=JSON.stringify(x)+'\\n'}var onUser=show,onScan=show;"
                + "call('getUserInfo',{},'onUser')</script></body></html>"));
        // push device token (FireMessageService through MessageCenterRepository.setToken): kept by user
        post("message/v1/device_token/set", r -> { deviceTokens.put(r.str("user_id"), r.body); return true; });
        // start, config, upgrade
        open("POST", "base/config/all/global_version", r -> {
            JsonObject c = data.getAsJsonObject("config").deepCopy();
            JsonObject domains = c.has("domains") ? c.getAsJsonObject("domains") : new JsonObject();
            if (!domains.has("domain_api_disoo")) domains.addProperty("domain_api_disoo", "http://127.0.0.1:" + port + "/");
            c.add("domains", domains);
            return c;
        });
        open("GET", "base/config/upgrade_popup/check_popup", r -> {
            for (JsonElement e : arr(data, "upgrade_popups"))
                if (arr(e.getAsJsonObject(), "device_types").contains(new JsonPrimitive(r.str("device_type"))))
                    return obj("is_hit", true, "rule", e.getAsJsonObject().get("rule"));
            return obj("is_hit", false);
        });

        // login
        open("POST", "o2oms/user/v2/login", r -> {
            JsonObject u = users.get(r.str("username").trim());
            if (u == null) throw new ApiError(15016, "account does not exist");
            if (!s(u, "password_md5").equalsIgnoreCase(r.str("password"))) throw new ApiError(15001, "incorrect account or password");
            return session(u);
        });
        open("POST", "o2oms/user/v2/pin_login", r -> {
            if (!shop.get("pin_login_support").getAsBoolean()) throw new ApiError(15014, "PIN login is not supported");
            JsonObject u = users.values().stream().filter(x -> s(x, "pin_code").equals(r.str("pin_code"))
                    && arr(x, "shop_ids").contains(new JsonPrimitive(r.shopId()))).findFirst().orElse(null);
            if (u == null) throw new ApiError(15013, "PIN is invalid");
            return session(u);
        });
        post("o2oms/user/v2/logout", r -> tokens.remove(r.str("token")) == null ? null : null);
        get("o2oms/user/v2/permission/query", r -> obj("items", arr(r.user, "permissions")));
        post("ums/user/v2/password/update", r -> {
            if (!s(r.user, "password_md5").equalsIgnoreCase(r.str("old_password"))) throw new ApiError(13012, "old password incorrect");
            r.user.addProperty("password_md5", r.str("new_password")); return null;
        });
        post("o2oms/user/v2/cancel", r -> { users.values().remove(r.user); tokens.values().removeIf(u -> u == r.user); return null; });
        get("o2oms/merchant/v1/login/pin_login_support/{shop_id}", r -> obj("is_support", shop.get("pin_login_support")));
        get("o2oms/user/v1/shop_list/timezone_info/{user_id}", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement id : arr(users.values().stream().filter(u -> s(u, "user_id").equals(r.str("user_id"))).findFirst().orElse(null), "shop_ids")) {
                JsonObject sh = shopOf(id.getAsString());
                items.add(obj("shop_id", s(sh, "shop_id"), "shop_name", s(sh, "name"), "timezone_setting", sh.get("timezone_setting")));
            }
            return obj("items", items);
        });
        get("o2oms/merchant/v2/shop_setting_list/query", r -> {
            JsonArray items = new JsonArray();
            if (r.str("supplier_id").equals(s(shop, "supplier_id")))
                items.add(obj("shop_id", s(shop, "shop_id"), "name", s(shop, "name"), "location", shop.get("location"), "provide_services", shop.get("provide_services"),
                        "setting", setting("shop_setting").get("setting"), "timezone_setting", shop.get("timezone_setting")));
            return obj("total", items.size(), "items", items);
        });

        // shop and its settings
        post("o2oms/merchant/v3/shop/detail/query", r -> shopItem(r.shopId()));
        post("o2oms/merchant/v2/shop/query", r -> { // the shop that where.shop_id asks for
            JsonArray a = new JsonArray(); a.add(shopItem(r.body.getAsJsonObject("where").getAsJsonObject("shop_id").getAsJsonArray("operation").get(0).getAsJsonObject().getAsJsonArray("values").get(0).getAsString()));
            return obj("total", 1, "items", a);
        });
        String[][] settingPaths = {
                {"o2oms/merchant/v2/shop_setting/{shop_id}", "shop_setting"},
                {"orderpin/merchant_operation/v1/payment_setting/{shop_id}", "payment_setting"},
                {"orderpin/merchant_operation/v1/operate_setting/{shop_id}", "operate_setting"},
                {"orderpin/merchant_operation/v1/operate_setting/store_info/{shop_id}", "store_info"},
                {"orderpin/merchant_operation/v1/operate_setting/shift_setting/{shop_id}", "shift_setting"},
                {"orderpin/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}", "attendance_setting"},
                {"o2oms/merchant/v2/call_waiter_setting/{shop_id}", "call_waiter_setting"},
                {"orderpin/merchant_operation/v1/report_setting/{shop_id}", "report_setting"},
                {"orderpin/merchant_operation/v1/op_dishes_setting/{shop_id}", "dish_setting"},
                {"orderpin/printer/v1/printer_setting/cloud/auto_print/{shop_id}", "auto_print_setting"}};
        for (String[] sp : settingPaths) get(sp[0], r -> {
            JsonObject sh = shopOf(r.str("shop_id")), v = sh.getAsJsonObject("settings").getAsJsonObject(sp[1]).deepCopy();
            if (v.has("shop_name")) v.addProperty("shop_name", s(sh, "name"));
            if (v.has("shop_id")) v.addProperty("shop_id", s(sh, "shop_id"));
            return v;
        });

        // menu
        H menu = r -> {
            JsonArray cats = new JsonArray();
            for (JsonElement ce : arr(data, "categories")) {
                JsonObject c = ce.getAsJsonObject(); JsonArray dishes = new JsonArray();
                for (JsonElement de : arr(c, "dishes")) {
                    JsonObject d = de.getAsJsonObject().deepCopy(); boolean all = true; long min = Long.MAX_VALUE;
                    for (JsonElement se : arr(d, "sku_list")) {
                        JsonObject sku = se.getAsJsonObject(), live = skus.get(s(sku, "id"));
                        boolean out = n(live, "stock") == 0 || s(live, "stock_status").equals("soldout");
                        sku.addProperty("stock", n(live, "stock")); sku.addProperty("stock_status", out ? "out_of_stock_today" : "in_stock");
                        sku.addProperty("currency", s(shop, "currency")); all &= out; min = Math.min(min, n(sku, "sale_price"));
                    }
                    d.addProperty("category_id", s(c, "category_id")); d.addProperty("shop_id", s(shop, "shop_id"));
                    long max = arr(d, "sku_list").asList().stream().mapToLong(x -> n(x.getAsJsonObject(), "sale_price")).max().orElse(0);
                    d.addProperty("stock_status", all ? "out_of_stock_today" : "in_stock"); d.addProperty("spec_type", arr(d, "sku_list").size() > 1 ? "multi" : "single");
                    d.add("sale_price_display", G.toJsonTree(min == Long.MAX_VALUE ? List.of(0L) : min == max ? List.of(min) : List.of(min, max)));
                    dishes.add(d);
                }
                cats.add(obj("shop_id", s(shop, "shop_id"), "category_id", s(c, "category_id"), "name", s(c, "name"), "dishes_list", dishes));
            }
            return obj("items", cats, "next_update_ttl", menuTtl);
        };
        post("orderpin/dishes/b/v1/shop/menu/dishes/all", menu);
        post("orderpin/dishes/b/v1/dishes/all", menu);
        post("orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl", r -> obj("next_update_ttl", menuTtl));
        post("orderpin/dishes/b/v1/extra_option/order/list", r -> {
            JsonArray items = new JsonArray();
            skus.keySet().stream().map(dishOfSku::get).distinct().forEach(d -> arr(d, "extra_option_list").forEach(items::add));
            return obj("items", items);
        });

        // CRM coupons: the shop's coupons (data.json "coupons") are sent to members, then redeemed once at the shop
        post("crm/marketing/v1/user_coupon/send/list", r -> obj("anchor_id", "0", "items", arr(data, "coupons")));
        post("crm/marketing/coupon/v1/user_coupon/issue", r -> {
            JsonObject c = arr(data, "coupons").asList().stream().map(JsonElement::getAsJsonObject).filter(x -> s(x, "id").equals(r.str("coupon_id")))
                    .findFirst().orElseThrow(() -> new ApiError(51001, "coupon not found"));
            for (JsonElement u : r.arr("user_ids")) userCoupons.add(obj("id", id("ucp"), "user_id", u.getAsString(), "shop_id", r.shopId(), "status", "available",
                    "start_time", now(), "end_time", n(c, "end_time"), "coupon_info", obj("coupon_id", s(c, "id"), "title", s(c, "title"),
                            "discount_type", s(c, "discount_type"), "discount_rule", c.get("discount_rule"))));
            return null;
        });
        post("crm/marketing/v1/user_coupon/query", r -> obj("anchor_id", "0", "items", userCoupons.stream().filter(c -> s(c, "user_id").equals(r.str("user_id"))
                && (r.str("status").isEmpty() || s(c, "status").equals(r.str("status")))).toList()));
        get("crm/marketing/v1/user_coupon/detail", r -> userCoupon(r.str("user_coupon_id")));
        post("crm/marketing/coupon/v1/user_coupon/redeem", r -> {
            JsonObject c = userCoupon(r.str("id"));
            if (!s(c, "status").equals("available")) throw new ApiError(51002, "coupon is " + s(c, "status"));
            if (!s(c, "shop_id").equals(r.shopId())) throw new ApiError(51003, "coupon of another shop");
            c.addProperty("status", "used"); c.addProperty("redeem_time", now()); c.addProperty("operator_user_id", r.str("operator_user_id"));
            return null;
        });

        // orders
        post("orderpin/order/b/v3/calculate", r -> {
            JsonArray items = priceItems(r.arr("dishes_items"), "", false);
            List<JsonObject> l = new ArrayList<>(); items.forEach(e -> l.add(e.getAsJsonObject()));
            return fare(l);
        });
        post("orderpin/order/b/v3/pos/create", r -> {
            require(r, "place_order");
            Order o = new Order(); o.shopId = r.shopId(); o.type = r.str("type"); o.remark = r.str("remark"); o.createdBy = s(r.user, "user_id"); o.fareVersion = r.str("fare_version");
            o.tableId = r.str("table_id"); o.diners = (int) r.num("number_of_diners");
            if (!o.tableId.isEmpty() && !tables.containsKey(o.tableId)) throw new ApiError(13001, "table not found");
            o.pickUpCode = r.str("custom_pick_up_code").isEmpty() ? String.valueOf(seq % 1000) : r.str("custom_pick_up_code");
            JsonObject so = addSubOrder(o, r);
            orders.put(o.id, o);
            event("OrderPin:NewOrder:DineIn", o, "new_order");
            return obj("order_id", o.id, "sub_order_id", s(so, "id"), "failed_dishes_items", new JsonArray(), "is_online_order", false);
        });
        post("orderpin/order/b/v3/pos/add_dishes", r -> {
            require(r, "place_order");
            Order o = unpaid(r); JsonObject so = addSubOrder(o, r);
            event("OrderPin:NewOrder:SubOrder", o, "add_dishes");
            return obj("order_id", o.id, "sub_order_id", s(so, "id"), "failed_dishes_items", new JsonArray(), "is_online_order", false);
        });
        post("orderpin/order/b/v4/order/processing/list", r -> {
            JsonObject p = page(r, orders.values().stream().filter(o -> o.status.equals("UNPAID") && o.shopId.equals(r.shopId())
                    && (r.str("order_type").isEmpty() || r.str("order_type").equals(o.type))).sorted((a, b) -> Long.compare(b.createAt, a.createAt)).map(Order::listItem).toList());
            p.addProperty("is_open_ivu", false); p.addProperty("ivu_number_count", 0); p.addProperty("handle_order_count", n(p, "total"));
            p.addProperty("timeout_order_count", 0); p.addProperty("timeout_days", 0);
            return p;
        });
        post("orderpin/order/b/v4/order/processing/count", r -> {
            Map<String, Long> c = new HashMap<>();
            orders.values().stream().filter(o -> o.status.equals("UNPAID")).forEach(o -> c.merge(o.type, 1L, Long::sum));
            return obj("delivery", c.getOrDefault("delivery", 0L), "dine_in", c.getOrDefault("in-store", 0L) + c.getOrDefault("dine_in", 0L),
                    "pick_up", c.getOrDefault("pick_up", 0L), "take_away", c.getOrDefault("take_away", 0L));
        });
        H query = r -> {
            Set<String> st = new HashSet<>(); r.arr("status").forEach(e -> st.add(e.getAsString()));
            if (r.body.has("status") && r.body.get("status").isJsonPrimitive()) st.add(r.str("status"));
            String kw = r.str("keyword");
            return page(r, orders.values().stream().filter(o -> (st.isEmpty() || st.contains(o.status)) && o.shopId.equals(r.shopId())
                    && (r.str("order_type").isEmpty() || r.str("order_type").equals(o.type))
                    && (kw.isEmpty() || o.id.contains(kw) || o.tableNum().contains(kw) || o.pickUpCode.equals(kw))
                    && (r.num("start_time") == 0 || o.createAt >= r.num("start_time")) && (r.num("end_time") == 0 || o.createAt < r.num("end_time")))
                    .sorted((a, b) -> Long.compare(b.updateAt, a.updateAt)).map(Order::listItem).toList());
        };
        post("o2oms/dishes_order/b/v2/parent_order/query", query);
        post("orderpin/order/b/v3/order/history/list", r -> { if (!r.body.has("status")) r.body.add("status", G.toJsonTree(List.of("PAID", "CANCELLED", "REFUNDED"))); return query.handle(r); });
        post("o2oms/dishes_order/b/v2/sub_order/query", r -> {
            Set<String> st = new HashSet<>(); r.arr("status").forEach(e -> st.add(e.getAsString()));
            List<JsonObject> l = new ArrayList<>();
            orders.values().stream().filter(o -> o.shopId.equals(r.shopId()) && (r.str("order_type").isEmpty() || r.str("order_type").equals(o.type))
                    && (r.str("keyword").isEmpty() || o.tableNum().contains(r.str("keyword")) || o.pickUpCode.equals(r.str("keyword"))))
                .forEach(o -> o.subOrders.stream().filter(so -> (st.isEmpty() || st.contains(s(so, "status"))) && (r.str("source").isEmpty() || r.str("source").equals(s(so, "origin"))))
                    .forEach(so -> { JsonObject i = o.listItem(); i.addProperty("sub_order_id", s(so, "id")); i.addProperty("create_at", n(so, "create_at")); i.addProperty("status", s(so, "status"));
                        i.addProperty("duration", (now() - n(so, "create_at")) / 60000); l.add(i); }));
            l.sort((a, b) -> Long.compare(n(b, "create_at"), n(a, "create_at")));
            return page(r, l);
        });
        // a guest's round ordered by the table's QR code (open) waits for the staff: confirmed, cancelled or marked abnormal from the new orders
        open("POST", "orderpin/order/c/v3/table_code/order", r -> {
            JsonObject c = tableCodes.get(r.str("table_code"));
            String tid = c == null ? r.str("table_id") : s(c, "table_id"); table(tid);
            Order o = tableOrders(tid).stream().findFirst().orElse(null);
            if (o == null) { o = new Order(); o.shopId = s(shop, "shop_id"); o.type = "in-store"; o.tableId = tid; o.diners = (int) r.num("number_of_diners"); o.pickUpCode = String.valueOf(seq % 1000); orders.put(o.id, o); }
            JsonObject so = addSubOrder(o, r); so.addProperty("status", "UNCONFIRMED"); so.addProperty("origin", "customer");
            event("OrderPin:NewOrder:SubOrder", o, "new_order");
            return obj("order_id", o.id, "sub_order_id", s(so, "id"));
        });
        for (String[] p : new String[][]{{"confirm", "UNCONFIRMED", "CONFIRMED"}, {"cancel", "UNCONFIRMED", "CANCELLED"}, {"mark_abnormal", "UNCONFIRMED CONFIRMED", "ABNORMAL"}, {"mark_normal", "ABNORMAL", ""}})
            post("o2oms/dishes_order/b/v2/sub_order/" + p[0], r -> {
                for (Order o : orders.values()) for (JsonObject so : o.subOrders) if (s(so, "id").equals(r.str("sub_order_id"))) {
                    if (!o.status.equals("UNPAID") || !List.of(p[1].split(" ")).contains(s(so, "status"))) throw new ApiError(12009, "order status abnormal: " + s(so, "status"));
                    String to = p[2].isEmpty() ? s(so, "status_before") : p[2];
                    so.addProperty("status_before", s(so, "status")); so.addProperty("status", to); o.updateAt = now();
                    if (to.equals("CANCELLED")) {
                        for (JsonElement e : arr(so, "dishes_items")) { JsonObject i = e.getAsJsonObject(), sku = skus.get(s(i, "sku_id")); if (sku != null && n(sku, "stock") >= 0) sku.addProperty("stock", n(sku, "stock") + n(i, "quantity")); i.addProperty("status", "CANCELLED"); }
                        if (o.liveItems().isEmpty() && o.checkouts.isEmpty()) o.status = "CANCELLED";
                    }
                    event("OrderPin:Order:Update", o, p[0]);
                    return null;
                }
                throw new ApiError(12001, "sub order not found");
            });
        post("o2oms/dishes_order/b/v2/sub_order/count", r -> obj("total", orders.values().stream().filter(o -> o.shopId.equals(r.shopId()))
                .flatMap(o -> o.subOrders.stream()).filter(so -> r.str("status").isEmpty() || r.str("status").equals(s(so, "status"))).count()));
        post("o2oms/o2oms-gateway/dishesOrder/v1/count", r -> obj("total", orders.values().stream().filter(o -> o.shopId.equals(r.shopId())
                && (r.str("status").isEmpty() || r.str("status").equals(o.status))).count()));
        get("orderpin/order/b/v3/order/table_order/detail/{id}", r -> order(r).tableDetail());
        for (String p : List.of("orderpin/order/b/v3/order/pos/detail/{id}", "orderpin/order/b/v4/order/detail/{id}",
                "orderpin/order/b/v3/order/table_order/detail/{id}", "orderpin/order/b/v3/checkout_order/detail/{id}"))
            get(p, r -> order(r).detail());
        get("orderpin/order/b/v3/sub_order/detail/{sub_order_id}", r -> {
            for (Order o : orders.values()) for (JsonObject so : o.subOrders) if (s(so, "id").equals(r.str("sub_order_id"))) {
                JsonObject d = so.deepCopy(); d.addProperty("order_id", o.id); d.addProperty("parent_order_id", o.id); d.addProperty("table_num", o.tableNum());
                JsonArray items = new JsonArray(); // each dish with its line total, as the sub-order card reads it
                arr(so, "dishes_items").forEach(e -> { JsonObject i = e.getAsJsonObject().deepCopy(); i.getAsJsonObject("fare").addProperty("receivable_total", n(i.getAsJsonObject("fare"), "total")); items.add(i); });
                d.add("dishes_item_info", obj("items", items));
                List<JsonObject> l = new ArrayList<>(); arr(so, "dishes_items").forEach(e -> { if (!s(e.getAsJsonObject(), "status").equals("CANCELLED")) l.add(e.getAsJsonObject()); });
                JsonObject f = fare(l); f.addProperty("receivable_total", n(f, "total")); d.add("fare", f); d.addProperty("pick_up_code", o.pickUpCode); d.addProperty("type", o.type);
                return d;
            }
            throw new ApiError(12001, "sub order not found");
        });
        post("orderpin/order/b/v3/order/cancel", r -> {
            Order o = unpaid(r);
            require(r, "cancel_order");
            if (!o.checkouts.isEmpty()) throw new ApiError(12037, "a partly paid order can't be cancelled");
            o.status = "CANCELLED"; o.updateAt = now();
            o.cancelInfo = obj("reason", r.str("reason").isEmpty() ? r.str("cancel_reason") : r.str("reason"), "reason_message", r.str("reason_message"),
                    "operator", s(r.user, "nickname"), "cancel_at", o.updateAt);
            for (JsonObject i : o.liveItems()) { JsonObject sku = skus.get(s(i, "sku_id")); if (sku != null && n(sku, "stock") >= 0) sku.addProperty("stock", n(sku, "stock") + n(i, "quantity")); }
            event("OrderPin:Order:Update", o, "cancel");
            return obj("order_id", o.id, "status", o.status);
        });
        post("orderpin/order/b/v1/refund_order", r -> {
            Order o = order(r);
            require(r, "refund");
            if (!o.status.equals("PAID")) throw new ApiError(12009, "order status abnormal: " + o.status);
            o.status = "REFUNDED"; o.updateAt = now();
            o.checkouts.forEach(c -> { c.addProperty("is_refunded", true); c.addProperty("refund_reason", r.str("refund_reason")); c.addProperty("refund_channel", r.str("refund_channel")); });
            if (r.str("is_return_inventory").equals("true"))
                for (JsonObject i : o.liveItems()) { JsonObject sku = skus.get(s(i, "sku_id")); if (sku != null && n(sku, "stock") >= 0) sku.addProperty("stock", n(sku, "stock") + n(i, "quantity")); }
            event("OrderPin:Order:Update", o, "refund");
            return null;
        });
        get("orderpin/order/b/v3/order/open_price/list", r -> { // the order's open-price dishes with the price each was ordered at
            List<JsonObject> l = order(r).liveItems().stream().filter(i -> i.get("is_open_price").getAsBoolean()).map(i -> obj("spu_id", s(i, "spu_id"), "spu_name", s(i, "spu_name"),
                    "sku_id", s(i, "sku_id"), "sku_name", s(i, "sku_name"), "quantity", n(i, "quantity"), "price", n(i.getAsJsonObject("fare"), "sale_price"), "currency", s(shop, "currency"),
                    "is_change_price", false, "extra_option_list", arr(i, "extra_option_list"), "extra_needing_list", arr(i, "extra_needing_list"))).toList();
            return obj("total", l.size(), "items", l);
        });
        post("orderpin/order/b/v3/order/update_number_of_diners", r -> { Order o = unpaid(r); o.diners = (int) r.num("number_of_diners"); o.updateAt = now(); event("OrderPin:Order:Update", o, "update"); return null; });
        post("orderpin/order/b/v3/order/urge", r -> { Order o = unpaid(r); o.urge = true; o.updateAt = now(); event("OrderPin:Order:Update", o, "urge"); return null; });
        post("orderpin/order/b/v3/order/dishes/transfer_to_other_table", r -> {
            Order from = unpaid(r);
            String target = r.str("target_table_id").isEmpty() ? r.str("table_id") : r.str("target_table_id");
            if (!tables.containsKey(target)) throw new ApiError(13001, "table not found");
            Map<String, Long> moving = new HashMap<>();
            r.arr("dishes_items").forEach(e -> moving.put(s(e.getAsJsonObject(), "id"), Math.max(n(e.getAsJsonObject(), "num"), n(e.getAsJsonObject(), "quantity"))));
            Order to = orders.values().stream().filter(o -> o.status.equals("UNPAID") && o.tableId.equals(target) && o != from).findFirst().orElse(null);
            if (moving.isEmpty() && to == null) { from.tableId = target; from.updateAt = now(); event("OrderPin:Order:Update", from, "change_table"); return null; }
            if (to == null) { to = new Order(); to.shopId = from.shopId; to.type = from.type; to.tableId = target; to.createdBy = s(r.user, "user_id"); orders.put(to.id, to); }
            JsonObject so = obj("id", id("sub"), "create_at", now(), "status", "CONFIRMED", "remark", "transferred from " + from.tableNum());
            JsonArray moved = new JsonArray();
            for (JsonObject i : from.liveItems()) {
                if (!moving.isEmpty() && !moving.containsKey(s(i, "id"))) continue;
                long all = n(i, "quantity"), q = moving.isEmpty() ? all : Math.min(all, moving.get(s(i, "id")));
                JsonObject copy = i.deepCopy(), unitFare = i.getAsJsonObject("fare");
                long unit = n(unitFare, "sale_price");
                copy.addProperty("id", id("item")); copy.addProperty("quantity", q); copy.addProperty("sub_order_id", s(so, "id"));
                copy.add("fare", lineFare(unit, q)); moved.add(copy);
                if (q == all) i.addProperty("status", "CANCELLED");
                else { i.addProperty("quantity", all - q); i.add("fare", lineFare(unit, all - q)); }
            }
            so.add("dishes_items", moved); to.subOrders.add(so); to.updateAt = from.updateAt = now();
            if (from.liveItems().isEmpty() && from.checkouts.isEmpty()) from.status = "CANCELLED";
            event("OrderPin:Order:Update", from, "transfer"); event("OrderPin:NewOrder:SubOrder", to, "transfer");
            return obj("order_id", to.id, "sub_order_id", s(so, "id"));
        });
        post("orderpin/order/b/v3/order/dishes/batch_move", r -> {
            Order o = unpaid(r); String seat = r.str("target_seat_number");
            for (JsonElement e : r.arr("dishes_items")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject so = o.subOrders.stream().filter(x -> s(x, "id").equals(s(m, "sub_order_id"))).findFirst().orElseThrow(() -> new ApiError(12001, "sub order not found"));
                JsonObject i = arr(so, "dishes_items").asList().stream().map(JsonElement::getAsJsonObject).filter(x -> s(x, "id").equals(s(m, "dishes_item_id")) && !s(x, "status").equals("CANCELLED"))
                        .findFirst().orElseThrow(() -> new ApiError(12015, "dish not found: " + s(m, "dishes_item_id")));
                long all = n(i, "quantity"), q = Math.min(all, Math.max(1, n(m, "quantity")));
                if (q == all) { i.addProperty("seat_number", seat); continue; }
                JsonObject copy = splitLine(i, q); copy.addProperty("seat_number", seat); arr(so, "dishes_items").add(copy);
            }
            o.updateAt = now(); event("OrderPin:Order:Update", o, "move_dish");
            return null;
        });
        post("orderpin/order/b/v3/order/assign_to_employee", r -> {
            Order o = unpaid(r);
            if (users.values().stream().noneMatch(u -> s(u, "user_id").equals(r.str("employee_id")))) throw new ApiError(10004, "employee not found");
            o.createdBy = r.str("employee_id"); o.updateAt = now(); event("OrderPin:Order:Update", o, "assign_to_employee");
            return null;
        });

        // tables: status, codes, change table, returned dishes
        post("orderpin/table/b/v1/table/list", r -> page(r, tablesMatching(r)));
        post("orderpin/table/b/v1/table/all/list", r -> { List<JsonObject> l = tablesMatching(r); return obj("total", l.size(), "items", l); });
        post("orderpin/table/b/v1/table_group/list", r -> {
            Map<String, JsonObject> g = new LinkedHashMap<>();
            tables.values().forEach(t -> g.putIfAbsent(s(t, "group_id"), obj("group_id", s(t, "group_id"), "name", s(t, "group_name"))));
            return obj("items", g.values());
        });
        get("orderpin/table/b/v1/table_group/status/list", r -> statusCounts(r.str("group_id")));
        get("orderpin/table/b/v1/table/status/count", r -> statusCounts(""));
        post("orderpin/table/b/v1/table/empty/list", r -> obj("empty_table_list", tables.values().stream().map(Backend::tableView).filter(t -> s(t, "status").equals("empty")).toList()));
        post("orderpin/table/b/v1/table/simple_info", r -> {
            JsonObject c = tableCodes.get(r.str("table_code"));
            List<String> ids = c == null ? List.of() : tableOrders(s(c, "table_id")).stream().map(o -> o.id).toList();
            return obj("is_shop_table_code", c != null, "order_ids", ids);
        });
        post("orderpin/table/b/v1/layout/non_table_item/list", r -> obj("items", arr(data, "layout_items")));
        post("orderpin/table/b/v1/table/close", r -> {
            table(r.str("table_id"));
            for (Order o : tableOrders(r.str("table_id"))) {
                if (!o.liveItems().isEmpty() || !o.checkouts.isEmpty()) throw new ApiError(13002, "the table has an unpaid order");
                o.status = "CANCELLED"; o.updateAt = now(); event("OrderPin:Order:Update", o, "close_table");
            }
            return null;
        });
        post("orderpin/table/b/v1/table_code/query", r -> {
            JsonObject c = r.str("code").isEmpty() ? codesOf(r.str("table_id")).get(0) : tableCodes.get(r.str("code"));
            if (c == null) throw new ApiError(13004, "table code not found");
            JsonObject v = c.deepCopy(); v.addProperty("table_num", s(table(s(c, "table_id")), "table_num"));
            return v;
        });
        post("orderpin/table/b/v1/table_code/generate", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : r.arr("table_ids")) {
                String tid = e.getAsString(); table(tid);
                JsonArray list = new JsonArray();
                for (long i = 0; i < Math.max(1, r.num("code_num")); i++) {
                    JsonObject c = obj("code", id("code"), "table_id", tid, "type", r.str("type").isEmpty() ? "temporary" : r.str("type"), "status", "unprinted");
                    tableCodes.put(s(c, "code"), c); list.add(c);
                }
                items.add(obj("code_num", list.size(), "table_id", tid, "table_num", s(table(tid), "table_num"), "table_code_list", list));
            }
            return obj("total", items.size(), "items", items);
        });
        post("orderpin/table/b/v1/table_code/temporary/clear", r -> {
            tableCodes.values().removeIf(c -> s(c, "table_id").equals(r.str("table_id")) && s(c, "type").equals("temporary"));
            return null;
        });
        post("orderpin/table/b/v1/table_code/status/update", r -> {
            JsonObject c = tableCodes.get(r.str("code"));
            if (c == null) throw new ApiError(13004, "table code not found");
            c.addProperty("status", r.str("status").isEmpty() ? "printed" : r.str("status"));
            return null;
        });
        post("orderpin/table/b/v1/table_code/temporary/print_content", r -> {
            JsonObject c = tableCodes.get(r.str("code"));
            if (c == null) throw new ApiError(13004, "table code not found");
            return obj("code", s(c, "code"), "table_num", s(table(s(c, "table_id")), "table_num"), "shop_name", s(shop, "name"), "qr_content", "http://127.0.0.1/table/" + s(c, "code"));
        });
        post("orderpin/table/b/v1/table_code/temporary/cloud_print", r -> {
            JsonObject c = tableCodes.get(r.str("code"));
            if (c == null) throw new ApiError(13004, "table code not found");
            printJob(r, "table_code", c.deepCopy());
            c.addProperty("status", "printed");
            return null;
        });
        post("orderpin/order/b/v3/order/change_table", r -> {
            Order o = unpaid(r);
            String target = r.str("target_table_id").isEmpty() ? r.str("table_id") : r.str("target_table_id");
            table(target);
            if (!tableOrders(target).isEmpty()) throw new ApiError(13003, "the target table is in use");
            o.tableId = target; o.updateAt = now();
            event("OrderPin:Order:Update", o, "change_table");
            return obj("target_table_order_id", o.id);
        });
        post("orderpin/order/b/v3/order/dishes/return", r -> {
            require(r, "cancel_product");
            for (Order o : orders.values()) for (JsonObject so : o.subOrders) if (s(so, "id").equals(r.str("sub_order_id"))) {
                if (!o.status.equals("UNPAID")) throw new ApiError(12009, "order status abnormal: " + o.status);
                JsonArray back = new JsonArray(); // the lines returned, as a food-back slip lists them
                for (JsonElement e : r.arr("dishes_items")) {
                    JsonObject req = e.getAsJsonObject();
                    JsonObject i = arr(so, "dishes_items").asList().stream().map(JsonElement::getAsJsonObject)
                            .filter(x -> s(x, "id").equals(s(req, "id")) && !s(x, "status").equals("CANCELLED")).findFirst()
                            .orElseThrow(() -> new ApiError(12015, "dish not found: " + s(req, "id")));
                    long all = n(i, "quantity"), q = Math.min(all, Math.max(1, n(req, "num"))), unit = n(i.getAsJsonObject("fare"), "sale_price");
                    if (q == all) i.addProperty("status", "CANCELLED");
                    else { i.addProperty("quantity", all - q); i.add("fare", lineFare(unit, all - q)); }
                    JsonObject sku = skus.get(s(i, "sku_id"));
                    if (sku != null && n(sku, "stock") >= 0) sku.addProperty("stock", n(sku, "stock") + q);
                    back.add(obj("name", s(i, "name"), "quantity", q, "fare", lineFare(unit, q)));
                }
                o.updateAt = now();
                JsonObject rec = obj("food_back_record_id", id("back"), "order_id", o.id, "sub_order_id", s(so, "id"), "reason", r.str("reason"),
                        "other_reason", r.str("other_reason_vale"), "operator", s(r.user, "nickname"), "create_at", o.updateAt, "dishes_items", back);
                foodBacks.add(rec);
                event("OrderPin:Order:Update", o, "dishes_return");
                return obj("food_back_record_id", s(rec, "food_back_record_id"));
            }
            throw new ApiError(12001, "sub order not found");
        });

        // checkout and payment
        post("orderpin/order/b/v3/split_checkout", r -> {
            Order o = unpaid(r);
            require(r, "check_out");
            long given = 0;
            for (JsonElement e : r.arr("payment_info_list")) {
                String ch = channelOf(e.getAsJsonObject());
                if (arr(setting("payment_setting"), "pay_channel_list").asList().stream().noneMatch(c -> (s(c.getAsJsonObject(), "enum").equals(ch) || s(c.getAsJsonObject(), "name").equals(ch)) && c.getAsJsonObject().get("is_open").getAsBoolean()))
                    throw new ApiError(21010, "unsupported payment method: " + ch);
                given += n(e.getAsJsonObject(), "amount");
            }
            if (given <= 0) throw new ApiError(21011, "no payment given");
            // the bill is what the app sent (without dishes: what the order still owes); an even split's share pays towards it, any other bill is paid in full
            long[] bill = r.body.has("dishes_item_list") ? bill(o, r) : new long[]{o.total() - o.paid(), 0, 0};
            long due = bill[0];
            if (shiftFeatureOn() && ongoingShift(r, false) == null) throw new ApiError(28008, "shift is not open");
            if (r.str("checkout_method").equals("split_by_aa")) {
                if (o.evenBill < 0) { o.evenBill = due; o.discounts += bill[1]; o.charges += bill[2]; }
                due = o.total() - o.paid();
            } else if (given < due) throw new ApiError(21013, "the payment does not cover the amount due: " + due);
            else settle(o, r.body, bill);
            JsonObject last = null;
            for (JsonElement e : r.arr("payment_info_list")) {
                JsonObject p = e.getAsJsonObject();
                if (n(p, "amount") <= 0 || !o.status.equals("UNPAID")) continue;
                last = pay(o, r, channelOf(p), s(p, "method_enum"), n(p, "amount"), due);
                due -= n(last, "amount");
            }
            return obj("error_dishes_items", new JsonArray(), "is_order_closed", o.status.equals("PAID"), "checkout_record_id", s(last, "checkout_record_id"),
                    "backend_receive_amount", o.paid(), "reward_points", 0);
        });
        post("orderpin/order/b/v3/order/tips/update", r -> {
            JsonObject c = checkoutsIn(0, Long.MAX_VALUE).stream().filter(x -> s(x, "checkout_record_id").equals(r.str("checkout_record_id"))).findFirst()
                    .orElseThrow(() -> new ApiError(10004, "checkout record not found"));
            if (c.get("is_settled").getAsBoolean()) throw new ApiError(21020, "the payment is already settled");
            c.addProperty("tips", r.num("amount")); c.addProperty("tips_transaction_id", r.str("transaction_id"));
            return null;
        });
        get("orderpin/order/b/v3/checkout_record/list/{order_id}", r -> { List<JsonObject> l = order(r).checkouts; return obj("total", l.size(), "items", l); });
        get("orderpin/order/b/v1/bill/list/by_order/{order_id}", r -> {
            Order o = order(r); List<JsonObject> bills = new ArrayList<>();
            for (JsonObject c : o.checkouts)
                bills.add(obj("bill_id", s(c, "checkout_record_id"), "bill_number", s(c, "checkout_record_id"), "amount", n(c, "amount"), "change_amount", n(c, "change_amount"),
                        "change_method", "cash", "checkout_method", "", "currency", s(shop, "currency"), "order_amount", o.total(), "is_refunded", false, "type", "checkout",
                        "operator", s(c, "staff_name"), "time_at", n(c, "create_at"), "dishes_list", o.status.equals("PAID") ? G.toJsonTree(o.liveItems()) : new JsonArray(),
                        "transaction_list", List.of(obj("amount", n(c, "amount"), "total_amount", n(c, "received_amount"), "currency", s(shop, "currency"), "pay_channel", s(c, "pay_channel"),
                                "pay_sub_channel", s(c, "pay_sub_channel"), "status", "PAID", "trans_id", s(c, "payment_record_id"), "create_at", n(c, "create_at"),
                                "device_id", s(c, "device_id"), "is_settled", c.get("is_settled"), "allow_refund", false))));
            return obj("total", bills.size(), "items", bills);
        });
        get("payment/v1/offline_pay/device/list/{shop_id}", r -> {
            JsonArray l = new JsonArray();
            for (JsonElement d : arr(shop, "pay_devices")) l.add(obj("device_id", s(d.getAsJsonObject(), "device_id"), "name", s(d.getAsJsonObject(), "device_name")));
            return obj("device_list", l, "is_need_cancel", false);
        });
        post("orderpin/order/b/v1/pre_checkout/checkout", r -> {
            // a PAX or DeJaVoo terminal charged the card: the pre-checkout record it was made for (payment_id) gets paid
            JsonObject p = payments.get(r.str("payment_id"));
            Order o = p == null ? null : orders.get(s(p, "order_id"));
            if (o == null || !s(p, "status").equals("WAIT_PAY") || !o.status.equals("UNPAID")) throw new ApiError(21012, "no pre-checkout to pay");
            return offlinePaid(r, p, o, r.num("amount") > 0 ? r.num("amount") : n(p, "amount"));
        });
        post("payment/v1/offline_pay", r -> {
            JsonObject p = payments.get(r.str("checkout_record_id").isEmpty() ? r.str("payment_id") : r.str("checkout_record_id"));
            Order o = p != null ? orders.get(s(p, "order_id")) : unpaid(r);
            if (o == null || !o.status.equals("UNPAID")) throw new ApiError(12009, "order status abnormal");
            long amount = r.num("amount") > 0 ? r.num("amount") : p != null ? n(p, "amount") : o.total() - o.paid();
            if (r.str("device_id").isEmpty()) return offlinePaid(r, p, o, amount);
            // a cloud terminal takes the card after this answer: the payment is made when the app first asks for its result
            JsonObject w = obj("payment_record_id", id("pay"), "order_id", o.id, "amount", amount, "status", "WAIT_PAY", "is_sync", false, "is_order_closed", false);
            terminalWaits.put(s(w, "payment_record_id"), () -> payments.put(s(w, "payment_record_id"), offlinePaid(r, p, o, amount)));
            payments.put(s(w, "payment_record_id"), w);
            return w;
        });
        post("payment/v1/offline_pay/result/query", r -> {
            Runnable terminal = terminalWaits.remove(r.str("payment_record_id"));
            if (terminal != null) terminal.run();
            JsonObject p = payments.get(r.str("payment_record_id").isEmpty() ? r.str("checkout_record_id") : r.str("payment_record_id"));
            if (p == null) throw new ApiError(21012, "payment not found");
            Order o = orders.get(s(p, "order_id"));
            JsonObject v = p.deepCopy(); v.addProperty("is_order_closed", o != null && o.status.equals("PAID")); v.addProperty("order_paid_status", o == null ? "" : o.paidStatus());
            return v;
        });
        post("payment/v1/offline_pay/cancel", r -> {
            JsonObject p = payments.get(r.str("payment_record_id").isEmpty() ? r.str("checkout_record_id") : r.str("payment_record_id"));
            if (p == null || !s(p, "status").equals("WAIT_PAY")) throw new ApiError(21012, "no pending payment to cancel");
            p.addProperty("status", "CANCELLED");
            return null;
        });
        // online pay: a pre-checkout prices what the stored order still owes, or the dishes it sends as the split checkout prices them
        // (not an even split's share), which are paid with it; the pay record it gets is paid when first queried
        H pre = r -> {
            Order o = unpaid(r);
            long[] bill = r.body.has("dishes_item_list") && !r.str("checkout_method").equals("split_by_aa") ? bill(o, r) : null;
            long amount = bill != null ? bill[0] : o.total() - o.paid(), tips = r.num("tips");
            JsonObject p = obj("pre_checkout_record_id", id("pre"), "checkout_record_id", id("chk"), "order_id", o.id, "amount", amount, "tips", tips, "status", "WAIT_PAY");
            if (bill != null) { p.add("bill", G.toJsonTree(bill)); p.add("bill_request", r.body.deepCopy()); }
            payments.put(s(p, "pre_checkout_record_id"), p);
            return obj("pre_checkout_record_id", s(p, "pre_checkout_record_id"), "checkout_record_id", s(p, "checkout_record_id"), "amount", amount + tips,
                    "pay_amount", amount + tips, "tips_amount", tips, "is_abnormal", false, "error_dishes_items", new JsonArray(), "commission_fee_amount", 0, "commission_fee_name", "");
        };
        post("orderpin/order/b/v1/pre_checkout/create", pre);
        post("orderpin/order/b/v1/pre_checkout/print", r -> { Object res = pre.handle(r); printJob(r, "pre_paid", (JsonObject) res); return res; });
        post("orderpin/order/b/v1/pre_checkout/phone_print", r -> { Object res = pre.handle(r); printJob(r, "pre_paid", (JsonObject) res); return res; });
        post("orderpin/order/b/v1/pre_checkout/detail", r -> {
            List<JsonObject> l = order(r).checkouts.stream().filter(c -> r.str("pre_checkout_record_id").isEmpty() || s(c, "pre_checkout_record_id").equals(r.str("pre_checkout_record_id"))).toList();
            return obj("total", l.size(), "items", l);
        });
        get("orderpin/payment/b/v1/payment_channel/{shop_id}", r -> obj("total", 1, "items", List.of(obj("method_id", "online", "name", "Online payment", "platform", "online", "icon", "", "logo", "", "languageCode", r.str("language")))));
        post("orderpin/payment/b/v1/online_pay/create", r -> {
            JsonObject p = payments.get(r.str("pre_checkout_record_id"));
            if (p == null || !s(p, "status").equals("WAIT_PAY")) throw new ApiError(21012, "no pre-checkout to pay");
            String pid = id("opay");
            p.addProperty("payment_id", pid); p.addProperty("method_id", r.str("method_id")); p.addProperty("create_at", now());
            payments.put(pid, p);
            return obj("payment_id", pid, "return_type", "url", "return_value", "https://pay.invalid/" + pid, "other_value", "");
        });
        H payResult = r -> {
            String pid = r.str("payment_id").isEmpty() ? r.str("pre_checkout_id") : r.str("payment_id");
            JsonObject p = payments.get(pid);
            if (p == null) throw new ApiError(21012, "payment not found");
            Order o = orders.get(s(p, "order_id"));
            if (s(p, "status").equals("WAIT_PAY") && o != null && o.status.equals("UNPAID")) {
                JsonObject c = pay(o, r, "online", s(p, "method_id"), n(p, "amount"), o.total() - o.paid());
                c.addProperty("pre_checkout_record_id", s(p, "pre_checkout_record_id")); c.addProperty("payment_id", s(p, "payment_id"));
                p.addProperty("status", "PAID_FINISH"); p.addProperty("payment_at", now());
            }
            boolean done = o != null && o.status.equals("PAID");
            return obj("payment_result", s(p, "status"), "payment_status", s(p, "status"), "fail_reason", "", "is_order_finished", done);
        };
        post("orderpin/payment/b/v1/online_pay/query", payResult);
        post("orderpin/payment/b/v1/online_pay/direct_result", payResult);
        // third-party delivery: the stand-in takes no platform orders, so the unclosed list is empty and actions find no order
        post("o2oms/delivery/v1/order/unclosed/list", r -> obj("anchor_id", "", "total", 0, "items", new JsonArray()));
        post("orderpin/delivery/b/v2/order/action", r -> { throw new ApiError(12001, "order not found"); });
        // the delivery relay (DralaRelPollTask): the platform's own hosts (delivery.base.url points them here) answer raw from
        // data.json's "dralarel"; what the app relays (lists, then details of the orders whose version is new) is kept by order id
        JsonObject dr = data.has("dralarel") ? data.getAsJsonObject("dralarel") : new JsonObject();
        get("o2oms/merchant/v2/delivery_setting/{shop_id}", r -> obj("delivery_platforms", List.of(obj("platform", "dralarel", "status", s(dr, "service_status").equals("open") ? "on" : "off"))));
        get("o2oms/delivery/v1/platform/service_status/{country}", r -> obj("items", List.of(obj("country", r.str("country"), "platform", "dralarel", "status", s(dr, "service_status")))));
        open("GET", "dralarel/merchant/v2/restaurants/{uuid}/open_status", r -> { JsonElement st = dr.getAsJsonObject("open_status").get(r.str("uuid"));
            return new Raw("application/json", obj("success", st != null, "open_status", obj("status", st == null ? "" : st.getAsString())).toString()); });
        open("GET", "mocha/v3/orders", r -> { JsonArray l = new JsonArray(); arr(dr, "orders").forEach(e -> { JsonObject o = e.getAsJsonObject();
                if (s(o, "restaurant_id").equals(r.str("restaurant_id")) && s(o, "status").equals(r.str("status"))) l.add(o); });
            return new Raw("application/json", obj("orders", l).toString()); });
        open("GET", "mocha/v3/orders/{id}", r -> new Raw("application/json", arr(dr, "orders").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(o -> s(o, "id").equals(r.str("id"))).findFirst().orElseThrow(() -> new ApiError(404, "order not found")).toString()));
        java.util.function.Function<JsonArray, JsonArray> stale = l -> { JsonArray out = new JsonArray(); l.forEach(e -> { JsonObject o = e.getAsJsonObject();
                if (!relayed.containsKey(s(o, "id")) || n(relayed.get(s(o, "id")), "version") < n(o, "version")) out.add(obj("order_id", s(o, "id"), "version", n(o, "version"))); }); return out; };
        post("orderpin/delivery/v1/dralarel/order/list/push", r -> { JsonArray l = arr(JsonParser.parseString(r.str("origin_data")).getAsJsonObject(), "orders");
            l.forEach(e -> relayedLists.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject())); return obj("next_page", "", "req_order_list", stale.apply(l)); });
        post("orderpin/delivery/v1/dralarel/order/update_list/query", r -> { JsonArray l = new JsonArray(); relayedLists.values().forEach(l::add); return obj("order_id_list", stale.apply(l)); });
        post("orderpin/delivery/v1/dralarel/order/detail/push", r -> { JsonObject d = r.body.deepCopy(); d.add("origin_data", JsonParser.parseString(r.str("origin_data")));
            relayed.put(r.str("platform_order_id"), d); return null; });
        get("orderpin/delivery/v1/dralarel/order/detail/push", r -> relayed.values());
        // online orders: a platform hands the shop an order (open) and reports it delivered or cancelled; the shop views, urges and cancels it
        open("POST", "o2oms/delivery/c/v1/order/push", r -> {
            JsonArray items = new JsonArray(); long total = 0;
            for (JsonElement e : priceItems(r.arr("dishes_items"), "", true)) {
                JsonObject i = e.getAsJsonObject(), f = i.getAsJsonObject("fare"); total += n(f, "total");
                items.add(obj("id", s(i, "id"), "spu_id", s(i, "spu_id"), "name", s(i, "spu_name"), "quantity", String.valueOf(n(i, "quantity")), "remark", s(i, "remark"),
                        "extra_option_list", new JsonArray(), "is_open_price", false, "fare", obj("currency", s(shop, "currency"), "item_total", n(f, "total"), "price", n(f, "sale_price"))));
            }
            JsonObject o = obj("order_id", id("onl"), "platform", r.str("platform"), "platform_name", r.str("platform"), "platform_order_id", r.str("platform_order_id"),
                    "meal_number", String.valueOf(seq % 1000), "delivery_method", r.str("delivery_method").isEmpty() ? "platform_delivery" : r.str("delivery_method"),
                    "status", "preparing", "is_urge", false, "remark", r.str("remark"), "customer", obj("name", r.str("customer_name"), "phone", r.str("customer_phone")),
                    "dishes_item_info", obj("items", items), "fare", obj("total_display", total, "currency", s(shop, "currency"), "tax", 0, "tips_amount", 0),
                    "times", obj("order_at", now()));
            onlineOrders.put(s(o, "order_id"), o);
            return obj("order_id", s(o, "order_id"));
        });
        H onlineOrder = r -> Optional.ofNullable(onlineOrders.get(r.str("order_id"))).orElseThrow(() -> new ApiError(12001, "order not found"));
        H closeOnline = r -> {
            JsonObject o = (JsonObject) onlineOrder.handle(r); String to = r.str("status").isEmpty() ? "cancelled" : r.str("status");
            if (s(o, "status").equals("cancelled") || s(o, "status").equals("completed") && r.user == null) throw new ApiError(12009, "order status abnormal: " + s(o, "status"));
            o.addProperty("status", to); o.getAsJsonObject("times").addProperty(to.equals("cancelled") ? "cancelled_at" : "delivered_at", now());
            if (to.equals("cancelled")) o.addProperty("cancel_by", r.user == null ? "platform" : "merchant");
            return null;
        };
        open("POST", "o2oms/delivery/c/v1/order/status", closeOnline);
        post("orderpin/delivery/b/v1/order/cancel", closeOnline);
        get("o2oms/delivery/v1/order/detail/{order_id}", onlineOrder);
        post("o2oms/delivery/v1/order/print", r -> printJob(r, "delivery", (JsonObject) onlineOrder.handle(r)));
        post("orderpin/delivery/v1/shop/shop_setting_query", r -> setting("online_order_entry"));
        post("orderpin/delivery/b/v1/order/urge", r -> {
            JsonObject o = (JsonObject) onlineOrder.handle(r);
            if (!s(o, "status").equals("preparing")) throw new ApiError(12009, "order status abnormal: " + s(o, "status"));
            o.addProperty("is_urge", true); return null;
        });
        post("o2oms/delivery/v1/order/history/list", r -> {
            Set<String> st = new HashSet<>(), src = new HashSet<>(); r.arr("status").forEach(e -> st.add(e.getAsString())); r.arr("source_list").forEach(e -> src.add(e.getAsString()));
            List<JsonObject> l = onlineOrders.values().stream().filter(o -> (st.isEmpty() || st.contains(s(o, "status"))) && (src.isEmpty() || src.contains(s(o, "platform")))
                    && (r.str("delivery_method").isEmpty() || r.str("delivery_method").equals(s(o, "delivery_method")))
                    && (r.str("keyword").isEmpty() || s(o, "meal_number").equals(r.str("keyword")) || s(o, "platform_order_id").contains(r.str("keyword"))))
                .map(o -> obj("order_id", s(o, "order_id"), "meal_number", s(o, "meal_number"), "is_urge", o.get("is_urge"), "status", s(o, "status"), "delivery_method", s(o, "delivery_method"),
                    "platform", s(o, "platform"), "amount_display", String.format(Locale.ROOT, "%.2f", n(o.getAsJsonObject("fare"), "total_display") / 100.0), "order_at", n(o.getAsJsonObject("times"), "order_at")))
                .sorted((a, b) -> Long.compare(n(b, "order_at"), n(a, "order_at"))).toList();
            return obj("anchor_id", "", "items", l);
        });
        post("orderpin/delivery/b/v1/delivery_setting/query", r -> settings.has("delivery_setting") ? setting("delivery_setting") : new JsonObject());
        post("orderpin/delivery/b/v1/delivery_setting/update", r -> {
            JsonObject d = settings.has("delivery_setting") ? setting("delivery_setting") : new JsonObject();
            r.body.entrySet().forEach(e -> d.add(e.getKey(), e.getValue())); settings.add("delivery_setting", d);
            return null;
        });
        post("orderpin/payment/b/v1/online_pay/records", r -> {
            List<JsonObject> l = new ArrayList<>();
            payments.forEach((k, p) -> { if (k.equals(s(p, "payment_id")) && s(p, "status").equals("PAID_FINISH"))
                l.add(obj("payment_id", k, "payment_amount", n(p, "amount"), "payment_at", n(p, "payment_at"), "refer_order_id", s(p, "order_id"))); });
            JsonObject pg = page(r, l); pg.addProperty("currency", s(shop, "currency"));
            return pg;
        });

        // shifts
        post("orderpin/merchant_operation/v1/shift/start", r -> {
            if (!shiftFeatureOn()) throw new ApiError(28004, "shift feature is off");
            if (ongoingShift(r, false) != null) throw new ApiError(28002, "a shift is already open");
            JsonObject sh = obj("shift_id", id("shift"), "shop_id", r.shopId(), "staff_id", s(r.user, "user_id"), "staff_name", s(r.user, "nickname"),
                    "start_cash", r.num("start_cash"), "start_time", now(), "end_time", 0, "status", "ongoing", "settled", false);
            shifts.add(sh);
            return obj("punch", r.flag("is_punch_in") ? obj("attendance_record_id", id("att"), "punch_record_id", id("punch"), "punch_result", "normal",
                    "punch_time", now(), "punch_type", "punch_in", "error_code", 0, "is_success", true) : JsonNull.INSTANCE);
        });
        post("orderpin/merchant_operation/v1/shift/end", r -> {
            JsonObject sh = r.str("shift_id").isEmpty() ? ongoingShift(r, false) : shifts.stream().filter(x -> s(x, "shift_id").equals(r.str("shift_id")) && s(x, "status").equals("ongoing")).findFirst().orElse(null);
            if (sh == null) throw new ApiError(28008, "shift is not open");
            sh.addProperty("actual_end_cash", r.num("actual_end_cash") > 0 ? r.num("actual_end_cash") : r.num("end_cash"));
            sh.addProperty("end_time", now()); sh.addProperty("status", "ended");
            return shiftView(sh);
        });
        post("orderpin/merchant_operation/v1/shift/on_going/query", r -> {
            List<JsonObject> l = shifts.stream().filter(x -> s(x, "status").equals("ongoing") && (r.flag("is_query_all_user_shift") || s(x, "staff_id").equals(s(r.user, "user_id")))).map(Backend::shiftView).toList();
            JsonObject v = l.isEmpty() ? new JsonObject() : l.get(0).deepCopy();
            v.add("shift_list", G.toJsonTree(l)); v.addProperty("have_on_going_shift", !l.isEmpty());
            v.add("items", G.toJsonTree(l.stream().map(x -> obj("id", s(x, "shift_id"), "creator", s(x, "staff_name"), "start_time", n(x, "start_time"), "end_time", n(x, "end_time"))).toList()));
            return v;
        });
        // the shop's staff accounts, and their roles (a role's id is its name)
        get("o2oms/user/v2/account/shop_accounts/{shop_id}", r -> obj("items", users.values().stream().filter(u -> arr(u, "shop_ids").contains(new JsonPrimitive(r.shopId())))
                .map(u -> obj("user_id", s(u, "user_id"), "username", s(u, "username"), "nickname", s(u, "nickname"))).toList()));
        post("sms/mpms/v1/user_role/list", r -> obj("items", users.values().stream().filter(u -> arr(u, "shop_ids").contains(new JsonPrimitive(r.shopId())))
                .map(u -> s(u, "role")).distinct().map(x -> obj("role_id", x, "role_name", x, "role_type", x)).toList()));
        get("orderpin/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}", r -> obj("items", users.values().stream()
                .filter(u -> arr(u, "shop_ids").contains(new JsonPrimitive(r.shopId())) && shifts.stream().anyMatch(x -> s(x, "status").equals("ongoing") && s(x, "staff_id").equals(s(u, "user_id"))))
                .map(u -> obj("user_id", s(u, "user_id"), "account", s(u, "username"), "nickname", s(u, "nickname"), "roles", List.of(obj("name", s(u, "role"), "role_type", s(u, "role"))))).toList()));
        post("orderpin/merchant_operation/v1/shift/ongoing/to_enter_tips", r -> {
            JsonObject sh = ongoingShift(r, false);
            return obj("is_all_employees_use_same_shift", setting("shift_setting").get("is_all_employees_use_same_shift"), "shift_id", s(sh, "shift_id"), "staff_id", s(sh, "staff_id"), "staff_name", s(sh, "staff_name"));
        });
        get("orderpin/merchant_operation/v1/shift/have_ongoing_shift/{shop_id}", r -> obj("have_on_going_shift", ongoingShift(r, true) != null, "shift_feature_status", s(setting("operate_setting"), "shift_feature_status")));
        post("orderpin/merchant_operation/v1/shift/his/query", r -> page(r, shifts.stream().filter(x -> s(x, "status").equals("ended")).map(Backend::shiftView).toList()));
        post("orderpin/merchant_operation/v1/shift/dishes_statistics", r -> { long[] p = period(r); return sold(p[0], p[1], false); });
        post("orderpin/merchant_operation/v1/shift/category_statistics", r -> { long[] p = period(r); return sold(p[0], p[1], true); });
        post("orderpin/merchant_operation/v1/shift/print", r -> printJob(r, "shift", shiftView(shifts.stream().filter(x -> s(x, "shift_id").equals(r.str("shift_id"))).findFirst()
                .orElseThrow(() -> new ApiError(28008, "shift not found")))));

        // settlement
        post("orderpin/merchant_operation/v1/shift_settlement/detail", r -> {
            if (!r.str("shift_settlement_id").isEmpty())
                return settlements.stream().filter(x -> s(x, "shift_settlement_id").equals(r.str("shift_settlement_id"))).findFirst().orElseThrow(() -> new ApiError(28010, "settlement not found"));
            return settlement("", shifts.stream().filter(x -> s(x, "status").equals("ended") && !x.get("settled").getAsBoolean()).toList(), r.user);
        });
        post("orderpin/merchant_operation/v1/shift_settlement/settle", r -> {
            if (shifts.stream().anyMatch(x -> s(x, "status").equals("ongoing"))) throw new ApiError(28009, "end the open shifts first");
            List<JsonObject> pending = shifts.stream().filter(x -> s(x, "status").equals("ended") && !x.get("settled").getAsBoolean()).toList();
            if (pending.isEmpty()) throw new ApiError(28011, "no shift to settle");
            JsonObject st = settlement(id("settle"), pending, r.user);
            pending.forEach(x -> x.addProperty("settled", true)); settlements.add(0, st);
            return obj("business_data_upload_record_id", s(st, "shift_settlement_id"), "business_data_file_url", "");
        });
        post("orderpin/merchant_operation/v1/shift_settlement/list", r -> page(r, settlements));
        post("orderpin/merchant_operation/v1/shift_settlement/sold_dishes/list", r -> {
            JsonObject st = settlements.stream().filter(x -> s(x, "shift_settlement_id").equals(r.str("shift_settlement_id"))).findFirst().orElse(null);
            JsonObject t = st == null ? null : st.getAsJsonObject("times");
            return st == null ? sold(0, Long.MAX_VALUE, false) : sold(n(t, "start_time"), n(t, "end_time") + 1, false);
        });
        post("orderpin/merchant_operation/v1/shift_settlement/print", r -> printJob(r, "settlement", settlements.stream()
                .filter(x -> s(x, "shift_settlement_id").equals(r.str("shift_settlement_id"))).findFirst().orElseThrow(() -> new ApiError(28010, "settlement not found"))));

        // card transactions waiting for the terminal's batch settlement
        H unsettled = r -> {
            List<JsonObject> l = unsettledOf(r);
            return obj("total", l.size(), "count", l.size(), "items", l, "device_items", byDevice(l).values(),
                    "paying_order_count", payments.values().stream().filter(p -> s(p, "status").equals("WAIT_PAY")).count());
        };
        post("orderpin/order/b/v4/checkout_record/un_settled_transaction/list", unsettled);
        post("orderpin/order/b/v4/checkout_record/un_settled_transaction/count", unsettled);
        // settlement history: the card transactions already settled in a batch, newest first
        post("orderpin/order/b/v1/checkout_record/settled_transaction/list", r -> page(r, checkoutsIn(0, Long.MAX_VALUE).stream()
                .filter(c -> !s(c, "pay_channel").equals("cash") && c.get("is_settled").getAsBoolean()).sorted((a, b) -> Long.compare(n(b, "create_at"), n(a, "create_at"))).toList()));
        // a bar tab holds the terminal's card on an order still open: the terminal's batch waits for it
        get("orderpin/order/b/v1/bar_tab/device_auth/check", r -> obj("is_exists", orders.values().stream().anyMatch(o -> o.status.equals("UNPAID")
                && o.checkouts.stream().anyMatch(c -> s(c, "pay_channel").equals("card") && s(c, "device_id").equals(r.str("device_id"))))));
        post("orderpin/order/b/v3/checkout_record/transaction_settle/settle", r -> {
            List<JsonObject> l = unsettledOf(r);
            JsonArray items = new JsonArray();
            byDevice(l).values().forEach(d -> items.add(obj("device_id", s(d, "device_id"), "name", s(d, "device_id"), "settle_amount", n(d, "amount"),
                    "settle_count", n(d, "count"), "settle_status", "success", "err_message", "")));
            l.forEach(c -> c.addProperty("is_settled", true));
            return obj("items", items);
        });

        // DeJaVoo (iPOSpays SPIn) batch: each listed terminal's unsettled card payments, tips included, are settled in one batch
        post("orderpin/order/b/v3/checkout_record/transaction_settle/ipos_pays/spin/update", r -> {
            Set<String> devs = new HashSet<>(); r.arr("device_id_list").forEach(e -> devs.add(e.getAsString()));
            List<JsonObject> l = checkoutsIn(0, Long.MAX_VALUE).stream().filter(c -> !c.get("is_settled").getAsBoolean() && (devs.isEmpty() || devs.contains(s(c, "device_id")))).toList();
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonObject c : l) {
                JsonObject d = m.computeIfAbsent(s(c, "device_id"), k -> obj("device_id", k, "name", k, "tpn", k, "settle_amount", 0, "settle_count", 0, "settle_status", "success", "err_message", ""));
                d.addProperty("settle_amount", n(d, "settle_amount") + n(c, "amount") + n(c, "tips")); d.addProperty("settle_count", n(d, "settle_count") + 1);
                c.addProperty("is_settled", true);
            }
            m.values().forEach(d -> batchRecords.add(0, obj("third_party_platform", "dejavoo", "third_party_method", r.flag("is_compel_settled") ? "compel" : "manual", "status", "success",
                    "amount", n(d, "settle_amount"), "quantity", n(d, "settle_count"), "device_id", s(d, "device_id"), "device_name", s(d, "name"), "create_at", now(), "remark", "", "settlement_method", "ipos_pays")));
            return obj("items", m.values());
        });

        // card terminals paired to the shop (third party terminals)
        post("orderpin/merchant_operation/device_manage/v1/third_party_terminal/list", r -> obj("items", terminals.stream()
                .filter(t -> (r.str("type").isEmpty() || s(t, "type").equals(r.str("type"))) && (r.str("terminal_id").isEmpty() || s(t, "terminal_id").equals(r.str("terminal_id")))).toList()));
        post("orderpin/merchant_operation/device_manage/v1/third_party_terminal/upsert", r -> {
            String tid = r.str("terminal_id").isEmpty() ? r.str("sn") : r.str("terminal_id");
            terminals.removeIf(t -> s(t, "terminal_id").equals(tid) && s(t, "type").equals(r.str("type")));
            JsonObject t = r.body.deepCopy(); t.addProperty("terminal_id", tid); t.addProperty("shop_id", r.shopId());
            terminals.add(t);
            return null;
        });
        post("orderpin/merchant_operation/device_manage/v1/third_party_terminal/delete", r -> {
            if (!terminals.removeIf(t -> s(t, "terminal_id").equals(r.str("terminal_id")) && s(t, "type").equals(r.str("type")))) throw new ApiError(10004, "terminal not found");
            return null;
        });

        // call waiter requests: made by a table (open), listed and handled by the staff
        open("POST", "o2oms/dishes_table/v2/call_waiter_record/create", r -> {
            if (!tables.containsKey(r.str("table_id"))) throw new ApiError(13001, "table not found");
            JsonObject c = obj("record_id", id("call"), "shop_id", s(shop, "shop_id"), "table_id", r.str("table_id"), "table_num", s(tables.get(r.str("table_id")), "table_num"),
                    "request_option", r.str("request_option"), "status", "unhandled", "create_at", now(), "update_at", now());
            callRecords.add(c);
            push(obj("biz_id", s(shop, "shop_id"), "msg_type", "OrderPin:FenveTix:New", "custom_data_type", 100002, "custom_data", c.toString()));
            return c;
        });
        post("o2oms/dishes_table/v2/call_waiter_record/list/query", r -> page(r, callRecords.stream()
                .filter(c -> r.str("status").isEmpty() || s(c, "status").equals(r.str("status"))).sorted((a, b) -> Long.compare(n(b, "create_at"), n(a, "create_at"))).toList()));
        get("o2oms/dishes_table/v2/call_waiter_record/query/{record_id}", r -> callRecords.stream().filter(c -> s(c, "record_id").equals(r.str("record_id"))).findFirst()
                .orElseThrow(() -> new ApiError(10004, "record not found")));
        H handle = r -> {
            Set<String> ids = new HashSet<>(); r.arr("record_ids").forEach(e -> ids.add(e.getAsString())); if (!r.str("record_id").isEmpty()) ids.add(r.str("record_id"));
            callRecords.stream().filter(c -> ids.contains(s(c, "record_id"))).forEach(c -> { c.addProperty("status", "handled"); c.addProperty("update_at", now()); });
            return null;
        };
        post("o2oms/dishes_table/v2/call_waiter_record/update", handle);
        post("o2oms/dishes_table/v2/call_waiter_record/batch_handle", handle);
        get("o2oms/merchant/v2/call_waiter_setting/{shop_id}", r -> setting("call_waiter_setting"));

        // cash drawer: open it, pay in / pay out (into the open shift's drawer), and the records
        post("orderpin/printer/v1/cloud_printer/open_box", r -> { printJob(r, "open_box", null); return cashOperation(r, "open"); });
        get("orderpin/merchant_operation/v1/cash_drawer_operation_setting/{shop_id}", r -> setting("cash_drawer_setting"));
        post("orderpin/merchant_operation/v1/cash_drawer_operation_setting/update", r -> { settings.add("cash_drawer_setting", r.body.deepCopy()); return null; });
        get("orderpin/merchant_operation/v1/merchant_user/query/{shop_id}", r -> obj("items", users.values().stream().map(Backend::userView).toList()));
        post("orderpin/merchant_operation/v1/cash_drawer/operate", r -> {
            String type = r.str("operation_type");
            if (!type.equals("pay_in") && !type.equals("pay_out") && !type.equals("open")) throw new ApiError(10001, "operation_type must be pay_in, pay_out or open");
            return cashOperation(r, type);
        });
        post("orderpin/merchant_operation/v1/cash_drawer/operation_record/query", r -> page(r, cashOperations.stream()
                .filter(o -> r.str("shift_id").isEmpty() || s(o, "shift_id").equals(r.str("shift_id"))).toList()));

        // tips entered after a card payment: they go onto the checkout and so into its batch
        post("orderpin/order/b/v3/checkout_record/un_enter_tips/list", r -> {
            List<JsonObject> l = checkoutsIn(0, Long.MAX_VALUE).stream().filter(c -> !s(c, "pay_channel").equals("cash") && !c.has("tips") && !c.get("is_settled").getAsBoolean()).toList();
            return obj("total", l.size(), "items", l);
        });
        // a shift's card payments with their tips; status "unentered": those without a tip yet
        post("orderpin/order/b/v3/shift/tips/list", r -> {
            List<JsonObject> all = new ArrayList<>();
            orders.values().forEach(o -> o.checkouts.stream().filter(c -> !s(c, "pay_channel").equals("cash") && s(c, "shift_id").equals(r.str("shift_id"))).forEach(c -> all.add(obj(
                    "checkout_record_id", s(c, "checkout_record_id"), "checkout_amount", n(c, "amount"), "checkout_time", n(c, "create_at"), "currency", s(shop, "currency"),
                    "is_entered_tips", c.has("tips"), "payment_method", s(c, "pay_sub_channel"), "is_settled", c.get("is_settled"), "table_num", o.tableNum(), "meal_number", o.pickUpCode,
                    "payment_info_list", List.of(obj("pay_channel", s(c, "pay_channel"))), "tips_details", !c.has("tips") ? JsonNull.INSTANCE
                            : obj("amount", n(c, "tips"), "payment_method", s(c, "tips_payment_method"), "is_settled", c.get("is_settled"))))));
            all.sort((a, b) -> Long.compare(n(b, "checkout_time"), n(a, "checkout_time")));
            List<JsonObject> unentered = all.stream().filter(x -> !x.get("is_entered_tips").getAsBoolean()).toList();
            JsonObject v = page(r, r.str("status").equals("unentered") ? unentered : all);
            v.addProperty("all_count", all.size()); v.addProperty("unentered_count", unentered.size());
            return v;
        });
        post("orderpin/order/b/v3/checkout_record/enter_tips/update", r -> {
            for (JsonElement e : r.arr("tips")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject c = checkoutsIn(0, Long.MAX_VALUE).stream().filter(x -> s(x, "checkout_record_id").equals(s(t, "checkout_record_id"))).findFirst()
                        .orElseThrow(() -> new ApiError(10004, "checkout record not found"));
                if (c.get("is_settled").getAsBoolean()) throw new ApiError(21020, "the payment is already settled");
                c.addProperty("tips", n(t, "amount")); c.addProperty("tips_payment_method", s(t, "payment_method"));
            }
            return null;
        });

        // PAX batch close done on the phone: the device's card payments are settled
        post("orderpin/order/b/v3/checkout_record/transaction_settle/pax/sale/update", r -> {
            for (JsonElement e : r.arr("items")) {
                JsonObject it = e.getAsJsonObject(); String dev = s(it, "device_id");
                List<JsonObject> l = checkoutsIn(0, Long.MAX_VALUE).stream().filter(c -> !c.get("is_settled").getAsBoolean() && s(c, "device_id").equals(dev)).toList();
                if (s(it, "transaction_status").equals("success")) l.forEach(c -> c.addProperty("is_settled", true));
                batchRecords.add(0, obj("third_party_platform", s(it, "pos_app"), "third_party_method", s(it, "batch_type"), "status", s(it, "transaction_status"),
                        "amount", l.stream().mapToLong(c -> n(c, "amount") + n(c, "tips")).sum(), "quantity", l.size(), "device_id", dev, "device_name", s(it, "device_name"),
                        "create_at", now(), "remark", s(it, "reason"), "settlement_method", s(it, "tms_type")));
            }
            return null;
        });

        post("orderpin/order/b/v1/checkout_record/third_party_settle_record/list", r -> page(r, batchRecords.stream()
                .filter(b -> (r.str("platform").isEmpty() || s(b, "third_party_platform").equals(r.str("platform"))) && (r.str("device_id").isEmpty() || s(b, "device_id").equals(r.str("device_id")))).toList()));

        // subscription plan of the shop
        post("sms/mpms/v1/shop_version/list", r -> obj("items", List.of(obj("shop_id", r.shopId().isEmpty() ? s(shop, "shop_id") : r.shopId(),
                "version_name", s(setting("shop_version"), "version"), "expire_at", s(setting("shop_version"), "expire_at"), "system_at", now(),
                "status", Long.parseLong(s(setting("shop_version"), "expire_at")) < now() ? "expired" : "normal"))));

        // printers and reports
        // a device's local printers: each upload replaces the list that device sent before
        post("orderpin/printer/v1/local_printer/print_task/update", r -> { printTasks.put(r.str("task_id"), r.body); return null; });
        post("orderpin/printer/v1/local_printer/printer_info/upload", r -> {
            uploadedPrinters.asList().removeIf(x -> s(x.getAsJsonObject(), "shop_id").equals(r.shopId()) && s(x.getAsJsonObject(), "device_model").equals(r.str("device_model")));
            for (JsonElement e : r.arr("printer_list")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("shop_id", r.shopId()); p.addProperty("device_model", r.str("device_model")); p.addProperty("device_brand", r.str("device_brand")); p.addProperty("source", "local");
                p.addProperty("auto_print_setting", r.str("auto_print_setting_origin_data"));
                uploadedPrinters.add(p);
            }
            return null;
        });
        post("orderpin/printer/v1/cloud_printer/list", r -> {
            JsonArray all = arr(shop, "cloud_printers").deepCopy(); all.addAll(uploadedPrinters);
            return obj("printers", all, "items", all, "total", all.size());
        });
        // local printing: the content of a receipt as the app reads it (its maps merged into one, lists kept; values are the
        // strings printed, money in units) and the template that lays it out; each dish's row values stand under replace_outer
        for (String p : List.of("orderpin/order/b/v3/printer/print_content/query", "orderpin/delivery/b/v1/order/print_content/query")) post(p, r -> {
            JsonObject d = r.str("order_id").isEmpty() ? new JsonObject() : order(r).detail();
            JsonObject info = obj("shop_id", s(shop, "shop_id"), "shop_name", s(shop, "name"), "receipt_type", r.str("receipt_type"), "print_condition", r.str("print_condition"),
                    "order_id", r.str("order_id"), "table_number", s(d.getAsJsonObject("table"), "table_num"), "total", String.format("%.2f", n(d.getAsJsonObject("fare"), "total") / 100.0));
            JsonArray dishes = new JsonArray(); // a food-back slip lists the return that extend_id names
            (r.str("receipt_type").equals("food_back") ? foodBacks.stream().filter(b -> s(b, "food_back_record_id").equals(r.str("extend_id"))).findFirst()
                    .map(b -> arr(b, "dishes_items")).orElse(new JsonArray()) : arr(d, "dishes_items")).forEach(e -> { JsonObject i = e.getAsJsonObject(); if (!s(i, "status").equals("CANCELLED")) dishes.add(obj("replace_outer", obj("name", s(i, "name"),
                    "quantity", String.valueOf(n(i, "quantity")), "price", String.format("%.2f", n(i.getAsJsonObject("fare"), "total") / 100.0)))); });
            return obj("receipt_info", info, "dishes_items", dishes);
        });
        post("orderpin/printer/v2/receipts_template/detail", r -> {
            JsonArray rows = new JsonArray();
            for (String[] l : new String[][]{{"#{shop_name}", "center"}, {"#{receipt_type} #{table_number}", "left"}, {"#{order_id}", "left"}}) rows.add(obj("id", "row_" + rows.size(), "type", "row",
                    "body", obj("status", "on", "type", "row", "columns", List.of(obj("content", l[0], "status", "on", "alignment", l[1])))));
            rows.add(obj("id", "dishes_info", "type", "table", "body", obj("status", "on", "type", "table", "data_key", "dishes_items", "body", List.of(obj("status", "on", "type", "row",
                    "data_key", "replace_outer", "columns", List.of(obj("content", "#{name}", "status", "on", "alignment", "left"), obj("content", "#{quantity}", "status", "on", "alignment", "center"),
                            obj("content", "#{price}", "status", "on", "alignment", "right")))))));
            rows.add(obj("id", "total", "type", "row", "body", obj("status", "on", "type", "row", "columns", List.of(obj("content", "Total", "status", "on", "alignment", "left"),
                    obj("content", "#{total}", "status", "on", "alignment", "right")))));
            rows.forEach(e -> e.getAsJsonObject().add("both_ends_extra_content", obj("split_line_above", 0, "blank_line_above", 0, "blank_line_below", 0, "split_line_below", 0)));
            return obj("template_type", r.str("template_type"), "template_setting", obj("print_modules", List.of(obj("status", "on", "display_body", rows))));
        });
        post("o2oms/dishes_order/v2/order/print", r -> printJob(r, "order", (r.str("order_id").isEmpty() ? null : order(r).detail())));
        post("orderpin/order/b/v1/kitchen_receipt/print/send", r -> printJob(r, "kitchen", order(r).detail()));
        for (String v : List.of("v1", "v2", "v3")) post("orderpin/report/" + v + "/report/print", r -> {
            JsonObject rep = summary(r.num("start_time"), r.num("end_time") > 0 ? r.num("end_time") : Long.MAX_VALUE);
            rep.add("report_types", r.arr("report_types"));
            rep.add("dishes", sold(r.num("start_time"), r.num("end_time") > 0 ? r.num("end_time") : Long.MAX_VALUE, false).get("items"));
            return printJob(r, "report", rep);
        });

        // report dashboard (api.ReportApi): figures computed from the orders and payments held here
        String rp = "orderpin/report/v1/";
        H setting = r -> { JsonObject c = setting("report_setting").deepCopy(); if (!c.has("cycle_time")) c.addProperty("cycle_time", "00:00"); return c; };
        get(rp + "report_setting/query", setting); post(rp + "report_setting/query", setting);
        get(rp + "report_push_config/multi/{shop_id}", r -> reportPush);
        get(rp + "report_push_config/{shop_id}", r -> obj("email", reportPush.has("email") ? s(reportPush, "email") : s(r.user, "email"), "language", s(reportPush, "language"), "shop_id", r.shopId()));
        post(rp + "report_push_config/update", r -> { JsonObject c = r.body.getAsJsonObject("config"); if (c != null) c.entrySet().forEach(e -> reportPush.add(e.getKey(), e.getValue())); return null; });
        for (String p : List.of("report/email/send", "attendance/email/send")) post(rp + p, r -> {
            if (reportEmails.stream().anyMatch(e -> s(e, "email").equals(r.str("email")) && n(e, "start_time") == r.num("start_time") && n(e, "end_time") == r.num("end_time")))
                throw new ApiError(24001, "a report of the same time range has been sent");
            JsonObject e = r.body.deepCopy(); e.addProperty("kind", p.split("/")[0]); e.addProperty("create_at", now()); reportEmails.add(e);
            System.out.println("report email " + e);
            return null;
        });
        H completed = r -> { long[] p = span(r); return inStoreCompleted(p[0], p[1]); };
        get(rp + "in_store/completed_order/summary", completed); post(rp + "in_store/completed_order/summary", completed);
        H ongoing = r -> { long[] p = span(r); List<Order> l = orders.values().stream().filter(o -> o.status.equals("UNPAID") && o.createAt >= p[0] && o.createAt < p[1]).toList();
            return obj("order_total", l.size(), "amount_total", l.stream().mapToLong(Order::total).sum()); };
        get(rp + "in_store/ongoing_order/summary", ongoing); post(rp + "in_store/ongoing_order/summary", ongoing);
        // the online orders that platforms handed the shop in the period: delivered ones are completed, preparing ones ongoing
        for (String p : List.of("online/completed_order/summary", "online/ongoing_order/summary")) {
            String status = p.startsWith("online/completed") ? "completed" : "preparing";
            H online = r -> { long[] t = span(r); List<JsonObject> l = onlineOrders.values().stream().filter(o -> s(o, "status").equals(status)
                    && n(o.getAsJsonObject("times"), "order_at") >= t[0] && n(o.getAsJsonObject("times"), "order_at") < t[1]).toList();
                return obj("order_total", l.size(), "amount_total", l.stream().mapToLong(o -> n(o.getAsJsonObject("fare"), "total_display")).sum()); };
            get(rp + p, online); post(rp + p, online);
        }
        get(rp + "in_store/order/detail", r -> {
            long[] p = span(r); Map<String, Long> byType = new TreeMap<>();
            List<Order> paid = ordersIn(p[0], p[1], o -> o.status.equals("PAID"));
            paid.forEach(o -> byType.merge(o.type, 1L, Long::sum));
            JsonArray types = new JsonArray(), dishes = new JsonArray();
            byType.forEach((k, v) -> types.add(obj("type", k, "count", v)));
            arr(sold(p[0], p[1], false), "items").forEach(e -> dishes.add(obj("name", s(e.getAsJsonObject(), "spu_name"), "amount", n(e.getAsJsonObject(), "amount"), "quantity", n(e.getAsJsonObject(), "quantity"))));
            return obj("order_total", paid.size(), "order_details", types, "dishes", dishes);
        });
        post(rp + "report/print_data", r -> { long[] p = span(r); JsonObject d = inStoreCompleted(p[0], p[1]); d.add("report_types", r.arr("report_types")); d.add("in_store_report", inStorePrint(d)); return d; });
        post(rp + "attendance/list", r -> {
            long[] p = span(r); Map<String, List<JsonObject>> byStaff = new LinkedHashMap<>();
            Set<String> staffIds = new HashSet<>(), roleIds = new HashSet<>(); r.arr("staff_ids").forEach(e -> staffIds.add(e.getAsString())); r.arr("role_ids").forEach(e -> roleIds.add(e.getAsString()));
            shifts.stream().filter(x -> n(x, "start_time") >= p[0] && n(x, "start_time") < p[1] && (staffIds.isEmpty() || staffIds.contains(s(x, "staff_id")))
                    && (roleIds.isEmpty() || users.values().stream().anyMatch(u -> s(u, "user_id").equals(s(x, "staff_id")) && roleIds.contains(s(u, "role"))))).forEach(x -> byStaff.computeIfAbsent(s(x, "staff_id"), k -> new ArrayList<>()).add(x));
            List<JsonObject> rows = new ArrayList<>();
            byStaff.forEach((staff, l) -> {
                List<JsonObject> ended = l.stream().filter(x -> n(x, "end_time") > 0).toList();
                double hours = ended.stream().mapToLong(x -> n(x, "end_time") - n(x, "start_time")).average().orElse(0) / 3_600_000d;
                JsonArray roles = new JsonArray(); users.values().stream().filter(u -> s(u, "user_id").equals(staff)).forEach(u -> roles.add(s(u, "role")));
                rows.add(obj("staff_name", s(l.get(0), "staff_name"), "attendance_times", l.size(), "average_working_hours", Math.round(hours * 100) / 100d,
                        "punch_abnormal", l.size() - ended.size(), "store_name", s(shop, "name"), "roles", roles));
            });
            return page(r, rows);
        });
    }

    /** A drawer operation (open, pay in, pay out) recorded against the shop's open shift, whose drawer pay in/out add to. */
    static Object cashOperation(Req r, String type) {
        JsonObject sh = ongoingShift(r, true);
        JsonObject op = obj("record_id", id("cash"), "shop_id", r.shopId(), "operation_type", type, "amount", r.num("amount"), "reason", r.str("reason"),
                "operator_id", s(r.user, "user_id"), "operator_name", s(r.user, "nickname"), "shift_id", sh == null ? "" : s(sh, "shift_id"), "create_at", now());
        cashOperations.add(op);
        if (sh != null && !type.equals("open")) sh.addProperty(type, n(sh, type) + r.num("amount"));
        return null;
    }

    /** A card payment of [amount] on the order, as payment/v1/offline_pay answers it once the card is taken. */
    static JsonObject offlinePaid(Req r, JsonObject p, Order o, long amount) {
        if (p != null && p.has("bill")) settle(o, p.getAsJsonObject("bill_request"), G.fromJson(p.get("bill"), long[].class));
        JsonObject c = pay(o, r, r.str("payment_channel").isEmpty() ? "card" : r.str("payment_channel"), r.str("payment_sub_channel"), amount, o.total() - o.paid());
        if (p != null) { c.addProperty("checkout_record_id", s(p, "checkout_record_id")); p.addProperty("status", "PAID_FINISH"); }
        JsonObject res = obj("amount", n(c, "amount"), "checkout_record_id", s(c, "checkout_record_id"), "currency", s(shop, "currency"),
                "external_channel", r.str("external_channel"), "external_payment_id", r.str("external_payment_id"), "is_order_closed", o.status.equals("PAID"),
                "is_bill_closed", true, "is_sync", true, "payment_channel", s(c, "pay_channel"), "payment_sub_channel", r.str("payment_sub_channel"),
                "payment_form", "offline", "payment_id", s(c, "payment_record_id"), "payment_record_id", s(c, "payment_record_id"), "payment_no", r.str("payment_no"),
                "payment_time", n(c, "create_at"), "payment_status", "PAID_FINISH", "status", "PAID_FINISH", "error_dishes_items", new JsonArray(),
                "failed_reason", "", "terminal_invoice_number", "", "reward_points", 0, "current_points", 0, "redeemed_points", 0,
                "order_paid_status", o.paidStatus(), "order_id", o.id);
        payments.put(s(c, "payment_record_id"), res);
        return res;
    }

    /** A cloud print job: needs a cloud printer online (27005 when none); kept so that a run can read what was printed. */
    static Object printJob(Req r, String kind, JsonObject content) {
        if (arr(shop, "cloud_printers").isEmpty()) throw new ApiError(27005, "no cloud printer");
        JsonObject job = obj("job_id", id("print"), "kind", kind, "create_at", now(), "request", r.body, "content", content == null ? JsonNull.INSTANCE : content);
        printJobs.add(job);
        System.out.println("print job " + job);
        return content;
    }

    // ---------------------------------------------------------------- websocket (RFC 6455, text frames)
    static void websocket() throws IOException {
        ServerSocket ss = new ServerSocket(wsPort, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) try {
                Socket s = ss.accept();
                new Thread(() -> wsSession(s)).start();
            } catch (IOException e) { e.printStackTrace(); }
        });
        t.setDaemon(true); t.start();
    }
    static void wsSession(Socket s) {
        try (s) {
            InputStream raw = s.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = raw.read()) >= 0; ) head.append((char) c);
            String key = null;
            for (String line : head.toString().split("\r\n"))
                if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
            // A handshake with no Sec-WebSocket-Key header is dropped here by closing the socket
            // without any reply. RFC 6455 instead has the server answer a handshake that doesn't
            // match with an HTTP error status such as 400. This stub also never checks the
            // Upgrade, Connection or Sec-WebSocket-Version headers.
            if (key == null) return;
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            synchronized (sockets) { sockets.add(out); }
            // the channel of the shop that the socket was opened for (its shop_id)
            Matcher shopId = Pattern.compile("[?&]shop_id=([^& ]*)").matcher(head.toString().split("\r\n")[0]);
            frame(out, 0x1, obj("channel", shopId.find() ? shopId.group(1) : "").toString().getBytes(StandardCharsets.UTF_8));
            while (true) { // read client frames: answer pings, stop on close
                int b0 = raw.read(), b1 = raw.read();
                if (b0 < 0 || b1 < 0) break;
                long len = b1 & 0x7f;
                if (len == 126) len = (raw.read() << 8) | raw.read();
                else if (len == 127) { len = 0; for (int i = 0; i < 8; i++) len = (len << 8) | raw.read(); }
                // When a client frame has no mask bit, it is read as if masked with four zero
                // bytes, and the connection stays open. RFC 6455 requires a server to close the
                // connection when a client frame is unmasked.
                byte[] mask = (b1 & 0x80) != 0 ? raw.readNBytes(4) : new byte[4], payload = raw.readNBytes((int) len);
                for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                // Only the opcode is read here. The FIN and reserved bits are ignored, so each
                // part of a fragmented message is handled as a frame of its own. Text, binary and
                // continuation frames from the client are read and then dropped, and only close
                // and ping get an answer.
                int op = b0 & 0x0f;
                if (op == 0x8) { frame(out, 0x8, payload); break; }
                if (op == 0x9) frame(out, 0xA, payload);
            }
            synchronized (sockets) { sockets.remove(out); }
        } catch (Exception e) { System.out.println("websocket closed: " + e); }
    }
    static void frame(OutputStream out, int op, byte[] p) throws IOException {
        synchronized (out) {
            out.write(0x80 | op);
            if (p.length < 126) out.write(p.length);
            else if (p.length < 65536) { out.write(126); out.write(p.length >> 8); out.write(p.length & 0xff); }
            else { out.write(127); for (int i = 7; i >= 0; i--) out.write((int) ((long) p.length >> (8 * i)) & 0xff); }
            out.write(p); out.flush();
        }
    }
    static void push(JsonObject event) {
        System.out.println("ws event " + event);
        byte[] b = event.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (sockets) {
            sockets.removeIf(out -> { try { frame(out, 0x1, b); return false; } catch (IOException e) { return true; } });
        }
    }

    // ---------------------------------------------------------------- start
    public static void main(String[] args) throws Exception {
        port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "18080"));
        wsPort = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("backend.wsPort", String.valueOf(port + 1)));
        data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("backend.data", "stubs/backend/data.json")))).getAsJsonObject();
        shop = data.getAsJsonObject("shop"); settings = shop.getAsJsonObject("settings");
        arr(data, "users").forEach(e -> users.put(s(e.getAsJsonObject(), "username"), e.getAsJsonObject()));
        arr(data, "tables").forEach(e -> tables.put(s(e.getAsJsonObject(), "table_id"), e.getAsJsonObject()));
        for (JsonElement ce : arr(data, "categories"))
            for (JsonElement de : arr(ce.getAsJsonObject(), "dishes")) {
                JsonObject d = de.getAsJsonObject();
                d.addProperty("category_id", s(ce.getAsJsonObject(), "category_id")); d.addProperty("category_name", s(ce.getAsJsonObject(), "name"));
                for (JsonElement se : arr(d, "sku_list")) {
                    JsonObject sku = se.getAsJsonObject().deepCopy();
                    if (!sku.has("stock")) sku.addProperty("stock", -1);
                    skus.put(s(sku, "id"), sku); dishOfSku.put(s(sku, "id"), d);
                }
            }
        routes();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Backend::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        websocket();
        System.out.println("backend stand-in: http://127.0.0.1:" + port + "/  websocket: ws://127.0.0.1:" + wsPort + "/  (" + routes.size() + " routes)");
    }
}
