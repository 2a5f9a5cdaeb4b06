// Stands in for the vendor's account/feedback/licence/update server and the cell-tower geolocation service (loopback HTTPS).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Files are read from stubs/server under the working directory (the project root). */
public class StandInServer {
    static final String DIR = "stubs/server/", VERSION = "2.0", APK = "/download/parental.apk";
    static final byte[] APK_BYTES = new byte[64 * 1024];
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stand-in server on https://localhost:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws Exception {
        if (server != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR + "server.p12")) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        for (int i = 0; i < APK_BYTES.length; i++) APK_BYTES[i] = (byte) i;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(APK)) {
                apk(ex);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (path) {
                case "/parent/authenticate":
                    reply(ex, 200, "{\"result\":\"200\",\"passwordValue\":" + field(body, "password") + ",\"isWizard\":" + field(body, "isWizard") + "}");
                    break;
                case "/parent/satisfaction":
                    reply(ex, 200, "{\"result\":\"200\",\"isUserAction\":" + field(body, "isUserAction") + "}");
                    break;
                case "/parent/license": // a licence key is always refused
                    reply(ex, 200, "{\"result\":\"403\",\"license\":" + field(body, "license") + ",\"message\":\"licence key refused\"}");
                    break;
                case "/parent/update":
                    reply(ex, 200, "{\"result\":\"200\",\"APK_VERSION_RECIEVED\":\"" + VERSION + "\",\"ParentPathApk\":\"https://"
                            + ex.getRequestHeaders().getFirst("Host") + APK + "\",\"APK_FEATURES\":" + quote(String.join("\n", data("features.txt"))) + "}");
                    break;
                case "/parent/sync":
                    sync(ex);
                    break;
                case "/parent/feedback": case "/parent/connect": case "/parent/support": case "/parent/password":
                case "/parent/login": case "/parent/apps":
                    reply(ex, 200, "{\"result\":\"200\"}");
                    break;
                case "/geolocation/v1/geolocate":
                    geolocate(ex, body);
                    break;
                default:
                    reply(ex, 404, "{\"result\":\"404\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The raw JSON value of a key in the request, or null. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\]]+)").matcher(json);
        return m.find() ? m.group(1).trim() : null;
    }

    static void reply(HttpExchange ex, int status, String json) throws Exception {
        byte[] out = (json + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
    }

    /** HEAD gives the size; GET serves from the "Range: bytes=N-" offset (206) or the whole file (200). */
    static void apk(HttpExchange ex) throws Exception {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(APK_BYTES.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= APK_BYTES.length) {
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APK_BYTES.length - 1) + "/" + APK_BYTES.length);
        ex.sendResponseHeaders(range == null ? 200 : 206, APK_BYTES.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(APK_BYTES, from, APK_BYTES.length - from);
        }
    }

    /** Looks the first tower up in towers.csv; an unknown tower gets the service's not-found reply. */
    static void geolocate(HttpExchange ex, String body) throws Exception {
        // Only the first cellTowers entry in the body is matched, and the API key, wifi access
        // points and considerIp are ignored. An unknown tower always gets notFound. The Google
        // Geolocation API instead checks the key, combines all signals and, with considerIp at its
        // default of true, falls back to IP-based location.
        String tower = String.join(",", unquote(field(body, "cellId")), unquote(field(body, "locationAreaCode")),
                unquote(field(body, "mobileCountryCode")), unquote(field(body, "mobileNetworkCode"))) + ",";
        for (String line : Files.readAllLines(Paths.get(DIR + "towers.csv"))) {
            if (line.startsWith(tower)) {
                String[] c = line.split(",");
                reply(ex, 200, "{\"location\":{\"lat\":" + c[4] + ",\"lng\":" + c[5] + "},\"accuracy\":" + c[6] + "}");
                return;
            }
        }
        reply(ex, 404, "{\"error\":{\"errors\":[{\"domain\":\"geolocation\",\"reason\":\"notFound\",\"message\":\"Not Found\"}],\"code\":404,\"message\":\"Not Found\"}}");
    }

    /** The admin messages of messages.csv (time,title,body), in the reply as title, body and time. */
    static void sync(HttpExchange ex) throws Exception {
        List<String> messages = new ArrayList<>();
        for (String line : data("messages.csv")) {
            String[] m = line.split(",", 3);
            messages.add("{\"title\":" + quote(m[1]) + ",\"body\":" + quote(m[2]) + ",\"time\":" + quote(m[0]) + "}");
        }
        reply(ex, 200, "{\"result\":\"200\",\"messages\":[" + String.join(",", messages) + "]}");
    }

    /** A data file's lines, less its "#" header. */
    static List<String> data(String name) throws Exception {
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(DIR + name)));
        lines.removeIf(line -> line.startsWith("#"));
        return lines;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static String unquote(String value) {
        return value == null ? "" : value.replaceAll("^\"|\"$", "");
    }
}
