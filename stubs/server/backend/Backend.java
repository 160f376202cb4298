// Working replacement of the app's PHP backend (every api/*.php of servers/API.java and the upload/ folders): an in-memory HTTP server for tests and local runs.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers base + "api/<name>.php" (form fields from a POST body or the query) and serves base +
 * "upload/<folder>/<name>". All data is kept in memory; uploaded files go to a temp directory.
 * API work runs under one lock. Lists page newest first, PER_PAGE rows a page; a page with no rows
 * answers result "0" with total and perpage. Ids are decimal strings from one counter.
 */
public class Backend {

    static final int PER_PAGE = 10;

    /** Upload endpoint -> folder under upload/ (the folders of CURL.java). */
    static final Map<String, String> UPLOAD_FOLDERS = new HashMap<>();
    static {
        UPLOAD_FOLDERS.put("user_upload_avatar", "user_avatar");
        UPLOAD_FOLDERS.put("user_upload_cover", "user_cover");
        UPLOAD_FOLDERS.put("share_upload", "user_share");
        UPLOAD_FOLDERS.put("message_upload_photo", "message_photo");
        UPLOAD_FOLDERS.put("message_upload_audio", "message_audio");
    }

    /** The published release, a setting of this server: code 0 (none) never prompts the app to update. */
    static String release(String key, String none) { return System.getProperty("backend.appVersion" + key, none); }

    static class User { String id, account, password, name, cover, avatar, gcmId = "", email, gender, bDate, bMonth, bYear, language, address, lat = "", lon = ""; }
    static class Share { String id, type, userId, key, text, url, threadId, title, body, time, lat, lon; int comments; final Set<String> thanks = new HashSet<>(); }
    static class Comment { String shareId, userId, text, time; }
    static class Follow { String from, to; }
    static class Note { String id, userId, text, time; }
    static class AskAns { String id, asker, answerer, question, answer = "", timeAsk, timeAnswer = ""; }
    static class Message { String id, from, to, type, text, url, time; boolean read; final Set<String> hiddenFor = new HashSet<>(); }
    static class Notice { String id, to, actor, type, typeId, title, body, time; boolean read; }
    static class App { String id, type, pkg, avatar, name, info, time; int views; }

    private final List<User> users = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<AskAns> askAns = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<App> apps = new ArrayList<>();
    /** "idA-idB" (ordered) -> msgListId of that conversation. */
    private final Map<String, String> conversations = new HashMap<>();
    private int lastId;

