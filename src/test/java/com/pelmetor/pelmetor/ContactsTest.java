package com.pelmetor.pelmetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmetor.AddContactsActivity;
import com.pelmetor.StandInTestCase;
import com.pelmetor.base.WApplication;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.communicate.CommunicateFragment;
import com.pelmetor.pelmetor.communicate.PeerClient;
import com.pelmetor.pelmetor.group.StudentInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends StandInTestCase {

    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /** A student account made by another client; answers its id. */
    private static int student(String phone) throws Exception {
        PeerClient peer = new PeerClient(signInCode(phone, "pw", 1));
        peer.close();
        return peer.userid;
    }

    @Test
    public void contactsShowAndOpenTheirProfile() throws Exception {
        String phone = newPhone();
        int friend = student(phone);
        int me = signIn(2);
        server.accounts.follow(me, friend);
        FragmentActivity a = host(new ContactsFragment());
        ListView list = (ListView) a.findViewById(R.id.contacts_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(friend, next.getIntExtra("userid", 0));
    }

    @Test
    public void findUserByPhoneOpensProfileAndUnknownToasts() throws Exception {
        String phone = newPhone();
        int found = student(phone);
        signIn(2);
        AddContactsActivity a = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.contact_search_et)).setText(phone);
        a.findViewById(R.id.contact_search_ll).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StudentInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(found, next.getIntExtra("userid", 0));

        ((EditText) a.findViewById(R.id.contact_search_et)).setText("13000000000");
        a.findViewById(R.id.contact_search_ll).performClick();
        waitFor(() -> "该用户不存在,请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void conversationListShowsLatestPerUserAndDeletesOne() throws Exception {
        signIn(1);
        for (int i = 0; i < 3; i++) {
            ChatInfo info = new ChatInfo();
            info.setFromuser(i == 2 ? 30002 : 30001);
            info.setType(1);
            info.setContenttype(1);
            info.setMsgcontent("第" + i + "条");
            info.setTimestamp(1700000000 + i);
            new MsgListDBHelper(WApplication.getContext()).insertMsg(info);
        }
        CommunicateFragment f = new CommunicateFragment();
        FragmentActivity a = host(f);
        ListView list = (ListView) a.findViewById(R.id.communicate_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(30002, ((ChatInfo) list.getAdapter().getItem(0)).getFromuser());
        assertEquals("第1条", ((ChatInfo) list.getAdapter().getItem(1)).getMsgcontent());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(30001, chat.getIntExtra("userid", 0));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(R.id.btn_delete_contact).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(30001, ((ChatInfo) list.getAdapter().getItem(0)).getFromuser());
    }
}
