package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accounts and profiles: the sign-in page, login and logout, contact info and its updates, the
 * user lookups, the university list and the version check.
 */
public class Accounts {
    static final String[] SUBJECTS = {"", "数学", "物理", "化学", "生物", "英语"};
    static final String[] GRADES = {"", "初一", "初二", "初三", "高一", "高二", "高三"};

    private final StandInServer server;
    private final Map<Integer, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> phones = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<Integer, String> tokens = new ConcurrentHashMap<>();
    private final Map<Integer, Set<Integer>> contacts = new ConcurrentHashMap<>();
    /** One-time sign-in codes: code -> {phone, password, roleid}. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** 10000 and 10001 are the app's system accounts (the guide messages come from 10000). */
    private int nextId = 10002;

    Accounts(StandInServer s) {
        server = s;
        profile(10000, 0).addProperty("name", "辅导小助手");
        s.http("/auth", this::signInPage);
        s.http("/univ", ex -> StandInServer.reply(ex, 200, "application/json; charset=utf-8", data("univ.json")));
        s.http("/version", ex -> StandInServer.reply(ex, 200, "application/json; charset=utf-8", data("version.json")));
        s.command("login", (c, req) -> login(c, req.get("code").getAsString()));
        s.command("logout", (c, req) -> {
            tokens.remove(StandInServer.signedIn(c));
            c.userid = 0;
            return null;
        });
        s.command("getContactInfo", (c, req) -> {
            JsonObject profile = profileFor(c.userid(), req.get("target_user_id").getAsInt());
            if (profile == null) {
                throw new StandInServer.Failure(3, "该用户不存在");
            }
            return profile;
        });
        s.command("getUserInfo", (c, req) -> {
            JsonObject user = user(req.get("target_user_id").getAsInt());
            if (user == null) {
                throw new StandInServer.Failure(3, "该用户不存在");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[] {"userid", "roleid", "name", "avatar_100"}) {
                info.add(key, user.get(key));
            }
            return info;
        });
        s.command("findUser", (c, req) -> {
            String keyword = req.get("keyword").getAsString().trim();
            Integer id = phones.get(keyword);
            if (id == null && keyword.matches("\\d{1,9}")) {
                id = Integer.valueOf(keyword);
            }
            JsonObject user = id == null ? null : user(id);
            if (user == null) {
                throw new StandInServer.Failure(3, "该用户不存在");
            }
            return user;
        });
        s.command("updateContactInfo", this::update);
        s.command("updateSubjects", (c, req) -> {
            JsonObject user = user(StandInServer.signedIn(c));
            JsonArray subjects = JsonParser.parseString(req.get("subjects").getAsString()).getAsJsonArray();
            user.add("subjects", subjects);
            user.add("subject", subjectNames(subjects));
            return profileFor(user.get("userid").getAsInt(), user.get("userid").getAsInt());
        });
    }

    /** A data file the server ships in stubs/server/data (run from the project's root). */
    static byte[] data(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/server/data", name));
    }

    public JsonObject user(int id) {
        return users.get(id);
    }

    public int findByPhone(String phone) {
        Integer id = phones.get(phone);
        return id == null ? 0 : id;
    }

    public String phoneOf(int id) {
        for (Map.Entry<String, Integer> e : phones.entrySet()) {
            if (e.getValue() == id) {
                return e.getKey();
            }
        }
        return null;
    }

    public boolean checkPassword(String phone, String password) {
        return password != null && checkPasswordMd5(phone, md5(password));
    }

    public void setPassword(String phone, String password) {
        passwords.put(phone, md5(password));
    }

    /** Passwords are kept as MD5 hex, the form the other-version password API sends. */
    public boolean checkPasswordMd5(String phone, String md5) {
        return md5 != null && md5.equals(passwords.get(phone));
    }

