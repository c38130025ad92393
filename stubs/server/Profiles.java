package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.StandInServer.Failure;

/**
 * Profiles: a teacher's base info (73), follow and unfollow (50/49), feedback (70), and the pages
 * the teacher centre opens in the web view (purchases, orders, comments) and the recharge page,
 * a billing stand-in that never takes a payment.
 */
class Profiles {
    private static final String[] BASE_INFO = {"schools", "major", "province", "city"};

    private final StandInServer server;
    private final QuestionStore store;
    /** The feedback received, oldest first: {userid, content, created}. */
    private final List<JsonObject> feedback = new ArrayList<>();

    private Profiles(StandInServer s) {
        server = s;
        store = QuestionStore.of(s);
    }

    static void install(StandInServer s) {
        Profiles p = new Profiles(s);
        s.command("getTeacherBaseInfo", p::baseInfo);
        s.command("addContact", (c, req) -> p.follow(c, req, true));
        s.command("removeContact", (c, req) -> p.follow(c, req, false));
        s.command("addFeedBack", p::addFeedBack);
        s.http("/page/", p::page);
    }

    private JsonObject user(JsonObject req) throws Failure {
        JsonElement id = req.get("target_user_id");
        JsonObject user = id == null ? null : server.accounts.user(id.getAsInt());
        if (user == null) {
            throw new Failure(3, "该用户不存在");
        }
        return user;
    }

    /**
     * School, major, province, city and education level; the ones never set become "" (0), in the
     * profile too, so the profile's update replies carry all of them.
     */
    private Object baseInfo(StandInServer.Client c, JsonObject req) throws Failure {
        JsonObject user = user(req);
        JsonObject info = new JsonObject();
        synchronized (user) {
            for (String key : BASE_INFO) {
                if (!user.has(key) || user.get(key).isJsonNull()) {
                    user.addProperty(key, "");
                }
                info.add(key, user.get(key));
            }
            if (!user.has("edulevel")) {
                user.addProperty("edulevel", 0);
            }
            info.add("edulevel", user.get("edulevel"));
        }
        return info;
    }

    /**
     * Fills the question counts the profile screens show: countamt and expensesamt (the questions
     * the user asked and their price in all) and qpanelcnt (the questions of the user's pad: a
     * teacher's answered ones, a student's own). Accounts.profileFor calls it.
     */
    static void addCounts(StandInServer s, JsonObject profile) {
        int id = profile.get("userid").getAsInt();
        boolean teacher = profile.get("roleid").getAsInt() == 2;
        int asked = 0;
        int pad = 0;
        double spent = 0;
        QuestionStore store = QuestionStore.of(s);
        synchronized (store) {
            for (QuestionStore.Question q : store.all()) {
                if (q.userid == id) {
                    asked++;
                    spent += q.price;
                }
                if (teacher ? q.answeredBy(id) : q.userid == id) {
                    pad++;
                }
            }
        }
        profile.addProperty("countamt", asked);
        profile.addProperty("expensesamt", spent);
        profile.addProperty("qpanelcnt", pad);
    }

    /** Follows (add) or unfollows the target; answers the relation and the target's follower count. */
    private Object follow(StandInServer.Client c, JsonObject req, boolean add) throws Failure {
        int me = StandInServer.signedIn(c);
        JsonObject target = user(req);
        int id = target.get("userid").getAsInt();
        if (id == me) {
            throw new Failure(1, "不能关注自己");
        }
        if (add) {
            server.accounts.follow(me, id);
        } else {
            server.accounts.unfollow(me, id);
        }
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", id);
        data.addProperty("relationtype", add ? 1 : 0);
        data.addProperty("followcnt", target.get("followcnt").getAsInt());
        return data;
    }

