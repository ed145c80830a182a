/*
 * Stand-in for the game's servers, which cannot be reached from here: data.game-server.example
 * (login), data.sdk-service.example and data.sdk-backend.example (saves, binding, configs,
 * records, online time, redeem codes, mail) and api.sample-host.example (payment orders). One
 * in-process HTTPS server on 127.0.0.1:443 serves every path the SDK posts to and keeps its state
 * in memory. The host names reach it through the JVM's hosts file (jdk.net.hosts.file), and its
 * certificate comes from the key store the build makes (system property standin.tls.keystore).
 *
 * It speaks the RequestUtils protocol with the app id and secret it is given: a signed request
 * (X-LEYO-SIGN = MD5(appId + nonce + timestamp + key + secret)) has its body decrypted with
 * AES/CBC (key: the sign's first 16 chars, IV: X-LEYO-KEY), and its reply data is encrypted the
 * same way and signed with MD5(data + key + secret). Replies of bind_on, bind_change, the
 * backend's logout and config are plain JSON, as are login and payment replies.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every user, token, binding, save, order and mail lives only in this object's maps, so each
 * instance starts empty and forgets everything on close, and a test steers it through the public
 * setters instead of over HTTPS.
 */
public final class GameServerStandIn implements AutoCloseable {
    private static final String GAME_SERVER = "data.game-server.example";
    private static final String SERVICE = "data.sdk-service.example";
    private static final String BACKEND = "data.sdk-backend.example";
    private static final String PAYMENT = "api.sample-host.example";

    private interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private static final class Route {
        final String host;
        final Handler handler;

        Route(String host, Handler handler) {
            this.host = host;
            this.handler = handler;
        }
    }

    /** One request: its headers and body, decrypted when it was signed. */
    private static final class Call {
        final Headers headers;
        JSONObject body = new JSONObject();
        String sign;
        String key;

        Call(Headers headers) {
            this.headers = headers;
        }
    }

    private final String appId;
    private final String secretKey;
    private String replySecret;
    private final HttpsServer server;
    private final Map<String, Route> routes = new HashMap<>();

    private final Map<String, String> userIdByLoginId = new HashMap<>();
    private final Map<String, String> userIdByToken = new HashMap<>();
    private final Map<String, JSONObject> bindingByUid = new HashMap<>();
    private final Map<String, JSONObject> backendSaves = new HashMap<>();
    private final Map<String, JSONObject> userSaves = new HashMap<>();
    private final Map<String, JSONObject> records = new HashMap<>();
    private final Map<String, Long> onlineSeconds = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, String> redeemCodes = new HashMap<>();
    private final Set<String> usedRedeemCodes = new HashSet<>();
    private final Map<String, List<JSONObject>> mailByUserId = new HashMap<>();
    private final Map<String, JSONObject> paramsByPlatform = new HashMap<>();
    private final Map<String, String> nextRawReplyByPath = new HashMap<>();
    private JSONObject configs;
    private int redeemSwitch;
    private int nextUserId = 10001;
    private int nextOrder = 1;
    private int nextMailId = 1;

