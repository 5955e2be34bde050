/*
 * Follows practice marking end to end. It starts from an exam card on the main screen's first tab,
 * goes through the marking screen's score keys, flags, review strip and question picker, and ends
 * at the requests the server logs. Its static helpers are shared with PracticeMarkingRulesTest.
 * card waits for a card by title, open brings the card to the front, taps one of its buttons and
 * returns the started screen, waitForPaper waits for a text and one laid-out page, and sent reads
 * one query parameter from each logged t.mobileExam call. Each test signs in itself on the server
 * set before it.
 */
package whty.app.netread.ui.markdetail.normalpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.ui.MainActivity;

/** Practice marking, from the exam card through the marking screen to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class PracticeMarkingTest {

    // card compares these names with equals against the card titles, so they must match exactly.
    static final String WEEKLY = "高一数学周测（第9周）"; // exam 201: questions 13 and 14 (4 papers each), names shown
    static final String PHYSICS = "高一物理课堂练习（牛顿第二定律）"; // exam 202: question 5 (3 papers), anonymous

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @Test
    public void markingScoresEachPaperThenTheNextQuestionUntilAllAreDone() {
        MainActivity main = TestSupport.signIn("zhangsan", "123456");
        // 0/8 counts both questions' 4 papers.
        assertEquals("0/8", text(card(main, WEEKLY), R.id.tv_progress));
        NormalPracticeDetailActivity screen = open(main, WEEKLY, R.id.tv_start_mark);

        waitForPaper(screen, "王子涵");
        assertEquals("第13题", text(screen, R.id.order_tv));
        assertEquals("(已阅0/4)", text(screen, R.id.progress_tv));
        assertEquals("高一(1)班", text(screen, R.id.grade_class_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.student_name_tv).getVisibility());
        // The empty score box's hint carries the question's full marks.
        assertEquals("满分10分", ((TextView) screen.findViewById(R.id.et_score_point)).getHint().toString());

        keys(screen, R.id.tv_seven, R.id.tv_submit);
        waitForPaper(screen, "李欣怡");
        assertEquals("(已阅1/4)", text(screen, R.id.progress_tv));
        // After the submit, the exam list reloads and the card counts one marked paper.
        TestSupport.waitUntil("the exam list to reload", () -> "1/8".equals(text(card(main, WEEKLY), R.id.tv_progress)));

        // Three more 5s finish question 13. The last submit opens question 14, whose first paper
        // comes from the same student as before.
        for (String next : new String[] {"陈浩然", "刘雨桐", "王子涵"}) {
            keys(screen, R.id.tv_five, R.id.tv_submit);
            waitForPaper(screen, next);
        }
        assertEquals("第14题", text(screen, R.id.order_tv));
        for (String next : new String[] {"李欣怡", "陈浩然", "刘雨桐"}) {
            // 1 then 2 gives 12 here, accepted because question 14's full marks are higher than
            // question 13's.
            keys(screen, R.id.tv_one, R.id.tv_two, R.id.tv_submit);
            waitForPaper(screen, next);
        }
        keys(screen, R.id.tv_full_score, R.id.tv_submit);
        TestSupport.waitUntil("the end", () -> "本次考试所有卷子已经批改完成！".equals(ShadowToast.getTextOfLatestToast()));

        // The last 12 comes from the full-score key, so question 14's full marks are 12.
        assertEquals(Arrays.asList("7", "5", "5", "5", "12", "12", "12", "12"), sent(server, "markExamQuestion", "score"));
        // over is 1 only for the exam's last paper, not for the last of question 13.
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "0", "1"), sent(server, "markExamQuestion", "over"));
        TestSupport.waitUntil("the exam list to reload", () -> "8/8".equals(text(card(main, WEEKLY), R.id.tv_progress)));
    }

    @Test
    public void flagsMarkAPaperExcellentOrSendItAsAProblemPaper() {
        MainActivity main = TestSupport.signIn("zhangsan", "123456");
        // The exam starts with one problem paper already counted.
        assertEquals("问题卷 1", text(card(main, PHYSICS), R.id.problem_count));
        NormalPracticeDetailActivity screen = open(main, PHYSICS, R.id.tv_start_mark);
        waitForPaper(screen, "赵梓轩");
        // In the anonymous exam, name and class are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.student_name_tv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.grade_class_tv).getVisibility());

        flag(screen, R.id.cb_excellent_paper);
        // Checking the excellent box shows the flag on the paper.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.excellent_flag_iv).getVisibility());
        keys(screen, R.id.tv_five, R.id.tv_submit);
        waitForPaper(screen, "杨思琪");
        // The flag is cleared for the following paper.
        assertEquals(View.GONE, screen.findViewById(R.id.excellent_flag_iv).getVisibility());

        // Flagging a problem paper sends it with no score key pressed, and the next paper follows.
        flagProblem(screen);
        waitForPaper(screen, "黄俊杰");
        // The two calls: excellent 1 with a score of 5, then type 1 with a score of 0 for the
        // problem paper.
        assertEquals(Arrays.asList("1", "0"), sent(server, "markExamQuestion", "excellent"));
        assertEquals(Arrays.asList("0", "1"), sent(server, "markExamQuestion", "type"));
        assertEquals(Arrays.asList("5", "0"), sent(server, "markExamQuestion", "score"));
        TestSupport.waitUntil("the problem count to go up", () -> "问题卷 2".equals(text(card(main, PHYSICS), R.id.problem_count)));

        // The review strip shows what the server kept: seat numbers (anonymous), a score and the problem paper.
        RecyclerView strip = openReviewStrip(screen, 2);
        assertEquals("1", text(strip.getChildAt(0), R.id.tv_index));
        assertEquals("5", text(strip.getChildAt(0), R.id.tv_score));
        assertEquals("2", text(strip.getChildAt(1), R.id.tv_index));
        assertEquals("问题卷", text(strip.getChildAt(1), R.id.tv_score));
        TestSupport.tap(strip.getChildAt(1));
        // A problem paper cannot be redone, and no screen starts.
        assertEquals("问题卷不能回改！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        // Redone from the first paper, the problem paper that follows shows its own page and no score.
        TestSupport.tap(strip.getChildAt(0));
        // Redoing a marked paper starts a second marking screen.
        NormalPracticeDetailActivity redo = TestSupport.startNext(NormalPracticeDetailActivity.class);
        waitForPaper(redo, "赵梓轩");
        ViewGroup pages = redo.findViewById(R.id.paper_cotainer_ll);
        // Keeps the first page view so the check further on can see it was replaced.
        View page = pages.getChildAt(0);
        // The bare submit is accepted, since the redone paper already carries its score.
        keys(redo, R.id.tv_submit);
        waitForPaper(redo, "杨思琪");
        TestSupport.waitUntil("its own page", () -> pages.getChildCount() == 1 && pages.getChildAt(0) != page);
        // The problem paper's score box is blank.
        assertEquals("", text(redo, R.id.et_score_point));
    }

    @Test
    public void problemPapersAreResolvedOneQuestionAfterAnother() {
        MainActivity main = TestSupport.signIn("zhangsan", "123456");
        NormalPracticeDetailActivity marking = open(main, PHYSICS, R.id.tv_start_mark);
        waitForPaper(marking, "赵梓轩");
        flagProblem(marking); // question 5 now has a problem paper too; question 6 had one already
        waitForPaper(marking, "杨思琪");
        marking.finish();

        // The card's problem-paper button opens the screen in problem mode.
        NormalPracticeDetailActivity screen = open(main, PHYSICS, R.id.tv_deal_problem_paper);
        waitForPaper(screen, R.id.order_tv, "第5题");
        assertEquals("(已阅0/1)", text(screen, R.id.progress_tv));
        // Problem mode shows its label and hides the flag icon.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.problem_paper_tv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.paper_flag_iv).getVisibility());
        keys(screen, R.id.tv_submit);
        assertEquals("请先评分，再提交试卷", ShadowToast.getTextOfLatestToast());

        keys(screen, R.id.tv_four, R.id.tv_submit);
        // Question 5's single problem paper done, question 6's follows, after a success toast.
        waitForPaper(screen, R.id.order_tv, "第6题");
        assertTrue(ShadowToast.showedToast("提交卷子成功"));
        keys(screen, R.id.tv_six, R.id.tv_submit);
        TestSupport.waitUntil("the end", () -> "本次考试所有卷子已经批改完成！".equals(ShadowToast.getTextOfLatestToast()));

        // The finished page covers the keys: a tap where 提交 was doesn't reach it and sends nothing again.
        assertFalse(TestSupport.touch(screen.findViewById(R.id.tv_submit)));
        // The ids of the two problem papers, in the order they were handled.
        assertEquals(Arrays.asList("502001", "502102"), sent(server, "handleProblemPaper", "id"));
        assertEquals(Arrays.asList("4", "6"), sent(server, "handleProblemPaper", "score"));
        // over is 1 only on the last one.
        assertEquals(Arrays.asList("0", "1"), sent(server, "handleProblemPaper", "over"));
        TestSupport.waitUntil("the problem count to go down", () -> "问题卷 0".equals(text(card(main, PHYSICS), R.id.problem_count)));
        // With no problem papers left, the card hides its problem button.
        assertEquals(View.GONE, card(main, PHYSICS).findViewById(R.id.tv_deal_problem_paper).getVisibility());
    }

    @Test
    public void reviewReopensMarkedPapersAndRedoSendsTheNewScores() {
        MainActivity main = TestSupport.signIn("zhangsan", "123456");
        NormalPracticeDetailActivity screen = open(main, WEEKLY, R.id.tv_start_mark);
        waitForPaper(screen, "王子涵");
        keys(screen, R.id.tv_seven, R.id.tv_submit);
        waitForPaper(screen, "李欣怡");
        keys(screen, R.id.tv_five, R.id.tv_submit);
        waitForPaper(screen, "陈浩然");

        RecyclerView strip = openReviewStrip(screen, 2);
        // WEEKLY shows names, so the strip's index shows the student instead of a seat number.
        assertEquals("王子涵", text(strip.getChildAt(0), R.id.tv_index));
        assertEquals("7", text(strip.getChildAt(0), R.id.tv_score));
        TestSupport.tap(strip.getChildAt(0));
        NormalPracticeDetailActivity redo = TestSupport.startNext(NormalPracticeDetailActivity.class);
        waitForPaper(redo, "王子涵");
        assertEquals("7分", text(redo, R.id.et_score_point));
        // The redo screen hides the question picker.
        assertEquals(View.GONE, redo.findViewById(R.id.select_iv).getVisibility());

        keys(redo, R.id.iv_clear_score, R.id.tv_nine, R.id.tv_submit);
        waitForPaper(redo, "李欣怡");
        // The next marked paper opens with its earlier 5.
        assertEquals("5分", text(redo, R.id.et_score_point));
        // The redo screen's own strip shows the new score.
        assertEquals("9", text(openReviewStrip(redo, 2).getChildAt(0), R.id.tv_score));
        // The review button is pressed before the last submit.
        keys(redo, R.id.iv_review);
        keys(redo, R.id.tv_submit); // kept as it was
        TestSupport.waitUntil("the redo to close", redo::isFinishing);
        assertEquals("本题卷子已回评完成", ShadowToast.getTextOfLatestToast());

        // The two redo calls resend the new 9 and the unchanged 5, each with reset 1.
        assertEquals(Arrays.asList("7", "5", "9", "5"), sent(server, "markExamQuestion", "score"));
        assertEquals(Arrays.asList("0", "0", "1", "1"), sent(server, "markExamQuestion", "reset"));
        // Among the redo calls, only the last has over 1.
        assertEquals(Arrays.asList("0", "1"), sent(server, "markExamQuestion", "over").subList(2, 4));
        // The first screen's strip shows the redone scores too.
        strip = openReviewStrip(screen, 2);
        assertEquals("9", text(strip.getChildAt(0), R.id.tv_score));
        assertEquals("5", text(strip.getChildAt(1), R.id.tv_score));
    }

    @Test
    public void thePickerLoadsTheChosenQuestionAndMarkingThenReturnsToTheOtherOne() {
        MainActivity main = TestSupport.signIn("zhangsan", "123456");
        NormalPracticeDetailActivity screen = open(main, WEEKLY, R.id.tv_start_mark);
        waitForPaper(screen, "王子涵");

        TestSupport.tap(screen.findViewById(R.id.select_iv));
        QuestionSelectFragment picker = shown(screen, QuestionSelectFragment.class);
        RecyclerView list = picker.getView().findViewById(R.id.question_rv);
        TestSupport.waitUntil("the question list", () -> list.getChildCount() == 2);
        RadioButton first = list.getChildAt(0).findViewById(R.id.rb_question);
        RadioButton second = list.getChildAt(1).findViewById(R.id.rb_question);
        assertEquals("评题13(共4道)", first.getText().toString());
        // The question being marked is the one checked.
        assertTrue(first.isChecked());
        assertEquals("评题14(共4道)", second.getText().toString());
        assertFalse(second.isChecked());

        TestSupport.tap(second);
        waitForPaper(screen, R.id.order_tv, "第14题");
        // Picking a question closes the picker and loads that question from count 0.
        assertFalse(picker.isAdded());
        assertEquals("(已阅0/4)", text(screen, R.id.progress_tv));
        // The pick asks for question 14 by qid.
        assertEquals(Arrays.asList("20102"), sent(server, "queryExamQuestion", "qid"));

        // Once question 14 is done, the question left with papers is loaded, though it comes before.
        for (String next : new String[] {"李欣怡", "陈浩然", "刘雨桐"}) {
            keys(screen, R.id.tv_three, R.id.tv_submit);
            waitForPaper(screen, next);
        }
        keys(screen, R.id.tv_three, R.id.tv_submit);
        waitForPaper(screen, R.id.order_tv, "第13题");
        // With question 14 done, question 13 is queried next, by its qid.
        assertEquals(Arrays.asList("20102", "20101"), sent(server, "queryExamQuestion", "qid"));
    }

    // ------------------------------------------------------------------ helpers

    /** The exam card of the list on the first tab. */
    static View card(MainActivity main, String examName) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A one-element array lets the lambda hand back the card it found.
        View[] found = new View[1];
        TestSupport.waitUntil("the card of " + examName, () -> {
            // Searches only the pages the ViewPager has as children at that moment.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (examName.equals(text(page, R.id.mask_title))) {
                    found[0] = page;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Swipes the exam list to the card and taps its button. */
    static NormalPracticeDetailActivity open(MainActivity main, String examName, int button) {
        return openController(main, examName, button).get();
    }

    /** As open, keeping the controller for tests that drive the screen's lifecycle further. */
    static ActivityController<NormalPracticeDetailActivity> openController(MainActivity main, String examName, int button) {
        View card = card(main, examName);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Brings the card's page forward without animation before its button is tapped.
        pager.setCurrentItem(pager.indexOfChild(card), false);
        TestSupport.tap(card.findViewById(button));
        // Builds and returns the screen that the tap's Intent started.
        return TestSupport.startNextController(NormalPracticeDetailActivity.class);
    }

    static void waitForPaper(NormalPracticeDetailActivity screen, String student) {
        waitForPaper(screen, R.id.student_name_tv, student);
    }

    /** Waits until the view shows this text and the paper's page image is on screen, at full width. */
    static void waitForPaper(NormalPracticeDetailActivity screen, int id, String shown) {
        ViewGroup pages = screen.findViewById(R.id.paper_cotainer_ll);
        // Requires exactly one page child, already laid out with height and as wide as its
        // container.
        TestSupport.waitUntil("the paper of " + shown, () -> shown.equals(text(screen, id)) && pages.getChildCount() == 1
                && pages.getChildAt(0).getHeight() > 0 && pages.getChildAt(0).getWidth() == pages.getWidth());
    }

    // Taps the keys back to back without running the looper, so any waiting is left to the caller.
    static void keys(Activity screen, int... keys) {
        for (int key : keys) {
            TestSupport.tap(screen.findViewById(key));
        }
    }

    static void flag(NormalPracticeDetailActivity screen, int box) {
        // The flag icon opens the flag fragment, and the given box is then tapped in it.
        TestSupport.tap(screen.findViewById(R.id.paper_flag_iv));
        NormalPracticeFlagFragment flags = shown(screen, NormalPracticeFlagFragment.class);
        TestSupport.tap(flags.getView().findViewById(box));
    }

    static void flagProblem(NormalPracticeDetailActivity screen) {
        flag(screen, R.id.cb_problem_paper);
        // The confirm box is the latest dialog. Its message view is read as it is, through NO_ID.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否提交当前试卷为问题卷？", text(confirm.findViewById(R.id.custom_dialog_message), View.NO_ID));
        TestSupport.tap(confirm.findViewById(R.id.custom_dialog_positive));
    }

    static RecyclerView openReviewStrip(NormalPracticeDetailActivity screen, int papers) {
        RecyclerView strip = screen.findViewById(R.id.rv_paper);
        TestSupport.tap(screen.findViewById(R.id.iv_review));
        // Waits for both the paper count and the strip's visibility, then idles so the rows are
        // bound.
        TestSupport.waitUntil("the review strip", () -> strip.getChildCount() == papers
                && screen.findViewById(R.id.ll_review_list).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return strip;
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> cls) {
        // Returns the first fragment of the type whether or not its dialog is showing, and fails
        // when none is attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " is not shown");
    }

    static String text(Object parent, int id) {
        // NO_ID reads the given view itself. Otherwise the id is looked up in a View or an
        // Activity.
        Object view = id == View.NO_ID ? parent
                : parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The values of one parameter in the app's calls of a practice method, in order. */
    static List<String> sent(StandInServer server, String method, String param) {
        List<String> values = new ArrayList<>();
        for (String request : server.requests()) {
            // The trailing & keeps one method name from matching another that begins with it.
            if (request.contains("method=t.mobileExam." + method + "&")) {
                // Values are taken raw, without URL decoding. For example,
                // "...?method=t.mobileExam.markExamQuestion&score=3.5&over=0" gives "3.5" for
                // score.
                for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
                    // Matching param followed by = keeps "over" from catching a longer name that
                    // starts with it.
                    if (pair.startsWith(param + "=")) {
                        values.add(pair.substring(param.length() + 1));
                    }
                }
            }
        }
        return values;
    }
}
