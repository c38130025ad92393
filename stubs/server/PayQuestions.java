package server;

import static server.QuestionStore.integer;
import static server.QuestionStore.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Failure;

/**
 * Paid questions: a student submits one (23); a teacher is shown one and changes it (5), grabs it
 * (7), answers it with a marked photo (8) or reports it (36); the unanswered count (71).
 */
class PayQuestions {
    private final StandInServer server;
    private final QuestionStore store;
    /** User -> the question last shown to them, where "change" goes on from. */
    private final Map<Integer, Integer> shown = new ConcurrentHashMap<>();

    private PayQuestions(StandInServer s) {
        server = s;
        store = QuestionStore.of(s);
    }

    static void install(StandInServer s) {
        PayQuestions p = new PayQuestions(s);
        s.command("submitQuestion", p::submitQuestion);
        s.command("changeQuestion", p::changeQuestion);
        s.command("grab", p::grab);
        s.command("submitAnswer", p::submitAnswer);
        s.command("report", p::report);
        s.command("getQACount", p::getQACount);
    }

    private Object submitQuestion(StandInServer.Client c, JsonObject req) throws Failure {
        int me = StandInServer.signedIn(c);
        if (c.roleid() != 1) {
            throw new Failure(403, "只有学生可以提问");
        }
        int subject = integer(req, "subject");
        if (subject < 1 || subject > 5) {
            throw new Failure(1, "请先选择科目");
        }
        if (string(req, "img").isEmpty()) {
            throw new Failure(1, "请先拍下题目照片");
        }
        double price;
        try {
            price = Double.parseDouble(string(req, "price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price < 0.5) {
            throw new Failure(1, "悬赏不能少于0.5金币");
        }
        int grade = integer(req, "gradeid");
        if (grade < 1 || grade > 6) {
            JsonObject user = server.accounts.user(me);
            grade = user != null && user.has("gradeid") ? user.get("gradeid").getAsInt() : 0;
        }
        QuestionStore.Question q = new QuestionStore.Question();
        q.userid = me;
        q.roleid = 1;
        q.gradeid = grade;
        q.subject = subject;
        q.price = Math.round(price * 10) / 10.0;
        q.img = server.saveImage(c, string(req, "img"), string(req, "img_ex"));
        q.text = string(req, "text");
        synchronized (store) {
            return store.add(q).toJson(server.accounts);
        }
    }

    /** Whether the question can be offered to this user to answer. */
    private static boolean open(QuestionStore.Question q, int me) {
        return q.state != QuestionStore.ADOPTED && (me == 0 || q.userid != me && !q.grabbers.contains(me)
                && !q.reports.containsKey(me) && !q.answeredBy(me));
    }

    /**
     * The next open question after the one named (a change) or last shown (the screen opens, or
     * after a report), round the list; on opening, the last shown one again when it is the only one.
     */
    private Object changeQuestion(StandInServer.Client c, JsonObject req) throws Failure {
        int me = c.userid();
        boolean change = req.has("question_id");
        int current = change ? integer(req, "question_id") : shown.getOrDefault(me, 0);
        synchronized (store) {
            QuestionStore.Question first = null;
            QuestionStore.Question next = null;
            QuestionStore.Question same = null;
            for (QuestionStore.Question q : store.all()) {
                if (!open(q, me)) {
                    continue;
                }
                if (q.id == current) {
                    same = q;
                    continue;
                }
                if (first == null) {
                    first = q;
                }
                if (next == null && q.id > current) {
                    next = q;
                }
            }
            if (next == null) {
                next = first != null ? first : change ? null : same;
            }
            if (next == null) {
                throw new Failure(1, "暂时没有新的问题");
            }
            shown.put(me, next.id);
            return next.toJson(server.accounts);
        }
    }

    private QuestionStore.Question question(JsonObject req) throws Failure {
        QuestionStore.Question q = store.get(integer(req, "question_id"));
        if (q == null) {
            throw new Failure(3, "问题不存在");
        }
        return q;
    }

    private Object grab(StandInServer.Client c, JsonObject req) throws Failure {
        int me = StandInServer.signedIn(c);
        if (c.roleid() != 2) {
            throw new Failure(403, "只有老师可以抢答");
        }
        synchronized (store) {
            QuestionStore.Question q = question(req);
            if (q.answeredBy(me)) {
                throw new Failure(1, "你已经解答过这道题");
            }
            if (!open(q, me) && !q.grabbers.contains(me)) {
                throw new Failure(1, "这道题已不能抢答");
            }
            q.grabbers.add(me);
            return q.toJson(server.accounts);
        }
    }

    /** The grabbed question's answer: the photo and its markers (text, or a voice note). */
    private Object submitAnswer(StandInServer.Client c, JsonObject req) throws Failure {
        int me = StandInServer.signedIn(c);
        String img = string(req, "img");
        JsonArray markers = req.has("markers") && req.get("markers").isJsonArray() ? req.getAsJsonArray("markers")
                : new JsonArray();
        if (img.isEmpty() || markers.size() == 0) {
            throw new Failure(1, "请拍下解答并添加标注");
        }
        synchronized (store) {
            QuestionStore.Question q = question(req);
            if (!q.grabbers.contains(me)) {
                throw new Failure(1, "请先抢答这道题");
            }
            QuestionStore.Answer a = new QuestionStore.Answer();
            a.userid = me;
            a.img = server.saveImage(c, img, string(req, "img_ex"));
            for (JsonElement e : markers) {
                JsonObject m = e.getAsJsonObject();
                QuestionStore.Marker marker = new QuestionStore.Marker();
                marker.x = Math.max(0, Math.min(1, m.get("x").getAsDouble()));
                marker.y = Math.max(0, Math.min(1, m.get("y").getAsDouble()));
                marker.text = string(m, "text");
                if (!string(m, "audio").isEmpty()) {
                    marker.audio = server.saveImage(c, string(m, "audio"), string(m, "audio_ex"));
                }
                a.markers.add(marker);
            }
            q.grabbers.remove(me);
            return QuestionStore.answerJson(server.accounts, store.addAnswer(q, a));
        }
    }

    private Object report(StandInServer.Client c, JsonObject req) throws Failure {
        int me = StandInServer.signedIn(c);
        String reason = string(req, "reason");
        if (reason.isEmpty()) {
            throw new Failure(1, "请填写举报原因");
        }
        synchronized (store) {
            question(req).reports.put(me, reason);
        }
        return null;
    }

    /** A student's own questions still without an answer; for others the open ones they could answer. */
    private Object getQACount(StandInServer.Client c, JsonObject req) {
        int me = c.userid();
        boolean student = me != 0 && c.roleid() == 1;
        int count = 0;
        synchronized (store) {
            for (QuestionStore.Question q : store.all()) {
                if (q.state == QuestionStore.WAITING && (student ? q.userid == me : open(q, me))) {
                    count++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("qacount", count);
        return data;
    }
}
