package com.oblarex.aishufa.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblarex.aishufa.request.ReqUserLogin;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.requestNet.DesCallBack;
import com.oblarex.aishufa.server.BackEnds;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The server stand-in ({@link BackEnds}, stubs/server) for tests: one per JVM, on a free port.
 * <ul>
 * <li>{@link #start()} before the app's Api class is first used (e.g. in @BeforeClass): starts the
 * server once and sets the system properties aishufa.server and aishufa.upload (the avatar upload
 * host), which Api reads.</li>
 * <li>{@link #signedInUser()}: a new phone registered as RegisterActivity does it and signed in as
 * LoginActivity does it. Hand it to the app with
 * {@code SPUtils.getInstance(ctx).putCode(u.authToken, u.userId, u.authCode)} and
 * {@code App.getInstance().setUser(u.aiUser)}, as {@code Screens.signIn()} does.</li>
 * <li>{@link #registerPassport}: a passport account only; the writing service answers "1003" for
 * it until it is registered there too.</li>
 * <li>{@link #codeSentTo}: the SMS code the server last sent to a phone (the app never shows it).</li>
 * <li>{@link #studentOf}: a teacher's student with three homeworks.</li>
 * <li>{@link #idleUntil}: runs the main looper, where replies reach the app, until a condition
 * holds; fails after 30 s (a slow machine).</li>
 * <li>{@link Answer}: a DesCallBack and BaseResponse that keeps what it is handed, and whether
 * that was on the main thread; {@code await()} idles until it has an answer.</li>
 * </ul>
 */
public final class StandInServer {
    /** The writing-service password LoginActivity and RegisterActivity send. */
    public static final String SERVICE_PASSWORD = "YOUR_SERVICE_PASSWORD";
    private static final String CODES = "aishufa.standin.codes";

    public static class User {
        public String phone;
        public String password;
        public String userId;
        public String authToken;
        public String authCode;
        public ReqUserLogin.UserBean aiUser;
    }

    public static class Answer<T> implements DesCallBack<T>, BaseResponse<T> {
        public T value;
        public Throwable error;
        public boolean requestFailed;
        public boolean onMainThread;

        @Override
        public void success(T any) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            value = any;
        }

        @Override
        public void failed(Throwable e) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        @Override
        public void onResponse(BaseRequest<?, ?> request, T data) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            value = data;
        }

        @Override
        public void onResponseError(BaseRequest<?, ?> request) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            requestFailed = true;
        }

        /** Returns the value, null after an error. */
        public T await() {
            idleUntil(() -> value != null || error != null || requestFailed);
            return value;
        }
    }

    private StandInServer() {
    }

    /** Returns the server's address. */
    @SuppressWarnings("unchecked")
    public static String start() {
        // Kept in the system properties, as a JDK type, so that every Robolectric class loader
        // finds the same server.
        Properties p = System.getProperties();
        synchronized (p) {
            if (!p.containsKey(CODES)) {
                try {
                    BackEnds server = BackEnds.start(0);
                    p.setProperty("aishufa.server", "http://localhost:" + server.port() + "/");
                    p.setProperty("aishufa.upload", "localhost:" + server.port());
                    p.put(CODES, (Function<String, String>) server::codeSentTo);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return p.getProperty("aishufa.server");
    }

    @SuppressWarnings("unchecked")
    public static String codeSentTo(String phone) {
        start();
        return ((Function<String, String>) System.getProperties().get(CODES)).apply(phone);
    }

    public static String newPhone() {
        return String.format("139%08d", ThreadLocalRandom.current().nextInt(100000000));
    }

    /** Returns the passport user id. */
    public static String registerPassport(String phone, String password) {
        post("sms/send", form("mobile", phone, "type", "1"));
        JsonObject reply = post("passport/reg", form("type", "1", "mobile", phone, "code", codeSentTo(phone), "pwd", password, "sign", ""));
        return reply.getAsJsonObject("data").get("user_id").getAsString();
    }

    public static User signedInUser() {
        User u = new User();
        u.phone = newPhone();
        u.password = "secret1";
        u.userId = registerPassport(u.phone, u.password);
        JsonObject session = post("passport/login", form("mobile", u.phone, "password", u.password, "sign", "")).getAsJsonObject("data");
        u.authToken = session.get("auth_token").getAsString();
        u.authCode = session.get("auth_code").getAsString();
        JsonObject ai = new JsonObject();
        ai.addProperty("user_name", "书法用户");
        ai.addProperty("user_phone", u.phone);
        ai.addProperty("password", SERVICE_PASSWORD);
        ai.addProperty("gk_user_id", u.userId);
        post("shufa/ReqUserRegister", ai.toString());
        u.aiUser = new Gson().fromJson(post("shufa/ReqUserLogin", ai.toString()).get("user_info"), ReqUserLogin.UserBean.class);
        return u;
    }

    /**
     * A new signed-in user who binds the teacher and writes a stroke in each unit of the stand-in's
     * pages: three homeworks for the teacher to mark.
     */
    public static User studentOf(User teacher) {
        User u = signedInUser();
        int id = u.aiUser.user_id;
        post("shufa/ReqTeacherSet", "{\"user_id\":" + id + ",\"teacher_user_id\":" + teacher.aiUser.user_id + "}");
        for (String cell : new String[]{"7001_8001", "7002_8011", "7003_8021"})
            post("shufa/ReqStrokeUpload", "{\"user_id\":" + id + ",\"hwrlist\":[{\"hwrScoreID\":\"" + id + "_" + cell + "_"
                    + System.currentTimeMillis() + "\",\"dots\":[\"12.35,14.71,300\",\"14.71,14.71,300\",\"17.06,14.71,300\"]}]}");
        return u;
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 30 s");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String form(String... pairs) {
        StringBuilder b = new StringBuilder();
        for (int n = 0; n < pairs.length; n += 2)
            b.append(n == 0 ? "" : "&").append(pairs[n]).append('=').append(URLEncoder.encode(pairs[n + 1], StandardCharsets.UTF_8));
        return b.toString();
    }

    /** Posts a form, or JSON when the body starts with "{". */
    private static JsonObject post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
