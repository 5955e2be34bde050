/*
 * LinearLayout that lets the user drag its first child around inside its own bounds using a
 * ViewDragHelper. Touch events reach the helper only while dragging is enabled and the touch lands
 * on that child. Other children are never captured, and the clamps keep the child inside the
 * layout.
 */
package whty.app.netread.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragViewLayout extends LinearLayout {
    private String TAG=getClass().getSimpleName();
    private ViewDragHelper mDragger;
    /**
     * When false, touches on the child are no longer forwarded to the helper, so no new drag
     * starts.
     */
    private boolean dragable = true;

    public boolean isDragable() {
        return dragable;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sensitivity 3.0 divides the helper's touch slop by three, so a drag begins after a
        // shorter finger movement.
        mDragger = ViewDragHelper.create(this, 3.0f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == DragViewLayout.this.getChildAt(0);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Limits left to the range from 0 to width minus child width: with width 1000 and
                // child 200, a requested left of 900 becomes 800 and -50 becomes 0.
                if (left > getWidth() - child.getMeasuredWidth()) {
                    left = getWidth() - child.getMeasuredWidth();
                } else if (left < 0) {
                    left = 0;
                }
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (top > getHeight() - child.getMeasuredHeight()) {
                    top = getHeight() - child.getMeasuredHeight();
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range lets the helper claim the gesture from onInterceptTouchEvent
                // once the slop is crossed, even if the child handles clicks itself.
                return DragViewLayout.this.getChildAt(0) == child ? child.getWidth() : 0;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return DragViewLayout.this.getChildAt(0) == child ? child.getHeight() : 0;
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        boolean isViewUnder = mDragger.isViewUnder(this.getChildAt(0), (int) x, (int) y);
        return dragable&&isViewUnder && this.getChildAt(0)!=null?mDragger.shouldInterceptTouchEvent(ev):super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.getChildAt(0)!=null) {
            float x = event.getX();
            float y = event.getY();
            boolean isViewUnder = mDragger.isViewUnder(this.getChildAt(0), (int) x, (int) y);
            if(isViewUnder&&dragable) {
                try {
                    mDragger.processTouchEvent(event);
                }catch (Exception e){
                    Log.d(TAG,e.getMessage());
                }
            }
            // Reports consumption only for touches over the child, even with dragging disabled;
            // exceptions from processTouchEvent are logged and dropped.
            return isViewUnder;
        }
        return super.onTouchEvent(event);
    }


}
