/*
 * Declares an activity that joins the BaseActivity setup steps and receives GraffitiListener
 * callbacks, yet every override here has an empty body, so saved images, errors, readiness,
 * modification and text events are all ignored.
 */
package whty.app.netread.ui.markdetail.graffiti;

import android.graphics.Bitmap;
import android.os.Bundle;

import whty.app.netread.base.BaseActivity;
import whty.app.netread.widget.graffiti.GraffitiListener;

public class NetReadDetailActivity extends BaseActivity implements GraffitiListener {
    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected int initContentView() {
        // No layout resource id is given; 0 is returned.
        return 0;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onSaved(Bitmap bitmap, Bitmap bitmapEraser, int degree) {

    }

    @Override
    public void onError(int errorCode, String msg) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onStartModified() {

    }

    @Override
    public void onSelectedText(boolean isSelectedText) {

    }

    @Override
    public void onEditText(boolean showDialog, String text) {

    }
}
