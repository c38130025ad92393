package com.pelmetor.pelmetor.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.pelmetor.StandInTestCase;
import com.pelmetor.base.WApplication;
import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.UserGson;
import com.pelmetor.pelmetor.R;
import com.pelmetor.service.MsgPushListener;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ChatTest extends StandInTestCase {

    private static Context ctx() {
        return WApplication.getContext();
    }

    /** Signs the app in as a new student with its account row (the chat needs it). */
    private static int signInApp() throws Exception {
        int me = signIn(1);
        UserGson user = new UserGson();
        user.setUserid(me);
        user.setName("甲");
        new UserInfoDBHelper(ctx()).insert(user);
        return me;
    }

    private static ActivityController<ChatMsgActivity> openChat(int userId) {
        Intent intent = new Intent(ctx(), ChatMsgActivity.class).putExtra("userid", userId).putExtra("username", "乙");
        return Robolectric.buildActivity(ChatMsgActivity.class, intent).setup();
    }

    private static ChatMsgViewFragment fragment(ChatMsgActivity a) {
        return (ChatMsgViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static int rows(ChatMsgActivity a) {
        return fragment(a).mAdapter.getCount();
    }

    /** The peer's profile as a profile page caches it. */
    private static void knownPeer(int userId) {
        new RecvUserDBHelper(ctx()).insertorUpdate(userId, 2, "乙", "");
    }

    @Test
    public void textGoesToThePeerAndItsReplyShows() throws Exception {
        int me = signInApp();
        PeerClient peer = new PeerClient(signInCode(newPhone(), "pw", 2));
        knownPeer(peer.userid);
        ChatMsgActivity chat = openChat(peer.userid).get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int before = rows(chat);

        ((EditText) chat.findViewById(R.id.msgsend_text)).setText("这道题怎么做？");
        chat.findViewById(R.id.btn_send_msg).performClick();
        JSONObject got = peer.push(25);
        assertEquals("这道题怎么做？", got.getString("msgcontent"));
        assertEquals(me, got.getInt("fromuser"));

        peer.request(new JSONObject().put("cmd", "sendMsg").put("target_user_id", me).put("contenttype", 1)
                .put("msgcontent", "先画图").put("audiotime", 0));
        waitFor(() -> rows(chat) == before + 2);
        List<ChatInfo> stored = new MsgListDBHelper(ctx()).queryAllByUserid(peer.userid, 0);
        assertEquals("先画图", stored.get(0).getMsgcontent());
        assertEquals(1, stored.get(0).getType());
        assertFalse(stored.get(1).isSendFail());
        peer.close();
    }

    @Test
    public void emptyTextShowsTheToast() throws Exception {
        signInApp();
        ChatMsgActivity chat = openChat(20000).get();
        ((EditText) chat.findViewById(R.id.msgsend_text)).setText("   ");
        chat.findViewById(R.id.btn_send_msg).performClick();
        assertEquals(chat.getString(R.string.msg_send_empty_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingDownLoadsEachOlderPageOnce() throws Exception {
        signInApp();
        for (int i = 0; i < 45; i++) {
            ChatInfo info = new ChatInfo();
            info.setFromuser(20001);
            info.setType(0);
            info.setContenttype(1);
            info.setMsgcontent("m" + i);
            info.setLocalTimestamp(1000 + i);
            new MsgListDBHelper(ctx()).insertMsg(info);
        }
        knownPeer(20001);
        ChatMsgViewFragment f = fragment(openChat(20001).get());
        waitFor(() -> f.mAdapter.getCount() == 20);
        f.onRefresh();
        f.onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(45, f.mAdapter.getCount());
        for (int i = 0; i < 45; i++) {
            assertEquals("m" + i, f.mAdapter.getItem(i).getMsgcontent());
        }
    }

    @Test
    public void messageWhileOfflineArrivesOnSignInStoredAndNotified() throws Exception {
        PeerClient peer = new PeerClient(signInCode(newPhone(), "pw", 2));
        String phone = newPhone();
        // The recipient exists but is not online.
        PeerClient first = new PeerClient(signInCode(phone, "pw", 1));
        first.close();
        peer.request(new JSONObject().put("cmd", "sendMsg").put("target_user_id", first.userid).put("contenttype", 1)
                .put("msgcontent", "在吗").put("audiotime", 0));

        // What WService keeps for the app's life: the listener for messages no open chat shows.
        ChatMsgController pushes = new ChatMsgController(null, new MsgPushListener(ctx()));
        PelmeTorSpUtil.getInstance().setMsgNotifyFlag(true);
        com.pelmetor.base.PelmeTorApi.login(null, signInCode(phone, "pw", 1));
        PelmeTorSpUtil.getInstance().setUserId(first.userid);
        waitFor(() -> !new MsgListDBHelper(ctx()).queryMessageList().isEmpty());
        ChatInfo last = new MsgListDBHelper(ctx()).queryMessageList().get(0);
        assertEquals(peer.userid, last.getFromuser());
        assertEquals("在吗", last.getMsgcontent());
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(peer.userid));
        pushes.removeMsgInQueue();
        peer.close();
    }

    @Test
    public void pushFromAnotherUserIsLeftOutOfTheOpenChat() throws Exception {
        int me = signInApp();
        PeerClient peer = new PeerClient(signInCode(newPhone(), "pw", 2));
        PeerClient other = new PeerClient(signInCode(newPhone(), "pw", 2));
        knownPeer(peer.userid);
        ChatMsgActivity chat = openChat(peer.userid).get();
        assertTrue(ChatMsgController.isChatOpenWith(peer.userid));
        other.request(new JSONObject().put("cmd", "sendMsg").put("target_user_id", me).put("contenttype", 1)
                .put("msgcontent", "别处").put("audiotime", 0));
        peer.request(new JSONObject().put("cmd", "sendMsg").put("target_user_id", me).put("contenttype", 1)
                .put("msgcontent", "这里").put("audiotime", 0));
        waitFor(() -> rows(chat) == 1);
        assertEquals("这里", fragment(chat).mAdapter.getItem(0).getMsgcontent());
        peer.close();
        other.close();
    }
}
