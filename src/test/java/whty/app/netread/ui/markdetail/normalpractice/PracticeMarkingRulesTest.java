/*
 * Checks the rules practice marking keeps. Score keys build a score up to full marks, and failed
 * loads, failed submits and expired sessions leave the paper in place with a toast. A finished
 * exam reopens for review, where marked papers are redone in place, a failed page image does not
 * leak into the next paper, and the question picker is not restored with a recreated screen. Each
 * test signs in as zhangsan on the server set before it, opens an exam card through
 * PracticeMarkingTest's helpers, and checks the parameters of each markExamQuestion call in order
 * with sent.
 */
package whty.app.netread.ui.markdetail.normalpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.PHYSICS;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.WEEKLY;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.card;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.keys;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.open;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.openController;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.sent;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.shown;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.text;
import static whty.app.netread.ui.markdetail.normalpractice.PracticeMarkingTest.waitForPaper;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.ui.MainActivity;

/** The rules practice marking rests on: score keys, failures, and review from a finished exam. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class PracticeMarkingRulesTest {

    // Both fields are set again before every test, so each test begins on the main screen.
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestSupport.server();
        main = TestSupport.signIn("zhangsan", "123456");
    }

    @Test
    public void scoreKeysAppendTheirLabelsUpToTheFullMarks() {
        // WEEKLY's first question has full marks 10.
        NormalPracticeDetailActivity screen = open(main, WEEKLY, R.id.tv_start_mark); // full marks 10
        waitForPaper(screen, "王子涵");
        // Submitting before any key is pressed is refused with a toast.
        keys(screen, R.id.tv_submit);
        assertEquals("请先评分，再提交试卷", ShadowToast.getTextOfLatestToast());

        keys(screen, R.id.tv_one);
        assertScore(screen, "1");
        // The clear icon appears only once the box holds a score.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_clear_score).getVisibility());
        // 1 then 2 would make 12, which is over 10, so the key is refused and 1 stays.
        keys(screen, R.id.tv_two);
        assertEquals("超过满分，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertScore(screen, "1");
        // 1 then 0 makes 10, equal to full marks, so it is accepted.
        keys(screen, R.id.tv_zero);
        assertScore(screen, "10");

        // The panel's clear key empties both boxes and hides the clear icon again.
        keys(screen, R.id.iv_panel_clear_score);
        assertEquals("", text(screen, R.id.et_score_point));
        assertEquals("", text(screen, R.id.tv_total_score));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_clear_score).getVisibility());

        keys(screen, R.id.tv_three, R.id.tv_half_one);
        assertScore(screen, "3.5");
        // A digit after a half is refused with a different toast from the over-full one.
        keys(screen, R.id.tv_one);
        assertEquals("分数输入不对，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertScore(screen, "3.5");
        // The zero and full-score keys replace 3.5 outright.
        keys(screen, R.id.tv_zero_score);
        assertScore(screen, "0");
        keys(screen, R.id.tv_full_score);
        assertScore(screen, "10");

        // Clears, types 3.5 and submits. Only this submitted score reaches the server, so the
        // earlier key presses sent nothing.
        keys(screen, R.id.iv_clear_score, R.id.tv_three, R.id.tv_half_one, R.id.tv_submit);
        waitForPaper(screen, "李欣怡");
        assertEquals(Arrays.asList("3.5"), sent(server, "markExamQuestion", "score"));
    }

    @Test
    public void failuresKeepThePaperAndSayWhy() {
        // With the router path failing, the first paper's load fails and the failure view shows.
        server.failPaths("/hxx_interface/router");
        NormalPracticeDetailActivity screen = open(main, WEEKLY, R.id.tv_start_mark);
        View failed = screen.findViewById(R.id.failView);
        TestSupport.waitUntil("the failure view", () -> failed.getVisibility() == View.VISIBLE);
        server.failPaths();
        // Tapping the failure view retries the load once the failure is lifted.
        TestSupport.tap(failed);
        waitForPaper(screen, "王子涵");

        TestSupport.tap(screen.findViewById(R.id.iv_review));
        // With nothing marked yet, review gives only a toast and the strip stays gone.
        TestSupport.waitUntil("the empty review", () -> "本题暂时没有回评的试卷！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_review_list).getVisibility());

        server.failPaths("/hxx_interface/router");
        // A 6 is typed and submitted while the router fails.
        keys(screen, R.id.tv_six, R.id.tv_submit);
        TestSupport.waitUntil("the error", () -> "提交卷子错误".equals(ShadowToast.getTextOfLatestToast()));
        server.failPaths();
        // After the sessions expire, the same submit is refused with a re-login message instead.
        server.expireSessions();
        keys(screen, R.id.tv_submit);
        TestSupport.waitUntil("the refusal", () -> "提交卷子失败会话已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After both failed submits, the paper, the 0/4 count and the typed 6 all stay.
        assertEquals("王子涵", text(screen, R.id.student_name_tv));
        assertEquals("(已阅0/4)", text(screen, R.id.progress_tv));
        assertEquals("6分", text(screen, R.id.et_score_point));
    }

    @Test
    public void aFinishedExamOpensForReviewAndRedoesPapersInPlace() {
        NormalPracticeDetailActivity marking = open(main, PHYSICS, R.id.tv_start_mark);
        // Marks all three papers of PHYSICS's question 5 with 5, waiting for each progress count
        // before the next submit.
        for (int done = 0; done < 3; done++) {
            waitForPaper(marking, R.id.progress_tv, "(已阅" + done + "/3)");
            keys(marking, R.id.tv_five, R.id.tv_submit);
        }
        TestSupport.waitUntil("the card to show it done", () -> "3/3".equals(text(card(main, PHYSICS), R.id.tv_progress)));
        // Closing this screen lets the card be opened again on the finished exam.
        marking.finish();

        NormalPracticeDetailActivity review = open(main, PHYSICS, R.id.tv_start_mark);
        RecyclerView strip = markedPapersOfTheQuestionPicked(review);
        // The second marked paper reopens in place at count 1/3 with its earlier 5.
        TestSupport.tap(strip.getChildAt(1));
        waitForPaper(review, R.id.progress_tv, "(已阅1/3)");
        assertEquals("5分", text(review, R.id.et_score_point));
        // Its redo moves straight on to the next marked paper, count 2/3.
        keys(review, R.id.iv_clear_score, R.id.tv_six, R.id.tv_submit);
        waitForPaper(review, R.id.progress_tv, "(已阅2/3)");
        // The full-score key on the last paper ends the review, which closes with a toast.
        keys(review, R.id.tv_full_score, R.id.tv_submit);
        TestSupport.waitUntil("the review to close", review::isFinishing);
        assertEquals("本题卷子已回评完成", ShadowToast.getTextOfLatestToast());

        // Three first-pass 5s, then the redo's 6 and the full-score 6. That last value shows
        // question 5's full marks are 6.
        assertEquals(Arrays.asList("5", "5", "5", "6", "6"), sent(server, "markExamQuestion", "score"));
        // reset is 1 only on the two redone calls.
        assertEquals(Arrays.asList("0", "0", "0", "1", "1"), sent(server, "markExamQuestion", "reset"));
        // over is 1 on the last first-pass paper and again on the last redo.
        assertEquals(Arrays.asList("0", "0", "1", "0", "1"), sent(server, "markExamQuestion", "over"));
        // The stand-in kept the new scores.
        strip = markedPapersOfTheQuestionPicked(open(main, PHYSICS, R.id.tv_start_mark));
        // Reopened a third time, the strip shows 6 for both redone papers.
        assertEquals("6", text(strip.getChildAt(1), R.id.tv_score));
        assertEquals("6", text(strip.getChildAt(2), R.id.tv_score));
    }

    @Test
    public void aPageThatCannotBeLoadedIsToldAndTheNextPaperShowsOnlyItsOwnPage() {
        // The first paper's only image fails, which raises the toast.
        server.failPaths("501001.png");
        NormalPracticeDetailActivity screen = open(main, WEEKLY, R.id.tv_start_mark);
        TestSupport.waitUntil("the toast", () -> ShadowToast.showedToast("试卷图片加载失败"));
        server.failPaths();
        keys(screen, R.id.tv_seven, R.id.tv_submit);
        waitForPaper(screen, "李欣怡");
        // waitAWhile gives any late image of the failed paper time to come in before the page
        // count is checked.
        TestSupport.waitAWhile();
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.paper_cotainer_ll)).getChildCount());
    }

    @Test
    public void aQuestionPickerBroughtBackWithTheScreenClosesAndOpensAgainFromItsButton() {
        ActivityController<NormalPracticeDetailActivity> controller = openController(main, WEEKLY, R.id.tv_start_mark);
        waitForPaper(controller.get(), "王子涵");
        TestSupport.tap(controller.get().findViewById(R.id.select_iv));
        // Opens the picker before the screen is recreated.
        shown(controller.get(), QuestionSelectFragment.class);

        NormalPracticeDetailActivity screen = controller.recreate().get();
        waitForPaper(screen, "王子涵");
        // Idling lets any restored fragment be added before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof QuestionSelectFragment));
        TestSupport.tap(screen.findViewById(R.id.select_iv));
        RecyclerView list = shown(screen, QuestionSelectFragment.class).getView().findViewById(R.id.question_rv);
        // Opened again from its button, the picker loads both WEEKLY questions.
        TestSupport.waitUntil("the question list", () -> list.getChildCount() == 2);
    }

    /** On the finished exam's empty page: the picker, its one question, then the strip of its marked papers. */
    private static RecyclerView markedPapersOfTheQuestionPicked(NormalPracticeDetailActivity review) {
        View select = review.findViewById(R.id.select_iv);
        // The picker button shows only once the finished exam's state has loaded.
        TestSupport.waitUntil("the question picker", () -> select.getVisibility() == View.VISIBLE);
        // No paper is shown, because every paper of the exam is already marked.
        assertEquals(View.VISIBLE, review.findViewById(R.id.emptyView).getVisibility());
        TestSupport.tap(select);
        QuestionSelectFragment picker = shown(review, QuestionSelectFragment.class);
        RecyclerView list = picker.getView().findViewById(R.id.question_rv);
        TestSupport.waitUntil("the question list", () -> list.getChildCount() == 1);
        // Picking the one question brings up its three marked papers.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.rb_question));
        // Picking the question shows its marked papers over the empty page.
        RecyclerView strip = review.findViewById(R.id.rv_paper);
        TestSupport.waitUntil("the marked papers", () -> strip.getChildCount() == 3);
        return strip;
    }

    private static void assertScore(NormalPracticeDetailActivity screen, String score) {
        // The score box shows the number with 分, and the total box shows the bare number.
        assertEquals(score + "分", text(screen, R.id.et_score_point));
        assertEquals(score, text(screen, R.id.tv_total_score));
    }
}
