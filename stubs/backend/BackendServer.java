/*
 * Stands in for the app's backend, on this machine only: the three servers that the app talks to
 * and that cannot be had here, in one JDK-only program bound to 127.0.0.1:
 *  - the HTTP API (base_api, static and socket_http_host in assets/3r-config.json) on port 18080:
 *    form posts answered as BaseReponse {retCode, retMsg, retData}, retCode 0 meaning success;
 *  - the trading TCP socket (port 9001, fixed in rwp/user/internal/UserServiceImpl.kt): RwpPacket
 *    frames, a 20-byte big-endian header and a UTF-8 JSON body {code, msg, info};
 *  - the quote WebSocket (ws_url in assets/3r-config.json) on port 18081: JSON frames
 *    {mtype, CID, data}, answered with {code, mtype, ...} as binary frames.
 * It keeps its state in memory (users, tokens, SMS codes, balances, the users' orders, coupons and
 * messages, and the prices) and answers every request from that state and the request. Prices
 * move by a seeded random walk per product, stepped once a second.
 *
 * The other jobs' endpoints, commands and messages are in the Area classes beside this file.
 *
 * Start: from the project folder, `javac -d target/backend stubs/backend/*.java` then
 * `java -cp target/backend backend.BackendServer` (blocks); in tests, `new BackendServer().start()` and `stop()`.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    static final String HOST = "127.0.0.1";
    static final int HTTP_PORT = 18080;
    static final int TRADE_PORT = 9001;
    static final int QUOTE_PORT = 18081;
    static final long SEED = 20240601L;
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The key of the app's AESEncryptUtil, which encrypts the passwords that the app sends. */
    static final String AES_KEY = "YOUR_AES_KEY_16B";

    /** The instance holding the ports in this JVM: a later start() of another one takes them over. */
    private static BackendServer running;

    // State.
    final Random random = new Random(SEED);
    final Market market = new Market(SEED, now());
    final Map<String, Account> usersByMobile = new HashMap<>();
    final Map<String, Account> usersByToken = new HashMap<>();
    /** The last SMS code sent to each phone, until it is used. */
    final Map<String, String> smsCodes = new HashMap<>();
    private int nextUid = 10001;
    /** The newest app version, offered by the update checks to older clients; constraint: the update is forced. */
    String latestVersion = "1.0.0";
    boolean constraint;
    /** The parts that answer the other jobs' calls, one file each beside this one. */
    final List<Area> areas = Arrays.asList(new AccountArea(this), new ChartArea(this), new TradeArea(this),
            new SimulationArea(this), new FundArea(this), new BrokerArea(this), new ContentArea(this),
            new BackgroundArea(this));
    final Path staticRoot =
            Paths.get(System.getProperty("backend.static", "stubs/backend/static")).toAbsolutePath().normalize();

    // Network.
    private HttpServer http;
    private ExecutorService httpThreads;
    private ServerSocket tradeServer;
    private ServerSocket quoteServer;
    private ScheduledExecutorService ticker;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    final Set<TradeSession> tradeSessions = ConcurrentHashMap.newKeySet();
    final Set<QuoteSession> quoteSessions = ConcurrentHashMap.newKeySet();

    public BackendServer() {
        Account demo = addUser("13800000000");
        demo.password = "123456";
        demo.nickname = "demo";
        demo.balance = 10000;
    }

    public static void main(String[] args) throws Exception {
        new BackendServer().start();
        System.out.println("[backend] HTTP http://" + HOST + ":" + HTTP_PORT + "/, trade socket " + HOST + ":" + TRADE_PORT
                + ", quote WebSocket ws://" + HOST + ":" + QUOTE_PORT + "/; user 13800000000, password 123456");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        synchronized (BackendServer.class) {
            if (running == this) {
                return;
            }
            if (running != null) {
                running.stop();
            }
            try {
                tradeServer = listen(TRADE_PORT);
                quoteServer = listen(QUOTE_PORT);
                http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            } catch (IOException e) {
                stop();
                throw e;
            }
            http.createContext("/", this::serveHttp);
            httpThreads = Executors.newCachedThreadPool(BackendServer::daemon);
            http.setExecutor(httpThreads);
            http.start();
            accept(tradeServer, this::serveTrade);
            accept(quoteServer, this::serveQuotes);
            ticker = Executors.newSingleThreadScheduledExecutor(BackendServer::daemon);
            ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
            running = this;
        }
    }

    public void stop() {
        synchronized (BackendServer.class) {
            if (ticker != null) {
                ticker.shutdownNow();
            }
            if (http != null) {
                http.stop(0);
                httpThreads.shutdownNow();
            }
            closeQuietly(tradeServer);
            closeQuietly(quoteServer);
            for (Socket s : clients) {
                closeQuietly(s);
            }
            ticker = null;
            http = null;
            tradeServer = null;
            quoteServer = null;
            if (running == this) {
                running = null;
            }
        }
    }

    /** The part of the given class (e.g. FundArea, for the chain's side of a deposit), or null. */
    public <T> T area(Class<T> type) { for (Area a : areas) { if (type.isInstance(a)) return type.cast(a); } return null; }

    /** The SMS code last sent to the phone and not used yet (there is no SMS here), or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ---------------------------------------------------------------- HTTP API

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("static/")) {
                serveStatic(ex, path.substring("static/".length()));
                return;
            }
            // Headers token, channel, version, os, device and model come with every request.
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) { // a JSON body (@Body): its fields as form fields
                Json.object(body).forEach((k, v) -> form.put(k, v == null ? null : String.valueOf(v)));
            } else {
                form.putAll(form(body));
            }
            Map<String, Object> reply;
            String token = ex.getRequestHeaders().getFirst("token");
            synchronized (this) {
                reply = api(path, form, ex.getRequestHeaders().getFirst("version"), token);
                Account user = usersByToken.get(String.valueOf(token));
                for (int i = 0; reply == null && i < areas.size(); i++) {
                    reply = areas.get(i).api(path, form, user);
                }
            }
            if (reply == null) {
                sendJson(ex, 404, fail(404, "no such endpoint: /" + path));
            } else if (reply.get("image/png") instanceof byte[]) { // a picture (the image captcha), not JSON
                send(ex, 200, "image/png", (byte[]) reply.get("image/png"));
            } else {
                sendJson(ex, 200, reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, fail(500, String.valueOf(e)));
        }
    }

    /** One API call, answered as a BaseReponse; null for a path that this stand-in does not have. */
    private Map<String, Object> api(String path, Map<String, String> form, String clientVersion, String token) {
        switch (path) {
            case "site/config":
                return ok(siteConfig(clientVersion));
            case "site/login":
                return passwordLogin(form.get("mobile"), form.get("password"));
            case "site/send-sms":
                return sendSms(form.get("mobile"), form.get("type"), token);
            case "site/new-login":
                return codeLogin(form.get("mobile"), form.get("code"));
            case "site/new-register":
                return codeRegister(form.get("mobile"), form.get("code"));
            default:
                return null;
        }
    }

    /** The AppConfig fields that the app reads; the USDT rates follow the market's. */
    private Map<String, Object> siteConfig(String clientVersion) {
        long rateE2 = Math.round(market.usdtCny() * 100);
        return map("version_android", versionInfo(clientVersion),
                "version_ios", versionInfo(clientVersion),
                "cs_config", map("is_cs", 0, "cs_url", "", "cs_img", "", "cs_weixin", ""),
                "use_otc", 0,
                "inmoney", Arrays.asList("100", "500", "1000", "5000"),
                "radio_e2", rateE2,
                "out_ratio_e2", rateE2,
                "grant_limit_rate", 50,
                "grant_amount", 100,
                "show_tp_sl", 1,
                "open_guess", 1,
                "neg_text", "委托单以撮合时的价格成交，成交价可能与下单时看到的行情价不同。",
                "ins_rate_text", "0.33|65%;0.37|70%");
    }

    /** The update check's answer for a client of the given version. */
    private Map<String, Object> versionInfo(String clientVersion) {
        boolean newer = clientVersion != null && latestVersion.compareTo(clientVersion) > 0;
        // static/android/rwp-update.apk is a placeholder of a few plain bytes, not an Android package.
        return map("new_version", latestVersion, "apk_file_url",
                "http://" + HOST + ":" + HTTP_PORT + "/static/android/rwp-update.apk", "constraint", constraint,
                "target_size", "", "update", newer ? "Yes" : "No", "update_log", "");
    }

    private Map<String, Object> passwordLogin(String mobile, String password) {
        Account a = usersByMobile.get(mobile);
        if (a == null) {
            return fail(1, "该手机号尚未注册");
        }
        if (a.password == null) {
            return fail(1, "该账号还没有设置密码，请用验证码登录");
        }
        // LoginActivity sends the password AES-encrypted, RefreshTokenDialog as its MD5.
        if (!aes(a.password).equals(password) && !md5(a.password).equals(password)) {
            return fail(1, "密码错误");
        }
        return ok(session(a));
    }

    private Map<String, Object> sendSms(String mobile, String type, String token) {
        if (mobile == null || mobile.isEmpty()) {
            return fail(1, "请输入手机号");
        }
        // The register screens send, in place of a purpose, the code of the image captcha shown to their visit token.
        if (!Arrays.asList("login", "reg", "reset", "draw", "thirdapp", "set").contains(type)) {
            if (!area(AccountArea.class).useCaptcha(token, type)) {
                return fail(1, "图形验证码错误");
            }
            type = "reg";
        }
        boolean known = usersByMobile.containsKey(mobile);
        if ("reg".equals(type) && known) {
            return fail(1, "该手机号已注册");
        }
        if (("login".equals(type) || "reset".equals(type)) && !known) {
            return fail(1, "该手机号尚未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The code is not delivered to the phone. It is only printed to the console and kept in
        // smsCodes, where lastSmsCode can read it back until useSmsCode removes it.
        System.out.println("[backend] SMS code for " + mobile + " (" + type + "): " + code);
        return ok(null);
    }

    private Map<String, Object> codeLogin(String mobile, String code) {
        Account a = usersByMobile.get(mobile);
        if (a == null) {
            return fail(1, "该手机号尚未注册");
        }
        if (!useSmsCode(mobile, code)) {
            return fail(1, "验证码错误");
        }
        return ok(session(a));
    }

    /** Quick register: phone and SMS code, no password yet. */
    private Map<String, Object> codeRegister(String mobile, String code) {
        if (usersByMobile.containsKey(mobile)) {
            return fail(1, "该手机号已注册");
        }
        if (!useSmsCode(mobile, code)) {
            return fail(1, "验证码错误");
        }
        return ok(session(addUser(mobile)));
    }

    private boolean useSmsCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    Account addUser(String mobile) {
        Account a = new Account(String.valueOf(nextUid++), mobile);
        usersByMobile.put(mobile, a);
        return a;
    }

    /** Logs the user in with a new token, which later HTTP requests, the socket and the WebSocket carry. */
    Map<String, Object> session(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, a);
        return map("uid", a.uid, "token", token, "isTrans", !a.orders.isEmpty(),
                "user", map("name", a.mobile, "nickname", a.nickname, "mobile", a.mobile, "email", "",
                        "kyc_status", a.kycStatus, "has_pwd", a.password != null, "head_img", area(AccountArea.class).headImg(a)));
    }

    /** Files under the static folder; the update JSON comes from the state. */
    private void serveStatic(HttpExchange ex, String relative) throws IOException {
        relative = relative.replaceFirst("^/+", "");
        if (relative.equals("android/rwp-update-config.json")) {
            sendJson(ex, 200, versionInfo(ex.getRequestHeaders().getFirst("version")));
            return;
        }
        for (Area area : areas) {
            byte[] made = area.file(relative);
            if (made != null) {
                send(ex, 200, "application/octet-stream", made);
                return;
            }
        }
        Path file = staticRoot.resolve(relative).normalize();
        if (!file.startsWith(staticRoot) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", ("not found: " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html;charset=utf-8"
                : name.endsWith(".json") ? "application/json;charset=utf-8"
                : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".css") ? "text/css"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    static Map<String, Object> ok(Object data) {
        return map("retCode", 0, "retMsg", "success", "retData", data);
    }

    static Map<String, Object> fail(int code, String message) {
        return map("retCode", code, "retMsg", message, "retData", null);
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    // ---------------------------------------------------------------- trading TCP socket

    private void serveTrade(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        TradeSession session = new TradeSession(socket);
        tradeSessions.add(session);
        try {
            byte[] header = new byte[20];
            while (true) {
                // 0xFF, version, encrypt flag, fragment flag, then length (header included), cmd,
                // seq, crc, session id, fragment total and index.
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                session.version = header[1];
                int length = h.getShort(4) & 0xFFFF;
                int cmd = h.getShort(6) & 0xFFFF;
                int seq = h.getShort(8) & 0xFFFF;
                byte[] body = new byte[length - 20];
                in.readFully(body);
                Map<String, Object> reply;
                try {
                    reply = trade(session, cmd, new String(body, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    reply = resp(1, "bad request: " + e, null);
                }
                // The app's request queue matches a reply by its cmd and seq.
                session.send(cmd, seq, Json.write(reply));
            }
        } finally {
            tradeSessions.remove(session);
        }
    }

    private synchronized Map<String, Object> trade(TradeSession s, int cmd, String body) {
        Map<String, Object> req = body.trim().isEmpty() ? new HashMap<String, Object>() : Json.object(body);
        switch (cmd) {
            case 3101: // HEARTBEAT
                return resp(0, "", null);
            case 8888: // LOGIN, as a visitor (visit 1) or as a user with the token of an HTTP login
                if (intOf(req.get("visit")) == 1) {
                    s.user = null;
                    s.loggedIn = true;
                    return resp(0, "", map("visit", 1, "username", req.get("username")));
                }
                Account a = usersByToken.get(str(req.get("token")));
                if (a == null) { // refused: the connection stays as it was
                    return resp(16, "登录已失效，请重新登录", null);
                }
                s.user = a;
                s.loggedIn = true;
                return resp(0, "", map("visit", 0, "uid", a.uid));
            default:
                break;
        }
        if (!s.loggedIn) {
            return resp(1, "请先登录", null);
        }
        switch (cmd) {
            case 13001: { // GET_SNAPSHOT; its symbol becomes the one that this socket's 13501 pushes carry
                Product p = market.product(str(req.get("symbol")));
                if (p == null) {
                    return resp(1, "no such product: " + req.get("symbol"), null);
                }
                s.symbol = p.symbol;
                return resp(0, "", market.quote(p, now()));
            }
            case 13101: // QUERY_PRODUCT_INFO
                return resp(0, "", market.productList());
            case 13104: // GET_RATE
                return resp(0, "", map("rate", market.usdtCny()));
            default:
                for (Area area : areas) {
                    Map<String, Object> reply = area.trade(s, cmd, req);
                    if (reply != null) {
                        return reply;
                    }
                }
                return resp(1, "command " + cmd + " is not served yet", null);
        }
    }

    /** A push (a command of the x5xx kind) to every logged-in trading socket of the user. */
    void push(Account user, int cmd, Object info) {
        for (TradeSession s : tradeSessions) {
            if (s.user == user) {
                try {
                    s.send(cmd, 0, Json.write(resp(0, "", info)));
                } catch (IOException e) {
                    closeQuietly(s.socket);
                }
            }
        }
    }

    static Map<String, Object> resp(int code, String msg, Object info) {
        return map("code", code, "msg", msg, "info", info);
    }

    /** One trading connection. */
    static final class TradeSession {
        private static int lastId;
        final Socket socket;
        final OutputStream out;
        final int id;
        volatile byte version;
        volatile boolean loggedIn;
        volatile Account user;
        volatile String symbol = "btc";

        TradeSession(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            synchronized (TradeSession.class) {
                id = ++lastId;
            }
        }

        /** One RwpPacket, not fragmented; the body must stay under 64 KB (16-bit length). */
        synchronized void send(int cmd, int seq, String content) throws IOException {
            byte[] body = content.getBytes(StandardCharsets.UTF_8);
            int length = body.length + 20;
            ByteBuffer frame = ByteBuffer.allocate(length);
            frame.put((byte) 0xFF).put(version).put((byte) 0).put((byte) 0)
                    .putShort((short) length).putShort((short) cmd).putShort((short) seq)
                    .putShort((short) crc(version, length, cmd, seq, id)).putInt(id)
                    .putShort((short) 0).putShort((short) 0).put(body);
            out.write(frame.array());
            out.flush();
        }

        /** The header checksum as RwpPacket.Header.calcCrc makes it (the app does not check it). */
        static int crc(byte version, int length, int cmd, int seq, int sid) {
            int c = 0xFF | (version & 0xFF) << 8;
            c ^= pair(length, cmd) ^ pair(seq, 0) ^ sid ^ pair(0, 0);
            return (c >> 16) ^ (c & 0xFFFF);
        }

        private static int pair(int a, int b) {
            return (b >> 8 & 0xFF) | (b & 0xFF) << 8 | (a >> 8 & 0xFF) << 16 | (a & 0xFF) << 24;
        }
    }

    // ---------------------------------------------------------------- quote WebSocket

    private void serveQuotes(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        String key = null;
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            if (line.toLowerCase(Locale.ROOT).startsWith("sec-websocket-key:")) {
                key = line.substring("sec-websocket-key:".length()).trim();
            }
        }
        if (key == null) {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept = Base64.getEncoder().encodeToString(
                digest("SHA-1", key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        QuoteSession session = new QuoteSession(out);
        quoteSessions.add(session);
        try {
            while (true) {
                int b0 = in.readUnsignedByte();
                int b1 = in.readUnsignedByte();
                long length = b1 & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = b0 & 0x0F;
                if (opcode == 8) { // close: answer it and end
                    session.frame(8, payload);
                    return;
                }
                if (opcode == 9) { // ping
                    session.frame(10, payload);
                } else if (opcode == 1 || opcode == 2) {
                    Map<String, Object> reply;
                    try {
                        reply = quoteMessage(session, new String(payload, StandardCharsets.UTF_8));
                    } catch (RuntimeException e) {
                        reply = map("code", 1, "error", "bad request: " + e);
                    }
                    session.frame(2, Json.write(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            quoteSessions.remove(session);
        }
    }

    private synchronized Map<String, Object> quoteMessage(QuoteSession s, String text) {
        Map<String, Object> req = Json.object(text);
        int mtype = intOf(req.get("mtype"));
        @SuppressWarnings("unchecked")
        Map<String, Object> data = req.get("data") instanceof Map ? (Map<String, Object>) req.get("data") : new HashMap<String, Object>();
        String cid = str(req.get("CID") != null ? req.get("CID") : data.get("CID"));
        switch (mtype) {
            case 1004: { // login: binds the user of the token to this connection
                String token = str(data.get("token"));
                if (token == null) {
                    s.user = null;
                    return wsReply(mtype, cid, map("visit", 1));
                }
                Account a = usersByToken.get(token);
                if (a == null) {
                    return map("code", 16, "mtype", mtype, "error", "登录已失效，请重新登录");
                }
                s.user = a;
                return wsReply(mtype, cid, map("visit", 0, "uid", a.uid));
            }
            case 1005: // logout
                s.user = null;
                return wsReply(mtype, cid, null);
            case 1013: // live prices: the current ones now, then a push every second
                s.prices = true;
                return wsReply(mtype, cid, market.prices(now()));
            case 1001: // time-share: minute lines
            case 1002: { // K-lines of data.ktype: 1, 5, 15, 30, 60 (minutes), day, week, month
                Product p = market.product(cid);
                if (p == null) {
                    return map("code", 1, "mtype", mtype, "error", "no such product: " + cid);
                }
                String ktype = mtype == 1001 || data.get("ktype") == null ? "1" : str(data.get("ktype"));
                // BT asks for the lines before that time (load more); N is how many.
                String bt = str(data.get("BT"));
                long before = bt == null ? Long.MAX_VALUE : LocalDateTime.parse(bt, TIME).atZone(ZONE).toEpochSecond();
                int n = intOf(data.get("N"));
                Map<String, Object> reply = wsReply(mtype, cid, market.lines(p, cid, ktype, before, n > 0 ? n : 100));
                if (mtype == 1002) {
                    reply.put("ktype", ktype);
                }
                return reply;
            }
            default:
                for (Area area : areas) {
                    Map<String, Object> reply = area.quote(s, mtype, cid, data);
                    if (reply != null) {
                        return reply;
                    }
                }
                return map("code", 1, "mtype", mtype, "error", "mtype " + mtype + " is not served yet");
        }
    }

    static Map<String, Object> wsReply(int mtype, String cid, Object data) {
        return map("code", 0, "mtype", mtype, "CID", cid, "data", data);
    }

    /** One WebSocket connection; frames from the server are not masked. */
    static final class QuoteSession {
        final OutputStream out;
        volatile Account user;
        /** Asked for live prices (1013). */
        volatile boolean prices;

        QuoteSession(OutputStream out) {
            this.out = out;
        }

        synchronized void frame(int opcode, byte[] payload) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (payload.length < 126) {
                f.write(payload.length);
            } else if (payload.length < 65536) {
                f.write(126);
                f.write(payload.length >>> 8);
                f.write(payload.length);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) {
                    f.write((int) ((long) payload.length >>> (8 * i)));
                }
            }
            f.write(payload);
            out.write(f.toByteArray());
            out.flush();
        }
    }

    // ---------------------------------------------------------------- prices

    /** Steps the prices and pushes them: 13501/13503 to logged-in sockets, 1013 to WebSockets that asked. */
    private void tick() {
        try {
            long now = now();
            Map<String, String> quotes = new HashMap<>();
            byte[] prices;
            synchronized (market) {
                market.step(now);
                for (Product p : market.products.values()) {
                    quotes.put(p.symbol, Json.write(resp(0, "", market.quote(p, now))));
                }
                prices = Json.write(wsReply(1013, null, market.prices(now))).getBytes(StandardCharsets.UTF_8);
            }
            synchronized (this) {
                for (Area area : areas) {
                    area.tick(now);
                }
            }
            for (TradeSession s : tradeSessions) {
                if (!s.loggedIn) {
                    continue;
                }
                try {
                    // PUSH_QUOTE for the socket's product, PUSH_QUOTE_OTHER_CATEGORY for the others.
                    for (Map.Entry<String, String> q : quotes.entrySet()) {
                        s.send(q.getKey().equals(s.symbol) ? 13501 : 13503, 0, q.getValue());
                    }
                } catch (IOException e) {
                    closeQuietly(s.socket);
                }
            }
            for (QuoteSession s : quoteSessions) {
                if (s.prices) {
                    try {
                        s.frame(2, prices);
                    } catch (IOException e) {
                        quoteSessions.remove(s);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The products and the USDT rate, each moving by a seeded random walk. */
    static final class Market {
        final Map<String, Product> products = new LinkedHashMap<>();
        private final Random random;
        private double usdtCny = 7.10;
        private long messageId;

        Market(long seed, long now) {
            random = new Random(seed);
            for (Product p : Arrays.asList(
                    new Product("btc", "BTC", 30000, 0.0006, 6, seed, now),
                    new Product("eth", "ETH", 2000, 0.0008, 60, seed, now),
                    new Product("ltc", "LTC", 80, 0.001, 400, seed, now))) {
                products.put(p.symbol, p);
            }
        }

        synchronized void step(long now) {
            for (Product p : products.values()) {
                p.step(now);
            }
            usdtCny = Math.round(usdtCny * (1 + random.nextGaussian() * 0.0001) * 10000) / 10000.0;
        }

        synchronized double usdtCny() {
            return usdtCny;
        }

        /** By symbol ("btc") or currency ("BTC"). */
        synchronized Product product(String symbol) {
            return symbol == null ? null : products.get(symbol.toLowerCase(Locale.ROOT));
        }

        /** Datas of ProductConfig. */
        synchronized Map<String, Object> productList() {
            List<Object> list = new ArrayList<>();
            for (Product p : products.values()) {
                list.add(map("symbol", p.symbol, "name", p.name, "decimal", "2"));
            }
            return map("datas", list, "totalcount", list.size());
        }

        /**
         * The day's quote (the app's Quote, prices in hundredths as formatLatestPx reads them), plus
         * "data": every currency's price as the WebSocket pushes them (AssetsManager reads the same
         * replies as DataPriceEvent).
         */
        synchronized Map<String, Object> quote(Product p, long now) {
            long midnight = Instant.ofEpochSecond(now).atZone(ZONE).toLocalDate().atStartOfDay(ZONE).toEpochSecond();
            double open = p.price, high = p.price, low = p.price, prevClose = p.price, volume = 0, amount = 0;
            boolean first = true;
            for (double[] b : p.minutes) {
                if (b[0] < midnight) {
                    prevClose = b[4];
                    continue;
                }
                if (first) {
                    open = b[1];
                    high = b[2];
                    low = b[3];
                    first = false;
                }
                high = Math.max(high, b[2]);
                low = Math.min(low, b[3]);
                volume += b[5];
                amount += b[5] * b[4];
            }
            return map("T", now, "LP", cents(p.price), "C", cents(p.price), "O", cents(open), "H", cents(high), "L", cents(low),
                    "PC", cents(prevClose), "V", cents(volume > 0 ? amount / volume : p.price),
                    "VL", String.format(Locale.ROOT, "%.4f", volume), "VA", String.format(Locale.ROOT, "%.2f", amount),
                    "S", p.symbol, "data", prices(now));
        }

        /** Every currency's price (PriceEvent: P in ten-thousandths; toQuote makes hundredths of it), keyed by currency. */
        synchronized Map<String, Object> prices(long now) {
            Map<String, Object> prices = new LinkedHashMap<>();
            for (Product p : products.values()) {
                prices.put(p.name, map("MID", String.valueOf(++messageId), "CID", p.name, "P", e4(p.price), "T", now));
            }
            return prices;
        }

        /** The last n lines of the ktype before the time, prices and averages in ten-thousandths (KEvent divides by 100). */
        synchronized List<Map<String, Object>> lines(Product p, String cid, String ktype, long before, int n) {
            List<double[]> bars = p.bars(ktype);
            int end = 0;
            while (end < bars.size() && bars.get(end)[0] < before) {
                end++;
            }
            List<Map<String, Object>> lines = new ArrayList<>();
            for (int i = Math.max(0, end - n); i < end; i++) {
                double[] b = bars.get(i);
                lines.add(map("CID", cid, "T", Instant.ofEpochSecond((long) b[0]).atZone(ZONE).format(TIME),
                        "O", e4(b[1]), "H", e4(b[2]), "L", e4(b[3]), "C", e4(b[4]),
                        "M5", e4(average(bars, i, 5)), "M10", e4(average(bars, i, 10)), "M30", e4(average(bars, i, 30))));
            }
            return lines;
        }

        private static double average(List<double[]> bars, int i, int count) {
            int from = Math.max(0, i - count + 1);
            double sum = 0;
            for (int j = from; j <= i; j++) {
                sum += bars.get(j)[4];
            }
            return sum / (i - from + 1);
        }
    }

    /** One product: minute bars from six days ago on, and 400 older days; a bar is {time, open, high, low, close, volume}. */
    static final class Product {
        final String symbol;
        final String name;
        private final double volatility; // of a minute
        private final double volume;     // of a minute, on average
        private final Random random;
        final List<double[]> minutes = new ArrayList<>();
        private final List<double[]> olderDays = new ArrayList<>();
        double price;

        Product(String symbol, String name, double price, double volatility, double volume, long seed, long now) {
            this.symbol = symbol;
            this.name = name;
            this.volatility = volatility;
            this.volume = volume;
            this.random = new Random(seed ^ symbol.hashCode());
            this.price = price;
            long start = Instant.ofEpochSecond(now).atZone(ZONE).toLocalDate().minusDays(6).atStartOfDay(ZONE).toEpochSecond();
            for (long t = start; t <= now; t += 60) {
                double[] bar = {t, this.price, this.price, this.price, this.price, 0};
                minutes.add(bar);
                for (int i = 0; i < 6; i++) {
                    move(bar, volatility / Math.sqrt(6), volume / 6);
                }
            }
            // The days before, walked backwards from the first minute's open.
            double daily = volatility * Math.sqrt(1440);
            double open = minutes.get(0)[1];
            LocalDate firstDay = Instant.ofEpochSecond(start).atZone(ZONE).toLocalDate();
            for (int i = 1; i <= 400; i++) {
                double close = open;
                open = round2(close / (1 + random.nextGaussian() * daily));
                double high = round2(Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * daily / 3));
                double low = round2(Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * daily / 3));
                olderDays.add(0, new double[]{firstDay.minusDays(i).atStartOfDay(ZONE).toEpochSecond(), open, high, low, close,
                        volume * 1440 * (0.5 + random.nextDouble())});
            }
        }

        /** One second: a new minute bar when the minute turns, then a step of the price. */
        void step(long now) {
            double[] last = minutes.get(minutes.size() - 1);
            long minute = now - now % 60;
            if (minute > last[0]) {
                last = new double[]{minute, price, price, price, price, 0};
                minutes.add(last);
            }
            move(last, volatility / Math.sqrt(60), volume / 60);
        }

        private void move(double[] bar, double deviation, double meanVolume) {
            price = round2(price * (1 + random.nextGaussian() * deviation));
            bar[2] = Math.max(bar[2], price);
            bar[3] = Math.min(bar[3], price);
            bar[4] = price;
            bar[5] += meanVolume * 2 * random.nextDouble();
        }

        List<double[]> bars(String ktype) {
            if (ktype.equals("day") || ktype.equals("week") || ktype.equals("month")) {
                List<double[]> days = new ArrayList<>(olderDays);
                days.addAll(group(minutes, "day"));
                return ktype.equals("day") ? days : group(days, ktype);
            }
            return group(minutes, ktype);
        }

        private static List<double[]> group(List<double[]> bars, String unit) {
            List<double[]> groups = new ArrayList<>();
            for (double[] b : bars) {
                long key = start((long) b[0], unit);
                double[] g = groups.isEmpty() ? null : groups.get(groups.size() - 1);
                if (g != null && g[0] == key) {
                    g[2] = Math.max(g[2], b[2]);
                    g[3] = Math.min(g[3], b[3]);
                    g[4] = b[4];
                    g[5] += b[5];
                } else {
                    groups.add(new double[]{key, b[1], b[2], b[3], b[4], b[5]});
                }
            }
            return groups;
        }

        /** The start of the period (a number of minutes, day, week or month) that holds the time. */
        private static long start(long time, String unit) {
            if (!unit.equals("day") && !unit.equals("week") && !unit.equals("month")) {
                long span = Long.parseLong(unit) * 60;
                return time - time % span;
            }
            LocalDate d = Instant.ofEpochSecond(time).atZone(ZONE).toLocalDate();
            if (unit.equals("week")) {
                d = d.minusDays(d.getDayOfWeek().getValue() - 1);
            } else if (unit.equals("month")) {
                d = d.withDayOfMonth(1);
            }
            return d.atStartOfDay(ZONE).toEpochSecond();
        }
    }

    /** A user. The lists are kept as the JSON records that the endpoints answer with. */
    static final class Account {
        final String uid;
        final String mobile;
        /** As typed; null until one is set (a quick register by SMS code sets none). */
        String password;
        String nickname = "";
        int kycStatus;
        double balance;
        final List<Map<String, Object>> orders = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        Account(String uid, String mobile) {
            this.uid = uid;
            this.mobile = mobile;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Just enough JSON: maps, lists, strings, numbers, booleans and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            Object o = new Json(text).value();
            if (!(o instanceof Map)) {
                throw new IllegalArgumentException("not a JSON object: " + text);
            }
            return (Map<String, Object>) o;
        }

        private static void write(StringBuilder sb, Object o) {
            if (o instanceof Map) {
                String separator = "{";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    sb.append(separator);
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                    separator = ",";
                }
                sb.append(separator.equals("{") ? "{}" : "}");
            } else if (o instanceof Collection) {
                String separator = "[";
                for (Object v : (Collection<?>) o) {
                    sb.append(separator);
                    write(sb, v);
                    separator = ",";
                }
                sb.append(separator.equals("[") ? "[]" : "]");
            } else if (o instanceof String) {
                sb.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
                sb.append(((Double) o).longValue());
            } else {
                sb.append(o); // null, booleans, other numbers
            }
        }

        private Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    skipSpace();
                    String key = (String) value();
                    skipSpace();
                    i++; // ':'
                    m.put(key, value());
                    skipSpace();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    skipSpace();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c != '\\') {
                        sb.append(c);
                        continue;
                    }
                    c = s.charAt(i++);
                    if (c == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                    }
                }
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("bad JSON at " + start + ": " + s);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String str(Object o) {
        return o == null ? null : o.toString();
    }

    static int intOf(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o instanceof String ? Integer.parseInt((String) o) : 0;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double round2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    static long cents(double x) {
        return Math.round(x * 100);
    }

    static long e4(double x) {
        return Math.round(x * 10000);
    }

    static String aes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest("MD5", text)) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A header line of the WebSocket handshake, without its CR LF; empty at the end or at EOF. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, port));
        return server;
    }

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private void accept(final ServerSocket server, final Connection connection) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    clients.add(socket);
                    daemon(() -> {
                        try {
                            connection.serve(socket);
                        } catch (IOException ignored) {
                            // the other side went away
                        } finally {
                            clients.remove(socket);
                            closeQuietly(socket);
                        }
                    }).start();
                } catch (IOException ignored) {
                    // closed by stop()
                }
            }
        }).start();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    }

    static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // nothing left to do
        }
    }
}