    private Object addFeedBack(StandInServer.Client c, JsonObject req) throws Failure {
        JsonElement content = req.get("content");
        if (content == null || content.isJsonNull() || content.getAsString().trim().isEmpty()) {
            throw new Failure(1, "请输入您要反馈的内容");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("userid", c.userid());
        entry.addProperty("content", content.getAsString());
        entry.addProperty("created", System.currentTimeMillis() / 1000);
        synchronized (feedback) {
            feedback.add(entry);
            entry.addProperty("feedback_id", feedback.size());
        }
        System.out.println("stand-in: feedback from user " + c.userid() + ": " + content.getAsString());
        return entry;
    }

    // pages

    private void page(HttpExchange ex) throws IOException {
        Map<String, String> query = Accounts.form(ex.getRequestURI().getRawQuery());
        int userid;
        try {
            userid = Integer.parseInt(query.getOrDefault("userid", ""));
        } catch (NumberFormatException e) {
            userid = 0;
        }
        JsonObject user = server.accounts.user(userid);
        String path = ex.getRequestURI().getPath();
        String body;
        if (user == null) {
            body = page("出错了", "<p>该用户不存在</p>");
        } else if (path.equals("/page/purchase")) {
            body = purchases(userid);
        } else if (path.equals("/page/orders")) {
            body = orders(userid);
        } else if (path.equals("/page/comments")) {
            body = comments(user);
        } else if (path.equals("/page/recharge")) {
            body = recharge(user, "POST".equals(ex.getRequestMethod()));
        } else {
            StandInServer.reply(ex, 404, "text/plain; charset=utf-8", "未找到".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StandInServer.reply(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The questions the user paid for by asking them. */
    private String purchases(int userid) {
        StringBuilder rows = new StringBuilder();
        double total = 0;
        for (QuestionStore.Question q : questions()) {
            if (q.userid == userid) {
                total += q.price;
                rows.append(row(date(q.created), subject(q.subject), gold(q.price), state(q)));
            }
        }
        return page("我的购买", rows.length() == 0 ? "<p>暂无购买记录</p>"
                : "<p>共 " + count(rows) + " 笔，合计 " + gold(total) + " 金币</p>"
                + table(new String[] {"时间", "科目", "金币", "状态"}, rows));
    }

    /** The questions the user answered, and what each earned. */
    private String orders(int userid) {
        StringBuilder rows = new StringBuilder();
        double earned = 0;
        for (QuestionStore.Question q : questions()) {
            for (QuestionStore.Answer a : q.answers) {
                if (a.userid == userid) {
                    String result = a.adopted ? "已采纳" : a.refused ? "未采纳" : "待采纳";
                    if (a.adopted) {
                        earned += q.price;
                    }
                    rows.append(row(date(a.created), subject(q.subject), gold(q.price), result));
                }
            }
        }
        return page("我的订单", rows.length() == 0 ? "<p>暂无订单</p>"
                : "<p>共 " + count(rows) + " 单，已获得 " + gold(earned) + " 金币</p>"
                + table(new String[] {"时间", "科目", "悬赏", "结果"}, rows));
    }

    /** How the askers judged the user's answers. */
    private String comments(JsonObject user) {
        int userid = user.get("userid").getAsInt();
        int adopted = 0;
        int refused = 0;
        StringBuilder rows = new StringBuilder();
        for (QuestionStore.Question q : questions()) {
            for (QuestionStore.Answer a : q.answers) {
                if (a.userid == userid && (a.adopted || a.refused)) {
                    if (a.adopted) {
                        adopted++;
                    } else {
                        refused++;
                    }
                    JsonObject asker = server.accounts.user(q.userid);
                    rows.append(row(date(a.created), asker == null ? "" : asker.get("name").getAsString(),
                            subject(q.subject), a.adopted ? "满意，已采纳" : "不满意"));
                }
            }
        }
        String head = "<p>" + escape(user.get("name").getAsString()) + "：采纳 " + adopted + " 次，未采纳 " + refused
                + " 次</p>";
        return page("学生评价", rows.length() == 0 ? head + "<p>暂无评价</p>"
                : head + table(new String[] {"时间", "学生", "科目", "评价"}, rows));
    }

    /** Billing stand-in: shows the balance; a payment is never taken, so the order stays unpaid. */
    private String recharge(JsonObject user, boolean paid) {
        String balance = "<p>当前余额：" + gold(user.get("gold").getAsDouble()) + " 金币</p>";
        if (paid) {
            return page("充值", balance + "<p>支付未完成，订单未支付，余额未变。</p>");
        }
        return page("充值", balance + "<form method=\"post\"><p>充值金额 <select name=\"amount\">"
                + "<option>10</option><option>30</option><option>50</option><option>100</option></select> 元</p>"
                + "<input type=\"submit\" value=\"去支付\"></form>");
    }

    private List<QuestionStore.Question> questions() {
        synchronized (store) {
            return store.all();
        }
    }

    private static String state(QuestionStore.Question q) {
        return q.state == QuestionStore.ADOPTED ? "已采纳" : q.state == QuestionStore.ANSWERED ? "已解答" : "待解答";
    }

    private static String subject(int id) {
        return id > 0 && id < Accounts.SUBJECTS.length ? Accounts.SUBJECTS[id] : "";
    }

    private static String gold(double v) {
        return String.format("%.1f", v);
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private static String row(String... cells) {
        StringBuilder r = new StringBuilder("<tr>");
        for (String cell : cells) {
            r.append("<td>").append(escape(cell)).append("</td>");
        }
        return r.append("</tr>").toString();
    }

    private static int count(StringBuilder rows) {
        return rows.toString().split("<tr>", -1).length - 1;
    }

    private static String table(String[] head, StringBuilder rows) {
        StringBuilder t = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr>");
        for (String h : head) {
            t.append("<th>").append(h).append("</th>");
        }
        return t.append("</tr>").append(rows).append("</table>").toString();
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
