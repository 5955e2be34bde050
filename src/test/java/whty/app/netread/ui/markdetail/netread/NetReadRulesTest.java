/*
 * Drives the net-read progress page and its marking screen against a local test server. It checks
 * two things: how the score keys keep each scoring point inside its range and steps, and how
 * failed page, question, submit, list and image loads are shown and retried. Before each test,
 * signIn opens the progress page of exam 101 as teacher t001. The NetReadScreens helpers then call
 * the page's JavaScript bridge, press keys and read views. The server's failPaths and holdPaths
 * choose which paths fail or are held back, and sent counts its logged request lines to prove how
 * many calls went out.
 */
package whty.app.netread.ui.markdetail.netread;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static whty.app.netread.ui.markdetail.netread.NetReadScreens.*;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.widget.StatusLayout;

/** The score keys' rules; what the progress page and the marking screen do when a request fails. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class NetReadRulesTest {

    // Prefix of the request lines matched by sent. A logged line reads "METHOD path?query", e.g.
    // "POST /ez/api/mobile/pingyue/scoring?personid=t001&squareId=1101".
    private static final String API = "/ez/api/mobile/pingyue/";
    // Set again before every test by signIn, together with page.
    private StandInServer server;
    private NetReadProgressActivity page;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.server();
        // Signs in as zhangsan, finds exam "101" among person t001's exams, launches its progress
        // page, and keeps the started activity.
        page = progressPage(server, "zhangsan", "t001", "101").get();
    }

    // Counts only exact matches of a whole line, so the method, the path and the query with its
    // parameter order must all agree.
    private long sent(String request) {
        return server.requests().stream().filter(request::equals).count();
    }

    /** Presses the keys, then reads the box of point i. */
    private static String keys(NetReadDetailActivity screen, int i, int... ids) {
        // press settles the looper after each tap, so the box read afterwards reflects every key.
        press(screen, ids);
        return pointScore(screen, i);
    }

    @Test
    public void keysKeepAPointsScoreWithinItsRangeAndItsSteps() throws Exception {
        // Question 13 has point (1) up to 4 by halves and point (2) up to 6, and point (1) starts
        // selected.
        NetReadDetailActivity screen = question13(page);
        // A 5 alone already exceeds point (1)'s 4, so the box stays blank and a refusal toast
        // shows.
        assertEquals("", keys(screen, 0, R.id.tv_five));    // over 4
        assertEquals("输入的分数不满足要求", ShadowToast.getTextOfLatestToast());
        // 1 then 2 would make 12, which is over 4, so the second key is dropped and 1 stays.
        assertEquals("1分", keys(screen, 0, R.id.tv_one, R.id.tv_two));    // 12
        assertEquals("0.5分", keys(screen, 0, R.id.iv_panel_clear_score, R.id.tv_half_one));
        // After a half, any further digit is refused, so the box keeps 0.5.
        assertEquals("0.5分", keys(screen, 0, R.id.tv_one));    // nothing follows a half
        assertEquals("4分", keys(screen, 0, R.id.tv_full_score));
        // The total box shows the bare number, without the unit the point box carries.
        assertEquals("4", text(screen, R.id.tv_total_score));

        selectPoint(screen, 1);
        // Once point (2), still unscored, is selected, the total box is blank even though point
        // (1) holds 4.
        assertEquals("", text(screen, R.id.tv_total_score));
        assertEquals("3分", keys(screen, 1, R.id.tv_three, R.id.tv_half_one));    // 3.5 is no step of (2)
        // 3 then 0 would be 30, over point (2)'s 6, so the 0 is dropped.
        assertEquals("3分", keys(screen, 1, R.id.tv_zero));    // 30
        // The zero and full-score keys replace the box outright rather than append a digit.
        assertEquals("0分", keys(screen, 1, R.id.tv_zero_score));
        assertEquals("6分", keys(screen, 1, R.id.tv_full_score));

        // The selected point's own clear icon.
        View clear = item(screen, R.id.rv_score_point, 1).findViewById(R.id.iv_clear_score);
        // The row's clear icon must be showing before the tap, since an unshown view would not
        // take it.
        assertTrue(clear.isShown());
        TestSupport.tap(clear);
        settle();
        // The toast counts points from 1, so the row at position 1 is called item 2.
        assertEquals("第2项分数清零", ShadowToast.getTextOfLatestToast());
        assertEquals("", pointScore(screen, 1));
        assertEquals("", text(screen, R.id.tv_total_score));
        // Submitting with point (2) blank is refused, and point (1) keeps its 4.
        press(screen, R.id.tv_submit);
        assertEquals("还有给分点没给分！", ShadowToast.getTextOfLatestToast());
        assertEquals("4分", pointScore(screen, 0));
    }

    @Test
    public void aFailedPageLoadShowsTheFailViewWhichReloadsAndWithoutAnExamThePageCloses() {
        WebView web = web(page);
        StatusLayout status = page.findViewById(R.id.load_statuslayout);
        // Calls the WebView client's error callback directly, as a failed host lookup would.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "");
        assertEquals(StatusLayout.STATUS_FAILED, status.getStatus());
        assertEquals("加载失败，请检查网络重试", text(page, R.id.tv_fail));
        // Reads the reload count before the tap, so exactly one extra reload is asserted.
        int reloads = shadowOf(web).getReloadInvocations();
        press(page, R.id.failView);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertEquals(StatusLayout.STATUS_SUCCESS, status.getStatus());

        // A progress page built with no exam in its Intent finishes itself during setup and shows
        // a parameter-error toast.
        assertTrue(Robolectric.buildActivity(NetReadProgressActivity.class).setup().get().isFinishing());
        assertEquals("参数传递有误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuestionThatCannotBeLoadedShowsTheFailViewWhoseRetryLoadsItAgain() throws Exception {
        // The keys, shown while the question loads, do nothing till then.
        server.holdPaths("pingyue/index");
        // Arguments as the page's script passes them: paper type "0", person t001, subject "11",
        // square "1101".
        js(page, "checkingPaper", "0", "t001", "11", "1101");
        NetReadDetailActivity screen = TestSupport.startNext(NetReadDetailActivity.class);
        // These taps land while the index request is held. The question later loads normally,
        // which shows they changed nothing.
        press(screen, R.id.tv_one, R.id.tv_submit);
        // The failure is set before holdPaths() releases the held index request, so that request
        // is answered with a failure.
        server.failPaths("pingyue/index");
        server.holdPaths();
        TestSupport.waitUntil("the fail view", () -> shown(screen, R.id.failView));
        // The question label stays hidden while the fail view is up.
        assertFalse(shown(screen, R.id.order_tv));
        server.failPaths();
        // Tapping the fail view asks for the question again, and this time it loads a paper of 2
        // pages.
        press(screen, R.id.failView);
        waitForPaper(screen, 2);
        assertEquals("第13题", text(screen, R.id.order_tv));

        // A square the page did not name, and one whose queue the teacher may not open.
        assertTrue(mark(page, "0", "t001", "11", "").findViewById(R.id.failView).isShown());
        assertTrue(mark(page, "1", "t001", "11", "1101").findViewById(R.id.failView).isShown());
    }

    @Test
    public void aPaperThatCannotBeLoadedOrSubmittedStaysToBeTriedAgain() throws Exception {
        NetReadDetailActivity screen = question13(page);
        press(screen, R.id.tv_two);
        selectPoint(screen, 1);
        press(screen, R.id.tv_three);
        // Only the scoring POST fails. The wait lets exactly that one refused request reach the
        // server.
        server.failPaths("pingyue/scoring");
        press(screen, R.id.tv_submit);
        TestSupport.waitUntil("the refused submit",
                () -> sent("POST " + API + "scoring?personid=t001&squareId=1101") == 1);
        settle();
        // After the refused submit, the paper's score and both of its pages stay, so it can be
        // sent again.
        assertEquals("2分", pointScore(screen, 0));
        assertEquals(2, pages(screen).getChildCount());

        // Now scoring goes through, but loading the following paper fails and shows the fail view.
        server.failPaths("scoring/new");
        press(screen, R.id.tv_submit);
        TestSupport.waitUntil("the fail view", () -> shown(screen, R.id.failView));
        server.failPaths();
        // The fail view's retry brings a new one-page paper.
        nextPaper(screen, 1, () -> press(screen, R.id.failView));
        // Exactly one index GET with this query is logged by the end of the test.
        assertEquals(1, sent("GET " + API + "index?squareId=1101&subjectId=11&arbiter=false&error=false&personid=t001"));
        // The marked count rises to 1 once the retried paper arrives.
        TestSupport.waitUntil("the count", () -> text(screen, R.id.progress_tv).equals("已阅(1)"));
    }

    @Test
    public void thePickerAndTheMarkedListSayWhenTheyCannotBeLoaded() throws Exception {
        // Both the square list and the marked-paper history fail from the start.
        server.failPaths("allSquare", "pingyue/history");
        NetReadDetailActivity screen = question13(page);
        press(screen, R.id.select_iv);
        TestSupport.waitUntil("a toast", () -> "获取评题列表失败".equals(ShadowToast.getTextOfLatestToast()));
        press(screen, R.id.iv_review);
        TestSupport.waitUntil("a toast", () -> "获取回评列表失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed history load, the review strip stays hidden.
        assertFalse(shown(screen, R.id.ll_review_list));

        server.failPaths();
        press(screen, R.id.iv_review);
        // With no failures, the history comes back empty and only a toast says so.
        TestSupport.waitUntil("a toast", () -> "本题没有暂无回评列表".equals(ShadowToast.getTextOfLatestToast()));
        press(screen, R.id.select_iv);
        TestSupport.waitUntil("the picker", () -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NetReadSquareListFragment));
        // The picker fragment must be attached and its dialog showing.
        dialog(screen, NetReadSquareListFragment.class);
    }

    @Test
    public void aPageThatCannotBeLoadedIsToldAndThePagesAfterItStillShow() throws Exception {
        // Only the first page's image fails. The second page still shows, together with the
        // failure toast.
        server.failPaths("110101-1.png");
        NetReadDetailActivity screen = mark(page, "0", "t001", "11", "1101");
        waitForPaper(screen, 1);
        assertTrue(ShadowToast.showedToast("试卷图片加载失败"));
    }

    @Test
    public void pagesOfAPaperThatWasLeftWhileTheyLoadedNeverShow() throws Exception {
        // The screen is closed while the paper's second page loads; that page then fails.
        server.holdPaths("110101-2.png");
        js(page, "checkingPaper", "0", "t001", "11", "1101");
        ActivityController<NetReadDetailActivity> closed = TestSupport.startNextController(NetReadDetailActivity.class);
        waitForPaper(closed.get(), 1);
        // Waiting until the image request reaches the server makes sure the close happens
        // mid-load.
        TestSupport.waitUntil("page 2 to be asked for", () -> asked(server, "nr/110101-2.png") == 1);
        press(closed.get(), R.id.back_ll);
        closed.pause().stop().destroy();
        // The held image is made to fail and then released, so its failure arrives after the
        // screen is destroyed.
        server.failPaths("110101-2.png");
        server.holdPaths();
        TestSupport.waitAWhile();
        // No failure toast appears for the destroyed screen.
        assertFalse(ShadowToast.showedToast("试卷图片加载失败"));

        // A score is sent while the second page loads: the next paper shows its own page alone.
        server.failPaths();
        server.holdPaths("110101-2.png");
        // Counts earlier asks for page 2, since the first part of the test already asked for it.
        long before = asked(server, "nr/110101-2.png");
        NetReadDetailActivity screen = mark(page, "0", "t001", "11", "1101");
        waitForPaper(screen, 1);
        TestSupport.waitUntil("page 2 to be asked for", () -> asked(server, "nr/110101-2.png") > before);
        press(screen, R.id.tv_two);
        selectPoint(screen, 1);
        press(screen, R.id.tv_three);
        nextPaper(screen, 1, () -> press(screen, R.id.tv_submit));
        // Keeps the next paper's page view, so a late page 2 of the old paper can be told apart if
        // it were added.
        View next = pages(screen).getChildAt(0);
        // Releasing the held page 2 after the submit must neither add a page nor replace the shown
        // one.
        server.holdPaths();
        TestSupport.waitAWhile();
        assertEquals(1, pages(screen).getChildCount());
        assertSame(next, pages(screen).getChildAt(0));
    }

    @Test
    public void aScoringModeDialogBroughtBackWithTheScreenClosesAndOpensAgainFromItsButton() throws Exception {
        js(page, "checkingPaper", "0", "t001", "11", "1101");
        ActivityController<NetReadDetailActivity> controller = TestSupport.startNextController(NetReadDetailActivity.class);
        waitForPaper(controller.get(), 2);
        // Opens the scoring-mode dialog before the screen is recreated.
        press(controller.get(), R.id.mark_change_iv);
        dialog(controller.get(), ScoringBoardSelectFragment.class);

        // recreate tears the activity down and builds it again, as a configuration change does.
        NetReadDetailActivity screen = controller.recreate().get();
        waitForPaper(screen, 2);
        // Settling first gives any restored fragment time to be added before the check.
        settle();
        assertTrue(screen.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof ScoringBoardSelectFragment));
        press(screen, R.id.mark_change_iv);
        // Choosing the mark option in the reopened dialog shows the scoring panel.
        click(dialog(screen, ScoringBoardSelectFragment.class), R.id.rb_select_mark);
        assertTrue(shown(screen, R.id.rl_select_scoring));
    }
}
