/*
 * Builds a StatusLayout on the Robolectric application context, sets a custom loading text and
 * switches to the loading status. It then checks that the text shows inside the loading view and
 * that the empty view's text is left unchanged.
 */
package whty.app.netread.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import whty.app.netread.R;

@RunWith(RobolectricTestRunner.class)
public class StatusLayoutTest {

    @Test
    public void theLoadingTextShowsInTheLoadingView() {
        StatusLayout status = new StatusLayout(RuntimeEnvironment.getApplication());
        status.setLoadingText("正在提交…");
        status.setStatus(StatusLayout.STATUS_LOADING);
        ArrayList<View> found = new ArrayList<>();
        // The search is limited to the loadingView subtree, and FIND_VIEWS_WITH_TEXT matches views
        // by the text they display, so exactly one match means the custom text reached that view.
        status.findViewById(R.id.loadingView).findViewsWithText(found, "正在提交…", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // The empty view must still read 暂无数据 after the loading text was changed, so
        // setLoadingText affects only the loading view.
        assertEquals("暂无数据", ((TextView) status.findViewById(R.id.tv_empty)).getText().toString());
    }
}
