/*
 * Stand-in for the app's backend: the REST server behind backend.example / shopapp.example and the image hosts
 * media.example, content.example, images.example and app-host.example (see shared/docs/api.md), which cannot be
 * reached from here. JDK only, Java 17, state kept in memory.
 *
 * - It is an HTTP proxy endpoint: the JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port) point at it,
 *   so it takes absolute-form targets ("POST http://backend.example/public/api/get_tips HTTP/1.1"), origin-form
 *   targets, and "CONNECT host:443", after which it ends TLS itself with the certificate in backend.p12 (SAN for
 *   the six hosts; trusted by clients through javax.net.ssl.trustStore=<this folder>/backend.p12,
 *   javax.net.ssl.trustStorePassword=americana).
 * - Every /api/<endpoint> is routed on its name whatever the host or prefix; the work is done on the state below.
 *   Logical failures are HTTP 200 {"response":false,"message":["text"]}.
 * - Files (seeded ones from images/, uploaded ones in memory) are served at /public<path> and /demos/app/public<path>.
 * - The catalogue (countries, offers, products, media, notifications, about) and a few users, posts, tips and a
 *   checklist come from seed.json (system property backend.seed, else found from this file's location, else
 *   stubs/backend/seed.json under the working directory). reset() restores that seeded state.
 *
 * Run alone: java stubs/backend/BackendServer.java [port]   (default port 18080)
 *
 * backend.p12 was made with (plus the same certificate imported once more as a trusted entry, alias backend-trusted):
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" -validity 36500
 *     -dname "CN=backend.example, O=Backend stand-in" -ext BC=ca:true -ext SAN=dns:backend.example,dns:shopapp.example,
 *     dns:media.example,dns:content.example,dns:images.example,dns:app-host.example,dns:localhost,ip:127.0.0.1
 *     -keystore backend.p12 -storetype PKCS12 -storepass americana -keypass americana
 */
package backend;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Stream;
import javax.net.ssl.*;

public final class BackendServer {

