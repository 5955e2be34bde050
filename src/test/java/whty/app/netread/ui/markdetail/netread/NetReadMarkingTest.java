/*
 * Tests the net-read progress page and the marking screen it opens, against the test server. Each
 * test starts from progressPage for zhangsan (person t001, exam 101), and question13 opens marking
 * for square 1101. The helpers question13, press, nextPaper, openMarked and the rest are
 * statically imported from NetReadScreens. Scores are entered with the keypad or the option grid;
 * the tests also set paper flags, switch squares, step through remarks and open the problem and
 * arbitration queues. sent() and asked() check what the server received, and the server keeps its
 * state within a test, so submitted scores come back in the marked list.
 */
package whty.app.netread.ui.markdetail.netread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static whty.app.netread.ui.markdetail.netread.NetReadScreens.*;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.ui.markdetail.graffiti.GraffitiView;

/** The progress page and the marking of its papers, from zhangsan's progress page of exam 101. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class NetReadMarkingTest {

    // Path prefix of the marking endpoints; every sent() check builds its request line on it.
    private static final String API = "/ez/api/mobile/pingyue/";
    private StandInServer server;
    private ActivityController<NetReadProgressActivity> controller;
    private NetReadProgressActivity page;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.server();
        // The controller is kept so that a test can pause and resume the page.
        controller = progressPage(server, "zhangsan", "t001", "101");
        page = controller.get();
    }

    // Counts log entries equal to the whole string, including the method and full query, so
    // parameter order and case must match exactly.
    private long sent(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    // Taps the radio button in grid item position, counted from 0. For a 4-point item with 0.5
    // steps, position 5 is 2.5.
    private static void option(NetReadDetailActivity screen, int position) {
        TestSupport.tap(item(screen, R.id.rv_seclet_scoring, position).findViewById(R.id.rb_score));
    }

    @Test
    public void progressPageOpensMarkingForASquareReloadsWhenShownAgainAndReturnsToTheApp() throws Exception {
        // zhangsan leads a subject of exam 101: the subjects page; in exam 102 he only marks.
        String url = shadowOf(web(page)).getLastLoadedUrl();
        // The pattern allows one or more slashes before subjectsprogress; as a subject lead
        // zhangsan gets subjectsprogress, while in exam 102 he gets taskprogress.
        assertTrue(url, url.matches("http://[^/]+/ez/api/mobile/+subjectsprogress/101/t001"));
        assertEquals("第13题", text(question13(page), R.id.order_tv));
        // Opening question 13 fetched its first paper exactly once, from the normal queue (arbiter
        // and error both false).
        assertEquals(1, sent("GET " + API + "index?squareId=1101&subjectId=11&arbiter=false&error=false&personid=t001"));

        // Back from marking: the page is shown again and reloads its counts.
        int reloads = shadowOf(web(page)).getReloadInvocations();
        // Pausing and resuming stands for coming back from marking; the web view must reload
        // exactly once.
        controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(web(page)).getReloadInvocations());
        // Calls the page's returnApp JavaScript bridge with exam 101 and person t001, which
        // finishes the page.
        js(page, "returnApp", 101, "t001");
        assertTrue(page.isFinishing());

        NetReadProgressActivity tasks = progressPage(server, "zhangsan", "t001", "102").get();
        assertTrue(shadowOf(web(tasks)).getLastLoadedUrl().endsWith("/taskprogress/102/t001"));
    }

    @Test
    public void markingAPaperScoresEveryPointWithTheKeysSubmitsAndShowsTheNextPaper() throws Exception {
        NetReadDetailActivity screen = question13(page);
        assertEquals("第13题", text(screen, R.id.order_tv));
        assertEquals("已阅(0)", text(screen, R.id.progress_tv));
        // The second child of the pages container is the GraffitiView drawn over the paper.
        assertTrue(pages(screen).getChildAt(1) instanceof GraffitiView);
        assertEquals("(1)", text(item(screen, R.id.rv_score_point, 0), R.id.tv_point_index));
        // Point 2 has a full score of 6; the full-score key below shows that point 1's is 4.
        assertEquals("满分6分", ((TextView) item(screen, R.id.rv_score_point, 1)
                .findViewById(R.id.et_score_point)).getHint().toString());

        press(screen, R.id.tv_full_score);
        assertEquals("4分", pointScore(screen, 0));
        // Clear, three and half give 3.5. The total is also 3.5 because point 2 has no score yet.
        press(screen, R.id.iv_panel_clear_score, R.id.tv_three, R.id.tv_half_one);
        assertEquals("3.5分", pointScore(screen, 0));
        assertEquals("3.5", text(screen, R.id.tv_total_score));
        press(screen, R.id.tv_submit);
        // Submitting with a point still unscored only shows a toast.
        assertEquals("还有给分点没给分！", ShadowToast.getTextOfLatestToast());

        selectPoint(screen, 1);
        // Zero score followed by five leaves 5 on point 2.
        press(screen, R.id.tv_zero_score, R.id.tv_five);
        assertEquals("5分", pointScore(screen, 1));
        nextPaper(screen, 1, () -> press(screen, R.id.tv_submit));
        TestSupport.waitUntil("the count", () -> text(screen, R.id.progress_tv).equals("已阅(1)"));
        // The next paper starts unscored, and the read count has become 1.
        assertEquals("", pointScore(screen, 0));

        // The server has the paper with its scores: it is in the list of marked papers.
        openMarked(screen);
        // The marked list total is 3.5 + 5 = 8.5.
        assertEquals("8.5", text(item(screen, R.id.rv_paper, 0), R.id.tv_score));
    }

    @Test
    public void optionScoringScoresTheSelectedPointFromTheGridAndSubmits() throws Exception {
        NetReadDetailActivity screen = question13(page);
        // The board chooser dialog switches from the keypad panel to the option grid.
        press(screen, R.id.mark_change_iv);
        click(dialog(screen, ScoringBoardSelectFragment.class), R.id.rb_select_mark);
        assertEquals("选项打分模式", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(screen, R.id.dvl_panel));
        assertTrue(shown(screen, R.id.rv_seclet_scoring));
        // Full score 4 in 0.5 steps gives 4 / 0.5 + 1 = 9 options; point 2's full score 6 in whole
        // steps gives 7.
        assertEquals(9, count(screen, R.id.rv_seclet_scoring));    // 0, 0.5 ... 4
        option(screen, 5);    // 2.5
        assertEquals("2.5分", pointScore(screen, 0));
        assertEquals("2.5", text(screen, R.id.tv_seclet_scoring_total_score));

        selectPoint(screen, 1);
        assertEquals(7, count(screen, R.id.rv_seclet_scoring));    // 0 ... 6
        option(screen, 6);    // 6
        assertEquals("6分", pointScore(screen, 1));
        nextPaper(screen, 1, () -> press(screen, R.id.tv_select_scoring_submit));
        TestSupport.waitUntil("the count", () -> text(screen, R.id.progress_tv).equals("已阅(1)"));
        // The next paper starts at the first point again, and so do the options.
        assertEquals(9, count(screen, R.id.rv_seclet_scoring));

        press(screen, R.id.mark_change_iv);
        // Choosing the keyboard again reverses which panel is shown.
        click(dialog(screen, ScoringBoardSelectFragment.class), R.id.rb_key_board_mark);
        assertTrue(shown(screen, R.id.dvl_panel));
        assertFalse(shown(screen, R.id.rv_seclet_scoring));
    }

    @Test
    public void flagsMarkThePaperExcellentOrSampleAndAProblemPaperIsSentOnceConfirmed() throws Exception {
        NetReadDetailActivity screen = question13(page);
        press(screen, R.id.paper_flag_iv);
        NetReadPaperFlagFragment flags = dialog(screen, NetReadPaperFlagFragment.class);
        // Both flags can be set on the same paper, and each shows its own icon.
        click(flags, R.id.cb_excellent_paper);
        click(flags, R.id.cb_sample_paper);
        assertTrue(shown(screen, R.id.excellent_flag_iv) && shown(screen, R.id.sample_flag_iv));
        TestSupport.tap(flags.getView());    // a tap beside the panel closes it

        press(screen, R.id.tv_full_score);
        selectPoint(screen, 1);
        // Full marks on both points: this paper totals 4 + 6 = 10.
        nextPaper(screen, 1, () -> press(screen, R.id.tv_full_score, R.id.tv_submit));
        // Flags are reset for each new paper.
        assertFalse(shown(screen, R.id.excellent_flag_iv));    // the next paper has none
        press(screen, R.id.paper_flag_iv);
        click(dialog(screen, NetReadPaperFlagFragment.class), R.id.cb_problem_paper);
        // Checking the problem box asks for confirmation before anything is sent.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否提交当前试卷为问题卷？", text(confirm.getWindow().getDecorView(), R.id.custom_dialog_message));
        // Confirming posts scoring/problem once and loads the next paper, whose image is fetched
        // once.
        nextPaper(screen, 1, () -> TestSupport.tap(confirm.findViewById(R.id.custom_dialog_positive)));
        assertEquals(1, sent("POST " + API + "scoring/problem?personid=t001&squareId=1101"));
        assertEquals(1, asked(server, "nr/110103-1.png"));

        // The flags went with the scores: the marked paper opens with them.
        openMarked(screen);
        TestSupport.tap(item(screen, R.id.rv_paper, 0));
        NetReadDetailActivity remark = TestSupport.startNext(NetReadDetailActivity.class);
        waitForPaper(remark, 2);
        // The flags were saved with the scores, so the reopened paper shows both icons.
        assertTrue(shown(remark, R.id.excellent_flag_iv) && shown(remark, R.id.sample_flag_iv));
    }

    @Test
    public void theQuestionPickerListsTheSubjectsSquaresAndSwitchesToTheChosenOne() throws Exception {
        NetReadDetailActivity screen = question13(page);
        press(screen, R.id.select_iv);
        NetReadSquareListFragment picker = dialog(screen, NetReadSquareListFragment.class);
        RecyclerView squares = picker.getView().findViewById(R.id.question_rv);
        // Square 14 is this subject's other square; the current one is listed first and is the one
        // checked.
        assertEquals(2, squares.getAdapter().getItemCount());
        RadioButton current = item(squares, 0).findViewById(R.id.rb_question);
        RadioButton other = item(squares, 1).findViewById(R.id.rb_question);
        assertEquals("评题13", current.getText().toString());
        assertEquals("评题14", other.getText().toString());
        assertTrue(current.isChecked() && !other.isChecked());

        // Choosing the other square closes the picker and loads question 14, which has a single
        // scoring point labelled 14.
        nextPaper(screen, 1, () -> TestSupport.tap(other));
        assertFalse(picker.isAdded());
        assertEquals("第14题", text(screen, R.id.order_tv));
        assertEquals(1, count(screen, R.id.rv_score_point));
        assertEquals("14", text(item(screen, R.id.rv_score_point, 0), R.id.tv_point_index));
        assertEquals(1, asked(server, "nr/110201-1.png"));

        nextPaper(screen, 1, () -> press(screen, R.id.tv_one, R.id.tv_two, R.id.tv_submit));
        // Submitting on the new square posts scoring with squareId=1102.
        assertEquals(1, sent("POST " + API + "scoring?personid=t001&squareId=1102"));
    }

    @Test
    public void remarkStepsThroughTheMarkedPapersWithTheirScoresSendsRedosAndClosesAfterTheLast() throws Exception {
        NetReadDetailActivity screen = question13(page);
        // Paper 1 gets 3.5 + 5 = 8.5; paper 2 gets full marks, 4 + 6 = 10.
        press(screen, R.id.tv_three, R.id.tv_half_one);
        selectPoint(screen, 1);
        nextPaper(screen, 1, () -> press(screen, R.id.tv_five, R.id.tv_submit));
        press(screen, R.id.tv_full_score);
        selectPoint(screen, 1);
        nextPaper(screen, 1, () -> press(screen, R.id.tv_full_score, R.id.tv_submit));

        openMarked(screen);
        assertEquals(2, count(screen, R.id.rv_paper));
        // Totals are shown with one decimal place.
        assertEquals("10.0", text(item(screen, R.id.rv_paper, 0), R.id.tv_score));    // the newest first
        assertEquals("8.5", text(item(screen, R.id.rv_paper, 1), R.id.tv_score));

        TestSupport.tap(item(screen, R.id.rv_paper, 0));
        NetReadDetailActivity remark = TestSupport.startNext(NetReadDetailActivity.class);
        waitForPaper(remark, 1);
        // The remark screen counts its position in the progress label and shows the back_close
        // icon.
        assertEquals("回改(1)", text(remark, R.id.progress_tv));
        assertEquals(R.mipmap.back_close,
                shadowOf(((ImageView) remark.findViewById(R.id.back_iv)).getDrawable()).getCreatedFromResId());
        // The first remark paper is the 10-point one, so its saved scores are 4 and 6.
        assertEquals("4分", pointScore(remark, 0));
        assertEquals("6分", pointScore(remark, 1));

        selectPoint(remark, 1);
        // Point 2 is cleared and set to 5, and submitting sends a redo and opens the second marked
        // paper with its saved 3.5 and 5.
        nextPaper(remark, 2, () -> press(remark, R.id.iv_panel_clear_score, R.id.tv_five, R.id.tv_submit));
        assertEquals("回改(2)", text(remark, R.id.progress_tv));
        assertEquals("3.5分", pointScore(remark, 0));
        assertEquals("5分", pointScore(remark, 1));
        // Submitting the last marked paper closes the remark screen with a toast; two redo posts
        // were sent in total.
        press(remark, R.id.tv_submit);
        TestSupport.waitUntil("the remark to close", remark::isFinishing);
        assertEquals("本题已经回评完", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sent("POST " + API + "scoring/redo?personid=t001&squareId=1101"));

        // The server keeps the changed score and the paper's place in the list.
        openMarked(screen);
        // The changed paper now totals 4 + 5 = 9.0 and keeps first place in the list.
        assertEquals("9.0", text(item(screen, R.id.rv_paper, 0), R.id.tv_score));
    }

    @Test
    public void problemAndArbitrationPapersComeFromTheirQueues() throws Exception {
        // zhangsan leads physics: he reports a paper of question 16 as a problem, then handles it.
        NetReadDetailActivity marking = mark(page, "0", "t001", "12", "1201");
        waitForPaper(marking, 1);
        press(marking, R.id.paper_flag_iv);
        click(dialog(marking, NetReadPaperFlagFragment.class), R.id.cb_problem_paper);
        nextPaper(marking, 1,
                () -> TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive)));

        NetReadDetailActivity problems = mark(page, "1", "t001", "12", "1201");
        waitForPaper(problems, 1);
        assertEquals(1, sent("GET " + API + "index?squareId=1201&subjectId=12&arbiter=false&error=true&personid=t001"));
        // A problem paper shows the problem label and hides iv_review.
        assertTrue(shown(problems, R.id.problem_paper_tv));
        assertEquals("问题卷", text(problems, R.id.problem_paper_tv));
        assertFalse(shown(problems, R.id.iv_review));
        press(problems, R.id.paper_flag_iv);
        NetReadPaperFlagFragment flags = dialog(problems, NetReadPaperFlagFragment.class);
        // The problem box is hidden in the flag panel of a paper that already came from the
        // problem queue.
        assertFalse(flags.getView().findViewById(R.id.cb_problem_paper).isShown());
        // Points 1 and 2 each get a score before the submit.
        press(problems, R.id.tv_two);
        selectPoint(problems, 1);
        press(problems, R.id.tv_three, R.id.tv_submit);
        // The one paper reported was the one served: the queue is now empty.
        TestSupport.waitUntil("the end of the queue", () -> shown(problems, R.id.emptyView));
        assertEquals("本题已经全部批阅完成，请切换其他的题目批阅", text(problems, R.id.tv_empty));

        NetReadDetailActivity arbitration = mark(page, "2", "t001", "12", "1202");
        waitForPaper(arbitration, 1);
        // The arbitration queue for square 1202 asks with arbiter=true.
        assertEquals(1, sent("GET " + API + "index?squareId=1202&subjectId=12&arbiter=true&error=false&personid=t001"));
        assertEquals("仲裁卷", text(arbitration, R.id.problem_paper_tv));
        // The arbitration paper's first image is fetched once.
        assertEquals(1, asked(server, "nr/120203-1.png"));
    }
}
