/*
 * Drives the report tab through Robolectric to check what tapping a report row does. Tapping a
 * net-read row shows a popup dialog and the layout_shadow view. The popup's btn_reply and
 * btn_delete each start PreViewReportDetialActivity, and urlOf reads back the address its web view
 * loaded. A practice row opens its overview page directly, with no popup. The second test checks
 * where the popup is placed: below a row near the top, above a row scrolled into the bottom
 * quarter of the screen. ReportTab.open supplies the signed-in, loaded tab that each test starts
 * from.
 */
package whty.app.netread.ui.ReportCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;

/** A net-read row's popup with its result and report pages; a practice row's overview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class ReportPopupTest {

    // Returns the last URL the page's web view was asked to load, read from Robolectric's shadow
    // of the view that ReportPageTest.webView finds.
    static String urlOf(PreViewReportDetialActivity page) {
        return shadowOf(ReportPageTest.webView(page)).getLastLoadedUrl();
    }

    // getLocationOnScreen fills index 0 with x and index 1 with y, so this returns the view's top
    // edge in screen coordinates, which can be compared with a dialog window's y.
    private static int screenY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    @Test
    public void aNetReadRowsPopupOpensItsPagesAndAPracticeRowOpensItsOverview() {
        ReportTab tab = ReportTab.open("zhangsan");
        View shadow = tab.main.findViewById(R.id.layout_shadow);
        View row = tab.row("高一年级12月月考（数学）");
        // Only net-read rows show the arrow; the practice row below asserts the opposite.
        assertTrue(row.findViewById(R.id.iv_arrow).isShown());
        TestSupport.tap(row);
        // getLatestDialog returns the most recently created dialog, so it has to be read right
        // after the tap that made it.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(shadow.isShown());
        // Tapping btn_reply must dismiss the popup and hide the shadow before the result page
        // starts.
        TestSupport.tap(popup.findViewById(R.id.btn_reply));
        assertFalse(popup.isShowing());
        assertFalse(shadow.isShown());
        PreViewReportDetialActivity result = TestSupport.startNext(PreViewReportDetialActivity.class);
        // Both page addresses end in 3011, this row's exam id, appended to the server's base URL.
        assertEquals(tab.server.baseUrl() + "/report/achievement/3011", urlOf(result));

        // A second tap builds a fresh popup, and btn_delete on it opens the detail report.
        TestSupport.tap(row);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
        PreViewReportDetialActivity report = TestSupport.startNext(PreViewReportDetialActivity.class);
        assertEquals(tab.server.baseUrl() + "/report/detail/3011", urlOf(report));

        // Backing out of the popup opens nothing and lifts the shadow.
        TestSupport.tap(row);
        // The back press cancels the dialog, and settle idles the main looper for 300 ms so the
        // dismissal has run before the shadow is checked.
        ShadowDialog.getLatestDialog().onBackPressed();
        tab.settle();
        assertFalse(shadow.isShown());
        // Null means that no further activity start was recorded after the report page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        View practice = tab.row("高一数学周测（第15周）");
        assertFalse(practice.findViewById(R.id.iv_arrow).isShown());
        TestSupport.tap(practice);
        // A practice row opens no popup, so the shadow stays hidden.
        assertFalse(shadow.isShown());
        PreViewReportDetialActivity overview = TestSupport.startNext(PreViewReportDetialActivity.class);
        // The address is written with a leading space, which the web view's URL parser drops.
        assertEquals("http://reports.example:30081/teacher/mobile/mobileClassOverview?examId=3012",
                urlOf(overview).trim());
    }

    @Test
    public void thePopupOpensBelowARowHighOnTheScreenAndAboveALowOne() {
        ReportTab tab = ReportTab.open("zhangsan");
        View high = tab.row("高一年级12月月考（数学）");
        TestSupport.tap(high);
        Dialog below = ShadowDialog.getLatestDialog();
        assertTrue(below.findViewById(R.id.layout_triangle_up).isShown());
        assertFalse(below.findViewById(R.id.layout_triangle_down).isShown());
        // A window y greater than the row's screen top means the popup was placed under the row.
        assertTrue(below.getWindow().getAttributes().y > screenY(high));
        // Dismissed so that the next tap's dialog is the only one showing.
        below.dismiss();

        // Selecting list position 5 and settling brings a later row down into the lower part of
        // the screen.
        tab.scrollTo(5);
        View low = tab.row("高一年级10月月考（物理）");
        // Precondition for the second case: the row must start in the lowest quarter of the decor
        // view. For example, a 1280 px decor view (640dp at xhdpi) gives a threshold of 960 px.
        assertTrue(screenY(low) > tab.main.getWindow().getDecorView().getHeight() * 0.75f);
        TestSupport.tap(low);
        Dialog above = ShadowDialog.getLatestDialog();
        assertTrue(above.findViewById(R.id.layout_triangle_down).isShown());
        assertFalse(above.findViewById(R.id.layout_triangle_up).isShown());
        assertTrue(above.getWindow().getAttributes().y < screenY(low));
    }
}
