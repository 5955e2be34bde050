/*
 * Shows the question_select_fragment layout as a small dialog at the top right. onCreate sets a
 * no-title style before the dialog is built. initProperty sizes the window to its content, places
 * it 20 pixels below the top edge, makes it cancel on an outside touch and makes its background
 * transparent. It holds no state and loads no data.
 */
package whty.app.netread.ui.markdetail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;

/**
 * 当前题选择Fragment
 */

public class TestDiaogFragment extends BaseDialogFragment{

    public static TestDiaogFragment newInstance() {
        return new TestDiaogFragment();
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {
    }

    @Override
    public void initProperty() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // Because the gravity includes TOP, y is a pixel offset down from the top edge.
        params.y = 20;
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setAttributes(params);
        // ColorDrawable(0) is transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_select_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate rather than in initProperty.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog_fragment);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
