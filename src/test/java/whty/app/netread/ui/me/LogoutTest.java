/*
 * Robolectric tests of logging out from the third tab: one where the router answers and one where
 * it fails. tapLogout signs in first and only then sets the failing paths. It opens tab index 2,
 * checks that the login flag is set, and taps logout. The tests then check the login flag, the
 * saved user, the main activity's finishing state and which activity, if any, was started.
 */
package whty.app.netread.ui.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StandInServer;
import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.ui.LoginActivity;
import whty.app.netread.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class LogoutTest {

    private final StandInServer server = TestSupport.server();

    private MainActivity tapLogout(String... failingPaths) {
        MainActivity main = TestSupport.signIn("zhangsan", "123456");
        // Set after sign-in has returned, so only requests made from here on can be failed.
        server.failPaths(failingPaths);
        TestSupport.tap(main.<TabWidget>findViewById(android.R.id.tabs).getChildTabViewAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked as a precondition, so the later assertFalse proves that logout cleared the flag.
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        TestSupport.tap(main.findViewById(R.id.loginout));
        return main;
    }

    private boolean loggedOutAsked() {
        // The logout call is recognised by the router path together with the method=loginOut query
        // parameter.
        return server.requests().stream().anyMatch(r -> r.contains("/hxx_interface/router") && r.contains("method=loginOut"));
    }

    @Test
    public void logoutClosesEveryScreenClearsTheUserAndOpensLogin() {
        MainActivity main = tapLogout();
        TestSupport.startNext(LoginActivity.class);
        assertTrue(loggedOutAsked());
        assertTrue(main.isFinishing());
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", false));
        assertNull(EyuApplication.I.readObject("netRead.user"));
    }

    @Test
    public void aFailedLogoutLeavesTheUserLoggedIn() {
        MainActivity main = tapLogout("/hxx_interface/router");
        // Waits for the request to be recorded, so the checks below are made after the failed call
        // and not before it.
        TestSupport.waitUntil("the logout request", this::loggedOutAsked);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        assertNotNull(EyuApplication.I.readObject("netRead.user"));
        // peekNextStartedActivity leaves the queue untouched; null means no screen was asked for.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
