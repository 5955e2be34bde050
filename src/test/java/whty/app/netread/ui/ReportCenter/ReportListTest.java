/*
 * Checks paging of the report list through the ReportTab helper. Pages are 10 long, so a pull up
 * from the last row asks for the next page and appends it. After the final short page, the footer
 * says there is no more data and no further request is made. A pull down from the top reloads page
 * 1 and replaces the rows. Request paths are read back from the server. A failing pull is made by
 * having the server fail report requests and waiting for the app's "getReportList onError" log
 * line. This shows that a failure keeps the rows and that the next pull repeats the same request.
 */
package whty.app.netread.ui.ReportCenter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;

/** The report list, 10 a page, with pull-up paging and pull-down reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class ReportListTest {

    /** zhangsan's reports, newest first, as the seed has them. */
    static final List<String> PAGE_1 = asList("高一数学周测（第15周）", "高一年级12月月考（数学）",
            "高一物理课堂练习（牛顿第二定律）", "2026-2027学年高一上学期期中考试（物理）",
            "2026-2027学年高一上学期期中考试（数学）", "高一数学周测（第9周）", "高一数学单元检测（函数的概念与性质）",
            "高一物理单元检测（相互作用）", "高一数学周测（第7周）", "高一年级10月月考（物理）");
    // The remaining four reports, so zhangsan has 14 in all: 10 on page 1 and 4 on page 2.
    static final List<String> PAGE_2 = asList("高一年级10月月考（数学）", "高一数学周测（第5周）",
            "高一物理课堂练习（匀变速直线运动）", "高一数学周测（第3周）");

    // Drag distance for pulls: negative drags pull up to load more, positive drags pull down to
    // reload.
    private static final int PULL = 400;

    @Test
    public void pullingUpAppendsPagesUntilTheLastAndPullingDownReloadsTheFirst() {
        ReportTab tab = ReportTab.open("zhangsan");
        assertEquals(PAGE_1, tab.titles());
        // The first load asks for page 1, size 10, with source=0 and no other filter.
        assertEquals(asList("/reportIndex/t001/1/10?source=0"), tab.reportRequests());

        tab.scrollTo(9);
        tab.pull(-PULL);
        // 10 rows plus the 4 of page 2 gives 14.
        tab.waitForRows(14);
        assertEquals(PAGE_1, tab.titles().subList(0, 10));
        assertEquals(PAGE_2, tab.titles().subList(10, 14));
        assertEquals("/reportIndex/t001/2/10?source=0", tab.reportRequests().get(1));

        // Page 2 was the last: the footer says so and no page 3 is asked for.
        tab.scrollTo(13);
        // The check runs inside the pull, while the footer text is still showing.
        tab.pull(-PULL, () -> assertTrue(ReportTab.showsText(tab.refresh, "没有更多数据了")));
        assertEquals(2, tab.reportRequests().size());

        tab.scrollTo(0);
        tab.pull(PULL);
        // Waiting for the third request first ensures the 10 rows checked next come from the
        // reload.
        TestSupport.waitUntil("the reload", () -> tab.reportRequests().size() == 3);
        tab.waitForRows(10);
        assertEquals("/reportIndex/t001/1/10?source=0", tab.reportRequests().get(2));
        assertEquals(PAGE_1, tab.titles());
    }

    @Test
    public void aTeacherWithoutReportsSeesTheEmptyText() {
        ReportTab tab = ReportTab.open("wangwu");
        assertTrue(ReportTab.showsText(tab.view, "暂无报告"));
        // With no reports, the list is hidden and the empty text shows instead.
        assertFalse(tab.list.isShown());
    }

    @Test
    public void aFailedPullLeavesTheRowsAndTheNextPullAsksAgain() {
        ReportTab tab = ReportTab.open("zhangsan");
        tab.scrollTo(9);
        // A failed pull does not advance the page, so the following pull asks for page 2 again.
        pullFailing(tab, -PULL);
        assertEquals(PAGE_1, tab.titles());
        tab.pull(-PULL);
        tab.waitForRows(14);
        assertEquals(asList("/reportIndex/t001/2/10?source=0", "/reportIndex/t001/2/10?source=0"),
                tab.reportRequests().subList(1, 3));

        tab.scrollTo(0);
        pullFailing(tab, PULL);
        // A failed reload keeps all 14 rows.
        assertEquals(14, tab.list.getCount());
        tab.pull(PULL);
        tab.waitForRows(10);
        // The five requests are: first load, failed page 2, page 2, failed reload, and reload.
        assertEquals(5, tab.reportRequests().size());
    }

    /** A pull whose request the server fails; waits until the app has logged the failure. */
    private static void pullFailing(ReportTab tab, int dy) {
        // The log count is taken before the pull so the wait below only passes on a new failure.
        long before = errors();
        tab.server.failPaths("reportIndex");
        tab.pull(dy);
        TestSupport.waitUntil("the failure", () -> errors() > before);
        // Called with no paths, failPaths lets the following requests succeed again.
        tab.server.failPaths();
    }

    private static long errors() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("getReportList onError")).count();
    }
}
