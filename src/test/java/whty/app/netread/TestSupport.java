package whty.app.netread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;
import whty.app.netread.ui.LoginActivity;
import whty.app.netread.ui.MainActivity;

/**
 * What the tests share: the stand-in server, waiting for requests, and starting the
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

    /** Runs the main looper for a second, while requests and image loads end. */
    public static void waitAWhile() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    /**
     * A finger tap in the middle of the view, through the window it is in, as a user taps what he
     * sees: it fails when the view is hidden or off the screen, or when what lies over it takes
     * the touch.
     */
    public static void tap(View view) {
        assertTrue(view + " is covered", touch(view));
    }

    /**
     * A finger tap where the view is; whether the touch reached it. Fails when the view is hidden
     * or off the screen.
     */
    public static boolean touch(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight());
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Inside a scrolling parent a view shows the touch only after the tap timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
        boolean reached = pressed(view);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return reached;
    }

    /** Whether the view, or a view inside it, shows a finger on it. */
    private static boolean pressed(View view) {
        if (view.isPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressed(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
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
        tap(login.findViewById(R.id.loginBtn));
        return startNext(MainActivity.class);
    }
}
