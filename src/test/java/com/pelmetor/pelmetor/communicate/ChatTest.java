/*
 * Drives the chat screen against the running server, with PeerClient acting as the other user on
 * its own socket. Each test signs the app in, opens ChatMsgActivity through Robolectric, and idles
 * the main looper so the ChatMsgViewFragment is attached before its views are used. Results are
 * checked in three places: the pushes the peer receives, the rows in the fragment's adapter, and
 * the rows MsgListDBHelper has stored. Failed sends, profile loading, paging of older messages,
 * the guide conversation and delivery to an offline user each get their own test.
 */
package com.pelmetor.pelmetor.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmetor.StandInTestCase;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.WApplication;
import com.pelmetor.controller.ChatMsgController;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.RecvUserDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.manager.NetworkManager;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.UserGson;
import com.pelmetor.pelmetor.MainActivity;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.common.WebViewActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerAlbumActivity;
import com.pelmetor.service.MsgPushListener;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorMediaUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

public class ChatTest extends StandInTestCase {

    /**
     * Application context used by the DB helpers and by the system-service lookups below.
     */
    private static Context ctx() {
        return WApplication.getContext();
    }

    /** Signs the app in as a new student with its account row (the chat needs it). */
    private static int signInApp() throws Exception {
        // signIn(1) returns the new user's id, and the profile row stored below uses that same id.
        int me = signIn(1);
        UserGson user = new UserGson();
        user.setUserid(me);
        user.setName("甲");
        new UserInfoDBHelper(ctx()).insert(user);
        return me;
    }

    /** A teacher the chat talks to, online, with the profile a profile page caches. */
    private static PeerClient peer() throws Exception {
        // Role 2 with a fresh phone number creates a new account on every call, so two calls to
        // peer() give two distinct users.
        PeerClient peer = new PeerClient(signInCode(newPhone(), "pw", 2));
        // Caching the profile lets the chat show the peer without waiting for a profile reply;
        // tests that need the uncached path build a PeerClient directly instead.
        new RecvUserDBHelper(ctx()).insertorUpdate(peer.userid, 2, "乙", "");
        return peer;
    }

    private static ChatMsgViewFragment openChat(Intent intent) {
        ChatMsgActivity a = Robolectric.buildActivity(ChatMsgActivity.class, intent).setup().get();
        // Idling runs the work that setup posted, so the fragment is committed to
        // fragmentContainer before the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        return (ChatMsgViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static ChatMsgViewFragment openChat(int userId) {
        // The chat takes its peer from the userid and username extras; the name matches the one
        // peer() caches.
        return openChat(new Intent(ctx(), ChatMsgActivity.class).putExtra("userid", userId).putExtra("username", "乙"));
    }

    private static void say(PeerClient from, int to, String text) throws Exception {
        // Sends as the peer over its own socket with contenttype 1 and audiotime 0, the fields the
        // pushes to the peer also carry.
        from.request(new JSONObject().put("cmd", "sendMsg").put("target_user_id", to).put("contenttype", 1)
                .put("msgcontent", text).put("audiotime", 0));
    }

    private static void touch(View v, int action, float y) {
        // Down time and x stay fixed; the voice test varies only y, to tell a release in place
        // from a release after sliding up.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void textGoesLiveAndOnlyThePeersRepliesShow() throws Exception {
        int me = signInApp();
        PeerClient peer = peer();
        PeerClient other = peer();
        ChatMsgViewFragment chat = openChat(peer.userid);
        EditText input = (EditText) chat.getView().findViewById(R.id.msgsend_text);
        // Three spaces count as empty, so the send is refused with a toast and nothing reaches the
        // peer.
        input.setText("   ");
        chat.getView().findViewById(R.id.btn_send_msg).performClick();
        assertEquals(chat.getString(R.string.msg_send_empty_text), ShadowToast.getTextOfLatestToast());

        input.setText("这道题怎么做？");
        chat.getView().findViewById(R.id.btn_send_msg).performClick();
        // push(25) discards pushes with other tags, so this is the first tag-25 push; it must be
        // the real text, which proves the blank send produced nothing.
        JSONObject got = peer.push(25);
        assertEquals("这道题怎么做？", got.getString("msgcontent"));
        assertEquals(me, got.getInt("fromuser"));

        // A message from a third user to the same account must stay out of this chat, so the
        // adapter count stays at 2: the line sent here plus the peer's reply.
        say(other, me, "别处");
        say(peer, me, "先画图");
        waitFor(() -> chat.mAdapter.getCount() == 2);
        // Adapter order is oldest first, so position 1 holds the peer's reply.
        assertEquals("先画图", chat.mAdapter.getItem(1).getMsgcontent());
        // Stored rows come back newest first, so index 0 is the peer's reply and index 1 is the
        // message sent from this screen, which is not marked failed.
        List<ChatInfo> stored = new MsgListDBHelper(ctx()).queryAllByUserid(peer.userid, 0);
        assertEquals(1, stored.get(0).getType());
        assertFalse(stored.get(1).isSendFail());
        // Both peers sign out so their sessions do not carry over into other tests.
        peer.close();
        other.close();
    }

