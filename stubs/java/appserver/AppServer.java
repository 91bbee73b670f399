/*
 * Stand-in for the app's own PHP web API, which can't be had here: a small working replacement.
 * It routes POST /app/web_api/<endpoint>.php, takes the form fields that the app sends and answers
 * JSON computed from what earlier calls stored (kept in memory while it runs).
 * Start it by itself with: mvn -q compile exec:java -Dapp.server.port=8080
 */
package appserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AppServer {

    /** The app's base URLs point here: http://127.0.0.1:PORT/app/... */
    public static final String PATH = "/app/";

    private final HttpServer server;
    /** Endpoint name (without ".php") to its handler: form fields in, reply body out. */
    public final Map<String, Function<Map<String, String>, String>> endpoints = new HashMap<>();

    /** Error reports posted by the app (exception_insert.php), oldest first. */
    public final List<Map<String, String>> errorReports = new ArrayList<>();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH + "web_api/", this::serve);
        endpoints.put("exception_insert", this::exceptionInsert);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring((PATH + "web_api/").length()).replace(".php", "");
        Function<Map<String, String>, String> endpoint = endpoints.get(name);
        byte[] reply;
        int status = 200;
        if (endpoint == null) {
            status = 404;
            reply = ("no endpoint " + name).getBytes(StandardCharsets.UTF_8);
        } else {
            String answer;
            synchronized (this) {
                answer = endpoint.apply(form(exchange));
            }
            reply = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The form fields of a urlencoded body (or the keys of a JSON body). */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString(StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        if (text.startsWith("{")) {
            com.google.gson.JsonParser.parseString(text).getAsJsonObject().entrySet()
                    .forEach(e -> fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static JsonObject status(boolean ok, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resp_status", ok ? "1" : "0");
        answer.addProperty("resp_message", message);
        return answer;
    }

    private String exceptionInsert(Map<String, String> form) {
        errorReports.add(form);
        return status(true, "Report saved").toString();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server replacement at " + server.baseUrl() + "web_api/");
    }
}
