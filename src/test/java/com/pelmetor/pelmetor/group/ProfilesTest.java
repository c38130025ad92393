package com.pelmetor.pelmetor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmetor.StandInTestCase;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.util.PelmeTorFileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Own centres, other users' profiles and the teacher centre's pages, against the server stand-in. */
public class ProfilesTest extends StandInTestCase {

    static Intent profile(Class<?> cls, int userid, int roleid) {
        Intent intent = new Intent().setClassName("com.pelmetor.pelmetor", cls.getName());
        intent.putExtra("userid", userid);
        intent.putExtra("roleid", roleid);
        return intent;
    }

    static JsonObject user(int id) {
        return server.accounts.user(id);
    }

    /** Taps segment index of the segmented control with this id. */
    static void segment(Activity a, int id, int index) {
        ((ViewGroup) a.findViewById(id)).getChildAt(index).performClick();
    }

    /** Saves text through the single-line editor the screen opened. */
    static void edit(Activity from, String text) {
        Intent next = shadowOf(from).getNextStartedActivity();
        SingleEditTextActivity editor = Robolectric.buildActivity(SingleEditTextActivity.class, next).setup().get();
        ((EditText) editor.findViewById(R.id.single_edit_text)).setText(text);
        editor.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void studentCentreChangesNameSexAndAvatar() throws Exception {
        int me = signIn(1);
        StudentCenterActivity a = Robolectric.buildActivity(StudentCenterActivity.class,
                profile(StudentCenterActivity.class, me, 1)).setup().get();
        TextView name = (TextView) a.findViewById(R.id.textview_studentcenter_name);
        waitFor(() -> ("用户" + me).equals(name.getText().toString()));

        a.findViewById(R.id.linearlayout_studentcenter_userinfotitle).performClick();
        edit(a, "小明");
        waitFor(() -> "小明".equals(user(me).get("name").getAsString()));

        segment(a, R.id.segmentview_studentcenter_sex, 1);
        waitFor(() -> user(me).get("sex").getAsInt() == 2);

        a.findViewById(R.id.imgview_studentcenter_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        File photo = new File(PelmeTorFileUtil.getContactImgFile(), "publish.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> user(me).has("avatar_100"));
        assertTrue(user(me).get("avatar_100").getAsString().contains("/img/"));
    }

    @Test
    public void teacherCentreChangesSexAndOpensItsPages() throws Exception {
        int me = signIn(2);
        TeacherCenterActivity a = Robolectric.buildActivity(TeacherCenterActivity.class,
                profile(TeacherCenterActivity.class, me, 2)).setup().get();
        segment(a, R.id.sex_sgc, 1);
        waitFor(() -> user(me).get("sex").getAsInt() == 2);

        a.findViewById(R.id.mypurchase).performClick();
        String purchase = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        assertTrue(fetch(purchase).contains("我的购买"));
        a.findViewById(R.id.my_order_view).performClick();
        assertTrue(fetch(shadowOf(a).getNextStartedActivity().getStringExtra("url")).contains("暂无订单"));
        a.findViewById(R.id.bn_teach_comments).performClick();
        assertTrue(fetch(shadowOf(a).getNextStartedActivity().getStringExtra("url")).contains("采纳 0 次"));
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anotherStudentIsFollowedUnfollowedAndChatted() throws Exception {
        int other = signIn(1);
        int me = signIn(1);
        StudentInfoActivity a = Robolectric.buildActivity(StudentInfoActivity.class,
                profile(StudentInfoActivity.class, other, 1)).setup().get();
        waitFor(() -> a.findViewById(R.id.btn_studentinfo_communicate).getVisibility() == View.VISIBLE);
        assertEquals("用户" + other + "【" + other + "】",
                ((TextView) a.findViewById(R.id.textview_studentinfo_name)).getText().toString());

        TextView attention = (TextView) a.findViewById(R.id.textview_studentinfo_attention);
        attention.performClick();
        waitFor(() -> server.accounts.contacts(me).contains(other));
        assertEquals("取消关注", attention.getText().toString());
        attention.performClick();
        waitFor(() -> !server.accounts.contacts(me).contains(other));
        assertEquals(0, user(other).get("followcnt").getAsInt());

        a.findViewById(R.id.btn_studentinfo_communicate).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other, chat.getIntExtra("userid", 0));
        a.findViewById(R.id.relativelayout_studentinfo_target_questions).performClick();
        assertEquals(other, shadowOf(a).getNextStartedActivity().getIntExtra("userid", 0));
    }

    @Test
    public void teacherProfileShowsFromServerAndStartsChat() throws Exception {
        int teacher = signIn(2);
        signIn(1);
        TeacherInfoActivity a = Robolectric.buildActivity(TeacherInfoActivity.class,
                profile(TeacherInfoActivity.class, teacher, 2)).setup().get();
        waitFor(() -> a.findViewById(R.id.message_instance).getVisibility() == View.VISIBLE);
        assertEquals("用户" + teacher + "【" + teacher + "】",
                ((TextView) a.findViewById(R.id.teacher_info_name)).getText().toString());
        a.findViewById(R.id.message_instance).performClick();
        assertEquals(ChatMsgActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
