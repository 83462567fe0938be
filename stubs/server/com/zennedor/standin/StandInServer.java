/*
 * Stand-in backend for the fhouse app: a small working replacement of the app's own HTTP API, which can't be had here.
 * It answers every endpoint the app calls (HttpService, and IHttpService's update check and file download) under
 * baseUrl() = http://127.0.0.1:PORT/house/, computing each answer from the request and its in-memory state: users,
 * tokens, SMS codes, houses, collections, reports (报备), messages, bills, balance, withdrawals, certification,
 * feedback, security password and uploaded files. The state is seeded from seed.json beside this file ("@/" there
 * stands for this server's address). It also stores the object uploads of the Aliyun OSS SDK (PUT /bucket/key, the
 * STS answer points the SDK at this server) and serves them back by GET, serves placeholder PNGs for /img/NAME and
 * the update apk. Only the JDK HTTP server and Gson are used; it listens on a free loopback port.
 */
package com.zennedor.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer {
    public static final String BUCKET = "example-bucket";
    private static final String SEED = "/stubs/server/com/zennedor/standin/seed.json";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static StandInServer instance;

    private final HttpServer server;
    private final int port;
    private final Random random = new Random();
    private JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();      // token -> user id
    private final Map<String, String> stamps = new HashMap<>();      // phone -> issued timestamp
    private final Map<String, String> codes = new HashMap<>();       // phone -> last SMS code
    private final Map<String, byte[]> files = new HashMap<>();       // "bucket/key" -> uploaded bytes
    private int seq;
    private int latestCode;
    private String latestName, latestLog;

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server failed to start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        reset();
        // The dispatcher thread takes the daemon flag of the thread that starts it, so the server never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.out.println("[stand-in] listening at " + baseUrl());
    }

    public synchronized void stop() {
        server.stop(0);
        synchronized (StandInServer.class) { instance = null; }
    }

    public String baseUrl() { return "http://127.0.0.1:" + port + "/house/"; }

    public String hostUrl() { return "http://127.0.0.1:" + port + "/"; }

    /** Reloads the seed data and forgets tokens, codes, uploads and the release set by tests. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir") + SEED)), StandardCharsets.UTF_8);
            db = JsonParser.parseString(text.replace("@/", hostUrl())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed data not readable", e);
        }
        tokens.clear(); stamps.clear(); codes.clear(); files.clear();
        seq = 1000;
        JsonObject release = db.getAsJsonObject("release");
        setLatestVersion(release.get("versionCode").getAsInt(), s(release, "versionName"), s(release, "updateLog"));
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** The newest release the update check answers; the apk it names is served at hostUrl()+"house/apk/fhouse-NAME.apk". */
    public synchronized void setLatestVersion(int versionCode, String versionName, String updateLog) {
        latestCode = versionCode; latestName = versionName; latestLog = updateLog;
    }

    /** Logs the phone in as the app would (creating a plain user for a new phone) and returns the fresh token. */
    public synchronized String login(String phone) {
        JsonObject u = userByPhone(phone, true);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.values().removeIf(id -> id.equals(s(u, "id")));
        tokens.put(token, s(u, "id"));
        return token;
    }

    /** Makes every token invalid: the next call that needs a user answers 401. */
    public synchronized void expireTokens() { tokens.clear(); }

    /** The live state (tables: users, houses, reports, bills, withdrawals, messages, notices, collections, feedbacks, ...). */
    public JsonObject state() { return db; }

    /** The live user record of a phone, or null. */
    public synchronized JsonObject user(String phone) { return userByPhone(phone, false); }

    /** The bytes uploaded under an object key (as the OSS SDK sent it), or null. */
    public synchronized byte[] uploaded(String objectKey) { return files.get(BUCKET + "/" + objectKey); }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            if (path.startsWith("/house/apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", ("PK stand-in apk " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/house/share/index.html")) {
                send(ex, 200, "text/html; charset=utf-8", LOAN_PAGE.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/house/")) {
                api(ex, path.substring(7), body);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (method.equals("PUT") && path.length() > 1) {
                files.put(path.substring(1), body);
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
                send(ex, 200, null, new byte[0]);
            } else if (files.containsKey(path.substring(1))) {
                send(ex, 200, "application/octet-stream", files.get(path.substring(1)));
            } else {
                // A missing object gets a plain-text 404 here, while OSS answers a missing object
                // with an XML error body whose code is NoSuchKey.
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private void json(HttpExchange ex, int status, JsonElement answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static final List<String> NEED_USER = Arrays.asList("userApi/auth/", "userApi/checkSecurityPwd", "userApi/updateSecurityPwd",
            "userCollectionApi/", "houseApplyLogApi/", "messageApi/", "withdrawalApi/", "userAuthApi/", "feedbackApi/", "commonsApi/");

    private void api(HttpExchange ex, String route, byte[] body) throws Exception {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
        String token = ex.getRequestHeaders().getFirst("token");
        JsonObject user = token == null ? null : find("users", tokens.get(token));
        for (String prefix : NEED_USER) {
            if (route.startsWith(prefix) && user == null) {
                json(ex, 401, envelope(401, "登录已失效，请重新登录", null));
                return;
            }
        }
        JsonElement answer = route(route, p, user, token);
        if (answer == null) json(ex, 404, envelope(404, "接口不存在", null));
        else json(ex, 200, answer);
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement route(String route, Map<String, String> p, JsonObject user, String token) throws Exception {
        switch (route) {
            case "userApi/getCurSysTimestamp": {
                String ts = String.valueOf(System.currentTimeMillis());
                stamps.put(p.getOrDefault("phone", ""), ts);
                return ok("获取成功", str(ts));
            }
            case "userApi/getMsgCode": {
                String phone = p.getOrDefault("account", "");
                if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                // The two screens sign with different salts, so only a timestamp issued for the phone and a signature are required.
                if (!stamps.containsKey(phone) || p.getOrDefault("secret", "").isEmpty()) return fail("请求已失效，请重新获取验证码");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[stand-in] SMS code for " + phone + ": " + code);
                return ok("验证码已发送", JsonNull.INSTANCE);
            }
            case "userApi/login": {
                String phone = p.getOrDefault("account", "");
                if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
                if (!p.getOrDefault("msgCode", "").equals(codes.get(phone))) return fail("验证码错误");
                String fresh = login(phone);
                return ok("登录成功", userBean(userByPhone(phone, false), fresh));
            }
            case "userApi/auth/findUserInfo":
                return ok("获取成功", userBean(user, token));
            case "userApi/auth/updateUserBaseInfo": {
                String nickname = p.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty()) return fail("请输入昵称");
                user.addProperty("nickname", nickname);
                if (!p.getOrDefault("headImg", "").isEmpty()) user.addProperty("headImg", p.get("headImg"));
                return ok("修改成功", JsonNull.INSTANCE);
            }
            case "userApi/checkSecurityPwd": {
                String pwd = s(user, "securityPassword");
                return ok("校验完成", obj("state", pwd.isEmpty() ? 0 : pwd.equals(p.get("securityPassword")) ? 1 : 2));
            }
            case "userApi/updateSecurityPwd": {
                String phone = p.getOrDefault("account", "");
                if (!phone.equals(s(user, "account"))) return fail("手机号与当前账号不一致");
                if (!p.getOrDefault("msgCode", "").equals(codes.get(phone))) return fail("验证码错误");
                if (p.getOrDefault("securityPassword", "").isEmpty()) return fail("请输入密码");
                user.addProperty("securityPassword", p.get("securityPassword"));
                return ok("设置成功", JsonNull.INSTANCE);
            }
            case "userApi/auth/getUserMyFlowLog": {
                List<String> types = ids(p.get("objType"));
                List<JsonObject> list = mine("bills", user);
                list.removeIf(b -> !types.isEmpty() && !types.contains(s(b, "objType")));
                return ok("获取成功", page(newestFirst(list), p));
            }
            case "userApi/auth/getMyDownUserList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject u : rows("users")) {
                    if (s(u, "parentId").equals(s(user, "id"))) list.add(userBean(u, null));
                }
                return ok("获取成功", page(newestFirst(list), p));
            }
            case "adApi/getAd":
                return ok("获取成功", db.get("ad"));
            case "homeApi/findHome": {
                JsonArray cities = new JsonArray();
                for (JsonObject c : rows("cities")) cities.add(pick(c, "id", "name"));
                String cityId = p.getOrDefault("regionOptId", "");
                if (cityId.isEmpty()) cityId = s(rows("cities").get(0), "id");
                JsonArray houses = new JsonArray();
                for (JsonObject h : rows("houses")) {
                    if (s(h, "cityId").equals(cityId) && h.get("recommend").getAsBoolean()) houses.add(card(h, user));
                }
                return ok("获取成功", obj("bannerList", db.get("banners"), "houseApiVOList", houses, "regionOptList", cities,
                        "houseTypeList", db.get("categories")));
            }
            case "regionOptApi/getRegionOptList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : rows("cities")) list.add(pick(c, "id", "name"));
                return ok("获取成功", page(list, p));
            }
            case "commonApi/getRegionOptTreeList": {
                JsonArray tree = new JsonArray();
                JsonObject city = find("cities", p.get("cityId"));
                if (city != null) tree.add(city);
                return ok("获取成功", tree);
            }
            case "commonApi/getRentList":
                return ok("获取成功", db.get("priceRanges"));
            case "commonApi/getScreenList":
                return ok("获取成功", db.get("screens"));
            case "commonApi/getHotSearchList": {
                JsonArray tags = new JsonArray();
                for (JsonObject t : rows("hotTags")) {
                    if (s(t, "cityId").isEmpty() || s(t, "cityId").equals(p.get("cityId"))) tags.add(pick(t, "tag"));
                }
                return ok("获取成功", tags);
            }
            case "commonApi/getCodeList": {
                JsonArray list = new JsonArray();
                String key = p.getOrDefault("type", "");
                if (db.getAsJsonObject("codes").has(key)) list.add(obj("codeKey", key, "codeValue", db.getAsJsonObject("codes").get(key)));
                return ok("获取成功", list);
            }
            case "commonApi/checkUpdate":
                return updateInfo(p);
            case "houseApi/getHouseListResult":
                return ok("获取成功", page(houseList(p, user), p));
            case "houseApi/getHouseDetail": {
                JsonObject h = find("houses", p.get("id"));
                if (h == null) return fail("房源不存在");
                JsonObject detail = card(h, user);
                JsonArray nearby = new JsonArray();
                for (JsonElement id : h.getAsJsonArray("nearby")) {
                    JsonObject n = find("houses", id.getAsString());
                    if (n != null) nearby.add(card(n, user));
                }
                detail.add("houseApiVOList", nearby);
                detail.addProperty("distance", distance(h, p));
                return ok("获取成功", detail);
            }
            case "userCollectionApi/changeUserCollection": {
                String houseId = p.getOrDefault("objId", "");
                for (JsonObject c : rows("collections")) {
                    if (s(c, "userId").equals(s(user, "id")) && s(c, "houseId").equals(houseId)) {
                        remove("collections", c);
                        return ok("已取消收藏", str("0"));
                    }
                }
                if (find("houses", houseId) == null) return fail("房源不存在");
                db.getAsJsonArray("collections").add(obj("userId", s(user, "id"), "houseId", houseId, "createTime", now()));
                return ok("收藏成功", str("1"));
            }
            case "userCollectionApi/getCollectionHouseList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : newestFirst(mine("collections", user))) {
                    JsonObject h = find("houses", s(c, "houseId"));
                    if (h != null) list.add(card(h, user));
                }
                return ok("获取成功", page(list, p));
            }
            case "houseApplyLogApi/saveHouseApplyLog":
                return saveReport(p, user);
            case "houseApplyLogApi/getHouseApplyLogList": {
                List<String> states = ids(p.get("states"));
                String content = p.getOrDefault("content", "");
                List<JsonObject> list = mine("reports", user);
                list.removeIf(r -> !states.isEmpty() && !states.contains("0") && !states.contains(s(r, "state")));
                list.removeIf(r -> !content.isEmpty() && !(s(r, "name").contains(content) || s(r, "phone").contains(content)
                        || s(r, "houseName").contains(content)));
                return ok("获取成功", page(newestFirst(list), p));
            }
            case "houseApplyLogApi/getHouseApplyLogDetail": {
                JsonObject r = find("reports", p.get("id"));
                if (r == null || !s(r, "userId").equals(s(user, "id"))) return fail("报备记录不存在");
                return ok("获取成功", r);
            }
            case "messageApi/getMessageTypeList": {
                int notices = 0, messages = 0;
                for (JsonObject n : rows("notices")) if (!readBy(n, user)) notices++;
                for (JsonObject m : mine("messages", user)) if (!m.get("read").getAsBoolean()) messages++;
                return ok("获取成功", obj("noticeNum", notices, "messageNum", messages));
            }
            case "messageApi/getMessageList": {
                JsonObject answer = page(newestFirst(mine("messages", user)), p);
                for (JsonElement m : answer.getAsJsonArray("list")) find("messages", s(m.getAsJsonObject(), "id")).addProperty("read", true);
                return ok("获取成功", answer);
            }
            case "noticeApi/getNoticeListResult": {
                JsonObject answer = page(newestFirst(rows("notices")), p);
                for (JsonElement n : answer.getAsJsonArray("list")) markRead(find("notices", s(n.getAsJsonObject(), "id")), user);
                return ok("获取成功", answer);
            }
            case "noticeApi/getNoticeDetail": {
                JsonObject n = find("notices", p.get("id"));
                if (n == null) return fail("公告不存在");
                markRead(n, user);
                return ok("获取成功", n);
            }
            case "homeTipsApi/getHomeTipsList":
                return ok("获取成功", page(newestFirst(rows("tips")), p));
            case "withdrawalApi/saveWithdrawal":
                return saveWithdrawal(p, user);
            case "withdrawalApi/getWithdrawalDetail": {
                JsonObject w = find("withdrawals", p.get("id"));
                if (w == null || !s(w, "userId").equals(s(user, "id"))) return fail("提现记录不存在");
                return ok("获取成功", w);
            }
            case "userAuthApi/getUserAuth":
                return ok("获取成功", user.get("auth"));
            case "userAuthApi/saveUserAuth":
                return saveAuth(p, user);
            case "feedbackApi/saveFeedback": {
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) return fail("请填写反馈内容");
                db.getAsJsonArray("feedbacks").add(obj("id", nextId("f"), "userId", s(user, "id"), "content", content,
                        "imgs", p.getOrDefault("imgs", ""), "createTime", now()));
                message(user, 2, "", "感谢您的反馈，我们会尽快处理");
                return ok("提交成功，感谢您的反馈", JsonNull.INSTANCE);
            }
            case "commonsApi/getSTSInfo":
                // The endpoint has its scheme: the OSS SDK prefixes a bare endpoint with https:// and refuses https with an IP host.
                return ok("获取成功", obj("accessKeyId", "STS.standin", "accessKeySecret", "standin-secret",
                        "securityToken", UUID.randomUUID().toString(), "expiration", LocalDateTime.now().plusHours(1).format(TIME),
                        "bucket", BUCKET, "endpoint", "http://127.0.0.1:" + port));
            default:
                return null;
        }
    }

    private List<JsonObject> houseList(Map<String, String> p, JsonObject user) {
        List<String> screens = ids(p.get("houseScreenIds"));
        String name = p.getOrDefault("name", "").trim();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : rows("houses")) {
            if (!hit(p, "regionOptId", h, "cityId") || !hit(p, "houseTypeUpIds", h, "houseTypeUpId") || !hit(p, "houseTypeIds", h, "houseTypeId")
                    || !hit(p, "regionOptIdArea", h, "regionId") || !hit(p, "regionOptIdAreaStreets", h, "streetId")
                    || !hit(p, "regionOptIdMetroOnline", h, "metroIds") || !hit(p, "regionOptIdMetroDepots", h, "stationIds")) continue;
            if (!p.getOrDefault("minPrice", "").isEmpty() && num(h, "priceTotalMax") < Double.parseDouble(p.get("minPrice"))) continue;
            if (!p.getOrDefault("maxPrice", "").isEmpty() && num(h, "priceTotalMin") > Double.parseDouble(p.get("maxPrice"))) continue;
            boolean screened = true;
            for (JsonObject group : rows("screens")) {          // every group with a pick must match one of its picks
                List<String> picked = new ArrayList<>();
                for (JsonElement son : group.getAsJsonArray("sonEntityList")) {
                    String id = s(son.getAsJsonObject(), "id");
                    if (screens.contains(id)) picked.add(id);
                }
                if (!picked.isEmpty() && picked.stream().noneMatch(strings(h.get("screenIds"))::contains)) screened = false;
            }
            if (!screened) continue;
            if (!name.isEmpty() && !(s(h, "name") + "," + s(h, "moreTags") + "," + s(h, "regionName") + "," + s(h, "streetName")
                    + "," + s(h, "address")).contains(name)) continue;
            list.add(h);
        }
        switch (p.getOrDefault("orderBy", "")) {
            case "2": list.sort(Comparator.comparingDouble((JsonObject h) -> num(h, "priceTotalMin")).reversed()); break;
            case "3": list.sort(Comparator.comparingDouble((JsonObject h) -> num(h, "priceTotalMin"))); break;
            case "8": list.sort(Comparator.comparing((JsonObject h) -> s(h, "opening"))); break;
            case "9": list.sort(Comparator.comparing((JsonObject h) -> s(h, "opening")).reversed()); break;
            default: break;
        }
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject h : list) cards.add(card(h, user));
        return cards;
    }

    private JsonObject saveReport(Map<String, String> p, JsonObject user) {
        if (!"economy".equals(s(user, "userType"))) return fail("请先完成经纪人认证");
        JsonObject h = find("houses", p.get("houseId"));
        if (h == null) return fail("房源不存在");
        if (p.getOrDefault("name", "").trim().isEmpty()) return fail("请输入客户姓名");
        if (!p.getOrDefault("phone", "").matches("\\d{3}\\*{4}\\d{4}")) return fail("请输入正确的手机号");
        if (p.getOrDefault("visitTime", "").isEmpty()) return fail("请选择到达时间");
        String time = now();
        JsonObject r = obj("id", nextId("r"), "userId", s(user, "id"), "houseId", s(h, "id"), "houseName", s(h, "name"), "state", 1,
                "createTime", time, "applyWaitTime", time, "applyConfirmTime", "", "subscriptionTime", "", "signTime", "",
                "houseLookList", new JsonArray());
        for (String k : new String[]{"name", "sex", "phone", "idCard", "remarks", "visitTime"}) r.addProperty(k, p.getOrDefault(k, "").trim());
        db.getAsJsonArray("reports").add(r);
        message(user, 3, s(r, "id"), "客户" + s(r, "name") + "的报备已提交，等待确认");
        return ok("报备成功", JsonNull.INSTANCE);
    }

    private JsonObject saveWithdrawal(Map<String, String> p, JsonObject user) {
        BigDecimal money;
        try {
            money = new BigDecimal(p.getOrDefault("money", "")).setScale(2, RoundingMode.DOWN);
        } catch (NumberFormatException e) {
            return fail("请填写提现金额");
        }
        if (money.compareTo(BigDecimal.ONE) < 0) return fail("提现金额不能小于1");
        BigDecimal balance = user.get("balance").getAsBigDecimal();
        if (money.compareTo(balance) > 0) return fail("提现金额不能大于余额");
        for (String k : new String[]{"account", "platform", "receiveMan", "linkWay"}) {
            if (p.getOrDefault(k, "").trim().isEmpty()) return fail("请填写完整的收款信息");
        }
        user.addProperty("balance", balance.subtract(money));
        String id = nextId("w"), time = now();
        JsonObject w = obj("id", id, "userId", s(user, "id"), "money", money, "state", 0, "description", "", "createTime", time);
        for (String k : new String[]{"account", "platform", "receiveMan", "linkWay"}) w.addProperty(k, p.get(k).trim());
        db.getAsJsonArray("withdrawals").add(w);
        db.getAsJsonArray("bills").add(obj("id", nextId("b"), "userId", s(user, "id"), "objType", "2", "objId", id, "objName", "",
                "buyMan", "", "money", money, "cash", 0, "createTime", time));
        message(user, 0, id, "您的提现申请已提交，等待审核");
        return ok("申请成功，请等待审核", JsonNull.INSTANCE);
    }

    private JsonObject saveAuth(Map<String, String> p, JsonObject user) {
        String name = p.getOrDefault("name", "").trim(), phone = p.getOrDefault("phone", "").trim();
        if (name.isEmpty()) return fail("请输入姓名");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        JsonObject auth = user.get("auth").isJsonNull() ? null : user.getAsJsonObject("auth");
        String id = p.getOrDefault("id", "");
        if (!id.isEmpty() && (auth == null || !id.equals(s(auth, "id")))) return fail("认证记录不存在");
        if (auth == null) auth = obj("id", nextId("a"), "card", "", "workCard", "");
        for (String k : new String[]{"card", "workCard"}) {     // card images left out keep their stored value
            if (!p.getOrDefault(k, "").isEmpty()) auth.addProperty(k, p.get(k));
        }
        if (s(auth, "card").isEmpty() && s(auth, "workCard").isEmpty()) return fail("名片或工牌任传其一");
        auth.addProperty("name", name);
        auth.addProperty("phone", phone);
        auth.addProperty("state", 0);
        auth.addProperty("description", "");
        user.add("auth", auth);
        message(user, 1, s(auth, "id"), "您的经纪人认证资料已提交，等待审核");
        return ok("提交成功，请等待审核", JsonNull.INSTANCE);
    }

    private JsonObject updateInfo(Map<String, String> p) {
        boolean newer;
        if (p.containsKey("versionCode")) newer = latestCode > Integer.parseInt(p.get("versionCode"));
        else if (p.containsKey("version")) newer = compareVersions(latestName, p.get("version")) > 0;
        else newer = latestCode > db.getAsJsonObject("release").get("versionCode").getAsInt();
        return obj("update", newer ? "Yes" : "No", "new_version", latestName, "version_code", latestCode,
                "apk_file_url", baseUrl() + "apk/fhouse-" + latestName + ".apk", "update_log", latestLog,
                "update_def_dialog_title", "发现新版本 " + latestName, "target_size", "1M", "constraint", false, "new_md5", "");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    /** A JSON object from key, value pairs (values as Gson writes them; null becomes JSON null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject ok(String msg, JsonElement data) { return envelope(200, msg, data); }

    private static JsonObject fail(String msg) { return envelope(500, msg, JsonNull.INSTANCE); }

    private static JsonElement str(String value) { return new JsonPrimitive(value); }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) { return s(o, key).isEmpty() ? 0 : o.get(key).getAsDouble(); }

    private static List<String> ids(String csv) {
        List<String> list = new ArrayList<>();
        if (csv != null) for (String id : csv.split(",")) if (!id.trim().isEmpty()) list.add(id.trim());
        return list;
    }

    private static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
        else if (e != null && e.isJsonPrimitive()) list.add(e.getAsString());
        return list;
    }

    /** True when the parameter is absent/empty, or one of its comma-separated ids is among the field's values. */
    private static boolean hit(Map<String, String> p, String param, JsonObject h, String field) {
        List<String> wanted = ids(p.get(param));
        return wanted.isEmpty() || wanted.stream().anyMatch(strings(h.get(field))::contains);
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> mine(String table, JsonObject user) {
        List<JsonObject> list = rows(table);
        list.removeIf(o -> !s(o, "userId").equals(s(user, "id")));
        return list;
    }

    private JsonObject find(String table, String id) {
        if (id == null) return null;
        for (JsonObject o : rows(table)) if (id.equals(s(o, "id"))) return o;
        return null;
    }

    private void remove(String table, JsonObject row) {
        JsonArray array = db.getAsJsonArray(table);
        for (int i = 0; i < array.size(); i++) if (array.get(i) == row) { array.remove(i); return; }
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
        return list;
    }

    private static JsonObject page(List<JsonObject> list, Map<String, String> p) {
        int num = Math.max(1, Integer.parseInt(p.getOrDefault("pageNum", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("pageSize", "20")));
        JsonArray items = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(list.size(), num * size); i++) items.add(list.get(i));
        return obj("list", items, "total", list.size());
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.get(k));
        return out;
    }

    private JsonObject card(JsonObject house, JsonObject user) {
        JsonObject c = house.deepCopy();
        boolean collected = false;
        if (user != null) for (JsonObject col : mine("collections", user)) collected |= s(col, "houseId").equals(s(house, "id"));
        c.addProperty("isCollection", collected ? 1 : 0);
        return c;
    }

    private static String distance(JsonObject h, Map<String, String> p) {
        if (p.getOrDefault("lat", "").isEmpty() || p.getOrDefault("lon", "").isEmpty()) return "";
        double lat1 = Math.toRadians(Double.parseDouble(p.get("lat"))), lat2 = Math.toRadians(num(h, "lat"));
        double dLon = Math.toRadians(num(h, "lon") - Double.parseDouble(p.get("lon")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));  // metres
    }

    private JsonObject userByPhone(String phone, boolean create) {
        for (JsonObject u : rows("users")) if (s(u, "account").equals(phone)) return u;
        if (!create) return null;
        JsonObject u = obj("id", nextId("u"), "account", phone, "nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "headImg", "", "userType", "user", "balance", 0, "securityPassword", "", "parentId", "", "createTime", now(), "auth", null);
        db.getAsJsonArray("users").add(u);
        return u;
    }

    private static JsonObject userBean(JsonObject u, String token) {
        JsonObject b = pick(u, "id", "account", "nickname", "headImg", "userType", "balance", "createTime");
        b.addProperty("phone", s(u, "account"));
        if (token != null) b.addProperty("token", token);
        return b;
    }

    private static boolean readBy(JsonObject notice, JsonObject user) {
        return user != null && strings(notice.get("readBy")).contains(s(user, "id"));
    }

    private static void markRead(JsonObject notice, JsonObject user) {
        if (user != null && !readBy(notice, user)) notice.getAsJsonArray("readBy").add(s(user, "id"));
    }

    private void message(JsonObject user, int type, String objId, String content) {
        db.getAsJsonArray("messages").add(obj("id", nextId("m"), "userId", s(user, "id"), "type", type, "objId", objId,
                "content", content, "createTime", now(), "read", false));
    }

    private String nextId(String prefix) { return prefix + (++seq); }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0) - (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** A 120x80 PNG of one colour picked from the name's hash. */
    private static byte[] png(String name) throws IOException {
        int w = 120, h = 80, rgb = name.hashCode() & 0x7F7F7F | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 0xFF); raw.write(rgb >> 8 & 0xFF); raw.write(rgb & 0xFF); }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) { raw.writeTo(z); }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static final String LOAN_PAGE = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>房贷计算</title></head><body>"
            + "<h3>房贷计算（等额本息）</h3><p>贷款金额(万)<input id='a' value='100'></p><p>年利率(%)<input id='r' value='4.1'></p>"
            + "<p>贷款年限<input id='y' value='30'></p><button onclick='c()'>计算</button><p id='o'></p><script>function c(){"
            + "var a=document.getElementById('a').value*10000,r=document.getElementById('r').value/1200,n=document.getElementById('y').value*12;"
            + "var m=r>0?a*r*Math.pow(1+r,n)/(Math.pow(1+r,n)-1):a/n;document.getElementById('o').innerText='月供 '+m.toFixed(2)+' 元';}</script>"
            + "</body></html>";
}
