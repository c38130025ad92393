package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The other-version account API over HTTP (form POSTs, replies {"Code","Msg","Data"}, Code 0 = success):
 * the SMS code (printed to the log: no SMS gateway), the password change, and the account's
 * expired coupons; and the coupon rules page the app links to (/aboutp.html).
 */
class OtherVersion {
    private final StandInServer server;
    /** phone -> the last SMS code sent to it. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** userid -> the account's coupons {type, count, expireDate}. */
    private final Map<Integer, JsonArray> coupons = new HashMap<>();

    private OtherVersion(StandInServer s) {
        server = s;
    }

    static void install(StandInServer s) {
        OtherVersion v = new OtherVersion(s);
        s.http("/api/user/sendValidateCode", ex -> v.answer(ex, v::sendCode));
        s.http("/api/user/modifyPassword", ex -> v.answer(ex, v::modifyPassword));
        s.http("/api/user/expireFudaoquan", ex -> v.answer(ex, v::expiredCoupons));
        s.http("/aboutp.html", ex -> StandInServer.reply(ex, 200, "text/html; charset=utf-8", Accounts.data("aboutp.html")));
    }

    private interface Call {
        JsonElement run(Map<String, String> form) throws StandInServer.Failure, IOException;
    }

    private void answer(HttpExchange ex, Call call) throws IOException {
        Map<String, String> form = Accounts.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        try {
            JsonElement data = call.run(form);
            reply.addProperty("Code", 0);
            reply.addProperty("Msg", "");
            reply.add("Data", data);
        } catch (StandInServer.Failure f) {
            reply.addProperty("Code", f.code);
            reply.addProperty("Msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("Code", 500);
            reply.addProperty("Msg", "请求无效");
        }
        StandInServer.reply(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String registeredPhone(Map<String, String> form) throws StandInServer.Failure {
        String phone = form.getOrDefault("phone", "").trim();
        if (server.accounts.findByPhone(phone) == 0) {
            throw new StandInServer.Failure(1, "该手机号未注册");
        }
        return phone;
    }

    private JsonElement sendCode(Map<String, String> form) throws StandInServer.Failure {
        String phone = registeredPhone(form);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("stand-in: SMS code for " + phone + ": " + code);
        return new JsonObject();
    }

    private JsonElement modifyPassword(Map<String, String> form) throws StandInServer.Failure {
        String phone = registeredPhone(form);
        if (!form.getOrDefault("code", "").equals(smsCodes.get(phone))) {
            throw new StandInServer.Failure(2, "验证码错误");
        }
        if (!server.accounts.checkPasswordMd5(phone, form.get("oldPassword"))) {
            throw new StandInServer.Failure(3, "原密码错误");
        }
        server.accounts.setPasswordMd5(phone, form.get("newPassword"));
        smsCodes.remove(phone);
        return new JsonObject();
    }

    /**
     * An account's coupons, granted the first time they are asked for: the kinds in
     * data/fudaoquan.json, each expiring "days" days from the grant (negative: already lapsed).
     */
    private synchronized JsonArray coupons(int userid) throws IOException {
        JsonArray held = coupons.get(userid);
        if (held == null) {
            held = new JsonArray();
            for (JsonElement e : JsonParser.parseString(new String(Accounts.data("fudaoquan.json"),
                    StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject kind = e.getAsJsonObject();
                JsonObject coupon = new JsonObject();
                coupon.add("type", kind.get("type"));
                coupon.add("count", kind.get("count"));
                coupon.addProperty("expireDate", LocalDate.now().plusDays(kind.get("days").getAsInt()).toString());
                held.add(coupon);
            }
            coupons.put(userid, held);
        }
        return held;
    }

    /** The signed-in account's coupons whose expiry date has passed. */
    private JsonElement expiredCoupons(Map<String, String> form) throws StandInServer.Failure, IOException {
        int userid;
        try {
            userid = Integer.parseInt(form.getOrDefault("userid", "0"));
        } catch (NumberFormatException e) {
            userid = 0;
        }
        if (!server.accounts.tokenValid(userid, form.get("tokenid"))) {
            throw new StandInServer.Failure(401, "请先登录");
        }
        String today = LocalDate.now().toString();
        JsonArray expired = new JsonArray();
        for (JsonElement e : coupons(userid)) {
            if (e.getAsJsonObject().get("expireDate").getAsString().compareTo(today) < 0) {
                expired.add(e);
            }
        }
        return expired;
    }
}
