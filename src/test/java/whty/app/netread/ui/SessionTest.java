/*
 * Checks how the saved sign-in session is refreshed and how it ends. setUp signs zhangsan in
 * against the test server and marks the guide as seen, so each test starts with a NetReadUser
 * saved under "netRead.user". The splash and the guide's start button each send a session.refresh
 * request carrying the saved session id. On success they open MainActivity. They open
 * LoginActivity when the session has expired, when the router path fails, or when no user is
 * saved. The last test builds SyncDataService by hand and checks that, once the server expires
 * sessions, every open screen closes, the login flag and saved user are cleared, and login opens
 * with the account filled in.
 */
package whty.app.netread.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StandInServer;
import whty.app.netread.EyuApplication;
import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.ShadowRealTabHost;
import whty.app.netread.TestSupport;
import whty.app.netread.entity.NetReadUser;
import whty.app.netread.ui.me.MyGradeClassSubjectActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRealTabHost.class, ShadowRealTabHost.ShadowRealTabSpec.class})
public class SessionTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Sign-in comes first; the guide flag is set afterwards, so splashes in the tests skip the
        // guide.
        main = TestSupport.signIn("zhangsan", "123456");
        // Not a first start: the splash skips the guide.
        EyuPreference.I().putBoolean("have_show_guide_version_1.0", true);
    }

    // Counts every logged request containing method=session.refresh. The log is kept for the whole
    // test, so the count is cumulative: after the two guide starts below it is 2.
    private long refreshes() {
        return server.requests().stream().filter(r -> r.contains("method=session.refresh")).count();
    }

    private String savedSession() {
        return ((NetReadUser) EyuApplication.I.readObject("netRead.user")).getSessionId();
    }

    private Activity splash() {
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the main looper 1000 ms of virtual time so the splash's delayed step runs;
        // startNext then picks up the activity it opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return splash;
    }

    private GuideActivity pressStartInTheGuide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager_guide);
        // Jumps straight to the third page (index 2) without smooth scrolling, then idles so that
        // the page holding btn_start exists before the tap.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(pager.findViewById(R.id.btn_start));
        return guide;
    }

    @Test
    public void startWhenLoggedInRefreshesTheSavedSessionThenOpensMainOrLogin() {
        Activity splash = splash();
        TestSupport.startNext(MainActivity.class);
        assertTrue(splash.isFinishing());
        // The refresh must carry exactly the session id stored for the saved user.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("method=session.refresh")
                && r.contains("sessionId=" + savedSession())));

        // After expireSessions the same saved session is refused, so the next splash goes to login
        // and still finishes.
        server.expireSessions();
        Activity later = splash();
        TestSupport.startNext(LoginActivity.class);
        assertTrue(later.isFinishing());
    }

    @Test
    public void guideStartRefreshesTooAndAnErrorOrNoSavedUserOpensLogin() {
        pressStartInTheGuide();
        TestSupport.startNext(MainActivity.class);

        // The refresh is still sent while the router path fails, so one refresh from each guide
        // start makes the count 2.
        server.failPaths("/hxx_interface/router");
        GuideActivity failed = pressStartInTheGuide();
        TestSupport.startNext(LoginActivity.class);
        assertTrue(failed.isFinishing());
        assertEquals(2, refreshes());

        // Flag still set but no user saved: login, without asking the server.
        EyuApplication.I.saveObject(null, "netRead.user");
        splash();
        TestSupport.startNext(LoginActivity.class);
        // The count is unchanged at 2, which shows that no refresh was sent when no user was
        // saved.
        assertEquals(2, refreshes());
    }

    @Test
    public void mainKeepsTheSessionAliveAndEveryScreenClosesWhenItEnds() {
        // Signing in to main started SyncDataService. Robolectric only records started services
        // and does not create them, so the service is built by hand below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncDataService.class.getName(), started.getComponent().getClassName());
        // A second open screen, used to check that the logout finishes it as well as main.
        Activity classes = Robolectric.buildActivity(MyGradeClassSubjectActivity.class).setup().get();

        ServiceController<SyncDataService> sync = Robolectric.buildService(SyncDataService.class).create();
        try {
            // The first tick comes a second later; a live session changes nothing.
            TestSupport.waitUntil("the first refresh", () -> refreshes() == 1);
            // Waits a further 500 ms of wall time for the refresh's answer before checking that
            // main is still running.
            long soon = System.currentTimeMillis() + 500;
            TestSupport.waitUntil("its answer", () -> System.currentTimeMillis() > soon);
            assertFalse(main.isFinishing());
            // Destroyed before it is rebuilt, so that only one instance is ticking.
            sync.destroy();

            // Restarted (as the system does with a sticky service) after the session has ended.
            server.expireSessions();
            sync = Robolectric.buildService(SyncDataService.class).create();
            TestSupport.waitUntil("the logout", () -> main.isFinishing());
            assertTrue(classes.isFinishing());
            // The flag is read with a default of true, so false shows it was written false, not
            // merely left unset.
            assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
            assertNull(EyuApplication.I.readObject("netRead.user"));
            LoginActivity login = TestSupport.startNext(LoginActivity.class);
            // The login screen starts with the account of the user who was signed out.
            assertEquals("zhangsan", ((EditText) login.findViewById(R.id.account)).getText().toString());
        } finally {
            // Destroys whichever service instance is current, even if an assertion failed.
            sync.destroy();
        }
    }
}
