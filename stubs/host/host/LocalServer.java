package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls: one HTTP server on this machine (port 80, every host
 * name the code uses maps to 127.0.0.1 through stubs/hosts), and https on port 443 with the
 * certificate in stubs/tls.p12 (its names are those of stubs/hosts). Endpoints answer from the request
 * and the data files under stubs/data; a path with no endpoint is served from stubs/data/files
 * when such a file exists, else 404.
 */
public final class LocalServer {
    /** One request as an endpoint sees it: path, query and form parameters, raw body. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The query as sent, still encoded: for values an app encodes in another charset (GBK). */
        public final String query;
        public final byte[] body;
        private String location;

        Request(String host, String path, String query, byte[] body, boolean form) {
            this.host = host;
            this.path = path;
            this.body = body;
            this.query = query;
            parse(query);
            if (form) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }

        /** The answer is a redirect to this location (302). */
        public byte[] redirect(String location) {
            this.location = location;
            return new byte[0];
        }

        public String get(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }
    }

    /** Answers one path; returns null for 404. */
    public interface Endpoint {
        byte[] answer(Request request) throws IOException;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private LocalServer() {
    }

    public static File data(String name) {
        return new File(System.getProperty("host.data", "stubs/data"), name);
    }

    /** Registers the endpoint for a path (the path alone: any host). */
    public static void on(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        String address = System.getProperty("host.address", "127.0.0.1");
        HttpsServer https;
        try {
            server = HttpServer.create(new InetSocketAddress(address, 80), 16);
            https = HttpsServer.create(new InetSocketAddress(address, 443), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (BindException e) {
            return; // a server of this JVM's other sandbox already answers
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        for (HttpServer s : new HttpServer[] {server, https}) {
            s.createContext("/", LocalServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    /** The https hosts' certificate: stubs/tls.p12, which the JVM trusts (javax.net.ssl.trustStore). */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] pass = "hostpass".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/tls.p12"))) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        Request request = null;
        try (InputStream in = ex.getRequestBody()) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type == null || type.startsWith("application/x-www-form-urlencoded");
            String path = ex.getRequestURI().getRawPath();
            request = new Request(ex.getRequestHeaders().getFirst("Host"), decode(path),
                    ex.getRequestURI().getRawQuery(), in.readAllBytes(), form);
            Endpoint endpoint = ENDPOINTS.get(request.path);
            answer = endpoint != null ? endpoint.answer(request) : file(request.path);
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else if (request.location != null) {
            ex.getResponseHeaders().set("Location", request.location);
            ex.sendResponseHeaders(302, -1);
        } else {
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        }
        ex.close();
    }

    private static byte[] file(String path) throws IOException {
        File f = data("files" + path);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

}
