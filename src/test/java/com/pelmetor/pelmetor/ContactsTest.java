package com.pelmetor.pelmetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetor.AddContactsActivity;
import com.pelmetor.StandInTestCase;
import com.pelmetor.base.WApplication;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.model.UserGson;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.communicate.PeerClient;
import com.pelmetor.pelmetor.group.StudentInfoActivity;
import com.pelmetor.pelmetor.group.TeacherCenterActivity;
import com.pelmetor.util.PelmeTorSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends StandInTestCase {

    /** The main screen on tab pos, after the first start. */
    private static MainActivity main(int pos) {
        // Clears the first-start flag before building, so MainActivity runs as after a finished
        // first start; pos selects the tab, 2 or 1 in these tests.
        PelmeTorSpUtil.getInstance().setFirstFlag();
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(WApplication.getContext(), MainActivity.class).putExtra("pos", pos)).setup().get();
    }

    /** A student account another client made; answers its id. */
    private static int student(String phone) throws Exception {
        // The peer signs in as role 1 with its own code and is closed at once; only the account it
        // created and its userid are used.
        PeerClient peer = new PeerClient(signInCode(phone, "pw", 1));
        peer.close();
        return peer.userid;
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.contact_search_et)).setText(text);
        a.findViewById(R.id.contact_search_ll).performClick();
    }

    @Test
    public void contactsPageShowsTheUserAndContactsAndOpensAProfile() throws Exception {
        int friend = student(newPhone());
        int me = signIn(2);
        UserGson user = new UserGson();
        user.setUserid(me);
        user.setName("王老师");
        // A local profile row for the signed-in user; the header is expected to show its name.
        new UserInfoDBHelper(WApplication.getContext()).insert(user);
        // A server-side follow, so the contacts list should load exactly one entry.
        server.accounts.follow(me, friend);
        MainActivity a = main(2);
        ListView list = (ListView) a.findViewById(R.id.contacts_list);
        // The list fills only after the server answers, so the adapter count is polled.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("王老师", ((TextView) a.findViewById(R.id.name_id_tv)).getText().toString());
        assertEquals("1位联系人", ((TextView) a.findViewById(R.id.user_contact_count_tv)).getText().toString());
        // Clicking row 0 must start StudentInfoActivity carrying the followed student's id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(friend, next.getIntExtra("userid", 0));
    }

    @Test
    public void findUserByPhoneOpensTheirProfileOwnCentreOrToasts() throws Exception {
        String phone = newPhone();
        int found = student(phone);
        int me = signIn(2);
        AddContactsActivity a = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        search(a, phone);
        // The search answers asynchronously; peek waits without consuming the intent, and
        // getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(found, next.getIntExtra("userid", 0));

        // Searching the signed-in teacher's own phone opens TeacherCenterActivity instead of a
        // profile.
        search(a, server.accounts.phoneOf(me));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(TeacherCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A number with no account starts nothing and ends in the not-found toast.
        search(a, "13000000000");
        waitFor(() -> "该用户不存在,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void conversationListShowsLatestPerUserAndDeletesOne() throws Exception {
        signIn(1);
        // Three messages: i = 0 and 2 from 30001, i = 1 from 30002, with timestamps one second
        // apart, so message 2 is the newest overall.
        for (int i = 0; i < 3; i++) {
            ChatInfo info = new ChatInfo();
            info.setFromuser(i == 1 ? 30002 : 30001);
            info.setType(1);
            info.setContenttype(1);
            info.setMsgcontent("第" + i + "条");
            info.setTimestamp(1700000000 + i);
            new MsgListDBHelper(WApplication.getContext()).insertMsg(info);
        }
        MainActivity a = main(1);
        ListView list = (ListView) a.findViewById(R.id.communicate_list);
        // Two senders give two rows. Row 0 is 30001's newest message ("第2条", timestamp
        // 1700000002), ahead of 30002's at 1700000001, so the rows run newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("第2条", ((ChatInfo) list.getAdapter().getItem(0)).getMsgcontent());
        assertEquals(30002, ((ChatInfo) list.getAdapter().getItem(1)).getFromuser());

        // Row 1 opens ChatMsgActivity for that row's sender.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(30002, chat.getIntExtra("userid", 0));

        // A long press on row 0 shows a popup; its delete button removes 30001's conversation,
        // leaving only 30002.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(R.id.btn_delete_contact).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(30002, ((ChatInfo) list.getAdapter().getItem(0)).getFromuser());
    }
}
