/*
 * Drives the question-list screens end to end under Robolectric against the in-memory
 * QuestionStore of `server`. Each test seeds questions and answers through `question` and
 * `answer`, builds a starting screen, taps views and follows each started Intent with `next`.
 * Lists load asynchronously, so every count or row check sits inside `waitFor`. List adapter
 * counts include a header and a footer row, so a full first page reads 2 + 10. Sign-in state comes
 * from `signIn` and `PelmeTorSpUtil`, and the catalog cache file is shared on disk by the filter
 * tests.
 */
package com.pelmetor.pelmetor.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetor.StandInTestCase;
import com.pelmetor.adapter.AnswerDetailAdapter;
import com.pelmetor.base.view.XListView;
import com.pelmetor.base.view.XListViewFooter;
import com.pelmetor.model.AnswerListItemGson;
import com.pelmetor.model.CatalogModel;
import com.pelmetor.pelmetor.AuthActivity;
import com.pelmetor.pelmetor.QuestionFilterActivity;
import com.pelmetor.pelmetor.QuestionFilterFragment;
import com.pelmetor.pelmetor.R;
import com.pelmetor.util.PelmeTorSpUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.QuestionStore;

public class QuestionListsTest extends StandInTestCase {

    /** The asker of questions nobody signs in as. */
    private static final int NOBODY = -1;

    /**
     * A question of userid kept by the server, answered by teacher (0: none) with one text marker;
     * closed, so that the paid-question screens offer it to no teacher.
     */
    private static QuestionStore.Question question(int userid, int grade, int subject, int chapter, int knowledge,
            int teacher) {
        QuestionStore.Question q = new QuestionStore.Question();
        q.userid = userid;
        q.gradeid = grade;
        q.subject = subject;
        q.chapter = chapter;
        q.knowledge = knowledge;
        q.text = "题目" + grade;
        // The question is stored before any answer, because `addAnswer` attaches the answer to the
        // stored question.
        QuestionStore.of(server).add(q);
        if (teacher != 0) {
            answer(q, teacher);
        }
        // The state is set after the answer is stored, so every seeded question ends ADOPTED
        // whether answered or not; the refusal test sets it back to ANSWERED itself.
        q.state = QuestionStore.ADOPTED;
        return q;
    }

    /**
     * Stores one answer by teacher with a single marker at the centre of the photo; the detail
     * test later expects this marker's text as the extra passed to the marker screen.
     */
    private static QuestionStore.Answer answer(QuestionStore.Question q, int teacher) {
        QuestionStore.Answer a = new QuestionStore.Answer();
        a.userid = teacher;
        QuestionStore.Marker m = new QuestionStore.Marker();
        m.x = 0.5;
        m.y = 0.5;
        m.text = "先通分再相加";
        a.markers.add(m);
        return QuestionStore.of(server).addAnswer(q, a);
    }

