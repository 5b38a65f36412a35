/*
 * Stand-in for the app's API server, on loopback. It records the push tokens (POST push_token)
 * and the story votes (POST story_vote) that the app sends, answering {"status":"success"} or
 * {"status":"error"}, and serves the story files of a folder under /files/.
 * Run: java stubs/api/ApiServer.java <port> <folder of story files>
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    /** The last form sent for each user and device, by "user_uuid/id_android". */
    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    /** Each user's score for a story, by "story_uuid/user_uuid". */
    public final Map<String, Integer> votes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ApiServer(int port, Path files) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/push_token", exchange -> {
            Map<String, String> form = form(exchange);
            boolean ok = !form.getOrDefault("push_token", "").isEmpty();
            if (ok) {
                tokens.put(form.get("user_uuid") + "/" + form.get("id_android"), form);
                System.out.println("push token " + form);
            }
            answer(exchange, ok);
        });
        server.createContext("/story_vote", exchange -> {
            Map<String, String> form = form(exchange);
            int score;
            try {
                score = Integer.parseInt(form.get("score"));
            } catch (NumberFormatException e) {
                score = 0;
            }
            boolean ok = score >= 1 && score <= 5 && !form.getOrDefault("story_uuid", "").isEmpty();
            if (ok) {
                votes.put(form.get("story_uuid") + "/" + form.get("user_uuid"), score);
                System.out.println("story vote " + form);
            }
            answer(exchange, ok);
        });
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, boolean ok) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, ("{\"status\":\"" + (ok ? "success" : "error") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("API stand-in: api url http://127.0.0.1:" + server.port() + "/, file url http://127.0.0.1:" + server.port() + "/files/");
    }
}
