// A small stand-in for the SmartRefreshLayout library, written for this project from its callers
// (own code, not recalled from the library).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view that fills it. Pulling the content down from its top starts a refresh,
 * pulling it up from its end starts a load-more; the content follows the finger at half the
 * distance and springs back on release. Once there is no more data, pulling up shows a footer that
 * says so below the content instead of loading.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** Finger distance a pull needs to start a refresh or load-more. */
    private static final int PULL_THRESHOLD_DP = 60;
    private static final int SPRING_BACK_MS = 200;

    private final int touchSlop;
    private final int pullThreshold;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;

    private float downX;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 when no pull is going on. */
    private int pullDirection;
    private float pullStartY;
    private float pullDistance;
    /** "No more data", added after the content; shown below it while it is pulled up. */
    private TextView footer;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loadingMore = false;
        noMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        footer = new TextView(getContext());
        footer.setText("没有更多数据了");
        footer.setTextColor(0xFF999999);
        footer.setTextSize(14);
        footer.setGravity(Gravity.CENTER);
        footer.setVisibility(GONE);
        addView(footer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getChildAt(i) == footer ? pullThreshold : childHeight,
                            MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == footer) {
                // Just below the content; it comes into view as the content is pulled up.
                footer.layout(getPaddingLeft(), bottom, right, bottom + pullThreshold);
            } else {
                getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), right, bottom);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pullDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pullDirection != 0 || startPull(ev);
            default:
                return pullDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture to see a pull.
                downX = ev.getX();
                downY = ev.getY();
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection != 0 || startPull(ev)) {
                    float distance = ev.getY() - pullStartY;
                    pullDistance = pullDirection > 0 ? Math.max(0f, distance) : Math.min(0f, distance);
                    getChildAt(0).setTranslationY(pullDistance / 2);
                    if (footer != null) {
                        footer.setTranslationY(pullDistance / 2);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                endPull(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endPull(false);
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger has moved vertically past the slop toward an edge the content is at. */
    private boolean startPull(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        View content = getChildAt(0);
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (dy > 0 && !content.canScrollVertically(-1)) {
            pullDirection = 1;
        } else if (dy < 0 && enableLoadMore && !content.canScrollVertically(1)) {
            pullDirection = -1;
        } else {
            return false;
        }
        pullStartY = ev.getY();
        pullDistance = 0;
        content.animate().cancel();
        if (footer != null) {
            footer.animate().cancel();
            footer.setVisibility(pullDirection < 0 && noMoreData ? VISIBLE : GONE);
        }
        return true;
    }

    /** Springs the content back and, on a release past the threshold, starts a refresh or load-more. */
    private void endPull(boolean released) {
        int direction = pullDirection;
        float distance = Math.abs(pullDistance);
        pullDirection = 0;
        pullDistance = 0;
        if (direction == 0) {
            return;
        }
        View content = getChildAt(0);
        content.animate().translationY(0).setDuration(SPRING_BACK_MS).start();
        if (footer != null) {
            footer.animate().translationY(0).setDuration(SPRING_BACK_MS)
                    .withEndAction(() -> footer.setVisibility(GONE)).start();
        }
        if (!released || distance < pullThreshold) {
            return;
        }
        if (direction > 0) {
            if (!refreshing && refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh(this);
            }
        } else if (canLoadMore(content)) {
            loadingMore = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    private boolean canLoadMore(View content) {
        // At the end of the content, it is fuller than the layout exactly when it can still scroll up.
        boolean full = content.canScrollVertically(-1);
        return enableLoadMore && !noMoreData && !loadingMore && loadMoreListener != null
                && (full || enableLoadMoreWhenContentNotFull);
    }
}
