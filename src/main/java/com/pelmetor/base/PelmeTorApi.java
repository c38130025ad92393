/*
 * Client side of the server protocol. send fills the caller's JSON with the command, a strictly
 * increasing timestamp, the user id and the token. It records the timestamp against the request's
 * tag in WApplication.time2CmdMap and, when a listener is given, against that listener. It then
 * passes the JSON text to NetworkManager. Replies are matched back by timestamp, and takeSender
 * hands out each listener once. The named calls below fix the command, tag and keys for each
 * request; httpBase and httpGet cover plain HTTP fetches.
 */
package com.pelmetor.base;

import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.NetworkManager;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the requests to the server: one JSON object per line with the command, a unique
 * timestamp and the signed-in user, plus the call's values. The reply echoes the timestamp and is
 * handled as the tag recorded for it.
 */
public class PelmeTorApi {
    /**
     * Maps each pending request's timestamp to its listener; it is concurrent because requests are
     * sent and replies taken on different threads.
     */
    private static final Map<Double, INetWorkListener> senders = new ConcurrentHashMap<Double, INetWorkListener>();
    private static double lastTimestamp;

    /** The server's HTTP address: images, pages and the sign-in page. */
    public static String httpBase() {
        return "http://" + WApplication.getContext().getString(R.string.server_host) + ":"
                + WApplication.getContext().getResources().getInteger(R.integer.server_http_port);
    }

