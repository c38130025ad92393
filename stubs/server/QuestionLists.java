package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StandInServer.Failure;

/**
 * Question lists and detail: the list by type, page by page (16), one question with its answers
 * (17), the catalog (69, data/catalog.json); the asker adopts (18) or refuses (19) an answer,
 * applies for (20) or withdraws (21) arbitration on it, and asks its answerer a follow-up (40).
 */
class QuestionLists {
    /** Rows a page; the app says "only this page" below it. */
    static final int PAGE_SIZE = 10;

    private final StandInServer server;
    private final QuestionStore store;

    private QuestionLists(StandInServer s) {
        server = s;
        store = QuestionStore.of(s);
    }

    static void install(StandInServer s) {
        QuestionLists l = new QuestionLists(s);
        s.command("queryQuestionList", l::queryQuestionList);
        s.command("queryQuestionDetail", l::queryQuestionDetail);
        s.command("getCatalog", (c, req) -> catalog());
        s.command("adoptAnswer", l::adopt);
        s.command("refuseAnswer", l::refuse);
        s.command("applyArbitration", l::applyArbitration);
        s.command("abourArbitration", l::abourArbitration);
        s.command("appendAsk", l::appendAsk);
    }

    /**
     * qtype 1: answered questions of the grades ("0" = all), subject, chapter and knowledge point
     * (0 = any); 2: questions of one grade; 3: the target user's own (a student's questions, a
     * teacher's answered ones); 4: the signed-in user's collection. Newest first; a page past the
     * end has no data, which the app reads as "no more".
     */
    private Object queryQuestionList(StandInServer.Client c, JsonObject req) throws Failure {
        int qtype = QuestionStore.integer(req, "qtype");
        int page = Math.max(QuestionStore.integer(req, "page"), 1);
        int subject = QuestionStore.integer(req, "subject");
        int chapter = QuestionStore.integer(req, "chapter");
        int knowledge = QuestionStore.integer(req, "knowledge");
        int targetUser = QuestionStore.integer(req, "target_user_id");
        int targetRole = QuestionStore.integer(req, "target_role_id");
        Set<Integer> grades = new HashSet<>();
        for (String g : QuestionStore.string(req, "grades").split(",")) {
            try {
                if (Integer.parseInt(g.trim()) != 0) {
                    grades.add(Integer.parseInt(g.trim()));
                }
            } catch (NumberFormatException e) {
                // not a grade
            }
        }
        int me = qtype == 4 ? StandInServer.signedIn(c) : c.userid();
        List<QuestionStore.Question> rows = new ArrayList<>();
        synchronized (store) {
            for (QuestionStore.Question q : store.all()) {
                boolean in;
                switch (qtype) {
                    case 1:
                        in = q.state != QuestionStore.WAITING && (grades.isEmpty() || grades.contains(q.gradeid))
                                && (subject == 0 || q.subject == subject) && (chapter == 0 || q.chapter == chapter)
                                && (knowledge == 0 || q.knowledge == knowledge);
                        break;
                    case 2:
                        in = grades.isEmpty() || grades.contains(q.gradeid);
                        break;
                    case 3:
                        in = targetRole == 2 ? q.answeredBy(targetUser) : q.userid == targetUser;
                        break;
                    case 4:
                        in = q.collectors.contains(me);
                        break;
                    default:
                        throw new Failure(1, "未知的列表类型");
                }
                if (in) {
                    rows.add(0, q);
                }
            }
            int from = (page - 1) * PAGE_SIZE;
            if (page > 1 && from >= rows.size()) {
                return null;
            }
            JsonArray data = new JsonArray();
            for (QuestionStore.Question q : rows.subList(Math.min(from, rows.size()),
                    Math.min(from + PAGE_SIZE, rows.size()))) {
                JsonObject row = q.toJson(server.accounts);
                row.addProperty("answer_count", q.answers.size());
                data.add(row);
            }
            return data;
        }
    }

    private QuestionStore.Question question(JsonObject req) throws Failure {
        QuestionStore.Question q = store.get(QuestionStore.integer(req, "question_id"));
        if (q == null) {
            throw new Failure(3, "问题不存在");
        }
        return q;
    }

    private Object queryQuestionDetail(StandInServer.Client c, JsonObject req) throws Failure {
        synchronized (store) {
            return question(req).toJson(server.accounts);
        }
    }

    private static JsonElement catalog() throws Failure {
        try {
            return JsonParser.parseString(new String(Accounts.data("catalog.json"), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Failure(500, "目录数据缺失");
        }
    }

    /** An action of the asker on one answer of their own question. */
    private interface AnswerAction {
        void run(QuestionStore.Question q, QuestionStore.Answer a) throws Failure;
    }

    private Object onAnswer(StandInServer.Client c, JsonObject req, AnswerAction action) throws Failure {
        int me = StandInServer.signedIn(c);
        synchronized (store) {
            QuestionStore.Question q = question(req);
            if (q.userid != me) {
                throw new Failure(403, "只有提问者可以这样做");
            }
            QuestionStore.Answer a = q.answer(QuestionStore.integer(req, "answer_id"));
            if (a == null) {
                throw new Failure(3, "答案不存在");
            }
            action.run(q, a);
            return QuestionStore.answerJson(server.accounts, a);
        }
    }

    private Object adopt(StandInServer.Client c, JsonObject req) throws Failure {
        return onAnswer(c, req, (q, a) -> {
            if (q.state == QuestionStore.ADOPTED) {
                throw new Failure(1, "这道题已经采纳过答案");
            }
            if (a.refused || a.arbitration) {
                throw new Failure(1, "这个答案已被拒绝或正在仲裁");
            }
            a.adopted = true;
            q.state = QuestionStore.ADOPTED;
        });
    }

    private Object refuse(StandInServer.Client c, JsonObject req) throws Failure {
        return onAnswer(c, req, (q, a) -> {
            if (a.adopted || a.refused || a.arbitration) {
                throw new Failure(1, "这个答案已经处理过");
            }
            a.refused = true;
        });
    }

    private Object applyArbitration(StandInServer.Client c, JsonObject req) throws Failure {
        return onAnswer(c, req, (q, a) -> {
            if (a.adopted || a.arbitration) {
                throw new Failure(1, "这个答案不能申请仲裁");
            }
            a.arbitration = true;
        });
    }

    private Object abourArbitration(StandInServer.Client c, JsonObject req) throws Failure {
        return onAnswer(c, req, (q, a) -> {
            if (!a.arbitration) {
                throw new Failure(1, "这个答案没有在仲裁");
            }
            a.arbitration = false;
        });
    }

    private Object appendAsk(StandInServer.Client c, JsonObject req) throws Failure {
        String text = QuestionStore.string(req, "text");
        if (text.isEmpty()) {
            throw new Failure(1, "请填写追问内容");
        }
        return onAnswer(c, req, (q, a) -> {
            QuestionStore.FollowUp f = new QuestionStore.FollowUp();
            f.userid = q.userid;
            f.answerId = a.id;
            f.text = text;
            f.created = System.currentTimeMillis() / 1000;
            q.followUps.add(f);
        });
    }
}
