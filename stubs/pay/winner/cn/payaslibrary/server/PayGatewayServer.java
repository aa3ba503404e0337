// Stand-in for the card payment gateway that pay.winner.cn.payaslibrary's RequestSender calls, a
// billing service that can't be had: a small HTTP server (the JDK's com.sun.net.httpserver) on
// 127.0.0.1. It answers each method from the request's values and keeps its state in memory: the
// login and SMS codes it issues and then checks, sessions, the orders it is given with their
// coupons, each user's cards and payment PIN, cards bound and unbound. It checks no signature.
// A payment stays unpaid unless a test calls setPaid(true).
package pay.winner.cn.payaslibrary.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import pay.winner.cn.payaslibrary.utils.SignUtils;

public class PayGatewayServer {
    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>(); // phone -> last code sent
    private final Map<String, String> sessions = new HashMap<>(); // token -> phone
    private final Map<String, User> users = new HashMap<>(); // phone -> user
    private final Map<String, JSONObject> orders = new HashMap<>(); // tn -> om, orderDesc, mname, coupon
    private final Map<String, JSONObject> payments = new HashMap<>(); // orderId -> result reply
    private final Map<String, String> bindings = new HashMap<>(); // bind tn -> card number
    private int sequence;
    private boolean paid;

    private static class User {
        String pin;
        boolean ignorePin;
        final List<JSONObject> cards = new ArrayList<>();
    }

    private PayGatewayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the gateway on the given port, or on a free one for 0. */
    public static PayGatewayServer start(int port) throws IOException {
        return new PayGatewayServer(port);
    }

    /** The base address for the PAYAS_SERVER_URL setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** An order the game's server created, under its trade number. */
    public synchronized void addOrder(String tn, double amount, String orderDesc, String merchant) throws Exception {
        orders.put(tn, new JSONObject().put("om", amount).put("orderDesc", orderDesc).put("mname", merchant)
                .put("coupon", new JSONArray()));
    }

    public synchronized void addCoupon(String tn, String couponId, String name, double money) throws Exception {
        orders.get(tn).getJSONArray("coupon").put(new JSONObject().put("couponId", couponId).put("name", name)
                .put("money", money).put("time", "").put("intro", "").put("selected", 0).put("cnoe", ""));
    }

    /**
     * A card of the user with this phone. tokenStatus is how the gateway pays with it: 0 H5 page,
     * 1 SMS code, 2 UnionPay plug-in, 3 at once.
     */
    public synchronized void addCard(String phone, String detail, String cardNo, String cardPhone, int tokenStatus)
            throws Exception {
        user(phone).cards.add(new JSONObject().put("detail", detail).put("cnoe", cardNo).put("phone", cardPhone)
                .put("cid", "C" + (++sequence)).put("tokenStatus", tokenStatus));
    }

