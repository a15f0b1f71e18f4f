// Stand-in for the payment gateway backend (HTTPS, host sdk.example): answers the SDK's calls from
// its data file and what it was sent. Plain JDK.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port 443 of the address sdk.example resolves to (a hosts file points it at this
 * machine), with the PKCS12 key named by -Dstub.keystore (password -Dstub.keystore.password,
 * default changeit). Endpoints:
 * - /web-sdk/v1/cards/config: the card rules of stubs/card-rules.json.
 * Run: java -Djdk.net.hosts.file=src/test/hosts -Dstub.keystore=target/stub-key.p12 stubs/GatewayStub.java
 */
public final class GatewayStub {
    /** "key": "string" or "key": bare value (number, true, null). */
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    private final String cardRules;

    private GatewayStub(String cardRules) {
        this.cardRules = cardRules;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start() ? "gateway stand-in on https://sdk.example/" : "port 443 already taken");
    }

    /** Starts the stand-in; does nothing (returns false) when its address is already taken. */
    public static synchronized boolean start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("sdk.example"), 443), 0);
        } catch (BindException taken) {
            return false;
        }
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        GatewayStub gateway = new GatewayStub(Files.readString(dataFile("card-rules.json")));
        server.createContext("/web-sdk/v1/cards/config", e -> respond(e, 200, gateway.cardRules));
        server.start();
        return true;
    }

    /** A data file beside this one (the working folder is the project's). */
    private static Path dataFile(String name) {
        return Path.of("stubs", name);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The text fields of a JSON object, nested ones included; "null" counts as absent. */
    private static Map<String, String> fields(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher pair = PAIR.matcher(json);
        while (pair.find()) {
            String value = pair.group(2) != null ? pair.group(2).replaceAll("\\\\(.)", "$1") : pair.group(3);
            if (!"null".equals(pair.group(3))) {
                fields.put(pair.group(1), value);
            }
        }
        return fields;
    }
}
