package whty.app.netread;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import whty.app.netread.util.UncaughtExceptionUtil;

/**
 * The application: keeps saved objects in app-private storage and tracks the live activities.
 */
public class EyuApplication extends Application {

    public static EyuApplication I;

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        I = this;
        // Crashes are appended to exception.txt in the files folder, then handed on.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionUtil(getFilesDir().getAbsolutePath()));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * The app keeps no database; its data lives on the servers and in the saved user.
     */
    public void initDB() {
    }

    /**
     * Finishes every live activity.
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private File objectFile(String key) {
        return new File(getFilesDir(), key + ".obj");
    }

    /**
     * Saves obj under key so that it survives a restart; null removes what was saved.
     */
    public boolean saveObject(Serializable obj, String key) {
        File file = objectFile(key);
        if (obj == null) {
            return !file.exists() || file.delete();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    /**
     * The object saved under key, or null when there is none or it can't be read.
     */
    public Object readObject(String key) {
        File file = objectFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
