package whty.app.netread.ui.markdetail.graffiti;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.widget.graffiti.GraffitiListener;

/**
 * One paper page: the page bitmap scaled into the view (aspect ratio kept, centred), an optional
 * front bitmap over it, and red strokes drawn with the finger while painting is on. Strokes are
 * kept in page coordinates, so {@link #save()} renders them at the page's own size.
 */
public class GraffitiView extends View {

    /** Stroke width on screen, in dp. */
    private static final float STROKE_WIDTH_DP = 3;

    private final Bitmap backBitmap;
    private final Bitmap frontBitmap;
    private final GraffitiListener listener;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> strokes = new ArrayList<>();
    /** The page's rectangle in page coordinates; the front bitmap is drawn into it too. */
    private final RectF pageRect;
    /** Page to view coordinates, and back. */
    private final Matrix pageToView = new Matrix();
    private final Matrix viewToPage = new Matrix();
    private final float[] point = new float[2];

    private Path currentStroke;
    private boolean canPaint;
    private boolean ready;

    public GraffitiView(Context context, Bitmap backBitmap, Bitmap frontBitmap, GraffitiListener listener) {
        super(context);
        this.backBitmap = backBitmap;
        this.frontBitmap = frontBitmap;
        this.listener = listener;
        pageRect = new RectF(0, 0, backBitmap.getWidth(), backBitmap.getHeight());

        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setCanPaint(boolean canPaint) {
        this.canPaint = canPaint;
    }

    /** True while at least one stroke is on the page. */
    public boolean isModified() {
        return !strokes.isEmpty();
    }

    /** Drops the last stroke. */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Drops all strokes. */
    public void deletePaint() {
        strokes.clear();
        invalidate();
    }

    /**
     * Renders the page with the front bitmap and the strokes, and the strokes alone, both at the
     * page's size, and hands them to {@link GraffitiListener#onSaved}.
     */
    public void save() {
        int width = backBitmap.getWidth();
        int height = backBitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawPage(canvas);
        drawStrokes(canvas);

        Bitmap strokesOnly = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(strokesOnly));

        listener.onSaved(result, strokesOnly, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float scale = Math.min(w / pageRect.width(), h / pageRect.height());
        pageToView.setScale(scale, scale);
        pageToView.postTranslate((w - pageRect.width() * scale) / 2, (h - pageRect.height() * scale) / 2);
        pageToView.invert(viewToPage);
        if (scale > 0) {
            // The width is in page units, so it looks the same on screen and scales with the page
            // when saved.
            float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
            strokePaint.setStrokeWidth(strokeWidth / scale);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!ready) {
            ready = true;
            listener.onReady();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(pageToView);
        canvas.clipRect(pageRect);
        drawPage(canvas);
        drawStrokes(canvas);
        canvas.restore();
    }

    private void drawPage(Canvas canvas) {
        canvas.drawBitmap(backBitmap, 0, 0, bitmapPaint);
        if (frontBitmap != null) {
            canvas.drawBitmap(frontBitmap, null, pageRect, bitmapPaint);
        }
    }

    private void drawStrokes(Canvas canvas) {
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, strokePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With painting off the event is left to the parent, so the page scrolls.
        if (!canPaint) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Keeps the scroll view from taking the drag over.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                toPage(event.getX(), event.getY());
                currentStroke = new Path();
                currentStroke.moveTo(point[0], point[1]);
                // A tap alone leaves a dot.
                currentStroke.lineTo(point[0], point[1]);
                boolean first = strokes.isEmpty();
                strokes.add(currentStroke);
                if (first) {
                    listener.onStartModified();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        toPage(event.getHistoricalX(i), event.getHistoricalY(i));
                        currentStroke.lineTo(point[0], point[1]);
                    }
                    toPage(event.getX(), event.getY());
                    currentStroke.lineTo(point[0], point[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    /** Maps a point of the view into page coordinates, into {@link #point}. */
    private void toPage(float x, float y) {
        point[0] = x;
        point[1] = y;
        viewToPage.mapPoints(point);
    }
}
