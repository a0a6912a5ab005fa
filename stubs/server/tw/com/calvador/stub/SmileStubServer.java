/*
 * Stand-in for the app's API server and CDN, which can't be had here: a small working server on
 * this machine with members, sessions and tokens, OTP codes (printed to its log, as an SMS would
 * bring them), points, rewards, coupons, purchase and redeem records, messages and stations. Its
 * starting data is smile-seed.json beside this file. The "data" field of a request is decrypted
 * with the AES key and IV that the app also reads (system properties smile.api.aesKey and
 * smile.api.aesIv); without them it is plain JSON, as the app then sends it. It also stands in
 * for the event site's login page (Event/appapi/appLogin.aspx), which the missions page posts to.
 */
package tw.com.calvador.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SmileStubServer {

    public static final String API_PATH = "ApiNew/";
    static final int OK = 100;
    static final int OK_WITH_MESSAGE = 200;
    static final int NOT_LOG_IN = 102;
    static final int TOKEN_EXPIRED = 103;
    static final int FAILED = 201;
    private static final long OTP_LIFETIME_MILLIS = 5 * 60 * 1000L;
    private static final String[] REWARD_TABS = {"gft_Info", "buc_Info", "cpn_Info"};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final String base;
    private final JsonObject seed;

    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();
    private final Map<String, String> verified = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private JsonObject version;
    private volatile boolean maintenance;
    private long accessTokenLifetimeMillis = 30 * 60 * 1000L;
    private int serial = 2000;

    private static class Session {
        final String mobile;
        long expiresAt;

        Session(String mobile, long expiresAt) {
            this.mobile = mobile;
            this.expiresAt = expiresAt;
        }
    }

    /** An answer with both a message for the member and a result. */
    private static class Answer {
        final String message;
        final Object result;

        Answer(String message, Object result) {
            this.message = message;
            this.result = result;
        }
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private SmileStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed = JsonParser.parseReader(new InputStreamReader(
                SmileStubServer.class.getResourceAsStream("smile-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        version = seed.getAsJsonObject("version").deepCopy();
        for (JsonElement m : seed.getAsJsonArray("members")) {
            members.put(m.getAsJsonObject().get("mobile").getAsString(), m.getAsJsonObject().deepCopy());
        }
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 at the given port (0: any free port). */
    public static SmileStubServer start(int port) throws IOException {
        SmileStubServer server = new SmileStubServer(port);
        server.http.start();
        log("listening on " + server.base);
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public void stop() {
        http.stop(0);
    }

    /** The API base the app is pointed at (smile.api.baseUrl). */
    public String apiUrl() {
        return base + API_PATH;
    }

    // ---------- controls, as an operator or an SMS would give them ----------

    /** The last OTP code sent to a mobile number, as its SMS would bring it. */
    public synchronized String lastOtp(String mobile) {
        String[] otp = otps.get(mobile);
        return otp == null ? null : otp[0];
    }

    /** Lets every access token run out, so the next call is answered 103. */
    public synchronized void expireAccessTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = 0;
        }
    }

    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    public synchronized void publishVersion(String newVersion, boolean forced) {
        version.addProperty("version", newVersion);
        version.addProperty("isUpdate", forced ? "Y" : "N");
    }

    /** A copy of a member's record, or null. */
    public synchronized JsonObject member(String mobile) {
        JsonObject m = members.get(mobile);
        return m == null ? null : m.deepCopy();
    }

    /** The live product list of a brand zone (its API name), as the back office would edit it. */
    public JsonArray zoneProducts(String api) {
        return seed.getAsJsonObject("zones").getAsJsonArray(api);
    }

    /** The user id a push token is bound to ("" once unbound), or null if never registered. */
    public synchronized String pushTokenOwner(String token) {
        return pushTokens.get(token);
    }

    /** Adds a personal message for a member, as the back office would push one. */
    public synchronized void pushPersonalMessage(String mobile, String id, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("pushID", id);
        msg.addProperty("pushContent", content);
        msg.addProperty("url", "");
        msg.addProperty("pushDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        msg.addProperty("endDate", "2030/12/31 23:59");
        msg.addProperty("sort", 0);
        members.get(mobile).getAsJsonArray("myInfo").add(msg);
    }

    // ---------- transport ----------

    private static boolean log(String line) {
        System.out.println("[smile-stub] " + line);
        return true;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith(API_PATH + "api/")) {
                if (maintenance) {
                    send(ex, 503, "text/plain", "maintenance".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject body = readBody(ex);
                JsonObject reply = new JsonObject();
                synchronized (this) {
                    try {
                        Object result = api(path.substring(API_PATH.length() + 4), ex, body);
                        reply.addProperty("codeId", result instanceof String ? OK_WITH_MESSAGE : OK);
                        reply.addProperty("codeDescription", result instanceof String ? (String) result
                                : result instanceof Answer ? ((Answer) result).message : "");
                        if (result instanceof Answer) {
                            result = ((Answer) result).result;
                        }
                        if (!(result instanceof String)) {
                            reply.add("result", result == null ? new JsonObject() : gson.toJsonTree(result));
                        }
                    } catch (ApiError e) {
                        reply.addProperty("codeId", e.code);
                        reply.addProperty("codeDescription", e.getMessage());
                    }
                }
                log(ex.getRequestMethod() + " /" + path + " -> " + reply.get("codeId"));
                sendJson(ex, reply);
            } else if (log(ex.getRequestMethod() + " /" + path) && path.startsWith("cdn/")) {
                sendJson(ex, cdn(path.substring(4)));
            } else if (path.startsWith("pages/") && seed.getAsJsonObject("pages").has(path.substring(6))) {
                send(ex, 200, "text/html; charset=utf-8", withBase(seed.getAsJsonObject("pages").get(path.substring(6)).getAsString()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("Event/appapi/appLogin.aspx")) {
                send(ex, 200, "text/html; charset=utf-8", eventLogin(ex).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", placeholderImage(path));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            log("failed /" + path + ": " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String withBase(String text) {
        return text.replace("{base}", base);
    }

    private void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", withBase(gson.toJson(json)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        if (body.has("data") && body.get("data").isJsonPrimitive()) {
            body.add("data", JsonParser.parseString(decrypt(body.get("data").getAsString())));
        }
        return body;
    }

    /** The data field: AES/CBC/PKCS7 (PKCS5 here) in Base64, or plain JSON when no key is set. */
    static String decrypt(String data) {
        String key = System.getProperty("smile.api.aesKey", "");
        String iv = System.getProperty("smile.api.aesIv", "");
        if (key.isEmpty() || iv.isEmpty() || data.startsWith("{")) {
            return data;
        }
        return decrypt(data, key, iv);
    }

    static String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("data field does not decrypt", e);
        }
    }

    /**
     * The event site's login page, a host that isn't rebuilt: it decrypts the posted v
     * ("random|time|member id|device id|card") with the missions page's key and IV and names the
     * member it found.
     */
    private String eventLogin(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String v = URLDecoder.decode(form.replaceFirst("^v=([^&]*).*$", "$1"), StandardCharsets.UTF_8);
            String[] parts = decrypt(v, System.getProperty("smile.mission.aesKey", ""),
                    System.getProperty("smile.mission.aesIv", "")).split("\\|");
            return "<html><body><p>會員 " + parts[2] + " 已登入活動頁</p></body></html>";
        } catch (RuntimeException e) {
            return "<html><body><p>無法讀取登入資料</p></body></html>";
        }
    }

    private byte[] placeholderImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() | 0x404040);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------- CDN ----------

    private JsonObject cdn(String file) {
        JsonObject result = new JsonObject();
        if (file.equals("service.json")) {
            result.add("oil_info", seed.get("oil_info"));
            result.add("service_info", seed.get("service_info"));
            result.add("static_info", seed.get("static_info"));
            Map<String, JsonArray> counties = new LinkedHashMap<>();
            for (JsonElement s : seed.getAsJsonArray("stations")) {
                counties.computeIfAbsent(s.getAsJsonObject().get("county").getAsString(), k -> new JsonArray()).add(s);
            }
            JsonArray stationInfo = new JsonArray();
            counties.forEach((name, list) -> {
                JsonObject county = new JsonObject();
                county.addProperty("cityName", name);
                county.add("stationList", list);
                stationInfo.add(county);
            });
            result.add("station_info", stationInfo);
        } else if (file.equals("banner.json")) {
            result.add("banner_info", seed.get("banner_info"));
            result.add("oilPrice_info", seed.get("oilPrice_info"));
        } else if (file.equals("product.json")) {
            result.add("product_info", seed.get("product_info"));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("codeId", OK);
        reply.add("result", result);
        return reply;
    }

    // ---------- API ----------

    private Object api(String name, HttpExchange ex, JsonObject body) throws ApiError {
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : body;
        switch (name) {
            case "getVersion":
                return version;
            case "getConfigURL": {
                JsonObject links = new JsonObject();
                links.addProperty("serviceURL", base + "cdn/service.json");
                links.addProperty("bannerURL", base + "cdn/banner.json");
                links.addProperty("productURL", base + "cdn/product.json");
                links.addProperty("termsURL", base + "pages/terms.html");
                links.addProperty("delmemberURL", base + "pages/delmember.html");
                return links;
            }
            case "regPushToken": {
                String query = ex.getRequestURI().getRawQuery();
                String token = query == null ? "" : URLDecoder.decode(query.replaceFirst("^pushToken=", ""), StandardCharsets.UTF_8);
                String uid = ex.getRequestHeaders().getFirst("User-Id");
                pushTokens.put(token, uid == null ? "" : uid);
                return null;
            }
            case "loginMember": {
                JsonObject m = members.get(str(data, "mobile"));
                if (m == null || !str(m, "password").equals(str(data, "memberPWD"))) {
                    throw new ApiError(FAILED, "帳號或密碼錯誤");
                }
                return login(m);
            }
            case "logoutMember":
                sessions.remove(ex.getRequestHeaders().getFirst("Authorization"));
                return null;
            case "checkRegister":
                if (members.containsKey(str(data, "mobile"))) {
                    throw new ApiError(FAILED, "此手機號碼已是會員");
                }
                sendOtp(str(data, "mobile"), "00");
                return null;
            case "forgetPWD": {
                JsonObject m = members.get(str(data, "mobile"));
                if (m == null || !str(m, "memberBirthday").equals(str(data, "birthday"))) {
                    throw new ApiError(FAILED, "查無此會員或生日不符");
                }
                sendOtp(str(data, "mobile"), "01");
                return null;
            }
            case "checkVerifyCode": {
                String[] otp = otps.get(str(data, "mobile"));
                if (otp == null || Long.parseLong(otp[2]) < System.currentTimeMillis() || !otp[0].equals(str(data, "verifyCode"))) {
                    throw new ApiError(FAILED, "驗證碼錯誤或已逾時");
                }
                otps.remove(str(data, "mobile"));
                verified.put(str(data, "mobile"), otp[1]);
                return null;
            }
            case "memberRegister_220":
                return register(data);
            case "setNewPWD": {
                String mobile = str(data, "mobile");
                if (!"01".equals(verified.remove(mobile)) || !members.containsKey(mobile)) {
                    throw new ApiError(FAILED, "請先完成手機驗證");
                }
                members.get(mobile).addProperty("password", str(data, "memberPWD"));
                return "密碼已重新設定，請以新密碼登入";
            }
            case "getAccessToken": {
                String mobile = refreshTokens.get(str(data, "refreshToken"));
                if (mobile == null) {
                    throw new ApiError(NOT_LOG_IN, "請重新登入");
                }
                JsonObject token = new JsonObject();
                token.addProperty("accessToken", newSession(mobile));
                return token;
            }
            case "getSmileProdList":
            case "getOthProdList":
            case "getPecosProdList": {
                JsonObject m = ex.getRequestHeaders().containsKey("Authorization") ? member(ex) : null;
                JsonArray products = seed.getAsJsonObject("zones").getAsJsonArray(name).deepCopy();
                for (JsonElement p : products) {
                    if (m != null) {
                        p.getAsJsonObject().addProperty("uLimitLeft", limitLeft(m, p.getAsJsonObject()));
                    }
                }
                return products;
            }
            case "coverAdInfo":
                return seed.get("announcement");
            case "searchStation":
                return searchStation(str(data, "serviceOption"), str(data, "oilOption"), str(data, "addressInfo"));
            case "pushRecord": {
                JsonObject m = ex.getRequestHeaders().containsKey("Authorization") ? member(ex) : null;
                JsonObject set = new JsonObject();
                set.add("bulletinInfo", seed.get("bulletinInfo"));
                set.add("activityInfo", seed.get("activityInfo"));
                set.add("myInfo", m == null ? new JsonArray() : m.get("myInfo"));
                return set;
            }
            default:
                return memberApi(name, member(ex), data);
        }
    }

    private Object memberApi(String name, JsonObject m, JsonObject data) throws ApiError {
        switch (name) {
            case "checkAccessToken":
                return null;
            case "memberInfo_221":
            case "memberTimely":
                return user(m);
            case "modifyPWD":
                if (!str(m, "password").equals(str(data, "oldMemberPWD"))) {
                    throw new ApiError(FAILED, "舊密碼錯誤");
                }
                m.addProperty("password", str(data, "newMemberPWD"));
                return new Answer("密碼已修改，下次請以新密碼登入", null);
            case "modifyMemberInfo":
                m.addProperty("memberName", str(data, "merberName"));
                m.addProperty("memberSex", str(data, "merberSex"));
                return "個人資料已更新";
            case "modifyInvoiceInfo":
                m.addProperty("memberCarrierID", str(data, "carrierID"));
                m.addProperty("memberCompanyID", str(data, "companyID"));
                m.addProperty("memberCarNo", str(data, "carNo"));
                m.addProperty("memberUseCarrFlag", str(data, "useCarrFlag"));
                m.addProperty("memberPrintIDFlag", str(data, "printIDFlag"));
                m.addProperty("memberPrintCarFlag", str(data, "printCarFlag"));
                return null;
            case "redoPromo":
                if ("Y".equals(str(m, "promoStatus"))) {
                    throw new ApiError(FAILED, "已設定過推薦站點");
                }
                m.addProperty("promoStatus", "Y");
                m.addProperty("promoStnID", str(data, "promoStnID"));
                return "推薦站點設定完成";
            case "myCoupon":
                return m.get("coupons");
            case "myCoupon_200": {
                JsonObject set = new JsonObject();
                for (String tab : REWARD_TABS) {
                    set.add(tab, new JsonArray());
                }
                for (JsonElement r : m.getAsJsonArray("rewards")) {
                    set.getAsJsonArray(str(r.getAsJsonObject(), "tab")).add(r);
                }
                return set;
            }
            case "myCouponAmount": {
                int unused = 0;
                for (JsonElement r : m.getAsJsonArray("rewards")) {
                    unused += "0".equals(str(r.getAsJsonObject(), "useStatus")) ? 1 : 0;
                }
                JsonObject amount = new JsonObject();
                amount.addProperty("amount", unused);
                return amount;
            }
            case "setBtnStatus": {
                JsonObject r = reward(m, str(data, "txnSN") + "-" + str(data, "detNo"));
                if (!"0".equals(str(r, "useStatus"))) {
                    throw new ApiError(FAILED, "此兌換券已無法使用");
                }
                r.addProperty("useStatus", str(data, "useStatus"));
                r.addProperty("useDesc", "已使用");
                return r;
            }
            case "transferCoupon":
                return transfer(m, str(data, "txnSNDetNo"), str(data, "donneeMobile"));
            case "exchProd":
                return redeem(m, str(data, "productID"), data.has("qty") ? data.get("qty").getAsInt() : 0);
            case "payRecordList":
                return m.get("purchases");
            case "payRecordDetail":
                for (JsonElement p : m.getAsJsonArray("purchases")) {
                    if (str(p.getAsJsonObject(), "tradeNo").equals(str(data, "tradeNo"))) {
                        return p;
                    }
                }
                throw new ApiError(FAILED, "查無此筆消費紀錄");
            case "exchangeRecord":
                return m.get("redeems");
            case "offerInfo": {
                JsonObject offers = new JsonObject();
                offers.add("gkindList", m.get("offers"));
                return offers;
            }
            case "personalInfo": {
                // a one-time personal barcode, new at every request
                JsonObject barcode = new JsonObject();
                barcode.addProperty("barcode", "PB" + str(m, "memberCard").substring(7) + (100000 + random.nextInt(900000)));
                return barcode;
            }
            default:
                throw new ApiError(FAILED, "unknown api " + name);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject member(HttpExchange ex) throws ApiError {
        Session s = sessions.get(ex.getRequestHeaders().getFirst("Authorization"));
        if (s == null) {
            throw new ApiError(NOT_LOG_IN, "請先登入會員");
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(TOKEN_EXPIRED, "登入憑證已過期");
        }
        return members.get(s.mobile);
    }

    private String newSession(String mobile) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(mobile, System.currentTimeMillis() + accessTokenLifetimeMillis));
        return token;
    }

    private JsonObject login(JsonObject m) {
        JsonObject u = user(m);
        u.addProperty("accessToken", newSession(str(m, "mobile")));
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, str(m, "mobile"));
        u.addProperty("refreshToken", refresh);
        return u;
    }

    /** The member as the app's User: everything but the password and the member's own lists. */
    private static JsonObject user(JsonObject m) {
        JsonObject u = new JsonObject();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("password")) {
                u.add(e.getKey(), e.getValue());
            }
        }
        return u;
    }

    private void sendOtp(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(mobile, new String[]{code, purpose, String.valueOf(System.currentTimeMillis() + OTP_LIFETIME_MILLIS)});
        log("SMS to " + mobile + ": verification code " + code);
    }

    private Object register(JsonObject data) throws ApiError {
        String mobile = str(data, "mobile");
        if (!"00".equals(verified.get(mobile)) || members.containsKey(mobile)) {
            throw new ApiError(FAILED, "請先完成手機驗證");
        }
        verified.remove(mobile);
        JsonObject m = new JsonObject();
        m.addProperty("mobile", mobile);
        m.addProperty("password", str(data, "memberPWD"));
        m.addProperty("appUserID", "U" + (++serial));
        m.addProperty("memberCard", "88000000" + (10000 + serial));
        m.addProperty("memberName", str(data, "name"));
        m.addProperty("memberBirthday", str(data, "birthday"));
        m.addProperty("memberSex", str(data, "sex"));
        for (String key : new String[]{"memberCarrierID", "memberCompanyID", "memberCarNo"}) {
            m.addProperty(key, "");
        }
        for (String key : new String[]{"memberUseCarrFlag", "memberPrintIDFlag", "memberPrintCarFlag"}) {
            m.addProperty(key, "N");
        }
        m.addProperty("nextYear", "");
        m.addProperty("thisYear", "");
        for (String key : new String[]{"opPointC", "opPointL", "opPointT"}) {
            m.addProperty(key, "0");
        }
        m.addProperty("promoStatus", str(data, "promoStnID").isEmpty() ? "N" : "Y");
        m.addProperty("promoStnID", str(data, "promoStnID"));
        m.addProperty("refCode", str(data, "refCode"));
        for (String list : new String[]{"rewards", "coupons", "purchases", "redeems", "myInfo", "offers"}) {
            m.add(list, new JsonArray());
        }
        members.put(mobile, m);
        return "註冊成功，歡迎加入會員";
    }

    private JsonObject reward(JsonObject m, String txnSNDetNo) throws ApiError {
        for (JsonElement r : m.getAsJsonArray("rewards")) {
            JsonObject reward = r.getAsJsonObject();
            if ((str(reward, "txnSN") + "-" + str(reward, "detNo")).equals(txnSNDetNo)) {
                return reward;
            }
        }
        throw new ApiError(FAILED, "查無此兌換券");
    }

    private Object transfer(JsonObject m, String txnSNDetNo, String donneeMobile) throws ApiError {
        JsonObject r = reward(m, txnSNDetNo);
        JsonObject donee = members.get(donneeMobile);
        if (donee == null || donee == m) {
            throw new ApiError(FAILED, "受贈人不是會員");
        }
        if (!"0".equals(str(r, "useStatus"))) {
            throw new ApiError(FAILED, "此兌換券已無法轉贈");
        }
        JsonObject copy = r.deepCopy();
        copy.addProperty("txnSN", "T" + (++serial));
        copy.addProperty("detNo", "1");
        copy.addProperty("tabType", "TRN");
        donee.getAsJsonArray("rewards").add(copy);
        r.addProperty("useStatus", "3");
        r.addProperty("useDesc", "已轉贈");
        return new Answer("已成功轉贈給 " + str(donee, "memberName"), null);
    }

    private Object redeem(JsonObject m, String productId, int qty) throws ApiError {
        JsonObject product = null;
        for (Map.Entry<String, JsonElement> zone : seed.getAsJsonObject("zones").entrySet()) {
            for (JsonElement p : zone.getValue().getAsJsonArray()) {
                if (str(p.getAsJsonObject(), "productID").equals(productId)) {
                    product = p.getAsJsonObject();
                }
            }
        }
        if (product == null) {
            throw new ApiError(FAILED, "查無此商品");
        }
        int limit = product.get("tLimit").getAsInt();
        if (qty < 1 || (limit > 0 && qty > limit)) {
            throw new ApiError(FAILED, "兌換數量不符");
        }
        String left = limitLeft(m, product);
        if (!left.isEmpty() && qty > Integer.parseInt(left)) {
            throw new ApiError(FAILED, "已超過每人兌換上限");
        }
        double cost = qty * product.get("opPoint").getAsDouble();
        double points = Double.parseDouble(str(m, "opPointT"));
        if (cost > points) {
            throw new ApiError(FAILED, "OPEN POINT 點數不足");
        }
        points -= cost;
        m.addProperty("opPointT", String.valueOf((long) points));
        if (!left.isEmpty()) {
            if (!m.has("limitsLeft")) {
                m.add("limitsLeft", new JsonObject());
            }
            m.getAsJsonObject("limitsLeft").addProperty(productId, String.valueOf(Integer.parseInt(left) - qty));
        }
        String txnSN = "T" + (++serial);
        for (int i = 1; i <= qty; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("txnSN", txnSN);
            r.addProperty("detNo", String.valueOf(i));
            r.addProperty("barCode", "SM" + txnSN.substring(1) + String.format("%06d", i));
            r.addProperty("productID", productId);
            r.addProperty("productName", str(product, "productName"));
            r.addProperty("bcPrnType", "1");
            r.addProperty("tabType", "CPN");
            r.addProperty("useStatus", "0");
            r.addProperty("useType", str(product, "useType"));
            r.addProperty("useDate", str(product, "endDate").substring(0, 10).replace('-', '/'));
            r.addProperty("productNotice", str(product, "prodNotice"));
            r.addProperty("couponImgS", str(product, "couponImgS"));
            r.addProperty("couponImgB", str(product, "couponImgB"));
            r.addProperty("sort", i);
            r.addProperty("qty", 1);
            r.addProperty("useDesc", "未使用");
            r.addProperty("btnUsed", "N");
            r.addProperty("couponNo", "C" + txnSN.substring(1) + i);
            r.addProperty("tab", "buc_Info");
            m.getAsJsonArray("rewards").add(r);
        }
        JsonObject record = new JsonObject();
        record.addProperty("stationName", str(product, "useType"));
        record.addProperty("payDateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        record.addProperty("smilePoint", "0");
        record.addProperty("opPoint", String.valueOf((long) cost));
        JsonArray prodList = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("prodName", str(product, "productName"));
        item.addProperty("qty", qty);
        item.addProperty("opPoint", String.valueOf((long) cost));
        prodList.add(item);
        record.add("prodList", prodList);
        record.addProperty("sort", 0);
        m.getAsJsonArray("redeems").add(record);
        JsonObject result = new JsonObject();
        result.addProperty("opPointT", points);
        return new Answer("兌換成功", result);
    }

    /** How many more of a product the member may redeem ("" for no limit): the product's count, less what the member redeemed. */
    private static String limitLeft(JsonObject m, JsonObject product) {
        JsonObject left = m.getAsJsonObject("limitsLeft");
        String id = str(product, "productID");
        return left != null && left.has(id) ? str(left, id) : str(product, "uLimitLeft");
    }

    private JsonArray searchStation(String services, String oils, String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            if (hasAll(s.getAsJsonArray("serviceItem"), services) && hasAll(s.getAsJsonArray("oilType"), oils)
                    && (str(s, "address").contains(keyword) || str(s, "stnName").contains(keyword))) {
                found.add(s);
            }
        }
        return found;
    }

    private static boolean hasAll(JsonArray values, String wanted) {
        for (String w : wanted.split(",")) {
            if (!w.isEmpty() && !values.contains(new com.google.gson.JsonPrimitive(w))) {
                return false;
            }
        }
        return true;
    }
}
