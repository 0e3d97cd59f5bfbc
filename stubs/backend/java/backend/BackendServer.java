// Stand-in for the app's own backend, which is not part of this code: a small HTTP server on 127.0.0.1
// that answers every call NewDoapAPI makes (POST /<method>, form-encoded) and serves files under /files/.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BackendServer {

    private final int requestedPort;
    private final PrintStream console;
    private final Gson gson = new Gson();
    private HttpServer server;
    private Store store;

    /** port 0 takes a free port; console receives the "SMS" lines with the codes. */
    public BackendServer(int port, PrintStream console) {
        this.requestedPort = port;
        this.console = console;
    }

    public BackendServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store = new Store(url() + "files/", console);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String verb = exchange.getRequestMethod();
            if (path.startsWith("files/") && verb.equals("GET")) {
                byte[] data;
                synchronized (store) {
                    data = store.file(path.substring("files/".length()));
                }
                if (data == null) {
                    send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "image/jpeg", data);
                }
            } else if (verb.equals("POST")) {
                Map<String, String> form = form(new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject answer;
                synchronized (store) {
                    answer = store.call(path, form);
                }
                int status = 200;
                if (answer == null) {
                    status = 404;
                    answer = new JsonObject();
                    answer.addProperty("responseCode", 404);
                    answer.addProperty("responseMessage", "Unknown call " + path);
                }
                send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 405, "text/plain", "Use POST for calls and GET for /files/".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, System.out).start();
        System.out.println("Backend stand-in listening on " + server.url());
    }
}
