package com.lordalix.hinotes.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's own servers, on loopback: the phone account server (HiConfig.LOGIN_URL,
 * ApiService), the e-mail account server (FOREIGN_URL, ForeignApi) and the owner server
 * (OWNER_URL, OwnerApi, with the tutorial notebooks and the firmware file), as the app's Retrofit
 * interfaces are written. It keeps accounts, sessions (a "SESSION" cookie and a "token" header,
 * handed out at login), codes made at random (written to standard output and read by code()),
 * profiles, pens bound to accounts and one firmware record, in memory (save and load keep them in a
 * file). A session it does not know gets the expired answer (errorCode 1003, code ACCOUNT_NOT_LOGIN).
 * Tests run it on free ports (new AppServer(0, 0, 0)) and point HiConfig at its URLs (TestServers);
 * the start runs it on the ports of HiConfig's settings.
 * <p>
 * The tutorial notebooks {@code upload/course/<name>.zip} are packed on each request from the
 * plain files of the folder {@code <course>/<name>/} (the .ahn format: note.json and
 * page_&lt;id&gt;.json); course is the system property hinotes.server.course, by default
 * stubs/server/course.
 */
public class AppServer {

    private static class Account {
        int id;
        String phone;
        String email;
        String password;
        /** null until the owner server's user/set has run */
        String nickname;
        boolean oldPhoneVerified;
    }

    private static class Pen {
        String mac;
        String password;
        int owner;
        int id;
    }

    /** What the server keeps, and the start keeps between runs (save, load). */
    private static class State {
        Map<Integer, Account> accounts = new HashMap<>();
        /** cookie or token: account id */
        Map<String, Integer> sessions = new HashMap<>();
        Map<String, Pen> pens = new HashMap<>();
        int nextId = 1;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private String lastCode;
    private State state = new State();
    private final String ownerUrl;
    private final String loginUrl;
    private final String foreignUrl;
    private final File course = new File(System.getProperty("hinotes.server.course", "stubs/server/course"));

    /** The firmware record of hardware/version; its file is served at upload/firmware/pen.bin. */
    public volatile int firmwareVersion = 1;
    public volatile byte[] firmware = "stand-in firmware".getBytes(StandardCharsets.UTF_8);

    /**
     * Serves the owner, phone-account and e-mail-account APIs at the root of these three ports
     * on 127.0.0.1 (0: a free port each; the URL getters tell which).
     */
    public AppServer(int ownerPort, int loginPort, int foreignPort) throws IOException {
        ownerUrl = start(ownerPort, this::owner);
        loginUrl = start(loginPort, this::login);
        foreignUrl = start(foreignPort, this::foreign);
    }

    private interface Api {
        Object answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException;
    }

