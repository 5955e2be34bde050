/*
 * Placeholder screen whose lifecycle hooks are all empty; initContentView returns 0, which names
 * no layout resource.
 */
package whty.app.netread.ui.markdetail;

import android.os.Bundle;

import whty.app.netread.base.BaseActivity;

/**
 * 试卷批阅
 */

public class MarkDetailActivity extends BaseActivity {

    @Override
    protected void initVariables(Bundle savedInstanceState) {

    }

    @Override
    protected int initContentView() {
        return 0;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }
}
