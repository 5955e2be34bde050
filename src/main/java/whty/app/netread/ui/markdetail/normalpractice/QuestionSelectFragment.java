/*
 * Shows the questions as a one-column list in a full-height dialog on the right edge, with the
 * current question marked, and returns the tapped question to the caller. newInstance fills the
 * fields that initViews reads to build the QuestionAdapter, so they must be set before the views
 * are made. A tap on an item reports its index and question through OnQuestionSelectedListener and
 * then closes the dialog. A tap on the placeholder or the root view only closes it.
 */
package whty.app.netread.ui.markdetail.normalpractice;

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
import whty.app.netread.entity.normal.Question;
import whty.app.netread.ui.markdetail.adapter.QuestionAdapter;

public class QuestionSelectFragment extends BaseDialogFragment {
    private RecyclerView recyclerView;

    private QuestionAdapter questionAdapter;

    private View viewPlaceholder;

    /**
     * Public; when it is null an item tap is ignored, and onCreate closes the dialog.
     */
    public OnQuestionSelectedListener onQuestionSelectedListener;

    /**
     * Handed to the adapter as the marked item; it is read only in initViews.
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
    List<Question> questionList;

    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    public void setOnQuestionSelectedListener(OnQuestionSelectedListener listener) {
        this.onQuestionSelectedListener = listener;
    }

    /**
     * All three values are held in plain fields, and initVariables reads nothing from the bundle,
     * so a dialog restored without them closes.
     */
    public static QuestionSelectFragment newInstance(String selectQuestionQid,
                                                     List<Question> questionList,
                                                     OnQuestionSelectedListener onQuestionSelectedListener) {
        QuestionSelectFragment dialog = new QuestionSelectFragment();
        dialog.setOnQuestionSelectedListener(onQuestionSelectedListener);
        dialog.setQuestionList(questionList);
        dialog.setSelectQuestionQid(selectQuestionQid);
        return dialog;
    }


    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    public void initProperty() {
        // Width wraps, height fills the screen and the window is pinned top-right, so the list
        // shows as a side panel; a touch outside the window cancels it.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams wmLp = dialogWindow.getAttributes();
        wmLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        getDialog().setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(wmLp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_select_fragment, container, false);
        questionAdapter = new QuestionAdapter(getActivity(), questionList);
        questionAdapter.setSelectedItem(selectQuestionQid);
        questionAdapter.setQuestionSelectedListener(new QuestionAdapter.questionSelectedListener() {
            @Override
            public void questionSelected(int questionIndex,Question question) {
                // The listener is called before dismiss, so the fragment it receives has not yet
                // been dismissed; with no listener the tap does nothing.
                if (onQuestionSelectedListener != null) {
                    onQuestionSelectedListener.questionSelected(QuestionSelectFragment.this, questionIndex, question);
                    dismiss();
                }
            }
        });
        // The placeholder closes the dialog without a selection, so no report is made.
        viewPlaceholder = view.findViewById(R.id.view_placeholder);
        viewPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.question_rv);
        recyclerView.setAdapter(questionAdapter);
        // A span count of 1 gives a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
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
        // Set before the dialog is created, so the title bar is removed and the full-screen style
        // applies.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog_fragment);
        // A dialog that the system brings back has lost its list and listener, which only the
        // screen that opened it hands in, so it closes; the screen's picker opens it again.
        if (onQuestionSelectedListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called once per item tap with the dialog, the item's position and its question; the dialog
     * closes after the call returns.
     */
    public interface OnQuestionSelectedListener {
        void questionSelected(DialogFragment fragment,int questionIndex,Question question);
    }
}
