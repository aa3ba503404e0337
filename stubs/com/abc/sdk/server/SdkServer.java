/*
 * Stand-in for the game maker's SDK server and sign-in service (the account, init, pay-order and
 * statistics calls of LoginApiClient), and for its WeChat token exchange that WeiXinLoginUtlil
 * asks (the game server keeps the app secret). Not the real thing: a small HTTP server (the JDK's
 * httpserver) on this machine's loopback address that keeps its state in memory and checks no
 * signature. Each ApiEndpoint is POSTed a JSON body at /<endpoint name in lower case> and answered
 * {"Result":{"a":code,"b":message}, <block>:{...}} in the shapes the SDK's result classes parse.
 * Pay results stay unpaid unless a test calls setPaid(true). ACTIVE_ACTION refuses every code;
 * logins ask for one only after a test's setActivated(false).
 * A charge on channel 224 registers its order with the card gateway stand-in, when one is handed in.
 */
package com.abc.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import pay.winner.cn.payaslibrary.server.PayGatewayServer;
import pay.winner.cn.payaslibrary.utils.SignUtils;

/**
 * Answers each request in serve, which parses the JSON body plus the query's parameters, records
 * them per path for lastRequest, and dispatches by path under the object's lock, so handlers share
 * the accounts, SMS codes, orders, roles and switches without racing. Paths under page/ get a
 * generated page, unknown paths a 404 and a thrown exception a 500 with its text. base is reset
 * from each request's Host header before the handler runs, so the links in replies point back at
 * the address the client used. A login's new token is what caller later matches to tie realName
 * and gameLogin to an account.
 */
public class SdkServer {
    /** Answers one request; a JSONObject is sent as JSON, anything else as an HTML/text page. */
    private interface Handler {
        Object handle(JSONObject req) throws Exception;
    }

    private static class Account {
        String uid, name, password = "", phone = "", openId = "", token = "";
        int antiAddiction;
    }

    /** The cashier's channels: id, name, and which pay view takes them. */
    private static final String[][] CHANNELS = {
            {"224", "银行卡支付", "as"}, {"225", "银联支付", "unionpay"}, {"221", "网页支付", "web"},
            {"222", "微信支付", "weixin"}, {"226", "天虹支付", "tianhong"}};

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private final List<String> validUsers = new ArrayList<>();
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final Random random = new Random();
    private boolean paid, activated = true;
    private String noticeTitle = "", noticeText = "", realNameMode = "";
    private static final String SERVICE_QQ = "800012345", HOTLINE = "400-600-0000";
    private String base = "";
    private int seq;
    private PayGatewayServer gateway;

