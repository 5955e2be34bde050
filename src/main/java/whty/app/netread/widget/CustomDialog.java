/*
 * Builder collects the title, message, button texts and listeners, and create builds the dialog
 * from the custom_dialog layout, fills its views and wires both buttons. A null title hides the
 * title view. A null button text hides that button, and also the divider between the two buttons.
 * The message view is always shown.
 */
package whty.app.netread.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import whty.app.netread.R;

/**
 * Confirmation dialog with a title, a message and two buttons, built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so dialogs come only from Builder.create; the CustomDialog style is passed as the
     * dialog's theme.
     */
    private CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        /**
         * Either listener may be null, and its button then shows but does nothing when tapped.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each button calls its listener with the dialog and BUTTON_POSITIVE / BUTTON_NEGATIVE; the
         * dialog stays open unless the listener dismisses it. A button without text is hidden.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // This must come before the lookups below, which find views of this layout inside the
            // dialog.
            dialog.setContentView(R.layout.custom_dialog);

            TextView tvTitle = dialog.findViewById(R.id.custom_dialog_title);
            TextView tvMessage = dialog.findViewById(R.id.custom_dialog_message);
            tvTitle.setText(title);
            // Only null hides the title; an empty string keeps the view visible with no text.
            tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
            tvMessage.setText(message);

            Button btnPositive = dialog.findViewById(R.id.custom_dialog_positive);
            Button btnNegative = dialog.findViewById(R.id.custom_dialog_negative);
            bindButton(dialog, btnPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, btnNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider sits between the two buttons, so it is hidden as soon as either button
            // is hidden; with both texts null, both buttons and the divider are gone.
            if (positiveText == null || negativeText == null) {
                dialog.findViewById(R.id.custom_dialog_button_divider).setVisibility(View.GONE);
            }
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // The early return means a hidden button also gets no click listener.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passing which lets one listener shared by both buttons tell them apart.
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
