// Starts the stand-in servers (stubs.server.StandInServer) in a JVM of their own for the tests and the start,
// trusts their certificate, points the app's settings at them and wraps their admin calls.
package stubs.host;

import android.os.Looper;

import com.beldano.umgrit.utils.PrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.robolectric.Shadows.shadowOf;

public final class StandIns {
    private static final String PORT = "stubs.standins.port";
    private static StandIns instance;
    private final int port;
    private OkHttpClient http;

    /** Starts the server JVM once per test JVM (kept in a system property across Robolectric's class loaders). */
    public static synchronized StandIns get() {
        if (instance == null) instance = new StandIns();
        return instance;
    }

    private StandIns() {
        if (System.getProperty(PORT) == null) start();
        port = Integer.parseInt(System.getProperty(PORT));
    }

    private static void start() {
        try {
            File root = new File(System.getProperty("user.dir"));
            StringBuilder cp = new StringBuilder(new File(root, "target/test-classes").getPath());
            for (String line : Files.readAllLines(new File(root, "target/stub-classpath.txt").toPath()))
                if (!line.trim().isEmpty()) cp.append(File.pathSeparator).append(line.trim());
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-XX:TieredStopAtLevel=1",
                    "-XX:+UseSerialGC", "-cp", cp.toString(),
                    "stubs.server.StandInServer", "stubs/server/data.json")
                    .directory(root).redirectError(new File(root, "target/stand-in-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            if (line == null || !line.startsWith("PORT ")) throw new IllegalStateException("stand-in server did not start: target/stand-in-server.log");
            String[] w = line.split(" ");
            System.setProperty("javax.net.ssl.trustStore", w[3]);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", w[5]);
            System.setProperty(PORT, w[1]);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String base() { return "https://localhost:" + port; }

    /** Call after the Application exists and before initSDK / MainActivity. */
    public void pointApp() {
        // An installed app carries its signing certificate; Robolectric's package has none.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1, 2})};
        PrefUtils.setString("host", base() + "/m");
        PrefUtils.setString("im_host", "localhost:" + port);
        PrefUtils.setString("aip_base", base());
    }

    public void addUser(String phone, String password, String umid, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("umid", umid);
        u.addProperty("token", token);
        call("/stub/user", u);
    }

    public void publishRelease(String ver, String date, String desc, String download) {
        JsonObject r = new JsonObject();
        r.addProperty("ver", ver);
        r.addProperty("date", date);
        r.addProperty("desc", desc);
        r.addProperty("download", download);
        call("/stub/release", r);
    }

    public String issueLoginId() {
        return JsonParser.parseString(call("/stub/loginid", new JsonObject())).getAsJsonObject().get("id").getAsString();
    }

    /** JSON of everything the server holds: users, release, loginIds, pushids, faces, binds, uploads, orders, tokens, im. */
    public String state() { return call("/stub/state", null); }

    private synchronized String call(String path, JsonObject body) {
        if (http == null) http = new OkHttpClient();
        Request.Builder b = new Request.Builder().url(base() + path);
        if (body != null) b.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        try (okhttp3.Response r = http.newCall(b.build()).execute()) {
            return r.body().string();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper and sleeps briefly until cond holds or timeoutMs has passed. */
    public static boolean await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
