/*
 * Stand-in for the open-API sign-in service, written for the tests and the example game.
 * Accounts, tokens, verify codes and real-name data live in memory; every answer is computed
 * from the request and that state. Listens on 127.0.0.1 only.
 */
package com.belrevex.openapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenApiServer {
    public static final int PORT = 18931;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    private static final String CHANNEL = "belrevex";

    /** What getInitConfig.hl answers; tests change it between requests. */
    public final Map<String, Object> initConfig = new ConcurrentHashMap<>();
    /** Server clock in epoch millis for "stm" and ages; null means the real clock. */
    public volatile Long serverTime;

    private final int port;
    private HttpServer http;
    private ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10000001L;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    private static class Account {
        long uid;
        String passport, password, phone, udid, recoveryCode, realName, idCard;
        int identityType; // 0 none, 1 mainland ID, 2 oversea
    }

    /** A refused request: becomes {success:false, code, desc}. */
    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public OpenApiServer(int port) {
        this.port = port;
        initConfig.put("autoShowBindPhone", "false");
        initConfig.put("showRealNameAuthType", 1);
        initConfig.put("showRealNameAuthAfterLogin", 0);
        initConfig.put("showUpgradeAccountBeforePay", 0);
        initConfig.put("showRealNameAuthBeforePay", 0);
        initConfig.put("openForum", "false");
        initConfig.put("channels", "");
        initConfig.put("landscape", "true");
        initConfig.put("uitype", "normal");
        initConfig.put("showGiftIcon", 0);
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** The pending verify code for a phone, or null. */
    public synchronized String verifyCode(String phone) {
        return codes.get(phone);
    }

    /** Registers an account directly (test setup); an existing name gets the new password and phone. */
    public synchronized long addAccount(String passport, String password, String phone) {
        Account a = passport == null ? null : byName(passport);
        Account holder = phone == null ? null : byPhone(phone);
        if (holder != null && holder != a) throw new IllegalArgumentException("phone in use: " + phone);
        if (a == null) a = newAccount();
        a.passport = passport;
        a.password = password;
        a.phone = phone;
        return a.uid;
    }

    /** Stores a real-name identity as realNameAuth.hl would. */
    public synchronized void setIdentity(long uid, String name, String idCard) {
        Account a = accounts.get(uid);
        if (a == null || birthDate(idCard) == null) throw new IllegalArgumentException("no account or bad ID");
        a.realName = name;
        a.idCard = idCard;
        a.identityType = 1;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/agreement.html".equals(path)) {
                send(ex, 200, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>隐私协议</title></head><body><h1>隐私协议</h1>"
                        + "<p>本服务仅在本机保存测试账号数据。</p></body></html>");
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            JSONObject answer = new JSONObject();
            int status = 200;
            try {
                Object value;
                synchronized (this) {
                    value = dispatch(path, p, ex.getRequestHeaders().getFirst("udid"));
                }
                answer.put("success", true);
                answer.put("value", value);
            } catch (Fail f) {
                if ("NOT_FOUND".equals(f.code)) status = 404;
                answer.put("success", false);
                answer.put("code", f.code);
                answer.put("desc", f.getMessage());
            }
            send(ex, status, "application/json;charset=UTF-8", JSON.toJSONString(answer));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json;charset=UTF-8",
                    "{\"success\":false,\"code\":\"SERVER_ERROR\",\"desc\":\"服务器错误\"}");
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String path, Map<String, String> p, String udid) {
        switch (path) {
            case "/login/getInitConfig.hl":
                return new JSONObject(new LinkedHashMap<>(initConfig));
            case "/login/login.hl":
                return login(p);
            case "/login/trialLogin.hl": {
                if (udid == null || udid.isEmpty()) throw new Fail("PARAM_MISSING", "缺少设备标识");
                Account a = null;
                for (Account x : accounts.values()) if (udid.equals(x.udid)) a = x;
                if (a == null) {
                    a = newAccount();
                    a.udid = udid;
                    a.recoveryCode = digits(8);
                }
                return loginResponse(a, "recoveryCode", a.recoveryCode);
            }
            case "/login/quickRegister.hl": {
                Account a = newAccount();
                do a.passport = "q" + digits(7); while (byName(a.passport) != a);
                a.password = password8();
                return loginResponse(a, "quickRegisterAccount", a.passport, "quickRegisterPassword", a.password);
            }
            case "/login/registerByName.hl": {
                String name = need(p, "passport"), pwd = need(p, "password");
                if (byName(name) != null) throw new Fail("NAME_TAKEN", "账号已存在");
                Account a = newAccount();
                a.passport = name;
                a.password = pwd;
                return loginResponse(a);
            }
            case "/login/getRegisterPhoneCode.hl":
                return sendCode(need(p, "mobile"), true);
            case "/login/registerByPhone.hl": {
                String phone = need(p, "mobile"), pwd = need(p, "password");
                if (byPhone(phone) != null) throw new Fail("PHONE_TAKEN", "手机号已被使用");
                useCode(phone, p);
                Account a = newAccount();
                a.phone = phone;
                a.password = pwd;
                return loginResponse(a);
            }
            case "/login/bindAccount.hl": {
                Account a = session(p);
                String name = need(p, "account");
                Account holder = byName(name);
                if (holder != null && holder != a) throw new Fail("NAME_TAKEN", "账号已存在");
                a.passport = name;
                if (p.get("password") != null) a.password = p.get("password");
                return loginInfo(a);
            }
            case "/login/getBindPhoneCode.hl":
            case "/login/getAudioBindPhoneCode.hl":
            case "/login/getReplacePhoneCode.hl":
                session(p);
                return sendCode(need(p, "mobile"), true);
            case "/login/bindPhoneWithPassword.hl":
            case "/login/replacePhone.hl": {
                Account a = session(p);
                String phone = need(p, "phone");
                if (byPhone(phone) != null) throw new Fail("PHONE_TAKEN", "手机号已被使用");
                useCode(phone, p);
                a.phone = phone;
                if (path.endsWith("bindPhoneWithPassword.hl") && p.get("password") != null) a.password = p.get("password");
                return loginInfo(a);
            }
            case "/login/getFindPasswordCode.hl":
            case "/login/getAudioFindPasswordCode.hl":
                return sendCode(need(p, "mobile"), false);
            case "/login/findPassword2.hl": {
                String phone = need(p, "mobile"), pwd = need(p, "password");
                Account a = byPhone(phone);
                if (a == null) throw new Fail("NO_ACCOUNT", "该手机号未绑定账号");
                useCode(phone, p);
                a.password = pwd;
                return loginResponse(a);
            }
            case "/login/changePassword.hl": {
                Account a = session(p);
                String old = need(p, "oldPassword"), pwd = need(p, "password");
                if (!old.equals(a.password)) throw new Fail("PASSWORD_WRONG", "原密码错误");
                a.password = pwd;
                return loginInfo(a);
            }
            case "/login/realNameAndAge.hl": {
                Account a = session(p);
                JSONObject v = new JSONObject();
                v.put("realName", a.identityType == 0 ? 0 : 1);
                v.put("adult", adult(a) ? 1 : 0);
                v.put("age", age(a));
                v.put("identityType", a.identityType == 2 ? 2 : 1);
                v.put("identityCard", a.idCard);
                v.put("name", a.realName);
                return v;
            }
            case "/real_name/realNameAuth.hl": {
                Account a = session(p);
                String name = need(p, "name"), id = p.get("identity");
                boolean oversea = "true".equalsIgnoreCase(p.get("isOversea"));
                JSONObject v = new JSONObject();
                if (!oversea && birthDate(id) == null) {
                    v.put("authenticationType", 0);
                    return v;
                }
                a.realName = name;
                a.idCard = id;
                a.identityType = oversea ? 2 : 1;
                v.put("authenticationType", 1);
                v.put("adult", adult(a) ? 1 : 0);
                v.put("age", age(a));
                return v;
            }
            default:
                throw new Fail("NOT_FOUND", "接口不存在: " + path);
        }
    }

    // ---- rules ----

    private Object login(Map<String, String> p) {
        String passport = need(p, "passport"), pwd = need(p, "password");
        Account a = byName(passport);
        if (a == null) a = byPhone(passport);
        if (a == null && passport.matches("\\d{1,18}")) a = accounts.get(Long.parseLong(passport));
        if (a == null) throw new Fail("NO_ACCOUNT", "账号不存在");
        String expected = "recovery".equals(p.get("mode")) ? a.recoveryCode : a.password;
        if (!pwd.equals(expected)) throw new Fail("PASSWORD_WRONG", "账号或密码错误");
        return loginResponse(a);
    }

    /** The logged-in account, when accessToken belongs to uid. */
    private Account session(Map<String, String> p) {
        Long owner = tokens.get(p.get("accessToken"));
        if (owner == null || !owner.toString().equals(p.get("uid"))) throw new Fail("TOKEN_INVALID", "登录已失效，请重新登录");
        return accounts.get(owner);
    }

    private Object sendCode(String phone, boolean mustBeFree) {
        Account holder = byPhone(phone);
        if (mustBeFree && holder != null) throw new Fail("PHONE_TAKEN", "手机号已被使用");
        if (!mustBeFree && holder == null) throw new Fail("NO_ACCOUNT", "该手机号未绑定账号");
        codes.put(phone, digits(6));
        return null;
    }

    private void useCode(String phone, Map<String, String> p) {
        String code = p.get("code");
        if (code == null || !code.equals(codes.get(phone))) throw new Fail("CODE_WRONG", "验证码错误");
        codes.remove(phone);
    }

    /** Birth date of a valid 18-digit ID (check char and a real, past date), else null. */
    private LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return null;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * WEIGHTS[i];
        if (Character.toUpperCase(id.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) return null;
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                    Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
            return birth.isAfter(today()) ? null : birth;
        } catch (DateTimeException e) {
            return null;
        }
    }

    private int age(Account a) {
        LocalDate birth = a.identityType == 1 ? birthDate(a.idCard) : null;
        return birth == null ? 0 : Period.between(birth, today()).getYears();
    }

    private boolean adult(Account a) {
        return a.identityType == 2 || (a.identityType == 1 && age(a) >= 18);
    }

    private long now() {
        Long t = serverTime;
        return t == null ? System.currentTimeMillis() : t;
    }

    private LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // ---- accounts and answers ----

    private Account newAccount() {
        Account a = new Account();
        a.uid = nextUid++;
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) if (name.equals(a.passport)) return a;
        return null;
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
        return null;
    }

    private JSONObject loginInfo(Account a) {
        JSONObject o = new JSONObject();
        o.put("uid", a.uid);
        o.put("channel", CHANNEL);
        o.put("channelUid", "" + a.uid);
        o.put("udid", a.udid);
        o.put("passport", a.passport);
        o.put("phone", a.phone);
        o.put("email", null);
        return o;
    }

    /** LOGIN RESPONSE with a fresh token; extra holds more extendInfo key/value pairs. */
    private JSONObject loginResponse(Account a, String... extra) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.uid);
        JSONObject r = new JSONObject();
        r.put("uid", a.uid);
        r.put("accessToken", token);
        r.put("channel", CHANNEL);
        r.put("channelUid", "" + a.uid);
        r.put("nickName", a.passport != null ? a.passport : a.phone != null ? a.phone : "游客" + a.uid);
        r.put("adult", adult(a));
        r.put("realNameAuth", a.identityType != 0);
        r.put("identityCard", a.idCard);
        r.put("realName", a.realName);
        r.put("age", age(a));
        r.put("bindPhone", a.phone != null);
        r.put("bindEmail", false);
        JSONObject ext = new JSONObject();
        ext.put("stm", now());
        ext.put("logininfo", loginInfo(a).toJSONString());
        for (int i = 0; i + 1 < extra.length; i += 2) ext.put(extra[i], extra[i + 1]);
        r.put("extendInfo", ext);
        return r;
    }

    // ---- helpers ----

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail("PARAM_MISSING", "缺少参数: " + key);
        return v;
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private String password8() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
