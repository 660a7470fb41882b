// Stands in for the app's backend: one local HTTP server answering the form API (Req* classes),
// the /api/ service (ApiService), the qiniu upload host, the pen maker's firmware cloud, the TTS
// service and the web pages, all from its own data (seed.json beside this file plus what the app
// sends it).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Held by every handler; a handler that waits for data calls LOCK.wait, writers notifyAll. */
    static final Object LOCK = new Object();

    private static HttpServer server;
    private static final Map<String, Route> ROUTES = new HashMap<>();

    /** How a route's answer is wrapped: form API envelope, /api/ BaseJson envelope, or as it is. */
    enum Kind { FORM, API, RAW }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final Kind kind;
        final Handler handler;

        Route(Kind kind, Handler handler) {
            this.kind = kind;
            this.handler = handler;
        }
    }

    /** A refused call: code is the form API return_code, or the /api/ status. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Bytes answered as they are (files, pages, images, audio). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its form, multipart or JSON fields, uploaded files and headers. */
    static final class Req {
        final String path;
        final Headers headers;
        final String base;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(HttpExchange ex, byte[] body) {
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
            parseForm(ex.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type == null || body.length == 0) {
                return;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type.startsWith("application/json")) {
                JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                json.forEach((k, v) -> p.put(k, String.valueOf(v)));
            }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) {
                    return;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    files.put(name, value);
                    fileNames.put(name, fileName);
                } else if (name != null) {
                    p.put(name, new String(value, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attr(String head, String name) {
            int i = head.indexOf(" " + name + "=\"");
            if (i < 0) {
                i = head.indexOf(";" + name + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + name.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        String str(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        int num(String name) {
            try {
                return (int) Double.parseDouble(str(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The field, else the header of that name (the /api/ client sends token and user-id as headers too). */
        String fieldOrHeader(String field, String header) {
            String v = str(field);
            if (v.isEmpty() && headers.getFirst(header) != null) {
                v = headers.getFirst(header).trim();
            }
            return v;
        }
    }

    private StubServer() {
    }

    static void route(Kind kind, String path, Handler handler) {
        ROUTES.put(path, new Route(kind, handler));
    }

    /** Starts the server on 127.0.0.1:port once; later calls return the running server. */
    public static synchronized HttpServer start(int port) throws IOException {
        if (server != null) {
            return server;
        }
        System.setProperty("java.awt.headless", "true");
        Seed.load();
        Accounts.install();
        Forms.install();
        Content.install();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        log("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** The code of the last SMS sent to the number and not yet used, else null (tests read it in place of a phone). */
    public static String smsCode(String mobile) {
        synchronized (LOCK) {
            String[] sent = Accounts.SMS.get(mobile);
            return sent == null ? null : sent[0];
        }
    }

    /** The app version record (seed app_version) that api/appVersionNew answers from; tests change it. */
    public static JSONObject appVersion() {
        return Seed.json.getJSONObject("app_version");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Req req = new Req(ex, body.toByteArray());
            String key = req.path.startsWith("/") ? req.path.substring(1) : req.path;
            Route route = ROUTES.get(key);
            if (route == null) {
                int slash = key.indexOf('/');
                route = ROUTES.get(slash < 0 ? key : key.substring(0, slash + 1));
            }
            if (route == null) {
                send(ex, new Raw(404, "text/plain; charset=utf-8", ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8)));
                return;
            }
            Object out;
            try {
                synchronized (LOCK) {
                    out = wrap(route.kind, route.handler.handle(req));
                }
            } catch (Fail f) {
                out = route.kind == Kind.API
                        ? JSON.toJSON(Map.of("status", Integer.parseInt(f.code), "code", 0, "msg", f.getMessage()))
                        : route.kind == Kind.FORM ? JSON.toJSON(Map.of("return_code", f.code, "return_msg", f.getMessage()))
                        : new Raw(Integer.parseInt(f.code), "application/json", JSON.toJSONBytes(Map.of("error", f.getMessage())));
            }
            log(ex.getRequestMethod() + " " + req.path + " " + req.p.keySet());
            send(ex, out instanceof Raw ? (Raw) out
                    : new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static Object wrap(Kind kind, Object data) {
        if (kind == Kind.FORM) {
            JSONObject o = data == null ? new JSONObject() : (JSONObject) data;
            o.putIfAbsent("return_code", "success");
            o.putIfAbsent("return_msg", "操作成功");
            return o;
        }
        if (kind == Kind.API) {
            JSONObject o = new JSONObject();
            o.put("status", 200);
            o.put("code", 0);
            o.put("msg", "success");
            o.put("data", data == null ? new JSONObject() : data);
            return o;
        }
        return data;
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    /** A JSON object from alternating keys and values. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