    /** Starts the screen the last one opened. */
    private static Activity next(Activity from) throws Exception {
        // `getNextStartedActivity` removes the Intent from the queue, so each launch can be
        // followed only once, by either this method or `nextScreen`.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity is rebuilt from the Intent's class name and given the Intent itself, so it
        // sees the extras its caller put there.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static Activity gasStation() {
        // A bare FragmentActivity hosts the fragment in the content view.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GasStationFragment()).commit();
        // Without running the pending transaction here, the fragment's views would not exist yet
        // when callers look up its buttons.
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /** A finger pulling the list down past its header and letting go. */
    private static void pullDown(XListView list) {
        // All three events share one down and event time; the move goes from y 10 to y 400, a
        // 390-pixel pull, and the release happens at the same point.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /** Taps the list's footer and waits until it has stopped loading. */
    private static void loadMore(XListView list) throws Exception {
        list.getFooterView().performClick();
        // The footer click starts a server request, so this returns only once the footer has left
        // its loading state, making the next count or hint check stable.
        waitFor(() -> list.getFooterView().getState() != XListViewFooter.STATE_LOADING);
    }

    private static String footer(XListView list) {
        return ((TextView) list.getFooterView().findViewById(R.id.xlistview_footer_hint_textview)).getText()
                .toString();
    }

    /** The question id of list row i (the list's header is row 0 of the view). */
    private static long row(ListView list, int i) {
        // Items are cast to AnswerListItemGson, which holds for the answer lists used here.
        return ((AnswerListItemGson) list.getItemAtPosition(i + 1)).getQuestion_id();
    }

    private static void clickRow(ListView list, int i) {
        // A fresh row view is built at the shifted position and clicked, which relies on the click
        // handler the adapter attaches in `getView` rather than on the list's item listener.
        list.getAdapter().getView(i + 1, null, list).performClick();
    }

    /** Opens level group of the filter's catalog and taps its entry child. */
    private static void pick(ExpandableListView catalog, int group, int child) {
        // A child of a collapsed group has no flat position, so the group is expanded first.
        if (!catalog.isGroupExpanded(group)) {
            catalog.expandGroup(group);
        }
        int flat = catalog.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The click goes through the list's item-click path with no view and id 0, the same route
        // a tap on the child row takes.
        catalog.performItemClick(null, flat, 0);
    }

    /** The view of detail page k. */
    private static View page(Activity detail, int k) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        // Pages are created lazily, so this is null until the pager has built page k; callers wait
        // for a non-null result.
        return ((AnswerDetailAdapter) pager.getAdapter()).getFragment(k).getView();
    }

    private static void confirmDialog() throws Exception {
        // Confirms whichever dialog opened last, so it must follow directly after the tap that
        // opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibtodialogconfirm).performClick();
    }

    @Test
    public void studentQpadPagesOwnQuestionsRefreshesAndShowsSameGrade() throws Exception {
        // The signed-in student owns 12 questions of grade 2, and `theirs` is another user's
        // question in the same grade.
        int me = signIn(1);
        PelmeTorSpUtil.getInstance().setGradeId(2);
        for (int i = 0; i < 12; i++) {
            question(me, 2, 1, 0, 0, 0);
        }
        QuestionStore.Question theirs = question(NOBODY, 2, 3, 0, 0, 0);
        Activity gas = gasStation();
        gas.findViewById(R.id.gas_my_qpad).performClick();
        Activity pad = next(gas);
        XListView list = (XListView) pad.findViewById(R.id.answer_list);
        // With 12 questions, the first page shows 10 rows; one footer tap loads the last 2.
        waitFor(() -> list.getAdapter().getCount() == 2 + 10);
        loadMore(list);
        assertEquals(2 + 12, list.getAdapter().getCount());
        // After the tap that loads nothing new, the footer keeps its first hint, and it switches
        // to the end-of-list hint only on the tap after that.
        loadMore(list);
        assertEquals("查看更多", footer(list));
        loadMore(list);
        assertEquals("没有更多了", footer(list));
        // The right button switches to the same-grade list, where the other user's question comes
        // first.
        pad.findViewById(R.id.topbar_right_button).performClick();
        waitFor(() -> row(list, 0) == theirs.id);
        // Back on "mine", paging starts again.
        pad.findViewById(R.id.topbar_left_button).performClick();
        waitFor(() -> row(list, 0) != theirs.id && list.getAdapter().getCount() == 2 + 10);
        loadMore(list);
        assertEquals(2 + 12, list.getAdapter().getCount());
        // A pull-down refresh drops back to the first page of 10 rows and restores the footer's
        // first hint.
        pullDown(list);
        waitFor(() -> footer(list).equals("查看更多") && list.getAdapter().getCount() == 2 + 10);
    }

    @Test
    public void teacherQpadListsTheQuestionsTheyAnswered() throws Exception {
        int teacher = signIn(2);
        QuestionStore.Question answered = question(NOBODY, 4, 2, 0, 0, teacher);
        Activity gas = gasStation();
        gas.findViewById(R.id.gas_my_qpad).performClick();
        Activity pad = next(gas);
        ListView list = (ListView) pad.findViewById(R.id.answer_list);
        // A teacher sees the one question they answered, and the left and right switch bar is
        // hidden.
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        assertEquals(answered.id, row(list, 0));
        assertEquals(View.GONE, pad.findViewById(R.id.listview_top_bar_container).getVisibility());
    }

    @Test
    public void answerListShowsTheGradesBankAndCollectionNeedsSignIn() throws Exception {
        int teacher = signIn(2);
        QuestionStore.Question bank = question(NOBODY, 3, 1, 0, 0, teacher);
        // Signing in as the student after the teacher makes the student the current user; the
        // grade list "3" matches the bank question, and the login flag is then cleared.
        signIn(1);
        PelmeTorSpUtil.getInstance().setGrades("3");
        PelmeTorSpUtil.getInstance().setIsLogin(false);
        Activity gas = gasStation();
        gas.findViewById(R.id.gas_answer_list).performClick();
        Activity answers = next(gas);
        XListView list = (XListView) answers.findViewById(R.id.answer_list);
        waitFor(() -> list.getAdapter().getCount() > 2 && row(list, 0) == bank.id);
        loadMore(list);
        loadMore(list);
        assertEquals("没有更多了", footer(list));

        answers.findViewById(R.id.topbar_right_button).performClick();
        // While signed out, the right button opens the sign-in screen instead of the collection.
        assertEquals(AuthActivity.class.getName(), nextScreen(answers));
        PelmeTorSpUtil.getInstance().setIsLogin(true);
        answers.findViewById(R.id.topbar_right_button).performClick();
        // The signed-in collection is empty: only the header and footer rows remain, and a toast
        // reports it.
        waitFor(() -> list.getAdapter().getCount() == 2 && "暂时没有此类例题".equals(ShadowToast.getTextOfLatestToast()));
        // Back on the bank, load-more asks the server again.
        answers.findViewById(R.id.topbar_left_button).performClick();
        waitFor(() -> list.getAdapter().getCount() > 2);
        loadMore(list);
        assertEquals("查看更多", footer(list));
    }

    @Test
    public void filterByGradeSubjectChapterAndKnowledgeListsThoseQuestions() throws Exception {
        int teacher = signIn(2);
        // Both questions share grade, subject and chapter and differ only in the knowledge point,
        // so only the knowledge pick separates them.
        QuestionStore.Question cells = question(NOBODY, 4, 4, 2401, 240102, teacher);
        question(NOBODY, 4, 4, 2401, 240101, teacher);
        Activity answers = Robolectric.buildActivity(OneQuestionMoreAnswersListActivity.class).setup().get();
        answers.getActionBar().getCustomView().performClick();
        Activity filter = next(answers);
        ExpandableListView catalog = (ExpandableListView) filter.findViewById(R.id.filter_01);
        // The catalog arrives asynchronously; group 1 having children shows that it has loaded.
        waitFor(() -> catalog.getExpandableListAdapter().getChildrenCount(1) > 0);
        pick(catalog, 0, 3);     // 高一
        pick(catalog, 1, 4);     // 生物
        pick(catalog, 2, 1);     // 细胞
        pick(catalog, 3, 2);     // 细胞的增殖
        // The last pick closes both the list and the filter and starts a new filtered list.
        assertTrue(answers.isFinishing() && filter.isFinishing());
        Activity filtered = next(filter);
        ListView list = (ListView) filtered.findViewById(R.id.answer_list);
        // Only `cells` matches the four picks, so the list holds one row plus the header and
        // footer.
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        assertEquals(cells.id, row(list, 0));
        assertEquals("此类只有本页 1个例题", ShadowToast.getTextOfLatestToast());

        filtered.getActionBar().getCustomView().performClick();
        filter = next(filtered);
        ExpandableListView again = (ExpandableListView) filter.findViewById(R.id.filter_01);
        waitFor(() -> again.getExpandableListAdapter().getChildrenCount(1) > 0);
        // The second pass picks a different stage and chapter, which match neither seeded
        // question.
        pick(again, 0, 5);       // 高三
        pick(again, 1, 4);
        pick(again, 2, 2);       // 遗传与进化
        pick(again, 3, 1);
        ListView empty = (ListView) next(filter).findViewById(R.id.answer_list);
        waitFor(() -> "暂时没有此类例题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, empty.getAdapter().getCount());
    }

    @Test
    public void filterWithoutCachedCatalogOpensAtTheSavedGradesSchoolStage() throws Exception {
        signIn(1);
        PelmeTorSpUtil.getInstance().setGradeId(5);
        // Deleting the cached catalog forces the filter to load it from the server, opening at the
        // stage that goes with saved grade 5.
        new File(QuestionFilterFragment.filterJsonFileName).delete();
        Activity filter = Robolectric.buildActivity(QuestionFilterActivity.class).setup().get();
        ExpandableListView catalog = (ExpandableListView) filter.findViewById(R.id.filter_01);
        waitFor(() -> catalog.getExpandableListAdapter().getChildrenCount(1) > 0);
        assertEquals("生物", ((CatalogModel.Node) catalog.getExpandableListAdapter().getChild(1, 4)).name);
        assertTrue(catalog.isGroupExpanded(1));
    }

    @Test
    public void filterReopensAfterASubjectOrAStageChangeLeftBeforeItsNextLevel() throws Exception {
        signIn(1);
        Activity filter = Robolectric.buildActivity(QuestionFilterActivity.class).setup().get();
        ExpandableListView catalog = (ExpandableListView) filter.findViewById(R.id.filter_01);
        waitFor(() -> catalog.getExpandableListAdapter().getChildrenCount(1) > 0);
        pick(catalog, 0, 3);     // 高一
        pick(catalog, 1, 1);     // 数学
        // Picking a chapter under one subject and then changing the subject must drop that
        // chapter, since the new subject's chapter list is shorter.
        pick(catalog, 2, 4);     // 导数, its fourth chapter
        pick(catalog, 1, 5);     // 英语, three chapters
        pick(catalog, 2, 0);     // all of them: the list opens
        assertTrue(filter.isFinishing());
        filter = Robolectric.buildActivity(QuestionFilterActivity.class).setup().get();
        // A later filter picks only a stage and is left before its next level, which the reopened
        // filter must tolerate.
        pick((ExpandableListView) filter.findViewById(R.id.filter_01), 0, 0);   // 初一, then left
        filter = Robolectric.buildActivity(QuestionFilterActivity.class).setup().get();
        ExpandableListView again = (ExpandableListView) filter.findViewById(R.id.filter_01);
        // Group 1 is shown expanded with one leading entry plus four subjects.
        assertEquals(1 + 4, again.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(again.isGroupExpanded(1));
    }

    @Test
    public void filterOpensOnACachedSubjectWithoutChapters() throws Exception {
        // Seeds the cache with a single subject that has no chapter list.
        FileOutputStream out = new FileOutputStream(QuestionFilterFragment.filterJsonFileName);
        out.write("{\"code\":0,\"data\":[{\"subject\":[{\"subjectId\":6,\"subjectName\":\"语文\"}]}]}".getBytes("UTF-8"));
        out.close();
        // The catalog is read from the cache without a server round trip, so no wait is needed
        // before checking it.
        Activity filter = Robolectric.buildActivity(QuestionFilterActivity.class).setup().get();
        ExpandableListView catalog = (ExpandableListView) filter.findViewById(R.id.filter_01);
        // Child 1 is the cached subject, after the leading entry at child 0.
        assertEquals("语文", ((CatalogModel.Node) catalog.getExpandableListAdapter().getChild(1, 1)).name);
        // The cache file is removed so later tests do not open on this one-subject catalog.
        new File(QuestionFilterFragment.filterJsonFileName).delete();
    }

    @Test
    public void detailSwipesAnswersHidesThemAndOpensMarkerAndPhoto() throws Exception {
        int teacher = signIn(2);
        QuestionStore.Question q = question(NOBODY, 6, 2, 0, 0, teacher);
        // `question` already added one answer, so the detail shows three dots: the question page
        // and two answer pages.
        answer(q, teacher);
        Activity answers = Robolectric.buildActivity(OneQuestionMoreAnswersListActivity.class).setup().get();
        ListView list = (ListView) answers.findViewById(R.id.answer_list);
        waitFor(() -> list.getAdapter().getCount() > 2 && row(list, 0) == q.id);
        clickRow(list, 0);
        Activity detail = next(answers);
        ViewGroup dots = (ViewGroup) detail.findViewById(R.id.dots_ll);
        waitFor(() -> dots.getChildCount() == 3);
        assertEquals("问题详情", detail.getActionBar().getTitle());
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> page(detail, 2) != null);
        assertEquals("答案详情", detail.getActionBar().getTitle());
        View answer = page(detail, 2);
        // The seeded question is ADOPTED, so no answer page offers adoption.
        assertEquals(View.GONE, answer.findViewById(R.id.detail_item_adopt).getVisibility());

        // The action-bar view toggles between hiding the answer photo behind a tip and showing it
        // again.
        detail.getActionBar().getCustomView().performClick();
        assertEquals(View.VISIBLE, answer.findViewById(R.id.detail_item_hidden_tip).getVisibility());
        assertEquals(View.GONE, answer.findViewById(R.id.detail_item_photo_container).getVisibility());
        detail.getActionBar().getCustomView().performClick();
        assertEquals(View.VISIBLE, answer.findViewById(R.id.detail_item_photo_container).getVisibility());

        ViewGroup photo = (ViewGroup) answer.findViewById(R.id.detail_item_photo_container);
        // Child 1 of the photo container is the marker view, and tapping it opens the marker-text
        // screen carrying that marker's text.
        photo.getChildAt(1).performClick();
        Intent marker = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayAnswerTextAnswerActivity.class.getName(), marker.getComponent().getClassName());
        assertEquals("先通分再相加", marker.getStringExtra(PayAnswerTextAnswerFragment.ANSWER_TEXT));
        answer.findViewById(R.id.detail_item_photo).performClick();
        assertEquals(PayAnswerQuestionDetailActivity.class.getName(), nextScreen(detail));
    }

    @Test
    public void askerRefusesArbitratesAdoptsAndFollowsUpAndTheServerKeepsIt() throws Exception {
        int teacher = signIn(2);
        int me = signIn(1);
        // The question belongs to the signed-in student and has two answers by the teacher;
        // `first` is the one `question` stored.
        QuestionStore.Question q = question(me, 1, 1, 0, 0, teacher);
        QuestionStore.Answer second = answer(q, teacher);
        QuestionStore.Answer first = q.answers.get(0);
        // The question is reopened to ANSWERED so the asker's refuse and adopt controls are
        // offered.
        q.state = QuestionStore.ANSWERED;
        Activity gas = gasStation();
        gas.findViewById(R.id.gas_my_qpad).performClick();
        Activity pad = next(gas);
        ListView list = (ListView) pad.findViewById(R.id.answer_list);
        waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        clickRow(list, 0);
        Activity detail = next(pad);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(2);
        waitFor(() -> page(detail, 2) != null);

        page(detail, 2).findViewById(R.id.detail_item_refuse).performClick();
        confirmDialog();
        // The page is fetched again inside the wait because its views may be rebuilt after the
        // server replies.
        waitFor(() -> second.refused && page(detail, 2) != null
                && page(detail, 2).findViewById(R.id.detail_item_refuse).getVisibility() == View.GONE);
        page(detail, 2).findViewById(R.id.detail_item_arbitration).performClick();
        confirmDialog();
        waitFor(() -> second.arbitration && page(detail, 2) != null
                && page(detail, 2).findViewById(R.id.detail_item_arbitration_abour).getVisibility() == View.VISIBLE);
        // Tapping the arbitration-cancel control and confirming withdraws the arbitration on the
        // server.
        page(detail, 2).findViewById(R.id.detail_item_arbitration_abour).performClick();
        confirmDialog();
        waitFor(() -> !second.arbitration);

        pager.setCurrentItem(1);
        waitFor(() -> page(detail, 1) != null);
        page(detail, 1).findViewById(R.id.detail_item_adopt).performClick();
        confirmDialog();
        // Adopting the first answer also marks the question ADOPTED.
        waitFor(() -> first.adopted && q.state == QuestionStore.ADOPTED);

        waitFor(() -> page(detail, 1) != null);
        page(detail, 1).findViewById(R.id.detail_item_append_ask).performClick();
        // Peeking leaves the Intent in the queue, so `next` can still start the follow-up screen,
        // and the same Intent is used later to deliver its result.
        Intent ask = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity append = next(detail);
        ((EditText) append.findViewById(R.id.append_ask_text)).setText("第二步为什么这样做？");
        append.findViewById(R.id.append_ask_submit).performClick();
        waitFor(append::isFinishing);
        assertEquals("第二步为什么这样做？", q.followUps.get(0).text);
        // The follow-up is stored against the answer whose page it was asked from.
        assertEquals(first.id, q.followUps.get(0).answerId);
        // An OK result from the follow-up screen makes the detail screen finish.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }
}