    /** Password of backend.p12 (key and store). */
    public static final String KEYSTORE_PASSWORD = "americana";
    /** Posts per timeline page. */
    public static final int PAGE_SIZE = 10;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Charset ISO = StandardCharsets.ISO_8859_1;
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final Map<String, String> IMAGE_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "gif", "image/gif",
            "webp", "image/webp", "bmp", "image/bmp");

    // ---- state kept between requests (guarded by this) ----
    static final class User {
        int id, status = 1, countryId, cityId;
        String name = "", email = "", password = "", about = "", image = "", socialId = "", androidToken = "", createdAt, updatedAt;
    }

    record Post(int id, int customerId, String title, String description, String image, String createdAt,
                Map<Integer, Double> rates, Set<Integer> likes) {   // rates: user id -> rate; likes: user ids
    }

    record Tip(int id, String titleAr, String titleEn, String descriptionAr, String descriptionEn, String image, String createdAt) {
    }

    record Checklist(int id, int userId, String name) {
    }

    record Item(int id, int checklistId, String name, boolean checked) {
    }

    record Part(String name, String filename, byte[] data) {
    }

    private final Path dir;
    private final Path seedFile;
    private final Map<String, byte[]> seededFiles = new HashMap<>();
    private final KeyManager[] keyManagers;
    private SSLContext sslContext;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();

    private Map<String, Object> catalogue;
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Post> posts = new TreeMap<>();
    private final Map<Integer, Tip> tips = new TreeMap<>();
    private final Map<Integer, Checklist> checklists = new TreeMap<>();
    private final Map<Integer, Item> items = new TreeMap<>();
    private final Map<Integer, Map<Integer, Double>> productRates = new HashMap<>();
    private final Map<Integer, String> resetCodes = new HashMap<>();
    private final List<Map<String, Object>> contactMessages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private final List<String> cleartextApiLog = new ArrayList<>();
    private int nextUserId, nextPostId, nextTipId, nextChecklistId, nextItemId, nextFileId;

    // ================================================================ start / stop

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in on 127.0.0.1:" + server.port() + " (seed " + server.seedFile + ")");
        System.out.println("Client settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port()
                + " -Djavax.net.ssl.trustStore=" + server.keystore()
                + " -Djavax.net.ssl.trustStorePassword=" + KEYSTORE_PASSWORD);
        new CountDownLatch(1).await();
    }

    private BackendServer(int port) throws IOException {
        seedFile = locateSeed();
        dir = seedFile.toAbsolutePath().getParent();
        Path images = dir.resolve("images");
        if (Files.isDirectory(images)) {
            try (Stream<Path> walk = Files.walk(images)) {
                for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    seededFiles.put("/uploads/" + images.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                }
            }
        }
        keyManagers = loadKeys(keystore());
        reset();
        serverSocket = new ServerSocket(port, 100, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "backend-stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** The keystore holding the TLS key and certificate (also usable as the clients' trust store). */
    public Path keystore() {
        String p = System.getProperty("backend.keystore");
        return p != null ? Paths.get(p).toAbsolutePath() : dir.resolve("backend.p12");
    }

    /**
     * Points this JVM's standard proxy and trust-store settings at this server. The trust store counts only if this
     * runs before the JVM's first HTTPS connection (the default TLS context reads it once).
     */
    public void applyJvmSettings() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
        System.setProperty("javax.net.ssl.trustStore", keystore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static Path locateSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        if (prop != null) return Paths.get(prop);
        try {
            java.net.URL location = BackendServer.class.getProtectionDomain().getCodeSource().getLocation();
            Path p = Paths.get(location.toURI()).toAbsolutePath();
            for (Path d = Files.isDirectory(p) ? p : p.getParent(); d != null; d = d.getParent()) {
                if (Files.isRegularFile(d.resolve("seed.json")) && Files.isDirectory(d.resolve("images"))) return d.resolve("seed.json");
                if (Files.isRegularFile(d.resolve("stubs/backend/seed.json"))) return d.resolve("stubs/backend/seed.json");
            }
        } catch (Exception ignored) {
            // no usable code source: fall back to the working directory
        }
        Path p = Paths.get("stubs/backend/seed.json");
        if (!Files.isRegularFile(p)) throw new IOException("seed.json not found (set -Dbackend.seed=...)");
        return p;
    }

    private static KeyManager[] loadKeys(Path keystore) {
        if (!Files.isRegularFile(keystore)) {
            System.err.println("backend stand-in: no keystore at " + keystore + ", CONNECT is refused");
            return null;
        }
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            return kmf.getKeyManagers();
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + keystore, e);
        }
    }

    /**
     * TLS from the first provider that offers it. When a test runner puts Conscrypt first (Robolectric does), the
     * JDK's own TLS no longer works in this JVM (it takes key agreement from Conscrypt), so Conscrypt serves then.
     */
    private synchronized SSLContext tls() throws GeneralSecurityException {
        Provider first = Security.getProviders("SSLContext.TLS")[0];
        if (sslContext == null || sslContext.getProvider() != first) {
            sslContext = SSLContext.getInstance("TLS", first);
            sslContext.init(keyManagers, null, null);
        }
        return sslContext;
    }

    // ================================================================ seeded state

    /** Restores the seeded state: drops every account, post, rate, like, tip, checklist, message and upload made since. */
    @SuppressWarnings("unchecked")
    public synchronized void reset() {
        Map<String, Object> seed;
        try {
            seed = (Map<String, Object>) Json.parse(Files.readString(seedFile, UTF8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        catalogue = seed;
        users.clear();
        posts.clear();
        tips.clear();
        checklists.clear();
        items.clear();
        productRates.clear();
        resetCodes.clear();
        contactMessages.clear();
        files.clear();
        files.putAll(seededFiles);
        requestLog.clear();
        cleartextApiLog.clear();
        for (Map<String, Object> m : list(seed.get("users"))) {
            User u = new User();
            u.id = i(m.get("id"));
            u.status = m.containsKey("status") ? i(m.get("status")) : 1;
            u.countryId = i(m.get("country_id"));
            u.cityId = i(m.get("city_id"));
            u.name = s(m.get("name"));
            u.email = s(m.get("email"));
            u.password = s(m.get("password"));
            u.about = s(m.get("about"));
            u.image = s(m.get("image"));
            u.socialId = s(m.get("social_id"));
            u.androidToken = s(m.get("android_token"));
            u.createdAt = s(m.get("created_at"));
            u.updatedAt = m.containsKey("updated_at") ? s(m.get("updated_at")) : u.createdAt;
            users.put(u.id, u);
        }
        for (Map<String, Object> m : list(seed.get("posts"))) {
            Post p = new Post(i(m.get("id")), i(m.get("customer_id")), s(m.get("title")), s(m.get("description")),
                    s(m.get("image")), s(m.get("created_at")), new LinkedHashMap<>(), new LinkedHashSet<>());
            rates(m.get("rates"), p.rates);
            for (Object id : (List<Object>) m.getOrDefault("likes", List.of())) p.likes.add(i(id));
            posts.put(p.id, p);
        }
        for (Map<String, Object> m : list(seed.get("tips"))) {
            Tip t = new Tip(i(m.get("id")), s(m.get("title_ar")), s(m.get("title_en")), s(m.get("description_ar")),
                    s(m.get("description_en")), s(m.get("image")), s(m.get("created_at")));
            tips.put(t.id, t);
        }
        for (Map<String, Object> m : list(seed.get("checklists"))) {
            Checklist c = new Checklist(i(m.get("id")), i(m.get("user_id")), s(m.get("name")));
            checklists.put(c.id, c);
            for (Map<String, Object> im : list(m.get("items"))) {
                Item item = new Item(i(im.get("id")), c.id, s(im.get("name")), "1".equals(s(im.get("checked"))));
                items.put(item.id, item);
            }
        }
        Map<String, Object> seededRates = (Map<String, Object>) seed.getOrDefault("product_rates", Map.of());
        seededRates.forEach((productId, byUser) -> rates(byUser, productRates.computeIfAbsent(i(productId), k -> new LinkedHashMap<>())));
        nextUserId = nextId(users.keySet());
        nextPostId = nextId(posts.keySet());
        nextTipId = nextId(tips.keySet());
        nextChecklistId = nextId(checklists.keySet());
        nextItemId = nextId(items.keySet());
        nextFileId = 1;
    }

    @SuppressWarnings("unchecked")
    private static void rates(Object seeded, Map<Integer, Double> into) {
        if (seeded instanceof Map) ((Map<String, Object>) seeded).forEach((user, rate) -> into.put(i(user), d(rate)));
    }

    private static int nextId(Collection<Integer> ids) {
        return ids.stream().max(Integer::compare).orElse(0) + 1;
    }

    // ================================================================ read methods for tests

    /** The user with this e-mail (case-insensitive) as the API shows it plus "password", or null. */
    public synchronized Map<String, Object> findUserByEmail(String email) {
        User u = userByEmail(email);
        return u == null ? null : withPassword(u);
    }

    public synchronized Map<String, Object> findUser(int id) {
        User u = users.get(id);
        return u == null ? null : withPassword(u);
    }

    public synchronized List<Map<String, Object>> users() {
        return users.values().stream().map(this::withPassword).toList();
    }

    /** All posts, newest first, as the timeline shows them to a guest. */
    public synchronized List<Map<String, Object>> posts() {
        return newestFirst(posts.values()).stream().map(p -> postJson(p, -1)).toList();
    }

    /** user id -> rate of a post (empty if none or no such post). */
    public synchronized Map<Integer, Double> postRates(int postId) {
        Post p = posts.get(postId);
        return p == null ? Map.of() : new LinkedHashMap<>(p.rates);
    }

    public synchronized Set<Integer> postLikes(int postId) {
        Post p = posts.get(postId);
        return p == null ? Set.of() : new LinkedHashSet<>(p.likes);
    }

    public synchronized Map<Integer, Double> productRates(int productId) {
        return new LinkedHashMap<>(productRates.getOrDefault(productId, Map.of()));
    }

    public synchronized List<Map<String, Object>> tips() {
        return newestFirst(tips.values()).stream().map(BackendServer::tipJson).toList();
    }

    /** The user's checklists with their items, as get_checklists returns them. */
    public synchronized List<Map<String, Object>> checklists(int userId) {
        return checklists.values().stream().filter(c -> c.userId == userId).map(this::checklistJson).toList();
    }

    public synchronized List<Map<String, Object>> checklistItems(int checklistId) {
        return items.values().stream().filter(item -> item.checklistId == checklistId).map(BackendServer::itemJson).toList();
    }

    /** Messages sent through contact_us: name, email, message, created_at. */
    public synchronized List<Map<String, Object>> contactMessages() {
        return copy(contactMessages);
    }

    /** The last reset code issued for the user (null when none is outstanding). */
    public synchronized String resetCode(int userId) {
        return resetCodes.get(userId);
    }

    /** Bytes of a seeded or uploaded file by its stored path ("/uploads/posts/1.png"), or null. */
    public synchronized byte[] file(String path) {
        byte[] b = files.get(path);
        return b == null ? null : b.clone();
    }

    /** Endpoint names (or "GET <path>" for files) of the answered requests, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /** Endpoint names of the answered API requests sent through the proxy in plain HTTP, not TLS, in order. */
    public synchronized List<String> cleartextApiRequests() {
        return new ArrayList<>(cleartextApiLog);
    }

    public synchronized int requestCount(String endpoint) {
        return Collections.frequency(requestLog, endpoint);
    }

    /** Waits until at least count requests to endpoint have been answered; false on timeout. */
    public synchronized boolean awaitRequests(String endpoint, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requestCount(endpoint) < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    // ================================================================ HTTP

    /** Buffered reader over a socket stream that can hand back the bytes it has read ahead. */
    static final class Conn {
        final InputStream in;
        final OutputStream out;
        final byte[] buf = new byte[16384];
        int pos, lim;

        Conn(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        int read() throws IOException {
            if (pos == lim) {
                pos = 0;
                lim = Math.max(0, in.read(buf, 0, buf.length));
                if (lim == 0) return -1;
            }
            return buf[pos++] & 0xff;
        }

        String line() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = read()) != -1 && c != '\n') {
                if (b.size() > 65536) throw new IOException("line too long");
                b.write(c);
            }
            if (c == -1 && b.size() == 0) return null;
            String s = b.toString(ISO);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }

        byte[] readN(int n) throws IOException {
            byte[] data = new byte[n];
            for (int k = 0; k < n; k++) {
                int c = read();
                if (c == -1) throw new IOException("body ended early");
                data[k] = (byte) c;
            }
            return data;
        }

        byte[] readChunked() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = line();
                if (size == null) throw new IOException("chunked body ended early");
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) break;
                b.write(readN(n));
                line();
            }
            for (String trailer = line(); trailer != null && !trailer.isEmpty(); trailer = line()) {
                // trailers are ignored
            }
            return b.toByteArray();
        }

        byte[] leftover() {
            return Arrays.copyOfRange(buf, pos, lim);
        }
    }

    static final class Request {
        String method, target, path = "/";
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        byte[] body = new byte[0];
        boolean tls;

        String header(String name) {
            return headers.getOrDefault(name, "");
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                pool.execute(() -> serve(s));
            } catch (RejectedExecutionException e) {
                return;
            } catch (IOException e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(60_000);
            Conn conn = new Conn(socket.getInputStream(), socket.getOutputStream());
            Request req = readRequest(conn);
            if (req == null) return;
            if (!req.method.equals("CONNECT")) {
                answer(req, conn.out);
                return;
            }
            if (keyManagers == null) {
                write(conn.out, req, 502, "text/plain; charset=utf-8", "No keystore".getBytes(UTF8));
                return;
            }
            conn.out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO));
            conn.out.flush();
            String host = req.target.replaceFirst(":\\d+$", "");
            SSLSocketFactory factory = tls().getSocketFactory();
            byte[] early = conn.leftover();   // clients wait for the 200 before their hello, so this is normally empty
            try (SSLSocket tls = (SSLSocket) (early.length == 0 ? factory.createSocket(socket, host, 443, true)
                    : factory.createSocket(socket, new ByteArrayInputStream(early), true))) {
                tls.setUseClientMode(false);
                tls.startHandshake();
                Conn inner = new Conn(tls.getInputStream(), tls.getOutputStream());
                Request r = readRequest(inner);
                if (r != null) {
                    r.tls = true;
                    answer(r, inner.out);
                }
            }
        } catch (SSLException | GeneralSecurityException e) {
            System.err.println("backend stand-in: TLS failed: " + e);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage: nothing to answer
        }
    }

    private static Request readRequest(Conn c) throws IOException {
        String line = c.line();
        while (line != null && line.isEmpty()) line = c.line();
        if (line == null) return null;
        String[] parts = line.split(" +");
        if (parts.length < 2) throw new IOException("bad request line: " + line);
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        r.target = parts[1];
        for (String h = c.line(); h != null && !h.isEmpty(); h = c.line()) {
            int colon = h.indexOf(':');
            if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        if (r.method.equals("CONNECT")) return r;
        if (r.header("expect").equalsIgnoreCase("100-continue")) {
            c.out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO));
            c.out.flush();
        }
        if (r.header("transfer-encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
            r.body = c.readChunked();
        } else if (!r.header("content-length").isEmpty()) {
            r.body = c.readN(Integer.parseInt(r.header("content-length")));
        }
        String t = r.target;
        int scheme = t.indexOf("://");
        if (scheme > 0 && !t.startsWith("/")) {   // absolute form: drop scheme and host, every host is served alike
            int end = scheme + 3;
            while (end < t.length() && t.charAt(end) != '/' && t.charAt(end) != '?') end++;
            t = end < t.length() ? t.substring(end) : "/";
        }
        int hash = t.indexOf('#');
        if (hash >= 0) t = t.substring(0, hash);
        int q = t.indexOf('?');
        r.path = decode(q < 0 ? t : t.substring(0, q), false);
        if (q >= 0) parseQuery(t.substring(q + 1), r.params);
        return r;
    }

    /** Percent-decodes UTF-8 (malformed escapes and raw characters such as { } are kept as they are). */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '%' && k + 2 < s.length()
                    && Character.digit(s.charAt(k + 1), 16) >= 0 && Character.digit(s.charAt(k + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                k += 2;
            } else if (c == '+' && plusIsSpace) {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c);   // request lines are read as ISO-8859-1, so raw UTF-8 bytes come back as such
            } else {
                b.writeBytes(String.valueOf(c).getBytes(UTF8));
            }
        }
        return b.toString(UTF8);
    }

    /** Parses a query or form body; a repeated key keeps its last value. */
    static void parseQuery(String query, Map<String, String> into) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
    }

    private void answer(Request r, OutputStream out) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String logName;
        int api = r.path.indexOf("/api/");
        if (api >= 0) {
            String rest = r.path.substring(api + 5);
            int slash = rest.indexOf('/');
            String name = slash < 0 ? rest : rest.substring(0, slash);
            String arg = slash < 0 ? "" : rest.substring(slash + 1);
            logName = name;
            Object reply;
            try {
                String bodyError = readBody(r);
                reply = bodyError != null ? fail(bodyError) : api(name, arg, r.params, r.files);
                if (reply == null) {
                    status = 404;
                    reply = fail("Unknown endpoint: " + name);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = fail("Server error: " + e);
            }
            body = Json.write(reply).getBytes(UTF8);
        } else {
            logName = r.method + " " + r.path;
            byte[] data = (r.method.equals("GET") || r.method.equals("HEAD")) ? fileFor(r.path) : null;
            if (data != null) {
                body = data;
                type = IMAGE_TYPES.getOrDefault(extension(data, r.path), "application/octet-stream");
            } else {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("Not found: " + r.path).getBytes(UTF8);
            }
        }
        write(out, r, status, type, body);
        synchronized (this) {
            requestLog.add(logName);
            if (api >= 0 && !r.tls && r.target.startsWith("http://")) cleartextApiLog.add(logName);
            notifyAll();
        }
    }

    private static void write(OutputStream out, Request r, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 502 ? "Bad Gateway" : "Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(ISO));
        if (!"HEAD".equals(r.method)) out.write(body);
        out.flush();
    }

    /** Puts the body's fields (JSON object, multipart or url-encoded form) over the query's; returns an error text or null. */
    private static String readBody(Request r) {
        String type = r.header("content-type").toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE).matcher(r.header("content-type"));
            if (!m.find()) return "Multipart body without boundary";
            parseMultipart(r.body, m.group(1) != null ? m.group(1) : m.group(2), r);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(r.body, UTF8), r.params);
        } else if (r.body.length > 0) {
            String text = new String(r.body, UTF8).trim();
            if (text.isEmpty()) return null;
            Object json;
            try {
                json = Json.parse(text);
            } catch (RuntimeException e) {
                return "Invalid JSON body: " + e.getMessage();
            }
            if (!(json instanceof Map)) return "The JSON body must be an object";
            ((Map<?, ?>) json).forEach((k, v) -> {
                if (v != null) r.params.put(String.valueOf(k), s(v));
            });
        }
        return null;
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO);
        byte[] next = ("\r\n--" + boundary).getBytes(ISO);
        int pos = indexOf(body, delimiter, 0);
        Pattern param = Pattern.compile(";\\s*([A-Za-z*]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            while (pos < body.length && (body[pos] == '\r' || body[pos] == '\n')) pos++;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO), pos);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String name = null, filename = null;
            for (String h : new String(body, pos, headEnd - pos, UTF8).split("\r\n")) {
                if (!h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                for (Matcher m = param.matcher(h); m.find(); ) {
                    String value = m.group(2) != null ? m.group(2) : m.group(3).trim();
                    if (m.group(1).equalsIgnoreCase("name")) name = value;
                    if (m.group(1).equalsIgnoreCase("filename")) filename = value;
                }
            }
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            if (name != null && filename == null) r.params.put(name, new String(data, UTF8));
            if (name != null && filename != null && data.length > 0) r.files.put(name, new Part(name, filename, data));
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int k = Math.max(0, from); k <= data.length - what.length; k++) {
            for (int j = 0; j < what.length; j++) if (data[k + j] != what[j]) continue outer;
            return k;
        }
        return -1;
    }

    private synchronized byte[] fileFor(String path) {
        for (String prefix : new String[]{"/demos/app/public/", "/demos/shopapp/public/", "/public/"}) {
            if (path.startsWith(prefix)) return files.get(path.substring(prefix.length() - 1));
        }
        return null;
    }

    /** File type from the bytes' signature, else from the name. */
    private static String extension(byte[] d, String name) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "png";
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "jpg";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "webp";
        if (d.length > 2 && d[0] == 'B' && d[1] == 'M') return "bmp";
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        return ext.equals("jpeg") ? "jpg" : ext.isEmpty() ? "bin" : ext;
    }

    /** Stores an uploaded file and returns its path ("/uploads/<folder>/<n>.<ext>"). */
    private String saveUpload(String folder, Part part) {
        String ext = extension(part.data, part.filename);
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "bin";
        String path;
        do {
            path = "/uploads/" + folder + "/" + (nextFileId++) + "." + ext;
        } while (files.containsKey(path));   // never replace a seeded file
        files.put(path, part.data);
        return path;
    }

    // ================================================================ endpoints

    /** Answers one API call from the state; null = no such endpoint. */
    private synchronized Object api(String name, String arg, Map<String, String> p, Map<String, Part> parts) {
        switch (name) {
            case "normal-register": return normalRegister(p);
            case "normal-login": return normalLogin(p);
            case "social-login-register": return socialLoginRegister(p);
            case "reset_password": return resetPassword(p);
            case "set_new_password": return setNewPassword(p);
            case "update_profile": return updateProfile(p, parts.get("image"));
            case "get_profile": return getProfile(p);
            case "timeline": return timeline(p);
            case "add_post": return addPost(p, parts.get("image"));
            case "delete_post": return deletePost(p);
            case "rate_post": return ratePost(p);
            case "fav_post": return favPost(p);
            case "rate_product": return rateProduct(p);
            case "get_tips": return ok(tips());
            case "add_tip": return addTip(p, parts.get("image"));
            case "get_checklists": return getChecklists(p);
            case "add_checklist": return addChecklist(p);
            case "delete_checklist": return deleteChecklist(p);
            case "add_checklist_item": return addChecklistItem(p);
            case "delete_checklist_item": return deleteChecklistItem(p);
            case "check_item": return checkItem(p);
            case "contact_us": return contactUs(p);
            case "get-countries-cities": return ok(countriesJson());
            case "about": return ok(copy(catalogue.get("about")));
            case "get_offers": return ok(offers(0));
            case "get-offer-by-city": return offersByCity(arg.isEmpty() ? p.getOrDefault("city_id", "") : arg);
            case "nearest-offers": return nearestOffers(p);
            case "get_products": return ok(productsJson());
            case "get_all_videos": return ok(media("videos"));
            case "get_all_photos": return ok(media("photos"));
            case "get_notifications": return notifications(p);
            default: return null;
        }
    }

    // ---- accounts

    private Object normalRegister(Map<String, String> p) {
        String name = str(p, "name").trim(), email = str(p, "email").trim(), password = str(p, "password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return fail(t(p, "Name, email and password are required", "الاسم والبريد الإلكتروني وكلمة المرور مطلوبة"));
        }
        if (!validEmail(email)) return fail(t(p, "The email must be a valid email address", "البريد الإلكتروني غير صالح"));
        if (userByEmail(email) != null) return fail(t(p, "The email has already been taken", "البريد الإلكتروني مستخدم بالفعل"));
        User u = newUser(name, email, str(p, "android_token"));
        u.password = password;
        return ok(userJson(u));
    }

    private Object normalLogin(Map<String, String> p) {
        User u = userByEmail(str(p, "email").trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(str(p, "password"))) {
            return fail(t(p, "Invalid email or password", "البريد الإلكتروني أو كلمة المرور غير صحيحة"));
        }
        token(u, p);
        return ok(userJson(u));
    }

    private Object socialLoginRegister(Map<String, String> p) {
        String socialId = str(p, "social_id").trim(), email = str(p, "email").trim(), name = str(p, "name").trim();
        if (socialId.isEmpty()) return fail(t(p, "The social id is required", "معرّف الحساب الاجتماعي مطلوب"));
        User u = null;
        for (User x : users.values()) if (x.socialId.equals(socialId)) u = x;
        if (u == null && !email.isEmpty()) {
            u = userByEmail(email);
            if (u != null) {
                u.socialId = socialId;
                u.updatedAt = now();
            }
        }
        if (u == null) {
            if (!email.isEmpty() && !validEmail(email)) return fail(t(p, "The email must be a valid email address", "البريد الإلكتروني غير صالح"));
            u = newUser(name.isEmpty() ? "User " + socialId : name, email, "");
            u.socialId = socialId;
        }
        token(u, p);
        return ok(userJson(u));
    }

    private Object resetPassword(Map<String, String> p) {
        User u = userByEmail(str(p, "email").trim());
        if (u == null) return fail(t(p, "We can not find a user with that email address", "لا يوجد مستخدم بهذا البريد الإلكتروني"));
        String code = String.format("%04d", random.nextInt(10_000));
        resetCodes.put(u.id, code);
        return ok(obj("user_id", u.id, "code", code));
    }

    private Object setNewPassword(Map<String, String> p) {
        User u = users.get(intParam(p, "user_id", 0));
        String password = str(p, "password");
        if (u == null) return fail(t(p, "User not found", "المستخدم غير موجود"));
        if (!resetCodes.containsKey(u.id)) return fail(t(p, "No password reset was requested for this account", "لم يتم طلب إعادة تعيين كلمة المرور لهذا الحساب"));
        if (password.isEmpty()) return fail(t(p, "The password is required", "كلمة المرور مطلوبة"));
        resetCodes.remove(u.id);
        u.password = password;
        u.updatedAt = now();
        return ok(userJson(u));
    }

    private Object updateProfile(Map<String, String> p, Part image) {
        User u = users.get(intParam(p, "user_id", 0));
        if (u == null) return fail("User not found");
        String name = str(p, "name").trim(), email = str(p, "email").trim();
        if (!email.isEmpty()) {
            if (!validEmail(email)) return fail("The email must be a valid email address");
            User other = userByEmail(email);
            if (other != null && other != u) return fail("The email has already been taken");
        }
        int countryId = u.countryId, cityId = u.cityId;
        try {
            if (p.containsKey("country_id")) countryId = p.get("country_id").isBlank() ? 0 : Integer.parseInt(p.get("country_id").trim());
            if (p.containsKey("city_id")) cityId = p.get("city_id").isBlank() ? 0 : Integer.parseInt(p.get("city_id").trim());
        } catch (NumberFormatException e) {
            return fail("Invalid country or city");
        }
        if (countryId != 0 && country(countryId) == null) return fail("Unknown country");
        if (cityId != 0) {
            Map<String, Object> city = city(cityId);
            if (city == null) return fail("Unknown city");
            int cityCountry = i(city.get("country_id"));
            if (countryId != 0 && cityCountry != countryId) return fail("The city is not in that country");
            countryId = cityCountry;
        }
        if (!name.isEmpty()) u.name = name;
        if (!email.isEmpty()) u.email = email;
        if (p.containsKey("about")) u.about = p.get("about");
        if (!str(p, "password").isEmpty()) u.password = p.get("password");
        u.countryId = countryId;
        u.cityId = cityId;
        if (image != null) u.image = saveUpload("users", image);
        u.updatedAt = now();
        return ok(userJson(u));
    }

    private User newUser(String name, String email, String androidToken) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.androidToken = androidToken;
        u.createdAt = u.updatedAt = now();
        users.put(u.id, u);
        return u;
    }

    private static void token(User u, Map<String, String> p) {
        if (!str(p, "android_token").isEmpty()) u.androidToken = p.get("android_token");
    }

    private User userByEmail(String email) {
        if (email == null || email.isBlank()) return null;
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "about", u.about, "image", u.image,
                "social_id", u.socialId, "android_token", u.androidToken, "status", u.status,
                "country_id", u.countryId, "city_id", u.cityId, "created_at", u.createdAt, "updated_at", u.updatedAt);
    }

    private Map<String, Object> withPassword(User u) {
        Map<String, Object> m = userJson(u);
        m.put("password", u.password);
        return m;
    }

    // ---- posts, rates, likes

    private Object timeline(Map<String, String> p) {
        int viewer = intParam(p, "customer_id", -1);
        int page = Math.max(1, intParam(p, "page", 1));
        List<Post> all = newestFirst(posts.values());
        int lastPage = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int k = (page - 1) * PAGE_SIZE; k < Math.min(all.size(), page * PAGE_SIZE); k++) data.add(postJson(all.get(k), viewer));
        return ok(obj("current_page", page, "last_page", lastPage, "per_page", PAGE_SIZE, "total", all.size(), "data", data));
    }

    private Object getProfile(Map<String, String> p) {
        User u = users.get(intParam(p, "customer_id", 0));
        if (u == null) return fail("User not found");
        List<Map<String, Object>> own = new ArrayList<>();
        List<Double> received = new ArrayList<>();
        for (Post post : newestFirst(posts.values())) {
            if (post.customerId != u.id) continue;
            own.add(postJson(post, u.id));
            received.addAll(post.rates.values());
        }
        return ok(obj("id", u.id, "name", u.name, "about", u.about, "image", u.image, "user_rate", average(received), "posts_data", own));
    }

    private Object addPost(Map<String, String> p, Part image) {
        User u = users.get(intParam(p, "customer_id", 0));
        if (u == null) return fail("Sign in to add a post");
        if (str(p, "title").isBlank()) return fail("The title is required");
        Post post = new Post(nextPostId++, u.id, p.get("title"), str(p, "description"),
                image == null ? "" : saveUpload("posts", image), now(), new LinkedHashMap<>(), new LinkedHashSet<>());
        posts.put(post.id, post);
        return ok(postJson(post, u.id));
    }

    private Object deletePost(Map<String, String> p) {
        if (posts.remove(intParam(p, "post_id", 0)) == null) return fail("Post not found");
        return ok(List.of("Post deleted"));
    }

    private Object ratePost(Map<String, String> p) {
        Post post = posts.get(intParam(p, "post_id", 0));
        if (post == null) return fail("Post not found");
        Object error = checkRater(p);
        if (error != null) return error;
        post.rates.put(intParam(p, "user_id", 0), doubleParam(p, "rate"));
        return ok(obj("post_id", post.id, "rates", average(post.rates.values())));
    }

    private Object rateProduct(Map<String, String> p) {
        int productId = intParam(p, "product_id", 0);
        if (product(productId) == null) return fail("Product not found");
        Object error = checkRater(p);
        if (error != null) return error;
        Map<Integer, Double> rates = productRates.computeIfAbsent(productId, k -> new LinkedHashMap<>());
        rates.put(intParam(p, "user_id", 0), doubleParam(p, "rate"));
        return ok(obj("product_id", productId, "rate", average(rates.values())));
    }

    /** Rates come from signed-in users only (guests send -1) and lie in (0, 5]. */
    private Object checkRater(Map<String, String> p) {
        int userId = intParam(p, "user_id", 0);
        if (userId <= 0 || !users.containsKey(userId)) return fail("Sign in to rate");
        double rate = doubleParam(p, "rate");
        if (!(rate > 0 && rate <= 5)) return fail("The rate must be above 0 and at most 5");
        return null;
    }

    private Object favPost(Map<String, String> p) {
        Post post = posts.get(intParam(p, "post_id", 0));
        if (post == null) return fail("Post not found");
        int userId = intParam(p, "user_id", 0);
        if (userId <= 0 || !users.containsKey(userId)) return fail("Sign in to like posts");
        String type = str(p, "type").trim();
        if (type.equals("1")) post.likes.add(userId);
        else if (type.equals("0")) post.likes.remove(userId);
        else return fail("The type must be 1 or 0");
        return ok(obj("post_id", post.id, "fav_user_count", post.likes.size(), "favorited", type));
    }

    private Map<String, Object> postJson(Post p, int viewer) {
        User owner = users.get(p.customerId);
        return obj("id", p.id, "customer_id", p.customerId, "title", p.title, "description", p.description, "image", p.image,
                "created_at", p.createdAt, "updated_at", p.createdAt, "rates", average(p.rates.values()),
                "fav_user_count", p.likes.size(), "favorited", p.likes.contains(viewer) ? "1" : "0",
                "customer", obj("id", p.customerId, "name", owner == null ? "" : owner.name, "image", owner == null ? "" : owner.image));
    }

    private static <T> List<T> newestFirst(Collection<T> values) {
        List<T> out = new ArrayList<>(values);
        Collections.reverse(out);   // the maps are ordered by id, and ids grow with time
        return out;
    }

    // ---- tips

    private Object addTip(Map<String, String> p, Part image) {
        boolean en = !str(p, "title_en").isBlank() && !str(p, "description_en").isBlank();
        boolean ar = !str(p, "title_ar").isBlank() && !str(p, "description_ar").isBlank();
        if (!en && !ar) return fail("A title and a description are required");
        Tip t = new Tip(nextTipId++, str(p, "title_ar"), str(p, "title_en"), str(p, "description_ar"), str(p, "description_en"),
                image == null ? "" : saveUpload("tips", image), now());
        tips.put(t.id, t);
        return ok(tipJson(t));
    }

    private static Map<String, Object> tipJson(Tip t) {
        return obj("id", t.id, "title_ar", t.titleAr, "title_en", t.titleEn, "description_ar", t.descriptionAr,
                "description_en", t.descriptionEn, "image", t.image, "created_at", t.createdAt);
    }

    // ---- checklists

    private Object getChecklists(Map<String, String> p) {
        int userId = intParam(p, "user_id", 0);
        if (!users.containsKey(userId)) return fail("User not found");
        return ok(checklists(userId));
    }

    private Object addChecklist(Map<String, String> p) {
        int userId = intParam(p, "user_id", 0);
        if (!users.containsKey(userId)) return fail("User not found");
        if (str(p, "name").isBlank()) return fail("The name is required");
        Checklist c = new Checklist(nextChecklistId++, userId, p.get("name"));
        checklists.put(c.id, c);
        return ok(checklistJson(c));
    }

    private Object deleteChecklist(Map<String, String> p) {
        Checklist c = checklists.remove(intParam(p, "checklist_id", 0));
        if (c == null) return fail("Checklist not found");
        items.values().removeIf(item -> item.checklistId == c.id);
        return ok(List.of("Checklist deleted"));
    }

    private Object addChecklistItem(Map<String, String> p) {
        Checklist c = checklists.get(intParam(p, "checklist_id", 0));
        if (c == null) return fail("Checklist not found");
        if (str(p, "name").isBlank()) return fail("The name is required");
        Item item = new Item(nextItemId++, c.id, p.get("name"), false);
        items.put(item.id, item);
        return ok(itemJson(item));
    }

    private Object deleteChecklistItem(Map<String, String> p) {
        if (items.remove(intParam(p, "item_id", 0)) == null) return fail("Item not found");
        return ok(List.of("Item deleted"));
    }

    private Object checkItem(Map<String, String> p) {
        Item item = items.get(intParam(p, "item_id", 0));
        if (item == null) return fail("Item not found");
        String type = str(p, "type").trim();
        if (!type.equals("1") && !type.equals("0")) return fail("The type must be 1 or 0");
        items.put(item.id, new Item(item.id, item.checklistId, item.name, type.equals("1")));
        return ok(List.of(type.equals("1") ? "Item checked" : "Item unchecked"));
    }

    private Map<String, Object> checklistJson(Checklist c) {
        return obj("id", c.id, "name", c.name, "user_id", c.userId, "items", checklistItems(c.id));
    }

    private static Map<String, Object> itemJson(Item item) {
        return obj("id", item.id, "checklist_id", item.checklistId, "name", item.name, "checked", item.checked ? "1" : "0");
    }

    // ---- contact

    private Object contactUs(Map<String, String> p) {
        String name = str(p, "name"), email = str(p, "email").trim(), message = str(p, "message");
        if (name.isBlank() || email.isEmpty() || message.isBlank()) return fail("Name, email and message are required");
        if (!validEmail(email)) return fail("The email must be a valid email address");
        contactMessages.add(obj("id", contactMessages.size() + 1, "name", name, "email", email, "message", message, "created_at", now()));
        return ok(List.of("Message sent"));
    }

    // ---- catalogue

    private List<Map<String, Object>> countriesJson() {
        List<Map<String, Object>> out = copy(catalogue.get("countries"));
        for (Map<String, Object> country : out) {
            for (Map<String, Object> city : list(country.get("cities"))) city.put("country_id", country.get("id"));
        }
        return out;
    }

    private Map<String, Object> country(int id) {
        for (Map<String, Object> c : countriesJson()) if (i(c.get("id")) == id) return c;
        return null;
    }

    private Map<String, Object> city(int id) {
        for (Map<String, Object> c : countriesJson()) {
            for (Map<String, Object> city : list(c.get("cities"))) if (i(city.get("id")) == id) return city;
        }
        return null;
    }

    /** Offers (all when cityId is 0, else those assigned to the city), without the seed's city assignment. */
    private List<Map<String, Object>> offers(int cityId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> offer : list(catalogue.get("offers"))) {
            boolean inCity = false;
            for (Object id : (List<?>) offer.getOrDefault("city_ids", List.of())) inCity |= i(id) == cityId;
            if (cityId != 0 && !inCity) continue;
            Map<String, Object> o = copy(offer);
            o.remove("city_ids");
            o.putIfAbsent("stores", new ArrayList<>());
            out.add(o);
        }
        return out;
    }

    private Object offersByCity(String id) {
        try {
            int cityId = Integer.parseInt(id.trim());
            return cityId <= 0 ? fail("Choose a city first") : ok(offers(cityId));
        } catch (NumberFormatException e) {
            return fail("Invalid city id");
        }
    }

    private Object nearestOffers(Map<String, String> p) {
        double lat, lng;
        try {
            lat = Double.parseDouble(str(p, "latitude").trim());
            lng = Double.parseDouble(str(p, "longitude").trim());
        } catch (NumberFormatException e) {
            return fail("The latitude and longitude are required");
        }
        Map<Map<String, Object>, Double> distance = new IdentityHashMap<>();
        List<Map<String, Object>> out = offers(0);
        for (Map<String, Object> offer : out) {
            double best = Double.MAX_VALUE;
            for (Map<String, Object> store : list(offer.get("stores"))) {
                try {
                    best = Math.min(best, km(lat, lng, Double.parseDouble(s(store.get("latitude"))), Double.parseDouble(s(store.get("longitude")))));
                } catch (NumberFormatException ignored) {
                    // a store without coordinates does not count
                }
            }
            distance.put(offer, best);
        }
        out.sort(Comparator.comparingDouble(distance::get));
        return ok(out);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<Map<String, Object>> productsJson() {
        List<Map<String, Object>> out = copy(catalogue.get("categories"));
        for (Map<String, Object> c : out) {
            for (Map<String, Object> sub : list(c.get("subcategories"))) {
                for (Map<String, Object> product : list(sub.get("products"))) {
                    product.put("rate", average(productRates.getOrDefault(i(product.get("id")), Map.of()).values()));
                }
            }
        }
        return out;
    }

    private Map<String, Object> product(int id) {
        for (Map<String, Object> c : list(catalogue.get("categories"))) {
            for (Map<String, Object> sub : list(c.get("subcategories"))) {
                for (Map<String, Object> product : list(sub.get("products"))) if (i(product.get("id")) == id) return product;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> media(String kind) {
        Map<String, Object> m = (Map<String, Object>) catalogue.getOrDefault(kind, Map.of());
        return obj("media", copy(m.getOrDefault("media", List.of())), "recipes", copy(m.getOrDefault("recipes", List.of())));
    }

    /** Notifications of the country: those for the whole country (city_id 0) and those for the given city. */
    private Object notifications(Map<String, String> p) {
        int countryId = intParam(p, "country_id", 0), cityId = intParam(p, "city_id", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : newestFirst(list(catalogue.get("notifications")))) {
            int nCity = i(n.get("city_id"));
            if (i(n.get("country_id")) == countryId && (nCity == 0 || nCity == cityId)) out.add(copy(n));
        }
        return ok(out);
    }

    // ================================================================ small helpers

    private static Map<String, Object> ok(Object message) {
        return obj("response", true, "message", message);
    }

    private static Map<String, Object> fail(String text) {
        return obj("response", false, "message", List.of(text));
    }

    private static String t(Map<String, String> p, String en, String ar) {
        return "ar".equalsIgnoreCase(str(p, "locale").trim()) ? ar : en;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : List.of();
    }

    /** Deep copy of JSON values, so answers never share state. */
    @SuppressWarnings("unchecked")
    static <T> T copy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) o).forEach((k, v) -> m.put(k, copy(v)));
            return (T) m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<Object>) o) l.add(copy(v));
            return (T) l;
        }
        return (T) o;
    }

    private static String str(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            double v = Double.parseDouble(str(p, key).trim());
            return v == Math.rint(v) ? (int) v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double doubleParam(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** JSON value as a string: numbers without a needless ".0", null as "". */
    static String s(Object o) {
        if (o == null) return "";
        if (o instanceof Double) return number((Double) o);
        return String.valueOf(o);
    }

    static int i(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(s(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o));
    }

    static String number(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** Average of rates as a numeric string with at most two decimals, "0" when there are none. */
    static String average(Collection<Double> values) {
        if (values.isEmpty()) return "0";
        double sum = 0;
        for (double v : values) sum += v;
        return number(Math.round(sum / values.size() * 100) / 100.0);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ================================================================ JSON

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, integers as Long, other numbers as Double. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object value = j.value();
            if (j.skip() != text.length()) throw j.error("unexpected text");
            return value;
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException(what + " at " + pos);
        }

        private int skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
            return pos;
        }

        private boolean take(char c) {
            boolean found = skip() < text.length() && text.charAt(pos) == c;
            if (found) pos++;
            return found;
        }

        private void expect(char c) {
            if (!take(c)) throw error("expected '" + c + "'");
        }

        private Object value() {
            if (skip() >= text.length()) throw error("unexpected end");
            if (take('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (take('}')) return m;
                do {
                    if (skip() >= text.length() || text.charAt(pos) != '"') throw error("expected a key");
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (take(','));
                expect('}');
                return m;
            }
            if (take('[')) {
                List<Object> l = new ArrayList<>();
                if (take(']')) return l;
                do l.add(value()); while (take(','));
                expect(']');
                return l;
            }
            if (text.charAt(pos) == '"') return string();
            for (Object literal : new Object[]{true, false, null}) {
                if (text.startsWith(String.valueOf(literal), pos)) {
                    pos += String.valueOf(literal).length();
                    return literal;
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
            String n = text.substring(start, pos);
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw error("bad value '" + n + "'");
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            pos++;
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') return b.toString();
                if (c != '\\' || pos >= text.length()) {
                    b.append(c);
                    continue;
                }
                char e = text.charAt(pos++);
                if (e == 'u' && pos + 4 <= text.length()) {
                    b.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                } else {
                    int k = "bfnrt".indexOf(e);
                    b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
                }
            }
            throw error("unterminated string");
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map || o instanceof Collection) {
                boolean isMap = o instanceof Map;
                b.append(isMap ? '{' : '[');
                String sep = "";
                for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                    b.append(sep);
                    sep = ",";
                    if (isMap) {
                        quote(String.valueOf(((Map.Entry<?, ?>) e).getKey()), b);
                        b.append(':');
                        e = ((Map.Entry<?, ?>) e).getValue();
                    }
                    write(e, b);
                }
                b.append(isMap ? '}' : ']');
            } else if (o instanceof Double || o instanceof Float) {
                double v = ((Number) o).doubleValue();
                b.append(Double.isFinite(v) ? number(v) : "null");
            } else if (o == null || o instanceof Number || o instanceof Boolean) {
                b.append(o);
            } else {
                quote(String.valueOf(o), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
