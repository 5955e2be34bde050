package whty.app.netread.ui.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.StandInServer;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.entity.netread.Dto;
import whty.app.netread.http.HttpApi;
import whty.app.netread.http.service.NetReadService;
import whty.app.netread.ui.MainActivity;
import whty.app.netread.ui.markdetail.netread.NetReadDetailActivity;
import whty.app.netread.ui.markdetail.normalpractice.NormalPracticeDetailActivity;

/** The message center against the stand-in server: its task list, and the marking screen each task opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class MessageCenterTest {

    // zhangsan's rows, newest exam first: 0-1 practice questions 20201 (marks) and 20202 (problem
    // operator) of exam 202, 2-5 squares 1101, 1102, 1201, 1202 of exam 101, then exams 201 and 102.
    private static final String PRACTICE_202 = "高一物理课堂练习（牛顿第二定律）";
    private static final String MIDTERM_101 = "2026-2027学年高一上学期期中考试";

    private StandInServer server;
    private ActivityController<MessageCenterActivity> controller;
    private MessageCenterActivity center;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private void open(String account) {
        MainActivity main = TestSupport.signIn(account, "123456");
        MessageCenterActivity.launch(main);
        controller = TestSupport.startNextController(MessageCenterActivity.class);
        center = controller.get();
    }

    private ListView list() {
        return center.findViewById(R.id.listview);
    }

    private void waitForRows() {
        TestSupport.waitUntil("the task list", () -> list().getAdapter().getCount() > 0);
        frame();
    }

    /** Lets the pending layout pass run. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private View row(int position) {
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return center.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps the row's deal button, waits for the reload the tap starts, and returns the activity asked for. */
    private Intent deal(int position) {
        Object before = list().getAdapter().getItem(0);
        TestSupport.tap(row(position).findViewById(R.id.tv_deal));
        TestSupport.waitUntil("the reload after the tap", () -> list().getAdapter().getItem(0) != before);
        frame();
        return shadowOf(center).getNextStartedActivity();
    }

    private static Bundle extras(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent.getExtras();
    }

    /** What the net-read marking screen sends for one paper of the square: scored, or put in the problem queue. */
    private static void markNetRead(int squareId, float score, boolean problem) {
        NetReadService api = HttpApi.Instanse().getNetReadService();
        Dto dto = api.getPaperInfo("t001", squareId).blockingFirst().getDto();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                "{\"insId\":" + dto.getInsId() + ",\"hash\":\"" + dto.getHash() + "\",\"pointsScore\":[" + score + "]}");
        boolean ok = problem ? api.submitProblemPaper("t001", squareId, body).blockingFirst().getStatus().getSuccess()
                : api.submitScore("t001", squareId, body).blockingFirst().getStatus().getSuccess();
        assertTrue(ok);
    }

    /** A finger pulling the list down from its top by the given distance in pixels, then letting go. */
    private void pullDown(float distance) {
        View layout = center.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = 100;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    private int taskRequests() {
        int n = 0;
        for (String r : server.requests()) {
            n += r.startsWith("GET /ez/api/mobile/tasks/t001") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listShowsEachTaskWithItsLabelAndPullingDownReloadsIt() {
        open("zhangsan");
        waitForRows();
        assertEquals(10, list().getAdapter().getCount());
        assertTrue(!visible(R.id.loadingView) && !visible(R.id.failView) && !visible(R.id.emptyView));
        assertEquals(PRACTICE_202, text(0, R.id.tv_title));
        assertEquals("正评卷", text(0, R.id.tv_paper_type));
        assertEquals("问题卷", text(1, R.id.tv_paper_type));
        assertEquals(MIDTERM_101, text(5, R.id.tv_title));
        assertEquals("正评卷", text(5, R.id.tv_paper_type));

        // Both papers of square 1202 get marked elsewhere; only its arbitration paper is left.
        markNetRead(1202, 5, false);
        markNetRead(1202, 6, false);
        int before = taskRequests();
        pullDown(400);
        assertTrue("the list stays in sight while it reloads", !visible(R.id.loadingView));
        TestSupport.waitUntil("the reload", () -> taskRequests() == before + 1
                && "仲裁卷".equals(text(5, R.id.tv_paper_type)));
    }

    @Test
    public void dealOpensTheTasksMarkingScreenAndComingBackShowsTheNewCounts() {
        open("zhangsan");
        waitForRows();

        Bundle practice = extras(deal(0), NormalPracticeDetailActivity.class);
        assertEquals("202", practice.getString("exam_id"));
        assertEquals("20201", practice.getString("question_id"));
        assertEquals(0, practice.get("mark_mode"));
        Bundle problems = extras(deal(1), NormalPracticeDetailActivity.class);
        assertEquals("20202", problems.getString("question_id"));
        assertEquals(1, problems.get("mark_mode"));

        Bundle netRead = extras(deal(5), NetReadDetailActivity.class);
        assertEquals("101", netRead.getString("exam_id"));
        assertEquals(0, netRead.getInt("paper_type"));
        assertEquals("t001", netRead.getString("teacher_id"));
        assertEquals("12", netRead.getString("subject_id"));
        assertEquals("1202", netRead.getString("square_id"));

        // On the marking screen one paper is scored and the other sent to the problem queue.
        controller.pause().stop();
        markNetRead(1202, 5, false);
        markNetRead(1202, 0, true);
        controller.restart().resume();
        TestSupport.waitUntil("the new counts", () -> "问题卷".equals(text(5, R.id.tv_paper_type)));
        assertEquals(1, extras(deal(5), NetReadDetailActivity.class).getInt("paper_type"));
    }

    @Test
    public void failedRequestShowsTheFailViewWhoseRetryReloadsAndNoTasksShowsNoMessages() {
        server.failPaths("/tasks/");
        open("wangwu");
        TestSupport.waitUntil("the fail view", () -> visible(R.id.failView));
        assertEquals("加载失败，点击重试", ((TextView) center.findViewById(R.id.tv_fail)).getText().toString());

        server.failPaths();
        TestSupport.tap(center.findViewById(R.id.failView));
        assertTrue(visible(R.id.loadingView));
        TestSupport.waitUntil("the empty view", () -> visible(R.id.emptyView));
        assertEquals("暂无消息", ((TextView) center.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void labelsFollowTheRoleAndCountRulesInTheirOrderAcrossReloads() {
        open("zhangsan");
        waitForRows();
        assertEquals("正评卷", text(3, R.id.tv_paper_type));

        // Square 1201 (zhangsan marks and leads it): one paper goes to the problem queue, three stay
        // to mark, so it stays normal marking. Square 1202: both papers marked, its arbitration
        // paper left. Square 1102 (he marks, another leads): all marked, its problem paper is not his.
        markNetRead(1201, 0, true);
        markNetRead(1202, 5, false);
        markNetRead(1202, 6, false);
        for (int i = 0; i < 3; i++) {
            markNetRead(1102, 7, false);
        }
        assertEquals(0, extras(deal(4), NetReadDetailActivity.class).getInt("paper_type"));
        assertEquals("正评卷", text(4, R.id.tv_paper_type));

        assertEquals("仲裁卷", text(5, R.id.tv_paper_type));
        Bundle arbitration = extras(deal(5), NetReadDetailActivity.class);
        assertEquals(2, arbitration.getInt("paper_type"));
        assertEquals("1202", arbitration.getString("square_id"));

        // The reloaded row of square 1102 has nothing left for him: no label, and its button opens nothing.
        assertEquals(MIDTERM_101, text(3, R.id.tv_title));
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.tv_paper_type).getVisibility());
        assertNull(deal(3));
    }
}
