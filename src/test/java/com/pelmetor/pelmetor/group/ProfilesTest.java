/*
 * Drives the student and teacher centres, other users' profile screens and the web pages the
 * teacher centre opens, under Robolectric against the server. It also supplies the view and record
 * helpers BaseInfoSettingsTest uses. A test signs in, opens a screen with an intent carrying
 * userid and roleid, and acts on its views. It then waits until the server's live account record
 * and the screen both show the change. Screens started by a screen are taken from Robolectric's
 * queue of started intents and built from them, so their extras pass along as in the app.
 */
package com.pelmetor.pelmetor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelmetor.StandInTestCase;
import com.pelmetor.db.ContactListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.model.ImageItem;
import com.pelmetor.model.UserGson;
import com.pelmetor.pelmetor.GradeChoiceActivity;
import com.pelmetor.pelmetor.R;
import com.pelmetor.pelmetor.SubjectGradeChoiceActivity;
import com.pelmetor.pelmetor.communicate.ChatMsgActivity;
import com.pelmetor.pelmetor.gasstation.MyQPadActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerAlbumActivity;
import com.pelmetor.pelmetor.gasstation.PayAnswerImageGridActivity;
import com.pelmetor.util.PelmeTorSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import server.QuestionStore;

/** Own centres, other users' profiles and the teacher centre's pages, against the server stand-in. */
public class ProfilesTest extends StandInTestCase {

    /**
     * Targets the screen by class name in the app's package and carries userid and roleid extras;
     * the tests show a screen missing either id displays nothing.
     */
    static Intent profile(Class<?> cls, int userid, int roleid) {
        return new Intent().setClassName("com.pelmetor.pelmetor", cls.getName()).putExtra("userid", userid)
                .putExtra("roleid", roleid);
    }

    /** A new signed-in account, kept on the phone as the sign-in keeps it (SaveUserTask). */
    private static int signInSaved(int roleId) throws Exception {
        int me = signIn(roleId);
        // Gson copies the server record's values as they are now into a UserGson row; later
        // changes on the server do not reach that local row.
        new UserInfoDBHelper(RuntimeEnvironment.getApplication()).insert(new Gson().fromJson(user(me), UserGson.class));
        return me;
    }

