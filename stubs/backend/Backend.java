/*
 * Stand-in for the app's backend at acme-info.devstudio.example, which can't be had here: an HTTPS server on
 * 127.0.0.1:443 doing what login_service.php, api_notification.php and api.php do with the files of a data folder
 * (broadcasts.json, banners.json, images/), read at each request; registered devices go to devices.txt there.
 * Run: java stubs/backend/Backend.java KEYSTORE.p12 DATA_FOLDER   (keystore password: backend)
 */
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.*;

public class Backend {

    private static final char[] PASSWORD = "backend".toCharArray();

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[1]);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(args[0]), PASSWORD);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
    }

    private static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String json;
        if (path.equals("/login_service.php")) {
            if (form.getOrDefault("email", "").isBlank() || form.getOrDefault("mobile_number", "").isBlank()) {
                json = "{\"status\": false, \"message\": \"email and mobile_number are required\"}";
            } else {
                Files.writeString(data.resolve("devices.txt"), body + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                json = "{\"status\": true, \"message\": \"device registered\"}";
            }
        } else if (path.equals("/api_notification.php")) {
            json = "{\"data\": " + Files.readString(data.resolve("broadcasts.json")) + "}";
        } else if (path.equals("/api.php")) {
            String banners = Files.readString(data.resolve("banners.json"));
            json = "{\"status\": " + !banners.replaceAll("\\s", "").equals("[]") + ", \"data\": " + banners + "}";
        } else if (path.startsWith("/images/") && Files.isRegularFile(data.resolve(path.substring(1)))) {
            send(exchange, 200, Files.readAllBytes(data.resolve(path.substring(1))));
            return;
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
