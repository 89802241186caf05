// Stand-in for the app's server, which is its maker's and can't be had here. It answers the app's
// JSON requests from data held in memory, loaded at start from stubs/server/seed.json, and serves
// stubs/server/placeholder.png for every image URL it hands out.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final String DIR = "stubs/server";
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    /** The data it serves, which a test may change between requests. */
    public final JSONObject db;
    private final byte[] placeholder;
    private final String base;
    /** The newest request body of each path, so a caller can see what the app sent. */
    public final Map<String, JSONObject> lastRequest = new ConcurrentHashMap<>();

    /** A request the server turns down, with the reason shown to the user. */
    private static class Refused extends Exception {
        Refused(String msg) {
            super(msg);
        }
    }

    /** Starts listening on loopback; port 0 picks a free one. */
    public StubServer(int port) throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8));
        placeholder = Files.readAllBytes(Paths.get(DIR, "placeholder.png"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening at " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/img/")) {
            body = placeholder;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            JSONObject answer;
            try {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject request = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                lastRequest.put(path, request);
                synchronized (this) {
                    answer = answer(path.substring(path.lastIndexOf('/') + 1), request);
                }
            } catch (Refused e) {
                answer = reply(0, e.getMessage(), "");
            } catch (JSONException | NumberFormatException e) {
                answer = reply(0, "请求格式错误: " + e.getMessage(), "");
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String name, JSONObject req) throws Refused, JSONException {
        need(req, "appId");
        List<JSONObject> out = new ArrayList<>();
        switch (name) {
            case "nearby":
                for (JSONObject r : nearest(rows("sell"), req)) {
                    out.add(sellItem(r, req));
                }
                return ok(page(out, req));
            case "nearbyInfo": {
                JSONObject r = one("sell", need(req, "sell_id"));
                r.put("look_num", r.optInt("look_num") + 1);
                return ok(sellItem(r, req).put("img", images(r.getJSONArray("img"))));
            }
            case "fishingPoleInfo": {
                JSONObject r = one("share", need(req, "share_id"));
                return ok(withUser(copy(r, "id", "title", "price", "create_time"), r, "nickname", "headimgurl")
                        .put("img", images(r.getJSONArray("img"))));
            }
            case "pinglun":
                insert("comments", new JSONObject().put("user_id", need(req, "user_id"))
                        .put("sell_id", need(req, "sell_id")).put("type", req.optString("type"))
                        .put("content", need(req, "content")).put("add_time", now()));
                return reply(1, "评论成功", "");
            case "fishingPolePing":
                for (JSONObject r : newest(rows("comments"))) {
                    if (r.optString("sell_id").equals(need(req, "share_id"))) {
                        out.add(withUser(copy(r, "id", "user_id", "add_time").put("contnet", r.optString("content")), r, "url")
                                .put("name", user(r.optString("user_id")).optString("nickname")));
                    }
                }
                return ok(page(out, req));
            case "probeList": {
                String type = need(req, "type");
                String user = req.optString("user_id");
                List<String> followed = new ArrayList<>();
                for (JSONObject f : rows("follows")) {
                    if (f.optString("user_id").equals(user)) {
                        followed.add(f.optString("follow_id"));
                    }
                }
                for (JSONObject r : newest(rows("probes"))) {
                    String author = r.optString("user_id");
                    if (type.equals("2") || (type.equals("1") && followed.contains(author)) || (type.equals("3") && author.equals(user))) {
                        int answers = 0;
                        for (JSONObject a : rows("answers")) {
                            answers += a.optString("probe_id").equals(r.optString("id")) ? 1 : 0;
                        }
                        out.add(withUser(copy(r, "id", "user_id", "content", "add_time"), r, "nickname")
                                .put("url", image(r.optString("url"))).put("answer_num", String.valueOf(answers)));
                    }
                }
                return ok(page(out, req));
            }
            case "probeAnswer": {
                String id = one("probes", need(req, "id")).optString("id");
                for (JSONObject r : rows("answers")) {
                    if (r.optString("probe_id").equals(id)) {
                        out.add(withUser(copy(r, "id", "user_id", "content", "create_time"), r, "nickname", "url"));
                    }
                }
                return ok(page(out, req));
            }
            case "addProbe":
                insert("probes", new JSONObject().put("user_id", need(req, "user_id"))
                        .put("content", need(req, "content")).put("add_time", now()).put("url", ""));
                return reply(1, "提问成功", "");
            case "aquaculturelist": {
                String type = need(req, "type_id");
                JSONArray banners = new JSONArray();
                for (JSONObject r : rows("banners")) {
                    if (r.optString("type_id").equals(type)) {
                        String link = r.optString("link");
                        banners.put(copy(r, "id").put("banner", image(r.optString("banner"))).put("link", image(link)));
                    }
                }
                JSONArray recommend = new JSONArray();
                for (JSONObject r : nearest(rows("bases"), req)) {
                    if (r.optString("type_id").equals(type) && r.optString("recommend").equals("1")) {
                        recommend.put(base(r, req));
                    }
                }
                return ok(new JSONObject().put("type", banners).put("recommend", recommend));
            }
            case "aquaculture": {
                String type = need(req, "type_id");
                for (JSONObject r : nearest(rows("bases"), req)) {
                    if (r.optString("type_id").equals(type) && r.optString("shangjianame").contains(req.optString("keyword"))) {
                        out.add(base(r, req));
                    }
                }
                return ok(page(out, req));
            }
            case "aquacultureInfo":
                return ok(base(one("bases", need(req, "id")), req));
            case "transport":
                for (JSONObject r : rows("drivers")) {
                    out.add(driver(r));
                }
                return ok(page(out, req));
            case "findDriver":
                for (JSONObject r : newest(rows("cargo"))) {
                    if (req.optString("user_id").isEmpty() || r.optString("user_id").equals(req.optString("user_id"))) {
                        out.add(copy(r, "id", "user_id", "loading", "unload", "pinlei", "loadage", "car_require",
                                "add_time", "price", "name", "phone", "time"));
                    }
                }
                return ok(page(out, req));
            case "addFindDriver": {
                JSONObject row = new JSONObject().put("add_time", now());
                for (String key : new String[]{"user_id", "loading", "unload", "pinlei", "loadage", "car_require", "price", "time", "name", "phone"}) {
                    row.put(key, need(req, key));
                }
                insert("cargo", row);
                return reply(1, "发布成功", "");
            }
            case "linkDriver":
                insert("links", new JSONObject().put("user_id", need(req, "user_id"))
                        .put("driver_id", one("drivers", need(req, "driver_id")).optString("id")).put("type", req.optString("type")));
                return reply(1, "已联系司机", "");
            case "linkDriverList": {
                String user = need(req, "user_id");
                List<String> seen = new ArrayList<>();
                for (JSONObject r : newest(rows("links"))) {
                    if (r.optString("user_id").equals(user) && !seen.contains(r.optString("driver_id"))) {
                        seen.add(r.optString("driver_id"));
                        out.add(driver(find("drivers", r.optString("driver_id"))));
                    }
                }
                return ok(page(out, req));
            }
            case "menuList": {
                String shop = one("bases", need(req, "shangjia_id")).optString("id");
                boolean recommended = need(req, "type").equals("1");
                for (JSONObject r : rows("dishes")) {
                    if (r.optString("shangjia_id").equals(shop) && (!recommended || r.optString("recommend").equals("1"))) {
                        boolean zan = r.getJSONArray("zan").toString().contains("\"" + req.optString("user_id") + "\"");
                        out.add(copy(r, "id", "name", "price", "count").put("url", image(r.optString("url"))).put("is_zan", zan ? "1" : "0"));
                    }
                }
                return ok(new JSONArray(out));
            }
            case "agencyList": {
                String type = need(req, "type");
                String user = req.optString("user_id");
                for (JSONObject r : newest(rows("errands"))) {
                    if (type.equals("1") || (type.equals("2") && r.optString("taker_id").equals(user))
                            || (type.equals("3") && r.optString("user_id").equals(user))) {
                        JSONObject taker = user(r.optString("taker_id"));
                        out.add(copy(r, "id", "buy_goods", "buy_address", "shou_address", "conduct_time", "tip_price", "order_id", "status")
                                .put("name", taker.optString("name")).put("phone", taker.optString("phone")));
                    }
                }
                return ok(page(out, req));
            }
            case "addAgency": {
                JSONObject row = new JSONObject().put("taker_id", "").put("status", "1");
                for (String key : new String[]{"user_id", "buy_goods", "buy_address", "shou_address", "conduct_time", "tip_price"}) {
                    row.put(key, need(req, key));
                }
                row = insert("errands", row);
                row.put("order_id", String.format(Locale.US, "DB%04d", row.getInt("id")));
                return reply(1, "发布成功", "");
            }
            case "shareList":
                for (JSONObject r : newest(rows("share"))) {
                    out.add(withUser(copy(r, "id", "title", "create_time", "user_id"), r, "nickname", "headimgurl")
                            .put("img", images(r.getJSONArray("img"))));
                }
                return ok(page(out, req));
            case "addShare":
                insert("share", new JSONObject().put("user_id", need(req, "user_id")).put("type", need(req, "type"))
                        .put("title", need(req, "title")).put("price", "").put("create_time", now()).put("img", new JSONArray()));
                return reply(1, "分享成功", "");
            case "publishSupplyList": {
                String type = need(req, "type");
                for (JSONObject r : newest(rows("supply"))) {
                    if (r.optString("type").equals(type)) {
                        out.add(withUser(copy(r, "id", "user_id", "purchasing_id", "title", "shop_num", "purchase", "address",
                                "expect_address", "supplier_time", "content", "create_time"), r, "nickname", "headimgurl")
                                .put("logo", image(r.optString("logo"))));
                    }
                }
                return ok(page(out, req));
            }
            case "addPublishSupply": {
                JSONObject row = new JSONObject().put("logo", "").put("create_time", now());
                for (String key : new String[]{"user_id", "type", "title", "shop_num", "purchase", "address", "content"}) {
                    row.put(key, need(req, key));
                }
                insert("supply", row);
                return reply(1, "发布成功", "");
            }
            default:
                throw new Refused("未知请求: " + name);
        }
    }

    private JSONObject sellItem(JSONObject r, JSONObject req) throws JSONException {
        return withUser(copy(r, "id", "name", "price", "unit", "add_time", "look_num"), r, "nickname", "user_url")
                .put("logo", image(r.optString("logo"))).put("distance", distance(req, r));
    }

    private JSONObject base(JSONObject r, JSONObject req) throws JSONException {
        return copy(r, "id", "shangjianame", "address").put("logo", image(r.optString("logo")))
                .put("shangjia_fen", r.getDouble("shangjia_fen")).put("distance", distance(req, r));
    }

    private static JSONObject driver(JSONObject r) throws JSONException {
        return copy(r, "id", "name", "linkphone", "car_license", "car_type", "car_long", "address");
    }

    /** Adds the row's author under the keys asked for: nickname, or the avatar as headimgurl, url or user_url. */
    private JSONObject withUser(JSONObject out, JSONObject row, String... keys) throws JSONException {
        JSONObject user = user(row.optString("user_id"));
        for (String key : keys) {
            boolean avatar = key.equals("headimgurl") || key.endsWith("url");
            out.put(key, avatar ? image(user.optString("headimgurl")) : user.optString(key));
        }
        return out;
    }

    private JSONObject user(String id) throws JSONException {
        JSONObject user = find("users", id);
        return user == null ? new JSONObject() : user;
    }

    private List<JSONObject> rows(String table) throws JSONException {
        JSONArray array = db.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String table, String id) throws JSONException {
        for (JSONObject r : rows(table)) {
            if (r.optString("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private JSONObject one(String table, String id) throws Refused, JSONException {
        JSONObject r = find(table, id);
        if (r == null) {
            throw new Refused("记录不存在: " + table + " " + id);
        }
        return r;
    }

    /** Appends the row to the table under the next free id. */
    private JSONObject insert(String table, JSONObject row) throws JSONException {
        int max = 0;
        for (JSONObject r : rows(table)) {
            max = Math.max(max, r.optInt("id"));
        }
        db.getJSONArray(table).put(row.put("id", String.valueOf(max + 1)));
        return row;
    }

    private static String need(JSONObject req, String key) throws Refused {
        String value = req.optString(key).trim();
        if (value.isEmpty()) {
            throw new Refused(key + " 不能为空");
        }
        return value;
    }

    private static JSONObject copy(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, row.optString(key));
        }
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static List<JSONObject> nearest(List<JSONObject> rows, JSONObject req) {
        if (!Double.isNaN(km(req, new JSONObject()))) {
            rows.sort(Comparator.comparingDouble(r -> km(req, r)));
        }
        return rows;
    }

    /** Kilometres from the request's position to the row's; NaN when the request has none. */
    private static double km(JSONObject req, JSONObject row) {
        String lng = req.optString("longitude");
        String lat = req.optString("latitude");
        if (lng.isEmpty() || lat.isEmpty()) {
            return Double.NaN;
        }
        double lat1 = Math.toRadians(Double.parseDouble(lat));
        double lat2 = Math.toRadians(row.optDouble("lat", 0));
        double dLng = Math.toRadians(row.optDouble("lng", 0) - Double.parseDouble(lng));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String distance(JSONObject req, JSONObject row) {
        double km = km(req, row);
        return Double.isNaN(km) ? "" : String.format(Locale.US, "%.1fkm", km);
    }

    private JSONArray page(List<JSONObject> rows, JSONObject req) {
        String text = req.optString("page");
        int page = text.isEmpty() ? 1 : Integer.parseInt(text);
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
    }

    private String image(String path) {
        return path.isEmpty() ? "" : base + path;
    }

    private JSONArray images(JSONArray paths) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < paths.length(); i++) {
            out.put(image(paths.optString(i)));
        }
        return out;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static JSONObject ok(Object data) throws JSONException {
        return reply(1, "成功", data);
    }

    private static JSONObject reply(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
