package whty.app.netread.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.MainThread;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Glide wrapper in which every loadImage, loadCircleImage and loadRoundCornerImage overload
 * funnels into load(); -1 for a resource id means none, and -1 for round means no rounding.
 */
public class ImageLoadUtils {

    private ImageLoadUtils() {
    }

    /**
     * A null view or model makes this a no-op. Resource ids of 0 or less are ignored, isCircle
     * wins over round, and round only applies above 0. The placeholder, error and transform calls
     * ignore their return values and rely on changing the options object itself, so options passed
     * in by a caller keep these settings afterwards.
     */
    private static void load(ImageView imageView, Object model, RequestOptions requestOptions, int defaultResId, int errorResId, RequestListener listener, boolean isCircle, int round) {
        if (imageView == null || model == null) return;
        // Glide.with throws for a destroyed Activity, so the load is skipped instead; views
        // outside an Activity are not checked.
        if (isActivityDestroyed(getActivity(imageView.getContext()))) return;
        if (requestOptions == null) requestOptions = new RequestOptions();
        if (defaultResId > 0) // 默认图片
            requestOptions.placeholder(defaultResId);
        if (errorResId > 0) // 失败图片
            requestOptions.error(errorResId);
        // A custom transform stops Glide from applying its own scale-type handling, so the
        // builders below redo that scaling before cropping.
        if (isCircle) {
            requestOptions.transform(buildCircleTransformation(imageView));
        } else if (round > 0) {
            requestOptions.transform(buildRoundCornerTransformation(imageView, round));
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext()).load(model).apply(requestOptions);
        if (listener != null) {
            requestBuilder.listener(listener);
        }
        requestBuilder.into(imageView);
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed context from inflation, until an Activity is
     * found; returns null for an Application or any other context.
     */
    private static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * Activity.isDestroyed exists only from API 17; below that, or with no Activity, this reports
     * not destroyed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isActivityDestroyed(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity.isDestroyed();
    }

    @MainThread
    public static void loadImage(ImageView imageView, String url, int defaultResId) {
        // -1 marks no error image and no rounding; a null url makes the call a no-op.
        load(imageView, url, null/*requestOptions*/, defaultResId, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, String url, int defaultResId, int errorResId) {
        load(imageView, url, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, String url, int defaultResId, RequestListener listener) {
        load(imageView, url, null/*requestOptions*/, defaultResId, -1/*errorResId*/, listener, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, String url, int defaultResId, int errorResId, RequestListener listener) {
        load(imageView, url, null/*requestOptions*/, defaultResId, errorResId, listener, false/*isCircle*/, -1/*SIZE*/);
    }

    /**
     * Only what options already carries is used, with no placeholder or error image added; null
     * options are replaced by a fresh set.
     */
    @MainThread
    public static void loadImage(ImageView imageView, String url, RequestOptions options) {
        load(imageView, url, options, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, String url, RequestOptions options, RequestListener listener) {
        load(imageView, url, options, -1/*defaultResId*/, -1/*errorResId*/, listener, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, File file, int defaultResId) {
        load(imageView, file, null/*requestOptions*/, defaultResId, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, File file, int defaultResId, int errorResId) {
        load(imageView, file, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, File file, RequestOptions options) {
        load(imageView, file, options, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, Uri uri, int defaultResId) {
        load(imageView, uri, null/*requestOptions*/, defaultResId, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, Uri uri, int defaultResId, int errorResId) {
        load(imageView, uri, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, Uri uri, RequestOptions options) {
        load(imageView, uri, options, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, int resourceId, int defaultResId) {
        load(imageView, resourceId, null/*requestOptions*/, defaultResId, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, int resourceId, int defaultResId, int errorResId) {
        load(imageView, resourceId, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    @MainThread
    public static void loadImage(ImageView imageView, int resourceId, RequestOptions options) {
        load(imageView, resourceId, options, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, -1/*SIZE*/);
    }

    /**
     * Decoded as a GIF and cached on disk as the decoded resource; only a null view is checked,
     * with no destroyed-Activity test as in load().
     */
    @MainThread
    public static void loadGif(ImageView imageView, int drawableId, int defaultResId) {
        loadGif(imageView, drawableId, defaultResId, -1/*errorResId*/);
    }

    @MainThread
    public static void loadGif(ImageView imageView, int drawableId, int defaultResId, int errorResId) {
        if (imageView != null) {
            RequestOptions requestOptions = new RequestOptions().placeholder(defaultResId).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            if (errorResId > 0)
                requestOptions.error(errorResId);
            Glide.with(imageView.getContext()).asGif().load(drawableId).apply(requestOptions).into(imageView);
        }
    }

    /**
     * requestOptions is applied as given; no placeholder, error image or cache strategy is added.
     */
    @MainThread
    public static void loadGif(ImageView imageView, int drawableId, RequestOptions requestOptions) {
        if (imageView != null) {
            Glide.with(imageView.getContext()).asGif().load(drawableId).apply(requestOptions).into(imageView);
        }
    }

    /**
     * The round argument is -1 but is ignored anyway, since isCircle takes precedence.
     */
    @MainThread
    public static void loadCircleImage(ImageView imageView, String url, int defaultResId, int errorResId, RequestListener listener) {
        load(imageView, url, null/*requestOptions*/, defaultResId, errorResId, listener, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, String url, RequestOptions requestOptions, RequestListener listener) {
        load(imageView, url, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, listener, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, File file, int defaultResId, int errorResId) {
        load(imageView, file, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, File file, RequestOptions requestOptions) {
        load(imageView, file, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, Uri uri, int defaultResId, int errorResId) {
        load(imageView, uri, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, Uri uri, RequestOptions requestOptions) {
        load(imageView, uri, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, int resourceId, int defaultResId, int errorResId) {
        load(imageView, resourceId, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, true/*isCircle*/, -1/*ROUNDED*/);
    }

    @MainThread
    public static void loadCircleImage(ImageView imageView, int resourceId, RequestOptions requestOptions) {
        load(imageView, resourceId, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, true/*isCircle*/, -1/*ROUNDED*/);
    }

    /**
     * Scales the way the ImageView's scale type would, then crops to a circle. FIT_* types map to
     * FitCenter; CENTER_INSIDE, CENTER and MATRIX fall through to CenterCrop here.
     */
    private static MultiTransformation buildCircleTransformation(ImageView imageView) {
        final MultiTransformation multi;
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                multi = new MultiTransformation<>(new FitCenter(), new CircleCrop());
                break;
            case CENTER_CROP:
            default:
                multi = new MultiTransformation<>(new CenterCrop(), new CircleCrop());
                break;
        }
        return multi;
    }

    /**
     * round is a radius in pixels; 0 or less loads with no transformation at all.
     */
    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, String url, int defaultResId, int errorResId, RequestListener listener, int round) {
        load(imageView, url, null/*requestOptions*/, defaultResId, errorResId, listener, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, String url, RequestOptions requestOptions, RequestListener listener, int round) {
        load(imageView, url, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, listener, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, File file, int defaultResId, int errorResId, int round) {
        load(imageView, file, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, File file, RequestOptions requestOptions, int round) {
        load(imageView, file, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, Uri uri, int defaultResId, int errorResId, int round) {
        load(imageView, uri, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, Uri uri, RequestOptions requestOptions, int round) {
        load(imageView, uri, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, int resourceId, int defaultResId, int errorResId, int round) {
        load(imageView, resourceId, null/*requestOptions*/, defaultResId, errorResId, null/*listener*/, false/*isCircle*/, round/*ROUNDED*/);
    }

    @MainThread
    public static void loadRoundCornerImage(ImageView imageView, int resourceId, RequestOptions requestOptions, int round) {
        load(imageView, resourceId, requestOptions, -1/*defaultResId*/, -1/*errorResId*/, null/*listener*/, false/*isCircle*/, round/*ROUNDED*/);
    }

    /**
     * Same scaling as for circles, except that CENTER_INSIDE keeps CenterInside; corners are
     * rounded after scaling, so round is measured on the scaled bitmap.
     */
    private static MultiTransformation buildRoundCornerTransformation(ImageView imageView, int round) {
        final MultiTransformation multi;
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                multi = new MultiTransformation<>(new FitCenter(), new RoundedCorners(round));
                break;
            case CENTER_INSIDE:
                multi = new MultiTransformation<>(new CenterInside(), new RoundedCorners(round));
                break;
            case CENTER_CROP:
            default:
                multi = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(round));
                break;
        }
        return multi;
    }

    /**
     * 获取 imageUrl 对应的 Bitmap. 注意:此方法为阻塞型访问，如果是网络图片，不能在主线程中去调用该方法.<br>
     * 缓存策略默认为 {@linkplain DiskCacheStrategy#RESOURCE}.
     *
     * @param context   Context
     * @param imageUrl  图片的 Url 或者本地文件路径
     * @return          The Bitmap, 失败时为 null.
     */
    public static Bitmap getBitmap(Context context, String imageUrl) {
        // -1 and null mean wait without limit and use DiskCacheStrategy.RESOURCE.
        return getBitmap(context, imageUrl, -1L/*timeout*/, null/*timeUnit*/, null/*diskCacheStrategy*/);
    }

    /**
     * 请查看 {@link #getBitmap(Context, String)} 方法注释<br>
     *
     * @param context           Context
     * @param imageUrl          图片的 Url 或者本地文件路径
     * @param diskCacheStrategy 缓存策略, 为 null 时使用 {@linkplain DiskCacheStrategy#RESOURCE}
     * @return                  The Bitmap, 失败时为 null.
     */
    public static Bitmap getBitmap(Context context, String imageUrl, DiskCacheStrategy diskCacheStrategy) {
        return getBitmap(context, imageUrl, -1L/*timeout*/, null/*timeUnit*/, diskCacheStrategy/*diskCacheStrategy*/);
    }

    /**
     * 请查看 {@link #getBitmap(Context, String)} 方法注释<br>
     * timeout 不大于 0 或 timeUnit 为 null 时一直等待.
     *
     * @param context           Context
     * @param imageUrl          图片的 Url 或者本地文件路径
     * @param timeout           {@link FutureTarget#get(long, TimeUnit)} 的超时时长
     * @param timeUnit          {@link FutureTarget#get(long, TimeUnit)} 的 {@linkplain TimeUnit} 参数
     * @param diskCacheStrategy 缓存策略, 为 null 时使用 {@linkplain DiskCacheStrategy#RESOURCE}
     * @return                  The Bitmap, 失败或超时时为 null.
     */
    public static Bitmap getBitmap(Context context, String imageUrl, long timeout, TimeUnit timeUnit, DiskCacheStrategy diskCacheStrategy) {
        return (Bitmap) getResource(context, imageUrl, timeout, timeUnit, diskCacheStrategy, Bitmap.class);
    }


    /**
     * 获取 imageUrl 对应的 File. 注意:此方法为阻塞型访问，如果是网络图片，不能在主线程中去调用该方法.<br>
     * 缓存策略默认为 {@linkplain DiskCacheStrategy#RESOURCE}.
     *
     * @param context   Context
     * @param imageUrl  图片的 Url 或者本地文件路径
     * @return          The File, 失败时为 null.
     */
    public static File getFile(Context context, String imageUrl) {
        return getFile(context, imageUrl, -1L/*timeout*/, null/*timeUnit*/, null/*diskCacheStrategy*/);
    }

    /**
     * 请查看 {@link #getFile(Context, String)} 方法注释<br>
     *
     * @param context           Context
     * @param imageUrl          图片的 Url 或者本地文件路径
     * @param diskCacheStrategy 缓存策略, 为 null 时使用 {@linkplain DiskCacheStrategy#RESOURCE}
     * @return                  The File, 失败时为 null.
     */
    public static File getFile(Context context, String imageUrl, DiskCacheStrategy diskCacheStrategy) {
        return getFile(context, imageUrl, -1L/*timeout*/, null/*timeUnit*/, diskCacheStrategy/*diskCacheStrategy*/);
    }

    /**
     * 请查看 {@link #getFile(Context, String)} 方法注释<br>
     * timeout 不大于 0 或 timeUnit 为 null 时一直等待.
     *
     * @param context           Context
     * @param imageUrl          图片的 Url 或者本地文件路径
     * @param timeout           {@link FutureTarget#get(long, TimeUnit)} 的超时时长
     * @param timeUnit          {@link FutureTarget#get(long, TimeUnit)} 的 {@linkplain TimeUnit} 参数
     * @param diskCacheStrategy 缓存策略, 为 null 时使用 {@linkplain DiskCacheStrategy#RESOURCE}
     * @return                  The File, 失败或超时时为 null.
     */
    public static File getFile(Context context, String imageUrl, long timeout, TimeUnit timeUnit, DiskCacheStrategy diskCacheStrategy) {
        return (File) getResource(context, imageUrl, timeout, timeUnit, diskCacheStrategy, File.class);
    }

    /**
     * Blocking load shared by getBitmap and getFile; the returned object is of type clazz, which
     * their casts rely on. Returns null for a null context, an empty url, a destroyed Activity,
     * interruption, a failed load or a timeout.
     */
    private static Object getResource(Context context, String imageUrl, long timeout, TimeUnit timeUnit, DiskCacheStrategy diskCacheStrategy, Class clazz) {
        if (context == null || StringUtils.isEmpty(imageUrl))
            return null;
        if (isActivityDestroyed(getActivity(context)))
            return null;
        final DiskCacheStrategy final_DiskCacheStrategy;
        if (diskCacheStrategy == null) {
            final_DiskCacheStrategy = DiskCacheStrategy.RESOURCE;
        } else {
            final_DiskCacheStrategy = diskCacheStrategy;
        }
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(final_DiskCacheStrategy);
        // SIZE_ORIGINAL loads at full source size with no downsampling, so large images cost
        // matching memory. Called off the main thread, Glide.with uses the application-wide
        // request manager, so the load is not tied to any Activity lifecycle.
        FutureTarget futureTarget = Glide.with(context).as(clazz).load(imageUrl).apply(requestOptions).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            // A limit applies only with a positive timeout and a non-null unit; otherwise get()
            // blocks until the load finishes or fails.
            if (timeout > 0L && timeUnit != null) {
                return futureTarget.get(timeout, timeUnit);
            } else {
                return futureTarget.get();
            }
        } catch (InterruptedException e) {
            Log.d("Exception", e.toString());
            Glide.with(context).clear(futureTarget);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.d("Exception", e.toString());
        } catch (TimeoutException e) {
            Log.d("Exception", e.toString());
            Glide.with(context).clear(futureTarget);
        }
        return null;
    }
}
