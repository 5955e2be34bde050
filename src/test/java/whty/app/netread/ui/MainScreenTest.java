/*
 * Runs MainActivity under Robolectric after signing in through TestSupport with the same server as
 * the login tests. Every test starts once the exam list has text. shownTab finds which of the
 * three tab fragments has its view attached and fails if two do, so tab switches can be checked.
 * The tests cover tab titles and switching, the avatar button that opens the "me" tab, double-back
 * exit with its three-second window closing every open screen, and the EventBus bundles that show
 * and hide the shadow layer.
 */
package whty.app.netread.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.ui.ReportCenter.ReportCenterFragment;
import whty.app.netread.ui.marktask.MarkTaskFragment;
import whty.app.netread.ui.me.MeFragment;
import whty.app.netread.ui.me.MyGradeClassSubjectActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class MainScreenTest {

    private MainActivity main;

    @Before
    public void signIn() {
        TestSupport.server();
        main = TestSupport.signIn("zhangsan", "123456");
        // Waiting for R.id.content to have text makes sure the first tab's data has arrived before
        // any test acts.
        TestSupport.waitUntil("the exam list", () -> ((TextView) main.findViewById(R.id.content)).length() > 0);
    }

    /** The fragment of the tab whose view is now in the container, and checks it is the only one. */
    private Class<?> shownTab() {
        // Each fragment is looked up by a tag equal to its simple class name. A fragment counts as
        // shown only if it is added, not detached, and its view has a parent. Returns null when
        // none qualifies.
        Class<?> shown = null;
        for (Class<?> tab : new Class<?>[]{MarkTaskFragment.class, ReportCenterFragment.class, MeFragment.class}) {
            Fragment f = main.getFragmentManager().findFragmentByTag(tab.getSimpleName());
            if (f != null && f.isAdded() && !f.isDetached() && f.getView() != null && f.getView().getParent() != null) {
                assertNull("two tabs shown", shown);
                shown = tab;
            }
        }
        return shown;
    }

    private void tapTab(int index) {
        TestSupport.tap(main.<TabWidget>findViewById(android.R.id.tabs).getChildTabViewAt(index));
        // Idling the main looper runs the fragment transaction posted by the tab change before the
        // test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // A full press is sent as a down and an up event, so the activity sees back whichever
        // event it handles.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void threeTabsShowTheirFragmentsAndTheAvatarOpensMe() {
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"考试列表", "报告中心", "我"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item)).getText());
        }
        assertEquals(MarkTaskFragment.class, shownTab());

        tapTab(1);
        assertEquals(ReportCenterFragment.class, shownTab());
        tapTab(2);
        assertEquals(MeFragment.class, shownTab());
        assertEquals("张明华", ((TextView) main.findViewById(R.id.persion_name)).getText().toString());
        tapTab(0);
        assertEquals(MarkTaskFragment.class, shownTab());

        // The left button (the avatar) switches to the third tab and marks its indicator selected.
        TestSupport.tap(main.findViewById(R.id.leftBtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeFragment.class, shownTab());
        assertTrue(tabs.getChildTabViewAt(2).isSelected());
    }

    @Test
    public void backOnceWarnsAndBackAgainWithinThreeSecondsClosesEveryScreen() {
        TestSupport.tap(main.findViewById(R.id.leftBtn));
        shadowOf(Looper.getMainLooper()).idle();
        // Opens a second screen from the "me" tab, so the exit can be shown to close screens other
        // than main.
        TestSupport.tap(main.findViewById(R.id.settings_extra));
        MyGradeClassSubjectActivity classes = TestSupport.startNext(MyGradeClassSubjectActivity.class);

        // Back goes to the main activity, not the open classes screen. The first press only warns.
        pressBack();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A second press after the window has passed only warns again (the app reads the wall clock).
        sleep(3100);
        pressBack();
        // There are two toasts in all: the first warning and the fresh warning after the window
        // expired.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // This press follows the last warning at once, inside the window. Main finishes, and so
        // does the classes screen opened above it.
        pressBack();
        assertTrue(main.isFinishing());
        assertTrue(classes.isFinishing());
    }

    @Test
    public void theReportTabsBundlesShowAndHideTheShadow() {
        View shadow = main.findViewById(R.id.layout_shadow);
        assertEquals(View.GONE, shadow.getVisibility());
        // Visibility is checked right after each post with no looper idle, so the subscriber runs
        // during post. A bundle whose "event_bus_key" is neither value leaves the shadow as it
        // was.
        EventBus.getDefault().post(shadowBundle("display_shadow"));
        assertEquals(View.VISIBLE, shadow.getVisibility());
        EventBus.getDefault().post(shadowBundle("something_else"));
        assertEquals(View.VISIBLE, shadow.getVisibility());
        EventBus.getDefault().post(shadowBundle("dismiss_shadow"));
        assertEquals(View.GONE, shadow.getVisibility());
    }

    private static void sleep(long millis) {
        try {
            // A real sleep is used because the app reads the wall clock. Interruption becomes an
            // AssertionError so the test fails rather than continuing early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Bundle shadowBundle(String key) {
        // The subscriber reads only the "event_bus_key" string of the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("event_bus_key", key);
        return bundle;
    }
}
