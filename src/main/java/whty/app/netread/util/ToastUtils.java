package whty.app.netread.util;

import android.widget.Toast;

import whty.app.netread.EyuApplication;

public class ToastUtils {

    /**
     * Shows a short toast on the application context; null text shows nothing. Call it on the
     * main thread.
     */
    public static void showShort(String msg) {
        if (msg == null) {
            return;
        }
        Toast.makeText(EyuApplication.I, msg, Toast.LENGTH_SHORT).show();
    }
}
