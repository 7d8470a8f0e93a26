// Stands in for the servers the app talks to (its backend, Baidu AI REST, the IM server) on one loopback TLS
// port; prints "PORT <port> TRUST <p12 file> PASS <password>", serves until stdin closes. See stubs/README.md.
package stubs.server;

import com.google.gson.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.logging.*;
import java.util.regex.*;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer extends Dispatcher {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    final SecureRandom rnd = new SecureRandom();
    final JsonObject d;
    final Map<String, byte[]> files = new HashMap<>();
    final Backend backend = new Backend(this);
    final BaiduAi baidu = new BaiduAi(this);
    final ImRelay im = new ImRelay();

    StandInServer(JsonObject data) {
        d = data;
        for (String k : new String[]{"users", "loginIds", "usedLoginIds", "orders", "tokens"}) if (!d.has(k)) d.add(k, new JsonArray());
        for (String k : new String[]{"pushids", "faces", "binds", "uploads"}) if (!d.has(k)) d.add(k, new JsonObject());
    }

    public static void main(String[] args) throws Exception {
        QUIET.setLevel(Level.WARNING);
        String file = args.length > 0 ? args[0] : "stubs/server/data.json";
        StandInServer s = new StandInServer(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), UTF_8)).getAsJsonObject());
        // The certificate is self-signed for localhost and built fresh on each run, unlike the
        // public hosts' certificates; a client must trust the printed p12 file, whose password is
        // also random per run.
        HeldCertificate cert = new HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost").build();
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(s);
        server.start(0);
        String pass = s.hex(8);
        File trust = File.createTempFile("stand-in-trust", ".p12");
        trust.deleteOnExit();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("localhost", cert.certificate());
        try (FileOutputStream out = new FileOutputStream(trust)) { ks.store(out, pass.toCharArray()); }
        Thread drain = new Thread(() -> { try { while (true) server.takeRequest(); } catch (InterruptedException e) { } });
        drain.setDaemon(true);
        drain.start();
        System.out.println("PORT " + server.getPort() + " TRUST " + trust.getAbsolutePath() + " PASS " + pass);
        System.out.flush();
        while (System.in.read() != -1) { }
        server.shutdown();
        System.exit(0);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        if (path.equals("/websocket")) return new MockResponse().withWebSocketUpgrade(im);
        try {
            Req q = new Req(r);
            if (path.startsWith("/stub/")) return admin(path, q);
            if (path.startsWith("/oauth/") || path.startsWith("/rest/")) return baidu.handle(path, q);
            return backend.handle(path, q);
        } catch (Exception e) {
            return text(500, e.toString());
        }
    }

    MockResponse admin(String path, Req q) {
        switch (path) {
            case "/stub/user":
                JsonObject u = JsonParser.parseString(q.body).getAsJsonObject();
                JsonObject old = user("phone", str(u, "phone"));
                if (old != null) arr("users").remove(old);
                arr("users").add(u);
                return ok("status", true);
            case "/stub/release":
                JsonObject rel = JsonParser.parseString(q.body).getAsJsonObject();
                if (!rel.has("os")) rel.addProperty("os", "android");
                d.add("release", rel);
                return ok("status", true);
            case "/stub/loginid":
                String id = java.util.UUID.randomUUID().toString();
                arr("loginIds").add(id);
                return ok("id", id);
            case "/stub/state":
                JsonObject st = d.deepCopy();
                st.add("im", im.stats());
                return json(200, st);
            default:
                return text(404, "no such admin call");
        }
    }

    JsonObject user(String key, String value) {
        for (JsonElement e : arr("users")) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    JsonArray arr(String k) { return d.getAsJsonArray(k); }

    JsonObject map(String k) { return d.getAsJsonObject(k); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) { return String.format("%0" + 2 * b.length + "x", new BigInteger(1, b)); }

    static String md5(byte[] b) throws Exception { return hex(MessageDigest.getInstance("MD5").digest(b)); }

    static byte[] base64(String s) { return Base64.getMimeDecoder().decode(s.replace(' ', '+')); }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static MockResponse ok(Object... kv) { return json(200, obj(kv)); }

    static MockResponse json(int code, JsonElement o) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(o));
    }

    static MockResponse text(int code, String s) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8").setBody(s);
    }

    /** A request's fields (query, then form, multipart or JSON body) and multipart files. */
    static final class Req {
        final RecordedRequest r;
        final Map<String, String> f = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final String body;

        Req(RecordedRequest r) throws Exception {
            this.r = r;
            HttpUrl u = r.getRequestUrl();
            for (String n : u.queryParameterNames()) f.put(n, u.queryParameter(n));
            byte[] b = r.getBody().readByteArray();
            String ct = String.valueOf(r.getHeader("Content-Type"));
            body = new String(b, UTF_8);
            if (ct.contains("multipart/")) {
                multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            } else if (body.trim().startsWith("{")) {
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                for (String k : o.keySet()) f.put(k, str(o, k));
            } else {
                for (String kv : body.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }

        private void multipart(byte[] b, String boundary) {
            Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
            for (String part : new String(b, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), val = part.substring(h + 4);
                if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
                Matcher m = name.matcher(head);
                if (!m.find()) continue;
                byte[] v = val.getBytes(ISO_8859_1);
                if (head.contains("filename=")) files.put(m.group(1), v);
                else f.put(m.group(1), new String(v, UTF_8));
            }
        }
    }
}
