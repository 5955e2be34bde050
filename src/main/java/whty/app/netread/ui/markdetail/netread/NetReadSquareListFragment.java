/*
 * Shows the squares as a one-column list in a full-height dialog on the right edge, with the
 * current square marked, and hands the tapped square back to the caller. newInstance stores the
 * chosen id, the list and the callback in fields, and initViews builds the adapter from them, so
 * these values must be set before the views are made. A tap on an item reports its index and entry
 * through OnQuestionSelectedListener and then closes the dialog. A tap on the placeholder or the
 * root view only closes it.
 */
package whty.app.netread.ui.markdetail.netread;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;
import whty.app.netread.entity.netread.SquareInfo;
import whty.app.netread.ui.markdetail.adapter.NetReadSquareAdapter;

public class NetReadSquareListFragment extends BaseDialogFragment {
    private RecyclerView recyclerView;

    private NetReadSquareAdapter netReadSquareAdapter;

    private View viewPlaceholder;

    /**
     * Public and may be null; when it is null, tapping an item neither reports nor closes the
     * dialog.
     */
    public OnQuestionSelectedListener onQuestionSelectedListener;

    /**
     * Id handed to the adapter to mark the current entry; it is read only in initViews, so
     * changing it after the views exist does not move the mark.
     */
    private String selectQuestionQid;

    public String getSelectQuestionQid() {
        return selectQuestionQid;
    }

    public void setSelectQuestionQid(String selectQuestionQid) {
        this.selectQuestionQid = selectQuestionQid;
    }

    /**
     * Read only in initViews, when the adapter is built.
     */
    List<SquareInfo> squareInfoList;

    public void setQuestionList(List<SquareInfo> squareInfoList) {
        this.squareInfoList = squareInfoList;
    }

    public void setOnQuestionSelectedListener(OnQuestionSelectedListener listener) {
        this.onQuestionSelectedListener = listener;
    }

    public static NetReadSquareListFragment newInstance(String selectQuestionQid,
                                                        List<SquareInfo> squareInfoList,
                                                        OnQuestionSelectedListener onQuestionSelectedListener) {
        NetReadSquareListFragment dialog = new NetReadSquareListFragment();
        dialog.setOnQuestionSelectedListener(onQuestionSelectedListener);
        dialog.setQuestionList(squareInfoList);
        dialog.setSelectQuestionQid(selectQuestionQid);
        return dialog;
    }


    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    public void initProperty() {
        // Width wraps the content and height fills the screen, with gravity top-right, so the
        // dialog shows as a full-height side panel; the window background is replaced by a
        // transparent one.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams wmLp = dialogWindow.getAttributes();
        wmLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        // A touch outside the window cancels the dialog, on top of the tap-to-close listeners set
        // in initViews.
        getDialog().setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(wmLp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_select_fragment, container, false);
        netReadSquareAdapter = new NetReadSquareAdapter(getActivity(), squareInfoList);
        netReadSquareAdapter.setSelectedItem(selectQuestionQid);
        netReadSquareAdapter.setSelectedListener(new NetReadSquareAdapter.selectedListener() {
            @Override
            public void selected(int selecteSquareIndex, SquareInfo selectSquareInfo) {
                // The listener is called before dismiss, so the fragment it receives has not yet
                // been dismissed; with no listener the tap is ignored and the dialog stays open.
                if (onQuestionSelectedListener != null) {
                    onQuestionSelectedListener.selected(NetReadSquareListFragment.this, selecteSquareIndex, selectSquareInfo);
                    dismiss();
                }
            }
        });
        viewPlaceholder = view.findViewById(R.id.view_placeholder);
        viewPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.question_rv);
        recyclerView.setAdapter(netReadSquareAdapter);
        // A span count of 1 makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Taps on the root that no child view handles close the dialog, as the placeholder does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built; STYLE_NO_TITLE drops the
        // title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog_fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Receives the dialog, the tapped item's position and its entry; the dialog closes itself
     * right after this call returns.
     */
    public interface OnQuestionSelectedListener {
        void selected(DialogFragment fragment, int selectSquareIndex, SquareInfo squareInfo);
    }

}
