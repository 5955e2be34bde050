/*
 * Subclasses fill four hooks that run across the fragment lifecycle. A destroyed flag lets work
 * that finishes late see that the fragment is gone.
 */
package whty.app.netread.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the marking dialogs: initVariables(arguments), initViews gives the content view,
 * initProperty runs once the dialog exists, then initData.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing arguments Bundle becomes an empty one, so initVariables never receives null.
        initVariables(arguments != null ? arguments : new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initViews(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is null when the fragment is shown embedded rather than as a dialog. Window
        // setup is then skipped, but initData still runs.
        if (getDialog() != null) {
            initProperty();
        }
        initData();
    }

    @Override
    public void onDestroy() {
        // The flag is set before super.onDestroy and never cleared, so isDestroyed stays true for
        // this instance.
        destroyed = true;
        super.onDestroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public abstract void initVariables(Bundle bundle);

    /**
     * Sizes and places the dialog's window; getDialog() exists here.
     */
    public abstract void initProperty();

    protected abstract View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();
}
