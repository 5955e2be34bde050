/*
 * FrameLayout that holds one inflated container with loading, failure and empty views, plus an
 * optional content view, and shows one of them at a time by hiding its siblings. The show methods
 * and setStatus keep the status field in step with what is visible. A new layout starts in the
 * loading state because every constructor calls init.
 */
package whty.app.netread.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import whty.app.netread.R;

/**
 * 状态切换布局，用于加载不同状态下得数据<br>
 */
public class StatusLayout extends FrameLayout {

    private FrameLayout container;
    private View loadingView;
    private View failView;
    private View emptyView;
    private ImageView ivFailed;
    private TextView tvFailed;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private TextView tvLoading;
    private View contentView;
    private OnRefreshListener onRefreshListener;
    // 正常状态
    public static final int STATUS_SUCCESS = 0;
    // 加载状态
    public static final int STATUS_LOADING = 1;
    // 空状态
    public static final int STATUS_EMPTY = 2;
    // 错误状态
    public static final int STATUS_FAILED = 3;

    /**
     * Last state set by a show method or by setStatus; showContentView leaves it unchanged.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;

        // Values outside the four constants are stored but change no view.
        switch (status) {
            case STATUS_LOADING:
                showLoadingView();
                break;
            case STATUS_SUCCESS:
                showSusscess();
                break;
            case STATUS_EMPTY:
                showEmptyView();
                break;
            case STATUS_FAILED:
                showFailView();
                break;
        }
    }

    public interface OnRefreshListener {
        void refresh();
    }

    public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
        // The listener fires only on taps on the fail view; passing null leaves a click handler
        // that does nothing.
        failView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRefreshListener != null) {
                    onRefreshListener.refresh();
                }
            }
        });

    }

    public StatusLayout(Context context) {
        super(context);
        init();
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusLayout(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init();
    }


    private void init() {
        // Inflated with no parent, so the root's XML layout params are dropped and addView gives
        // it FrameLayout's default of match_parent in both directions. The setters below act on
        // the views found here.
        container = (FrameLayout) View.inflate(getContext(),R.layout.state_layout_view,null);
        loadingView = container.findViewById(R.id.loadingView);
        failView = container.findViewById(R.id.failView);
        emptyView = container.findViewById(R.id.emptyView);

        ivFailed = container.findViewById(R.id.iv_fail);
        tvFailed = container.findViewById(R.id.tv_fail);
        ivEmpty = container.findViewById(R.id.iv_empty);
        tvEmpty = container.findViewById(R.id.tv_empty);
        tvLoading = container.findViewById(R.id.tv_loading);

        showLoadingView();
        addView(container);
    }

    public void showLoadingView() {
        showView(loadingView);
        status = STATUS_LOADING;
    }

    public void showFailView() {
        showView(failView);
        status = STATUS_FAILED;
    }

    public void setFailText(String failText) {
        tvFailed.setText(failText);
    }

    @SuppressLint("ResourceType")
    public void setFailImage(@IdRes int failImageId) {
        ivFailed.setImageResource(failImageId);
    }

    public void setEmptyText(String emptyText) {
        tvEmpty.setText(emptyText);
    }

    @SuppressLint("ResourceType")
    public void setEmptyImage(@IdRes int emptyImageId) {
        ivEmpty.setImageResource(emptyImageId);
    }

    public void setLoadingText(String loadingText) {
        tvLoading.setText(loadingText);
    }

    public void showEmptyView() {
        showView(emptyView);
        status = STATUS_EMPTY;
    }

    public void showContentView() {
        // Needs setContentView first: while contentView is null, no child matches and every child
        // is hidden.
        showView(contentView);
    }

    public void setContentView(int layoutResId) {
        setContentView(View.inflate(getContext(), layoutResId, null));
    }

    public void setContentView(View contentView) {
        // Each call adds another view to the container, hidden; the field points at the newest,
        // and earlier ones stay in the container, where showView keeps them hidden.
        this.contentView = contentView;
        container.addView(contentView);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Hides every child, content view included, so the success state shows an empty container
     * until showContentView is called.
     */
    public void showSusscess() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.GONE);
        }
        status = STATUS_SUCCESS;
    }

    private void showView(View view) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View childView = container.getChildAt(i);
            // When view is in the container, exactly one child matches; every other child becomes
            // GONE.
            childView.setVisibility(childView == view ? View.VISIBLE:View.GONE);
        }
    }

}
