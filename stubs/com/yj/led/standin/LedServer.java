// Stand-in for the app's HTTP servers (HttpApi deviceURL, mainURL, materialURL): one loopback server over stubs/server-data.
package com.yj.led.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yj.led.network.HttpApi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;

/**
 * Answers the ten form calls of ApiService under /device/, /main/ and /material/ with the envelope
 * {"code":0,"msg":"ok","data":...} (code 1 and a message when refused), and serves /files/... with
 * Content-Length. start() points HttpApi's three URLs at it.
 */
public class LedServer {

    private final HttpServer server;
    private final Path data;
    private final JsonObject catalog;
    public final String base;

    /** Starts on 127.0.0.1:port (0 = any free port) and points HttpApi at it. */
    public static LedServer start(int port) throws IOException {
        LedServer s = new LedServer(port, Paths.get(System.getProperty("led.server.data", "stubs/server-data")));
        HttpApi.mainURL = s.base + "main/";
        HttpApi.deviceURL = s.base + "device/";
        HttpApi.materialURL = s.base + "material/";
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("main " + HttpApi.mainURL + "\ndevice " + HttpApi.deviceURL + "\nmaterial " + HttpApi.materialURL);
    }

    LedServer(int port, Path data) throws IOException {
        this.data = data;
        catalog = JsonParser.parseString(Files.readString(data.resolve("catalog.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            Path file = data.resolve(path.substring(1)).normalize();
            if (file.startsWith(data.resolve("files")) && Files.isRegularFile(file)) {
                send(ex, 200, Files.readAllBytes(file));
            } else {
                send(ex, 404, new byte[0]);
            }
            return;
        }
        JsonObject envelope = new JsonObject();
        try {
            JsonElement answer = answer(path, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (answer == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            envelope.addProperty("code", 0);
            envelope.addProperty("msg", "ok");
            envelope.add("data", answer);
        } catch (IllegalArgumentException refused) {
            envelope.addProperty("code", 1);
            envelope.addProperty("msg", refused.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String path, Map<String, String> f) throws IOException {
        switch (path) {
            case "/device/" + HttpApi.getVersion: {
                JsonObject app = catalog.getAsJsonObject("app"), v = new JsonObject();
                v.addProperty("version", app.get("version").getAsString());
                v.addProperty("error", 0);
                v.addProperty("is_update", newer(app.get("version").getAsString(), f.getOrDefault("version", "")));
                v.addProperty("path", base + app.get("path").getAsString());
                return v;
            }
            case "/device/" + HttpApi.getDevice:
                // A licence server stand-in grants no device token, whatever the request.
                throw new IllegalArgumentException("device not licensed");
            case "/device/" + HttpApi.getFirmware: {
                String version = f.getOrDefault("version", ""), model = version.split("_")[0];
                JsonObject best = null;
                for (JsonElement e : catalog.getAsJsonArray("firmware")) {
                    JsonObject fw = e.getAsJsonObject();
                    if (fw.get("model").getAsString().equals(model)
                            && (best == null || fw.get("version").getAsString().compareTo(best.get("version").getAsString()) > 0)) best = fw;
                }
                if (best == null) throw new IllegalArgumentException("no firmware for " + version);
                JsonObject out = best.deepCopy();
                CRC32 crc = new CRC32();
                crc.update(Files.readAllBytes(data.resolve(best.get("path").getAsString())));
                out.addProperty("checksum", String.valueOf(crc.getValue()));
                out.addProperty("path", base + best.get("path").getAsString());
                return out;
            }
            case "/main/" + HttpApi.getData:
                return pick("files", o -> o.get("file_type").getAsString().equals(f.get("file_type"))
                        && List.of(o.get("lang").getAsString().split(",")).contains(f.get("lang"))
                        && (!f.containsKey("width") || (o.get("width").getAsString().equals(f.get("width"))
                        && o.get("height").getAsString().equals(f.get("height")) && o.get("isCircle").getAsString().equals(f.get("isCircle")))),
                        "path", null, 0, Integer.MAX_VALUE);
            case "/material/" + HttpApi.getLogin:
                for (JsonElement e : catalog.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u.get("user").getAsString().equals(f.get("user")) && u.get("pwd").getAsString().equals(f.get("pwd"))) {
                        JsonObject login = new JsonObject();
                        login.add("userid", u.get("userid"));
                        login.add("key", u.get("key"));
                        return login;
                    }
                }
                throw new IllegalArgumentException("wrong user or password");
            case "/material/" + HttpApi.getMaterialTags:
                return catalog.getAsJsonArray("tags");
            case "/material/" + HttpApi.getMaterialTagsCount: {
                JsonArray counts = new JsonArray();
                for (JsonElement t : catalog.getAsJsonArray("tags")) {
                    String tag = t.getAsJsonObject().get("id").getAsString();
                    JsonObject c = new JsonObject();
                    c.addProperty("tag", tag);
                    c.addProperty("count", String.valueOf(pick("materials", fits(f, tag), "url", f, 0, Integer.MAX_VALUE).size()));
                    counts.add(c);
                }
                return counts;
            }
            case "/material/" + HttpApi.getMaterials:
                return pick("materials", fits(f, f.get("tags")), "url", f, page(f, "page_index"), page(f, "page_count"));
            case "/material/" + HttpApi.getMaterialsByKey: {
                String key = f.getOrDefault("key", "").toLowerCase();
                Predicate<JsonObject> named = o -> (o.get("name").getAsString() + " " + o.get("name_en").getAsString()).toLowerCase().contains(key);
                return pick("materials", fits(f, "0").and(named), "url", f, page(f, "page_index"), page(f, "page_count"));
            }
            default:
                return null;
        }
    }

    /** Materials for this screen size and shape, under tag (0 = every tag). */
    private static Predicate<JsonObject> fits(Map<String, String> f, String tag) {
        return o -> o.get("w").getAsString().equals(f.get("w")) && o.get("h").getAsString().equals(f.get("h"))
                && o.get("shape").getAsString().equals(f.get("shape"))
                && ("0".equals(tag) || o.getAsJsonArray("tags").contains(new JsonPrimitive(Integer.parseInt(tag))));
    }

    /** The page (zero-based index, count per page) of the catalog list's matches, with absolute URLs. */
    private JsonArray pick(String list, Predicate<JsonObject> match, String urlField, Map<String, String> material, int index, int count) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray(list)) if (match.test(e.getAsJsonObject())) found.add(e.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (int i = (int) Math.min((long) index * count, found.size()); i < found.size() && out.size() < count; i++) {
            JsonObject o = found.get(i).deepCopy();
            o.addProperty(urlField, base + o.get(urlField).getAsString());
            if (material != null) {
                JsonObject m = new JsonObject();
                m.add("url", o.get("url"));
                m.add("name", "1".equals(material.get("lang")) ? o.get("name_en") : o.get("name"));
                m.add("isGif", o.get("isGif"));
                o = m;
            }
            out.add(o);
        }
        return out;
    }

    private static int page(Map<String, String> f, String name) {
        return Integer.parseInt(f.getOrDefault(name, "0"));
    }

    /** Dotted versions compared number by number. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
