package whty.app.netread.base;

import android.os.Bundle;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen: its requests are bound to its lifecycle, and onCreate runs
 * initVariables(intent extras), setContentView(initContentView()), initUi and initData in that order.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        initVariables(extras != null ? extras : new Bundle());
        int layoutId = initContentView();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initUi(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        // A screen that registered for events is let go with it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Reads the launching intent's extras (an empty Bundle when it has none).
     */
    protected abstract void initVariables(Bundle bundle);

    /**
     * The layout of the screen, or 0 for none.
     */
    protected abstract int initContentView();

    protected abstract void initUi(Bundle savedInstanceState);

    protected abstract void initData();
}
