package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The paid questions of one server, shared by PayQuestions (ask, change, grab, answer, report,
 * count) and QuestionLists (lists, detail, adopt, refuse, arbitration, follow-up, collect). Read
 * and change them inside synchronized (store).
 */
public class QuestionStore {

    public static final int WAITING = 0;   // no answer yet
    public static final int ANSWERED = 1;  // at least one answer
    public static final int ADOPTED = 2;   // the asker adopted an answer: closed

    /** A numbered note on an answer photo: its top-left as fractions (0..1) of the photo's width and height. */
    public static class Marker {
        public double x;
        public double y;
        public String text;
        public String audio;  // URL of the voice note, or null
    }

    public static class Answer {
        public int id;
        public int userid;
        public String img;
        public final List<Marker> markers = new ArrayList<>();
        public boolean adopted;
        public boolean refused;
        public boolean arbitration;
        public long created;
    }

    /** The asker's follow-up question to one answer. */
    public static class FollowUp {
        public int userid;
        public int answerId;
        public String text;
        public long created;
    }

    public static class Question {
        public int id;
        public int userid;
        public int roleid;
        public int gradeid;
        public int subject;
        /** Catalog chapter and knowledge point (data/catalog.json); 0 = not classified. */
        public int chapter;
        public int knowledge;
        public double price;
        public String img;
        public String text = "";
        public int state = WAITING;
        public long created;
        public final List<Answer> answers = new ArrayList<>();
        public final List<FollowUp> followUps = new ArrayList<>();
        public final Set<Integer> collectors = new LinkedHashSet<>();
        /** Teachers who grabbed it and have not answered yet. */
        public final Set<Integer> grabbers = new LinkedHashSet<>();
        /** Reporter -> reason. */
        public final Map<Integer, String> reports = new LinkedHashMap<>();

        public boolean answeredBy(int userid) {
            for (Answer a : answers) {
                if (a.userid == userid) {
                    return true;
                }
            }
            return false;
        }

        public Answer answer(int answerId) {
            for (Answer a : answers) {
                if (a.id == answerId) {
                    return a;
                }
            }
            return null;
        }

        /** The question as the app reads it ("data" of replies 5, 7, 17 and the list rows). */
        public JsonObject toJson(Accounts accounts) {
            JsonObject o = new JsonObject();
            o.addProperty("question_id", id);
            o.addProperty("userid", userid);
            o.addProperty("roleid", roleid);
            o.addProperty("username", name(accounts, userid));
            o.addProperty("gradeid", gradeid);
            o.addProperty("subject", subject);
            o.addProperty("price", price);
            o.addProperty("img", img);
            o.addProperty("text", text);
            o.addProperty("state", state);
            o.addProperty("created", created);
            o.addProperty("collect_count", collectors.size());
            JsonArray list = new JsonArray();
            for (Answer a : answers) {
                list.add(answerJson(accounts, a));
            }
            o.add("answer", list);
            JsonArray asks = new JsonArray();
            for (FollowUp f : followUps) {
                JsonObject j = new JsonObject();
                j.addProperty("userid", f.userid);
                j.addProperty("answer_id", f.answerId);
                j.addProperty("text", f.text);
                j.addProperty("created", f.created);
                asks.add(j);
            }
            o.add("appendask", asks);
            return o;
        }
    }

    public static JsonObject answerJson(Accounts accounts, Answer a) {
        JsonObject o = new JsonObject();
        o.addProperty("answer_id", a.id);
        o.addProperty("userid", a.userid);
        o.addProperty("username", name(accounts, a.userid));
        o.addProperty("img", a.img);
        JsonArray markers = new JsonArray();
        for (Marker m : a.markers) {
            JsonObject j = new JsonObject();
            j.addProperty("x", m.x);
            j.addProperty("y", m.y);
            j.addProperty("text", m.text);
            j.addProperty("audio", m.audio);
            markers.add(j);
        }
        o.add("markers", markers);
        o.addProperty("adopted", a.adopted);
        o.addProperty("refused", a.refused);
        o.addProperty("arbitration", a.arbitration);
        o.addProperty("created", a.created);
        return o;
    }

    /** A request's value as trimmed text ("" when missing). */
    public static String string(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** A request's value as a whole number (0 when missing or not a number). */
    public static int integer(JsonObject req, String key) {
        try {
            return (int) Double.parseDouble(string(req, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String name(Accounts accounts, int userid) {
        JsonObject user = accounts.user(userid);
        return user == null || !user.has("name") ? "" : user.get("name").getAsString();
    }

    private static final Map<StandInServer, QuestionStore> stores = new WeakHashMap<>();

    /** The store of server s (one per server). */
    public static synchronized QuestionStore of(StandInServer s) {
        return stores.computeIfAbsent(s, k -> new QuestionStore());
    }

    private final List<Question> questions = new ArrayList<>();
    private int nextQuestionId = 1;
    private int nextAnswerId = 1;

    /** All questions, oldest first (a copy). */
    public synchronized List<Question> all() {
        return new ArrayList<>(questions);
    }

    public synchronized Question get(int id) {
        for (Question q : questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /** Stores q under a new id and time. */
    public synchronized Question add(Question q) {
        q.id = nextQuestionId++;
        q.created = System.currentTimeMillis() / 1000;
        questions.add(q);
        return q;
    }

    /** Adds a to q under a new id and time; q is then answered. */
    public synchronized Answer addAnswer(Question q, Answer a) {
        a.id = nextAnswerId++;
        a.created = System.currentTimeMillis() / 1000;
        q.answers.add(a);
        if (q.state == WAITING) {
            q.state = ANSWERED;
        }
        return a;
    }
}
