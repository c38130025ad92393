package com.pelmetor.pelmetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmetor.ChoicGreamActivity;
import com.pelmetor.LogInActivity;
import com.pelmetor.SearchSchoolActivity;
import com.pelmetor.StandInTestCase;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.WApplication;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.db.UserInfoDBHelper;
import com.pelmetor.model.AccountModel;
import com.pelmetor.model.UserGson;
import com.pelmetor.pelmetor.group.TeacherCenterActivity;
import com.pelmetor.util.PelmeTorSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class StartAndSignInTest extends StandInTestCase {

    /** The screen the activity started last, built and shown; checks its class. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Consumes the intent, so each start is checked once; if nothing was started, getComponent
        // on null fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with the started intent so its extras arrive; setup takes it through create, start
        // and resume.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The launcher, left to its 3 s splash. */
    private static Activity splash() {
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time runs the splash's delayed step, which starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return a;
    }

    /** The login screen's button, then the sign-in page ending on its callback; answers the sign-in page. */
    private static Activity signInThroughApp(String phone, String password) throws Exception {
        // The databases exist before the sign-in's writer thread opens them (two first opens race).
        new UserInfoDBHelper(WApplication.getContext()).cleanUp();
        new MsgListDBHelper(WApplication.getContext()).cleanUp();
        Activity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // The login button must start AuthActivity on the sign-in page.
        login.findViewById(R.id.login_bt_iv).performClick();
        Activity auth = next(login, AuthActivity.class).get();
        WebView web = (WebView) auth.findViewById(R.id.webView_item);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is /auth with the saved role, e.g. roleid=1 after setUserRoleId(1).
        assertEquals(PelmeTorApi.httpBase() + "/auth?roleid=" + PelmeTorSpUtil.getInstance().getUserRoleId(), page);
        String callback = PelmeTorApi.httpBase() + "/auth/callback?code="
                + signInCode(phone, password, PelmeTorSpUtil.getInstance().getUserRoleId());
        // A toast of an earlier sign-in would end the wait before this reply arrives.
        ShadowToast.reset();
        // Handing the callback URL to the page's client stands in for the browser redirect; the
        // client must claim it (true) and finish sign-in with the code.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        // Success finishes the auth screen; a failure such as a wrong password shows a toast
        // instead.
        waitFor(() -> auth.isFinishing() || ShadowToast.getLatestToast() != null);
        return auth;
    }

    /** Taps the views, then the action bar's confirm button. */
    private static void confirm(Activity a, int... views) {
        for (int id : views) {
            a.findViewById(id).performClick();
        }
        // The confirm button is the action bar's custom view itself.
        a.getActionBar().getCustomView().performClick();
    }

    /** The first start up to the screen the role button opens. */
    private static Activity firstStart(int roleButton, Class<? extends Activity> expected) {
        Activity role = next(splash(), RoleChoiceActivity.class).get();
        role.findViewById(roleButton).performClick();
        return next(role, expected).get();
    }

    private static void back(Activity a) {
        // Only a key-down is sent, which is what the exit handling reacts to.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void studentFirstStartChoosesGradeAndDreamUniversityThenStartsAtMain() throws Exception {
        Activity grade = firstStart(R.id.btn_student_role, GradeChoiceActivity.class);
        confirm(grade, R.id.id_text_high_1);
        ActivityController<ChoicGreamActivity> gream = next(grade, ChoicGreamActivity.class);
        // Waits for the flag the university-list download sets before searching for a school.
        waitFor(() -> PelmeTorSpUtil.getInstance().isDownUnivList());
        gream.get().findViewById(R.id.gream_school_1).performClick();

        Activity search = next(gream.get(), SearchSchoolActivity.class).get();
        ((EditText) search.findViewById(R.id.search_school_et)).setText("火星");
        // A name with no match ("火星") shows the no-result view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_school_tv).getVisibility());
        ((EditText) search.findViewById(R.id.search_school_et)).setText("清华");
        ListView list = (ListView) search.findViewById(R.id.search_school_lv);
        // "清华" narrows the list to one match.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        // The dream screen shows the picked school only after resuming, as when returning from the
        // search screen.
        gream.pause().resume();
        assertEquals("清华大学", ((TextView) gream.get().findViewById(R.id.gream_school_1)).getText().toString());
        gream.get().findViewById(R.id.btn_gream_confirm).performClick();
        // Confirming starts MainActivity and finishes the dream screen.
        next(gream.get(), MainActivity.class);
        assertTrue(gream.get().isFinishing());

        // Choosing id_text_high_1 is saved as grade id 4.
        assertEquals(4, PelmeTorSpUtil.getInstance().getGradeId());
        Activity again = splash();
        // Once the first start is done, a second launch goes straight to MainActivity and finishes
        // the splash.
        next(again, MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void teacherFirstStartChoosesSubjectsThenMain() throws Exception {
        Activity subjects = firstStart(R.id.btn_teacher_role, SubjectGradeChoiceActivity.class);
        confirm(subjects, R.id.rl_middle_subject_math);
        next(subjects, MainActivity.class);
        assertTrue(subjects.isFinishing());
        // Middle-school math is stored as gradegroup 1 with subject "1" in a one-element JSON
        // array.
        assertEquals("[{\"gradegroup\":1,\"subject\":\"1\"}]", PelmeTorSpUtil.getInstance().getGoodSubject());
        // The teacher role button saves role 2.
        assertEquals(2, PelmeTorSpUtil.getInstance().getUserRoleId());
    }

    @Test
    public void confirmingWithNoGradeOrNoSubjectToasts() throws Exception {
        Activity grade = Robolectric.buildActivity(GradeChoiceActivity.class).setup().get();
        // Confirming with no grade tapped toasts and starts nothing.
        confirm(grade);
        assertEquals(grade.getString(R.string.str_select_grade_string), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(grade).getNextStartedActivity());

        Activity subjects = Robolectric.buildActivity(SubjectGradeChoiceActivity.class).setup().get();
        // The same row is tapped twice and confirming still toasts, so the second tap leaves no
        // subject chosen.
        confirm(subjects, R.id.rl_high_subject_chem, R.id.rl_high_subject_chem);
        assertEquals(subjects.getString(R.string.no_grade_and_no_subject), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(subjects).getNextStartedActivity());
    }

    @Test
    public void mainTabsSwitchAndBackTwiceExits() throws Exception {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Child 0 of the indicator holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabpagerindicator)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Tab 2 puts a custom action-bar view with a right button; switching to tab 1 removes it.
        assertTrue(main.getActionBar().getCustomView().findViewById(R.id.btn_customview_right) != null);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(null, main.getActionBar().getCustomView());
        // A volume key is left to the system.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        back(main);
        // The first back only shows the push_exit toast.
        assertEquals(main.getString(R.string.push_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        // A second back inside the window finishes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterThreeSecondsOnlyWarnsAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(main);
        // Real time, not looper time: after 3.2 s the second back counts as a first press again
        // and only warns.
        Thread.sleep(3200);
        back(main);
        assertFalse(main.isFinishing());
    }

    @Test
    public void newPhoneSignsInAndCreatesTheAccount() throws Exception {
        PelmeTorSpUtil sp = PelmeTorSpUtil.getInstance();
        // Role 1 sets both the auth page's roleid and the student flow after sign-in.
        sp.setUserRoleId(1);
        // An account that signed in here before.
        UserGson before = new UserGson();
        before.setUserid(9);
        // A stored row for user 9; after sign-in, query(1) must still answer only the new account.
        new UserInfoDBHelper(WApplication.getContext()).insert(before);
        String phone = newPhone();
        Activity auth = signInThroughApp(phone, "pw1");
        int id = server.accounts.findByPhone(phone);
        assertTrue(id != 0);
        assertEquals(id, sp.getUserId());
        assertEquals(1, sp.getUserRoleId());
        // A new student has no grade yet (0), so the auth screen goes on to grade choice.
        assertEquals(0, sp.getGradeId());
        assertTrue(sp.isLogin());
        // The token and the profile row with default name "用户" plus the id arrive from background
        // work, so both are polled.
        waitFor(() -> !sp.getTokenId().isEmpty());
        waitFor(() -> ("用户" + id).equals(new UserInfoDBHelper(WApplication.getContext()).queryWithCurrentUser().getName()));
        List<AccountModel> active = new UserInfoDBHelper(WApplication.getContext()).query(1);
        assertEquals(1, active.size());
        assertEquals("用户" + id, active.get(0).getName());
        next(auth, GradeChoiceActivity.class);
    }

    @Test
    public void knownPhoneNeedsItsPasswordAndTeacherGoesToMain() throws Exception {
        PelmeTorSpUtil.getInstance().setUserRoleId(2);
        String phone = newPhone();
        next(signInThroughApp(phone, "right"), MainActivity.class);
        int id = PelmeTorSpUtil.getInstance().getUserId();
        // The server keeps the role the auth page was opened with.
        assertEquals(2, server.accounts.user(id).get("roleid").getAsInt());

        // Cleared first, so the failed sign-in can be shown not to set it again.
        PelmeTorSpUtil.getInstance().setIsLogin(false);
        Activity auth = signInThroughApp(phone, "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        // A wrong password toasts "密码错误", keeps the auth screen open and leaves the user signed
        // out.
        assertFalse(PelmeTorSpUtil.getInstance().isLogin());

        next(signInThroughApp(phone, "right"), MainActivity.class);
        // The right password again signs in the same account.
        assertEquals(id, PelmeTorSpUtil.getInstance().getUserId());
    }

    @Test
    public void signedInGradeChoiceIsKeptAndNextSignInGoesToDreamUniversity() throws Exception {
        PelmeTorSpUtil.getInstance().setUserRoleId(1);
        String phone = newPhone();
        Activity auth = signInThroughApp(phone, "pw");
        int id = PelmeTorSpUtil.getInstance().getUserId();
        Activity grade = next(auth, GradeChoiceActivity.class).get();
        confirm(grade, R.id.id_text_middle_3);
        // A grade chosen while signed in is sent to the server, id_text_middle_3 arriving as
        // gradeid 3.
        waitFor(() -> server.accounts.user(id).get("gradeid").getAsInt() == 3);

        next(signInThroughApp(phone, "pw"), ChoicGreamActivity.class);
        // With a grade on the account, the next sign-in skips grade choice for the
        // dream-university screen, and settings hold grade id 3.
        assertEquals(3, PelmeTorSpUtil.getInstance().getGradeId());
    }

    @Test
    public void signedInSubjectChoiceIsKept() throws Exception {
        int id = signIn(2);
        Activity subjects = Robolectric.buildActivity(SubjectGradeChoiceActivity.class).setup().get();
        confirm(subjects, R.id.rl_middle_subject_physical, R.id.rl_high_subject_biology);
        // Signed in as a teacher, confirming opens TeacherCenterActivity instead of MainActivity.
        next(subjects, TeacherCenterActivity.class);
        waitFor(() -> server.accounts.user(id).has("subjects"));
        JsonObject names = server.accounts.user(id).getAsJsonObject("subject");
        assertEquals("物理", names.get("midLowSubs").getAsString());
        // Once the account has "subjects", its "subject" object names the picks per level: physics
        // under midLowSubs, biology under midHighSubs.
        assertEquals("生物", names.get("midHighSubs").getAsString());
    }
}
