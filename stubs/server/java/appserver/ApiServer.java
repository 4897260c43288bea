package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own HTTP server (which cannot be had here): a small working server on the
 * JDK's com.sun.net.httpserver, with its state in memory (ServerState), filled by the requests
 * themselves. It answers the ".php" paths the app requests with the envelope the app's ApiResponse
 * reads: {"code":200,"msg":"...","result":...,"sysAt":<server seconds>}; a failure keeps HTTP 200
 * and carries its own code and msg. A request that needs a session and carries an expired one or
 * none is answered with HTTP status 888 (the app logs in again with its stored account and retries
 * once); a session that was ended (logout, or a newer login of the same account on another install)
 * or never given is answered with HTTP status 887 (the app clears its session and opens the login
 * screen).
 *
 * Requests: parameters come from the query string and from the body (form-encoded or multipart),
 * as the app's ParamSigner lays them out; the session comes from the UID and TOKEN headers that
 * HttpRequester adds. Values the app encodes with app.json.Codec are read through ServerCodec.
 *
 * Start: {@code ApiServer server = ApiServer.start(0);} binds a free loopback port, and
 * {@code server.useAsAppHost()} sets the system property workengine.host to it, which the
 * WorkEngine stand-in hands to the app as its server. {@code server.stop()} ends it. The server's
 * log (verification codes among it, as a stand-in for the SMS gateway) is {@link #log()}.
 *
 * REGISTRATION POINT for the endpoints of other parts: put a class of your own in the package
 * {@code appserver.endpoints} (a file stubs/server/java/appserver/endpoints/XxxEndpoints.java) that
 * implements {@link Endpoints}; the server finds every such class in that package when it starts
 * and calls its {@code register(ApiServer)}, where it adds its paths with
 * {@link #route(String, Handler)} (session needed) or {@link #open(String, Handler)} (no session).
 * A handler reads its parameters from {@link Request}, keeps its data in {@link #state}, returns
 * the "result" value (a JSONObject, JSONArray, or null; or a {@link Page}, sent as it is) and
 * throws {@link ApiError} to refuse.
 * No file of this package needs to change for that.
 */
public class ApiServer {

    /** What each part implements in appserver.endpoints to add its paths. */
    public interface Endpoints {
        void register(ApiServer server);
    }

    public interface Handler {
        Object handle(Request req) throws ApiError;
    }

    /** A refusal: answered as {"code":code,"msg":msg} (HTTP 200), or with an HTTP status; a link, where set, as result.link (the page the app routes the refusal to). */
    public static class ApiError extends Exception {
        public final int code;
        public final int httpStatus;
        public String link;

        public ApiError(int code, String msg) {
            this(code, msg, 200);
        }

        public ApiError(int code, String msg, int httpStatus) {
            super(msg);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    /** Code of a refused request: a missing or wrong parameter. */
    public static final int BAD_PARAM = 400;
    /** Code of a refused request: the thing does not exist. */
    public static final int NOT_FOUND = 404;
    /** HTTP status: the session has expired; the app logs in again and retries once. */
    public static final int SESSION_EXPIRED = 888;
    /** HTTP status: the session was ended; the app goes back to its login screen. */
    public static final int SESSION_ENDED = 887;

    private static class Route {
        final Handler handler;
        final boolean needsSession;

        Route(Handler handler, boolean needsSession) {
            this.handler = handler;
            this.needsSession = needsSession;
        }
    }

    public final ServerState state = new ServerState();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;

    /** The port the last server bound: the app keeps the host it was given for the process. */
    private static int lastPort;

    /**
     * Starts a server on the loopback port given (0: a free one, the previous server's port when
     * that is free again) with every endpoint registered.
     */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.registerAll();
        if (port == 0 && lastPort != 0) {
            try {
                server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
            } catch (IOException taken) {
                server.http = null;
            }
        }
        if (server.http == null) {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        }
        lastPort = server.http.getAddress().getPort();
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        server.log("started on " + server.hostAndPort());
        return server;
    }

    public String hostAndPort() {
        return http.getAddress().getHostString() + ":" + http.getAddress().getPort();
    }

    /** Points the app at this server (the WorkEngine host setting). */
    public ApiServer useAsAppHost() {
        System.setProperty("workengine.host", hostAndPort());
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, new Route(handler, true));
    }

    public void open(String path, Handler handler) {
        routes.put(path, new Route(handler, false));
    }

    /** The handler added for path, or null: an Endpoints class may add to another's path with it. */
    public Handler handler(String path) {
        Route route = routes.get(path);
        return route == null ? null : route.handler;
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[appserver] " + line);
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Finds and registers every Endpoints class of the package appserver.endpoints. */
    private void registerAll() {
        String pkg = "appserver.endpoints";
        List<String> names = new ArrayList<>();
        try {
            java.util.Enumeration<URL> dirs = ApiServer.class.getClassLoader().getResources(pkg.replace('.', '/'));
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                File[] files = new File(url.toURI()).listFiles();
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    String n = f.getName();
                    if (n.endsWith(".class") && n.indexOf('$') < 0) {
                        names.add(pkg + "." + n.substring(0, n.length() - 6));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot list " + pkg, e);
        }
        Collections.sort(names);
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name);
                if (Endpoints.class.isAssignableFrom(c) && !c.isInterface()) {
                    ((Endpoints) c.getDeclaredConstructor().newInstance()).register(this);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + name, e);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JSONObject body = new JSONObject(true);
        try {
            Request req = new Request(this, ex);
            Route route = routes.get(path);
            if (route == null && path.startsWith("/files/")) {
                // A sized copy the app asks for (IndexedKeys: url + "_" + side + side): the file as it
                // is, which the app's image loader scales to its view.
                route = routes.get(path.replaceFirst("_\\d+$", ""));
            }
            if (route == null) {
                log("no endpoint " + path);
                throw new ApiError(NOT_FOUND, "no such path: " + path, 404);
            }
            if (route.needsSession) {
                req.sessionUser();
            }
            Object result = route.handler.handle(req);
            if (result instanceof Page) {
                Page page = (Page) result;
                ex.getResponseHeaders().set("Content-Type", page.contentType);
                ex.sendResponseHeaders(200, page.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(page.body);
                }
                return;
            }
            body.put("code", 200);
            body.put("msg", req.msg);
            body.put("result", result);
        } catch (ApiError e) {
            status = e.httpStatus;
            body.put("code", e.code);
            body.put("msg", e.getMessage());
            if (e.link != null) {
                body.put("result", Collections.singletonMap("link", e.link));
            }
        } catch (RuntimeException e) {
            log("error on " + path + ": " + e);
            status = 500;
            body.put("code", 500);
            body.put("msg", String.valueOf(e));
        }
        body.put("sysAt", System.currentTimeMillis() / 1000L);
        byte[] out = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A handler's result that is sent as it is (a web page, a file) instead of the JSON envelope. */
    public static class Page {
        public final String contentType;
        public final byte[] body;

        public Page(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request: its parameters, uploaded files and session. */
    public static class Request {
        public final ApiServer server;
        public final String path;
        private final Map<String, List<String>> params = new LinkedHashMap<>();
        private final Map<String, byte[]> files = new LinkedHashMap<>();
        private final String uidHeader;
        private final String tokenHeader;
        /** The app's User-Agent header (it names the app's version), or null. */
        public final String userAgent;
        /** The answer's msg on success, which pages may show as it is; a handler sets its own words. */
        public String msg = "ok";

        Request(ApiServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.path = ex.getRequestURI().getPath();
            this.userAgent = ex.getRequestHeaders().getFirst("User-Agent");
            this.uidHeader = ex.getRequestHeaders().getFirst("UID");
            this.tokenHeader = ex.getRequestHeaders().getFirst("TOKEN");
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        public Request(ApiServer server, String path, Map<String, String> values, String uid, String token) {
            this.server = server;
            this.path = path;
            this.userAgent = null;
            this.uidHeader = uid;
            this.tokenHeader = token;
            for (Map.Entry<String, String> e : values.entrySet()) {
                add(e.getKey(), e.getValue());
            }
        }

        private void add(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!m.find()) {
                    continue;
                }
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    files.put(m.group(1), bytes);
                } else {
                    add(m.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        public boolean has(String key) {
            String v = get(key);
            return v != null && !v.isEmpty();
        }

        /** The parameter as sent, or null. */
        public String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public List<String> getAll(String key) {
            List<String> v = params.get(key);
            return v == null ? new ArrayList<String>() : v;
        }

        public String get(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }

        /** A parameter that must be there and not empty. */
        public String require(String key) throws ApiError {
            String v = get(key);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(BAD_PARAM, "missing " + key);
            }
            return v;
        }

        public long getLong(String key, long def) {
            try {
                String v = get(key);
                return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int getInt(String key, int def) {
            return (int) getLong(key, def);
        }

        /** A number the app sent through Codec.encode (ids, offsets); def when absent. */
        public long getEncodedLong(String key, long def) {
            String v = get(key);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return Long.parseLong(ServerCodec.decode(v).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public byte[] file(String key) {
            return files.get(key);
        }

        public Map<String, byte[]> files() {
            return files;
        }

        /** The user of this request's session, or null when it carries none that is valid. */
        public JSONObject userOrNull() {
            return server.state.sessionUser(uidHeader, tokenHeader);
        }

        /** The user of this request's session; refuses with 888 (expired, or none) or 887 (ended). */
        public JSONObject sessionUser() throws ApiError {
            JSONObject user = userOrNull();
            if (user != null) {
                return user;
            }
            // none: the app clears its session while one of its requests logs in again after 888
            if (server.state.isExpired(tokenHeader) || tokenHeader == null || tokenHeader.isEmpty()) {
                throw new ApiError(SESSION_EXPIRED, "session expired", SESSION_EXPIRED);
            }
            throw new ApiError(SESSION_ENDED, "not logged in", SESSION_ENDED);
        }

        public long uid() throws ApiError {
            return sessionUser().getLongValue("uid");
        }
    }
}