    public GameServerStandIn(String appId, String secretKey) throws Exception {
        this.appId = appId;
        this.secretKey = secretKey;
        this.replySecret = secretKey;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        addRoutes();
        server.createContext("/", this::serve);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ==================== what a test may set or read ====================

    /** The common parameters getParams returns for this platform; until set, it has none configured. */
    public synchronized void setParams(String platform, String param, String information, String email, String qq) throws Exception {
        paramsByPlatform.put(platform, new JSONObject().put("param", param).put("information", information).put("email", email).put("qq", qq));
    }

    /** The key and xml_key config returns; until set, config fails. */
    public synchronized void setConfigs(String key, String xmlKey) throws Exception {
        configs = new JSONObject().put("key", key).put("xml_key", xmlKey);
    }

    public synchronized void setRedeemSwitch(int state) {
        redeemSwitch = state;
    }

    /** A code each user may use once, granting the backpack. */
    public synchronized void addRedeemCode(String code, String backpack) {
        redeemCodes.put(code, backpack);
    }

    /** Mail for a user; returns its id. */
    public synchronized int addMail(String userId, String title, String content, String attachment) throws Exception {
        int id = nextMailId++;
        mailByUserId.computeIfAbsent(userId, k -> new ArrayList<>()).add(new JSONObject().put("id", id).put("title", title)
                .put("content", content).put("attachment", attachment).put("is_read", 0).put("is_receive", 0));
        return id;
    }

    /** Signs replies with another secret, as a server of another app would. */
    public synchronized void setReplySecret(String secret) {
        replySecret = secret;
    }

    /** The next request on this path gets this body as it stands, as from a proxy's error page. */
    public synchronized void replyNext(String path, String body) {
        nextRawReplyByPath.put(path, body);
    }

    public synchronized long getOnlineSeconds(String userId) {
        return onlineSeconds.getOrDefault(userId, 0L);
    }

    /** created, verified, consumed or failed; null for an unknown order. */
    public synchronized String getOrderState(String orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : order.optString("state");
    }

    // ==================== transport ====================

    private void serve(HttpExchange exchange) {
        int httpStatus = 200;
        byte[] reply;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Route route = routes.get(exchange.getRequestURI().getPath());
            if (route == null || !route.host.equals(host) || !"POST".equals(exchange.getRequestMethod())) {
                httpStatus = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                String body = read(exchange.getRequestBody());
                String text;
                synchronized (this) {
                    text = nextRawReplyByPath.remove(exchange.getRequestURI().getPath());
                    if (text == null) {
                        text = handle(route, exchange.getRequestHeaders(), body).toString();
                    }
                }
                reply = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            httpStatus = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        try {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(httpStatus, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    /** Checks the app id and, on a signed request, its sign, then decrypts the body. */
    private JSONObject handle(Route route, Headers headers, String body) throws Exception {
        if (!appId.equals(headers.getFirst("X-LEYO-APP-ID"))) {
            return error(403, "unknown app id");
        }
        Call call = new Call(headers);
        String sign = headers.getFirst("X-LEYO-SIGN");
        if (sign != null) {
            call.key = headers.getFirst("X-LEYO-KEY");
            String expected = md5(appId + headers.getFirst("X-LEYO-NONCE") + headers.getFirst("X-LEYO-TIMESTAMP") + call.key + secretKey);
            if (!expected.equals(sign)) {
                return error(401, "sign error");
            }
            call.sign = sign;
            call.body = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE, sign, call.key).doFinal(Base64.getDecoder().decode(body)), StandardCharsets.UTF_8));
        } else if (!body.isEmpty()) {
            call.body = new JSONObject(body);
        }
        return route.handler.handle(call);
    }

    private static JSONObject error(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static JSONObject plain(Object data) throws Exception {
        JSONObject reply = new JSONObject().put("status", 200).put("message", "success");
        return data == null ? reply : reply.put("data", data);
    }

    /** data (a JSON object or a string) encrypted with the request's sign and key, then signed. */
    private JSONObject encrypted(Call call, Object data) throws Exception {
        String json = data instanceof String ? JSONObject.quote((String) data) : data.toString();
        String encrypted = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, call.sign, call.key).doFinal(json.getBytes(StandardCharsets.UTF_8)));
        return plain(encrypted).put("sign", md5(encrypted + call.key + replySecret));
    }

    // ==================== the endpoints ====================

    private void addRoutes() {
        routes.put("/api/v1.index/token", new Route(GAME_SERVER, this::login));
        routes.put("/api/v2.Third/bind_on", new Route(BACKEND, call -> bind(call, false)));
        routes.put("/api/v2.Third/bind_change", new Route(BACKEND, call -> bind(call, true)));
        routes.put("/api/v2.Third/bind_query", new Route(BACKEND, this::bindQuery));
        routes.put("/api/v2.Third/saveFile", new Route(BACKEND, call -> encrypted(call, save(backendSaves, call, call.body.optString("uid") + "|" + call.body.optString("user_id")))));
        routes.put("/api/v2.Third/getFile", new Route(BACKEND, call -> backendSave(call, false)));
        routes.put("/api/v2.Third/getVersion", new Route(BACKEND, call -> backendSave(call, true)));
        routes.put("/api/v2.Third/logout", new Route(BACKEND, call -> {
            backendSaves.remove(call.body.optString("uid") + "|" + call.body.optString("user_id"));
            return plain(null);
        }));
        routes.put("/api/v2.index/config", new Route(SERVICE, call -> configs == null ? error(404, "no configs set") : plain(configs)));
        routes.put("/api/v2.index/params", new Route(SERVICE, call -> {
            JSONObject params = paramsByPlatform.get(call.body.optString("platform"));
            return encrypted(call, params == null ? "" : params);
        }));
        routes.put("/api/v2.index/online", new Route(SERVICE, call -> {
            String userId = call.body.optString("user_id");
            onlineSeconds.put(userId, getOnlineSeconds(userId) + call.body.getInt("length"));
            return encrypted(call, new JSONObject().put("online", onlineSeconds.get(userId)));
        }));
        routes.put("/api/v2.user/saveFile", new Route(SERVICE, call -> encrypted(call, save(userSaves, call, call.body.optString("user_id")))));
        routes.put("/api/v2.user/getFile", new Route(SERVICE, call -> {
            JSONObject save = userSaves.get(call.body.optString("user_id"));
            return save == null ? error(404, "game data not found") : encrypted(call, save);
        }));
        routes.put("/api/v2.user/logout", new Route(SERVICE, call -> {
            userSaves.remove(call.body.optString("user_id"));
            return encrypted(call, new JSONObject().put("user_id", call.body.optString("user_id")));
        }));
        routes.put("/api/v2.Game/updateRecord", new Route(SERVICE, call -> {
            records.put(call.body.optString("user_id"), new JSONObject().put("login_md5", call.body.optString("login_md5")).put("is_pay", call.body.optInt("is_pay")));
            return encrypted(call, new JSONObject());
        }));
        routes.put("/api/v2.Game/getRecord", new Route(SERVICE, call -> {
            JSONObject record = records.get(call.body.optString("user_id"));
            return record == null ? error(404, "record not found") : encrypted(call, record);
        }));
        routes.put("/api/v2.redeem/switch", new Route(SERVICE, call -> encrypted(call, new JSONObject().put("state", redeemSwitch))));
        routes.put("/api/v2.redeem/use", new Route(SERVICE, this::useRedeemCode));
        for (String operation : new String[]{"list", "read", "receive", "delete"}) {
            routes.put("/api/v2.email/" + operation, new Route(SERVICE, call -> mail(call, operation)));
        }
        for (String operation : new String[]{"createOrder", "verifyOrder", "cost", "queryOrder", "failOrder"}) {
            routes.put("/api/v1.payment/" + operation, new Route(PAYMENT, call -> payment(call, operation)));
        }
    }

    /** A login id (device, Google or Facebook id) keeps its user id; each login gets a new token. */
    private JSONObject login(Call call) throws Exception {
        String loginId = call.body.optString("uid");
        if (loginId.isEmpty()) {
            return error(400, "uid is empty");
        }
        String userId = userIdByLoginId.computeIfAbsent(loginId, k -> String.valueOf(nextUserId++));
        String token = UUID.randomUUID().toString().replace("-", "");
        userIdByToken.put(token, userId);
        return plain(new JSONObject().put("token", token).put("userid", userId).put("is_ban", 0)
                .put("cur_time", System.currentTimeMillis() / 1000));
    }

    /** bind_on binds an unbound uid; bind_change replaces the third account of a bound one. */
    private JSONObject bind(Call call, boolean change) throws Exception {
        String uid = call.body.optString("uid");
        String thirdId = call.body.optString("third_id");
        if (uid.isEmpty() || thirdId.isEmpty()) {
            return error(400, "uid and third_id are required");
        }
        if (change != bindingByUid.containsKey(uid)) {
            return change ? error(404, "uid is not bound") : error(409, "uid is already bound");
        }
        String owner = boundUid(thirdId);
        if (owner != null && !owner.equals(uid)) {
            return error(409, "third account is bound to another uid");
        }
        bindingByUid.put(uid, new JSONObject().put("uid", uid).put("third_id", thirdId).put("third_type", call.body.optInt("third_type")));
        return plain(null);
    }

    private JSONObject bindQuery(Call call) throws Exception {
        String uid = call.body.optString("uid");
        JSONObject binding = bindingByUid.get(uid);
        JSONObject data = binding == null
                ? new JSONObject().put("is_bind", 0).put("uid", uid).put("third_id", "").put("third_type", 0)
                : new JSONObject(binding.toString()).put("is_bind", 1);
        return encrypted(call, data);
    }

    private String boundUid(String thirdId) {
        for (JSONObject binding : bindingByUid.values()) {
            if (thirdId.equals(binding.optString("third_id"))) {
                return binding.optString("uid");
            }
        }
        return null;
    }

    private static JSONObject save(Map<String, JSONObject> saves, Call call, String key) throws Exception {
        long lastTime = System.currentTimeMillis() / 1000;
        saves.put(key, new JSONObject().put("data", call.body.optString("data")).put("ver", call.body.optString("ver")).put("last_time", lastTime));
        return new JSONObject().put("last_time", lastTime);
    }

    /** type 2 (THIRD) reads the save of the uid the third account is bound to. */
    private JSONObject backendSave(Call call, boolean versionOnly) throws Exception {
        String uid = call.body.optString("uid");
        if (call.body.optInt("type") == 2) {
            String owner = boundUid(call.body.optString("third_id"));
            uid = owner == null ? uid : owner;
        }
        JSONObject save = backendSaves.get(uid + "|" + call.body.optString("user_id"));
        if (save == null) {
            return error(404, "game data not found");
        }
        return encrypted(call, versionOnly ? new JSONObject().put("ver", save.getString("ver")) : save);
    }

    private JSONObject useRedeemCode(Call call) throws Exception {
        String code = call.body.optString("code");
        String backpack = redeemCodes.get(code);
        if (backpack == null) {
            return error(404, "redeem code not found");
        }
        if (!usedRedeemCodes.add(call.body.optString("user_id") + "|" + code)) {
            return error(409, "redeem code already used");
        }
        return encrypted(call, new JSONObject().put("backpack", backpack));
    }

    private JSONObject mail(Call call, String operation) throws Exception {
        List<JSONObject> mails = mailByUserId.computeIfAbsent(call.body.optString("user_id"), k -> new ArrayList<>());
        if ("list".equals(operation)) {
            return encrypted(call, new JSONObject().put("list", new JSONArray(mails)));
        }
        int id = call.body.optInt("email_id");
        for (Iterator<JSONObject> it = mails.iterator(); it.hasNext(); ) {
            JSONObject mail = it.next();
            if (mail.getInt("id") != id) {
                continue;
            }
            switch (operation) {
                case "read":
                    return encrypted(call, mail.put("is_read", 1));
                case "receive":
                    if (mail.getInt("is_receive") == 1) {
                        return error(409, "attachment already received");
                    }
                    mail.put("is_read", 1).put("is_receive", 1);
                    return encrypted(call, new JSONObject().put("email_id", id).put("attachment", mail.getString("attachment")));
                default:
                    it.remove();
                    return encrypted(call, new JSONObject().put("email_id", id));
            }
        }
        return error(404, "mail not found");
    }

    /**
     * Orders of the user whose login token the request carries. An order is verified only when
     * its receipt names its product and the order itself, and only a verified order is consumed.
     */
    private JSONObject payment(Call call, String operation) throws Exception {
        String userId = userIdByToken.get(String.valueOf(call.headers.getFirst("X-LEYO-TOKEN")));
        if (userId == null) {
            return error(401, "invalid token");
        }
        if ("createOrder".equals(operation)) {
            String productId = call.body.optString("product_id");
            if (productId.isEmpty() || call.body.optDouble("amount", 0) <= 0) {
                return error(400, "product_id and a positive amount are required");
            }
            String orderId = "LY" + (100000 + nextOrder++);
            orders.put(orderId, new JSONObject().put("order_id", orderId).put("user_id", userId).put("product_id", productId)
                    .put("amount", String.valueOf(call.body.optDouble("amount"))).put("state", "created"));
            return plain(new JSONObject().put("order_id", orderId));
        }
        if ("queryOrder".equals(operation)) {
            JSONArray unconsumed = new JSONArray();
            for (JSONObject order : orders.values()) {
                if (userId.equals(order.optString("user_id")) && "verified".equals(order.optString("state"))) {
                    unconsumed.put(new JSONObject().put("product_id", order.getString("product_id")).put("order_id", order.getString("order_id"))
                            .put("amount", order.getString("amount")).put("sign", order.optString("sign")));
                }
            }
            return plain(unconsumed);
        }
        JSONObject order = orders.get(call.body.optString("order_id"));
        if (order == null || !userId.equals(order.optString("user_id"))) {
            return error(404, "order not found");
        }
        String state = order.getString("state");
        switch (operation) {
            case "verifyOrder": {
                Object receipt = new JSONTokener(call.body.optString("data_json")).nextValue();
                boolean matches = receipt instanceof JSONObject
                        && order.getString("product_id").equals(((JSONObject) receipt).optString("productId"))
                        && order.getString("order_id").equals(((JSONObject) receipt).optString("obfuscatedProfileId"));
                if (matches && "created".equals(state)) {
                    order.put("state", "verified").put("sign", call.body.optString("sign"));
                }
                String now = order.getString("state");
                boolean verified = matches && ("verified".equals(now) || "consumed".equals(now));
                return plain(new JSONObject().put("state", verified ? 1 : 0).put("order_id", order.getString("order_id")))
                        .put("message", verified ? "success" : "receipt does not match the order");
            }
            case "cost":
                if (!"verified".equals(state)) {
                    return error(409, "order is " + state);
                }
                order.put("state", "consumed");
                return plain(null);
            default: // failOrder
                if ("created".equals(state)) {
                    order.put("state", "failed").put("fail_msg", call.body.optString("fail_msg"));
                }
                return plain(null);
        }
    }

    // ==================== the protocol's crypto ====================

    private static Cipher cipher(int mode, String sign, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(sign.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
