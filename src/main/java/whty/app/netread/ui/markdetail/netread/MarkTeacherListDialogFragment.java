/*
 * Shows a dialog listing markers in a vertical RecyclerView. onCreate sets a title-less style,
 * initProperty sizes the dialog window to the full screen width with content height, centred on a
 * transparent background, and initViews inflates the layout, wires the close icon and fills the
 * list. The list holds the fixed strings one to nine rather than loaded data, and initData does
 * nothing.
 */
package whty.app.netread.ui.markdetail.netread;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;
import whty.app.netread.ui.markdetail.adapter.MarkerListAdapter;
import whty.app.netread.widget.StatusLayout;

public class MarkTeacherListDialogFragment  extends BaseDialogFragment {
    private ImageView ivClose;
    private RecyclerView rvMarkers;
    private InputMethodManager inputMethodManager;
    private StatusLayout statusLayout;
    private MarkerListAdapter markerListAdapter;


    /**
     * Takes no arguments, so every instance shows the same list.
     */
    public static MarkTeacherListDialogFragment newInstance() {

        return new MarkTeacherListDialogFragment();
    }

    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    public void initProperty() {
        // Needs the dialog to exist, since getDialog() supplies the window being sized.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // A touch outside the window also closes the dialog, besides the close icon.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setAttributes(lp);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.mark_teacher_list_dialog_fragment, container, false);
        statusLayout = layout.findViewById(R.id.status_layout);
        ivClose = layout.findViewById(R.id.iv_close);
        rvMarkers = layout.findViewById(R.id.rv_markers);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips dismiss once isDestroyed() reports true.
                if (!isDestroyed()) {
                    dismiss();
                }
            }
        });
        // 设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMarkers.setLayoutManager(linearLayoutManager);

        List<String> markerList = new ArrayList<>();
        // Runs for i = 1 through 9, giving nine entries "1" to "9".
        for (int i = 1; i < 10; i++) {
            markerList.add("" + i);
        }
        MarkerListAdapter markerListAdapter = new MarkerListAdapter(getActivity(), markerList);
        rvMarkers.setAdapter(markerListAdapter);
        return layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog_fragment);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
