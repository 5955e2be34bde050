package whty.app.netread.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import whty.app.netread.R;

/**
 * Dialog shown while a request runs: a spinning progress bar and a message beside it.
 */
public class LoadingDialog extends Dialog {

    private final TextView tvMessage;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.loading_dialog);
        tvMessage = findViewById(R.id.loading_dialog_message);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