    /** GET of a path on the server's HTTP address: the body as text. */
    public static String httpGet(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(httpBase() + path).openConnection();
        try {
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(7000);
            // Both timeouts are 7 seconds. For an error status, getInputStream throws IOException,
            // so only a successful body is returned.
            return new String(PelmeTorFileUtil.readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static synchronized double nextTimestamp() {
        double now = System.currentTimeMillis() / 1000.0;
        // Seconds with a millisecond fraction, kept strictly increasing: if the last value was
        // 100.000 and now is also 100.000, this returns 100.001. That keeps every request key
        // unique even within one millisecond.
        lastTimestamp = now > lastTimestamp ? now : lastTimestamp + 0.001;
        return lastTimestamp;
    }

    public static void send(INetWorkListener listener, int tag, String cmd, JSONObject params) {
        try {
            // The caller's params object is changed in place; it gains cmd, timestamp, userid and
            // tokenid.
            JSONObject req = params == null ? new JSONObject() : params;
            double timestamp = nextTimestamp();
            req.put("cmd", cmd);
            req.put("timestamp", timestamp);
            req.put("userid", PelmeTorSpUtil.getInstance().getUserId());
            req.put("tokenid", PelmeTorSpUtil.getInstance().getTokenId());
            // The tag is recorded before the data goes out so a fast reply can always find it.
            WApplication.time2CmdMap.put(timestamp, tag);
            if (listener != null) {
                senders.put(timestamp, listener);
                PelmetorHandler.getInstance().postPre(listener);
            }
            // A false return from NetworkManager is reported as a disconnect; the timestamp
            // entries recorded above are not removed.
            if (!NetworkManager.getInstance().send(req.toString())) {
                PelmetorHandler.getInstance().postDisConnect(listener);
            }
        } catch (JSONException e) {
            PelmetorHandler.getInstance().postException(listener);
        }
    }

    /** The listener that sent the request with this timestamp, or null. */
    public static INetWorkListener takeSender(double timestamp) {
        // Removing the entry means a reply's listener is handed out only once; requests sent
        // without a listener return null here.
        return senders.remove(timestamp);
    }

    private static JSONObject params(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            // Arguments alternate between String keys and values, as in params("page", 1, "qtype",
            // 2). An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
            // ClassCastException.
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String imageExtension(String path) {
        int dot = path.lastIndexOf('.');
        // The text after the last dot, such as "jpg" for "a/b.jpg"; a path with no dot gives
        // "png".
        return dot < 0 ? "png" : path.substring(dot + 1);
    }

    public static void login(INetWorkListener listener, String code) {
        send(listener, 2, "login", params("code", code));
    }

    public static void logout(INetWorkListener listener, String session) {
        send(listener, 51, "logout", params("session", session));
    }

    public static void getContactInfo(INetWorkListener listener, int roleId, int userId, int tag) {
        send(listener, tag, "getContactInfo", params("target_role_id", roleId, "target_user_id", userId));
    }

    public static void updateContactInfo(INetWorkListener listener, int roleId, int userId, JSONObject body, int tag) {
        // As with send, a body passed in is changed in place by adding the target ids.
        JSONObject req = body == null ? new JSONObject() : body;
        try {
            req.put("target_role_id", roleId);
            req.put("target_user_id", userId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(listener, tag, "updateContactInfo", req);
    }

    public static void updateSubjects(INetWorkListener listener, String subjects, int tag) {
        send(listener, tag, "updateSubjects", params("subjects", subjects));
    }

    public static void getTeacherBaseInfoByUserid(int userId) {
        // With no listener, no sender is recorded, so takeSender returns null for this request's
        // timestamp.
        send(null, 73, "getTeacherBaseInfo", params("target_user_id", userId));
    }

    public static void getUserInfoByUserid(int userId) {
        send(null, 32, "getUserInfo", params("target_user_id", userId));
    }

    public static void findUser(INetWorkListener listener, String idOrPhone) {
        send(listener, 80, "findUser", params("keyword", idOrPhone));
    }

    public static void addContact(INetWorkListener listener, int userId, int roleId) {
        send(listener, 50, "addContact", params("target_user_id", userId, "target_role_id", roleId));
    }

    public static void addFeedBack(INetWorkListener listener, String content) {
        send(listener, 70, "addFeedBack", params("content", content));
    }

    public static void getQACount(INetWorkListener listener) {
        send(listener, 71, "getQACount", null);
    }

    public static void getCatalog(INetWorkListener listener, int tag) {
        send(listener, tag, "getCatalog", null);
    }

    public static void queryQuestionList(int page, INetWorkListener listener, int qType, int gradeId, int subject,
            int chapter, int knowledge, int targetRoleId, int targetUserId) {
        // The single grade id becomes a string so both overloads send the same "grades" key.
        queryQuestionList(page, listener, qType, String.valueOf(gradeId), subject, chapter, knowledge, targetRoleId,
                targetUserId);
    }

    public static void queryQuestionList(int page, INetWorkListener listener, int qType, String grades, int subject,
            int chapter, int knowledge, int targetRoleId, int targetUserId) {
        send(listener, 16, "queryQuestionList", params("page", page, "qtype", qType, "grades", grades, "subject", subject,
                "chapter", chapter, "knowledge", knowledge, "target_role_id", targetRoleId,
                "target_user_id", targetUserId));
    }

    public static void queryQuestionDetail(long questionId, INetWorkListener listener) {
        send(listener, 17, "queryQuestionDetail", params("question_id", questionId));
    }

    /** Submits the student's question: its photo with the subject, grade and price kept in the settings. */
    public static void submitQuestion(INetWorkListener listener, String imagePath) {
        PelmeTorSpUtil sp = PelmeTorSpUtil.getInstance();
        // The photo is read and base64-encoded on the calling thread, and the subject, grade and
        // price come from the current settings.
        send(listener, 23, "submitQuestion", params("img", PelmeTorFileUtil.encodeFileByBase64(imagePath),
                "img_ex", imageExtension(imagePath), "subject", sp.getSubject(), "gradeid", sp.getGrades(),
                "price", (double) sp.getGold()));
    }

    public static void getRequestForChange(INetWorkListener listener) {
        send(listener, 5, "changeQuestion", null);
    }

    public static void report(int questionId, String reason, INetWorkListener listener) {
        send(listener, 36, "report", params("question_id", questionId, "reason", reason));
    }

    /** The asker's follow-up question to one answer of a paid question. */
    public static void appendAsk(INetWorkListener listener, long questionId, int answerId, String text) {
        send(listener, 40, "appendAsk", params("question_id", questionId, "answer_id", answerId, "text", text));
    }

    /** Sends a chat message (1 text, 2 voice, 3 image; voice and image as base64). */
    public static void sendMsg(int contentType, int toUserId, String content, int audioTime, int tag) {
        // Always sent without a listener, and the caller chooses the tag.
        send(null, tag, "sendMsg", params("contenttype", contentType, "target_user_id", toUserId,
                "msgcontent", content, "audiotime", audioTime));
    }
}