    private final HttpServer server;
    private final ExecutorService pool;
    private final File root;
    /** Makes stored file names unique across runs (the app caches audio by file name). */
    private final String runTag = Long.toString(System.currentTimeMillis(), 36);
    /** Base URL of the request being answered, as the client addressed it. */
    private String base;

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Backend(int port) throws IOException {
        root = Files.createTempDirectory("backend").toFile();
        seedApps();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        delete(root);
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend at http://127.0.0.1:" + backend.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int api = path.lastIndexOf("/api/");
            if (api >= 0 && path.endsWith(".php")) {
                String name = path.substring(api + 5, path.length() - 4);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                JSONObject answer;
                synchronized (this) {
                    base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, api + 1);
                    answer = UPLOAD_FOLDERS.containsKey(name) ? upload(UPLOAD_FOLDERS.get(name), type, body)
                            : api(name, params(ex.getRequestURI().getRawQuery(), type, body));
                }
                if (answer == null) send(ex, 404, "application/json; charset=utf-8", fail("Unknown endpoint").toString().getBytes("UTF-8"));
                else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
            } else if (path.contains("/upload/")) {
                serveFile(ex, path.substring(path.indexOf("/upload/") + 1));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String query, String contentType, byte[] body) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        decode(query, p);
        if (contentType == null || !contentType.startsWith("multipart/")) decode(new String(body, "ISO-8859-1"), p);
        return p;
    }

    private static void decode(String form, Map<String, String> p) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
    }

    /** GET of a stored file; "Range: bytes=from-[to]" gives a partial answer (resumed downloads). */
    private void serveFile(HttpExchange ex, String relative) throws IOException {
        File file = new File(root, relative).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            from = Long.parseLong(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            OutputStream out = ex.getResponseBody();
            byte[] chunk = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
                if (n < 0) break;
                out.write(chunk, 0, n);
                left -= n;
            }
        }
    }

    /** Stores the first file part of a multipart/form-data body as upload/<folder>/<unique name>. */
    private JSONObject upload(String folder, String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return fail("No file");
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, "ISO-8859-1");
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int dataStart = text.indexOf("\r\n\r\n", at);
            int next = dataStart < 0 ? -1 : text.indexOf("\r\n" + boundary, dataStart);
            if (next < 0) break;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(at, dataStart));
            if (m.find()) {
                String original = new String(m.group(1).getBytes("ISO-8859-1"), "UTF-8");
                original = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1);
                String name = runTag + "_" + id() + "_" + (original.isEmpty() ? "file" : original.replaceAll("[^A-Za-z0-9._-]", "_"));
                File file = new File(root, "upload/" + folder + "/" + name);
                file.getParentFile().mkdirs();
                try (OutputStream out = Files.newOutputStream(file.toPath())) {
                    out.write(body, dataStart + 4, next - dataStart - 4);
                }
                return put(ok(), "url", base + "upload/" + folder + "/" + name, "fileName", name);
            }
            at = next + 2;
        }
        return fail("No file");
    }

    // ---------------------------------------------------------------- API

    private JSONObject api(String name, Map<String, String> p) {
        User me = byAccount(v(p, "userAccount"));
        if (me != null && !me.password.equals(v(p, "userPassword"))) me = null;
        String type = v(p, "type");
        switch (name) {

            // ---- accounts
            case "user_check":
                return byAccount(v(p, "userAccount")) == null ? ok() : fail("Account already exists");
            case "user_signup": {
                if (byAccount(v(p, "userAccount")) != null) return fail("Account already exists");
                User u = new User();
                u.id = id();
                u.account = v(p, "userAccount");
                u.password = v(p, "userPassword");
                u.language = v(p, "userLanguage");
                editProfile(u, p);
                setLocation(u, p);
                users.add(u);
                return put(ok(), "userId", u.id);
            }
            case "user_signin": {
                User u = byAccount(v(p, "userAccount"));
                if (v(p, "userAccount").isEmpty() || v(p, "userPassword").isEmpty())
                    return put(new JSONObject(), "result", "-2", "message", "Account and password are required");
                if (u == null) return put(new JSONObject(), "result", "-1", "message", "Account not found");
                if (me == null) return fail("Wrong password");
                setLocation(me, p);
                me.gcmId = v(p, "userGCMId");
                int newMsg = 0, newNtf = 0;
                for (Message m : messages) if (m.to.equals(me.id) && !m.read && !m.hiddenFor.contains(me.id)) newMsg++;
                for (Notice n : notices) if (n.to.equals(me.id) && !n.read) newNtf++;
                return put(ok(), "user", profile(me), "totalNewMsg", newMsg, "totalNewNtf", newNtf,
                        "appVersionCode", release("Code", "0"), "appVersionName", release("Name", ""), "appVersionInfo", release("Info", ""));
            }
            case "user_signout":
                if (me != null) me.gcmId = "";
                return ok();
            case "user_update_info":
                if (me == null) return denied();
                editProfile(me, p);
                return ok();
            case "user_change_language":
                if (me == null) return denied();
                me.language = v(p, "userLanguage");
                return ok();
            case "user_change_password":
                if (me == null) return denied();
                me.password = v(p, "userPasswordNew");
                return ok();
            case "user_get_data": {
                if (me == null) return denied();
                User u = v(p, "userId").isEmpty() ? me : byId(v(p, "userId"));
                if (u == null) return fail("User not found");
                return put(ok(), "user", profile(u), "totalFollowers", followers(u.id).size(), "totalFollowing", following(u.id).size());
            }

            // ---- people
            case "user_get": {
                if (me == null) return deniedList("users");
                if (type.equals("following") || type.equals("followers"))
                    return page("users", type.equals("following") ? following(me.id) : followers(me.id), p, u -> userRow(u, null));
                final User viewer = me;
                final String keyword = v(p, "keyword").toLowerCase(Locale.ROOT);
                final double[] here = location(me.lat, me.lon);
                Predicate<User> filter =
                        type.equals("suggest") ? u -> true
                        : type.equals("male") ? u -> u.gender.equals("1")
                        : type.equals("female") ? u -> u.gender.equals("2")
                        : type.equals("search") ? u -> !keyword.isEmpty() && (u.name.toLowerCase(Locale.ROOT).contains(keyword) || u.account.toLowerCase(Locale.ROOT).contains(keyword))
                        : type.equals("nearby") ? u -> here != null && location(u.lat, u.lon) != null
                        : u -> false;
                List<User> list = newest(users, u -> u != viewer && filter.test(u));
                if (!type.equals("nearby")) return page("users", list, p, u -> userRow(u, null));
                list.sort(Comparator.comparingDouble(u -> km(here, location(u.lat, u.lon))));
                return page("users", list, p, u -> userRow(u, here));
            }
            case "user_get_page_friend":
            case "follow_get_followers":
            case "follow_get_following": {
                if (me == null) return deniedList("users");
                String owner = v(p, "userId").isEmpty() ? me.id : v(p, "userId");
                String which = name.startsWith("follow_get_") ? name.substring(11) : type;
                List<User> list = which.equals("following") ? following(owner) : which.equals("followers") ? followers(owner) : new ArrayList<User>();
                return page("users", list, p, u -> userRow(u, null));
            }
            case "user_get_page_info": {
                if (me == null) return denied();
                User u = byId(v(p, "userId"));
                if (u == null) return fail("User not found");
                int count = newest(shares, s -> s.userId.equals(u.id)).size();
                JSONArray infos = new JSONArray();
                for (String line : new String[]{"Name: " + u.name, "Account: " + u.account,
                        "Gender: " + (u.gender.equals("1") ? "Male" : u.gender.equals("2") ? "Female" : u.gender),
                        "Birthday: " + u.bDate + "/" + u.bMonth + "/" + u.bYear, "Address: " + u.address,
                        "Followers: " + followers(u.id).size(), "Following: " + following(u.id).size(), "Shares: " + count})
                    infos.put(put(new JSONObject(), "info", line));
                return put(ok(), "infos", infos);
            }
            case "user_get_page_home": {
                if (me == null) return put(deniedList("shares"), "follow", "0");
                String owner = v(p, "userId"), viewer = me.id;
                List<Share> list = newest(shares, s -> s.userId.equals(owner) && (type.equals("all") || s.type.equals(type)));
                return put(page("shares", list, p, s -> shareRow(s, viewer, "")), "follow", isFollowing(viewer, owner) ? "1" : "0");
            }

            // ---- follow
            case "follow_insert": {
                if (me == null) return denied();
                User target = byId(v(p, "followRequestId"));
                if (target == null || target == me) return fail("Cannot follow this user");
                if (!isFollowing(me.id, target.id)) {
                    Follow f = new Follow();
                    f.from = me.id;
                    f.to = target.id;
                    follows.add(f);
                    notify(target.id, me, "follow", me.id, "started following you");
                }
                return ok();
            }
            case "follow_delete": {
                if (me == null) return denied();
                String from = me.id, to = v(p, "followRequestId");
                follows.removeIf(f -> f.from.equals(from) && f.to.equals(to));
                return ok();
            }

            // ---- shares, comments, thanks
            case "share_insert": {
                if (me == null) return denied();
                Share s = new Share();
                s.id = id();
                s.type = v(p, "shareType");
                s.userId = me.id;
                s.key = v(p, "shareKey");
                s.text = v(p, "shareText");
                s.url = v(p, "shareURL");
                s.threadId = s.type.equals("thread") ? id() : "";
                s.title = v(p, "threadTitle");
                s.body = v(p, "threadBody");
                s.time = now();
                s.lat = me.lat;
                s.lon = me.lon;
                shares.add(s);
                return put(ok(), "shareId", s.id);
            }
            case "share_get": {
                String viewer = v(p, "userId");
                User u = byId(viewer);
                String keyword = v(p, "keyword").toLowerCase(Locale.ROOT);
                double[] here = u == null ? null : location(u.lat, u.lon);
                Predicate<Share> filter =
                        type.equals("suggest") ? s -> true
                        : type.equals("following") ? s -> s.userId.equals(viewer) || isFollowing(viewer, s.userId)
                        : type.equals("my") ? s -> s.userId.equals(viewer)
                        : type.equals("search") ? s -> !keyword.isEmpty() && (s.text + "\n" + s.title + "\n" + s.body).toLowerCase(Locale.ROOT).contains(keyword)
                        : type.equals("nearby") ? s -> here != null && location(s.lat, s.lon) != null
                        : s -> false;
                List<Share> list = newest(shares, filter);
                if (!type.equals("nearby")) return page("shares", list, p, s -> shareRow(s, viewer, ""));
                list.sort(Comparator.comparingDouble(s -> km(here, location(s.lat, s.lon))));
                return page("shares", list, p, s -> shareRow(s, viewer, distance(km(here, location(s.lat, s.lon)))));
            }
            case "share_get_one": {
                if (me == null) return denied();
                Share s = share(v(p, "shareId"));
                return s == null ? fail("Share not found") : put(shareRow(s, me.id, ""), "result", "1");
            }
            case "comment_get": {
                String shareId = v(p, "commentTypeId");
                JSONArray list = new JSONArray();
                for (Comment c : comments)
                    if (c.shareId.equals(shareId)) list.put(put(userFields(byId(c.userId)), "commentText", c.text, "commentTime", c.time));
                return put(ok(), "comments", list, "total", list.length());
            }
            case "comment_insert": {
                if (me == null) return denied();
                Share s = share(v(p, "commentTypeId"));
                if (s == null) return fail("Share not found");
                Comment c = new Comment();
                c.shareId = s.id;
                c.userId = me.id;
                c.text = v(p, "commentText");
                c.time = now();
                comments.add(c);
                s.comments++;
                notify(s.userId, me, "comment_share", s.id, "commented on your post");
                return ok();
            }
            case "thank_insert": {
                if (me == null) return denied();
                Share s = share(v(p, "thankTypeId"));
                if (s == null) return fail("Share not found");
                if (s.thanks.add(me.id)) notify(s.userId, me, "thank_share", s.id, "thanked your post");
                return ok();
            }

            // ---- notes
            case "note_insert": {
                if (me == null) return denied();
                Note n = new Note();
                n.id = id();
                n.userId = me.id;
                n.text = v(p, "noteText");
                n.time = now();
                notes.add(n);
                return put(ok(), "noteId", n.id);
            }
            case "note_get": {
                if (me == null) return deniedList("notes");
                String viewer = me.id;
                return page("notes", newest(notes, n -> n.userId.equals(viewer)), p,
                        n -> put(userFields(byId(n.userId)), "noteId", n.id, "noteText", n.text, "noteTime", n.time));
            }

            // ---- ask and answer
            case "askans_insert": {
                if (me == null) return denied();
                User target = byId(v(p, "userId"));
                if (target == null) return fail("User not found");
                AskAns a = new AskAns();
                a.id = id();
                a.asker = me.id;
                a.answerer = target.id;
                a.question = v(p, "aaQuestion");
                a.timeAsk = now();
                askAns.add(a);
                notify(target.id, me, "aa_ask", a.id, "asked you a question");
                return put(ok(), "aaId", a.id);
            }
            case "askans_update": {
                if (me == null) return denied();
                AskAns a = askAns(v(p, "aaId"));
                if (a == null || !a.answerer.equals(me.id)) return fail("Question not found");
                a.answer = v(p, "aaAnswer");
                a.timeAnswer = now();
                notify(a.asker, me, "aa_ans", a.id, "answered your question");
                return ok();
            }
            case "askans_get": {
                if (me == null) return deniedList("askans");
                String owner = v(p, "userId");
                return page("askans", newest(askAns, a -> a.answerer.equals(owner)), p, this::askAnsRow);
            }
            case "askans_get_one": {
                if (me == null) return denied();
                AskAns a = askAns(v(p, "aaId"));
                return a == null ? fail("Question not found") : put(askAnsRow(a), "result", "1");
            }

            // ---- messages
            case "message_insert": {
                if (me == null) return denied();
                User to = byId(v(p, "messageToUserId"));
                if (to == null) return fail("User not found");
                Message m = new Message();
                m.id = id();
                m.from = me.id;
                m.to = to.id;
                m.type = v(p, "messageType");
                m.text = v(p, "messageText");
                m.url = v(p, "messageURL");
                m.time = now();
                messages.add(m);
                return put(ok(), "msgListId", conversation(m.from, m.to));
            }
            case "message_get": {
                if (me == null) return denied();
                String partner = v(p, "messageToUserId");
                boolean onlyNew = v(p, "messageRead").equals("new");
                JSONArray list = new JSONArray();
                for (Message m : messages) {
                    if (m.hiddenFor.contains(me.id)) continue;
                    boolean in = m.from.equals(partner) && m.to.equals(me.id), out = m.from.equals(me.id) && m.to.equals(partner);
                    if (onlyNew ? in && !m.read : in || out)
                        list.put(put(userFields(byId(m.from)), "messageType", m.type, "messageText", m.text, "messageURL", m.url, "messageSentTime", m.time));
                    if (in) m.read = true;
                }
                return put(ok(), "messages", list);
            }
            case "messagelist_get": {
                if (me == null) return deniedList("messages_lists");
                String viewer = me.id;
                Map<String, Message> last = new HashMap<>();
                Set<String> unread = new HashSet<>();
                for (Message m : messages) {
                    if (m.hiddenFor.contains(viewer) || !(m.from.equals(viewer) || m.to.equals(viewer))) continue;
                    String partner = m.from.equals(viewer) ? m.to : m.from;
                    last.put(partner, m);
                    if (m.to.equals(viewer) && !m.read) unread.add(partner);
                }
                List<String> partners = new ArrayList<>();
                for (String partner : last.keySet()) if (!type.equals("new") || unread.contains(partner)) partners.add(partner);
                partners.sort(Comparator.comparingInt((String partner) -> Integer.parseInt(last.get(partner).id)).reversed());
                return page("messages_lists", partners, p, partner -> {
                    Message m = last.get(partner);
                    return put(userFields(byId(partner)), "msgListId", conversation(viewer, partner), "msgListMsgType", m.type,
                            "msgListMsgBody", m.text, "msgListMsgTime", m.time, "msgListMsgStatus", unread.contains(partner) ? "0" : "1");
                });
            }
            case "messagelist_delete": {
                if (me == null) return denied();
                String listId = v(p, "msgListId");
                for (Message m : messages)
                    if ((m.from.equals(me.id) || m.to.equals(me.id)) && conversation(m.from, m.to).equals(listId)) m.hiddenFor.add(me.id);
                return ok();
            }

            // ---- notifications
            case "notification_get": {
                if (me == null) return deniedList("notifications");
                String viewer = me.id;
                // The status is answered as stored, then the rows sent are marked read.
                return page("notifications", newest(notices, n -> n.to.equals(viewer)), p, n -> {
                    JSONObject row = put(userFields(byId(n.actor)), "notificationId", n.id, "notificationType", n.type,
                            "notificationTypeId", n.typeId, "notificationTitle", n.title, "notificationBody", n.body,
                            "notificationURL", "", "notificationTime", n.time, "notificationStatus", n.read ? "1" : "0");
                    n.read = true;
                    return row;
                });
            }
            case "notification_delete": {
                if (me == null) return denied();
                String viewer = me.id, id = v(p, "notificationId");
                notices.removeIf(n -> n.id.equals(id) && n.to.equals(viewer));
                return ok();
            }

            // ---- apps and games
            case "app_get": {
                if (me == null) return deniedList("apps");
                return page("apps", newest(apps, a -> a.type.equals(type)), p,
                        a -> put(new JSONObject(), "appId", a.id, "appPackage", a.pkg, "appAvatar", base + a.avatar, "appName", a.name,
                                "appInfo", a.info, "appCountView", a.views, "appTimeLast", a.time));
            }
            case "app_update":
                for (App a : apps)
                    if (a.id.equals(v(p, "appId"))) {
                        a.views++;
                        a.time = now();
                        return ok();
                    }
                return fail("App not found");

            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private String id() {
        return Integer.toString(++lastId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String v(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** Puts key/value pairs; values other than JSON objects and arrays go in as strings. */
    private static JSONObject put(JSONObject o, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                o.put((String) keyValues[i], value instanceof JSONObject || value instanceof JSONArray ? value : String.valueOf(value));
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() {
        return put(new JSONObject(), "result", "1");
    }

    private static JSONObject fail(String message) {
        return put(new JSONObject(), "result", "0", "message", message);
    }

    private static JSONObject denied() {
        return fail("Wrong account or password");
    }

    private JSONObject deniedList(String key) {
        return put(page(key, Collections.emptyList(), Collections.<String, String>emptyMap(), x -> null), "message", "Wrong account or password");
    }

    /** One page of rows: result "1" if the page has rows, else "0"; always total and perpage. */
    private <T> JSONObject page(String key, List<T> rows, Map<String, String> p, Function<T, JSONObject> row) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(v(p, "page").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(rows.size(), page * PER_PAGE); i++) list.put(row.apply(rows.get(i)));
        return put(new JSONObject(), "result", list.length() > 0 ? "1" : "0", "total", rows.size(), "perpage", PER_PAGE, key, list);
    }

    /** Rows matching filter, newest (last added) first. */
    private static <T> List<T> newest(List<T> rows, Predicate<T> filter) {
        List<T> list = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) if (filter.test(rows.get(i))) list.add(rows.get(i));
        return list;
    }

    private User byAccount(String account) {
        for (User u : users) if (!account.isEmpty() && u.account.equalsIgnoreCase(account)) return u;
        return null;
    }

    private User byId(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    private Share share(String id) {
        for (Share s : shares) if (s.id.equals(id)) return s;
        return null;
    }

    private AskAns askAns(String id) {
        for (AskAns a : askAns) if (a.id.equals(id)) return a;
        return null;
    }

    private boolean isFollowing(String from, String to) {
        for (Follow f : follows) if (f.from.equals(from) && f.to.equals(to)) return true;
        return false;
    }

    /** Users that id follows, latest follow first. */
    private List<User> following(String id) {
        List<User> list = new ArrayList<>();
        for (Follow f : newest(follows, f -> f.from.equals(id))) list.add(byId(f.to));
        return list;
    }

    private List<User> followers(String id) {
        List<User> list = new ArrayList<>();
        for (Follow f : newest(follows, f -> f.to.equals(id))) list.add(byId(f.from));
        return list;
    }

    private String conversation(String a, String b) {
        return conversations.computeIfAbsent(a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a, k -> id());
    }

    /** A notification for user "to" about something actor did, unless actor is that user. */
    private void notify(String to, User actor, String type, String typeId, String body) {
        if (to.equals(actor.id)) return;
        Notice n = new Notice();
        n.id = id();
        n.to = to;
        n.actor = actor.id;
        n.type = type;
        n.typeId = typeId;
        n.title = actor.name;
        n.body = body;
        n.time = now();
        notices.add(n);
    }

    /** Profile fields sent by sign-up and update; an empty cover or avatar keeps the stored one. */
    private static void editProfile(User u, Map<String, String> p) {
        u.name = v(p, "userName");
        if (u.cover == null || !v(p, "userCover").isEmpty()) u.cover = v(p, "userCover");
        if (u.avatar == null || !v(p, "userAvatar").isEmpty()) u.avatar = v(p, "userAvatar");
        u.email = v(p, "userEmail");
        u.gender = v(p, "userGender");
        u.bDate = v(p, "userBirthdayDate");
        u.bMonth = v(p, "userBirthdayMonth");
        u.bYear = v(p, "userBirthdayYear");
        u.address = v(p, "userAddress");
    }

    /** Keeps the last known location: "0.0"/"" (no fix) does not overwrite it. */
    private static void setLocation(User u, Map<String, String> p) {
        if (location(v(p, "userLatitude"), v(p, "userLongitude")) == null) return;
        u.lat = v(p, "userLatitude");
        u.lon = v(p, "userLongitude");
    }

    private static double[] location(String lat, String lon) {
        try {
            double a = Double.parseDouble(lat), b = Double.parseDouble(lon);
            return a == 0 && b == 0 ? null : new double[]{a, b};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
    }

    private static JSONObject userFields(User u) {
        return put(new JSONObject(), "userId", u.id, "userAccount", u.account, "userName", u.name, "userCover", u.cover, "userAvatar", u.avatar);
    }

    /** The "user" object of the sign-in answer. */
    private static JSONObject profile(User u) {
        return put(userFields(u), "userGCMId", u.gcmId, "userEmail", u.email, "userGender", u.gender, "userBirthdayDate", u.bDate,
                "userBirthdayMonth", u.bMonth, "userBirthdayYear", u.bYear, "userLanguage", u.language, "userAddress", u.address);
    }

    /** A people-list row; "here" gives the distance text of the nearby list. */
    private static JSONObject userRow(User u, double[] here) {
        return put(userFields(u), "userGender", u.gender, "userDistance", here == null ? "" : distance(km(here, location(u.lat, u.lon))));
    }

    private JSONObject shareRow(Share s, String viewerId, String distance) {
        return put(userFields(byId(s.userId)), "shareId", s.id, "shareType", s.type, "shareText", s.text, "shareURL", s.url,
                "shareCountThank", s.thanks.size(), "shareCountComment", s.comments, "shareThanked", s.thanks.contains(viewerId) ? "1" : "0",
                "shareTime", s.time, "shareDistance", distance, "threadId", s.threadId, "threadTitle", s.title, "threadBody", s.body);
    }

    /** A question with the asker's user fields. */
    private JSONObject askAnsRow(AskAns a) {
        return put(userFields(byId(a.asker)), "aaId", a.id, "aaQuestion", a.question, "aaAnswer", a.answer,
                "aaTimeAsk", a.timeAsk, "aaTimeAnswer", a.timeAnswer);
    }

    /** The catalogue a real server would hold: a few apps and games, each with a solid-colour icon. */
    private void seedApps() throws IOException {
        String[][] rows = {
                {"app", "com.example.pocketnotes", "Pocket Notes", "Quick notes and checklists", "f9a825"},
                {"app", "com.example.skycast", "SkyCast Weather", "Forecasts for your city", "1e88e5"},
                {"app", "com.example.tinyframe", "Tiny Frame", "Put your photos in frames", "8e24aa"},
                {"game", "com.example.blockdrop", "Block Drop", "Fit the falling blocks", "e53935"},
                {"game", "com.example.wordhunt", "Word Hunt", "Find hidden words", "43a047"},
                {"game", "com.example.starrunner", "Star Runner", "Run and jump through space", "3949ab"}};
        for (String[] r : rows) {
            App a = new App();
            a.id = id();
            a.type = r[0];
            a.pkg = r[1];
            a.name = r[2];
            a.info = r[3];
            a.time = now();
            a.avatar = "upload/app_icon/" + a.pkg + ".png";
            BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) icon.setRGB(x, y, Integer.parseInt(r[4], 16));
            File file = new File(root, a.avatar);
            file.getParentFile().mkdirs();
            ImageIO.write(icon, "png", file);
            apps.add(a);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
