/*
 * Plays a second user in tests: it connects to the server on localhost port 7190, logs in with a
 * sign-in code and keeps the userid and tokenid it gets back. Requests and replies are
 * newline-delimited JSON on the same socket that carries the server's pushes. request stamps each
 * request with a timestamp, userid and tokenid, and returns the reply that echoes that timestamp.
 * Any push it reads meanwhile is buffered, and push drains that buffer before reading more lines,
 * so calls to the two can be interleaved.
 */
package com.pelmetor.pelmetor.communicate;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The second user: another client of the same server, speaking the app's line protocol. */
public class PeerClient {
    public int userid;
    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;
    private String token = "";
    private final List<JSONObject> pushes = new ArrayList<JSONObject>();

    public PeerClient(String signInCode) throws Exception {
        socket = new Socket("127.0.0.1", 7190);
        // A ten-second read timeout makes a missing reply or push fail the test instead of hanging
        // it.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
        // The only request made before login, so it goes out with userid 0 and an empty token.
        JSONObject data = request(new JSONObject().put("cmd", "login").put("code", signInCode)).getJSONObject("data");
        userid = data.getInt("userid");
        token = data.getString("tokenid");
    }

    /** Sends a request and answers its reply; pushes read meanwhile are kept for push(). */
    JSONObject request(JSONObject req) throws Exception {
        // Seconds from nanoTime serve as the request id that the reply echoes back.
        double ts = System.nanoTime() / 1e9;
        req.put("timestamp", ts).put("userid", userid).put("tokenid", token);
        out.write((req + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        while (true) {
            JSONObject line = new JSONObject(in.readLine());
            // A reply echoes the timestamp and has no tag; any other line is a push.
            if (line.optDouble("timestamp") == ts && !line.has("tag")) {
                return line;
            }
            pushes.add(line);
        }
    }

    /** The next push with this tag. */
    JSONObject push(int tag) throws IOException, org.json.JSONException {
        while (true) {
            // Buffered pushes are used first, oldest first; a push with another tag is dropped,
            // not put back.
            JSONObject line = pushes.isEmpty() ? new JSONObject(in.readLine()) : pushes.remove(0);
            if (line.optInt("tag") == tag) {
                return line;
            }
        }
    }

    /** Signs out and disconnects: the server keeps the user's pushes until the next sign-in. */
    public void close() throws Exception {
        // The logout reply is awaited before the socket is closed.
        request(new JSONObject().put("cmd", "logout"));
        socket.close();
    }
}
