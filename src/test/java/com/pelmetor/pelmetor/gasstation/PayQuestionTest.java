/*
 * Exercises the paid-question flow end to end: a student composes and submits a priced question
 * with a photo, and a teacher changes, reports, grabs and answers questions. Each screen is
 * reached by clicking in the previous one and then building the next activity from the intent it
 * started, so the real extras pass between screens. Images are written with ImageIO where the
 * camera or gallery would leave them, and the server's QuestionStore is read afterwards to check
 * what was actually submitted. Answer markers live in the shared
 * WApplication.coordinateAnswerIconSet, which the marker tests inspect directly.
 */
package com.pelmetor.pelmetor.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmetor.StandInTestCase;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.WApplication;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.model.ImageItem;
import com.pelmetor.model.Point;
import com.pelmetor.pelmetor.AuthActivity;
import com.pelmetor.pelmetor.CameraChoiceIconWithSer;
import com.pelmetor.pelmetor.ConfirmBilingDialog;
import com.pelmetor.pelmetor.MainActivity;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.QuestionStore;

public class PayQuestionTest extends StandInTestCase {

    /** A small PNG written where a camera or the gallery would leave it. */
    private static String png(File file, int w, int h) throws Exception {
        // The parent folder may not exist yet, so it is created first.
        file.getParentFile().mkdirs();
        // The image is all black, since only its size matters to the checks.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started, set up from its intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Idling first lets a posted startActivity run before the intent is read.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The class comes from the intent's component and is cast unchecked, so a wrong type
        // parameter fails only where the result is assigned.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View popup(int id) {
        // Only the most recent popup window is searched, so the popup must have just been opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static void confirm() {
        // Confirms whichever dialog opened last, then idles so the work its button posts runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibtodialogconfirm).performClick();
        idle();
    }

