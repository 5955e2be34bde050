/*
 * Lets the user pick a scoring input mode from radio buttons in a full-height dialog on the right
 * edge. newInstance puts the mark type and the current mode into the arguments, initVariables
 * reads them back, and initViews checks the button for that mode. Each button click calls
 * OnMarkScoreChangedListener with the picked mode and a flag saying whether it differs from the
 * mode the dialog opened with. A pick does not close the dialog; the listener receives the
 * fragment and can close it, and a tap on the root view also closes it.
 */
package whty.app.netread.ui.markdetail.netread;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;

public class ScoringBoardSelectFragment extends BaseDialogFragment {
    /**
     * Argument keys; initVariables reads the values stored under them and falls back to defaults
     * when a key is absent.
     */
    public static final String CURRENT_SCORE_MODE = "current_score_mode";
    public static final String MARK_TYPE = "mark_type";

    /**
     * Mode values matched by the switch in initViews and passed to the listener; a mode outside 0
     * to 2 matches no case, so every button keeps the state its layout gives it.
     */
    public static final int SCORE_MODE_COMMON_PANEL = 0;
    public static final int SCORE_MODE_SMALL_PANEL = 1;
    public static final int SCORE_MODE_OPTION=2;

    /**
     * Values for markType, carried in the arguments under MARK_TYPE.
     */
    public static final int NORMAL_PRACTICE = 0;
    public static final int NET_READ = 1;

    private OnMarkScoreChangedListener onMarkScoreChangedListener;

    /**
     * Mode the dialog opened with; clicks never change it, so the changed flag is always measured
     * against the opening mode. Example: open with 2 and click the keyboard button, and the
     * listener gets changed true and mode 0; click the select button, and it gets changed false
     * and mode 2.
     */
    private int currentScoreMode;

    private int markType = NORMAL_PRACTICE;

    public void setOnMarkScoreChangedListener(OnMarkScoreChangedListener listener) {
        this.onMarkScoreChangedListener = listener;
    }

    /**
     * Mode and mark type travel in the arguments, but the listener is held only in a field, so a
     * dialog restored without it closes.
     */
    public static ScoringBoardSelectFragment newInstance(int markType,int scoreMode, OnMarkScoreChangedListener onMarkScoreChangedListener) {
        ScoringBoardSelectFragment dialog = new ScoringBoardSelectFragment();
        dialog.setOnMarkScoreChangedListener(onMarkScoreChangedListener);
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_SCORE_MODE, scoreMode);
        bundle.putInt(MARK_TYPE, markType);
        dialog.setArguments(bundle);
        return dialog;
    }

    private LinearLayout rootView;

    private RadioGroup rgMarkScore;
    private RadioButton rbKeyBoardMark;
    private RadioButton rbCustomMark;
    private RadioButton rbSelectMark;


    @Override
    public void initVariables(Bundle bundle) {
        // A bundle without CURRENT_SCORE_MODE opens in common-panel mode with the keyboard button
        // checked; a bundle without MARK_TYPE gives normal practice.
        currentScoreMode = bundle.getInt(CURRENT_SCORE_MODE, SCORE_MODE_COMMON_PANEL);
        markType = bundle.getInt(MARK_TYPE, NORMAL_PRACTICE);
    }

    @Override
    public void initProperty() {
        // Width wraps, height fills the screen and the window sits top-right with a transparent
        // background; a touch outside the window cancels the dialog.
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
        View view = inflater.inflate(R.layout.scoring_board_select_fragment, container, false);
        rgMarkScore = view.findViewById(R.id.rg_mark_score);
        rbKeyBoardMark = view.findViewById(R.id.rb_key_board_mark);
        rbCustomMark = view.findViewById(R.id.rb_custom_mark);
        // The small-panel button is hidden, so only two choices show, but the switch below still
        // checks it when the mode is SMALL_PANEL.
        rbCustomMark.setVisibility(View.GONE);
        rbSelectMark = view.findViewById(R.id.rb_select_mark);

        // All three buttons are set explicitly, so only the one for the current mode is checked,
        // whatever the layout had checked.
        switch (currentScoreMode) {
            case SCORE_MODE_COMMON_PANEL:
                rbKeyBoardMark.setChecked(true);
                rbCustomMark.setChecked(false);
                rbSelectMark.setChecked(false);
                break;
            case SCORE_MODE_SMALL_PANEL:
                rbKeyBoardMark.setChecked(false);
                rbCustomMark.setChecked(true);
                rbSelectMark.setChecked(false);
                break;
            case SCORE_MODE_OPTION:
                rbKeyBoardMark.setChecked(false);
                rbCustomMark.setChecked(false);
                rbSelectMark.setChecked(true);
                break;
        }

        rbKeyBoardMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changed is true only when this button's mode differs from the opening mode.
                onMarkScoreChangedListener.onMarkScoreChangedListener(ScoringBoardSelectFragment.this, currentScoreMode != SCORE_MODE_COMMON_PANEL, SCORE_MODE_COMMON_PANEL);
            }
        });

        rbCustomMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkScoreChangedListener.onMarkScoreChangedListener(ScoringBoardSelectFragment.this, currentScoreMode != SCORE_MODE_SMALL_PANEL, SCORE_MODE_SMALL_PANEL);
            }
        });

        rbSelectMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkScoreChangedListener.onMarkScoreChangedListener(ScoringBoardSelectFragment.this, currentScoreMode != SCORE_MODE_OPTION, SCORE_MODE_OPTION);
            }
        });

        // A tap on the root view outside the buttons closes the dialog.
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
        // A dialog that the system brings back has lost its listener, which only the screen that
        // opened it hands in, so it closes; the screen's mode button opens it again.
        if (onMarkScoreChangedListener == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Called on each button click with the dialog, whether the picked mode differs from the
     * opening one, and the picked mode.
     */
    public interface OnMarkScoreChangedListener {
        void onMarkScoreChangedListener(DialogFragment fragment, boolean changed, int newScoreMode);
    }
}
