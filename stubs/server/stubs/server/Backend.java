// Stands in for the app's backend: /route.lua (login, scan login, identity bind, push id), /appver/index.lua,
// WeChat and Alipay orders (/index.php, /alipayzf.php), the voice upload /upload.lua and its files /voice/*.
package stubs.server;

import com.google.gson.*;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.server.StandInServer.json;
import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.str;
import static stubs.server.StandInServer.text;

final class Backend {
    private final StandInServer s;
    private KeyPair alipayKey;

    Backend(StandInServer s) { this.s = s; }

    MockResponse handle(String path, StandInServer.Req q) throws Exception {
        switch (path) {
            case "/route.lua": return route(q);
            case "/appver/index.lua": return release(q);
            case "/index.php": return wxpay(q);
            case "/alipayzf.php": return alipay(q);
            case "/upload.lua": return upload(q);
        }
        byte[] b = s.files.get(path);
        if (b == null) return text(404, "not found");
        return new MockResponse().setHeader("Content-Type", "audio/amr").setBody(new Buffer().write(b));
    }

    private MockResponse route(StandInServer.Req q) {
        JsonObject data = JsonParser.parseString(q.f.getOrDefault("data", "{}")).getAsJsonObject();
        if (data.has("logintype")) return login(data);
        if ("setpushid".equals(str(data, "functionname"))) return push(data);
        if (data.has("identitycard")) return bind(data, q.r.getHeader("Authorization"));
        return ok("status", false, "result", -99);
    }

    private MockResponse login(JsonObject data) {
        String type = str(data, "logintype");
        JsonObject u = s.user("phone", str(data, "username"));
        if (type.equals("0")) {
            if (u == null || !str(u, "password").equals(str(data, "password"))) return ok("code", 1, "info", "用户名或密码错误");
        } else if (type.equals("8")) {
            if (u == null) return ok("code", 2, "info", "用户不存在");
            JsonPrimitive id = new JsonPrimitive(str(data, "password"));
            if (!s.arr("loginIds").remove(id)) return ok("code", 3, "info", "二维码已失效");
            s.arr("usedLoginIds").add(id);
        } else {
            return ok("code", -1, "info", "不支持的登录方式");
        }
        JsonObject ud = obj("umid", str(u, "umid"), "user", str(u, "user"), "avatar", str(u, "avatar"), "sumname", str(u, "sumname"),
                "sphone", str(u, "phone"), "job", str(u, "job"), "exp", System.currentTimeMillis() / 1000 + 7 * 86400);
        return ok("code", 0, "info", "登录成功", "token", str(u, "token"), "data", ud);
    }

    private MockResponse bind(JsonObject data, String auth) {
        String umid = str(data, "umid"), card = str(data, "identitycard");
        JsonObject u = s.user("umid", umid), binds = s.map("binds");
        int r = u == null ? -1 : !str(u, "token").equals(auth) ? -4 : binds.has(umid) ? -2 : 0;
        for (Map.Entry<String, JsonElement> e : binds.entrySet()) if (r == 0 && e.getValue().getAsString().equals(card)) r = -3;
        if (r == 0) binds.addProperty(umid, card);
        return ok("status", r == 0, "result", r);
    }

    private MockResponse push(JsonObject data) {
        String umid = str(data, "umid"), pushid = str(data, "pushid");
        boolean remove = str(data, "edittype").equals("1");
        if (umid.isEmpty() || pushid.isEmpty() && !remove) return ok("status", false, "result", -1);
        if (remove) s.map("pushids").remove(umid);
        else s.map("pushids").add(umid, obj("pushid", pushid, "pushtype", data.get("pushtype"), "pushname", str(data, "pushname")));
        return ok("status", true, "result", 1000);
    }

    private MockResponse release(StandInServer.Req q) {
        JsonObject rel = s.map("release");
        if (!"getversion".equals(q.f.get("a")) || !str(rel, "os").equals(q.f.get("os"))) return json(404, obj("error", "no release"));
        return json(200, rel);
    }

    /** Holds the order unpaid; answers why not, or null. */
    private String order(StandInServer.Req q, String channel, JsonObject extra) {
        String no = q.f.getOrDefault("order_no", "");
        BigDecimal money;
        try { money = new BigDecimal(q.f.getOrDefault("money_value", "")); } catch (NumberFormatException e) { money = BigDecimal.ZERO; }
        if (no.isEmpty()) return "order_no missing";
        if (money.signum() <= 0) return "money_value invalid";
        for (JsonElement e : s.arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "channel").equals(channel) && str(o, "order_no").equals(no)) return "order_no exists";
        }
        JsonObject o = obj("channel", channel, "order_no", no, "user_id", q.f.get("user_id"), "money_value", money.toPlainString(),
                "pay_type", q.f.get("pay_type"), "paid", false);
        for (String k : extra.keySet()) o.add(k, extra.get(k));
        s.arr("orders").add(o);
        return null;
    }

    private MockResponse wxpay(StandInServer.Req q) throws Exception {
        JsonObject w = s.map("wechat");
        // The prepayid is made up here; a real backend gets it from WeChat Pay's unified order
        // call, and WeChat accepts only ids it issued.
        TreeMap<String, String> m = params("appid", str(w, "appid"), "partnerid", str(w, "partnerid"), "package", "Sign=WXPay",
                "prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.hex(11), "noncestr", s.hex(16),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String err = order(q, "wechat", obj("prepayid", m.get("prepayid")));
        if (err != null) return json(400, obj("error", err));
        JsonObject jd = StandInServer.GSON.toJsonTree(m).getAsJsonObject();
        jd.addProperty("timestamp", Long.parseLong(m.get("timestamp")));
        jd.addProperty("sign", StandInServer.md5((join(m, false) + "&key=" + str(w, "key")).getBytes(UTF_8)).toUpperCase());
        return ok("jsonData", jd);
    }

    private MockResponse alipay(StandInServer.Req q) throws Exception {
        // The key pair is made fresh in memory, so no key registered with Alipay matches it; a
        // real backend signs with the merchant's registered private key, which Alipay checks.
        if (alipayKey == null) alipayKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        TreeMap<String, String> m = params("app_id", str(s.map("alipay"), "app_id"), "charset", "utf-8", "format", "json",
                "method", "alipay.trade.app.pay", "sign_type", "RSA2", "version", "1.0",
                "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "biz_content", obj("out_trade_no", q.f.get("order_no"), "total_amount", q.f.get("money_value"),
                        "subject", "余额充值", "product_code", "QUICK_MSECURITY_PAY").toString());
        String err = order(q, "alipay", new JsonObject());
        if (err != null) return text(400, err);
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(alipayKey.getPrivate());
        sig.update(join(m, false).getBytes(UTF_8));
        return text(200, join(m, true) + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), "UTF-8"));
    }

    private static TreeMap<String, String> params(String... kv) {
        TreeMap<String, String> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String join(TreeMap<String, String> m, boolean encode) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet())
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
        return sb.toString();
    }

    private MockResponse upload(StandInServer.Req q) {
        JsonObject u = s.user("token", q.r.getHeader("Authorization"));
        byte[] b = q.files.get("file");
        if (u == null) return ok("status", false, "result", -1);
        if (b == null) return ok("status", false, "result", -2);
        String url = "/voice/" + s.hex(8) + ".amr";
        s.files.put(url, b);
        s.map("uploads").add(url, obj("size", b.length, "umid", str(u, "umid")));
        return ok("status", true, "result", 0, "url", url);
    }
}
