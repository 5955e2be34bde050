/*
 * Shows a side panel of three paper flags (problem, excellent, sample) for one paper and reports
 * every change to OnPaperFlagListener. newInstance packs the remark mode, paper type and Dto into
 * the fragment arguments, initVariables reads them back, and initViews seeds the excellent and
 * sample boxes from the Dto and decides whether the problem box is shown. The click handlers keep
 * the problem flag exclusive with the other two, and each click sends all three current states
 * together with this fragment so the listener can dismiss it.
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
import android.widget.CheckBox;

import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;
import whty.app.netread.config.InternalConfig;
import whty.app.netread.entity.netread.Dto;

public class NetReadPaperFlagFragment extends BaseDialogFragment {

    private final static String NET_READ_PAPER_INFO = "net_read_paper_info";
    private final static String NET_READ_PAPER_TYPE = "net_read_paper_type";
    private final static String NET_READ_REMARK_MODE = "net_read_paper_remark_mode";
    private CheckBox cbExcellent;
    private CheckBox cbSample;
    private CheckBox cbProblem;
    private Dto dto;
    private int paperType;
    private boolean bRemark;
    /**
     * Set directly rather than through the arguments bundle, so a fragment the system recreates
     * from its arguments has no listener until setOnPaperFlagListener is called again.
     */
    private OnPaperFlagListener onPaperFlagListener;



    public void setOnPaperFlagListener(OnPaperFlagListener onPaperFlagListener){
        this.onPaperFlagListener = onPaperFlagListener;
    }

    public static NetReadPaperFlagFragment newInstance(boolean bRemark, int paperType, Dto dto, OnPaperFlagListener onPaperFlagListener) {
        NetReadPaperFlagFragment netReadPaperFlagFragment = new NetReadPaperFlagFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NET_READ_REMARK_MODE, bRemark);
        bundle.putInt(NET_READ_PAPER_TYPE, paperType);
        bundle.putSerializable(NET_READ_PAPER_INFO, dto);
        netReadPaperFlagFragment.setArguments(bundle);
        netReadPaperFlagFragment.setOnPaperFlagListener(onPaperFlagListener);
        return netReadPaperFlagFragment;
    }

    @Override
    public void initVariables(Bundle bundle) {
        dto = (Dto) bundle.getSerializable(NET_READ_PAPER_INFO);
        // Missing arguments fall back to paper type 0 and remark mode off.
        paperType = bundle.getInt(NET_READ_PAPER_TYPE, 0);
        bRemark = bundle.getBoolean(NET_READ_REMARK_MODE, false);

    }

    @Override
    public void initProperty() {
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Content width and full height, pinned to the top right, make the dialog a panel along
        // the right edge.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        getDialog().setCanceledOnTouchOutside(true);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.net_read_paper_flag_fragment, container, false);
        cbProblem = layout.findViewById(R.id.cb_problem_paper);
        cbExcellent = layout.findViewById(R.id.cb_excellent_paper);
        cbSample = layout.findViewById(R.id.cb_sample_paper);
        // The problem flag is hidden in remark mode and for the paper types
        // NET_READ_ARBITRSTE_PAPER and NET_READ_PROBLEM_PAPER.
        if (bRemark || paperType == InternalConfig.NET_READ_ARBITRSTE_PAPER || paperType == InternalConfig.NET_READ_PROBLEM_PAPER) {
            cbProblem.setVisibility(View.GONE);
        } else {
            cbProblem.setVisibility(View.VISIBLE);
        }

        // A tap on the layout's background closes the panel.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Without a Dto the panel closes at once and no checkbox gets a click handler.
        if(dto == null){
            dismiss();
            return layout;
        }
        cbExcellent.setChecked(dto.getExcellent());
        cbSample.setChecked(dto.getSample());

        cbProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself when onClick runs, so isChecked is the
                // new state; checking problem clears both other flags, e.g. with excellent and
                // sample on, a tap on problem reports problem true, excellent false, sample false.
                if(cbProblem.isChecked()){
                    cbExcellent.setChecked(false);
                    cbSample.setChecked(false);
                }
                if(onPaperFlagListener != null){
                    onPaperFlagListener.onPaperFlag(NetReadPaperFlagFragment.this,cbProblem.isChecked(), cbExcellent.isChecked(), cbSample.isChecked());
                }

            }
        });
        cbExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on excellent clears problem, even when excellent is being unchecked;
                // with problem on, tapping excellent reports problem false, excellent true and
                // sample as it was.
                cbProblem.setChecked(false);
                if(onPaperFlagListener != null){
                    onPaperFlagListener.onPaperFlag(NetReadPaperFlagFragment.this,cbProblem.isChecked(), cbExcellent.isChecked(), cbSample.isChecked());
                }
            }
        });
        cbSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as excellent: every tap on sample clears the problem flag.
                cbProblem.setChecked(false);
                if(onPaperFlagListener != null){
                    onPaperFlagListener.onPaperFlag(NetReadPaperFlagFragment.this,cbProblem.isChecked(), cbExcellent.isChecked(), cbSample.isChecked());
                }
            }
        });
        return layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because setStyle must precede creation of the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog_fragment);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface OnPaperFlagListener{
        void onPaperFlag(DialogFragment dialogFragment, boolean problem, boolean excellent, boolean sample);
    }

}