    private SdkServer(int port) throws IOException {
        handlers.put("game_login", this::gameLogin);
        handlers.put("user_login", this::userLogin);
        handlers.put("one_key_game", this::oneKeyGame);
        handlers.put("user_register", this::register);
        handlers.put("get_generated_account", this::generatedAccount);
        handlers.put("get_verify_code", this::verifyCode);
        handlers.put("get_account_verify_code", this::accountVerifyCode);
        handlers.put("bind_unbind_phone", this::bindPhone);
        handlers.put("modify_password", this::modifyPassword);
        handlers.put("modify_account", this::modifyAccount);
        handlers.put("real_name_action", this::realName);
        handlers.put("active_action", r -> result(1, "激活码无效"));
        handlers.put("ad_splash_pic", r -> result(0, ""));
        handlers.put("regbtn_action", r -> result(0, ""));
        handlers.put("valid_user", this::validUser);
        handlers.put("record_userrole", this::recordRole);
        handlers.put("get_share", this::share);
        handlers.put("get_paylist", this::payList);
        handlers.put("get_charge", this::charge);
        handlers.put("return_chargeresult", this::chargeResult);
        handlers.put("get_wx_ewm_result", this::wxEwmResult);
        handlers.put("get_paydeal", this::payDeal);
        handlers.put("pay/status", r -> isPaid(r.optString("order")) ? "SUCCESS" : "NOTPAY");
        // The pay page's one link ends the pay in WebViewActivity: it carries pay_result=success|fail.
        handlers.put("pay/page", r -> page("order " + r.optString("order"), "<a href=\"" + base + "pay/page?order=" + r.optString("order")
                + "&pay_result=" + (isPaid(r.optString("order")) ? "success" : "fail") + "\">" + (isPaid(r.optString("order")) ? "success" : "unpaid") + "</a>"));
        handlers.put("sns/oauth2/access_token", this::wxToken);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 takes a free one). */
    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port);
    }

    /** Starts the server, and the card gateway on the manifest's PAYAS_SERVER_URL port. */
    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        server.setGateway(PayGatewayServer.start(8687));
        System.out.println("SDK stand-in server at " + server.url() + ", card gateway at " + server.gateway.getUrl());
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- switches only a test's own call sets, and what a test reads back ----

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The card gateway where channel 224's orders are created. */
    public synchronized void setGateway(PayGatewayServer gateway) {
        this.gateway = gateway;
    }

    /** The notice the init reply carries; empty means none. */
    public synchronized void setNotice(String title, String text) {
        noticeTitle = title;
        noticeText = text;
    }

    /** false marks every account as not activated: the login replies ask for an activation code. */
    public synchronized void setActivated(boolean activated) {
        this.activated = activated;
    }

    /** The real-name mode the init reply carries under "o": "1" must, "2" may; "" none. */
    public synchronized void setRealNameMode(String mode) {
        realNameMode = mode;
    }

    /** The last code sent to the phone, as the user would read it in the SMS. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    public synchronized List<JSONObject> roles() {
        return new ArrayList<>(roles);
    }

    public synchronized List<String> validUsers() {
        return new ArrayList<>(validUsers);
    }

    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    /** The last request at the path (no leading slash), body and query parameters together. */
    public synchronized JSONObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Handler handler = handlers.get(path);
        int status = 200;
        Object reply;
        try {
            JSONObject req = readRequest(ex);
            synchronized (this) {
                base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                lastRequests.put(path, req);
                reply = path.startsWith("page/") ? page(path.substring(5), path.substring(5))
                        : handler != null ? handler.handle(req) : null;
            }
            if (reply == null) {
                status = 404;
                reply = "not found";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply instanceof JSONObject ? "application/json" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The JSON body of a POST, with the query's parameters added. */
    private static JSONObject readRequest(HttpExchange ex) throws IOException, JSONException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject req = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                req.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return req;
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("Result", new JSONObject().put("a", code).put("b", message));
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    // ---- accounts ----

    private Account find(String key) {
        for (Account a : accounts) {
            if (key != null && !key.isEmpty() && (key.equals(a.name) || key.equals(a.phone) || key.equals(a.uid))) {
                return a;
            }
        }
        return null;
    }

    /** The logged-in user the base fields name, or null when uid and token don't match. */
    private Account caller(JSONObject req) {
        for (Account a : accounts) {
            if (a.uid.equals(req.optString("uid")) && !a.token.isEmpty() && a.token.equals(req.optString("token"))) {
                return a;
            }
        }
        return null;
    }

    /** A new account under the name, or under prefix + its uid when the name is null. */
    private Account newAccount(String prefix, String name) {
        Account a = new Account();
        a.uid = String.valueOf(10001 + accounts.size());
        a.name = name != null ? name : prefix + a.uid;
        accounts.add(a);
        return a;
    }

    /** The quick account: a new name and password, logged in at once. */
    private Object oneKeyGame(JSONObject req) throws Exception {
        Account a = newAccount("g", null);
        a.password = hex(4);
        return loginReply(req, a, true);
    }

    private JSONObject loginReply(JSONObject req, Account a, boolean withPassword) throws Exception {
        a.token = hex(16);
        long time = System.currentTimeMillis() / 1000;
        JSONObject b = new JSONObject().put("userId", a.uid).put("userName", a.name).put("token", a.token)
                .put("sessionId", hex(8)).put("phone", a.phone).put("isVIP", 0).put("smsPrices", "")
                .put("timestamp", time).put("sign", SignUtils.md5(a.uid + "&" + time + "&" + req.optString("appKey")))
                .put("activate", activated ? 0 : 1).put("antiAddiction", a.antiAddiction).put("setPassword", a.password.isEmpty());
        if (withPassword) {
            b.put("password", a.password);
        }
        return result(0, "").put("UserLoginResp", b);
    }

    private Object gameLogin(JSONObject req) throws Exception {
        if (req.optString("appId").isEmpty()) {
            return result(1, "游戏未登记，请检查appId");
        }
        JSONObject ext = new JSONObject();
        String[] pages = {"USER_CENTRY_URL_ADDRESS", "GAME_ZONE_URL_ADDRESS", "MESSAGE_URL", "WXSTORE_URL", "NEW_URL"};
        for (String p : pages) {
            ext.put("SDK_EXT_" + p, base + "page/" + p.toLowerCase(Locale.US));
        }
        ext.put("SDK_EXT_MENUE_USERCENT", 0).put("SDK_EXT_MESSAAGE_IS_NOT_READ", 1).put("SDK_EXT_DANJI_ACCOUNT_UPDATE", 1)
                .put("SDK_EXT_WXSTORE_APPID", "wx0abc0store0demo");
        JSONObject r = new JSONObject().put("a", SERVICE_QQ).put("c", HOTLINE).put("d", base + "page/bbs").put("g", base + "page/terms")
                .put("z", base + "page/service").put("as", "1").put("w", 4 | 8 | 16) // voice, trade details, recorder
                .put("aq", new JSONObject().put("url", base + "page/wxqr")).put("ak", ext)
                .put("x", noticeTitle).put("y", noticeText).put("o", realNameMode);
        Account a = caller(req);
        if (a != null) {
            r.put("b", a.uid).put("e", a.name).put("m", a.phone);
        }
        return result(0, "").put("GameLoginResp", r);
    }

    private Object userLogin(JSONObject req) throws Exception {
        String name = req.optString("userName"), password = req.optString("password");
        int type = req.optInt("type");
        Account a;
        if (type == 11) {
            if (!checkCode(name, password)) {
                return result(1, "验证码错误");
            }
            a = find(name);
            if (a == null) {
                a = newAccount("", name);
                a.phone = name;
            }
        } else if (type == 2 || type == 8) {
            if (name.isEmpty()) {
                return result(1, "授权失败");
            }
            a = null;
            for (Account x : accounts) {
                a = name.equals(x.openId) ? x : a;
            }
            if (a == null) {
                a = newAccount(type == 2 ? "qq" : "wx", null);
                a.openId = name;
            }
        } else {
            a = find(name);
            if (a == null || a.password.isEmpty() || !a.password.equals(password)) {
                return result(1, "用户名或密码错误");
            }
        }
        return loginReply(req, a, false);
    }

    private Object register(JSONObject req) throws Exception {
        String name = req.optString("userName"), password = req.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
            return result(1, "用户名和密码不能为空");
        } else if (find(name) != null) {
            return result(1, "该账号已存在");
        } else if (req.optInt("type") == 2 && !checkCode(name, req.optString("vcode"))) {
            return result(1, "验证码错误");
        }
        Account a = newAccount("", name);
        a.password = password;
        a.phone = req.optInt("type") == 2 ? name : "";
        a.token = hex(16);
        JSONObject session = new JSONObject().put("userId", a.uid).put("token", a.token).put("sessionId", hex(8));
        JSONObject info = new JSONObject().put("autoLogin", 0).put("loginFlag", a.antiAddiction);
        return result(0, "").put("RegisterResp", new JSONObject().put("session", session).put("loginInfo", info));
    }

    private Object generatedAccount(JSONObject req) throws Exception {
        String name;
        do {
            name = "u" + (100000 + random.nextInt(900000));
        } while (find(name) != null);
        return result(0, "").put("GeneratedAccountResp", new JSONObject().put("account", new JSONObject().put("a", name)));
    }

    // ---- codes, phone, password, real name ----

    private boolean checkCode(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(phone));
    }

    private Object verifyCode(JSONObject req) throws Exception {
        String phone = req.optString("phone");
        int type = req.optInt("type");
        if (!phone.matches("1\\d{10}")) {
            return result(1, "手机号码格式错误");
        } else if (type == 2 && find(phone) != null) {
            return result(1, "该手机号已注册");
        } else if (type == 3 && find(phone) != null && !phone.equals(find(phone).name)) {
            return result(1, "该手机号已绑定其他账号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return result(0, "验证码已发送");
    }

    /** An image of a new four-digit code, drawn as seven-segment digits, as base64 PNG. */
    private Object accountVerifyCode(JSONObject req) throws Exception {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] rects = {{1, 0, 4, 1}, {5, 1, 1, 4}, {5, 6, 1, 4}, {1, 10, 4, 1}, {0, 6, 1, 4}, {0, 1, 1, 4}, {1, 5, 4, 1}};
        int s = 3;
        BufferedImage img = new BufferedImage(4 * 8 * s + 2 * s, 13 * s, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            int digit = random.nextInt(10);
            for (int seg = 0; seg < 7; seg++) {
                for (int x = 0; (segments[digit] >> seg & 1) == 1 && x < rects[seg][2] * s; x++) {
                    for (int y = 0; y < rects[seg][3] * s; y++) {
                        img.setRGB(s * (2 + 8 * i + rects[seg][0]) + x, s * (1 + rects[seg][1]) + y, 0xFFFFFF);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return result(0, "").put("AccountVerifyCodeResp", new JSONObject().put("image", Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    private Object bindPhone(JSONObject req) throws Exception {
        Account a = find(req.optString("userName"));
        String phone = req.optString("phone");
        if (a == null) {
            return result(1, "账号不存在");
        } else if (!checkCode(phone, req.optString("vcode"))) {
            return result(1, "验证码错误");
        }
        a.phone = req.optInt("type") == 1 ? phone : "";
        return result(0, req.optInt("type") == 1 ? "绑定成功" : "解绑成功");
    }

    /**
     * With no new password the password is set (after a phone login), only by the account's own
     * session token; else the old one must match.
     */
    private Object modifyPassword(JSONObject req) throws Exception {
        Account a = find(req.optString("userName"));
        String password = req.optString("password"), newPassword = req.optString("newPassword");
        if (a == null) {
            return result(1, "账号不存在");
        } else if (newPassword.isEmpty()) {
            if (a.token.isEmpty() || !a.token.equals(req.optString("token"))) {
                return result(1, "无权修改该账号的密码");
            }
            a.password = password;
        } else if (!a.password.equals(password)) {
            return result(1, "原密码错误");
        } else {
            a.password = newPassword;
        }
        return result(0, "密码修改成功");
    }

    private Object modifyAccount(JSONObject req) throws Exception {
        Account a = find(req.optString("uid"));
        String name = req.optString("newAccount");
        if (a == null || !a.password.equals(req.optString("password"))) {
            return result(1, "密码错误");
        } else if (name.isEmpty() || find(name) != null) {
            return result(1, "该账号已存在");
        }
        a.name = name;
        return result(0, "账号修改成功");
    }

    /** Checks the code when one is sent and the ID card's form; value 1 marks a minor. */
    private Object realName(JSONObject req) throws Exception {
        String id = req.optString("idCard").toUpperCase(Locale.US);
        String vcode = req.optString("vcode");
        // A checked phone alone verifies too, for a caller that sends no name and ID card
        boolean byPhone = !vcode.isEmpty() && id.isEmpty() && req.optString("realName").isEmpty();
        if (!vcode.isEmpty() && !checkCode(req.optString("phone"), vcode)) {
            return result(1, "验证码错误");
        } else if (!byPhone && (req.optString("realName").isEmpty() || !id.matches("\\d{17}[\\dX]"))) {
            return result(1, "姓名或身份证号码错误");
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        boolean minor = !byPhone && id.substring(6, 14).compareTo(new SimpleDateFormat("yyyyMMdd", Locale.US).format(adult.getTime())) > 0;
        Account a = caller(req);
        if (a != null) {
            a.antiAddiction = minor ? 1 : 0;
        }
        return result(0, "").put("RealNameResp", new JSONObject().put("value", minor ? 1 : 0));
    }

    // ---- statistics and share ----

    private Object validUser(JSONObject req) throws Exception {
        validUsers.add(req.optString("uid"));
        return result(0, "");
    }

    private Object recordRole(JSONObject req) throws Exception {
        JSONObject role = new JSONObject();
        for (String key : new String[]{"uid", "gameId", "serverId", "serverName", "roleId", "roleName", "roleLevel"}) {
            role.put(key, req.optString(key));
        }
        roles.add(role);
        return result(0, "");
    }

    private Object share(JSONObject req) throws Exception {
        String game = req.optString("gameId");
        return result(0, "").put("ShareInfo", new JSONObject().put("a", "游戏 " + game).put("b", "快来和我一起玩")
                .put("c", base + "page/share_icon").put("d", base + "page/share_" + game));
    }

    // ---- pay ----

    private boolean isPaid(String orderId) {
        return paid && orders.containsKey(orderId);
    }

    private Object payList(JSONObject req) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] c : CHANNELS) {
            list.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("name", c[1]).put("kind", c[2]));
        }
        return result(0, "").put("PayListResp", new JSONObject().put("list", list));
    }

    /**
     * Numbers a new order and answers every pay view's block for it. tianhong.ChargeResponse reads
     * its order number under the key "".
     */
    private Object charge(JSONObject req) throws Exception {
        double amount = req.optDouble("amount", -1);
        if (amount < 0) {
            return result(1, "金额错误");
        }
        String id = "P" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date()) + String.format(Locale.US, "%04d", ++seq);
        orders.put(id, new JSONObject().put("orderId", id).put("uid", req.optString("uid")).put("amount", amount)
                .put("userId", req.optString("userId")).put("channelId", req.optInt("channelId")).put("time", System.currentTimeMillis()).put("status", ""));
        if (gateway != null && req.optInt("channelId") == 224) {
            gateway.addOrder(id, amount, req.optString("productName"), "游戏 " + req.optString("gameId"));
        }
        String web = base + "pay/page?order=" + id, status = base + "pay/status?order=" + id;
        boolean polled = req.optInt("channelId") == 222 || req.optInt("channelId") == 223;
        return result(0, "")
                .put("ChargeResult", new JSONObject().put("a", id).put("b", id).put("c", id).put("d", web))
                .put("WxChargeResp", new JSONObject().put("a", 2).put("b", id).put("c", polled ? "" : web)
                        .put("d", polled ? web : "").put("e", "order=" + id).put("f", polled ? status : ""))
                .put("ChargeResp", new JSONObject().put("", id));
    }

    private Object chargeResult(JSONObject req) throws Exception {
        JSONObject order = orders.get(req.optString("orderId"));
        if (order == null) {
            return result(1, "订单不存在");
        }
        order.put("status", req.optString("resultCode")).put("message", req.optString("message"));
        return result(0, "");
    }

    private Object wxEwmResult(JSONObject req) throws Exception {
        boolean done = isPaid(req.optString("orderId"));
        return result(0, "").put("WxChargeResp", new JSONObject().put("a", done ? 1 : 2).put("b", done ? "支付成功" : "等待支付"));
    }

    /** The user's orders of this month (month 0) or the last (1). */
    private Object payDeal(JSONObject req) throws Exception {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.DAY_OF_MONTH, 1);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.add(Calendar.MONTH, -req.optInt("month"));
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        JSONArray list = new JSONArray();
        for (JSONObject o : orders.values()) {
            long t = o.getLong("time");
            if (o.getString("uid").equals(req.optString("uid")) && t >= from.getTimeInMillis() && t < to.getTimeInMillis()) {
                list.put(o);
            }
        }
        return result(0, "").put("PayDealResp", new JSONObject().put("list", list));
    }

    // ---- WeChat's token exchange: the app sends appid and code; the secret stays on the server ----

    private Object wxToken(JSONObject req) throws Exception {
        // WeChat's public sns/oauth2/access_token also needs the app secret and grant_type, and
        // takes each code only once; this stub reads neither parameter and accepts any non-empty
        // code and appid, as often as they are sent, so the same pair always yields the same
        // openid.
        String code = req.optString("code");
        if (code.isEmpty() || req.optString("appid").isEmpty()) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        return new JSONObject().put("access_token", hex(16)).put("expires_in", 7200).put("refresh_token", hex(16))
                .put("openid", "o" + SignUtils.md5(req.optString("appid") + code).substring(0, 20)).put("scope", "snsapi_userinfo");
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }
}
