package whty.app.netread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;
import whty.app.netread.ui.LoginActivity;
import whty.app.netread.ui.MainActivity;

/**
 * What the job tests share: the stand-in server, waiting for requests, and starting the
 * activities the app asks for as Android would.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The stand-in server with its state fresh from the seed; "netread.server" points the app at it.
     */
    public static StandInServer server() {
        StandInServer server = StandInServer.shared();
        server.reset();
        return server;
    }

    /**
     * Runs the main looper until done holds, while requests run on their own threads.
     */
    public static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static ShadowApplication application() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for the app to ask for an activity, checks that it is cls and starts it.
     */
    public static <T extends Activity> T startNext(Class<T> cls) {
        return startNextController(cls).get();
    }

    /**
     * As startNext, keeping the controller for tests that drive the activity's lifecycle further.
     */
    public static <T extends Activity> ActivityController<T> startNextController(Class<T> cls) {
        waitUntil(cls.getSimpleName() + " to be asked for", () -> application().peekNextStartedActivity() != null);
        Intent intent = application().getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Logs in through the login screen and starts the main screen it opens.
     */
    public static MainActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return startNext(MainActivity.class);
    }
}