    @Test
    public void voiceHeldIsSentSlidingUpCancelsAndTheOfflinePeerGetsItOnline() throws Exception {
        signInApp();
        String phone = newPhone();
        // The peer signs in once to get an account and then closes, so it is offline when the
        // voice note is sent.
        PeerClient peer = new PeerClient(signInCode(phone, "pw", 2));
        peer.close();
        ChatMsgViewFragment chat = openChat(peer.userid);
        // Toggles the input from text to voice; the hold-to-talk button must then be visible.
        chat.getView().findViewById(R.id.btn_choice_msg_text).performClick();
        View hold = chat.getView().findViewById(R.id.btn_send_voice_msg);
        assertEquals(View.VISIBLE, hold.getVisibility());

        // Two rounds: a release at y -400 after sliding up cancels, and a release at y 0 sends, so
        // exactly one message is left in the adapter.
        for (float releaseAt : new float[] {-400, 0}) {
            touch(hold, MotionEvent.ACTION_DOWN, 0);
            // What the microphone recorded (the recorder of the test platform writes nothing).
            try (FileOutputStream out = new FileOutputStream(PelmeTorMediaUtil.voicePath(chat.audioName))) {
                out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
            }
            // Three seconds of looper time pass while the button is held, which is why the sent
            // note reports audiotime 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            touch(hold, MotionEvent.ACTION_MOVE, releaseAt);
            touch(hold, MotionEvent.ACTION_UP, releaseAt);
        }
        assertEquals(1, chat.mAdapter.getCount());
        ChatInfo sent = chat.mAdapter.getItem(0);
        assertEquals(2, sent.getContenttype());
        assertEquals(3, sent.getAudiotime());

        // Signing in again with the same phone brings the peer back online, and the note held
        // while it was away arrives as a push.
        peer = new PeerClient(signInCode(phone, "pw", 2));
        JSONObject got = peer.push(25);
        assertEquals(2, got.getInt("contenttype"));
        assertEquals(3, got.getInt("audiotime"));
        // The audio travels as the Base64 of the recorded file, compared here with the encoding of
        // the stored path.
        assertEquals(PelmeTorFileUtil.encodeFileByBase64(sent.getPath()), got.getString("msgcontent"));
        peer.close();
    }

