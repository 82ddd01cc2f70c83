/*
 * Stand-in for the app's backend, which is not here: a small HTTPS server on 127.0.0.1:443 that
 * answers the app's requests in its envelope ({code: 1 for success, msg, data}). It routes by path
 * alone (the host is ignored, case does not matter, a trailing ".html" is optional), keeps its data
 * in memory (Store), and does the work each endpoint's callers expect (Apis and the *Api classes).
 * The hosts file and the certificate that point the app's host names here are made by the build
 * (stubs/server/setup.sh) and passed to the test JVM in surefire's argLine.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** An endpoint: reads the request, changes the store, and answers a JSON body. */
    public interface Endpoint {
        JsonElement handle(Request request);
    }

    /** A file sent in a multipart request. */
    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** The parameters of a request: its query, its form or multipart body, and its files. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public static final int PORT = 443;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer instance;

    public final Store store;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Set<String> down = ConcurrentHashMap.newKeySet();
    private final HttpsServer server;

    /** Starts the server once per test JVM; later calls answer the running one. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("the server stand-in cannot start", e);
            }
        }
        return instance;
    }

    private StubServer() throws Exception {
        store = new Store();
        Apis.register(this);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** Registers an endpoint under each of the given paths. */
    public void route(Endpoint endpoint, String... paths) {
        for (String path : paths) {
            routes.put(normalize(path), endpoint);
        }
    }

    /**
     * While a path is down, its requests fail as on a broken network: the connection closes with no
     * answer. For the app's failure paths.
     */
    public void setDown(String path, boolean isDown) {
        if (isDown) {
            down.add(normalize(path));
        } else {
            down.remove(normalize(path));
        }
    }

    static String normalize(String path) {
        String p = path.trim().toLowerCase(Locale.ROOT);
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.endsWith(".html")) {
            p = p.substring(0, p.length() - 5);
        }
        return p;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (down.contains(normalize(path))) {
            exchange.close();
            return;
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            byte[] file = store.file(path);
            if (file != null) {
                body = file;
                type = path.endsWith(".mp4") ? "video/mp4" : "image/png";
            } else {
                Request request = new Request(path);
                readParams(exchange.getRequestURI().getRawQuery(), request);
                readBody(exchange, request);
                Endpoint endpoint = routes.get(normalize(path));
                JsonElement answer;
                if (endpoint == null) {
                    status = 404;
                    answer = Json.fail("no such endpoint: " + path);
                } else {
                    synchronized (store) {
                        answer = endpoint.handle(request);
                    }
                }
                if (answer.isJsonPrimitive()) {
                    // An endpoint that answers a string serves a web page.
                    type = "text/html; charset=utf-8";
                    body = answer.getAsString().getBytes(StandardCharsets.UTF_8);
                } else {
                    body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(Json.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParams(String raw, Request request) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            request.params.put(key, value);
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || buffer.size() == 0) {
            return;
        }
        if (contentType.startsWith("multipart/")) {
            Multipart.parse(buffer.toByteArray(), contentType, request);
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            readParams(new String(buffer.toByteArray(), StandardCharsets.UTF_8), request);
        }
    }

    /** Reads the parts of a multipart/form-data body into the request's params and files. */
    static final class Multipart {
        static void parse(byte[] body, String contentType, Request request) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, mark, 0);
            while (start >= 0) {
                int headersStart = start + mark.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, mark, headersStart);
                if (headersEnd < 0 || next < 0) {
                    return;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (name != null && fileName != null) {
                    request.files.put(name, new Upload(fileName, content));
                } else if (name != null) {
                    request.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String key) {
            int at = headers.indexOf(" " + key + "=\"");
            if (at < 0) {
                at = headers.indexOf(";" + key + "=\"");
            }
            if (at < 0) {
                return null;
            }
            int from = at + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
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
    }

    /** Short JSON builders for the app's envelope. */
    public static final class Json {
        public static JsonObject ok(String msg, JsonElement data) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.addProperty("msg", msg);
            if (data != null) {
                answer.add("data", data);
            }
            return answer;
        }

        public static JsonObject ok(JsonElement data) {
            return ok("success", data);
        }

        public static JsonObject fail(String msg) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("msg", msg);
            return answer;
        }
    }
}
