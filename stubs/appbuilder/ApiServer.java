package appbuilder;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app-builder API server, which can't be had here. JDK only. It serves HTTPS
 * with the certificate that link-aars.sh makes (the key store that javax.net.ssl.trustStore
 * names) and answers the app's two requests from a data file (see appbuilder.properties):
 * GET /v2_2015_11_21/webview/v3_webview_init?app=..&menu=..                  the home and first-run URLs
 * GET /v2_2015_11_21/webview/notification-list?app=..&pageNo=N&pageSize=M[&user_id=U]  a page of notifications
 * Each request is kept in requests, with the headers the app sends.
 * A test overrides init or notificationList for another answer; null is answered 404.
 */
public class ApiServer implements HttpHandler {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Properties data = new Properties();
    private final HttpsServer server;

    public ApiServer(String dataFile, int port) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // From the installed providers: under Robolectric that is Conscrypt, as on the app's side.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v2_2015_11_21/webview/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI() + " app-id=" + headers.getFirst("app-id")
                + " uuid=" + headers.getFirst("uuid") + " package_name=" + headers.getFirst("package_name"));
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        String body = null;
        if (path.endsWith("/v3_webview_init")) {
            body = init();
        } else if (path.endsWith("/notification-list")) {
            body = notificationList(query);
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected String init() {
        String firstRunUrl = data.getProperty("firstRunUrl");
        String linkMeta = firstRunUrl == null ? "{}"
                : "{\"webviewSpecificUrlYn\":\"Y\",\"webviewUrlFirstRun\":" + quote(firstRunUrl) + "}";
        return "{\"main_home\":{\"menuFlag\":\"MAIN_HOME\",\"linkUrl\":" + quote(data.getProperty("homeUrl"))
                + ",\"linkMeta\":" + quote(linkMeta) + "}}";
    }

    /**
     * Page pageNo (from 1) of pageSize notifications, newest first: those for everyone, and those
     * for user_id when it is asked.
     */
    protected String notificationList(Map<String, String> query) {
        List<String[]> notifications = new ArrayList<>();
        for (String name : data.stringPropertyNames()) {
            // time|user id or -|title|content|messageMeta|link or -
            String[] fields = data.getProperty(name).split("\\|", -1);
            if (name.startsWith("notification.") && ("-".equals(fields[1]) || fields[1].equals(query.get("user_id")))) {
                notifications.add(fields);
            }
        }
        Collections.sort(notifications, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Long.compare(Long.parseLong(b[0]), Long.parseLong(a[0]));
            }
        });
        int pageSize = Integer.parseInt(query.get("pageSize"));
        int from = Math.min((Integer.parseInt(query.get("pageNo")) - 1) * pageSize, notifications.size());
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String[] fields : notifications.subList(from, Math.min(from + pageSize, notifications.size()))) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"messageTitle\":").append(quote(fields[2]))
                    .append(",\"messageContent\":").append(quote(fields[3]))
                    .append(",\"regiDatetime\":").append(quote(fields[0]))
                    .append(",\"messageMeta\":").append(quote(fields[4]))
                    .append("-".equals(fields[5]) ? "" : ",\"linkUrl\":" + quote(fields[5])).append("}");
        }
        return json.append("]}").toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
