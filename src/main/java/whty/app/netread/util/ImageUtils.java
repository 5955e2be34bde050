/*
 * Thin static wrappers that display images in an ImageView through ImageLoadUtils, choosing which
 * of its overloads to call; each call passes its arguments straight through, and ImageLoadUtils
 * skips the load when the view or model is null or the view's activity is destroyed.
 */
package whty.app.netread.util;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageUtils {

    public static RequestManager getRequestManager(Context context) {
        // Returns null for a null context rather than calling Glide.with.
        if (context == null) return null;
        return Glide.with(context);
    }

    public static void displayImage(ImageView imageView, String url) {
        // The null literal can only match the RequestOptions overload, so this loads with fresh
        // default options and no placeholder.
        ImageLoadUtils.loadImage(imageView, url, null);
    }

    public static void displayImage(ImageView imageView, int resourceId) {
        ImageLoadUtils.loadImage(imageView, resourceId, null);
    }

    public static void displayImage(ImageView imageView, int resourceId, int defaultResId) {
        ImageLoadUtils.loadImage(imageView, resourceId, defaultResId);
    }

    public static void displayImage(ImageView imageView, String url, RequestOptions options) {
        ImageLoadUtils.loadImage(imageView, url, options);
    }

    public static void displayImage(ImageView imageView, String url, @DrawableRes int imageRes) {
        // The same drawable serves as both placeholder and error image.
        ImageLoadUtils.loadImage(imageView, url, imageRes, imageRes);
    }

    public static void displayImage(ImageView imageView, String url, @DrawableRes int imageRes, @DrawableRes int errorRes) {
        ImageLoadUtils.loadImage(imageView, url, imageRes, errorRes);
    }

    public static void displayImage(ImageView imageView, String url, @DrawableRes int imageRes, @DrawableRes int errorRes, RequestListener listener) {
        ImageLoadUtils.loadImage(imageView, url,imageRes, errorRes, listener);
    }

    public static void displayImage(ImageView imageView, String url, RequestListener listener) {
        // Null again selects the RequestOptions overload, so only the listener is attached.
        ImageLoadUtils.loadImage(imageView, url, null, listener);
    }

    public static void displayImage(ImageView imageView, String url, @DrawableRes int imageRes, RequestListener listener) {
        ImageLoadUtils.loadImage(imageView, url,imageRes, imageRes, listener);
    }

    public static void displayImage(ImageView imageView, File imageFile) {
        ImageLoadUtils.loadImage(imageView, imageFile, null);
    }

    public static void displayImage(ImageView imageView, File imageFile, RequestOptions options) {
        ImageLoadUtils.loadImage(imageView, imageFile, options);
    }

    public static void displayImage(ImageView imageView, Uri uri) {
        ImageLoadUtils.loadImage(imageView, uri, null);
    }

    public static void getBitmap(Context context, String url) {
        // Blocks the calling thread until ImageLoadUtils finishes or fails the load.
        ImageLoadUtils.getBitmap(context, url);
    }

    public static void displayCircleImage(ImageView imageView, String url) {
        // Null selects the RequestOptions and listener overload; the circle crop is paired with
        // FitCenter or CenterCrop according to the view's scale type.
        ImageLoadUtils.loadCircleImage(imageView, url, null, null);
    }

    public static void displayRoundCornerImage(ImageView imageView, String url, int roundingRadius) {
        // Passing -1 sets no placeholder or error image, since load only applies ids above 0; a
        // radius of 0 or less gives no rounding.
        ImageLoadUtils.loadRoundCornerImage(imageView, url, -1, -1, null, roundingRadius);
    }

    public static void displayRoundCornerImage(ImageView imageView, String url, int imageRes, int roundingRadius) {
        ImageLoadUtils.loadRoundCornerImage(imageView, url, imageRes, -1, null, roundingRadius);
    }
}
