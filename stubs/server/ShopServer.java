// Stands in for the shop's web service (…/appapis/webservices.php, …/appapis/filter_webservices.php) and for
// checkout.com (/v2/tokens/card, /v2/charges/token) for local runs and tests: a plain JDK HTTP server on 127.0.0.1
// that also serves the pictures it hands out (/img/<name>.png, small generated PNGs).
package com.caldedex.stub;

import com.checkout.CardValidator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ShopServer {

    /** checkout.com stand-in: every charge is declined unless a test sets this. */
    private static volatile boolean chargesApproved;

    /** The home answer's promotion popup: off unless a test sets this. */
    static volatile boolean popupOn;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Set<String> cardTokens = new HashSet<>();

    private ShopServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String seed = System.getProperty("caldedex.seed", "stubs/server/seed.json");
        store = new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)), baseUrl());
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with fresh state from the seed file on port (0 = a free port). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the stub server: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void setChargesApproved(boolean approved) {
        chargesApproved = approved;
    }

    public static void setPopupOn(boolean on) {
        popupOn = on;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex);
            if (path.endsWith("/appapis/webservices.php") || path.endsWith("/appapis/filter_webservices.php")) {
                Map<String, String> p = params(ex, body);
                if (path.endsWith("filter_webservices.php")) p.putIfAbsent("action", "filter_landing_page");
                send(ex, 200, "application/json; charset=utf-8", store.handle(p.get("action"), p).toString());
            } else if (path.equals("/v2/tokens/card")) {
                send(ex, 200, "application/json; charset=utf-8", token(ex, new JSONObject(text(body))).toString());
            } else if (path.equals("/v2/charges/token")) {
                JSONObject answer = charge(ex, new JSONObject(text(body)));
                send(ex, answer.has("errorCode") ? 400 : 200, "application/json; charset=utf-8", answer.toString());
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 404, "text/plain", "Not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Store.fail("Server error: " + e).toString());
        }
    }

    // ---------------------------------------------------------------- checkout.com

    /** Issues a card token for card data that passes the checks; otherwise an error object without an id. */
    private JSONObject token(HttpExchange ex, JSONObject card) throws Exception {
        String number = card.optString("number").replaceAll("[\\s-]", "");
        String cvv = card.optString("cvv").trim();
        String error = null;
        boolean amex = number.startsWith("34") || number.startsWith("37");
        // Any Authorization value passes here as long as the header is present, whereas
        // checkout.com refuses a request whose key it does not recognise.
        if (ex.getRequestHeaders().getFirst("Authorization") == null) error = "Missing public key";
        else if (!CardValidator.validateCardNumber(number)) error = "Invalid card number";
        else if (!CardValidator.validateExpiryDate(card.optString("expiryMonth"), card.optString("expiryYear")))
            error = "Card expired or invalid expiry date";
        else if (!cvv.matches(amex ? "\\d{4}" : "\\d{3}")) error = "Invalid CVV";
        else if (card.optString("name").trim().isEmpty()) error = "Card holder name required";
        if (error != null) return Store.o("message", error);
        String id = "card_tok_" + UUID.randomUUID();
        synchronized (cardTokens) {
            cardTokens.add(id);
        }
        return Store.o("id", id);
    }

    /** Charges a card token: declined unless setChargesApproved(true); an unknown or used token is refused. A value that
     * is missing or not a whole number of minor units fails validation (an error object, sent with status 400). */
    private JSONObject charge(HttpExchange ex, JSONObject req) throws Exception {
        double value = req.optDouble("value");
        if (value != Math.rint(value))
            return Store.o("errorCode", "70000", "message", "Validation error", "errors", new JSONArray().put("Invalid value"));
        boolean known;
        synchronized (cardTokens) {
            known = cardTokens.remove(req.optString("cardToken"));
        }
        String id = "charge_test_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        // As with tokens, any Authorization value is accepted here, whereas checkout.com rejects a
        // request carrying a key it does not know.
        if (ex.getRequestHeaders().getFirst("Authorization") == null || !known)
            return Store.o("id", id, "responseCode", "20014", "responseMessage", "Invalid card token");
        boolean approved = chargesApproved;
        if (approved) store.approve(id);
        return Store.o("id", id, "responseCode", approved ? "10000" : "20005",
                "responseMessage", approved ? "Approved" : "Declined - Do Not Honour");
    }

    // ---------------------------------------------------------------- pictures

    private final Map<String, byte[]> pngs = new HashMap<>();

    /** A 64x64 PNG of one colour, chosen from the picture's name. */
    private byte[] png(String path) throws IOException {
        synchronized (pngs) {
            byte[] cached = pngs.get(path);
            if (cached != null) return cached;
        }
        int w = 64, h = path.hashCode();
        byte[] rgb = {(byte) (90 + (h & 0x7f)), (byte) (90 + ((h >> 8) & 0x7f)), (byte) (90 + ((h >> 16) & 0x7f))};
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) System.arraycopy(rgb, 0, raw, y * (1 + 3 * w) + 1 + 3 * x, 3);
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        synchronized (pngs) {
            pngs.put(path, out.toByteArray());
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** Query fields (only %XX decoded: the app puts e-mail addresses into the query raw) and form or JSON body fields. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) split(q, p, false);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null && type.contains("json")) {
            JSONObject j = new JSONObject(text(body));
            for (java.util.Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, j.getString(k));
            }
        } else if (body.length > 0) {
            split(text(body), p, true);
        }
        return p;
    }

    private static void split(String s, Map<String, String> p, boolean form) throws Exception {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            if (!form) {
                k = k.replace("+", "%2B");
                v = v.replace("+", "%2B");
            }
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
