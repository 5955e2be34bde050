/*
 * Exercises the report tab's filter panel through the ReportTab helper, which gives the tab's
 * view, list, server, chip labels, the last query sent and the report requests made. Each
 * section's chips are built from the teacher's teaching info. The "全部"/"全科" chip starts selected,
 * and one choice per section is kept. On ok, the panel sends a query holding only the chosen
 * filters plus source, and the list reloads from page 1. The tests cover the query each choice
 * produces, clearing a chip by tapping it again, the four-per-row chip layout, and closing the
 * panel without reloading.
 */
package whty.app.netread.ui.ReportCenter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import whty.app.netread.R;
import whty.app.netread.TestSupport;
import whty.app.netread.ShadowRealTabHost;

/** The filter panel built from the teaching info, and the filters it sends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class ReportFilterTest {

    @Test
    public void chosenFiltersReloadTheListWithOnlyTheMatchingReports() throws Exception {
        ReportTab tab = ReportTab.open("zhangsan");
        // Opening the panel hides the report list and shows the all_select and ok controls.
        TestSupport.tap(tab.view.findViewById(R.id.iv_report_filter));
        assertTrue(tab.view.findViewById(R.id.all_select).isShown());
        assertTrue(tab.view.findViewById(R.id.ok).isShown());
        assertFalse(tab.list.isShown());
        // labels joins a section's chip texts with spaces and marks selected chips with a trailing
        // *.
        assertEquals("全部* 网阅 常态测练", tab.labels(R.id.source_info));
        assertEquals("全部* 本周 上周 本月 半学期", tab.labels(R.id.time_info));
        assertEquals("全部* 高一", tab.labels(R.id.grade_info));
        assertEquals("全部* 高一(1)班 高一(2)班", tab.labels(R.id.class_info));
        assertEquals("全科* 数学 物理", tab.labels(R.id.subect_info));

        // Tapping "常态测练" and then "网阅" leaves only "网阅" starred, because each section holds a
        // single choice.
        tab.tapChip(R.id.source_info, "常态测练");
        tab.tapChip(R.id.source_info, "网阅");
        tab.tapChip(R.id.grade_info, "高一");
        tab.tapChip(R.id.class_info, "高一(2)班");
        tab.tapChip(R.id.subect_info, "数学");
        assertEquals("全部 网阅* 常态测练", tab.labels(R.id.source_info));
        assertEquals("全部 高一(1)班 高一(2)班*", tab.labels(R.id.class_info));
        assertEquals("全科 数学* 物理", tab.labels(R.id.subect_info));

        tab.ok();
        tab.waitForRows(4);
        assertFalse(tab.view.findViewById(R.id.all_select).isShown());
        assertFalse(tab.view.findViewById(R.id.ok).isShown());
        assertTrue(tab.list.isShown());
        // "网阅" is sent as source=1, the class as its code C0102, and grade and subject by name.
        // There is no date key because the time section stayed on "全部".
        assertEquals("{classCode=C0102, gradeName=高一, source=1, subjectName=数学}", tab.lastQuery().toString());
        // Request 1 is the reload after ok. It asks for page 1 of size 10 again, now with the
        // filters in its query string.
        assertTrue(tab.reportRequests().get(1).startsWith("/reportIndex/t001/1/10?"));
        assertEquals(asList("高一年级12月月考（数学）", "2026-2027学年高一上学期期中考试（数学）",
                "高一数学单元检测（函数的概念与性质）", "高一年级10月月考（数学）"), tab.titles());
    }

    @Test
    public void eachTimeChoiceSendsItsDateRange() throws Exception {
        LocalDate today = LocalDate.now();
        // with(MONDAY) stays in the ISO week, so on a Sunday it goes back six days. Example: on a
        // Wednesday, "本周" runs from two days back to four days ahead, and "上周" is the seven days
        // before that Monday. "本月" runs from the month's first to last day, "半学期" from a fixed
        // start to today, and "全部" sends no dates.
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        String[][] choices = {
                {"本周", monday.toString(), monday.plusDays(6).toString()},
                {"上周", monday.minusDays(7).toString(), monday.minusDays(1).toString()},
                {"本月", today.withDayOfMonth(1).toString(), today.with(TemporalAdjusters.lastDayOfMonth()).toString()},
                {"半学期", "2026-09-01", today.toString()},
                {"全部", null, null}};
        ReportTab tab = ReportTab.open("zhangsan");
        for (String[] choice : choices) {
            TestSupport.tap(tab.view.findViewById(R.id.iv_report_filter));
            // Reopening the panel and tapping a new time chip replaces the previous one, because
            // only one choice per section is held.
            tab.tapChip(R.id.time_info, choice[0]);
            tab.ok();
            // The chip text is the assertion message, so a failure names the choice. With no
            // source chosen, source=0 is still sent.
            assertEquals(choice[0], choice[1] == null ? "{source=0}"
                            : "{endDate=" + choice[2] + ", source=0, startDate=" + choice[1] + "}",
                    tab.lastQuery().toString());
        }
    }

    @Test
    public void chipsTappedAgainAreClearedAndSendNoFilter() throws Exception {
        ReportTab tab = ReportTab.open("zhangsan");
        TestSupport.tap(tab.view.findViewById(R.id.iv_report_filter));
        int[] sections = {R.id.source_info, R.id.time_info, R.id.grade_info, R.id.class_info, R.id.subect_info};
        String[] chips = {"网阅", "本周", "高一", "高一(2)班", "数学"};
        for (int i = 0; i < sections.length; i++) {
            tab.tapChip(sections[i], chips[i]);
            // The first tap selects the chip and the second clears it, leaving no chip starred,
            // not even "全部".
            tab.tapChip(sections[i], chips[i]);
            assertFalse(tab.labels(sections[i]).contains("*"));
        }
        tab.ok();
        assertEquals("{source=0}", tab.lastQuery().toString());
    }

    @Test
    public void chipsComeInRowsOfFourAndTheIconSwapsBackWithoutReloading() {
        ReportTab tab = ReportTab.open("zhangsan");
        View icon = tab.view.findViewById(R.id.iv_report_filter);
        TestSupport.tap(icon);
        // settle lets layout finish, so the widths and positions read below are real.
        tab.settle();
        // Five time chips at four per row give a full row and a row of one.
        List<List<TextView>> rows = tab.chipRows(R.id.time_info);
        assertEquals(2, rows.size());
        assertEquals(4, rows.get(0).size());
        assertEquals(1, rows.get(1).size());
        // The four chips of a row, all as wide, fit on the screen; the next row lies below.
        View fourth = rows.get(0).get(3);
        int[] at = new int[2];
        fourth.getLocationOnScreen(at);
        assertTrue(fourth.getWidth() > 0 && fourth.getWidth() == rows.get(0).get(0).getWidth());
        // The fourth chip's right edge, from its on-screen position plus its width, must not pass
        // the root view's width.
        assertTrue(at[0] + fourth.getWidth() <= tab.view.getRootView().getWidth());
        assertTrue(line(rows.get(1)).getTop() > line(rows.get(0)).getBottom());

        // Tapping a selected chip clears it.
        tab.tapChip(R.id.grade_info, "全部");
        // No chip in the section is starred after the tap.
        assertEquals("全部 高一", tab.labels(R.id.grade_info));

        // Tapping the icon again closes the panel without ok. Only the first page request stays on
        // record, so nothing was reloaded.
        TestSupport.tap(icon);
        assertTrue(tab.list.isShown());
        assertFalse(tab.view.findViewById(R.id.all_select).isShown());
        tab.settle();
        assertEquals(1, tab.reportRequests().size());
    }

    private static View line(List<TextView> chips) {
        // A chip's grandparent is the view of its row, so the two rows' top and bottom can be
        // compared.
        return (View) chips.get(0).getParent().getParent();
    }
}
