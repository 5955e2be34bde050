/*
 * Lets the user flag a paper as problem or excellent with two check boxes in a full-height dialog
 * on the right edge, and reports the result. The starting flag comes in through newInstance and is
 * stored in a field. initViews uses it to set the boxes. Each click keeps the two boxes exclusive
 * and reports PAPER_TYPE_PROBLEM, PAPER_TYPE_EXCELLENT or PAPER_TYPE_NORMAL through
 * OnPaperFlagListener. The dialog stays open after a report and closes on a tap on its root view
 * or outside its window.
 */
package whty.app.netread.ui.markdetail.normalpractice;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;

public class NormalPracticeFlagFragment extends BaseDialogFragment {
    /**
     * May be null; clicks still toggle the boxes, but nothing is reported.
     */
    private OnPaperFlagListener onPaperFlagListener;

    /**
     * Starting flag only; it is read once in initViews and clicks do not update it, so
     * getPaperFlag returns the value passed in, not the user's choice.
     */
    private int paperFlag;

    /**
     * Normal means neither box is checked; the sample box is hidden and has no value of its own.
     */
    public static final int PAPER_TYPE_NORMAL = 0;
    public static final int PAPER_TYPE_EXCELLENT = 1;
    public static final int PAPER_TYPE_PROBLEM = 2;

    public int getPaperFlag() {
        return paperFlag;
    }

    public void setPaperFlag(int paperFlag) {
        this.paperFlag = paperFlag;
    }

    public void setOnPaperFlagListener(OnPaperFlagListener listener) {
        this.onPaperFlagListener = listener;
    }

    /**
     * Leaves paperFlag at 0, so the dialog opens as a normal paper with both boxes clear.
     */
    public static NormalPracticeFlagFragment newInstance(OnPaperFlagListener onPaperFlagListener) {
        NormalPracticeFlagFragment dialog = new NormalPracticeFlagFragment();
        dialog.setOnPaperFlagListener(onPaperFlagListener);
        return dialog;
    }

    public static NormalPracticeFlagFragment newInstance(int paperFlag, OnPaperFlagListener onPaperFlagListener) {
        NormalPracticeFlagFragment dialog = new NormalPracticeFlagFragment();
        dialog.setOnPaperFlagListener(onPaperFlagListener);
        dialog.setPaperFlag(paperFlag);
        return dialog;
    }

    private CheckBox cbProblem;
    private CheckBox cbExcellent;
    private CheckBox cbSample;


    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    public void initProperty() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams wmLp = dialogWindow.getAttributes();
        wmLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        // A touch outside the full-height, top-right window cancels the dialog.
        getDialog().setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(wmLp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.paper_flag_fragment, container, false);
        cbProblem = view.findViewById(R.id.cb_problem_paper);
        cbExcellent = view.findViewById(R.id.cb_excellent_paper);
        cbSample = view.findViewById(R.id.cb_sample_paper);
        cbSample.setVisibility(View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A flag outside 0 to 2 matches no case and leaves the boxes as the layout sets them.
        switch (paperFlag) {
            case PAPER_TYPE_NORMAL:
                cbProblem.setChecked(false);
                cbExcellent.setChecked(false);
                break;
            case PAPER_TYPE_EXCELLENT:
                cbProblem.setChecked(false);
                cbExcellent.setChecked(true);
                break;
            case PAPER_TYPE_PROBLEM:
                cbProblem.setChecked(true);
                cbExcellent.setChecked(false);
                break;
        }

        // setChecked on the other box does not fire its click listener, so each click makes one
        // report. Example: with excellent checked, a tap on problem checks problem, clears
        // excellent and reports 2; a second tap on problem clears both boxes and reports 0.
        cbProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbProblem.isChecked()) {
                    cbExcellent.setChecked(false);
                }
                if (onPaperFlagListener != null) {
                    if (cbProblem.isChecked()) {
                        onPaperFlagListener.onPaperFlag(NormalPracticeFlagFragment.this, PAPER_TYPE_PROBLEM);
                    } else {
                        onPaperFlagListener.onPaperFlag(NormalPracticeFlagFragment.this, PAPER_TYPE_NORMAL);
                    }
                }
            }
        });

        // Mirrors the problem box: checking excellent clears problem and reports 1, and unchecking
        // it reports 0.
        cbExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbExcellent.isChecked()) {
                    cbProblem.setChecked(false);
                }
                if (onPaperFlagListener != null) {
                    if (cbExcellent.isChecked()) {
                        onPaperFlagListener.onPaperFlag(NormalPracticeFlagFragment.this, PAPER_TYPE_EXCELLENT);
                    } else {
                        onPaperFlagListener.onPaperFlag(NormalPracticeFlagFragment.this, PAPER_TYPE_NORMAL);
                    }
                }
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
        // The style is set before the dialog is built, so the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog_fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Receives the dialog and the new flag after each box click.
     */
    public interface OnPaperFlagListener {
        void onPaperFlag(DialogFragment fragment, int paperFlag);
    }
}