    private String start(int port, Api api) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, api));
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String ownerUrl() {
        return ownerUrl;
    }

    public String loginUrl() {
        return loginUrl;
    }

    public String foreignUrl() {
        return foreignUrl;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** The last code sent to this phone or e-mail address (null: to any), or null. */
    public synchronized String code(String address) {
        return address == null ? lastCode : codes.get(address);
    }

    /** Keeps the accounts, sessions and pens in this file. */
    public synchronized void save(File file) throws IOException {
        Files.write(file.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    /** Takes up what save kept in this file, if there is one. */
    public synchronized void load(File file) throws IOException {
        if (file.isFile()) {
            state = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class);
        }
    }

    /** Forgets every session, as when they expire. */
    public synchronized void expireSessions() {
        state.sessions.clear();
    }

    private void serve(HttpExchange exchange, Api api) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = params(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            Object answer;
            synchronized (this) {
                answer = api.answer(exchange.getRequestURI().getPath().substring(1), params, exchange);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    /** The request's fields, from a JSON, form or multipart body. */
    private static Map<String, String> params(String type, byte[] body) {
        Map<String, String> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type == null || body.length == 0) {
            return params;
        } else if (type.startsWith("application/json")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            for (String key : json.keySet()) {
                params.put(key, json.get(key).isJsonNull() ? null : json.get(key).getAsString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(boundary)) {
                int blank = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (blank >= 0 && name >= 0 && name < blank) {
                    String value = part.substring(blank + 4);
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        }
        return params;
    }

    private Account session(HttpExchange exchange) {
        Account account = state.accounts.get(state.sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("token"))));
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (account == null && cookie != null) {
            for (String pair : cookie.split(";")) {
                if (pair.trim().startsWith("SESSION=")) {
                    account = state.accounts.get(state.sessions.get(pair.trim().substring(8)));
                }
            }
        }
        return account;
    }

    private void newSession(HttpExchange exchange, Account account) {
        String cookie = secret();
        String token = secret();
        state.sessions.put(cookie, account.id);
        state.sessions.put(token, account.id);
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + cookie + "; Path=/; HttpOnly");
        exchange.getResponseHeaders().add("token", token);
    }

    private String secret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private void sendCode(String purpose, String address) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + address, code);
        codes.put(address, code);
        lastCode = code;
        System.out.println("AppServer: code " + code + " sent to " + address);
    }

    /** True when code is the one last sent for this purpose; a code is good for one use. */
    private boolean checkCode(String purpose, String address, String code) {
        return code != null && codes.remove(purpose + ":" + address, code);
    }

    private Account newAccount(String phone, String email, String password) {
        Account account = new Account();
        account.id = state.nextId++;
        account.phone = phone;
        account.email = email;
        account.password = password;
        state.accounts.put(account.id, account);
        return account;
    }

    private Account byPhone(String phone) {
        for (Account account : state.accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account account : state.accounts.values()) {
            if (email != null && account.email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** NetResult: {success, errorCode, message, data}. */
    private static Map<String, Object> net(int errorCode, String message, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", errorCode == 0);
        result.put("errorCode", errorCode);
        result.put("message", message);
        result.put("data", data);
        return result;
    }

    /** BaseForeignBeen: {code, message, data}; an empty code is success. */
    private static Map<String, Object> foreignResult(String code, String message, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }

    /** ONetResult: {code, msg, data}; code 0 is success. */
    private static Map<String, Object> ownerResult(int code, String msg, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** ApiService, the phone accounts. */
    private Object login(String path, Map<String, String> params, HttpExchange exchange) {
        String phone = params.get("phone");
        switch (path) {
            case "user/exists":
                return net(0, "", byPhone(phone) != null);
            case "sms/send":
                sendCode("sms", phone);
                return net(0, "", null);
            case "user/login": {
                Account account = byPhone(phone);
                if (account == null) {
                    return net(1004, "No account uses this phone", null);
                }
                if (!checkCode("sms", phone, params.get("code"))) {
                    return net(1009, "Wrong code", null);
                }
                newSession(exchange, account);
                return net(0, "", null);
            }
            case "user/register":
                if (!checkCode("sms", phone, params.get("code"))) {
                    return net(1005, "Wrong code", null);
                }
                if (byPhone(phone) != null) {
                    return net(1006, "This phone already has an account", null);
                }
                newSession(exchange, newAccount(phone, null, null));
                return net(0, "", null);
        }
        Account account = session(exchange);
        if (account == null) {
            return net(1003, "Not logged in", null);
        }
        switch (path) {
            case "user/logout":
                state.sessions.values().removeIf(id -> id == account.id);
                return net(0, "", null);
            case "user/info":
                return net(0, "", map("userInfo", List.of(map("id", account.id, "phone", account.phone,
                        "email", account.email == null ? "" : account.email,
                        "nickName", account.nickname == null ? "" : account.nickname))));
            case "user/checkLogin":
                return net(0, "", map("id", account.id));
            case "phone/old/sendSms":
                if (!account.phone.equals(phone)) {
                    return net(2000, "This is not the account's phone", null);
                }
                sendCode("old", phone);
                return net(0, "", null);
            case "phone/old/verify":
                if (!checkCode("old", account.phone, params.get("code"))) {
                    return net(1005, "Wrong code", null);
                }
                account.oldPhoneVerified = true;
                return net(0, "", null);
            case "phone/new/sendSms":
                if (byPhone(phone) != null) {
                    return net(1013, "This phone already has an account", null);
                }
                if (!account.oldPhoneVerified) {
                    return net(2000, "Verify the old phone first", null);
                }
                sendCode("new", phone);
                return net(0, "", null);
            case "phone/new/verify":
                if (!account.oldPhoneVerified || !checkCode("new", phone, params.get("code"))) {
                    return net(1005, "Wrong code", null);
                }
                account.phone = phone;
                account.oldPhoneVerified = false;
                return net(0, "", null);
            case "device/sendCode":
                sendCode("device", phone);
                return net(0, "", null);
            case "device/checkCode":
                return checkCode("device", phone, params.get("code")) ? net(0, "", null) : net(1005, "Wrong code", null);
        }
        return null;
    }

    /** ForeignApi, the e-mail accounts. */
    private Object foreign(String path, Map<String, String> params, HttpExchange exchange) {
        String email = params.get("email");
        Account known = byEmail(email);
        switch (path) {
            case "auth/login":
                if (known == null) {
                    return foreignResult("ACCOUNT_NOT_EXIST", "No account uses this e-mail", null);
                }
                if (!known.password.equals(params.get("password"))) {
                    return foreignResult("ACCOUNT_PASSWORD", "Wrong password", null);
                }
                newSession(exchange, known);
                return foreignResult("", "", null);
            case "register/sendCode":
                if (known != null) {
                    return foreignResult("ACCOUNT_ALREADY_EXIST", "This e-mail already has an account", null);
                }
                sendCode("register", email);
                return foreignResult("", "", null);
            case "register":
                if (!checkCode("register", email, params.get("code"))) {
                    return foreignResult("CODE_NOT_EXIST", "Wrong code", null);
                }
                if (known != null) {
                    return foreignResult("ACCOUNT_ALREADY_EXIST", "This e-mail already has an account", null);
                }
                newAccount(null, email, params.get("password"));
                return foreignResult("", "", map("verified", true));
            case "password/sendCode":
                if (known == null) {
                    return foreignResult("ACCOUNT_NOT_EXIST", "No account uses this e-mail", null);
                }
                sendCode("password", email);
                return foreignResult("", "", null);
            case "password/verifyCode": {
                if (!checkCode("password", email, params.get("code"))) {
                    return foreignResult("CODE_NOT_EXIST", "Wrong code", null);
                }
                String token = secret();
                resetTokens.put(token, known.email);
                return foreignResult("", "", map("token", token));
            }
            case "password/reset": {
                Account account = byEmail(resetTokens.remove(String.valueOf(params.get("token"))));
                if (account == null) {
                    return foreignResult("TOKEN_INVALID", "The reset has expired", null);
                }
                account.password = params.get("password");
                return foreignResult("", "", null);
            }
        }
        Account account = session(exchange);
        if (account == null) {
            return foreignResult("ACCOUNT_NOT_LOGIN", "Not logged in", null);
        }
        switch (path) {
            case "auth/logout":
                state.sessions.values().removeIf(id -> id == account.id);
                return foreignResult("", "", null);
            case "user/info":
                return foreignResult("", "", map("id", account.id, "email", account.email));
            case "code/send":
                sendCode("device", email);
                return foreignResult("", "", null);
            case "code/verify":
                return checkCode("device", email, params.get("code")) ? foreignResult("", "", null)
                        : foreignResult("CODE_NOT_EXIST", "Wrong code", null);
        }
        return null;
    }

    /** OwnerApi: profiles, pens and firmware; the tutorial notebooks and the firmware file. */
    private Object owner(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (path.startsWith("upload/course/") && path.endsWith(".zip")) {
            return course(new File(course, path.substring(14, path.length() - 4)));
        }
        switch (path) {
            case "upload/firmware/pen.bin":
                return firmware;
            case "hardware/version":
                return net(0, "", map("version", firmwareVersion, "patch", ownerUrl + "upload/firmware/pen.bin"));
        }
        Account account = state.accounts.get(state.sessions.get(String.valueOf(params.get("token"))));
        if (account == null) {
            return ownerResult(1003, "Not logged in", null);
        }
        if (params.containsKey("id") && !params.get("id").equals(String.valueOf(account.id))) {
            return ownerResult(1003, "Not this user's session", null);
        }
        String mac = params.get("mac_addr");
        Pen pen = mac == null ? null : state.pens.get(mac);
        switch (path) {
            case "user/get":
                return account.nickname == null ? ownerResult(1, "No profile yet", null)
                        : ownerResult(0, "", map("nickname", account.nickname));
            case "user/set":
                account.nickname = params.get("nickname");
                return ownerResult(0, "", null);
            case "device/list": {
                JsonArray list = new JsonArray();
                for (Pen bound : state.pens.values()) {
                    if (bound.owner == account.id) {
                        list.add(gson.toJsonTree(map("id", bound.id, "device_psw", bound.password, "mac_addr", bound.mac)));
                    }
                }
                return ownerResult(0, "", list);
            }
            case "device/bind":
                if (pen != null && pen.owner != account.id) {
                    return ownerResult(2009, "The pen is bound to another account", null);
                }
                if (pen == null) {
                    pen = new Pen();
                    pen.id = state.nextId++;
                    pen.mac = mac;
                    pen.owner = account.id;
                    state.pens.put(mac, pen);
                }
                pen.password = params.get("device_psw");
                return ownerResult(0, "", true);
            case "device/mobile":
                return pen == null ? ownerResult(2008, "No phone is bound to the pen", null)
                        : ownerResult(0, "", map("mobile", mobile(state.accounts.get(pen.owner))));
            case "device/unbind":
                state.pens.remove(mac);
                return ownerResult(0, "", null);
            case "user/destroy":
                state.accounts.remove(account.id);
                state.sessions.values().removeIf(id -> id == account.id);
                state.pens.values().removeIf(bound -> bound.owner == account.id);
                return ownerResult(0, "", null);
        }
        return null;
    }

    /** What the owner server keys an account by: its phone, or its e-mail for an e-mail account. */
    private static String mobile(Account account) {
        return account.phone != null ? account.phone : account.email;
    }

    /** The folder's files as a flat zip, or null when there is no such folder. */
    private static byte[] course(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        return zip.toByteArray();
    }
}
