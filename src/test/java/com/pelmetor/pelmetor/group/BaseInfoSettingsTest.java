/*
 * Drives the teacher base-info screen, the system settings screen and the feedback screen under
 * Robolectric. After each action it checks what the screen shows and what the server's account
 * record or the preferences hold. Steps whose outcome arrives asynchronously go through waitFor,
 * and the view and record helpers are shared from ProfilesTest.
 */
package com.pelmetor.pelmetor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmetor.LogInActivity;
import com.pelmetor.StandInTestCase;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Teacher base info, settings, feedback and about, against the server stand-in. */
public class BaseInfoSettingsTest extends StandInTestCase {

    @Test
    public void baseInfoSavesSchoolMajorProvinceCityAndEducation() throws Exception {
        // Role 2 makes a teacher account; its id is used to read the server record.
        int me = signIn(2);
        ActivityController<BaseInfoActivity> c = Robolectric.buildActivity(BaseInfoActivity.class).setup();
        BaseInfoActivity a = c.get();
        a.findViewById(R.id.school_layout).performClick();
        ProfilesTest.edit(a, "北京大学");
        a.findViewById(R.id.major_layout).performClick();
        ProfilesTest.edit(a, "数学系");
        // Cycles the screen through pause and resume, as on returning from the editor, before
        // waiting for both texts.
        c.pause().resume();
        waitFor(() -> "北京大学".equals(ProfilesTest.text(a, R.id.school))
                && "数学系".equals(ProfilesTest.text(a, R.id.major)));
        assertEquals("数学系", ProfilesTest.user(me).get("major").getAsString());

        a.findViewById(R.id.province_and_city).performClick();
        ProvinceActivity provinces = ProfilesTest.next(a);
        ListView list = (ListView) provinces.findViewById(R.id.provinceListView);
        // Of the 34 entries, position 2 is tapped; the lines below expect that entry's first city
        // and its province name on the server.
        assertEquals(34, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        // Built from the intent the province screen started, so its extras reach the city list.
        CityActivity cities = Robolectric.buildActivity(CityActivity.class,
                shadowOf(provinces).getNextStartedActivity()).setup().get();
        ListView cityList = (ListView) cities.findViewById(R.id.cityListView);
        assertEquals("石家庄", cityList.getAdapter().getItem(0));
        cityList.performItemClick(null, 0, 0);
        // Menu item id 0 submits the tapped city; the server then stores both city and province.
        cities.onOptionsItemSelected(new RoboMenuItem(0));
        waitFor(() -> ProfilesTest.user(me).get("city").getAsString().equals("石家庄"));
        assertEquals("河北", ProfilesTest.user(me).get("province").getAsString());
        c.pause().resume();
        waitFor(() -> "河北 石家庄".equals(ProfilesTest.text(a, R.id.province_and_city)));

        ProfilesTest.segment(a, R.id.grade_segmentedcontrol, 1);
        // Segment indexes count from 0 and edulevel from 1: tapping index 1 stores edulevel 2.
        waitFor(() -> ProfilesTest.user(me).get("edulevel").getAsInt() == 2);
        assertTrue(ProfilesTest.selected(a, R.id.grade_segmentedcontrol, 1));
    }

    @Test
    public void switchesAreKeptVersionIsCheckedAndAboutShows() throws Exception {
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ProfilesTest.segment(a, R.id.notification_setting, 1);
        // Segment 1 turns message notifications off; vibration, on its own control, stays on.
        assertFalse(PelmeTorSpUtil.getInstance().getMsgNotifyFlag());
        assertTrue(PelmeTorSpUtil.getInstance().getMsgNotifyVibrate());
        // A fresh screen has only the stored preferences to go on, so its selected segments prove
        // the switches were kept.
        SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertTrue(ProfilesTest.selected(again, R.id.notification_setting, 1));
        assertTrue(ProfilesTest.selected(again, R.id.vibration_setting, 0));

        again.findViewById(R.id.checkNewVersion).performClick();
        // The first toast appears on the tap itself; the second only after the version reply,
        // hence the wait.
        assertEquals("正在检查新版本…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        again.findViewById(R.id.about_view).performClick();
        AboutActivity about = ProfilesTest.next(again);
        assertEquals("关于我们", about.getActionBar().getTitle().toString());
    }

    @Test
    public void cleanCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/1.png");
        // A nested file, so the clean has to reach into subfolders of the cache directory.
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        a.findViewById(R.id.delete_cache_layout).performClick();
        waitFor(() -> !cached.exists());
    }

    @Test
    public void studentLogsOutToTheLoginScreen() throws Exception {
        signIn(1);
        SystemSettingActivity a = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        a.findViewById(R.id.logout_view).performClick();
        // Logout clears the login flag and resets the stored user id to 0 before finishing and
        // opening the login screen.
        waitFor(() -> !PelmeTorSpUtil.getInstance().isLogin());
        assertEquals(0, PelmeTorSpUtil.getInstance().getUserId());
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsTextThenThanks() throws Exception {
        signIn(1);
        UserRequestActivity a = Robolectric.buildActivity(UserRequestActivity.class).setup().get();
        // With no text, submitting only shows a prompt toast and the screen stays open.
        a.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_login_id)).setText("答案图片加载太慢");
        a.onOptionsItemSelected(new RoboMenuItem(0));
        // Non-empty text is sent; the screen finishes once the server has accepted it.
        waitFor(a::isFinishing);
        assertEquals("谢谢您的反馈,我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }
}
