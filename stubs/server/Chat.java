package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

/**
 * Chat and contacts: a message is delivered to its recipient as a push (tag 25, the message's fields
 * at the top level), kept until the recipient is online; the contact list is the users one added or
 * follows. Over HTTP it serves the guide pages the first-run chat messages open (/guide/<name>.html).
 */
class Chat {
    private final StandInServer server;

    private Chat(StandInServer s) {
        server = s;
    }

    static void install(StandInServer s) {
        Chat chat = new Chat(s);
        s.command("sendMsg", chat::sendMsg);
        s.command("getContactList", chat::contactList);
        s.http("/guide/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/guide/".length());
            byte[] page;
            try {
                page = name.matches("[a-z]+\\.html") ? Files.readAllBytes(Paths.get("stubs/server/data/guide", name)) : null;
            } catch (NoSuchFileException e) {
                page = null;
            }
            StandInServer.reply(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
        });
    }

    /** contenttype 1 text, 2 voice (base64 AMR, audiotime seconds), 3 image (base64). */
    private Object sendMsg(StandInServer.Client c, JsonObject req) throws StandInServer.Failure {
        int from = StandInServer.signedIn(c);
        int to = req.get("target_user_id").getAsInt();
        if (server.accounts.user(to) == null) {
            throw new StandInServer.Failure(3, "该用户不存在");
        }
        if (to == from) {
            throw new StandInServer.Failure(2, "不能给自己发消息");
        }
        int type = req.get("contenttype").getAsInt();
        if (type < 1 || type > 3) {
            throw new StandInServer.Failure(2, "消息类型无效");
        }
        JsonElement content = req.get("msgcontent");
        if (content == null || content.isJsonNull() || content.getAsString().trim().isEmpty()) {
            throw new StandInServer.Failure(2, "消息内容为空");
        }
        double time = System.currentTimeMillis() / 1000.0;
        JsonObject msg = new JsonObject();
        msg.addProperty("tag", 25);
        msg.addProperty("fromuser", from);
        msg.addProperty("fromroleid", c.roleid());
        msg.addProperty("contenttype", type);
        msg.addProperty("msgcontent", content.getAsString());
        msg.addProperty("audiotime", type == 2 && req.has("audiotime") ? req.get("audiotime").getAsInt() : 0);
        msg.addProperty("timestamp", time);
        server.push(to, msg);
        JsonObject data = new JsonObject();
        data.addProperty("msgtime", time);
        return data;
    }

    /** The signed-in user's contacts, each as that user sees the profile. */
    private Object contactList(StandInServer.Client c, JsonObject req) throws StandInServer.Failure {
        int me = StandInServer.signedIn(c);
        JsonArray list = new JsonArray();
        for (int id : server.accounts.contacts(me)) {
            JsonObject profile = server.accounts.profileFor(me, id);
            if (profile != null) {
                list.add(profile);
            }
        }
        return list;
    }
}
