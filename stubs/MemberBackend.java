// Stand-in for the member backend: stores the members it gets (in memory) and answers from them. Plain JDK.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /members with a JSON member: 201 {"id": n}; 400 when a field is missing or empty; 409 when
 * the mobile number is already taken. Refusals carry {"message": ...}.
 * Run: java stubs/MemberBackend.java [port] (default 8089).
 */
public final class MemberBackend {
    private static final String[] FIELDS = {"name", "mobile", "email", "district", "password", "frequency", "amount"};
    /** "key": "string" or "key": bare value (number, true, null). */
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    private final List<Map<String, String>> members = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        System.out.println(start(port)
                ? "member backend stand-in on http://localhost:" + port + "/members"
                : "port " + port + " already taken");
    }

    /** Starts the stand-in on 127.0.0.1:port; does nothing (returns false) when the port is already taken. */
    public static synchronized boolean start(int port) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException taken) {
            return false;
        }
        server.createContext("/members", new MemberBackend()::handle);
        server.start();
        return true;
    }

    // One dispatcher thread runs every exchange: the member list needs no lock.
    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        Map<String, String> member = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String missing = null;
        for (String field : FIELDS) {
            if (missing == null && member.getOrDefault(field, "").isEmpty()) {
                missing = field;
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            answer = message("use POST");
        } else if (missing != null) {
            status = 400;
            answer = message("missing field: " + missing);
        } else if (members.stream().anyMatch(m -> m.get("mobile").equals(member.get("mobile")))) {
            status = 409;
            answer = message("mobile number " + member.get("mobile") + " is already taken");
        } else {
            members.add(member);
            member.put("id", String.valueOf(members.size()));
            status = 201;
            answer = "{\"id\":" + member.get("id") + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A flat JSON object's fields as text; "null" counts as absent. */
    private static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher pair = PAIR.matcher(json);
        while (pair.find()) {
            String value = pair.group(2) != null ? pair.group(2).replaceAll("\\\\(.)", "$1") : pair.group(3);
            if (!"null".equals(pair.group(3))) {
                fields.put(pair.group(1), value.trim());
            }
        }
        return fields;
    }

    private static String message(String text) {
        return "{\"message\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
