// Stand-in for the news site's PHP back end (it can't be had here): a small HTTP server on this
// machine that answers every path the app calls. Its replies are computed from news.json beside
// this file and from what clients sent it (users, comments). The app reaches it through Ion's
// proxy settings, so no URL in the app changes: http requests come to the proxy port, https ones
// through a CONNECT tunnel to a TLS port whose certificate (newsserver.p12, made with keytool for
// the app's hosts) connect() has Ion trust.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.koushikdutta.ion.Ion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class NewsServer {
    static final int PAGE_SIZE = 10;
    final JsonObject update;
    /** Newest first. */
    final List<JsonObject> news = new ArrayList<>();
    /** uid to {token, email, name}. */
    final Map<String, Map<String, String>> users = new HashMap<>();
    /** news id to its comments, newest first. */
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    /** Every request as "path {parameters}", "https " before those that came over TLS, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final SSLContext ssl = SSLContext.getInstance("TLS");
    private final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    private final byte[] placeholder;

    public NewsServer() throws Exception {
        JsonObject data = new JsonParser().parse(new InputStreamReader(
                NewsServer.class.getResourceAsStream("news.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        update = data.getAsJsonObject("update");
        for (JsonElement e : data.getAsJsonArray("news")) news.add(e.getAsJsonObject());
        news.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        placeholder = placeholderPng();
        // Unlike the site's back end, which the app reaches at its own hosts, this listens on
        // loopback only, on a port the system picks (0 asks for any free one), so connect() must
        // hand port() to Ion as the proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(NewsServer.class.getResourceAsStream("newsserver.p12"), "newsserver".toCharArray());
        KeyManagerFactory own = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        own.init(keys, "newsserver".toCharArray());
        trust.init(keys);
        ssl.init(own.getKeyManagers(), trust.getTrustManagers(), null);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        secure.createContext("/", this::handle);
        secure.start();
        // The site takes https directly; here a separate loopback socket acts as the https proxy
        // Ion is pointed at, accepting connections on a daemon thread so it never holds the JVM
        // open.
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptTunnels);
    }

    /** Has Ion send http requests to this server and tunnel https ones to it, trusting its certificate. */
    public void connect(android.content.Context context) {
        Ion ion = Ion.getDefault(context);
        ion.configure().proxy("127.0.0.1", port());
        ion.configure().proxySecure("127.0.0.1", tunnel.getLocalPort());
        ion.getHttpClient().getSSLSocketMiddleware().setSSLContext(ssl);
        ion.getHttpClient().getSSLSocketMiddleware().setTrustManagers(trust.getTrustManagers());
    }

    /** Answers each CONNECT and then copies bytes both ways between the client and the TLS port. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) try {
            Socket client = tunnel.accept();
            InputStream in = client.getInputStream();
            // The client sends nothing after the request head's empty line until it is answered.
            for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); ) if (c != '\r') last = c;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // The CONNECT target is never parsed: every tunnel leads to this server's TLS port,
            // whatever host the app asked for.
            Socket target = new Socket("127.0.0.1", secure.getAddress().getPort());
            InputStream back = target.getInputStream();
            daemon(() -> copy(in, target));
            daemon(() -> copy(back, client));
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private static void copy(InputStream from, Socket to) {
        try (Socket s = to) {
            from.transferTo(s.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        requests.add((ex instanceof HttpsExchange ? "https " : "") + path + " " + p);
        String reply;
        synchronized (this) {
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "get_news.php":
                    int page = Integer.parseInt(p.getOrDefault("page", "1"));
                    reply = newsReply(select(p.get("cat"), p.get("tag")), (page - 1) * PAGE_SIZE, PAGE_SIZE);
                    break;
                case "get_two.php":
                    reply = newsReply(select(p.get("cat"), "NULL"), 0, Integer.parseInt(p.getOrDefault("limit", "2")));
                    break;
                case "command.php":
                    reply = command(p);
                    break;
                case "get_comments.php":
                    List<JsonObject> list = comments.getOrDefault(p.get("id"), new ArrayList<>());
                    reply = list.isEmpty() ? "NO_DATA" : toArray(list).toString();
                    break;
                case "update.php":
                    JsonArray a = new JsonArray();
                    a.add(update);
                    reply = a.toString();
                    break;
                default:
                    send(ex, "image/png", placeholder);
                    return;
            }
        }
        send(ex, "text/html; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** News of cat ("ALL": every category) with tag ("NULL": any), newest first. */
    List<JsonObject> select(String cat, String tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news) {
            boolean inCat = "ALL".equals(cat) || n.get("cat").getAsString().equals(cat);
            boolean hasTag = "NULL".equals(tag) || tag == null;
            for (String t : n.get("tags").getAsString().split(","))
                hasTag |= t.trim().equalsIgnoreCase(tag);
            if (inCat && hasTag) out.add(n);
        }
        return out;
    }

    static String newsReply(List<JsonObject> list, int from, int count) {
        if (from >= list.size() || count <= 0) return "NO_DATA";
        JsonArray out = new JsonArray();
        for (JsonObject n : list.subList(from, Math.min(list.size(), from + count))) {
            JsonObject o = n.deepCopy();
            o.remove("cat");
            out.add(o);
        }
        return out.toString();
    }

    String command(Map<String, String> p) {
        String command = p.getOrDefault("command", "");
        Map<String, String> user = users.get(p.get("uid"));
        switch (command) {
            case "NEW_USER":
                if (p.get("token") == null) return "ERROR";
                String uid = String.valueOf(users.size() + 1);
                users.put(uid, new HashMap<>(Map.of("token", p.get("token"))));
                return uid;
            case "REG_USER":
                if (user == null || p.get("email") == null) return "ERROR";
                user.put("email", p.get("email"));
                user.put("name", p.getOrDefault("name", ""));
                return "DONE";
            case "GET_TAGS":
                LinkedHashSet<String> tags = new LinkedHashSet<>();
                for (JsonObject n : news)
                    for (String t : n.get("tags").getAsString().split(","))
                        if (!t.trim().isEmpty()) tags.add(t.trim());
                return String.join(",", tags);
            case "NEW_COMMENT":
                String comment = p.getOrDefault("comment", "").trim();
                if (user == null || comment.isEmpty() || select("ALL", "NULL").stream()
                        .noneMatch(n -> n.get("id").getAsString().equals(p.get("cid")))) return "ERROR";
                JsonObject c = new JsonObject();
                c.addProperty("udp", p.get("udp"));
                c.addProperty("uname", p.get("uname"));
                c.addProperty("reg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                c.addProperty("comment", comment);
                comments.computeIfAbsent(p.get("cid"), k -> new ArrayList<>()).add(0, c);
                return "DONE";
            default:
                return "ERROR";
        }
    }

    /** The query's, a form's or a multipart body's parameters. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            Pattern part = Pattern.compile("name=\"([^\"]*)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--"
                    + Pattern.quote(boundary.group(1)), Pattern.DOTALL);
            Matcher m = part.matcher(body);
            while (m.find()) p.put(m.group(1), m.group(2));
        } else {
            String query = ex.getRequestURI().getRawQuery();
            for (String s : ((query == null ? "" : query + "&") + body).split("&")) {
                int eq = s.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(s.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(s.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One plain grey picture serves every image path and user.png. */
    static byte[] placeholderPng() throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }
}
