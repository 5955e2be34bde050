package whty.app.netread.widget.graffiti;

import android.graphics.Bitmap;

/**
 * Callbacks of a drawing view over a paper page.
 */
public interface GraffitiListener {

    /**
     * The drawing was saved: {@code bitmap} is the page with the drawing on it, {@code bitmapEraser}
     * the drawing alone, {@code degree} the rotation of the page.
     */
    void onSaved(Bitmap bitmap, Bitmap bitmapEraser, int degree);

    /** Something failed; {@code errorCode} is an error code. */
    void onError(int errorCode, String msg);

    /** The view has been laid out and can be drawn on. */
    void onReady();

    /** The first stroke on an unchanged page has started. */
    void onStartModified();

    /** A text item was selected or deselected. */
    void onSelectedText(boolean selected);

    /** A text item is to be edited, in a dialog when {@code showDialog} is true. */
    void onEditText(boolean showDialog, String text);
}
