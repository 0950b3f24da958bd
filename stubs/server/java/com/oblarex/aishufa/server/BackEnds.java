/*
 * Stand-in for the app's two back ends, which can't be had here: the passport/content service
 * behind ApiService/ApiServiceV2 (replies {status, code, msg, data}; status 200 carries data, 503
 * means the session has ended) and the writing/scoring service behind the request.* classes (each
 * POSTs JSON to /shufa/<request class name>; replies carry return_code "success" or a code with
 * return_msg). It is also the avatar upload host, in Qiniu's form upload (upload()).
 * One JDK HttpServer keeps all state in memory; content comes from data.json and the
 * pages and placeholder media it serves from files/, both in the directory named by the system
 * property server.dir (default stubs/server). Port: system property server.port (default 8080).
 * Run from the project root (Gson is the only library it needs):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/server/java/com/oblarex/aishufa/server/BackEnds.java
 */
package com.oblarex.aishufa.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackEnds {
    private static final Gson GSON = new Gson();

    /** A refused call: a passport error (status, msg) or a writing-service error (code, msg). */
    private static class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private record Reply(int status, String type, byte[] body, String location) {
    }

    private final Path dir;
    private final JsonObject data;
    private final Random random = new Random();
    private HttpServer http;
    private int nextId = 1;

    // passport: users by id ({id, mobile, password, real_name, nick_name, avatar, device_id, cards}),
    // SMS codes sent by phone, sessions (auth_token -> user id), upload tokens, feedback
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Set<String> uptokens = new HashSet<>();
    private final List<JsonObject> advice = new ArrayList<>();
    // writing service: users by user_id; written words by hwrScoreID ({user, time, strokes, score},
    // time: when the word was begun, the id's last part);
    // model strokes set for a range; uploaded files by path
    private final Map<Integer, JsonObject> aiUsers = new LinkedHashMap<>();
    private final Map<String, JsonObject> writing = new LinkedHashMap<>();
    private final Map<Integer, JsonArray> templates = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    // homework: each unit a student has written, by "userId_formDefId" ({comment_id, status, user_id, ...})
    private final Map<String, JsonObject> homework = new LinkedHashMap<>();
    // indexes of data.json: range id -> {page, unit, range}; section id -> {book, lesson, section}
    private final Map<Integer, JsonObject[]> ranges = new HashMap<>();
    private final Map<Integer, JsonObject[]> sections = new HashMap<>();

    public BackEnds(Path dir) throws IOException {
        this.dir = dir;
        data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("pages"))
            for (JsonElement u : p.getAsJsonObject().getAsJsonArray("form_def_list"))
                for (JsonElement r : u.getAsJsonObject().getAsJsonArray("form_range_list"))
                    ranges.put(i(r, "form_range_id"), new JsonObject[]{p.getAsJsonObject(), u.getAsJsonObject(), r.getAsJsonObject()});
        for (JsonElement b : data.getAsJsonArray("books"))
            for (JsonElement l : b.getAsJsonObject().getAsJsonArray("lessons"))
                for (JsonElement s : l.getAsJsonObject().getAsJsonArray("section"))
                    sections.put(i(s, "id"), new JsonObject[]{b.getAsJsonObject(), l.getAsJsonObject(), s.getAsJsonObject()});
    }

    public static void main(String[] args) throws IOException {
        BackEnds server = start(Integer.getInteger("server.port", 8080));
        System.out.println("Server stand-in on port " + server.port());
    }

    /** Starts a server on the port (0: a free one), serving the files of server.dir. */
    public static BackEnds start(int port) throws IOException {
        BackEnds server = new BackEnds(Paths.get(System.getProperty("server.dir", "stubs/server")));
        server.http = HttpServer.create(new InetSocketAddress(port), 0);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to a phone, or null. */
    public synchronized String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String in = new String(raw, StandardCharsets.UTF_8);
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean json = type != null && type.startsWith("application/json");
            boolean upload = type != null && type.startsWith("multipart/form-data") && ex.getRequestURI().getPath().equals("/");
            if (!json && !upload) q.putAll(form(in));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("App ")) q.putIfAbsent("token", auth.substring(4));
            if (upload) ex.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString());
            reply = upload ? upload(parts(raw, type.substring(type.indexOf("boundary=") + 9)))
                    : answer(ex.getRequestURI().getPath().substring(1), q, json ? JsonParser.parseString(in).getAsJsonObject() : null,
                    "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
        if (reply.location != null) ex.getResponseHeaders().add("Location", reply.location);
        ex.getResponseHeaders().add("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply answer(String path, Map<String, String> q, JsonObject body, String base) throws IOException {
        String text;
        try {
            if (path.startsWith("shufa/")) {
                JsonObject r = shufa(path.substring(6), body);
                r.addProperty("return_code", "success");
                r.addProperty("return_msg", "");
                text = GSON.toJson(r);
            } else if (path.equals("loginfromapptoken")) {
                session(q.get("token"), q.get("userId"));
                return new Reply(302, "text/plain", new byte[0], q.get("url"));
            } else {
                JsonElement r = passport(path, q);
                if (r == null) return file(path);
                text = path.startsWith("paper/") || path.equals("tts/mp3") || path.equals("form/basePageInfo") ? GSON.toJson(r)
                        : GSON.toJson(obj("status", 200, "code", 0, "msg", "ok", "data", r));
            }
        } catch (Fail f) {
            text = f.code != null ? GSON.toJson(obj("return_code", f.code, "return_msg", f.getMessage()))
                    : GSON.toJson(obj("status", f.status, "code", 0, "msg", f.getMessage()));
        }
        return new Reply(200, "application/json; charset=utf-8", text.replace("{base}", base).getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Qiniu's form upload (multipart fields token, key, file) to the upload host, which the app
     * takes from the system property aishufa.upload: the token must be one that qiniu/token issued
     * and its policy's deadline not passed. Keeps the file under its key, served as media/<key>.
     */
    private synchronized Reply upload(Map<String, String> parts) {
        String token = parts.get("token"), key = parts.get("key");
        // Qiniu checks an upload token by recomputing its HMAC-SHA1 signature with the account's
        // secret key and enforces the policy's scope. This server does neither: it accepts only
        // token strings it issued itself through qiniu/token, and of the policy it reads only the
        // deadline.
        String error = token == null || !uptokens.contains(token) ? "bad token"
                : JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.substring(token.lastIndexOf(':') + 1)),
                StandardCharsets.UTF_8)).getAsJsonObject().get("deadline").getAsLong() < Instant.now().getEpochSecond() ? "expired token"
                : key == null || parts.get("file") == null ? "key and file are required" : null;
        if (error == null) uploads.put("media/" + key, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        // A successful Qiniu form upload answers by default with both the stored file's hash and
        // its key. This reply carries only the key.
        JsonObject r = error == null ? obj("key", key) : obj("error", error);
        return new Reply(error == null ? 200 : error.endsWith("token") ? 401 : 400, "application/json", GSON.toJson(r).getBytes(StandardCharsets.UTF_8), null);
    }

    /** The fields of a multipart/form-data body by name, each as ISO-8859-1 text (one char a byte). */
    private static Map<String, String> parts(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(end, 0)));
            if (end >= 0 && name.find()) parts.put(name.group(1), part.substring(end + 4, part.length() - 2));
        }
        return parts;
    }

    private Reply file(String path) throws IOException {
        byte[] bytes = uploads.get(path);
        Path f = dir.resolve("files").resolve(path).normalize();
        if (bytes == null && f.startsWith(dir.resolve("files")) && Files.isRegularFile(f)) bytes = Files.readAllBytes(f);
        if (bytes == null) return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".mp3") ? "audio/mpeg"
                : path.contains(".") && !path.endsWith(".html") ? "application/octet-stream" : "text/html; charset=utf-8";
        return new Reply(200, type, bytes, null);
    }

    // ---- the passport/content service -------------------------------------------------------

    private JsonElement passport(String path, Map<String, String> q) {
        String mobile = q.get("mobile");
        switch (path) {
            case "sms/send": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                return obj("result", obj("msg", "验证码已发送"));
            }
            case "sms/valid":
                useCode(mobile, q.get("code"));
                return new JsonObject();
            case "passport/reg": {
                useCode(mobile, q.get("code"));
                if (byMobile(mobile) != null) throw fail("该手机号已注册");
                JsonObject u = newUser(mobile, q.get("pwd"));
                return obj("user_id", s(u, "id"));
            }
            case "passport/login": {
                JsonObject u = byMobile(mobile);
                if (u == null || !s(u, "password").equals(q.get("password"))) throw fail("手机号或密码错误");
                return signIn(u);
            }
            case "login/device": {
                String device = q.get("device_id");
                if (device == null || device.isEmpty()) throw fail("缺少设备号");
                JsonObject u = users.values().stream().filter(x -> device.equals(s(x, "device_id"))).findFirst().orElse(null);
                if (u == null) {
                    u = newUser("", UUID.randomUUID().toString());
                    u.addProperty("device_id", device);
                    u.addProperty("partner_id", q.get("partner_id"));
                }
                return signIn(u);
            }
            case "passport/findPwd": {
                useCode(mobile, q.get("code"));
                JsonObject u = byMobile(mobile);
                if (u == null) throw fail("该手机号未注册");
                if (!q.get("password").equals(q.get("re_password"))) throw fail("两次输入的密码不一致");
                u.addProperty("password", q.get("password"));
                return new JsonObject();
            }
            case "user/baseDetail": {
                JsonObject u = session(q.get("token"), q.get("userId"));
                String avatar = s(u, "avatar");
                return obj("user", obj("id", i(u, "id"), "nick_name", s(u, "nick_name"), "real_name", s(u, "real_name"),
                        "mobile", s(u, "mobile"), "logo", avatar.isEmpty() ? "{base}img/course.png" : "{base}media/" + avatar));
            }
            case "user/update": {
                JsonObject u = session(q.get("token"), q.get("userId"));
                if (q.containsKey("realName")) u.addProperty("real_name", q.get("realName"));
                if (q.containsKey("avatar")) u.addProperty("avatar", q.get("avatar"));
                return new JsonObject();
            }
            case "user/bindMobile": {
                JsonObject u = session(q.get("token"), q.get("uid"));
                useCode(mobile, q.get("code"));
                if (byMobile(mobile) != null) throw fail("该手机号已被绑定");
                u.addProperty("mobile", mobile);
                return new JsonObject();
            }
            case "user/destroy": {
                useCode(mobile, q.get("code"));
                JsonObject u = byMobile(mobile);
                if (u == null) throw fail("该手机号未注册");
                users.remove(i(u, "id"));
                sessions.values().removeIf(id -> id == i(u, "id"));
                aiUsers.values().removeIf(a -> s(u, "id").equals(s(a, "gk_user_id")));
                return new JsonObject();
            }
            case "card/list":
                return obj("courseCard", session(q.get("token"), q.get("userId")).get("cards"));
            case "qiniu/token": {
                // Qiniu's form, accessKey:sign:policy, signed with this stand-in's own key pair
                String policy = Base64.getUrlEncoder().encodeToString(GSON.toJson(obj("scope", "avatar",
                        "deadline", Instant.now().getEpochSecond() + 3600)).getBytes(StandardCharsets.UTF_8));
                String token = "standin-ak:" + Base64.getUrlEncoder().encodeToString(hmacSha1("standin-sk", policy)) + ":" + policy;
                uptokens.add(token);
                return obj("uptoken", token);
            }
            case "advice/index":
                session(q.get("token"), q.get("userId"));
                advice.add(obj("userId", q.get("userId"), "content", q.get("content"), "images", q.get("images")));
                return new JsonObject();
            case "app/version":
                return data.get("version");
            case "pencil/connect":
                if (!contains(data.getAsJsonArray("pen_macs"), q.get("pen_mac"))) throw fail("该笔未授权");
                return new JsonObject();
            case "pencil/index": {
                JsonArray list = new JsonArray();
                for (JsonElement b : data.getAsJsonArray("books"))
                    list.add(obj("name", s(b, "name"), "tips", s(b, "alias"), "sum", b.getAsJsonObject().getAsJsonArray("lessons").size()));
                return obj("list", list);
            }
            case "pencil/course": {
                JsonArray list = new JsonArray();
                for (JsonElement b : data.getAsJsonArray("books"))
                    if (q.get("aipencil_theme").equals(s(b, "theme"))) list.add(obj("id", s(b, "id"), "name", s(b, "name"), "alias", s(b, "alias")));
                return obj("data", list);
            }
            case "pencil/courseDetail":
                for (JsonElement b : data.getAsJsonArray("books"))
                    if (s(b, "id").equals(q.get("id"))) return obj("lessons", b.getAsJsonObject().get("lessons"), "word_img_type", s(b, "word_img_type"));
                throw fail("没有找到该课本");
            case "video/play":
                return video(q.get("name"));
            case "lubo/juhe": {
                JsonArray list = new JsonArray();
                String wanted = "," + q.getOrDefault("list", "") + ",";
                for (JsonElement c : data.getAsJsonArray("courses"))
                    if (wanted.equals(",,") || wanted.contains("," + s(c, "id") + ","))
                        list.add(obj("course", obj("id", i(c, "id"), "name", s(c, "name"), "views", i(c, "views"), "title_pic", s(c, "title_pic"),
                                "type", s(c, "type"), "grade", s(c, "grade"))));
                return obj("list", list);
            }
            case "course/detail": {
                JsonObject c = course(q.get("courseId"));
                return obj("course", obj("id", i(c, "id"), "title_pic", s(c, "title_pic")), "lesson", c.get("lesson"));
            }
            case "course/videoUrl":
                for (JsonElement l : course(q.get("courseId")).getAsJsonArray("lesson"))
                    for (JsonElement ch : l.getAsJsonObject().getAsJsonArray("child"))
                        if (s(ch, "section_id").equals(q.get("sectionId")))
                            return obj("code", "200", "msg", "", "resource", obj("qiniuVideo", videos(s(ch, "video"))));
                return obj("code", "404", "msg", "该课节还没有视频");
            case "paper/info":
            case "paper/kaixin": {
                JsonObject page = find("pen_page_id", q.get("pageId"));
                return obj("sonp", page == null ? null : s(page, "sonp"));
            }
            case "form/basePageInfo": {
                JsonObject page = find("sonp", q.get("formSonp"));
                if (page == null) throw new Fail(0, "1006", "没有找到该页");
                JsonObject r = pageData(page, Integer.parseInt(q.get("userId")));
                r.addProperty("return_code", "success");
                return r;
            }
            case "tts/mp3":
                return obj("result", obj("audioUrl", "{base}media/tts.mp3"));
            default:
                return null;
        }
    }

    private JsonObject newUser(String mobile, String password) {
        int id = nextId++;
        JsonArray cards = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("cards"))
            cards.add(obj("name", s(c, "name"), "expiration_time", LocalDateTime.now().plusDays(i(c, "days")).format(TIME)));
        JsonObject u = obj("id", id, "mobile", mobile, "password", password, "real_name", "", "nick_name", "书法用户" + id,
                "avatar", "", "device_id", "", "cards", cards);
        users.put(id, u);
        return u;
    }

    private JsonObject signIn(JsonObject u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, i(u, "id"));
        return obj("code", "200", "auth_token", token, "user_id", i(u, "id"), "auth_code", UUID.randomUUID().toString());
    }

    /** The user of a live session, or status 503. */
    private JsonObject session(String token, String userId) {
        Integer id = sessions.get(token);
        if (id == null || !id.toString().equals(userId)) throw new Fail(503, null, "登录已失效，请重新登录");
        return users.get(id);
    }

    private void useCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) throw fail("验证码错误");
        codes.remove(mobile);
    }

    private JsonObject byMobile(String mobile) {
        return users.values().stream().filter(u -> !s(u, "mobile").isEmpty() && s(u, "mobile").equals(mobile)).findFirst().orElse(null);
    }

    private JsonObject course(String id) {
        for (JsonElement c : data.getAsJsonArray("courses"))
            if (s(c, "id").equals(id)) return c.getAsJsonObject();
        throw fail("没有找到该课程");
    }

    /** A word's videos and stroke data, by the word, a section id or a lesson's name. */
    private JsonObject video(String name) {
        JsonObject[] section = name != null && name.matches("\\d+") ? sections.get(Integer.parseInt(name)) : null;
        JsonObject word = data.getAsJsonObject("words").getAsJsonObject(section != null ? s(section[2], "name") : name);
        if (word == null) return obj("resource", new JsonObject());
        return obj("resource", obj("qiniuVideo", videos(s(word, "video"))),
                "bishunData", obj("data", obj("pinyin", word.get("pinyin"), "structure", s(word, "structure"), "bihua", i(word, "bihua"))));
    }

    /** The standard and high definition copies (here one file) of a video. */
    private static JsonArray videos(String src) {
        JsonArray list = new JsonArray();
        list.add(obj("src", src));
        list.add(obj("src", src));
        return list;
    }

    private JsonObject find(String key, String value) {
        for (JsonElement p : data.getAsJsonArray("pages"))
            if (s(p, key).equals(value)) return p.getAsJsonObject();
        return null;
    }

    // ---- the writing/scoring service -------------------------------------------------------

    private JsonObject shufa(String name, JsonObject p) {
        int userId = p.has("user_id") ? i(p, "user_id") : 0;
        JsonObject me = aiUsers.get(userId);
        switch (name) {
            case "ReqUserRegister": {
                if (aiByPhone(s(p, "user_phone")) != null) throw aiFail("1002", "该手机号已注册");
                int id = nextId++;
                aiUsers.put(id, obj("user_id", id, "token", "", "user_name", s(p, "user_name"), "user_phone", s(p, "user_phone"),
                        "photo_url", "", "teacher_id", 0, "teacher_name", "", "teacher_phone", "", "password", s(p, "password"),
                        "gk_user_id", s(p, "gk_user_id")));
                return new JsonObject();
            }
            case "ReqUserLogin": {
                JsonObject u = aiByPhone(s(p, "user_phone"));
                if (u == null) throw aiFail("1003", "用户不存在");
                if (!s(u, "password").equals(s(p, "password"))) throw aiFail("1001", "密码错误");
                u.addProperty("token", UUID.randomUUID().toString());
                u.addProperty("gk_user_id", s(p, "gk_user_id"));
                JsonObject info = u.deepCopy();
                info.remove("password");
                info.remove("gk_user_id");
                return obj("user_info", info);
            }
            case "ReqUserPwd": {
                // the account's password is the passport one (the app signs in here with a service password)
                JsonObject account = users.getOrDefault(i(user(me), "gk_user_id"), me);
                if (!s(account, "password").equals(s(p, "old_pwd"))) throw aiFail("1001", "原密码错误");
                account.addProperty("password", s(p, "new_pwd"));
                return new JsonObject();
            }
            case "ReqUserAvatar": {
                String path = "media/avatar/" + userId + "_" + System.currentTimeMillis() + ".png";
                uploads.put(path, Base64.getDecoder().decode(s(p, "photo")));
                user(me).addProperty("photo_url", "{base}" + path);
                return obj("photo_img", "{base}" + path);
            }
            case "ReqUserQuery": {
                JsonObject u = aiByPhone(s(p, "phone"));
                if (u == null) throw aiFail("1004", "没有找到该用户");
                return obj("user_info", obj("user_id", i(u, "user_id"), "user_name", s(u, "user_name"), "user_phone", s(u, "user_phone")));
            }
            case "ReqTeacherSet": {
                JsonObject t = aiUsers.get(i(p, "teacher_user_id"));
                if (t == null) throw aiFail("1004", "没有找到该老师");
                if (t == me) throw aiFail("1004", "不能绑定自己为老师");
                user(me).addProperty("teacher_id", i(t, "user_id"));
                me.addProperty("teacher_name", s(t, "user_name"));
                me.addProperty("teacher_phone", s(t, "user_phone"));
                return new JsonObject();
            }
            case "ReqUpdateMobile":
                if (aiByPhone(s(p, "phone")) != null) throw aiFail("1002", "该手机号已注册");
                user(me).addProperty("user_phone", s(p, "phone"));
                return new JsonObject();
            case "ReqMacCheck":
                if (!contains(data.getAsJsonArray("pen_macs"), s(p, "mac"))) throw aiFail("1005", "该笔未授权");
                return new JsonObject();
            case "ReqPageInfo": {
                JsonObject page = i(p, "form_base_page_id") > 0 ? find("form_base_page_id", s(p, "form_base_page_id"))
                        : find("sonp", s(p, "section") + "_" + s(p, "owner") + "_" + s(p, "book") + "_" + s(p, "page"));
                if (page == null) throw aiFail("1006", "没有找到该页");
                if (written(userId, LocalDate.now()) >= i(data, "daily_limit")) throw aiFail("1052", "今天已经练了很多字了，休息一下吧");
                return pageData(page, userId);
            }
            case "ReqPageType": {
                JsonObject page = find("sonp", s(p, "sonp"));
                if (page == null) throw aiFail("1006", "没有找到该页");
                return obj("bookType", i(page, "bookType"));
            }
            case "ReqFormPageInfo":
            case "ReqPage1Word": {
                JsonObject[] sec = sections.get(Integer.parseInt(s(p, "sectionId")));
                if (sec == null || !s(sec[1], "course_id").equals(s(p, "courseId"))) throw aiFail("1007", "没有找到这个字");
                if (name.equals("ReqFormPageInfo")) return new JsonObject();
                JsonArray records = new JsonArray();
                for (Map.Entry<String, JsonObject> e : writing.entrySet()) {
                    String[] id = e.getKey().split("_");
                    if (i(e.getValue(), "user") != userId || id.length < 5 || !id[3].equals(s(sec[2], "id"))) continue;
                    JsonObject r = ranges.get(Integer.parseInt(id[2]))[2];
                    JsonObject score = e.getValue().getAsJsonObject("score");
                    records.add(obj("hwrScoreID", e.getKey(), "Base_COORDINATE", e.getValue().get("strokes"), "FORM_RANGE_ID", i(r, "form_range_id"),
                            "UNIT_X0", f(r, "unit_x0"), "UNIT_X1", f(r, "unit_x1"), "UNIT_Y0", f(r, "unit_y0"), "UNIT_Y1", f(r, "unit_y1"),
                            "STAR", score == null ? 0 : i(score, "star")));
                }
                return obj("wordID", i(sec[2], "id"), "recordList", records);
            }
            case "ReqDelete1word":
                writing.entrySet().removeIf(e -> i(e.getValue(), "user") == userId && e.getKey().split("_").length > 4
                        && e.getKey().split("_")[3].equals(s(p, "wordid")));
                return new JsonObject();
            case "ReqStrokeUpload":
                for (JsonElement h : p.getAsJsonArray("hwrlist")) {
                    String[] id = s(h, "hwrScoreID").split("_");
                    if (id.length < 4 || !id[2].matches("\\d+") || !ranges.containsKey(Integer.parseInt(id[2]))) continue;
                    long begun = id[id.length - 1].matches("\\d+") ? Long.parseLong(id[id.length - 1]) : System.currentTimeMillis();
                    writing.computeIfAbsent(s(h, "hwrScoreID"), k -> obj("user", userId, "time", begun, "strokes", new JsonArray()))
                            .getAsJsonArray("strokes").add(h.getAsJsonObject().get("dots"));
                }
                return new JsonObject();
            case "ReqStrokeScore1": {
                JsonObject e = writing.get(s(p, "hwrScoreID"));
                if (e == null) return obj("level", i(p, "level"), "count_fraction", -1, "star", 0);
                return score(s(p, "hwrScoreID"), e, i(p, "level"));
            }
            case "ReqStrokeScore2": {
                JsonObject[] at = ranges.get(i(p, "form_range_id"));
                if (at == null) throw aiFail("1006", "没有找到该格");
                JsonArray list = new JsonArray();
                for (JsonElement r : at[1].getAsJsonArray("form_range_list")) {
                    String hwr = latest(userId, i(r, "form_range_id"));
                    if (hwr == null) continue;
                    JsonObject s = score(hwr, writing.get(hwr), i(p, "level"));
                    s.addProperty("form_range_id", i(r, "form_range_id"));
                    list.add(s);
                }
                return obj("form_range_info_list", list);
            }
            case "ReqStrokeClear":
                writing.entrySet().removeIf(e -> i(e.getValue(), "user") == userId && e.getKey().split("_")[1].equals(s(p, "form_def_id")));
                return new JsonObject();
            case "ReqTemplateSet": {
                String hwr = latest(userId, i(p, "form_range_id"));
                if (hwr == null) throw aiFail("1008", "这个格子还没有书写");
                templates.put(i(p, "form_range_id"), writing.get(hwr).getAsJsonArray("strokes"));
                return new JsonObject();
            }
            case "ReqTemplateList": {
                JsonArray all = new JsonArray();
                for (JsonElement page : data.getAsJsonArray("pages")) {
                    List<String> without = new ArrayList<>();
                    int with = 0;
                    for (JsonElement u : page.getAsJsonObject().getAsJsonArray("form_def_list"))
                        for (JsonElement r : u.getAsJsonObject().getAsJsonArray("form_range_list"))
                            if (i(r, "range_type") == 2) {
                                if (templates.containsKey(i(r, "form_range_id")) || data.getAsJsonObject("words").has(s(r, "word"))) with++;
                                else without.add(s(r, "form_range_id"));
                            }
                    if (s(p, "form_name").isEmpty() || s(page, "form_name").contains(s(p, "form_name")))
                        all.add(obj("form_name", s(page, "form_name"), "model_not_def", String.join(",", without),
                                "model_not_null_count", with, "model_is_null_count", without.size()));
                }
                return obj("form_info_list", slice(all, i(p, "page"), i(p, "page_size")), "page_info", obj("count", all.size()));
            }
            case "ReqHomeworkList": {
                JsonArray all = new JsonArray();
                for (JsonObject c : homework()) {
                    JsonObject student = aiUsers.get(i(c, "user_id"));
                    boolean listed = i(p, "type") == 1
                            ? !s(c, "status").equals("1") && student != null && i(student, "teacher_id") == i(user(me), "user_id")
                            : i(c, "user_id") == userId;
                    if (!listed || !s(p, "status").isEmpty() && !s(p, "status").equals(s(c, "status"))) continue;
                    JsonObject page = find("form_base_page_id", s(c, "form_base_page_id"));
                    all.add(obj("comment_id", i(c, "comment_id"), "unit_nick", s(unit(page, i(c, "form_def_id")), "unit_nick"),
                            "form_base_id", i(page, "form_base_id"), "form_name", s(page, "form_name"), "form_pdf_img_path", s(page, "form_pdf_img_path")));
                }
                return obj("form_comment_list", slice(all, i(p, "page"), i(p, "page_size")), "page_info", obj("count", all.size()));
            }
            case "ReqHomeworkInfo": {
                JsonObject c = comment(i(p, "comment_id"), userId);
                JsonObject page = pageData(find("form_base_page_id", s(c, "form_base_page_id")), i(c, "user_id"));
                JsonObject info = c.deepCopy();
                JsonObject student = aiUsers.get(i(c, "user_id"));
                info.addProperty("user_phone", student == null ? "" : s(student, "user_phone"));
                return obj("form_comment_info", info, "form_page_info", page.get("form_page_info"),
                        "form_def_info", unit(page, i(c, "form_def_id")));
            }
            case "ReqStudentGrade": {
                JsonObject c = comment(i(p, "comment_id"), userId);
                if (i(c, "user_id") != userId || !s(c, "status").equals("3")) throw aiFail("1010", "这份作业还不能评分");
                c.addProperty("status", "4");
                c.addProperty("score_fraction", i(p, "stars"));
                return new JsonObject();
            }
            case "ReqTeacherMark": {
                JsonObject c = comment(i(p, "comment_id"), userId);
                if (i(c, "user_id") == userId || !s(c, "status").equals("2")) throw aiFail("1010", "这份作业不能批改");
                String path = "media/mark/" + s(c, "comment_id") + "_" + System.currentTimeMillis() + ".mp4";
                if (p.has("audio")) uploads.put(path, Base64.getDecoder().decode(s(p, "audio")));
                c.addProperty("status", "3");
                c.addProperty("comment_fraction", i(p, "stars"));
                c.addProperty("seconds", i(p, "seconds"));
                c.addProperty("remark", s(p, "remark"));
                c.addProperty("comment_audio", p.has("audio") ? "{base}" + path : "");
                return new JsonObject();
            }
            case "ReqookTypeList":
                return obj("list", data.get("book_types"));
            case "ReqExerciseRecord":
                return obj("list", records(userId, i(p, "bookType"), i(p, "page"), i(p, "pagesize")));
            case "ReqHwrReport": {
                Set<LocalDate> days = new HashSet<>();
                int total = 0;
                for (JsonObject e : writing.values())
                    if (i(e, "user") == userId) {
                        days.add(day(e));
                        total++;
                    }
                return obj("totalDayNum", days.size(), "totalWordNum", total, "todayWordNum", written(userId, LocalDate.now()));
            }
            default:
                throw aiFail("404", "没有这个接口");
        }
    }

    private JsonObject aiByPhone(String phone) {
        return aiUsers.values().stream().filter(u -> s(u, "user_phone").equals(phone)).findFirst().orElse(null);
    }

    private static JsonObject user(JsonObject u) {
        if (u == null) throw aiFail("1003", "用户不存在");
        return u;
    }

    /** A homework, seen by its student or the student's teacher. */
    private JsonObject comment(int id, int userId) {
        for (JsonObject c : homework()) {
            JsonObject student = aiUsers.get(i(c, "user_id"));
            if (i(c, "comment_id") == id && (i(c, "user_id") == userId || userId != 0 && student != null && i(student, "teacher_id") == userId))
                return c;
        }
        throw aiFail("1009", "没有找到该作业");
    }

    /** The homework: each unit a student has written is one; it is sent (status "2") once the student has a teacher. */
    private Collection<JsonObject> homework() {
        for (Map.Entry<String, JsonObject> e : writing.entrySet()) {
            JsonObject[] at = ranges.get(Integer.parseInt(e.getKey().split("_")[2]));
            int user = i(e.getValue(), "user");
            JsonObject c = homework.computeIfAbsent(user + "_" + i(at[1], "form_def_id"), k -> obj("comment_id", nextId++, "status", "1",
                    "user_id", user, "form_base_page_id", i(at[0], "form_base_page_id"), "form_def_id", i(at[1], "form_def_id"),
                    "comment_fraction", 0, "score_fraction", 0, "comment_audio", ""));
            if (s(c, "status").equals("1") && aiUsers.containsKey(user) && i(aiUsers.get(user), "teacher_id") != 0) c.addProperty("status", "2");
        }
        return homework.values();
    }

    private static JsonObject unit(JsonObject page, int id) {
        for (JsonElement u : page.getAsJsonArray("form_def_list"))
            if (i(u, "form_def_id") == id) return u.getAsJsonObject();
        return new JsonObject();
    }

    /** The page as ReqPageInfo.Data, with each range's latest writing of this user and its score. */
    private JsonObject pageData(JsonObject page, int userId) {
        JsonArray units = page.getAsJsonArray("form_def_list").deepCopy();
        for (JsonElement u : units)
            for (JsonElement r : u.getAsJsonObject().getAsJsonArray("form_range_list")) {
                JsonObject range = r.getAsJsonObject();
                String hwr = latest(userId, i(range, "form_range_id"));
                JsonObject e = hwr == null ? null : writing.get(hwr);
                range.addProperty("hwrScoreID", hwr == null ? "" : hwr);
                range.add("coordinate_list", e == null ? new JsonArray() : e.get("strokes"));
                range.addProperty("coordinate", e == null ? "[]" : GSON.toJson(e.get("strokes")));
                range.addProperty("count_fraction", -1);
                if (e != null && e.has("score")) for (Map.Entry<String, JsonElement> s : e.getAsJsonObject("score").entrySet())
                    range.add(s.getKey(), s.getValue());
            }
        return obj("form_base_info", obj("form_base_id", i(page, "form_base_id"), "form_name", s(page, "form_name"),
                        "form_pdf_img_path", s(page, "form_pdf_img_path")),
                "form_page_info", obj("form_width", i(page, "form_width"), "form_height", i(page, "form_height"),
                        "page_width", f(page, "page_width"), "page_height", f(page, "page_height"), "form_pdf_img_path", s(page, "form_pdf_img_path")),
                "form_def_list", units);
    }

    /** The hwrScoreID this user last began writing in a range, or null. */
    private String latest(int userId, int rangeId) {
        String found = null;
        for (Map.Entry<String, JsonObject> e : writing.entrySet())
            if (i(e.getValue(), "user") == userId && e.getKey().split("_")[2].equals(String.valueOf(rangeId))) found = e.getKey();
        return found;
    }

    private int written(int userId, LocalDate day) {
        return (int) writing.values().stream().filter(e -> i(e, "user") == userId && day(e).equals(day)).count();
    }

    private static LocalDate day(JsonObject e) {
        return Instant.ofEpochMilli(e.get("time").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Scores written strokes against the model of the range's word (or the model set for the
     * range): stroke count and, stroke by stroke, how near its start and end lie to the model's,
     * both in the cell scaled to 0..100. Remembers the score with the writing.
     */
    private JsonObject score(String hwr, JsonObject e, int level) {
        String[] id = hwr.split("_");
        JsonObject range = ranges.get(Integer.parseInt(id[2]))[2];
        String word = id.length > 4 && sections.containsKey(Integer.parseInt(id[3])) ? s(sections.get(Integer.parseInt(id[3]))[2], "name") : s(range, "word");
        float[] cell = {f(range, "unit_x0"), f(range, "unit_y0"), f(range, "unit_x1"), f(range, "unit_y1")};
        JsonArray model = templates.get(i(range, "form_range_id"));
        if (model == null) {
            model = new JsonArray();
            JsonObject w = data.getAsJsonObject("words").getAsJsonObject(word);
            if (w != null) for (JsonElement stroke : w.getAsJsonArray("strokes")) {
                JsonArray onPage = new JsonArray();
                for (JsonElement pt : stroke.getAsJsonArray()) {
                    String[] xy = pt.getAsString().split(",");
                    onPage.add((cell[0] + Float.parseFloat(xy[0]) / 100 * (cell[2] - cell[0])) + "," + (cell[1] + Float.parseFloat(xy[1]) / 100 * (cell[3] - cell[1])));
                }
                model.add(onPage);
            }
        }
        JsonArray mine = e.getAsJsonArray("strokes");
        int n = model.size(), m = mine.size(), k = Math.min(n, m), fraction = -1, min = 0, minNumber = 0, star = 0;
        if (k > 0) {
            float sum = 0;
            min = 101;
            for (int s = 0; s < k; s++) {
                float[] a = ends(model.get(s).getAsJsonArray(), cell), b = ends(mine.get(s).getAsJsonArray(), cell);
                int one = Math.round(Math.max(0, 100 - (float) (Math.hypot(a[0] - b[0], a[1] - b[1]) + Math.hypot(a[2] - b[2], a[3] - b[3]))));
                sum += one;
                if (one < min) {
                    min = one;
                    minNumber = s + 1;
                }
            }
            fraction = Math.round(sum / Math.max(n, m));
            for (int t : new int[]{30, 60, 80}) if (fraction >= t + (level - 1) * 5) star++;
        }
        JsonObject score = obj("level", level, "count_fraction", fraction, "star", star, "min_fraction", min, "min_fraction_number", minNumber);
        e.add("score", score);
        String look = fraction < 30 ? "字形还要多练" : fraction < 60 ? "字形基本正确" : fraction < 80 ? "字形端正" : "字形优美";
        String weakest = minNumber > 0 ? "第" + minNumber + "笔最需要加强" : "还没有可比的笔画";
        JsonObject r = score.deepCopy();
        r.addProperty("coordinate", GSON.toJson(mine));
        r.add("coordinate_list", mine);
        r.add("model_coordinate_list", model);
        r.add("zm_msg", obj("message", "得分 <b>" + Math.max(fraction, 0) + "</b>"));
        r.add("bs_msg", obj("message", "笔画数 " + m + "/" + n));
        r.add("bh_msg", obj("message", weakest));
        r.add("zx_msg", obj("message", look));
        r.addProperty("tts", look + "，" + weakest);
        return r;
    }

    /** A stroke's first and last point, scaled to 0..100 in the cell. */
    private static float[] ends(JsonArray stroke, float[] cell) {
        float[] r = new float[4];
        for (int end = 0; end < 2; end++) {
            String[] xy = stroke.get(end == 0 ? 0 : stroke.size() - 1).getAsString().split(",");
            r[end * 2] = (Float.parseFloat(xy[0]) - cell[0]) * 100 / (cell[2] - cell[0]);
            r[end * 2 + 1] = (Float.parseFloat(xy[1]) - cell[1]) * 100 / (cell[3] - cell[1]);
        }
        return r;
    }

    /** This user's written words of a book type, grouped by day, newest day first, one page of days. */
    private JsonArray records(int userId, int bookType, int page, int size) {
        Map<LocalDate, JsonArray> days = new TreeMap<>(Comparator.reverseOrder());
        List<Map.Entry<String, JsonObject>> list = new ArrayList<>(writing.entrySet());
        list.sort(Comparator.comparingLong(e -> -e.getValue().get("time").getAsLong()));
        for (Map.Entry<String, JsonObject> e : list) {
            String[] id = e.getKey().split("_");
            JsonObject[] at = ranges.get(Integer.parseInt(id[2]));
            JsonObject[] sec = id.length > 4 ? sections.get(Integer.parseInt(id[3])) : null;
            if (i(e.getValue(), "user") != userId || i(at[0], "bookType") != bookType) continue;
            String[] sonp = s(at[0], "sonp").split("_");
            days.computeIfAbsent(day(e.getValue()), d -> new JsonArray()).add(obj(
                    "code_page_id", Integer.parseInt(sonp[1]) * 1000000 + Integer.parseInt(sonp[2]) * 1000 + Integer.parseInt(sonp[3]),
                    "createTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(e.getValue().get("time").getAsLong()), ZoneId.systemDefault()).format(TIME),
                    "form_base_page_id", i(at[0], "form_base_page_id"), "form_def_id", i(at[1], "form_def_id"),
                    "count", e.getValue().getAsJsonArray("strokes").size(),
                    "sectionID", sec == null ? null : s(sec[2], "id"), "courseID", sec == null ? null : s(sec[1], "course_id"),
                    "word", sec == null ? s(at[2], "word") : s(sec[2], "name"), "word_img", sec == null ? "" : s(sec[2], "word_img")));
        }
        JsonArray groups = new JsonArray();
        days.forEach((d, items) -> groups.add(obj("createTime", d.toString(), "list", items)));
        return slice(groups, page, size);
    }

    private static JsonArray slice(JsonArray all, int page, int size) {
        JsonArray r = new JsonArray();
        for (int n = Math.max(page - 1, 0) * size; n < all.size() && n < Math.max(page, 1) * size; n++) r.add(all.get(n));
        return r;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Fail fail(String msg) {
        return new Fail(400, null, msg);
    }

    private static Fail aiFail(String code, String msg) {
        return new Fail(0, code, msg);
    }

    private static byte[] hmacSha1(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < pairs.length; n += 2)
            o.add((String) pairs[n], pairs[n + 1] instanceof JsonElement ? (JsonElement) pairs[n + 1] : GSON.toJsonTree(pairs[n + 1]));
        return o;
    }

    private static String s(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int i(JsonElement o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    private static float f(JsonElement o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Float.parseFloat(v);
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement v : list) if (v.getAsString().equalsIgnoreCase(String.valueOf(value))) return true;
        return false;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> q = new HashMap<>();
        if (text == null || text.isEmpty()) return q;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.merge(k, v, (a, b) -> a + "," + b);
        }
        return q;
    }
}
