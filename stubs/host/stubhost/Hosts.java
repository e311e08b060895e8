// Stand-in for the outside hosts the app talks to at run time, as a JUnit rule: one HTTPS server on
// 127.0.0.1 that answers as the app server (app.vendor.example, band firmware files too), its image host
// (image.vendor.example) and the web APIs (api.jisuapi.com, op.juhe.cn). The app's URLs stay as written:
// the rule points the JVM's https.proxyHost/https.proxyPort at a proxy here that tunnels each CONNECT to
// this server, which routes by Host header. Its certificate, made once per run with the JDK's keytool,
// names those hosts, and the phone trusts it as it would a real host's.
package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

public class Hosts extends ExternalResource {
    public final AppServer app = new AppServer();
    public final Jisuapi jisuapi = new Jisuapi();
    public final Juhe juhe = new Juhe();
    /** Host and path of every request, oldest first, e.g. "app.vendor.example/api/getLogin". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final String[] HOST_NAMES = {"app.vendor.example", "image.vendor.example", "api.jisuapi.com", "op.juhe.cn"};
    private static KeyStore keys;
    private HttpsServer server;
    private ServerSocket proxy;
    private SSLSocketFactory phoneSockets;

    /** Starts the server and routes the JVM's HTTPS traffic to it. */
    @Override
    protected void before() throws IOException, GeneralSecurityException, InterruptedException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys(), "stubhost".toCharArray());
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptTunnels, "stubhost-proxy");
        accept.setDaemon(true);
        accept.start();
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys());
        SSLContext phoneTls = SSLContext.getInstance("TLS");
        phoneTls.init(null, trust.getTrustManagers(), null);
        phoneSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Only the default socket factory of HttpsURLConnection trusts this self-signed
        // certificate, so a client with its own SSLSocketFactory or trust store rejects it.
        HttpsURLConnection.setDefaultSSLSocketFactory(phoneTls.getSocketFactory());
        // Only clients that honour the https.proxyHost and https.proxyPort properties are routed
        // to this server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(phoneSockets);
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.stop(0);
    }

    /** The hosts' key and certificate (naming every host of HOST_NAMES), made by keytool on first use. */
    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException, InterruptedException {
        if (keys == null) {
            File file = File.createTempFile("stubhost", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "stubhost", "-alias", "hosts",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubhost",
                    "-ext", "SAN=dns:" + String.join(",dns:", HOST_NAMES)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, "stubhost".toCharArray());
            }
        }
        return keys;
    }

    /** The HTTPS proxy: each connection's CONNECT is answered, then its tunnel is relayed to the server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "stubhost-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket phone = client; Socket host = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream fromPhone = phone.getInputStream();
            // Unlike a real proxy, this one reads the CONNECT target but never uses it: every
            // tunnel goes to the one local server, which then tells the hosts apart by the Host
            // header.
            for (int last = 0, b = 0; last != 0x0d0a0d0a && b >= 0; last = last << 8 | b) {
                b = fromPhone.read(); // the CONNECT request's head, up to its blank line
            }
            // Any request head gets this answer, whatever its method or target.
            phone.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    fromPhone.transferTo(host.getOutputStream());
                    host.shutdownOutput();
                } catch (IOException closed) {
                    // the tunnel is gone
                }
            }, "stubhost-tunnel-up");
            up.setDaemon(true);
            up.start();
            host.getInputStream().transferTo(phone.getOutputStream());
        } catch (IOException closed) {
            // the tunnel is gone
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        requests.add(host + path);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = readBody(exchange.getRequestBody());
        Map<String, String> form = type != null && type.startsWith("multipart/form-data")
                ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9)) : parseForm(body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        Reply reply;
        if (host != null && host.startsWith("app.vendor.example")) {
            reply = path.endsWith("/uploadpic0") ? app.upload(form.get("file0"))
                    : path.startsWith("/firmware/") ? app.firmwareFile(path)
                    : app.handle(path, form.get("data"), cookie(exchange, AppServer.SESSION_COOKIE));
        } else if (host != null && host.startsWith("image.vendor.example") && app.picture(path) != null) {
            reply = new Reply(200, app.picture(path), null, "image/png");
        } else if (host != null && host.startsWith("api.jisuapi.com")) {
            reply = jisuapi.handle(path, form);
        } else if (host != null && host.startsWith("op.juhe.cn") && path.equals("/ofpay/mobile/telquery")) {
            reply = juhe.telquery(form);
        } else {
            reply = new Reply(404, "not found");
        }
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", AppServer.SESSION_COOKIE + "=" + reply.cookie + "; Path=/");
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    /** The body as ISO-8859-1, one char per byte, so that uploaded files keep their bytes. */
    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /** Each part's content by its name; text parts are decoded as UTF-8, files keep their bytes. */
    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> form = new HashMap<>();
        for (String part : body.split("--" + boundary.replace("\"", ""))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String content = part.substring(end + 4, part.length() - 2);
            boolean file = part.substring(0, end).contains("filename=");
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    file ? content : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** An answer: HTTP status, body, the session cookie to set (or null) and the content type. */
    public static class Reply {
        final int status;
        final byte[] body;
        final String cookie;
        final String type;

        Reply(int status, String body) {
            this(status, body, null);
        }

        Reply(int status, String body, String cookie) {
            this(status, body.getBytes(StandardCharsets.UTF_8), cookie, "application/json; charset=utf-8");
        }

        Reply(int status, byte[] body, String cookie, String type) {
            this.status = status;
            this.body = body;
            this.cookie = cookie;
            this.type = type;
        }
    }
}
