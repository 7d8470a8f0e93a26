// Stands in for the IM server (wss://HOST/websocket): accepts every client and relays each text frame that is
// not a heartbeat (the JSON {"":""}) unchanged to the other open clients.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class ImRelay extends WebSocketListener {
    private final Set<WebSocket> open = ConcurrentHashMap.newKeySet();
    private final AtomicInteger relayed = new AtomicInteger(), heartbeats = new AtomicInteger();

    @Override public void onOpen(WebSocket ws, Response response) { open.add(ws); }

    @Override public void onMessage(WebSocket ws, String text) {
        if (heartbeat(text)) { heartbeats.incrementAndGet(); return; }
        relayed.incrementAndGet();
        for (WebSocket o : open) if (o != ws) o.send(text);
    }

    @Override public void onClosing(WebSocket ws, int code, String reason) { open.remove(ws); ws.close(1000, null); }

    @Override public void onClosed(WebSocket ws, int code, String reason) { open.remove(ws); }

    @Override public void onFailure(WebSocket ws, Throwable t, Response response) { open.remove(ws); }

    JsonObject stats() { return StandInServer.obj("clients", open.size(), "relayed", relayed.get(), "heartbeats", heartbeats.get()); }

    private static boolean heartbeat(String text) {
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            return o.size() == 1 && o.has("") && "".equals(StandInServer.str(o, ""));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
