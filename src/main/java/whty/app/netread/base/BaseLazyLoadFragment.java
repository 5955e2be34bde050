/*
 * Two flags gate initData. It runs once per view lifetime, only while the view exists, the
 * fragment is resumed and its user-visible hint is true. Destroying the view clears both flags, so
 * a recreated view loads again.
 */
package whty.app.netread.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * A fragment that loads its data the first time it is shown to the user.
 */
public abstract class BaseLazyLoadFragment extends RxFragment {

    private boolean viewCreated;
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initViews(inflater, container, savedInstanceState);
        viewCreated = true;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before resume is picked up later by onResume.
        if (isResumed()) {
            loadIfVisible();
        }
    }

    private void loadIfVisible() {
        if (viewCreated && !loaded && getUserVisibleHint()) {
            // The flag is set before initData, so a visibility change made during loading cannot
            // start a second load.
            loaded = true;
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        loaded = false;
        super.onDestroyView();
    }

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();
}
