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
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on port 443 of the address sdk.example resolves to (a hosts file points it at this
 * machine), with the PKCS12 key named by -Dstub.keystore (password -Dstub.keystore.password,
 * default changeit). Endpoints:
 * - /web-sdk/v1/cards/config: the card rules of stubs/card-rules.json; a request naming no merchant
 *   (header X-MERCHANT-ID) is refused with 400.
 * - {/apis/pg,/apis/b2b-pg}/payments/v2/sdk/encryption-key: key id and public key (base64 X.509) of
 *   the RSA key pair made at start.
 * - {/apis/pg,/apis/b2b-pg}{/payments,/checkout}/v2/sdk/pay: decrypts and checks a card (Luhn, CVV
 *   digits), records the payment and answers its page (redirectUrl); for UPI intent also the app
 *   intent URL (intentUrl).
 * - /pg/page/{n}: payment n's page; a UPI intent page calls the app's bridge to open the intent URL.
 * - /apis/pg/sdk/v1/config (GET; POST changes settings first), /saved-instruments, /upi-lite/check, and
 *   /apis/pg/app/v1/consent (the payment app records a consent): see Accounts.
 * Run: java -Djdk.net.hosts.file=src/test/hosts -Dstub.keystore=target/stub-key.p12 stubs/GatewayStub.java
 */