    /** A finger put down at (x0, y0) and lifted at (x1, y1). */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Both events share a down time and are 50 ms apart; with equal start and end points the
        // drag acts as a tap at that spot.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static void assertStarted(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static QuestionStore store() {
        // The questions held by the running server, read directly.
        return QuestionStore.of(server);
    }

    @Test
    public void studentAsksAPaidQuestion() throws Exception {
        int me = signIn(1);
        // The question must end up with grade 4; the empty subject means one has to be picked on
        // screen.
        PelmeTorSpUtil.getInstance().setGradeId(4);
        PelmeTorSpUtil.getInstance().setGrades("4");
        PelmeTorSpUtil.getInstance().setSubject("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.gas_pay_for_answer).performClick();
        PayAnswerAskActivity ask = next(main);
        assertEquals("1.5", text(ask, R.id.pay_question_gold_text));
        // Steps of 0.1: plus then minus twice goes from 1.5 to 1.6, back to 1.5, then to 1.4.
        ask.findViewById(R.id.question_gold_plus).performClick();
        ask.findViewById(R.id.question_gold_minus).performClick();
        ask.findViewById(R.id.question_gold_minus).performClick();
        assertEquals("1.4", text(ask, R.id.pay_question_gold_text));
        // Chemistry is stored as subject 3, which is checked at the end.
        ask.findViewById(R.id.subject_chemistry).performClick();

        // camera: the photo comes back as publish.png, then it is turned and cropped
        ask.findViewById(R.id.takephoto_btn).performClick();
        popup(R.id.camera_choice_camera).performClick();
        Intent camera = shadowOf(ask).getNextStartedActivityForResult().intent;
        // The camera result carries no data; the app reads publish.png from the question folder,
        // so the file is written before the result is delivered.
        String shot = png(new File(PelmeTorFileUtil.getQuestionFile(), "publish.png"), 60, 40);
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
        PayAnswerQuestionPhotoViewActivity edit = next(ask);
        // Turning right swaps the sides, so the 60×40 image becomes 40×60 and the file on disk is
        // rewritten.
        edit.findViewById(R.id.bt_cap_edit_turn_right).performClick();
        assertEquals(40, BitmapFactory.decodeFile(shot).getWidth());
        // The crop runs from (5,5) to (25,15), so after submit the width is 25 - 5 = 20.
        drag(edit.findViewById(R.id.iv_cap_edit_img), 5, 5, 25, 15);
        edit.findViewById(R.id.tv_cap_edit_submit).performClick();
        assertEquals(20, BitmapFactory.decodeFile(shot).getWidth());
        ask = next(edit);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.question_del_img_ic).getVisibility());

        // delete it, then pick one from the album instead
        ask.findViewById(R.id.question_del_img_ic).performClick();
        confirm();
        // Deleting the attached photo also removes its file.
        assertFalse(new File(shot).exists());
        ask.findViewById(R.id.takephoto_btn).performClick();
        popup(R.id.camera_choice_album).performClick();
        Activity album = next(ask);
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        // A gallery image outside the question folder must survive the flow, unlike the camera
        // shot.
        String picked = png(new File(ask.getCacheDir(), "gallery/a.png"), 30, 30);
        images.add(new ImageItem(picked));
        // The grid screen is built directly with one ImageItem in image_list.
        PayAnswerImageGridActivity grid = Robolectric.buildActivity(PayAnswerImageGridActivity.class,
                new Intent(album, PayAnswerImageGridActivity.class).putExtra("image_list", images).putExtra("tag", 0))
                .setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.photo_gridview);
        gridView.getAdapter().getView(0, null, gridView).performClick();
        edit = next(grid);
        edit.findViewById(R.id.tv_cap_edit_submit).performClick();
        ask = next(edit);
        assertTrue(new File(picked).exists());

        // The action bar's custom view is the submit button, and the screen finishes once the
        // submission is done.
        ask.getActionBar().getCustomView().performClick();
        final PayAnswerAskActivity asking = ask;
        waitFor(() -> asking.isFinishing());
        // The last stored question is the one just asked.
        QuestionStore.Question q = store().all().get(store().all().size() - 1);
        assertEquals(me, q.userid);
        assertEquals(3, q.subject);
        assertEquals(4, q.gradeid);
        assertEquals(1.4, q.price, 0.001);
        assertNotNull(q.img);
    }

    /** A new student asks n questions (setup, through the app's request). */
    private static void asked(int n) throws Exception {
        signIn(1);
        PelmeTorSpUtil.getInstance().setSubject("1");
        PelmeTorSpUtil.getInstance().setGrades("2");
        PelmeTorSpUtil.getInstance().setGold(1.0f);
        // One image is reused for every question.
        String path = png(new File(PelmeTorFileUtil.getQuestionFile(), "setup.png"), 20, 20);
        final List<String> replies = new ArrayList<String>();
        // Only onAfter matters here: it counts the replies.
        INetWorkListener listener = new INetWorkListener() {
            public void onPre() { }
            public void onAfter(String json, int tag) { replies.add(json); }
            public void onException() { }
            public void onDisConnect() { }
        };
        for (int i = 0; i < n; i++) {
            PelmeTorApi.submitQuestion(listener, path);
        }
        // Returns only once every submission has been answered.
        waitFor(() -> replies.size() == n);
    }

    private static PayAnswerFragment payAnswer(Activity a) {
        // The fragment sits in fragmentContainer of the hosting activity.
        return (PayAnswerFragment) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void teacherChangesReportsGrabsAndAnswers() throws Exception {
        // Three questions, so that changing and reporting each have another question to move to.
        asked(3);
        int me = signIn(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.gas_pay_for_answer).performClick();
        PayAnswerActivity pay = next(main);
        final PayAnswerFragment f = payAnswer(pay);
        // A question has loaded once the model is set.
        waitFor(() -> f.mQuestionModelGson != null);
        final int first = f.questionId;
        pay.findViewById(R.id.pay_answer_change).performClick();
        waitFor(() -> f.questionId != first);
        final int second = f.questionId;
        pay.findViewById(R.id.pay_answer_report).performClick();
        // Reporting records the teacher in the question's reports map and moves on to another
        // question.
        popup(R.id.report_reason_unclear).performClick();
        waitFor(() -> f.questionId != second);
        assertTrue(store().get(second).reports.containsKey(me));

        int grabbed = f.questionId;
        pay.findViewById(R.id.pay_answer_grab).performClick();
        // The answer screen starts only after the server has answered the grab.
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        PayAnswerGrabItemActivity item = next(pay);
        assertTrue(store().get(grabbed).grabbers.contains(me));
        item.findViewById(R.id.grab_item_add_photo).performClick();
        popup(R.id.camera_choice_camera).performClick();
        Intent camera = shadowOf(item).getNextStartedActivityForResult().intent;
        // The answer photo is 60×80 and is written to the answer folder as publish.png, the file
        // the app reads after the camera returns.
        png(new File(PelmeTorFileUtil.getAnswerFile(), "publish.png"), 60, 80);
        shadowOf(item).receiveResult(camera, Activity.RESULT_OK, null);
        PayAnswerPhotoViewActivity photo = next(item);

        // A tap at (20,20) picks the place, and the typed text is then added there as a marker.
        drag(photo.findViewById(R.id.photo_view_img), 20, 20, 20, 20);
        ((TextView) photo.findViewById(R.id.photo_view_text_input)).setText("先通分");
        photo.findViewById(R.id.photo_view_add_text).performClick();
        // A second place at (60,90), then a tap on the voice button, adds a voice marker there.
        drag(photo.findViewById(R.id.photo_view_img), 60, 90, 60, 90);
        View voice = photo.findViewById(R.id.photo_view_voice);
        drag(voice, 5, 5, 5, 5);
        // Two markers so far: one text, one voice.
        assertEquals(2, WApplication.coordinateAnswerIconSet.size());
        for (Point p : WApplication.coordinateAnswerIconSet) {
            if (p.getAudioPath() != null) {  // what a device's recorder writes
                FileOutputStream out = new FileOutputStream(p.getAudioPath());
                out.write("#!AMR\n".getBytes());
                out.close();
                // The media player shadow gets an 800 ms duration for the file, so playback can
                // start and complete.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p.getAudioPath()), new MediaInfo(800, 0));
            }
        }
        photo.findViewById(R.id.photo_view_finish).performClick();
        item = next(photo);
        ViewGroup pic = (ViewGroup) item.findViewById(R.id.grab_item_answer_pic_container);
        assertEquals(3, pic.getChildCount());  // the photo and its two markers
        pic.getChildAt(1).performClick();
        // Tapping the text marker shows its text as a toast.
        assertEquals("先通分", ShadowToast.getTextOfLatestToast());
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player that the voice marker creates.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        pic.getChildAt(2).performClick();
        assertTrue(player[0].isPlaying());
        // 800 ms of playback fit in one second of looper time, so completion has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());  // released once played

        item.getActionBar().getCustomView().performClick();
        // Submitting asks for confirmation; once the server accepts, the app returns to
        // PayAnswerActivity.
        confirm();
        final PayAnswerGrabItemActivity answering = item;
        waitFor(() -> shadowOf(answering).peekNextStartedActivity() != null);
        assertStarted(PayAnswerActivity.class, item);
        QuestionStore.Question q = store().get(grabbed);
        // One answer, by this teacher, with both markers in order: text first, audio second.
        assertEquals(1, q.answers.size());
        assertEquals(me, q.answers.get(0).userid);
        assertEquals(2, q.answers.get(0).markers.size());
        assertEquals("先通分", q.answers.get(0).markers.get(0).text);
        assertNotNull(q.answers.get(0).markers.get(1).audio);
    }

    @Test
    public void askChecksSignInSubjectPhotoAndTheLowestPrice() throws Exception {
        PelmeTorSpUtil sp = PelmeTorSpUtil.getInstance();
        // Role 1 but not signed in, so submit sends the user to AuthActivity.
        sp.setUserRoleId(1);
        sp.setGradeId(1);
        sp.setSubject("");
        PayAnswerAskActivity ask = Robolectric.buildActivity(PayAnswerAskActivity.class).setup().get();
        View submit = ask.getActionBar().getCustomView();
        submit.performClick();
        assertStarted(AuthActivity.class, ask);

        signIn(1);
        // The question count before the attempts proves that nothing is submitted.
        int before = store().all().size();
        submit.performClick();
        assertEquals(ask.getString(R.string.enterprice_subject_missing), ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.subject_math).performClick();
        submit.performClick();
        assertEquals(ask.getString(R.string.enterprice_photo_missing), ShadowToast.getTextOfLatestToast());
        // Starting from 1.0, seven steps of 0.1 would give 0.3, but the price stops at 0.5, and
        // that value is also saved as gold.
        assertEquals("1.0", text(ask, R.id.pay_question_gold_text));
        for (int i = 0; i < 7; i++) {
            ask.findViewById(R.id.question_gold_minus).performClick();
        }
        assertEquals("0.5", text(ask, R.id.pay_question_gold_text));
        assertEquals(0.5f, sp.getGold(), 0.001f);
        idle();
        assertEquals(before, store().all().size());
    }

    @Test
    public void grabNeedsSignInAndGivingUpLeavesTheQuestionUnanswered() throws Exception {
        asked(1);
        // Signed out while still role 2, so grabbing leads to sign-in.
        PelmeTorSpUtil.getInstance().setIsLogin(false);
        PelmeTorSpUtil.getInstance().setUserRoleId(2);
        PayAnswerActivity pay = Robolectric.buildActivity(PayAnswerActivity.class).setup().get();
        final PayAnswerFragment f = payAnswer(pay);
        waitFor(() -> f.mQuestionModelGson != null);
        pay.findViewById(R.id.pay_answer_grab).performClick();
        assertStarted(AuthActivity.class, pay);

        signIn(2);
        int grabbed = f.questionId;
        pay.findViewById(R.id.pay_answer_grab).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        PayAnswerGrabItemActivity item = next(pay);
        // Going back and confirming gives the question up: no answer is stored and the list screen
        // reopens.
        item.onBackPressed();
        confirm();
        assertStarted(PayAnswerActivity.class, item);
        assertTrue(item.isFinishing());
        assertEquals(0, store().get(grabbed).answers.size());
    }

    /** Markers need a place; a deleted one renumbers the rest; no marker, no answer; give up drops all. */
    @Test
    public void answerPhotoMarkers() throws Exception {
        signIn(2);
        String path = png(new File(PelmeTorFileUtil.getAnswerFile(), "publish.png"), 60, 80);
        // Opened directly with the image path extra.
        PayAnswerPhotoViewActivity photo = Robolectric.buildActivity(PayAnswerPhotoViewActivity.class,
                new Intent().putExtra(PayAnswerGrabItemFragment.IMAGE_PATH, path)).setup().get();
        ((TextView) photo.findViewById(R.id.photo_view_text_input)).setText("一");
        // Adding text before a place is chosen is refused with a toast.
        photo.findViewById(R.id.photo_view_add_text).performClick();
        assertEquals(photo.getString(R.string.photo_view_choose_place), ShadowToast.getTextOfLatestToast());
        // Finishing with no marker is refused as well.
        photo.findViewById(R.id.photo_view_finish).performClick();
        assertEquals(photo.getString(R.string.photo_view_no_marker), ShadowToast.getTextOfLatestToast());
        // Both markers are placed at the same spot, (30,30).
        for (String note : new String[] {"一", "二"}) {
            drag(photo.findViewById(R.id.photo_view_img), 30, 30, 30, 30);
            ((TextView) photo.findViewById(R.id.photo_view_text_input)).setText(note);
            photo.findViewById(R.id.photo_view_add_text).performClick();
        }
        ViewGroup pic = (ViewGroup) photo.findViewById(R.id.photo_view_container);
        int children = pic.getChildCount();
        // The last two children are the markers, so children - 2 is the first one; deleting it
        // renumbers the other to 1 and leaves 二 as the only entry in the set.
        pic.getChildAt(children - 2).performClick();
        confirm();
        assertEquals(children - 1, pic.getChildCount());
        assertEquals("1", ((CameraChoiceIconWithSer) pic.getChildAt(children - 2)).getIcSerView().getText().toString());
        assertEquals("二", WApplication.coordinateAnswerIconSet.iterator().next().getText());

        // Giving up clears the set, deletes the photo and returns to the grab item screen.
        photo.findViewById(R.id.photo_view_give_up).performClick();
        confirm();
        assertTrue(WApplication.coordinateAnswerIconSet.isEmpty());
        assertFalse(new File(path).exists());
        assertStarted(PayAnswerGrabItemActivity.class, photo);
    }

    @Test
    public void gasStationShowsStudentsTheirUnansweredCount() throws Exception {
        // The student's two unanswered questions show as 2 on the tag.
        asked(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.pay_for_answer_tag3).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.pay_for_answer_tag3));
    }

    @Test
    public void fortyUnansweredOpenTheBillingDialogWhoseRechargeIsUnpaid() throws Exception {
        // Forty unanswered questions; opening the answer list as a teacher brings up the billing
        // dialog.
        asked(40);
        int me = signIn(2);
        PayAnswerActivity pay = Robolectric.buildActivity(PayAnswerActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmBilingDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.to_recharge).performClick();
        String url = shadowOf(pay).getNextStartedActivity().getStringExtra("url");
        // The recharge URL carries the user id.
        assertTrue(url.endsWith("/page/recharge?userid=" + me));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Posting an amount returns a page marked 未支付.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("amount=10".getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("未支付"));
    }
}