    @Test
    public void photoFromCameraAndFromAlbumReachThePeer() throws Exception {
        signInApp();
        PeerClient peer = peer();
        ChatMsgViewFragment chat = openChat(peer.userid);
        // Opens the photo panel, from which the camera or the album is chosen.
        chat.getView().findViewById(R.id.btn_choice_photo).performClick();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.photo_container).getVisibility());
        chat.getView().findViewById(R.id.chat_camera).performClick();
        Activity a = chat.getActivity();
        // The camera is started for a result, and its intent is captured so the result can be
        // routed back to it.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap comes back in the data extra, as image-capture results deliver a thumbnail;
        // the chat sends it at once as contenttype 3.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(3, peer.push(25).getInt("contenttype"));

        chat.getView().findViewById(R.id.chat_album).performClick();
        // The album is started without a result, so the picked image has to come back by a fresh
        // ChatMsgActivity intent.
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(PayAnswerAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album hands the picked picture back to the chat with its peer.
        String picked = PelmeTorFileUtil.getFileTempPath() + "/picked.png";
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reusing the album intent's extras carries the peer through, and IMAGE_PATH names the
        // picture; opening the chat with it sends the picture.
        ChatMsgViewFragment back = openChat(new Intent(ctx(), ChatMsgActivity.class).putExtras(album.getExtras())
                .putExtra(ChatMsgActivity.IMAGE_PATH, picked));
        JSONObject got = peer.push(25);
        assertEquals(3, got.getInt("contenttype"));
        // Two items on the new screen: the camera photo and the album photo.
        assertEquals(2, back.mAdapter.getCount());
        peer.close();
    }

    /** The session is no longer accepted on a new connection: text is sent, refused and checked. */
    private static void sendRefused(ChatMsgViewFragment chat, String text) throws Exception {
        // The order matters: the token is replaced before reconnecting, so the new connection is
        // the one that presents it.
        PelmeTorSpUtil.getInstance().setTokenId("expired");
        NetworkManager.getInstance().disconnect();
        NetworkManager.getInstance().connect();
        waitFor(() -> NetworkManager.getInstance().isConnected());
        ((EditText) chat.getView().findViewById(R.id.msgsend_text)).setText(text);
        chat.getView().findViewById(R.id.btn_send_msg).performClick();
        // Seven seconds of looper time let the refusal be handled and the row be marked failed
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
    }

    @Test
    public void aFailedMessageIsMarkedAndResent() throws Exception {
        signInApp();
        PeerClient peer = peer();
        ChatMsgViewFragment chat = openChat(peer.userid);
        // The good token is kept so the session can be restored for the resend.
        String token = PelmeTorSpUtil.getInstance().getTokenId();
        sendRefused(chat, "收到吗");
        // A fresh view for row 0 is built from the adapter so its failure marker can be read.
        View row = chat.mAdapter.getView(0, null, chat.mChatList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_item_fail).getVisibility());
        assertTrue(new MsgListDBHelper(ctx()).queryAllByUserid(peer.userid, 0).get(0).isSendFail());

        PelmeTorSpUtil.getInstance().setTokenId(token);
        // Tapping the failure marker resends the same text; it must reach the peer and clear the
        // flag in the adapter and in the stored row.
        row.findViewById(R.id.chat_item_fail).performClick();
        assertEquals("收到吗", peer.push(25).getString("msgcontent"));
        waitFor(() -> !chat.mAdapter.getItem(0).isSendFail());
        assertFalse(new MsgListDBHelper(ctx()).queryAllByUserid(peer.userid, 0).get(0).isSendFail());
        // A later failure is marked as well.
        sendRefused(chat, "还在吗");
        // Index 0 is the newest stored row, which here is the second message.
        assertTrue(new MsgListDBHelper(ctx()).queryAllByUserid(peer.userid, 0).get(0).isSendFail());
        peer.close();
    }

    @Test
    public void messagesComingBeforeThePeersProfileAreAllShownAndStoredOnce() throws Exception {
        int me = signInApp();
        // Built without peer(), so no profile is cached and the chat has to ask the server for it.
        PeerClient peer = new PeerClient(signInCode(newPhone(), "pw", 2));
        // Both arrive as the chat opens, before its profile request is answered.
        say(peer, me, "一");
        say(peer, me, "二");
        // Gives both messages time to reach the app's connection before the chat opens.
        Thread.sleep(300);
        ChatMsgViewFragment chat = openChat(peer.userid);
        waitFor(() -> chat.mAdapter.getCount() == 2);
        // The rows carry the server's profile name, 用户 followed by the id, the same form the
        // cached-profile test reads back.
        assertEquals("用户" + peer.userid, chat.mAdapter.getItem(0).getUser().getName());
        say(peer, me, "三");
        waitFor(() -> chat.mAdapter.getCount() == 3);
        // The profile reply of a chat opened over this one adds nothing here.
        PeerClient other = new PeerClient(signInCode(newPhone(), "pw", 2));
        openChat(other.userid);
        // The other user's cached row shows that its profile reply has been handled, so the count
        // check after it is meaningful.
        waitFor(() -> new RecvUserDBHelper(ctx()).queryByUserId(other.userid, true) != null);
        assertEquals(3, chat.mAdapter.getCount());
        List<ChatInfo> stored = new MsgListDBHelper(ctx()).queryAllByUserid(peer.userid, 0);
        // Three rows with no duplicates even though the profile arrived in between; index 2 is the
        // oldest, because rows come back newest first.
        assertEquals(3, stored.size());
        assertEquals("一", stored.get(2).getMsgcontent());
        peer.close();
        other.close();
    }

    @Test
    public void aCachedProfileWithNoAvatarIsUsedAndOneWithALocalAvatarRenewed() throws Exception {
        int me = signInApp();
        PeerClient peer = peer();
        // A null avatar replaces the empty string that peer() stored.
        new RecvUserDBHelper(ctx()).insertorUpdate(peer.userid, 2, "乙", null);
        ChatMsgViewFragment chat = openChat(peer.userid);
        say(peer, me, "在吗");
        waitFor(() -> chat.mAdapter.getCount() == 1);
        // The cached name is used as is.
        assertEquals("乙", chat.mAdapter.getItem(0).getUser().getName());
        // A local avatar path reads as no profile: the server's replaces it.
        new RecvUserDBHelper(ctx()).insertorUpdate(peer.userid, 2, "乙", "/sdcard/head.png");
        // Reopening with a local avatar path makes the chat fetch the profile, and the server's
        // copy overwrites the cached row.
        openChat(peer.userid);
        waitFor(() -> new RecvUserDBHelper(ctx()).queryByUserId(peer.userid, true) != null);
        assertEquals("用户" + peer.userid, new RecvUserDBHelper(ctx()).queryByUserId(peer.userid, true).getName());
        peer.close();
    }

    @Test
    public void pullingDownLoadsEachOlderPageOnce() throws Exception {
        signInApp();
        PeerClient peer = new PeerClient(signInCode(newPhone(), "pw", 2));
        peer.close();
        // 45 rows, m0 to m44, with distinct increasing local timestamps (1000 to 1044), so the
        // order can be checked exactly.
        for (int i = 0; i < 45; i++) {
            ChatInfo info = new ChatInfo();
            info.setFromuser(peer.userid);
            info.setContenttype(1);
            info.setMsgcontent("m" + i);
            info.setLocalTimestamp(1000 + i);
            new MsgListDBHelper(ctx()).insertMsg(info);
        }
        // The peer's profile is not cached: the first page shows once reply 32 brings it.
        ChatMsgViewFragment f = openChat(peer.userid);
        // The first page holds 20 rows.
        waitFor(() -> f.mAdapter.getCount() == 20);
        // Two refreshes load 20 and then the last 5, so 20 + 20 + 5 = 45; a page fetched twice
        // would push the count above 45.
        f.onRefresh();
        f.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, f.mAdapter.getCount());
        // Adapter order is oldest first: position i holds m followed by i.
        for (int i = 0; i < 45; i++) {
            assertEquals("m" + i, f.mAdapter.getItem(i).getMsgcontent());
        }
    }

    @Test
    public void firstStartGuideMessagesShowAndOpenTheirPages() throws Exception {
        signInApp();
        // The pos extra of 1 opens the main screen on the tab that holds communicate_list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(ctx(), MainActivity.class).putExtra("pos", 1)).setup().get();
        ListView conversations = (ListView) main.findViewById(R.id.communicate_list);
        // The test waits for the cached profile of user 10000 before counting the conversations.
        waitFor(() -> new RecvUserDBHelper(ctx()).queryByUserId(10000, true) != null);
        assertEquals(1, conversations.getAdapter().getCount());
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        ChatMsgViewFragment chat = openChat(shadowOf(main).getNextStartedActivity());
        assertEquals("辅导小助手", chat.getActivity().getIntent().getStringExtra("username"));
        assertEquals(2, chat.mAdapter.getCount());
        // The send bar is hidden in this conversation.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.msg_send_container).getVisibility());

        // Tapping the first message's text starts WebViewActivity, which is then built to read the
        // URL it loads.
        chat.mAdapter.getView(0, null, chat.mChatList).findViewById(R.id.chat_item_text).performClick();
        Intent page = shadowOf(chat.getActivity()).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(PelmeTorApi.httpBase() + "/guide/student.html", url);
        // The page is also fetched, so a 200 shows the server really serves it.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void messageWhileOfflineArrivesOnSignInStoredAndNotified() throws Exception {
        PeerClient peer = peer();
        String phone = newPhone();
        // The student signs in once to get an id and goes offline, and the teacher writes to it
        // while it is away.
        PeerClient first = new PeerClient(signInCode(phone, "pw", 1));
        first.close();
        say(peer, first.userid, "在吗");

        // What WService keeps for the app's life: the listener for messages no open chat shows.
        ChatMsgController pushes = new ChatMsgController(null, new MsgPushListener(ctx()));
        // Both preferences are set before login, so they are already in place when the held
        // message is pushed.
        PelmeTorSpUtil.getInstance().setMsgNotifyFlag(true);
        PelmeTorSpUtil.getInstance().setUserId(first.userid);
        login(signInCode(phone, "pw", 1));
        // Polling is needed because the held message is stored only after login delivers it.
        waitFor(() -> !new MsgListDBHelper(ctx()).queryMessageList().isEmpty());
        ChatInfo last = new MsgListDBHelper(ctx()).queryMessageList().get(0);
        assertEquals(peer.userid, last.getFromuser());
        assertEquals("在吗", last.getMsgcontent());
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the sender's user id.
        assertNotNull(shadowOf(nm).getNotification(peer.userid));
        assertTrue(shadowOf((Vibrator) ctx().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        pushes.removeMsgInQueue();
        peer.close();
    }
}
