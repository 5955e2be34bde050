/*
 * Checks the first start with no one signed in. The splash waits about a second, opens the guide
 * on the first start and sets the have_show_guide_version_1.0 flag. Later starts skip the guide
 * and open login. The guide test checks that there are three pages and that the start button on
 * the last page opens login, finishes the guide and leaves ifhaslogin false.
 */
package whty.app.netread.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Delayed posts on the main looper run in virtual time, so this advances the splash's timer
     * without real waiting.
     */
    private void splashDelay(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstStartShowsTheGuideOnceThenLaterStartsGoToLogin() {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        splashDelay(900);
        // Nothing has started at 900 ms; after 200 ms more (1100 in total) the guide has, which
        // puts the splash delay between 900 and 1100 ms.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        splashDelay(200);
        TestSupport.startNext(GuideActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(EyuPreference.I().getBoolean("have_show_guide_version_1.0", false));

        // No one is logged in: the next start skips the guide and opens login.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The same 1100 ms that was enough on the first start.
        splashDelay(1100);
        TestSupport.startNext(LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void guideHasThreePagesAndItsStartButtonOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager_guide);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(pager.findViewById(R.id.btn_start));
        TestSupport.startNext(LoginActivity.class);
        assertTrue(guide.isFinishing());
        // The default is false, so this only shows that the flag was not set true.
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", false));
    }
}