    public synchronized void setPin(String phone, String pin) {
        user(phone).pin = pin;
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The last code sent by SMS to this phone. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private synchronized User user(String phone) {
        if (!users.containsKey(phone)) {
            users.put(phone, new User());
        }
        return users.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1),
                        new JSONObject(form.containsKey("data") ? form.get("data") : "{}"), form.get("token"));
            }
        } catch (Exception e) {
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String method, JSONObject p, String token) throws Exception {
        switch (method) {
            case "checkTime":
                return new JSONObject().put("time", System.currentTimeMillis());
            case "smsCode":
            case "getSMSCode":
            case "forgetCode":
                codes.put(decrypt(p.optString("phone")), String.format("%06d", random.nextInt(1000000)));
                return ok().put("tip", tip("验证码已发送"));
            case "confirm":
                if (!checkCode(p.optString("phone"), p.optString("loginCode"))) return fail("验证码错误");
                user(p.optString("phone"));
                String newToken = UUID.randomUUID().toString();
                sessions.put(newToken, p.optString("phone"));
                return ok().put("token", newToken);
        }
        String phone = sessions.get(token);
        if (phone == null) return new JSONObject().put("ret", -1).put("tip", tip("登录已失效,请重新登录"));
        User user = user(phone);
        String hash = p.optString("hash");
        switch (method) {
            case "list":
                return list(p, phone, user);
            case "orderToken":
                return placeOrder(p, user);
            case "tokenConsume":
                return checkCode(p.optString("phone"), p.optString("code")) ? ok() : fail("验证码错误");
            case "getRet":
                JSONObject payment = payments.get(p.optString("orderId"));
                if (payment == null) return fail("订单不存在");
                return paid ? new JSONObject(payment.toString()).put("ret", 1) : fail("订单未支付");
            case "ignoreHash":
                user.ignorePin = true;
                return ok();
            case "close":
            case "setPassword":
                user.pin = pin(hash);
                return ok();
            case "verify":
                return pin(hash).equals(user.pin) ? ok() : fail("支付密码错误");
            case "update":
                if (!pin(p.optString("origHash")).equals(user.pin)) return fail("支付密码错误");
                user.pin = pin(hash);
                return ok();
            case "forget":
                if (!checkCode(phone, p.optString("code"))) return fail("验证码错误");
                user.pin = pin(hash);
                return ok();
            case "remove":
                for (int i = 0; i < user.cards.size(); i++) {
                    if (user.cards.get(i).optString("cid").equals(p.optString("cid"))) user.cards.remove(i);
                }
                return ok();
            case "bindCard":
                String bindTn = "B" + (++sequence);
                bindings.put(bindTn, decrypt(p.optString("card")));
                return ok().put("tokenPay", 2).put("tn", bindTn);
            case "bindCB":
                String number = bindings.remove(p.optString("tn"));
                if (number == null || p.optInt("resCode") != 1) return fail("绑卡失败");
                addCard(phone, "银行卡(" + number.substring(number.length() - 4) + ")", number, "", 2);
                return ok();
        }
        return fail("未知请求");
    }

    private JSONObject list(JSONObject p, String phone, User user) throws Exception {
        JSONObject order = orders.get(p.optString("tn"));
        if (order == null) return fail("订单不存在");
        String card = p.optString("card");
        if (card.endsWith(";card")) card = decrypt(card.substring(0, card.length() - ";card".length()));
        JSONArray cards = new JSONArray();
        for (JSONObject c : user.cards) {
            cards.put(new JSONObject(c.toString()).put("select", c.optString("cnoe").equals(card)));
        }
        return ok().put("did", phone).put("cards", cards).put("orderDesc", order.optString("orderDesc"))
                .put("mname", order.optString("mname")).put("item", new JSONArray().put(new JSONObject()
                        .put("om", order.optDouble("om")).put("coupon", order.getJSONArray("coupon"))));
    }

    private JSONObject placeOrder(JSONObject p, User user) throws Exception {
        String tn = p.optString("tn");
        JSONObject order = orders.get(tn);
        if (order == null) return fail("订单不存在");
        JSONObject card = null;
        for (JSONObject c : user.cards) {
            if (c.optString("cnoe").equals(p.optString("card"))) card = c;
        }
        if (card == null) return fail("请选择银行卡");
        double discount = 0;
        List<String> couponIds = Arrays.asList(p.optString("couponId").split(","));
        JSONArray coupons = order.getJSONArray("coupon");
        for (int i = 0; i < coupons.length(); i++) {
            if (couponIds.contains(coupons.getJSONObject(i).optString("couponId"))) {
                discount += coupons.getJSONObject(i).optDouble("money");
            }
        }
        String hash = p.optString("hash");
        if (user.pin != null) {
            if (hash.isEmpty() || hash.equals("false")) return new JSONObject().put("ret", 4);
            if (!decrypt(hash).equals(tn + ";" + user.pin)) return fail("支付密码错误");
        } else if (discount > 0 && !user.ignorePin) {
            return new JSONObject().put("ret", 5);
        }
        String phone = p.optString("phone").isEmpty() ? card.optString("phone") : p.optString("phone");
        if (phone.isEmpty()) return new JSONObject().put("ret", 6);
        String orderId = "P" + (++sequence);
        double om = order.optDouble("om");
        payments.put(orderId, new JSONObject().put("orderDesc", order.optString("orderDesc"))
                .put("mname", order.optString("mname")).put("data", new JSONObject().put("orderStatus", "支付成功")
                        .put("m", String.format("%.2f", Math.max(0, om - discount))).put("om", String.format("%.2f", om))));
        int tokenStatus = card.optInt("tokenStatus");
        if (tokenStatus > 2) return new JSONObject().put("ret", 3).put("orderId", orderId);
        return ok().put("orderId", orderId).put("data", new JSONObject().put("tokenStatus", tokenStatus)
                .put("html", "<button onclick=\"MyShare.Finish(1)\">确认支付</button>").put("phone", phone)
                .put("tn", "U" + orderId));
    }

    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private static String pin(String hash) throws Exception {
        String text = decrypt(hash);
        return text.substring(text.lastIndexOf(';') + 1);
    }

    private static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SignUtils.AES_KEY.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ret", 1);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("ret", 0).put("tip", tip(message));
    }

    /** The client URL-decodes a tip twice. */
    private static String tip(String message) throws Exception {
        return URLEncoder.encode(URLEncoder.encode(message, "UTF-8"), "UTF-8");
    }
}
