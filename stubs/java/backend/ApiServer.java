/*
 * Stand-in for the app's backend HTTP API (https://api.meetapp.example/api/...), which can't be had
 * here. A small working replacement on a loopback port: it answers every path that
 * com.ixlefen.meeting.api.ApiClient posts to, with {"result_code", "result_msg", "result_data"}
 * replies in the shapes ApiClient.parseResult reads, computed from state kept in memory while it
 * runs (users, passwords, points, cash, notes, moments, comments, talks, calls, rooms, uploads).
 * It also answers notice/getNotices (com.selnedor.ui.NoticeDialogFragment) and serves the
 * uploaded files back under /files/, the terms documents under /asset/doc/, and the call screens'
 * room server under /room/. New users
 * also get their account on the XMPP server (XmppAccounts). The endpoints and the result codes
 * are in Backend.
 *
 * Use: ApiServer s = ApiServer.start(0); ApiClient.API_HOST = s.apiHost(); ApiClient.API_URL = s.apiUrl(); ... s.stop();
 * Standalone: java -cp <classes>:<project class path> backend.ApiServer [port]   (default 8080)
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public final class ApiServer {
    private static final int MAX_BODY = 32 * 1024 * 1024;
    /** The documents the terms screens load, as asset/doc/<name>_<language>.html, with their titles. */
    private static final Map<String, String> DOCS = new HashMap<>();
    /** The languages the app asks for them in (its strings lang and server_lang). */
    private static final List<String> DOC_LANGUAGES = Arrays.asList("english");

    static {
        DOCS.put("usage_agreement", "Usage agreement");
        DOCS.put("privacy_policy", "Privacy policy");
        DOCS.put("locationservice_agreement", "Location service agreement");
        DOCS.put("operator_access_right_100", "Operator access rights");
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final XmppAccounts xmpp = new XmppAccounts();
    private final Backend backend;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend = new Backend("http://127.0.0.1:" + http.getAddress().getPort() + "/", xmpp);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("backend API server can't listen on port " + port, e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] API ready at " + server.apiUrl() + " (host " + server.apiHost() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for ApiClient.API_HOST, e.g. http://127.0.0.1:8080/ */
    public String apiHost() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The value for ApiClient.API_URL, e.g. http://127.0.0.1:8080/api/ */
    public String apiUrl() {
        return apiHost() + "api/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        xmpp.shutdown();
    }

    /** The last email verification code made for this address (also printed to stdout), or null. */
    public String lastEmailCode(String email) {
        return backend.lastEmailCode(email);
    }

    /** Sets a user's point and cash balances (recorded in the user's history). */
    public void setBalance(int uid, int point, int cash) {
        backend.setBalance(uid, point, cash);
    }

    /** Sets one app_setting value (costs and rules that the login reply carries), e.g. "point_note". */
    public void setSetting(String key, int value) {
        synchronized (backend) {
            backend.settings.put(key, value);
        }
    }

    /** Adds an announcement: kind "popup" (announce/getPopupList), "announce" or "qna". Returns its id. */
    public int addAnnouncement(String kind, String title, String desc, String imageUrl) {
        return backend.addPost(kind, title, desc, imageUrl, "");
    }

    /** Adds a notice for notice/getNotices; imageUrl is relative, as NoticeDialogFragment expects. */
    public int addNotice(boolean auto, String imageUrl, String text, String linkUrl) {
        return backend.addPost(auto ? "notice_auto" : "notice_manual", "", text, imageUrl, linkUrl);
    }

    /** Apps below latest get an update offer from setting/getUpdateInfo; below minimum a forced one. */
    public void setUpdateInfo(int latestVersionCode, int minimumVersionCode, String message) {
        setUpdateInfo(latestVersionCode, minimumVersionCode, 0, message);
    }

    /** As above, and apps below refused may not be used at all (force_update 2). */
    public void setUpdateInfo(int latestVersionCode, int minimumVersionCode, int refusedVersionCode, String message) {
        synchronized (backend) {
            backend.latestVersionCode = latestVersionCode;
            backend.minimumVersionCode = minimumVersionCode;
            backend.refusedVersionCode = refusedVersionCode;
            backend.updateMessage = message;
        }
    }

    /** What was posted of one kind ("support", "report", ...), oldest first: uid, to_uid, title, desc, image_url and the extras. */
    public List<Map<String, String>> posts(String kind) {
        return backend.posts(kind);
    }

    /** The push token the user's device last registered, or null. */
    public String pushToken(int uid) {
        return backend.pushToken(uid);
    }

    /** Waits until the queued XMPP account creations have been tried. */
    public boolean awaitXmppAccounts(long timeoutMillis) {
        return xmpp.await(timeoutMillis);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                Backend.StoredFile f = backend.file(path.substring("/files/".length()));
                if (f == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, f.contentType, f.data);
                }
                return;
            }
            if (path.startsWith("/asset/doc/") && ex.getRequestMethod().equals("GET")) {
                byte[] doc = document(path.substring("/asset/doc/".length()));
                send(ex, doc == null ? 404 : 200, "text/html; charset=utf-8",
                        doc == null ? "not found".getBytes(StandardCharsets.UTF_8) : doc);
                return;
            }
            String[] room = path.split("/", 4); // "", "room", action, room name: Backend.callRoom
            if (room.length == 4 && room[1].equals("room")) {
                Map<String, String> q = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                JSONObject reply = backend.callRoom(room[2], room[3], q.getOrDefault("client", ""));
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            List<Backend.StoredFile> files = new ArrayList<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readBody(ex.getRequestBody());
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            String apiPath = path.substring("/api/".length());
            JSONObject reply = backend.dispatch(apiPath, new Backend.Req(params, files, headers));
            int code = reply.optInt("result_code");
            if (code != 0) System.out.println("[backend] " + apiPath + " -> " + code + " " + reply.optString("result_msg"));
            send(ex, code == Backend.E_NOT_FOUND ? 404 : 200, "application/json; charset=utf-8",
                    reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A short page for <name>_<language>.html that says which document it is, or null for another file. */
    private static byte[] document(String file) {
        int cut = file.lastIndexOf('_');
        if (cut < 0 || !file.endsWith(".html")) return null;
        String title = DOCS.get(file.substring(0, cut));
        String language = file.substring(cut + 1, file.length() - ".html".length());
        if (title == null || !DOC_LANGUAGES.contains(language)) return null;
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>The " + title.toLowerCase(Locale.ROOT)
                + " of the meeting app (" + language + "), as the API replacement serves it.</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw new IOException("request body over " + MAX_BODY + " bytes");
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart request without a boundary");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Text parts become params; parts with a filename (files[]) become uploaded files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            List<Backend.StoredFile> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersStart = start + 2; // skip CRLF after the delimiter
            int split = indexOf(body, headerEnd, headersStart);
            if (split < 0 || split > next) break;
            String head = new String(body, headersStart, split - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2)); // drop CRLF
            String name = null, filename = null, type = "application/octet-stream";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (filename != null) {
                if ("application/octet-stream".equals(type)) type = guessType(filename);
                files.add(new Backend.StoredFile(filename, type, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static String guessType(String filename) {
        String f = filename.toLowerCase(Locale.ROOT);
        if (f.endsWith(".jpg") || f.endsWith(".jpeg")) return "image/jpeg";
        if (f.endsWith(".png")) return "image/png";
        if (f.endsWith(".gif")) return "image/gif";
        if (f.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }
}
