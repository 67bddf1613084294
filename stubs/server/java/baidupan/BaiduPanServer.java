// Stand-in for Baidu Pan (the netdisk) on loopback, one server for its three hosts, as the app's Retrofit interfaces
// call them: the OAuth token endpoint (the code of the stand-in sign-in, BdSsoHandler.TEST_AUTH_CODE, for tokens; a
// refresh token, used once, for new ones), the file API (list, create of a folder, precreate, create that merges the
// uploaded blocks: on a taken path rtype 3 replaces the file, rtype 1 names the new one "x(1).ahn"; filemanager
// delete), filemetas with download links, the superfile2 block upload, and the download of a link (User-Agent
// pan.baidu.com). One account, the stand-in sign-in's; its files and tokens are kept under the
// folder given at start (state.json, and one file of content per fs_id). local_ctime and local_mtime are kept as
// sent. The capacity is the system property stub.baidu.pan.capacity (bytes; default 2 TiB); a precreate past it
// answers errno -10.
package baidupan;

import com.baidu.oauth.sdk.auth.BdSsoHandler;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduPanServer {
    private final HttpServer server;
    private final File dir;
    private final Gson gson = new Gson();
    private State state;
    private final Map<String, Upload> uploads = new HashMap<>();

    /** A file or folder, with the fields of Baidu's list reply. */
    private static class Entry {
        long fs_id;
        String path;
        String server_filename;
        String md5;
        long size;
        int isdir;
        long local_ctime;
        long local_mtime;
        long server_ctime;
        long server_mtime;
    }

    private static class State {
        long nextId = 1;
        Map<String, Entry> files = new LinkedHashMap<>();
        Set<String> accessTokens = new HashSet<>();
        Set<String> refreshTokens = new HashSet<>();
    }

    private static class Upload {
        String path;
        Map<Integer, byte[]> blocks = new TreeMap<>();
    }

    /**
     * The start's server: port stub.baidu.pan.port (8091), files under stub.baidu.pan.dir (target/drives/baidu).
     * Points the app's three Baidu hosts at it (hinotes.baidu.openapi.url, .pan.url, .pcs.url) unless they are set.
     */
    public static BaiduPanServer start() throws IOException {
        BaiduPanServer pan = new BaiduPanServer(Integer.getInteger("stub.baidu.pan.port", 8091),
                new File(System.getProperty("stub.baidu.pan.dir", "target/drives/baidu")));
        for (String host : new String[]{"openapi", "pan", "pcs"}) {
            if (System.getProperty("hinotes.baidu." + host + ".url") == null) {
                System.setProperty("hinotes.baidu." + host + ".url", pan.url());
            }
        }
        System.out.println("Baidu Pan stand-in at " + pan.url());
        return pan;
    }

    /** @param port 0 for any free port */
    public BaiduPanServer(int port, File dir) throws IOException {
        this.dir = dir;
        File saved = new File(dir, "state.json");
        state = saved.isFile() ? gson.fromJson(Files.readString(saved.toPath()), State.class) : new State();
        // The folder of apps' data, where each app that may use the netdisk has its own.
        folder("/apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            // Only multipart/form-data bodies give fields here; Baidu documents its precreate and
            // create calls with form-urlencoded bodies, which this code reads as no fields.
            Map<String, byte[]> form = form(ex);
            String method = query.getOrDefault("method", "");
            if (path.equals("/oauth/2.0/token")) {
                token(ex, query);
            } else if (!state.accessTokens.contains(query.get("access_token"))) {
                send(ex, path.equals("/file") ? 403 : 200, "{\"errno\":-6,\"errmsg\":\"invalid access_token\"}");
            } else if (path.equals("/rest/2.0/xpan/file") && method.equals("list")) {
                list(ex, query.get("dir"));
            } else if (path.equals("/rest/2.0/xpan/file") && method.equals("create") && form.containsKey("uploadid")) {
                merge(ex, form);
            } else if (path.equals("/rest/2.0/xpan/file") && method.equals("create") && text(form, "isdir").equals("1")) {
                String folder = text(form, "path");
                if (state.files.containsKey(folder)) {
                    send(ex, 200, "{\"errno\":-8}");
                    return;
                }
                send(ex, 200, reply(folder(folder)));
            } else if (path.equals("/rest/2.0/xpan/file") && method.equals("precreate")) {
                precreate(ex, form);
            } else if (path.equals("/rest/2.0/xpan/file") && method.equals("filemanager") && "delete".equals(query.get("opera"))) {
                List<Map<String, Object>> info = new ArrayList<>();
                // Each delete is done before the reply here, whatever async asks; Baidu runs an
                // async delete as a task and returns its taskid.
                for (String gone : gson.fromJson(text(form, "filelist"), String[].class)) {
                    info.add(Map.of("errno", remove(gone) ? 0 : -9, "path", gone));
                }
                save();
                send(ex, 200, gson.toJson(Map.of("errno", 0, "info", info, "taskid", 0)));
            } else if (path.equals("/rest/2.0/xpan/multimedia") && method.equals("filemetas")) {
                filemetas(ex, query);
            } else if (path.equals("/rest/2.0/pcs/superfile2") && method.equals("upload")) {
                Upload upload = uploads.get(query.get("uploadid"));
                if (upload == null || !upload.path.equals(query.get("path")) || !form.containsKey("file")) {
                    send(ex, 400, "{\"error_code\":31299,\"error_msg\":\"no such upload\"}");
                    return;
                }
                upload.blocks.put(Integer.parseInt(query.get("partseq")), form.get("file"));
                send(ex, 200, gson.toJson(Map.of("md5", md5(form.get("file")), "request_id", 1)));
            } else if (path.equals("/file")) {
                download(ex, query);
            } else {
                send(ex, 404, "{\"errno\":2,\"errmsg\":\"no such method\"}");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "{\"errno\":-1}");
        }
    }

    private void token(HttpExchange ex, Map<String, String> query) throws IOException {
        String grant = query.getOrDefault("grant_type", "");
        boolean client = !query.getOrDefault("client_id", "").isEmpty() && !query.getOrDefault("client_secret", "").isEmpty();
        boolean granted = grant.equals("authorization_code")
                ? BdSsoHandler.TEST_AUTH_CODE.equals(query.get("code")) && !query.getOrDefault("redirect_uri", "").isEmpty()
                : grant.equals("refresh_token") && state.refreshTokens.contains(query.get("refresh_token"));
        if (!client || !granted) {
            send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"invalid code or refresh token\"}");
            return;
        }
        state.refreshTokens.remove(query.get("refresh_token"));
        String access = "bd-access-" + UUID.randomUUID();
        String refresh = "bd-refresh-" + UUID.randomUUID();
        state.accessTokens.add(access);
        state.refreshTokens.add(refresh);
        save();
        send(ex, 200, gson.toJson(Map.of("access_token", access, "refresh_token", refresh,
                "expires_in", 2592000, "scope", "basic netdisk")));
    }

    private void list(HttpExchange ex, String folder) throws IOException {
        Entry entry = state.files.get(folder);
        if (!"/".equals(folder) && (entry == null || entry.isdir != 1)) {
            send(ex, 200, "{\"errno\":-9}");
            return;
        }
        List<Entry> list = new ArrayList<>();
        // Every child comes back, in the order of creation; Baidu's list pages with start and
        // limit (1000 by default) and sorts by name unless told otherwise.
        for (Entry file : state.files.values()) {
            if (parent(file.path).equals(folder)) {
                list.add(file);
            }
        }
        send(ex, 200, gson.toJson(Map.of("errno", 0, "list", list, "request_id", 1)));
    }

    private void precreate(HttpExchange ex, Map<String, byte[]> form) throws IOException {
        String path = text(form, "path");
        Entry old = state.files.get(path);
        long used = 0;
        for (Entry file : state.files.values()) {
            used += file.size;
        }
        if (used - (old == null ? 0 : old.size) + Long.parseLong(text(form, "size")) > capacity()) {
            send(ex, 200, "{\"errno\":-10,\"errmsg\":\"the disk is full\"}");
            return;
        }
        Upload upload = new Upload();
        upload.path = path;
        String uploadId = "N1-" + UUID.randomUUID();
        uploads.put(uploadId, upload);
        // Block sizes are not checked, and every block is asked for with return_type 1; Baidu
        // requires blocks of a fixed size (4 MB for ordinary accounts) apart from the last, and
        // may answer return_type 2 when it already holds the content.
        int blocks = gson.fromJson(text(form, "block_list"), String[].class).length;
        List<Integer> wanted = new ArrayList<>();
        for (int i = 0; i < blocks; i++) {
            wanted.add(i);
        }
        send(ex, 200, gson.toJson(Map.of("errno", 0, "path", path, "uploadid", uploadId,
                "return_type", 1, "block_list", wanted, "request_id", 1)));
    }

    /** create with an uploadid: joins the uploaded blocks, in the order and with the MD5s of block_list. */
    private void merge(HttpExchange ex, Map<String, byte[]> form) throws IOException {
        String path = text(form, "path");
        Upload upload = uploads.get(text(form, "uploadid"));
        String[] md5s = gson.fromJson(text(form, "block_list"), String[].class);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean whole = upload != null && upload.path.equals(path) && upload.blocks.size() == md5s.length;
        for (int i = 0; whole && i < md5s.length; i++) {
            byte[] block = upload.blocks.get(i);
            whole = block != null && md5(block).equals(md5s[i]);
            data.write(block == null ? new byte[0] : block);
        }
        if (!whole || data.size() != Long.parseLong(text(form, "size"))) {
            send(ex, 200, "{\"errno\":31363,\"errmsg\":\"blocks missing or not as listed\"}");
            return;
        }
        for (int copy = 1; state.files.containsKey(path) && text(form, "rtype").equals("1"); copy++) {
            String name = text(form, "path");
            int dot = name.lastIndexOf('.') > name.lastIndexOf('/') ? name.lastIndexOf('.') : name.length();
            path = name.substring(0, dot) + "(" + copy + ")" + name.substring(dot);
        }
        // On a taken path, rtype 0 and rtype 2 both answer -8 here; Baidu's rtype 2 renames only
        // when the block list differs.
        if (state.files.containsKey(path) && !text(form, "rtype").equals("3")) {
            send(ex, 200, "{\"errno\":-8}");
            return;
        }
        uploads.remove(text(form, "uploadid"));
        remove(path);
        folder(parent(path));
        long now = System.currentTimeMillis() / 1000;
        Entry file = entry(path, 0);
        file.size = data.size();
        file.md5 = md5(data.toByteArray());
        file.local_ctime = form.containsKey("local_ctime") ? Long.parseLong(text(form, "local_ctime")) : now;
        file.local_mtime = form.containsKey("local_mtime") ? Long.parseLong(text(form, "local_mtime")) : now;
        Files.write(content(file.fs_id).toPath(), data.toByteArray());
        save();
        send(ex, 200, reply(file));
    }

    private void filemetas(HttpExchange ex, Map<String, String> query) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (long id : gson.fromJson(query.get("fsids"), long[].class)) {
            for (Entry file : state.files.values()) {
                if (file.fs_id == id) {
                    Map<String, Object> meta = new HashMap<>(Map.of("fs_id", id, "filename", file.server_filename,
                            "path", file.path, "size", file.size, "isdir", file.isdir));
                    if ("1".equals(query.get("dlink")) && file.isdir == 0) {
                        // The link never expires here; Baidu's dlink lasts eight hours.
                        meta.put("dlink", url() + "file?fid=" + id);
                    }
                    list.add(meta);
                }
            }
        }
        send(ex, 200, gson.toJson(Map.of("errno", 0, "list", list, "request_id", 1)));
    }

    private void download(HttpExchange ex, Map<String, String> query) throws IOException {
        File data = content(Long.parseLong(query.getOrDefault("fid", "0")));
        if (!"pan.baidu.com".equals(ex.getRequestHeaders().getFirst("User-Agent"))) {
            send(ex, 403, "{\"errno\":31326,\"errmsg\":\"user is not authorized\"}");
        } else if (!data.isFile()) {
            send(ex, 404, "{\"errno\":31066,\"errmsg\":\"file does not exist\"}");
        } else {
            // The whole file goes out with status 200 and any Range header is ignored; Baidu's
            // download serves byte ranges.
            ex.sendResponseHeaders(200, data.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(data.toPath(), out);
            }
        }
    }

    /** Makes the folder and those above it, as far as they are missing, and returns it. */
    private Entry folder(String path) {
        if (!path.equals("/") && !state.files.containsKey(path)) {
            folder(parent(path));
            entry(path, 1);
            save();
        }
        return state.files.get(path);
    }

    private Entry entry(String path, int isdir) {
        Entry entry = new Entry();
        entry.fs_id = state.nextId++;
        entry.path = path;
        entry.server_filename = path.substring(path.lastIndexOf('/') + 1);
        entry.isdir = isdir;
        entry.server_ctime = entry.server_mtime = System.currentTimeMillis() / 1000;
        state.files.put(path, entry);
        return entry;
    }

    /** Deletes the file or folder, with all below it; false when there is none. */
    private boolean remove(String path) {
        Entry entry = state.files.remove(path);
        if (entry == null) {
            return false;
        }
        content(entry.fs_id).delete();
        for (Entry below : new ArrayList<>(state.files.values())) {
            if (below.path.startsWith(path + "/")) {
                remove(below.path);
            }
        }
        return true;
    }

    private String reply(Entry entry) {
        return gson.toJson(Map.of("errno", 0, "fs_id", entry.fs_id, "path", entry.path, "server_filename",
                entry.server_filename, "size", entry.size, "md5", entry.md5 == null ? "" : entry.md5, "isdir", entry.isdir,
                "ctime", entry.server_ctime, "mtime", entry.server_mtime));
    }

    private void save() {
        try {
            dir.mkdirs();
            Files.writeString(new File(dir, "state.json").toPath(), gson.toJson(state));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File content(long fsId) {
        File data = new File(dir, "data");
        data.mkdirs();
        return new File(data, String.valueOf(fsId));
    }

    private static long capacity() {
        return Long.getLong("stub.baidu.pan.capacity", 2L << 40);
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : "";
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> form(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + type.substring(at + 9).replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head >= 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
