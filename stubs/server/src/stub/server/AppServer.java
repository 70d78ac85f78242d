// Stand-in for the app's backend, used by tests and the start command.
// Keeps accounts, sessions and login codes in memory; serves data read from a JSON data file.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppServer {
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int requestedPort;
    private final Map<String, Object> data;
    private final Map<String, Object> settings;
    private final Map<String, Account> accountsByIdentity = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, String> codesByRequestId = new HashMap<>();
    private final Map<String, String> requestIdByPushToken = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushesByToken = new HashMap<>();
    private long nextAccountId = 1;
    private HttpServer server;

    public AppServer(int port) {
        this(port, DEFAULT_DATA_FILE);
    }

    public AppServer(int port, String dataFile) {
        this.requestedPort = port;
        try {
            String json = Files.readString(Path.of(dataFile), StandardCharsets.UTF_8);
            this.data = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read data file " + dataFile, e);
        }
        this.settings = map(data.get("settings"));
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer server = args.length > 1 ? new AppServer(port, args[1]) : new AppServer(port);
        System.out.println(server.start().baseUrl());
    }

    public synchronized AppServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Stops without holding the lock: stopping waits for a request being answered, which needs it. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized Map<String, Object> settings() {
        return settings;
    }

    public synchronized List<Map<String, String>> takePushes(String pushToken) {
        List<Map<String, String>> pushes = pushesByToken.remove(pushToken);
        return pushes == null ? new ArrayList<>() : pushes;
    }

    public synchronized String createSession(String identity) {
        return (String) signIn(identity).get("authToken");
    }

    public synchronized void setRechargeCount(String authToken, int count) {
        Account account = accountsByToken.get(authToken);
        if (account == null) {
            throw new IllegalArgumentException("Unknown auth token");
        }
        account.rechargeCount = count;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = Map.of("reason", refusal.getMessage());
        } catch (JsonParseException | ClassCastException e) {
            status = 400;
            answer = Map.of("reason", "Invalid request body");
        } catch (RuntimeException e) {
            status = 500;
            answer = Map.of("reason", "Server error: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = null;
        if (authorization != null) {
            account = accountsByToken.get(authorization.trim());
            if (account == null) {
                throw new Refusal(403, "Session expired");
            }
        }

        if (matches(method, parts, "GET", "app", "config")) {
            return config(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        if (matches(method, parts, "POST", "login", "gcm-code")) {
            return issueCode(query(exchange).get("token"));
        }
        if (matches(method, parts, "POST", "login", "device", "v1")) {
            return deviceLogin(body(exchange));
        }
        if (matches(method, parts, "POST", "login", "google")) {
            return googleLogin(body(exchange));
        }
        if (matches(method, parts, "GET", "languages")) {
            List<Map<String, Object>> languages = new ArrayList<>();
            for (Map<String, Object> language : languages()) {
                languages.add(publicLanguage(language));
            }
            return languages;
        }
        if (matches(method, parts, "GET", "payment", "methods", "*")) {
            requireSignedIn(account);
            Object methods = map(data.get("paymentMethods")).get(parts[2]);
            if (methods == null) {
                throw new Refusal(404, "Unknown payment gateway");
            }
            return methods;
        }
        if (matches(method, parts, "GET", "user", "details")) {
            return Map.of("user", userView(requireSignedIn(account)));
        }
        if (matches(method, parts, "PUT", "user", "profile")) {
            return updateProfile(requireSignedIn(account), body(exchange));
        }
        if (matches(method, parts, "GET", "languages", "*", "test")) {
            requireSignedIn(account);
            Map<String, Object> language = language(parts[1]);
            Map<String, Object> test = map(language.get("test"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("languageId", language.get("id"));
            answer.put("question", test.get("question"));
            answer.put("options", test.get("options"));
            return answer;
        }
        if (matches(method, parts, "POST", "languages", "*", "test")) {
            requireSignedIn(account);
            Map<String, Object> test = map(language(parts[1]).get("test"));
            Object given = body(exchange).get("answer");
            return Map.of("passed", given != null && given.toString().equals(test.get("answer")));
        }
        throw new Refusal(404, "Not found");
    }

    private static boolean matches(String method, String[] parts, String wantedMethod, String... pattern) {
        if (!method.equals(wantedMethod) || parts.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(parts[i])) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static Map<String, Object> body(HttpExchange exchange) throws IOException {
        String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> body = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        return body == null ? new HashMap<>() : body;
    }

    private static Account requireSignedIn(Account account) {
        if (account == null) {
            throw new Refusal(401, "Sign-in required");
        }
        return account;
    }

    // ---- routes ----

    private Map<String, Object> config(String callerAddress) {
        Map<String, Object> ipCountry = map(data.get("ipCountry"));
        Object countryCode = map(ipCountry.get("byAddress")).getOrDefault(callerAddress, ipCountry.get("default"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("settings", settings);
        answer.put("ipDetails", Map.of("countryCode", countryCode));
        answer.put("countries", data.get("countries"));
        answer.put("currencies", data.get("currencies"));
        return answer;
    }

    private Map<String, Object> issueCode(String pushToken) {
        if (pushToken == null || pushToken.isEmpty()) {
            throw new Refusal(400, "Push token missing");
        }
        String requestId = UUID.randomUUID().toString();
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        String previous = requestIdByPushToken.put(pushToken, requestId);
        if (previous != null) {
            codesByRequestId.remove(previous);
        }
        codesByRequestId.put(requestId, code);
        Map<String, String> push = new LinkedHashMap<>();
        push.put("requestId", requestId);
        push.put("gcmCode", code);
        pushesByToken.computeIfAbsent(pushToken, token -> new ArrayList<>()).add(push);
        return Map.of("requestId", requestId);
    }

    private Map<String, Object> deviceLogin(Map<String, Object> body) {
        String deviceId = text(body, "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new Refusal(400, "Missing device id");
        }
        String requestId = text(body, "requestId");
        String code = text(body, "gcmCode");
        if (requestId == null || code == null || !code.equals(codesByRequestId.get(requestId))) {
            throw new Refusal(400, "Invalid login code");
        }
        codesByRequestId.remove(requestId);
        return signIn("device:" + deviceId);
    }

    private Map<String, Object> googleLogin(Map<String, Object> body) {
        String payload = text(body, "payload");
        if (payload == null || payload.isEmpty()) {
            throw new Refusal(400, "Missing Google token");
        }
        return signIn("google:" + payload);
    }

    private Map<String, Object> signIn(String identity) {
        Account account = accountsByIdentity.get(identity);
        boolean newUser = account == null;
        if (newUser) {
            account = new Account(nextAccountId++);
            accountsByIdentity.put(identity, account);
        }
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        List<?> streamers = (List<?>) data.get("streamers");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", account.id);
        answer.put("authToken", token);
        answer.put("streamer", streamers != null && streamers.contains(identity));
        answer.put("newUser", newUser);
        answer.put("nickName", account.nickName);
        answer.put("dob", account.dob);
        return answer;
    }

    private Map<String, Object> updateProfile(Account account, Map<String, Object> body) {
        List<Map<String, Object>> chosen = null;
        if (body.get("languages") != null) {
            chosen = new ArrayList<>();
            for (Object id : (List<?>) body.get("languages")) {
                Map<String, Object> language = findLanguage(String.valueOf(((Number) id).longValue()));
                if (language == null) {
                    throw new Refusal(400, "Unknown language " + id);
                }
                chosen.add(publicLanguage(language));
            }
        }
        if (body.containsKey("dob")) {
            account.dob = text(body, "dob");
        }
        if (body.containsKey("nickName")) {
            account.nickName = text(body, "nickName");
        }
        if (body.containsKey("avatar")) {
            account.avatar = text(body, "avatar");
        }
        if (body.containsKey("gender")) {
            account.gender = text(body, "gender");
        }
        if (chosen != null) {
            account.languages = chosen;
        }
        return Map.of("success", true);
    }

    private static Map<String, Object> userView(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", account.id);
        user.put("nickName", account.nickName);
        user.put("dob", account.dob);
        user.put("avatar", account.avatar);
        user.put("rechargeCount", account.rechargeCount);
        user.put("languages", account.languages);
        return user;
    }

    // ---- data helpers ----

    private List<Map<String, Object>> languages() {
        List<Map<String, Object>> languages = new ArrayList<>();
        for (Object language : (List<?>) data.get("languages")) {
            languages.add(map(language));
        }
        return languages;
    }

    private Map<String, Object> findLanguage(String id) {
        for (Map<String, Object> language : languages()) {
            if (String.valueOf(language.get("id")).equals(id)) {
                return language;
            }
        }
        return null;
    }

    private Map<String, Object> language(String id) {
        Map<String, Object> language = findLanguage(id);
        if (language == null) {
            throw new Refusal(404, "Unknown language");
        }
        return language;
    }

    private static Map<String, Object> publicLanguage(Map<String, Object> language) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", language.get("id"));
        view.put("language", language.get("language"));
        view.put("nativeName", language.get("nativeName"));
        return view;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value == null ? new HashMap<>() : (Map<String, Object>) value;
    }

    private static String text(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value == null ? null : value.toString();
    }

    private static final class Account {
        final long id;
        String nickName;
        String dob;
        String avatar;
        String gender;
        int rechargeCount;
        List<Map<String, Object>> languages = new ArrayList<>();

        Account(long id) {
            this.id = id;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }
}
