/*
 * Robolectric tests of the application's object storage and its crash handling. The first test
 * saves an object through the running application and reads it back through a second instance
 * attached to the same base context. It then clears the object by saving null and checks the clear
 * through the first instance. The second test puts a recording handler in place as the default
 * uncaught-exception handler, runs onCreate and crashes a thread. It then checks that
 * exception.txt in the files directory holds the exception and that the recorder also received it.
 */
package whty.app.netread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.Gson;

import whty.app.netread.entity.NetReadUser;

@RunWith(RobolectricTestRunner.class)
public class EyuApplicationTest {

    @Test
    public void savedObjectOutlivesTheApplicationAndNullClearsIt() {
        NetReadUser user = new Gson().fromJson("{\"sessionId\":\"s1\",\"name\":\"张明华\"}", NetReadUser.class);
        EyuApplication.I.saveObject(user, "netRead.user");

        // A new application instance on the same storage, as after a restart.
        EyuApplication restarted = new EyuApplication() {
            {
                // attachBaseContext is protected, so it is called from an instance initializer of
                // an anonymous subclass.
                attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
            }
        };
        NetReadUser read = (NetReadUser) restarted.readObject("netRead.user");
        assertEquals("s1", read.getSessionId());
        assertEquals("张明华", read.getName());

        restarted.saveObject(null, "netRead.user");
        // Reading through the other instance shows the cleared value lives in shared storage, not
        // in one instance's fields.
        assertNull(EyuApplication.I.readObject("netRead.user"));
    }

    @Test
    public void crashIsWrittenToExceptionFileAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        try {
            // The application installs its handler over the one that was there before it.
            RuntimeEnvironment.getApplication().onCreate();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("marking crashed");
            });
            crashing.start();
            // join makes sure the crash has been handled before the file is read.
            crashing.join();

            File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "exception.txt");
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("java.lang.IllegalStateException: marking crashed"));
            assertSame(IllegalStateException.class, handedOn.get().getClass());
        } finally {
            // Restoring the default handler keeps the recorder from affecting later tests in the
            // same runtime.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
