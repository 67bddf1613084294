// Stand-in for the Google Drive v3 REST API, as the Drive client library calls it, on loopback: files.list with
// paging (pageSize, pageToken), files.create of metadata alone (a folder) or by resumable upload, files.delete, and
// the download of a file's content (alt=media, with Range). Requests carry the bearer token of the stand-in
// GoogleAuthUtil, which names the account; each account keeps its files under the folder given at start
// (files.json with the metadata in creation order, and one file of content per id). Client-set createdTime and
// modifiedTime are kept as sent. The capacity of each account is the system property stub.google.drive.capacity
// (bytes; default 15 GB); an upload past it is refused with 403 storageQuotaExceeded.
package googledrive;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.util.DateTime;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Routes each loopback request by path and method from handle to list, create, the two-step
 * resumable upload (begin, then put) or download. Requests are served one at a time because handle
 * is synchronized. Each account's files.json is read and rewritten on every request, while pending
 * uploads live only in memory and are lost when the server stops.
 */
public class GoogleDriveServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";

    private final HttpServer server;
    private final File dir;
    private final Map<String, Upload> uploads = new HashMap<>();

    private static class Upload {
        String account;
        JsonObject meta;
        String type;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    /**
     * The start's server: port stub.google.drive.port (8090), files under stub.google.drive.dir (target/drives/google).
     * Points the app at it (hinotes.google.drive.url) unless that is set.
     */
    public static GoogleDriveServer start() throws IOException {
        GoogleDriveServer drive = new GoogleDriveServer(Integer.getInteger("stub.google.drive.port", 8090),
                new File(System.getProperty("stub.google.drive.dir", "target/drives/google")));
        if (System.getProperty("hinotes.google.drive.url") == null) {
            System.setProperty("hinotes.google.drive.url", drive.url());
        }
        System.out.println("Google Drive stand-in at " + drive.url());
        return drive;
    }

    /** @param port 0 for any free port */
    public GoogleDriveServer(int port, File dir) throws IOException {
        this.dir = dir;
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
            String method = ex.getRequestMethod();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String prefix = "Bearer " + GoogleAuthUtil.TOKEN_PREFIX;
            if (auth == null || !auth.startsWith(prefix) || auth.length() == prefix.length()) {
                error(ex, 401, "authError", "Invalid Credentials");
                return;
            }
            String account = auth.substring(prefix.length()).replaceAll("[^A-Za-z0-9@._-]", "_");
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, account, query);
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                JsonObject meta = JsonParser.parseString(body(ex)).getAsJsonObject();
                if (!meta.has("mimeType")) {
                    meta.addProperty("mimeType", "application/octet-stream");
                }
                create(ex, account, meta, new byte[0]);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                begin(ex, account, query);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT")) {
                put(ex, account, query);
            } else if (path.startsWith("/drive/v3/files/") && method.equals("DELETE")) {
                // Only this one entry is removed, whereas the real files.delete also deletes the
                // descendants of a folder.
                JsonObject files = load(account);
                if (files.remove(id) == null) {
                    error(ex, 404, "notFound", "File not found: " + id);
                    return;
                }
                save(account, files);
                content(account, id).delete();
                ex.sendResponseHeaders(204, -1);
                ex.close();
            } else if ((path.startsWith("/download/drive/v3/files/") || path.startsWith("/drive/v3/files/"))
                    && method.equals("GET") && "media".equals(query.get("alt"))) {
                download(ex, account, id);
            } else {
                error(ex, 404, "notFound", "No such method: " + method + " " + path);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            error(ex, 500, "backendError", String.valueOf(e.getMessage()).replace('"', '\''));
        }
    }

    private void list(HttpExchange ex, String account, Map<String, String> query) throws IOException {
        // The q, fields and orderBy parameters are not read, so every file of the account is
        // listed in creation order. The real files.list filters by q and returns only kind, id,
        // name and mimeType unless fields asks for more.
        List<JsonElement> files = new ArrayList<>(load(account).asMap().values());
        int size = Math.min(Integer.parseInt(query.getOrDefault("pageSize", "100")), 1000);
        // The page token here is a plain offset into that list, unlike the opaque tokens of the
        // real service.
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int end = Math.min(start + size, files.size());
        JsonObject reply = new JsonObject();
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(files.get(i));
        }
        reply.add("files", page);
        if (end < files.size()) {
            reply.addProperty("nextPageToken", String.valueOf(end));
        }
        send(ex, 200, reply.toString());
    }

    /** files.create by resumable upload, first request: the metadata. The content follows by PUT. */
    private void begin(HttpExchange ex, String account, Map<String, String> query) throws IOException {
        if (!"resumable".equals(query.get("uploadType"))) {
            error(ex, 400, "badRequest", "Only resumable uploads are supported");
            return;
        }
        String text = body(ex);
        Upload upload = new Upload();
        upload.account = account;
        upload.meta = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        upload.type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
        String length = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
        if (length != null && used(account) + Long.parseLong(length) > capacity()) {
            error(ex, 403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded.");
            return;
        }
        String uploadId = UUID.randomUUID().toString();
        uploads.put(uploadId, upload);
        ex.getResponseHeaders().set("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /** A chunk of a resumable upload ("Content-Range: bytes first-last/total"); the last one creates the file. */
    private void put(HttpExchange ex, String account, Map<String, String> query) throws IOException {
        Upload upload = uploads.get(query.get("upload_id"));
        if (upload == null || !upload.account.equals(account)) {
            error(ex, 404, "notFound", "No such upload");
            return;
        }
        byte[] chunk = bytes(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = chunk.length;
        if (range != null) {
            Matcher m = Pattern.compile("bytes (\\*|(\\d+)-\\d+)/(\\*|\\d+)").matcher(range);
            if (!m.matches()) {
                error(ex, 400, "badRequest", "Bad Content-Range " + range);
                return;
            }
            if (m.group(2) != null && Long.parseLong(m.group(2)) == upload.data.size()) {
                upload.data.write(chunk);
            }
            total = m.group(3).equals("*") ? -1 : Long.parseLong(m.group(3));
        } else {
            upload.data.write(chunk);
        }
        if (upload.data.size() != total) {
            if (upload.data.size() > 0) {
                ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            }
            ex.sendResponseHeaders(308, -1);
            ex.close();
            return;
        }
        uploads.remove(query.get("upload_id"));
        if (!upload.meta.has("mimeType")) {
            upload.meta.addProperty("mimeType", upload.type == null ? "application/octet-stream" : upload.type);
        }
        create(ex, account, upload.meta, upload.data.toByteArray());
    }

    private void create(HttpExchange ex, String account, JsonObject meta, byte[] data) throws IOException {
        JsonObject files = load(account);
        if (used(account) + data.length > capacity()) {
            error(ex, 403, "storageQuotaExceeded", "The user's Drive storage quota has been exceeded.");
            return;
        }
        JsonArray parents = meta.has("parents") ? meta.getAsJsonArray("parents") : new JsonArray();
        for (JsonElement parent : parents) {
            JsonObject folder = files.getAsJsonObject(parent.getAsString());
            if (!parent.getAsString().equals("root") && (folder == null || !FOLDER.equals(folder.get("mimeType").getAsString()))) {
                error(ex, 404, "notFound", "File not found: " + parent.getAsString());
                return;
            }
        }
        if (parents.isEmpty()) {
            // The alias root is stored as the parent, where the real service reports the actual ID
            // of the My Drive folder.
            parents.add("root");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        String now = new DateTime(System.currentTimeMillis()).toStringRfc3339();
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        meta.add("parents", parents);
        if (!meta.has("createdTime")) {
            meta.addProperty("createdTime", now);
        }
        if (!meta.has("modifiedTime")) {
            meta.addProperty("modifiedTime", now);
        }
        if (!FOLDER.equals(meta.get("mimeType").getAsString())) {
            meta.addProperty("size", String.valueOf(data.length));
        }
        // Nothing is ever trashed here, so both flags stay false for every file.
        meta.addProperty("trashed", false);
        meta.addProperty("explicitlyTrashed", false);
        Files.write(content(account, id).toPath(), data);
        files.add(id, meta);
        save(account, files);
        // The whole stored metadata is returned, where the real files.create returns only its
        // default fields unless fields is given.
        send(ex, 200, meta.toString());
    }

    private void download(HttpExchange ex, String account, String id) throws IOException {
        if (!load(account).has(id)) {
            error(ex, 404, "notFound", "File not found: " + id);
            return;
        }
        byte[] data = Files.readAllBytes(content(account, id).toPath());
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        int first = 0;
        int last = data.length - 1;
        if (range.matches() && Long.parseLong(range.group(1)) < data.length) {
            first = Integer.parseInt(range.group(1));
            if (!range.group(2).isEmpty()) {
                last = (int) Math.min(last, Long.parseLong(range.group(2)));
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
        }
        ex.sendResponseHeaders(ex.getResponseHeaders().containsKey("Content-Range") ? 206 : 200, last - first + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, first, last - first + 1);
        }
    }

    private long used(String account) throws IOException {
        long used = 0;
        for (JsonElement file : load(account).asMap().values()) {
            used += content(account, file.getAsJsonObject().get("id").getAsString()).length();
        }
        return used;
    }

    private static long capacity() {
        return Long.getLong("stub.google.drive.capacity", 15_000_000_000L);
    }

    private JsonObject load(String account) throws IOException {
        File index = new File(new File(dir, account), "files.json");
        return index.isFile() ? JsonParser.parseString(Files.readString(index.toPath())).getAsJsonObject() : new JsonObject();
    }

    private void save(String account, JsonObject files) throws IOException {
        Files.writeString(new File(new File(dir, account), "files.json").toPath(), files.toString());
    }

    private File content(String account, String id) {
        File folder = new File(dir, account);
        folder.mkdirs();
        return new File(folder, id);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    /** The request's body, unzipped when the client sent it gzipped (as it does by default). */
    private static byte[] bytes(HttpExchange ex) throws IOException {
        boolean gzip = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"));
        return (gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()).readAllBytes();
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

    private static void error(HttpExchange ex, int code, String reason, String message) throws IOException {
        send(ex, code, "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"errors\":[{\"reason\":\""
                + reason + "\",\"message\":\"" + message + "\"}]}}");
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
