/*
 * Robolectric tests of the main screen's exam list, run against the local server from TestSupport.
 * Each test signs in, waits until the loading view is hidden and the count text is set, then finds
 * exam cards among the ViewPager's children and taps their buttons. Each tap is checked through
 * the Intent it asks the application to start. The data is changed by calling the router directly
 * with a signed query and then sending a local broadcast. The test waits for a new exam request
 * before it reads the cards again. Failures and an emptied exam set are switched on the shared
 * server before the request they should affect.
 */
package whty.app.netread.ui.marktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StandInServer;
import whty.app.netread.EyuApplication;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.entity.Exam;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.ui.MainActivity;
import whty.app.netread.util.SignUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class ExamListTest {

    private static final String MIDTERM = "2026-2027学年高一上学期期中考试";
    private static final String WEEKLY = "高一数学周测（第9周）";
    private static final String CLASSWORK = "高一物理课堂练习（牛顿第二定律）";

    // The same server object records every request, which examRequests and the URL checks read,
    // and is told which paths fail.
    private StandInServer server = TestSupport.server();
    private MainActivity main;

    // Every test that reads cards calls this first, because main stays null until sign-in returns.
    private void open(String account) {
        main = TestSupport.signIn(account, "123456");
        waitForList();
    }

    private void waitForList() {
        // Both conditions are needed: a hidden loading view alone could pass before the count is
        // bound. The empty account still passes, because its text "当前有0个考试" is not empty.
        TestSupport.waitUntil("the exam list", () -> main.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE
                && text(R.id.content).length() > 0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Searches the whole decor view, so views from any part of the main window are found by id.
    private String text(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private ViewPager pager() {
        return main.findViewById(R.id.viewpager);
    }

    /** The card of the exam with this name among the pager's pages, swiped to. */
    private View card(String name) {
        // Walks the pager's child views, not adapter positions, and uses the child index as the
        // page to jump to without animation. A name that matches no card's title fails the test
        // with that name.
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.mask_title))) {
                pager.setCurrentItem(i, false);
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + name);
    }

    private static boolean shown(View card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Intent asked() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started since the previous call, and a missing one fails the assertion.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity asked for", intent);
        return intent;
    }

    /** Calls the practice server as the signed-in teacher, as the marking screen would. */
    private void practice(String method, String... pairs) throws Exception {
        // The session id comes from the user object saved at sign-in, so this only works after
        // open.
        String session = ((NetReadUser) EyuApplication.I.readObject("netRead.user")).getSessionId();
        // These fixed parameters come before the caller's pairs, and the signature is computed
        // over them in that order.
        String[] common = {"appKey", "YOUR_APP_KEY", "messageFormat", "json", "v", "1.0", "method", method, "sessionId", session};
        String[] namesAndValues = Arrays.copyOf(common, common.length + pairs.length);
        System.arraycopy(pairs, 0, namesAndValues, common.length, pairs.length);
        List<String> signed = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        // Walks names and values two at a time. With pairs "id", "502102", for example, the signed
        // list gets "id502102" and the query gets "id=502102&". An odd number of pair arguments
        // would make index i + 1 run past the array.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            signed.add(namesAndValues[i] + namesAndValues[i + 1]);
            query.append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]).append('&');
        }
        // The query already ends with '&', so the sign parameter is appended straight after it.
        URL url = new URL(server.baseUrl() + "/hxx_interface/router?" + query + "sign=" + SignUtil.getSign(signed));
        try (InputStream in = url.openStream()) {
            // The "\A" delimiter makes the whole response one token. The assertion below shows
            // that full body as its message when code "0" is missing.
            String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(answer, answer.contains("\"code\":\"0\""));
        }
    }

    private void broadcast(String action) {
        // Counts requests before sending the broadcast. This way waitForList below cannot pass on
        // the list that is still shown from before the reload.
        long before = examRequests();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(action));
        TestSupport.waitUntil("the list to reload", () -> examRequests() > before);
        waitForList();
    }

    private long examRequests() {
        // Any recorded request whose text contains "/exams/" counts, whatever its teacher or
        // method.
        return server.requests().stream().filter(r -> r.contains("/exams/")).count();
    }

    @Test
    public void examListShowsTheTeachersExamsAndOpensTheirScreens() {
        open("zhangsan");
        assertEquals("你好，张明华", text(R.id.name));
        assertEquals("当前有4个考试", text(R.id.content));
        // The list request carries the teacher id t001 of the signed-in account.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/ez/api/mobile/exams/t001")));
        assertEquals(4, pager().getChildCount());

        View netRead = card(MIDTERM);
        assertEquals("网阅考试", text(netRead, R.id.mask_type));
        assertEquals("期中考试", text(netRead, R.id.mask_subject));
        assertEquals("高一", text(netRead, R.id.mask_glass));
        assertEquals("2026-11-06", text(netRead, R.id.mask_date));
        // A net-read card offers only the progress button; the marking progress row and start
        // button stay hidden.
        assertEquals("查看阅卷进度", text(netRead, R.id.tv_deal_zhongcai_paper));
        assertTrue(shown(netRead, R.id.tv_deal_zhongcai_paper));
        assertFalse(shown(netRead, R.id.ll_mark_progress));
        assertFalse(shown(netRead, R.id.tv_start_mark));
        TestSupport.tap(netRead.findViewById(R.id.tv_deal_zhongcai_paper));
        Intent progress = asked();
        assertEquals("whty.app.netread.ui.markdetail.netread.NetReadProgressActivity", progress.getComponent().getClassName());
        // The net-read progress screen receives the whole Exam as a Serializable extra, while the
        // practice screens below get only the id as a string.
        assertEquals("101", ((Exam) progress.getSerializableExtra("exams_bean")).getId());

        View practice = card(WEEKLY);
        assertEquals("常态测练", text(practice, R.id.mask_type));
        assertEquals("周测", text(practice, R.id.mask_subject));
        assertEquals("0/8", text(practice, R.id.tv_progress));
        assertTrue(shown(practice, R.id.ll_mark_progress));
        assertFalse(shown(practice, R.id.tv_deal_zhongcai_paper));
        TestSupport.tap(practice.findViewById(R.id.tv_start_mark));
        Intent marking = asked();
        assertEquals("whty.app.netread.ui.markdetail.normalpractice.NormalPracticeDetailActivity",
                marking.getComponent().getClassName());
        assertEquals("201", marking.getStringExtra("exam_id"));
        // Normal marking sends no mark_mode, whereas problem handling sends 1 and review sends 2.
        assertFalse(marking.hasExtra("mark_mode"));
    }

    @Test
    public void problemCountAndButtonShowOnlyForAProblemOperatorWithProblems() throws Exception {
        open("zhangsan");
        // Not a problem operator of the weekly test: nothing about problems.
        assertFalse(shown(card(WEEKLY), R.id.problem_count));
        assertFalse(shown(card(WEEKLY), R.id.tv_deal_problem_paper));

        // Operator of the classwork, which has one open problem paper.
        View classwork = card(CLASSWORK);
        assertEquals("问题卷 1", text(classwork, R.id.problem_count));
        assertTrue(shown(classwork, R.id.problem_count));
        TestSupport.tap(classwork.findViewById(R.id.tv_deal_problem_paper));
        Intent problems = asked();
        assertEquals("202", problems.getStringExtra("exam_id"));
        assertEquals(1, problems.getIntExtra("mark_mode", -1));

        // Once it is handled the problem-submit broadcast reloads the list and the operator sees none.
        practice("t.mobileExam.handleProblemPaper", "id", "502102", "score", "5", "over", "1");
        broadcast("broadcast_normal_practice_submit_problem_paper_success");
        assertFalse(shown(card(CLASSWORK), R.id.problem_count));
        assertFalse(shown(card(CLASSWORK), R.id.tv_deal_problem_paper));
    }

    @Test
    public void submitBroadcastReloadsAndAFullyMarkedPracticeOpensInReviewMode() throws Exception {
        open("zhangsan");
        assertEquals("0/3", text(card(CLASSWORK), R.id.tv_progress));
        // Marks three papers of question 20201 with score 4 each, which moves the classwork's
        // progress from 0/3 to 3/3.
        for (String paper : new String[]{"502001", "502002", "502003"}) {
            practice("t.mobileExam.markExamQuestion", "examId", "202", "id", paper, "qid", "20201", "score", "4",
                    "type", "0", "excellent", "0", "reset", "0", "over", "0", "qnum", "5");
        }
        broadcast("broadcast_normal_practice_submit_paper_success");
        View classwork = card(CLASSWORK);
        assertEquals("3/3", text(classwork, R.id.tv_progress));
        TestSupport.tap(classwork.findViewById(R.id.tv_start_mark));
        Intent review = asked();
        assertEquals("202", review.getStringExtra("exam_id"));
        // With every paper marked, the start button opens the same screen in review mode 2.
        assertEquals(2, review.getIntExtra("mark_mode", -1));
    }

    @Test
    public void aTeacherWithoutExamsSeesTheEmptyLayout() {
        open("wangwu");
        assertEquals("当前有0个考试", text(R.id.content));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(0, pager().getChildCount());
    }

    @Test
    public void aReloadWithoutExamsShowsTheEmptyLayoutAndThePagerLaysOutAgain() {
        open("zhangsan");
        assertEquals(4, pager().getChildCount());
        // From here on the server returns no exams, so the broadcast's reload comes back empty.
        server.endExams();
        broadcast("broadcast_normal_practice_submit_paper_success");
        assertEquals("当前有0个考试", text(R.id.content));
        assertTrue(main.findViewById(R.id.empty_layout).isShown());
        // The pager's next layout pass.
        pager().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, pager().getAdapter().getCount());
    }

    @Test
    public void aFailedRequestShowsTheFailViewAndItsRetryReloads() {
        // The failure is set before sign-in, so the very first exam request fails.
        server.failPaths("/exams/");
        main = TestSupport.signIn("zhangsan", "123456");
        View fail = main.findViewById(R.id.failView);
        TestSupport.waitUntil("the fail view", () -> fail.getVisibility() == View.VISIBLE);
        assertEquals(0, pager().getChildCount());

        // Called with no paths, so the next requests succeed again.
        server.failPaths();
        // Tapping the fail view itself starts the reload.
        TestSupport.tap(fail);
        waitForList();
        assertEquals(View.GONE, fail.getVisibility());
        assertEquals("当前有4个考试", text(R.id.content));
        assertEquals(4, pager().getChildCount());
    }
}
