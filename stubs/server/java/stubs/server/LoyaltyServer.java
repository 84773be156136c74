/*
 * Stand-in for the loyalty server. The app talks to it over HTTP on 127.0.0.1 exactly as it would
 * talk to the real one; the data lives in stubs/server/data.json and the files it serves in
 * stubs/server/files/. See stubs/server/README.md for the protocol and the method table.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LoyaltyServer {

    public static final int DEFAULT_PORT = 8765;

    /** One server method. The returned value goes under root.message (JsonElement, String, Boolean, Number). */
    public interface Handler {
        Object handle(List<String> params, JsonObject body, LoyaltyServer server) throws Exception;
    }

    private static LoyaltyServer sInstance;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    // The HttpServer bound to a port is kept JVM-wide (JDK class, shared by every class loader), so
    // a server started from another class loader (e.g. another test sandbox) is stopped
    // and its port taken over instead of failing with "address in use".
    private static final String PORT_KEY = "stubs.server.LoyaltyServer.http.";

    private final HttpServer mHttp;
    private final Map<String, Handler> mMethods = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    private final List<JsonObject> mCalls = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final File mDataFile;
    private final File mFilesDir;
    private JsonObject mData;

    // ---- life cycle ------------------------------------------------------------------------

    public static synchronized LoyaltyServer start(int port) {
        if (sInstance != null) return sInstance;
        try {
            Object previous = System.getProperties().get(PORT_KEY + port);
            if (port != 0 && previous instanceof HttpServer) ((HttpServer) previous).stop(0);
            try {
                sInstance = new LoyaltyServer(port);
            } catch (java.net.BindException taken) {
                // Another process holds the port (a second build on this machine): any free port.
                sInstance = new LoyaltyServer(0);
            }
            System.getProperties().put(PORT_KEY + sInstance.port(), sInstance.mHttp);
            return sInstance;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the loyalty stand-in server on port " + port, e);
        }
    }

    public static synchronized LoyaltyServer get() {
        return sInstance;
    }

    private LoyaltyServer(int port) throws IOException {
        mDataFile = new File(System.getProperty("loyalty.data", "stubs/server/data.json"));
        mFilesDir = new File(mDataFile.getAbsoluteFile().getParentFile(), "files");
        reset();
        registerAll();

        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "loyalty-server");
                t.setDaemon(true);
                return t;
            }
        }));
        mHttp.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveMethod(ex);
            }
        });
        mHttp.createContext("/repository/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serveFile(ex);
            }
        });
        mHttp.createContext("/push/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                servePushRegister(ex);
            }
        });
        // The dispatcher thread inherits the daemon flag of the thread that starts it: started from
        // a daemon thread, the server never keeps a finished test JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                mHttp.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    /** Reloads the data file and forgets recorded calls. */
    public synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(mDataFile.toPath(), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
            // Each area's data file in data/ adds its top-level keys.
            File[] areas = new File(mDataFile.getParentFile(), "data").listFiles();
            for (int i = 0; areas != null && i < areas.length; i++) {
                try (Reader area = Files.newBufferedReader(areas[i].toPath(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(area).getAsJsonObject().entrySet()) {
                        mData.add(e.getKey(), e.getValue());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + mDataFile.getAbsolutePath()
                    + " (run from the project directory or set -Dloyalty.data)", e);
        }
        mCalls.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        LoyaltyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Loyalty stand-in server on " + server.endpoint()
                + " (data " + server.mDataFile.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ---- methods registry ------------------------------------------------------------------

    public void register(String method, Handler h) {
        mMethods.put(method, h);
    }

    /** Every area adds one line here: its static register(LoyaltyServer) method. */
    private void registerAll() {
        registerStartup();
        AccessMethods.register(this);
        EnrollmentMethods.register(this);
        DashboardMethods.register(this);
        StoreMethods.register(this);
        ContentMethods.register(this);
        CustomerMethods.register(this);
        PushMethods.register(this);
    }

    private void registerStartup() {
        register("EXECLOGIN", new Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                String user = param(params, 0);
                JsonObject customer = null;
                if (!user.isEmpty()) {
                    customer = customerByEmail(user);
                    if (customer == null || !str(customer, "password").equals(param(params, 1))) {
                        return fail("Credenziali non valide");
                    }
                }
                JsonObject reply = ok();
                reply.addProperty("token", newToken());
                if (customer != null) reply.addProperty("customerToken", str(customer, "token"));
                return reply;
            }
        });
        register("LoyaltyApp_GetSetup", new Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                JsonObject setup = data().getAsJsonObject("setup").deepCopy();
                String hash = Integer.toHexString(setup.toString().hashCode());
                setup.addProperty("hash", hash);
                setup.addProperty("setup_token", newToken());
                JsonObject validity = new JsonObject();
                validity.addProperty("Result", customerByToken(param(params, 4)) != null ? "success" : "fail");
                setup.add("customerValidity", validity);
                return setup;
            }
        });
        register("LoyaltyApp_GetContents", new Handler() {
            @Override
            public Object handle(List<String> params, JsonObject body, LoyaltyServer server) {
                String token = param(params, 0);
                JsonObject contents = data().getAsJsonObject("contents");
                JsonArray items = null;
                if (contents.has(token)) {
                    items = contents.getAsJsonArray(token).deepCopy();
                } else {
                    // A single item asked for by its own contentToken (e.g. "news-1").
                    for (Map.Entry<String, JsonElement> list : contents.entrySet()) {
                        for (JsonElement item : list.getValue().getAsJsonArray()) {
                            if (token.equals(str(item.getAsJsonObject(), "contentToken"))) {
                                items = new JsonArray();
                                items.add(item.deepCopy());
                            }
                        }
                    }
                }
                if (items == null) return fail("Contenuto non trovato");
                JsonObject reply = new JsonObject();
                reply.add("contents", items);
                return reply;
            }
        });
    }

    // ---- data and helpers for handlers -----------------------------------------------------

    /** The parsed data file, mutable in memory until the next reset(). */
    public synchronized JsonObject data() {
        return mData;
    }

    /** The array under key in the data, created empty when missing. */
    public synchronized JsonArray array(String key) {
        if (!mData.has(key) || !mData.get(key).isJsonArray()) mData.add(key, new JsonArray());
        return mData.getAsJsonArray(key);
    }

    public JsonObject customerByToken(String token) {
        return find("customers", "token", token, false);
    }

    public JsonObject customerByEmail(String email) {
        return find("customers", "email", email, true);
    }

    /** The first object in the data array arrayKey whose field equals value (null when none). */
    public synchronized JsonObject find(String arrayKey, String field, String value, boolean ignoreCase) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : array(arrayKey)) {
            String v = str(e.getAsJsonObject(), field);
            if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Result", "success");
        return o;
    }

    public static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", "fail");
        o.addProperty("error", error);
        return o;
    }

    /** The i-th parameter, "" when missing. */
    public static String param(List<String> params, int i) {
        return i < params.size() && params.get(i) != null ? params.get(i) : "";
    }

    /** A field as a string, "" when missing or null. */
    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- recorded calls --------------------------------------------------------------------

    /** Calls that arrived for method (a method name, "push/register" or "repository"), oldest first. */
    public List<JsonObject> calls(String method) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (mCalls) {
            for (JsonObject c : mCalls) if (method.equals(str(c, "method"))) out.add(c);
        }
        return out;
    }

    private void record(String method, List<String> params, JsonObject body) {
        JsonObject c = new JsonObject();
        c.addProperty("method", method);
        JsonArray p = new JsonArray();
        for (String s : params) p.add(s);
        c.add("params", p);
        c.add("body", body == null ? JsonNull.INSTANCE : body);
        mCalls.add(c);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serveMethod(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/api/".length());
        List<String> params = queryParams(ex.getRequestURI().getRawQuery());
        JsonObject body = readBody(ex);
        record(method, params, body);
        Handler h = mMethods.get(method);
        int status = 200;
        JsonElement message;
        if (h == null) {
            status = 404;
            message = fail("Metodo sconosciuto");
        } else {
            try {
                synchronized (this) {
                    message = toJson(h.handle(params, body, this));
                }
            } catch (Exception e) {
                status = 500;
                message = fail(e.getMessage() != null ? e.getMessage() : e.toString());
            }
        }
        sendJson(ex, status, message);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().substring("/repository/".length()), "UTF-8");
        record("repository", Collections.singletonList(name), null);
        File f = new File(mFilesDir, name);
        if (name.isEmpty() || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(name), Files.readAllBytes(f.toPath()));
    }

    private void servePushRegister(HttpExchange ex) throws IOException {
        JsonObject body = readBody(ex);
        record("push/register", Collections.<String>emptyList(), body);
        if (body == null || str(body, "token_id").isEmpty()) {
            sendJson(ex, 200, fail("token_id mancante"), false);
            return;
        }
        synchronized (this) {
            JsonArray tokens = array("pushTokens");
            for (int i = tokens.size() - 1; i >= 0; i--) {
                if (str(tokens.get(i).getAsJsonObject(), "token_id").equals(str(body, "token_id"))) tokens.remove(i);
            }
            tokens.add(body.deepCopy());
        }
        sendJson(ex, 200, ok(), false);
    }

    private static List<String> queryParams(String rawQuery) throws UnsupportedEncodingException {
        List<String> params = new ArrayList<>();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        for (String pair : rawQuery.split("&", -1)) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals("p")) params.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** The request body as a JSON object; null when empty. */
    private static JsonObject readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonElement toJson(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return GSON.toJsonTree(value);
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement message) throws IOException {
        sendJson(ex, status, message, true);
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement message, boolean wrap) throws IOException {
        JsonElement out = message;
        if (wrap) {
            JsonObject root = new JsonObject();
            root.add("message", message);
            JsonObject o = new JsonObject();
            o.add("root", root);
            out = o;
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