    public void setPasswordMd5(String phone, String md5) {
        passwords.put(phone, md5);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean tokenValid(int userid, String token) {
        return userid != 0 && token != null && token.equals(tokens.get(userid));
    }

    public Set<Integer> contacts(int id) {
        return contacts.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    public void follow(int id, int target) {
        if (contacts(id).add(target)) {
            JsonObject t = user(target);
            t.addProperty("followcnt", t.get("followcnt").getAsInt() + 1);
        }
    }

    public void unfollow(int id, int target) {
        if (contacts(id).remove(target)) {
            JsonObject t = user(target);
            t.addProperty("followcnt", t.get("followcnt").getAsInt() - 1);
        }
    }

    /** The target's profile as the viewer sees it: relationtype 1 when the viewer follows the target. */
    public JsonObject profileFor(int viewer, int target) {
        JsonObject user = user(target);
        if (user == null) {
            return null;
        }
        JsonObject profile = user.deepCopy();
        profile.remove("subjects");
        profile.addProperty("relationtype", contacts(viewer).contains(target) ? 1 : 0);
        Profiles.addCounts(server, profile);
        return profile;
    }

    private synchronized JsonObject create(String phone, String password, int roleid) {
        JsonObject u = profile(nextId++, roleid);
        phones.put(phone, u.get("userid").getAsInt());
        passwords.put(phone, md5(password));
        return u;
    }

    /** A new user's profile with its fields at their start values. */
    private JsonObject profile(int id, int roleid) {
        JsonObject u = new JsonObject();
        u.addProperty("userid", id);
        u.addProperty("roleid", roleid);
        u.addProperty("name", "用户" + id);
        u.addProperty("gradeid", 0);
        u.addProperty("grade", "");
        u.addProperty("sex", 1);
        u.addProperty("avatar_40", "");
        u.addProperty("avatar_100", "");
        u.addProperty("groupphoto", "");
        u.addProperty("infostate", 0);
        u.addProperty("gold", 0.0);
        u.addProperty("credit", 0.0);
        u.addProperty("followcnt", 0);
        u.addProperty("edulevel", 0);
        u.add("subject", new JsonObject());
        users.put(id, u);
        return u;
    }

    private JsonObject login(StandInServer.Client c, String code) throws StandInServer.Failure {
        String[] attempt = codes.remove(code);
        if (attempt == null) {
            throw new StandInServer.Failure(1, "登录已过期,请重新登录");
        }
        Integer id = phones.get(attempt[0]);
        JsonObject user;
        if (id == null) {
            user = create(attempt[0], attempt[1], Integer.parseInt(attempt[2]));
        } else if (!checkPassword(attempt[0], attempt[1])) {
            throw new StandInServer.Failure(1, "密码错误");
        } else {
            user = user(id);
        }
        int userid = user.get("userid").getAsInt();
        String token = UUID.randomUUID().toString();
        tokens.put(userid, token);
        server.signIn(c, userid);
        JsonObject data = profileFor(userid, userid);
        data.addProperty("tokenid", token);
        return data;
    }

    /** Merges update_dic (or, without it, the request's own profile fields) into the user's profile. */
    private Object update(StandInServer.Client c, JsonObject req) throws StandInServer.Failure {
        int id = StandInServer.signedIn(c);
        if (req.get("target_user_id").getAsInt() != id) {
            throw new StandInServer.Failure(403, "只能修改自己的资料");
        }
        JsonObject user = user(id);
        JsonObject dic = req.has("update_dic") ? req.getAsJsonObject("update_dic") : req;
        for (Map.Entry<String, JsonElement> e : dic.entrySet()) {
            String key = e.getKey();
            if (key.equals("avatar_100") || key.equals("groupphoto")) {
                String url = server.saveImage(c, e.getValue().getAsString(),
                        req.has("img_ex") ? req.get("img_ex").getAsString() : "png");
                user.addProperty(key, url);
                if (key.equals("avatar_100")) {
                    user.addProperty("avatar_40", url);
                }
            } else if (key.equals("gradeid")) {
                int grade = e.getValue().getAsInt();
                user.addProperty("gradeid", grade);
                user.addProperty("grade", grade > 0 && grade < GRADES.length ? GRADES[grade] : "");
            } else if (PROFILE_FIELDS.contains(key)) {
                user.add(key, e.getValue());
            }
        }
        return profileFor(id, id);
    }

    private static final Set<String> PROFILE_FIELDS = Set.of("name", "sex", "schools", "major", "province", "city",
            "edulevel", "infostate", "dreamuniv", "age");

    /** {midLowSubs, midHighSubs}: the subject names of each grade group. */
    static JsonObject subjectNames(JsonArray subjects) {
        StringBuilder low = new StringBuilder();
        StringBuilder high = new StringBuilder();
        for (JsonElement e : subjects) {
            JsonObject group = e.getAsJsonObject();
            StringBuilder target = group.get("gradegroup").getAsInt() == 1 ? low : high;
            for (String sid : group.get("subject").getAsString().split(",")) {
                int i = Integer.parseInt(sid.trim());
                if (i > 0 && i < SUBJECTS.length) {
                    target.append(target.length() > 0 ? "," : "").append(SUBJECTS[i]);
                }
            }
        }
        JsonObject names = new JsonObject();
        names.addProperty("midLowSubs", low.toString());
        names.addProperty("midHighSubs", high.toString());
        return names;
    }

    /** GET: the sign-in form; POST: issues a one-time code and sends the browser to the callback. */
    private void signInPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/auth/callback")) {
            StandInServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body>登录中…</body></html>"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, new String[] {body.getOrDefault("phone", "").trim(), body.getOrDefault("password", ""),
                    query.getOrDefault("roleid", "1")});
            ex.getResponseHeaders().set("Location", server.httpBase(ex) + "/auth/callback?code=" + code);
            StandInServer.reply(ex, 302, "text/plain", new byte[0]);
            return;
        }
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>登录</h3><form method=\"post\">"
                + "<p>手机号 <input name=\"phone\" type=\"tel\"></p>"
                + "<p>密码 <input name=\"password\" type=\"password\"></p>"
                + "<p>新手机号将自动注册</p><input type=\"submit\" value=\"登录\"></form></body></html>";
        StandInServer.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