public final class GatewayStub {
    /** "key": "string" or "key": bare value (number, true, null). */
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,{}\\[\\s]+))");

    private final String cardRules;

    private static final List<Map<String, String>> PAYMENTS = new ArrayList<>();
    private static final AtomicInteger KEY_FETCHES = new AtomicInteger();
    private static KeyPair cardKeys;
    private static long cardKeyId;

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
        server.createContext("/web-sdk/v1/cards/config", e -> {
            if (e.getRequestHeaders().getFirst("X-MERCHANT-ID") == null) {
                respond(e, 400, "{\"success\":false,\"code\":\"BAD_REQUEST\",\"message\":\"X-MERCHANT-ID header missing\"}");
            } else {
                respond(e, 200, gateway.cardRules);
            }
        });
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        cardKeys = generator.generateKeyPair();
        cardKeyId = System.currentTimeMillis();
        for (String prefix : new String[] {"/apis/pg", "/apis/b2b-pg"}) {
            server.createContext(prefix + "/payments/v2/sdk/encryption-key", GatewayStub::encryptionKey);
            server.createContext(prefix + "/payments/v2/sdk/pay", GatewayStub::pay);
            server.createContext(prefix + "/checkout/v2/sdk/pay", GatewayStub::pay);
        }
        server.createContext("/pg/page/", GatewayStub::page);
        Accounts accounts = new Accounts(Files.readAllLines(dataFile("instrument-users.json")), Files.readString(dataFile("sdk-config.json")));
        server.createContext("/apis/pg/sdk/v1/config", accounts::config);
        server.createContext("/apis/pg/sdk/v1/saved-instruments", accounts::savedInstruments);
        server.createContext("/apis/pg/sdk/v1/upi-lite/check", accounts::upiLiteCheck);
        server.createContext("/apis/pg/app/v1/consent", accounts::consent);
        server.start();
        return true;
    }

    /** The payments recorded so far: orderId, body as sent, the decrypted cardNumber, page, intentUrl. */
    public static synchronized List<Map<String, String>> payments() {
        return List.copyOf(PAYMENTS);
    }

    /** How many times the encryption key was fetched. */
    public static int keyFetches() {
        return KEY_FETCHES.get();
    }

    private static void encryptionKey(HttpExchange exchange) throws IOException {
        KEY_FETCHES.incrementAndGet();
        String key = Base64.getEncoder().encodeToString(cardKeys.getPublic().getEncoded());
        respond(exchange, 200, "{\"keyId\":" + cardKeyId + ",\"publicKey\":\"" + key + "\"}");
    }

    private static synchronized void pay(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        Map<String, String> sent = fields(body);
        Map<String, String> payment = new HashMap<>();
        String orderId = exchange.getRequestHeaders().getFirst("x-routing-key");
        payment.put("orderId", orderId);
        payment.put("body", body);
        if (sent.containsKey("encryptedCardNumber")) {
            String number;
            String cvv;
            try {
                number = decrypt(sent.get("encryptedCardNumber"));
                cvv = decrypt(sent.get("encryptedCvv"));
            } catch (GeneralSecurityException | RuntimeException e) {
                respond(exchange, 400, "{\"message\":\"card data does not decrypt with key " + cardKeyId + "\"}");
                return;
            }
            if (!luhn(number) || !cvv.matches("\\d{3,4}")) {
                respond(exchange, 400, "{\"message\":\"card number or CVV refused\"}");
                return;
            }
            payment.put("cardNumber", number);
        }
        String page = "https://sdk.example/pg/page/" + (PAYMENTS.size() + 1);
        payment.put("page", page);
        String answer = "{\"redirectUrl\":\"" + page + "\"";
        if (sent.containsKey("targetApp")) {
            String intentUrl = "upi://pay?pa=" + exchange.getRequestHeaders().getFirst("X-MERCHANT-ID") + "@sdk.example&tr=" + orderId;
            payment.put("intentUrl", intentUrl);
            payment.put("targetApp", sent.get("targetApp"));
            answer += ",\"intentUrl\":\"" + intentUrl + "\"";
        }
        PAYMENTS.add(payment);
        respond(exchange, 200, answer + "}");
    }

    private static void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> payment = payments().get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) - 1);
        String appIntent = payment.containsKey("intentUrl") ? "WebBridge.invokeAppIntent('" + payment.get("orderId") + "', '"
            + payment.get("intentUrl") + "', '" + payment.get("targetApp") + "', 'onAppResult');" : "";
        byte[] html = ("<html><body><p id=\"status\">Order " + payment.get("orderId") + ": payment received</p><script>"
            + "function onAppResult(result, failed, context, response) {"
            + " document.getElementById('status').textContent = response !== 'null' ? response : result; }"
            + appIntent + "</script></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, html.length);
        exchange.getResponseBody().write(html);
        exchange.close();
    }

    private static String decrypt(String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, cardKeys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return number.matches("\\d{12,19}") && sum % 10 == 0;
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

    /**
     * Users' saved instruments (stubs/instrument-users.json, one user a line; consent GIVEN, NOT_GIVEN
     * or NOT_AVAILABLE) and the SDK config settings (stubs/sdk-config.json; stub_* settings are the
     * stand-in's own: stub_delay_ms delays the saved-instruments answer).
     */
    private static final class Accounts {
        private final Map<String, String> users = new ConcurrentHashMap<>();
        private final Map<String, String> consent = new ConcurrentHashMap<>();
        private final Map<String, String> sessions = new ConcurrentHashMap<>();
        private final Map<String, String> settings;

        Accounts(List<String> lines, String config) {
            for (String line : lines) {
                if (line.startsWith("{")) {
                    Map<String, String> user = fields(line);
                    users.put(user.get("phone"), line);
                    consent.put(user.get("phone"), user.get("consent"));
                }
            }
            settings = new ConcurrentHashMap<>(fields(config));
        }

        void config(HttpExchange exchange) throws IOException {
            if ("POST".equals(exchange.getRequestMethod())) {
                settings.putAll(fields(body(exchange)));
            }
            StringJoiner answer = new StringJoiner(", ", "{", "}");
            settings.forEach((key, value) -> {
                if (!key.startsWith("stub_")) {
                    answer.add("\"" + key + "\": " + value);
                }
            });
            respond(exchange, 200, answer.toString());
        }

        /** The user of that phone, if the bearer token is theirs, answered by their consent state. */
        void savedInstruments(HttpExchange exchange) throws IOException {
            Map<String, String> sent = fields(body(exchange));
            String phone = String.valueOf(sent.get("phoneNumber"));
            String line = users.get(phone);
            try {
                Thread.sleep(Long.parseLong(settings.getOrDefault("stub_delay_ms", "0")));
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            if (line == null || !("Bearer " + fields(line).get("token")).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, "{\"code\": \"UNAUTHORIZED\", \"message\": \"token not valid for this phone\"}");
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, phone);
            Map<String, String> user = fields(line);
            switch (consent.get(phone)) {
                case "GIVEN" -> respond(exchange, 200, "{\"type\": \"SAVED_INSTRUMENTS\", \"sessionId\": \"" + session
                        + "\", \"params\": {\"subEntityId\": \"" + user.get("subEntityId") + "\", \"amountToCheckForUpiLite\": "
                        + user.get("amountToCheckForUpiLite") + ", \"amountToCheck\": " + user.get("amountToCheck")
                        + "}, \"instrumentList\": " + line.substring(line.indexOf('['), line.lastIndexOf(']') + 1) + "}");
                case "NOT_AVAILABLE" -> respond(exchange, 200, "{\"type\": \"CONSENT_NOT_AVAILABLE\"}");
                default -> respond(exchange, 200, "{\"type\": \"CONSENT_NOT_GRANTED\", \"sessionId\": \"" + session
                        + "\", \"intentUrl\": \"ppe://linkinstruments?sessionId=" + session + "\"}");
            }
        }

        /** Possible when the UPI Lite balance held for the sub-entity covers the amount. */
        void upiLiteCheck(HttpExchange exchange) throws IOException {
            Map<String, String> sent = fields(body(exchange));
            long amount = Long.parseLong(sent.getOrDefault("amount", "0"));
            boolean possible = users.values().stream().map(GatewayStub::fields).anyMatch(user ->
                    user.get("subEntityId").equals(sent.get("subEntityId")) && amount <= Long.parseLong(user.get("liteBalance")));
            respond(exchange, 200, "{\"possible\": " + possible + "}");
        }

        /** The payment app's consent for a session: SUCCESS once for a user who had not given it. */
        void consent(HttpExchange exchange) throws IOException {
            String phone = sessions.remove(String.valueOf(fields(body(exchange)).get("sessionId")));
            boolean given = phone != null && consent.replace(phone, "NOT_GIVEN", "GIVEN");
            respond(exchange, 200, "{\"status\": \"" + (given ? "SUCCESS" : "FAILED") + "\"}");
        }
    }
}
