// Stands in for Baidu AI's REST service (aip.baidubce.com): /oauth/2.0/token, the ID-card OCR
// /rest/2.0/ocr/v1/idcard and the face library /rest/2.0/face/v3/faceset/user/add and /user/delete.
// The "recognition" is plain: a card is a picture whose bytes carry the UTF-8 text "name=NAME;number=NUMBER";
// a face is the picture's bytes (its MD5 is the face_token).
package stubs.server;

import com.google.gson.*;

import java.util.regex.*;

import okhttp3.mockwebserver.MockResponse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubs.server.StandInServer.json;
import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.ok;
import static stubs.server.StandInServer.str;

final class BaiduAi {
    private static final Pattern CARD = Pattern.compile("name=([^;\\p{Cntrl}\\uFFFD]{1,40});number=([0-9Xx]+)");
    private final StandInServer s;

    BaiduAi(StandInServer s) { this.s = s; }

    MockResponse handle(String path, StandInServer.Req q) throws Exception {
        if (path.equals("/oauth/2.0/token")) return token(q);
        // Tokens here never expire, while Baidu's stop working once their expires_in of 30 days
        // has passed.
        if (!s.arr("tokens").contains(new JsonPrimitive(q.f.getOrDefault("access_token", ""))))
            return error(110, "Access token invalid or no longer valid");
        switch (path) {
            case "/rest/2.0/ocr/v1/idcard": return idcard(q);
            case "/rest/2.0/face/v3/faceset/user/add": return faceAdd(q);
            case "/rest/2.0/face/v3/faceset/user/delete": return faceDelete(q);
            default: return error(3, "Unsupported openapi method");
        }
    }

    private MockResponse token(StandInServer.Req q) {
        JsonObject b = s.map("baidu");
        if (!"client_credentials".equals(q.f.get("grant_type")))
            return json(400, obj("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
        if (!str(b, "apiKey").equals(q.f.get("client_id")))
            return json(401, obj("error", "invalid_client", "error_description", "unknown client id"));
        if (!str(b, "secretKey").equals(q.f.get("client_secret")))
            return json(401, obj("error", "invalid_client", "error_description", "Client authentication failed"));
        String t = "24." + s.hex(16) + ".2592000." + System.currentTimeMillis() / 1000 + ".282335-" + (s.arr("tokens").size() + 1);
        s.arr("tokens").add(t);
        return ok("access_token", t, "expires_in", 2592000, "scope", "public brain_all_scope vis-ocr_ocr vis-faceverify_faceverify");
    }

    private MockResponse idcard(StandInServer.Req q) {
        // id_card_side is never read; Baidu's ID-card OCR requires it to say which side of the
        // card is shown.
        String img = q.f.get("image");
        if (img == null || img.isEmpty()) return error(216101, "param image not exist");
        Matcher m = CARD.matcher(new String(StandInServer.base64(img), UTF_8));
        JsonObject words = new JsonObject();
        if (m.find()) {
            words.add("姓名", obj("words", m.group(1)));
            words.add("公民身份号码", obj("words", m.group(2)));
        }
        return ok("log_id", logId(), "words_result", words, "words_result_num", words.size(),
                "image_status", words.size() > 0 ? "normal" : "non_idcard");
    }

    private MockResponse faceAdd(StandInServer.Req q) throws Exception {
        // Only these three are checked; Baidu's v3 face API also requires image_type, and this
        // decodes the image as Base64 whatever type is sent.
        for (String k : new String[]{"image", "group_id", "user_id"})
            if (q.f.getOrDefault(k, "").isEmpty()) return error(222001, "param[" + k + "] is null");
        byte[] face = StandInServer.base64(q.f.get("image"));
        if (face.length == 0) return error(222202, "pic not has face");
        String key = q.f.get("group_id") + "/" + q.f.get("user_id"), token = StandInServer.md5(face);
        JsonObject faces = s.map("faces");
        JsonArray list = faces.has(key) ? faces.getAsJsonArray(key) : new JsonArray();
        if (list.contains(new JsonPrimitive(token))) return error(223105, "face is already exist");
        list.add(token);
        faces.add(key, list);
        return ok("error_code", 0, "error_msg", "SUCCESS", "log_id", logId(), "timestamp", System.currentTimeMillis() / 1000,
                "cached", 0, "result", obj("face_token", token));
    }

    private MockResponse faceDelete(StandInServer.Req q) {
        if (s.map("faces").remove(q.f.get("group_id") + "/" + q.f.get("user_id")) == null) return error(223103, "user is not exist");
        return ok("error_code", 0, "error_msg", "SUCCESS", "log_id", logId(), "timestamp", System.currentTimeMillis() / 1000, "cached", 0);
    }

    private long logId() { return Math.abs(s.rnd.nextLong() % 10000000000L); }

    private MockResponse error(int code, String msg) { return ok("error_code", code, "error_msg", msg, "log_id", logId()); }
}
