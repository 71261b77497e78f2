/*
 * A stand-in for the PMIS API server, which can't be had here. It is used by the app's tests and by
 * the README's start. It keeps users, locations, clamp tools, reasons, vehicles and clamp
 * transactions, loaded at start from a JSON data file (system property "pmis.data", else
 * stubs/pmis-data.json under the working directory; never written back), and computes every answer
 * from them and the request.
 *
 * The app reaches it as an HTTPS proxy: each "CONNECT api.example:443" tunnel is relayed to the
 * stand-in's own HTTPS server, whose certificate (made once per JVM with the JDK's keytool) names
 * the API hosts and is trusted through clientContext(). Other proxy requests are refused. Calls are
 * routed on the path's ending and the host is ignored. Every call is a JSON POST answered with HTTP 200 and
 * {"status":"OK","details":{...}}, or {"status":"ERROR","details":{"message":"..."}} for a refusal.
 * An unknown path gets 404.
 */
package pmisapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PmisApiServer {

    private static final String SECRET = "pmis-api-stand-in-secret";
    private static final String AWAITING = "2";
    private static final String CLAMPED = "3";
    private static final String ABORTED = "4";
    private static final String[] ROUTES = {
        "users/login.php",
        "vehicles/search_vehicle.php",
        "clamping/clamp_vehicle_by_cobra.php",
        "clamping/clamp_vehicle.php",
        "clamping/abort_clamp_process_by_cobra.php",
        "clamping/get_clamp_transaction_info.php",
        "clamping/list_cobras_clamped_vehicles.php"
    };
    private static final DateTimeFormatter STORED_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SHORT_DATE = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter LONG_DATE = DateTimeFormatter.ofPattern("d MMM yyyy HH:mm", Locale.ENGLISH);

    private static final String HOSTS = "dns:api.example,dns:pmis.example,dns:cobra-server.example";
    private static final char[] STORE_PASSWORD = "pmis-stand-in".toCharArray();
    private static KeyStore keyStore;

    private final ServerSocket proxy;
    private final HttpsServer https;
    private final JsonObject data;

    /** A refusal: answered as {"status":"ERROR","details":{"message":...}}. */
    private static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private PmisApiServer(ServerSocket proxy, HttpsServer https, JsonObject data) {
        this.proxy = proxy;
        this.https = https;
        this.data = data;
    }

    /** Loads the data file and starts serving on 127.0.0.1:port (0 = any free port). */
    public static PmisApiServer start(int port) throws IOException {
        String path = System.getProperty("pmis.data", "stubs/pmis-data.json");
        JsonObject data;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Bad data file " + path + ": " + e.getMessage(), e);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        PmisApiServer server = new PmisApiServer(new ServerSocket(port, 50, loopback), https, data);
        https.createContext("/", server::exchange);
        https.start();
        Thread accept = new Thread(server::acceptTunnels, "pmis-api-proxy");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // closed already
        }
        https.stop(0);
    }

    /** A TLS context that trusts the stand-in's certificate, for its clients. */
    public static SSLContext clientContext() throws IOException, GeneralSecurityException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("pmis-api", keyStore().getCertificate("pmis-api"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        return tls;
    }

    /** The stand-in's key and self-signed certificate for the API hosts, made with keytool once per JVM. */
    private static synchronized KeyStore keyStore() throws IOException {
        if (keyStore == null) {
            Path file = Files.createTempDirectory("pmis-api").resolve("pmis-api.p12");
            String password = new String(STORE_PASSWORD);
            try {
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "pmis-api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=PMIS API stand-in", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                        "-keystore", file.toString(), "-storepass", password, "-keypass", password)
                        .redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(file)) {
                    store.load(in, STORE_PASSWORD);
                }
                keyStore = store;
            } catch (InterruptedException | GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return keyStore;
    }

    /** A copy of the server's record of a transaction, or null if there is none. */
    public synchronized JsonObject transaction(String id) {
        JsonObject t = find("transactions", "transaction_id", id);
        return t == null ? null : t.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        PmisApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("PMIS API stand-in: HTTPS proxy on 127.0.0.1:" + server.port());
    }

    // ---- Proxy ----

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "pmis-api-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                // the proxy was closed
            }
        }
    }

    /** Answers a CONNECT and relays the tunnel's bytes both ways to the HTTPS server. */
    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(https.getAddress().getAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
                head.append((char) b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // the tunnel is closed
                }
            }, "pmis-api-tunnel-up");
            up.setDaemon(true);
            up.start();
            server.getInputStream().transferTo(out);
        } catch (IOException e) {
            // the tunnel is closed
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String route = null;
            for (String r : ROUTES) {
                if (path != null && path.endsWith("/" + r)) {
                    route = r;
                }
            }
            if (route == null) {
                send(ex, 404, error("No such call: " + path));
            } else {
                JsonObject body;
                try {
                    body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    body = null;
                }
                send(ex, 200, body == null ? error("The request body must be a JSON object") : answer(route, body));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error("Server fault: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String route, JsonObject body) {
        try {
            switch (route) {
                case "users/login.php": return login(body);
                case "vehicles/search_vehicle.php": return searchVehicle(body);
                case "clamping/clamp_vehicle_by_cobra.php": return clampVehicleByCobra(body);
                case "clamping/clamp_vehicle.php": return clampVehicle(body);
                case "clamping/abort_clamp_process_by_cobra.php": return abortClamp(body);
                case "clamping/get_clamp_transaction_info.php": return transactionInfo(body);
                default: return listClampedVehicles(body);
            }
        } catch (Refusal r) {
            return error(r.getMessage());
        }
    }

    // ---- Calls ----

    private JsonObject login(JsonObject body) {
        JsonObject user = find("users", "username", str(body, "username"));
        String password = str(body, "password");
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            throw new Refusal("Wrong username or password");
        }
        JsonObject content = new JsonObject();
        for (String key : new String[] {"full_name", "username", "phone", "role", "email", "profile_pic", "device_serial"}) {
            content.add(key, user.get(key));
        }
        JsonArray locations = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("location_ids")) {
            JsonObject location = find("locations", "LocationId", id.getAsString());
            JsonObject item = new JsonObject();
            for (String key : new String[] {"StreetName", "LocationName", "NumberSlots", "LocationId"}) {
                item.add(key, location.get(key));
            }
            locations.add(item);
        }
        JsonArray tools = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("clamp_tool_ids")) {
            tools.add(find("clamp_tools", "clamp_tool_id", id.getAsString()).deepCopy());
        }
        content.add("locations", locations);
        content.add("clamp_tools", tools);
        content.add("abort_reasons", data.get("abort_reasons").deepCopy());
        content.add("clamp_reasons", data.get("clamp_reasons").deepCopy());
        return ok(obj("token", token(str(user, "user_id")), "content", content));
    }

    private JsonObject searchVehicle(JsonObject body) {
        String hint = plateKey(str(body, "hint"));
        JsonArray found = new JsonArray();
        for (JsonElement v : data.getAsJsonArray("vehicles")) {
            String plate = str(v.getAsJsonObject(), "plate_number");
            if (plateKey(plate).contains(hint)) {
                found.add(obj("plate_number", plate));
            }
        }
        return ok(obj("content", found));
    }

    private JsonObject clampVehicleByCobra(JsonObject body) {
        String plate = str(body, "plate_number");
        JsonObject vehicle = vehicle(plate);
        if (vehicle == null) {
            throw new Refusal(plateKey(plate).isEmpty() ? "The plate number is missing" : "Unknown vehicle " + plate);
        }
        String cobraId = need("users", "user_id", str(body, "clamped_by_id"), "cobra");
        String locationId = need("locations", "LocationId", str(body, "clamping_location_id"), "location");
        String toolId = freeTool(str(body, "clamp_tool_id"));
        String reasonId = need("clamp_reasons", "description_id", str(body, "description_id"), "clamp reason");
        String clampedFor = need("clamped_for", "id", str(body, "clamped_for"), "clamped for item");
        String photo = str(body, "vehicle_photo");
        if (photo == null || photo.isEmpty()) {
            throw new Refusal("The vehicle photo is missing");
        }
        String id = nextTransactionId();
        data.getAsJsonArray("transactions").add(obj("transaction_id", id, "status_id", CLAMPED,
                "plate_number", str(vehicle, "plate_number"), "clamped_by_id", cobraId,
                "initial_location_id", locationId, "clamped_location_id", locationId, "clamp_tool_id", toolId,
                "description_id", reasonId, "clamped_for", clampedFor, "live_lat", "null", "live_lng", "null",
                "created_at", LocalDateTime.now().format(STORED_DATE), "vehicle_photo", photo));
        vehicle.addProperty("outstanding_balance", balance(vehicle) + fee());
        return ok(obj("message", "Vehicle " + str(vehicle, "plate_number") + " clamped", "transaction_id", id));
    }

    private JsonObject clampVehicle(JsonObject body) {
        JsonObject t = awaitingTransaction(body);
        String locationId = need("locations", "LocationId", str(body, "clamping_location_id"), "location");
        String toolId = freeTool(str(body, "clamp_tool_id"));
        JsonObject vehicle = vehicle(str(t, "plate_number"));
        if (vehicle == null) {
            throw new Refusal("Unknown vehicle " + str(t, "plate_number"));
        }
        long before = balance(vehicle);
        long due = before + fee();
        t.addProperty("status_id", CLAMPED);
        t.addProperty("clamp_tool_id", toolId);
        t.addProperty("clamped_location_id", locationId);
        vehicle.addProperty("outstanding_balance", due);
        return ok(obj("message", "Vehicle " + str(vehicle, "plate_number") + " clamped",
                "content", obj("outstanding_balance", amount(before), "clamp_fee", amount(fee()), "amount_to_be_paid", amount(due),
                        "phone_number", str(vehicle, "owner_phone"), "client_name", str(vehicle, "owner_name"))));
    }

    private JsonObject abortClamp(JsonObject body) {
        JsonObject t = awaitingTransaction(body);
        String reasonId = need("abort_reasons", "reason_id", str(body, "reason_id"), "abort reason");
        t.addProperty("status_id", ABORTED);
        t.addProperty("abort_reason_id", reasonId);
        t.addProperty("aborted_by_id", str(body, "clamped_by_id"));
        t.addProperty("abort_location_id", orNull(str(body, "location_id")));
        return ok(obj("content", true, "message", "Clamp of vehicle " + str(t, "plate_number") + " aborted"));
    }

    private JsonObject transactionInfo(JsonObject body) {
        String id = str(body, "transaction_id");
        JsonObject t = find("transactions", "transaction_id", id);
        if (t == null) {
            throw new Refusal("Unknown clamp transaction " + id);
        }
        JsonObject status = find("statuses", "status_id", str(t, "status_id"));
        return ok(obj("content", obj("transaction_id", id,
                "status", obj("status_id", str(t, "status_id"), "status_name", status == null ? "null" : str(status, "status_name")),
                "vehicle", obj("vehicle_number", str(t, "plate_number")),
                "clamped_by_id", orNull(str(t, "clamped_by_id")), "clamp_tool_id", orNull(str(t, "clamp_tool_id")),
                "created_at", dates(t))));
    }

    private JsonObject listClampedVehicles(JsonObject body) {
        String cobraId = str(body, "clamped_by_id");
        String statusId = str(body, "clamp_status_id");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (cobraId != null && cobraId.equals(str(t, "clamped_by_id")) && statusId != null && statusId.equals(str(t, "status_id"))) {
                chosen.add(t);
            }
        }
        chosen.sort((a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
        JsonArray list = new JsonArray();
        for (JsonObject t : chosen) {
            String initialId = str(t, "initial_location_id");
            String clampedId = str(t, "clamped_location_id");
            JsonObject clampedFor = find("clamped_for", "id", str(t, "clamped_for"));
            list.add(obj("transaction_id", str(t, "transaction_id"), "created_at", dates(t),
                    "vehicle", obj("vehicle_number", str(t, "plate_number")),
                    "clamped_for", obj("item", clampedFor == null ? "null" : str(clampedFor, "item")),
                    "initial_location", place(initialId, false),
                    "clamped_location", place(clampedId == null ? initialId : clampedId, true),
                    "live_lat", orNull(str(t, "live_lat")), "live_lng", orNull(str(t, "live_lng"))));
        }
        return ok(obj("clamp_transactions", list));
    }

    // ---- Helpers ----

    /** The transaction named in the request, if it awaits a clamp by the cobra making the request. */
    private JsonObject awaitingTransaction(JsonObject body) {
        String id = str(body, "clamp_transaction_id");
        JsonObject t = find("transactions", "transaction_id", id);
        if (t == null) {
            throw new Refusal("Unknown clamp transaction " + id);
        }
        if (!AWAITING.equals(str(t, "status_id"))) {
            throw new Refusal("Clamp transaction " + id + " is no longer awaiting a clamp");
        }
        String cobraId = str(body, "clamped_by_id");
        if (cobraId == null || !cobraId.equals(str(t, "clamped_by_id"))) {
            throw new Refusal("Clamp transaction " + id + " is not assigned to you");
        }
        return t;
    }

    /** The id, if the list holds an entry with it; else a refusal naming the kind of thing. */
    private String need(String list, String idKey, String id, String what) {
        if (find(list, idKey, id) == null) {
            throw new Refusal("Unknown " + what + (id == null ? "" : " " + id));
        }
        return id;
    }

    /** The tool id, if the tool exists and is on no clamped vehicle; else a refusal. */
    private String freeTool(String toolId) {
        JsonObject tool = find("clamp_tools", "clamp_tool_id", need("clamp_tools", "clamp_tool_id", toolId, "clamp tool"));
        for (JsonElement e : data.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (CLAMPED.equals(str(t, "status_id")) && toolId.equals(str(t, "clamp_tool_id"))) {
                throw new Refusal("Clamp tool " + str(tool, "clamp_number") + " is already on vehicle " + str(t, "plate_number"));
            }
        }
        return toolId;
    }

    private JsonObject find(String list, String idKey, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (id.equals(str(e.getAsJsonObject(), idKey))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject vehicle(String plate) {
        if (plate == null || plateKey(plate).isEmpty()) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            if (plateKey(plate).equals(plateKey(str(e.getAsJsonObject(), "plate_number")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String nextTransactionId() {
        long max = 0;
        for (JsonElement e : data.getAsJsonArray("transactions")) {
            max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "transaction_id")));
        }
        return String.valueOf(max + 1);
    }

    private long fee() {
        return data.get("clamp_fee").getAsLong();
    }

    private static long balance(JsonObject vehicle) {
        return vehicle.get("outstanding_balance").getAsLong();
    }

    /** {amount_c} with the amount written as the app's tickets write money, e.g. "40,000 shs". */
    private static JsonObject amount(long shillings) {
        return obj("amount_c", String.format(Locale.US, "%,d shs", shillings));
    }

    private static JsonObject dates(JsonObject t) {
        LocalDateTime at = LocalDateTime.parse(str(t, "created_at"), STORED_DATE);
        return obj("short_date", at.format(SHORT_DATE), "long_date", at.format(LONG_DATE));
    }

    /** {location_id, location_name, street:{street_name}} and, with position, lat and lng. */
    private JsonObject place(String locationId, boolean withPosition) {
        JsonObject l = find("locations", "LocationId", locationId);
        l = l == null ? new JsonObject() : l;
        JsonObject p = obj("location_id", orNull(locationId), "location_name", orNull(str(l, "LocationName")),
                "street", obj("street_name", orNull(str(l, "StreetName"))));
        if (withPosition) {
            p.addProperty("lat", orNull(str(l, "lat")));
            p.addProperty("lng", orNull(str(l, "lng")));
        }
        return p;
    }

    /** A value of the object as a string, whether sent as a JSON string or number; null if absent. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? p.getAsBigDecimal().stripTrailingZeros().toPlainString() : p.getAsString();
    }

    private static String orNull(String s) {
        return s == null ? "null" : s;
    }

    /** A plate or hint as compared: letters and digits only, upper case. */
    private static String plateKey(String plate) {
        return plate == null ? "" : plate.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    private static String token(String userId) {
        JsonObject header = obj("alg", "HS256", "typ", "JWT");
        JsonObject payload = obj("iat", Instant.now().getEpochSecond(), "data", obj("user_id", userId));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from keys and values; a value is a JsonElement, a number, a boolean or a string. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject ok(JsonObject details) {
        return obj("status", "OK", "details", details);
    }

    private static JsonObject error(String message) {
        return obj("status", "ERROR", "details", obj("message", message));
    }
}