    static JsonObject user(int id) {
        // Returns the server's own JsonObject, not a copy, so tests see later updates and can
        // change fields directly, as with followcnt below.
        return server.accounts.user(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps segment index of the segmented control with this id. */
    static void segment(Activity a, int id, int index) {
        ((ViewGroup) a.findViewById(id)).getChildAt(index).performClick();
    }

    /** Whether segment index of the control is shown selected. */
    static boolean selected(Activity a, int id, int index) {
        // Only white text counts as selected; any other colour reads as unselected.
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(index)).getCurrentTextColor() == Color.WHITE;
    }

    /** The screen the activity started last, set up from its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the oldest started intent off Robolectric's queue, so successive calls return
        // successive screens; with none started the intent is null and this throws. The unchecked
        // cast means a wrong expected type fails only where the result is assigned.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** Saves text through the single-line editor the screen opened. */
    static void edit(Activity from, String text) throws Exception {
        SingleEditTextActivity editor = next(from);
        ((EditText) editor.findViewById(R.id.single_edit_text)).setText(text);
        // Menu item id 0 saves; the editor finishing shows the text was accepted.
        editor.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(editor.isFinishing());
    }

    /** Taps the photo view, picks a picture in the album (tag 3) and hands its result to the centre. */
    private static void pickPhoto(Activity centre, int viewId) throws Exception {
        centre.findViewById(viewId).performClick();
        // The photo view must open the album for a result; its intent is kept so the result can be
        // matched to the same request.
        ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(PayAnswerAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        File picture = new File(centre.getCacheDir(), "gallery/p.png");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // A real 40×40 PNG is written so the picture can be read and uploaded.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        images.add(new ImageItem(picture.getAbsolutePath()));
        // The album screen is skipped: the grid is built from the album's own intent plus an
        // image_list holding the one picture.
        PayAnswerImageGridActivity grid = Robolectric.buildActivity(PayAnswerImageGridActivity.class,
                new Intent(pick.intent).setClass(centre, PayAnswerImageGridActivity.class).putExtra("image_list", images))
                .setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.photo_gridview);
        // getView builds the first cell, and tapping it picks the picture; the grid then finishes
        // with RESULT_OK.
        gridView.getAdapter().getView(0, null, gridView).performClick();
        waitFor(grid::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // The centre receives RESULT_OK with no data intent; the upload that follows shows it
        // still knows which picture was picked.
        shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, null);
    }

    private static void photosUploaded(Activity centre, int me, int avatarView, int backgroundView) throws Exception {
        pickPhoto(centre, avatarView);
        // The server answers an uploaded image with a URL containing /img/, which replaces the
        // empty start value.
        waitFor(() -> user(me).get("avatar_100").getAsString().contains("/img/"));
        pickPhoto(centre, backgroundView);
        waitFor(() -> user(me).get("groupphoto").getAsString().contains("/img/"));
        assertNotNull(((ImageView) centre.findViewById(avatarView)).getDrawable());
        assertNotNull(((ImageView) centre.findViewById(backgroundView)).getDrawable());
    }

    @Test
    public void studentCentreChangesNameSexGradeAndPhotos() throws Exception {
        int me = signInSaved(1);
        ActivityController<StudentCenterActivity> c = Robolectric.buildActivity(StudentCenterActivity.class,
                profile(StudentCenterActivity.class, me, 1)).setup();
        StudentCenterActivity a = c.get();
        // The server names a new account 用户 followed by its id, so this waits for that default
        // name.
        waitFor(() -> ("用户" + me).equals(text(a, R.id.textview_studentcenter_name)));

        a.findViewById(R.id.linearlayout_studentcenter_userinfotitle).performClick();
        edit(a, "小明");
        a.findViewById(R.id.linearlayout_studentcenter_schoolingyeartitle).performClick();
        GradeChoiceActivity grades = next(a);
        // Picks id_text_high_1 and confirms through the action bar's custom view.
        grades.findViewById(R.id.id_text_high_1).performClick();
        grades.getActionBar().getCustomView().performClick();
        assertTrue(grades.isFinishing());
        c.pause().resume();
        waitFor(() -> "小明".equals(text(a, R.id.textview_studentcenter_name))
                && "高一".equals(text(a, R.id.textview_studentcenter_grade)));
        // The server maps gradeid through its GRADES table, where index 4 is the name checked
        // above.
        assertEquals(4, user(me).get("gradeid").getAsInt());

        segment(a, R.id.segmentview_studentcenter_sex, 1);
        // Segment index 1 stores sex 2, one above the index.
        waitFor(() -> user(me).get("sex").getAsInt() == 2);
        assertTrue(selected(a, R.id.segmentview_studentcenter_sex, 1));
        photosUploaded(a, me, R.id.imgview_studentcenter_photo, R.id.image_studentcenter_background);
    }

    @Test
    public void teacherCentreChangesSexSubjectsAndPhotos() throws Exception {
        int me = signInSaved(2);
        // without a user id nothing is shown, yet the screen takes the replies below
        Robolectric.buildActivity(TeacherCenterActivity.class).setup();
        // Math in the middle group and biology in the high group, so each lands in a different
        // field of names.
        SubjectGradeChoiceActivity subjects = Robolectric.buildActivity(SubjectGradeChoiceActivity.class).setup().get();
        subjects.findViewById(R.id.rl_middle_subject_math).performClick();
        subjects.findViewById(R.id.rl_high_subject_biology).performClick();
        subjects.getActionBar().getCustomView().performClick();
        TeacherCenterActivity a = next(subjects);
        // The server turns each group's subject ids into names: gradegroup 1 fills midLowSubs and
        // any other value fills midHighSubs.
        waitFor(() -> user(me).get("subject").toString().contains("数学"));
        waitFor(() -> "数学".equals(text(a, R.id.bn_teaching_middle_and_primarySchool)));
        assertEquals("用户" + me, text(a, R.id.tv_t_name));

        segment(a, R.id.sex_sgc, 1);
        waitFor(() -> user(me).get("sex").getAsInt() == 2);
        assertTrue(selected(a, R.id.sex_sgc, 1));
        photosUploaded(a, me, R.id.contact_info_img, R.id.techerbackground_img);

        a.findViewById(R.id.bn_teach_subject_info).performClick();
        TeacherInfoActivity info = next(a);
        // The info screen shows the two groups separately: biology under the high one, math under
        // the low one.
        waitFor(() -> "生物".equals(text(info, R.id.teacher_mid_high_subs)));
        assertEquals("数学", text(info, R.id.teacher_mid_low_subs));
    }

    @Test
    public void centresOfAnotherUserShowThatUser() throws Exception {
        // Three accounts; only the last sign-in, me, stays the current user.
        int student = signInSaved(1);
        int teacher = signInSaved(2);
        // Writes straight into the live server record, so the teacher screen must show 3.
        user(teacher).addProperty("followcnt", 3);
        int me = signInSaved(1);
        // Both are also cached as contacts under an old name, which the server's profile must
        // replace.
        cache(student, 1, "旧名");
        cache(teacher, 2, "旧名");
        // without a role id nothing is shown, yet the screen takes the replies below
        Robolectric.buildActivity(StudentCenterActivity.class, new Intent().putExtra("userid", me)).setup();
        StudentCenterActivity s = Robolectric.buildActivity(StudentCenterActivity.class,
                profile(StudentCenterActivity.class, student, 1)).setup().get();
        // Waits past the cached name until the server's name shows.
        waitFor(() -> ("用户" + student).equals(text(s, R.id.textview_studentcenter_name)));
        TeacherCenterActivity t = Robolectric.buildActivity(TeacherCenterActivity.class,
                profile(TeacherCenterActivity.class, teacher, 2)).setup().get();
        waitFor(() -> "3".equals(text(t, R.id.teacherAttention)));
        // the accounts kept on this phone keep their own records (sex 1), not the cached contacts' (0)
        for (int id : new int[] {student, teacher}) {
            // Switching the stored user id makes queryWithCurrentUser read each account's own row
            // in turn.
            PelmeTorSpUtil.getInstance().setUserId(id);
            assertEquals(1, new UserInfoDBHelper(RuntimeEnvironment.getApplication()).queryWithCurrentUser().getSex());
        }
    }

    static String fetch(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With a body, setDoOutput makes the request a POST, otherwise it is a GET; a reply code
        // of 400 or above makes getInputStream throw.
        if (post != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String page(Activity a) throws Exception {
        // Reads the url extra of the screen started last and fetches that page.
        return fetch(shadowOf(a).getNextStartedActivity().getStringExtra("url"), null);
    }

    @Test
    public void teacherCentreOpensPurchasesOrdersCommentsAndRecharge() throws Exception {
        int me = signIn(2);
        TeacherCenterActivity a = Robolectric.buildActivity(TeacherCenterActivity.class,
                profile(TeacherCenterActivity.class, me, 2)).setup().get();
        a.findViewById(R.id.mypurchase).performClick();
        // A new teacher has no purchases, orders or adoptions, so each page shows its empty or
        // zero text.
        assertTrue(page(a).contains("暂无购买记录"));
        a.findViewById(R.id.my_order_view).performClick();
        assertTrue(page(a).contains("暂无订单"));
        a.findViewById(R.id.bn_teach_comments).performClick();
        assertTrue(page(a).contains("采纳 0 次"));
        // the billing dialog of the grab screen opens it: a payment is never taken
        IntentManager.goToRechargeAccountView(a);
        String recharge = shadowOf(a).getNextStartedActivity().getStringExtra("url");
        // A GET shows the pay form; posting an amount creates an order that stays unpaid.
        assertTrue(fetch(recharge, null).contains("去支付"));
        assertTrue(fetch(recharge, "amount=10").contains("订单未支付"));
    }

    /** A contact kept on the phone, as the contacts list stores it. */
    private static void cache(int userid, int roleid, String name) {
        ContactInfoGson c = new ContactInfoGson();
        c.setUserid(userid);
        c.setRoleid(roleid);
        c.setName(name);
        new ContactListDBHelper(RuntimeEnvironment.getApplication()).insertContact(c);
    }

    /**
     * Opens the profile of a user cached as "旧名" while the replies are held back (PelmetorHandler.post
     * waits), so the cache shows first; then waits for the server's profile (shownId visible).
     */
    private static <T extends Activity> T openCached(Class<T> cls, int userid, int roleid, int nameId, int shownId)
            throws Exception {
        // The cache entry must exist before the screen opens, so its first render uses it.
        cache(userid, roleid, "旧名");
        T a;
        // The assertion has to run inside the block: once the lock is released, the held replies
        // go through and the name changes.
        synchronized (PelmetorHandler.getInstance()) {
            a = Robolectric.buildActivity(cls, profile(cls, userid, roleid)).setup().get();
            // The name view shows the name followed by the id in brackets, e.g. user 10002 cached
            // as 旧名 shows 旧名【10002】.
            assertEquals("旧名【" + userid + "】", text(a, nameId));
        }
        // shownId turning visible marks that the server's profile has been applied.
        waitFor(() -> a.findViewById(shownId).getVisibility() == View.VISIBLE);
        assertEquals("用户" + userid + "【" + userid + "】", text(a, nameId));
        return a;
    }

    private static QuestionStore.Question asked(int userid, double price) {
        QuestionStore.Question q = new QuestionStore.Question();
        q.userid = userid;
        q.roleid = 1;
        q.price = price;
        q.state = QuestionStore.ADOPTED;
        // Adopted student questions; QuestionStore.add returns the stored question.
        return QuestionStore.of(server).add(q);
    }

    @Test
    public void anotherStudentShowsCacheThenServerIsFollowedAndOpened() throws Exception {
        int other = signIn(1);
        // Two adopted questions at 1.5 and 2.5 give the used-gold total 4.0 and the question count
        // 2 checked below.
        asked(other, 1.5);
        asked(other, 2.5);
        int me = signIn(1);
        StudentInfoActivity a = openCached(StudentInfoActivity.class, other, 1, R.id.textview_studentinfo_name,
                R.id.btn_studentinfo_communicate);
        assertEquals("4.0", text(a, R.id.textview_studentinfo_usedgold));
        assertEquals("2", text(a, R.id.textview_studentinfo_questions));
        assertEquals("2", text(a, R.id.textview_studentinfo_questioncont));

        a.findViewById(R.id.textview_studentinfo_attention).performClick();
        // Following adds other to me's contacts on the server and raises other's followcnt by one;
        // the second tap removes it and lowers the count back to 0.
        waitFor(() -> server.accounts.contacts(me).contains(other));
        assertEquals("取消关注", text(a, R.id.textview_studentinfo_attention));
        assertEquals("已关注", text(a, R.id.textview_studentinfo_tag));
        a.findViewById(R.id.textview_studentinfo_attention).performClick();
        waitFor(() -> !server.accounts.contacts(me).contains(other));
        assertEquals(0, user(other).get("followcnt").getAsInt());

        // The questions link opens MyQPadActivity for the viewed user, not for me.
        a.findViewById(R.id.relativelayout_studentinfo_target_questions).performClick();
        Intent questions = shadowOf(a).getNextStartedActivity();
        assertEquals(MyQPadActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(other, questions.getIntExtra("userid", 0));
        a.findViewById(R.id.btn_studentinfo_communicate).performClick();
        ChatMsgActivity chat = next(a);
        assertEquals("用户" + other, chat.getActionBar().getTitle().toString());
    }

    @Test
    public void teacherProfileShowsCacheThenServerAddsContactAndStartsChat() throws Exception {
        int teacher = signIn(2);
        // A new student's question priced 3 gets one answer from the teacher, giving the answer
        // count 1 shown below.
        QuestionStore.Question q = asked(signIn(1), 3);
        QuestionStore.Answer answer = new QuestionStore.Answer();
        answer.userid = teacher;
        QuestionStore.of(server).addAnswer(q, answer);
        int me = signIn(1);
        TeacherInfoActivity a = openCached(TeacherInfoActivity.class, teacher, 2, R.id.teacher_info_name,
                R.id.message_instance);
        assertEquals("1", text(a, R.id.teacher_profile_btn_question));

        // relationtype 0: not a contact yet, so the button adds the teacher
        assertEquals("可加为联系人", text(a, R.id.teacher_info_belongs_to));
        a.findViewById(R.id.teacher_info_button).performClick();
        waitFor(() -> server.accounts.contacts(me).contains(teacher));
        waitFor(() -> "联系人".equals(text(a, R.id.teacher_info_belongs_to)));
        // The server raises followcnt only when the contact is newly added, so one add gives 1.
        assertEquals(1, user(teacher).get("followcnt").getAsInt());
        // A fresh screen learns the relation only from the server, where relationtype is now 1
        // because me follows the teacher.
        TeacherInfoActivity again = Robolectric.buildActivity(TeacherInfoActivity.class,
                profile(TeacherInfoActivity.class, teacher, 2)).setup().get();
        waitFor(() -> "联系人".equals(text(again, R.id.teacher_info_belongs_to)));
        assertEquals("发消息", text(again, R.id.teacher_info_button));

        a.findViewById(R.id.message_instance).performClick();
        // Starting the chat closes the profile screen.
        assertTrue(a.isFinishing());
        ChatMsgActivity chat = next(a);
        assertEquals("用户" + teacher, chat.getActionBar().getTitle().toString());
    }
}
