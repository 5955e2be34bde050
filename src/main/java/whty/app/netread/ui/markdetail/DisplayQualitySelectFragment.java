/*
 * Presents a side panel dialog for choosing one of three display quality levels. initProperty
 * sizes the window to full height at the right edge with a transparent background. initViews reads
 * the stored "display_quality" preference and checks the matching radio button, and only
 * afterwards installs the change listener, so this initial check sends no callback. Each later
 * change calls the listener with the chosen constant and whether it equals the value stored when
 * the panel opened. The fragment itself never writes the preference. A tap on the root view
 * dismisses the dialog.
 */
package whty.app.netread.ui.markdetail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.base.BaseDialogFragment;

/**
 * 题目显示质量选择
 */
public class DisplayQualitySelectFragment extends BaseDialogFragment {

    private OnDisplayQualitySelectedListener onDisplayQualitySelectedListener;
    public void setOnDisplayQualitySelectedListener(OnDisplayQualitySelectedListener onDisplayQualitySelectedListener) {
        this.onDisplayQualitySelectedListener = onDisplayQualitySelectedListener;
    }

    /**
     * These values are what the "display_quality" preference holds and what the listener receives,
     * so changing them would misread values that are already saved.
     */
    public static final int DISPLAY_QUALITY_DEFAULT = 0;// 默认显示质量
    public static final int DISPLAY_QUALITY_HIGH = 1;// 高质量显示
    public static final int DISPLAY_QUALITY_MIDDLE = 2;// 中等质量显示

    private RadioGroup rgDisplay;
    private RadioButton rbDefault;
    private RadioButton rbHigh;
    private RadioButton rbMiddle;
    private int currentDisplayQuality;

    /**
     * Builds the dialog with its listener already attached, so selections are reported from the
     * first change onward.
     */
    public static DisplayQualitySelectFragment newInstance(OnDisplayQualitySelectedListener onDisplayQualitySelectedListener) {
        DisplayQualitySelectFragment fragment = new DisplayQualitySelectFragment();
        fragment.setOnDisplayQualitySelectedListener(onDisplayQualitySelectedListener);
        return fragment;
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {

    }

    @Override
    public void initProperty() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A WRAP_CONTENT width with a MATCH_PARENT height, combined with RIGHT|TOP gravity, makes
        // a full-height strip along the right edge.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        getDialog().setCanceledOnTouchOutside(true);
        window.setAttributes(layoutParams);
        // ColorDrawable(0) is fully transparent, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.display_quality_select_fragment, container, false);
        rgDisplay = rootView.findViewById(R.id.rg_display_quality);
        rbDefault = rootView.findViewById(R.id.rb_display_default);
        rbHigh = rootView.findViewById(R.id.rb_display_high);
        rbMiddle = rootView.findViewById(R.id.rb_display_middle);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A stored value other than 0, 1 or 2 matches no case, and no button is checked.
        currentDisplayQuality = EyuPreference.I().getInt("display_quality", DISPLAY_QUALITY_DEFAULT);
        switch (currentDisplayQuality) {
            case DISPLAY_QUALITY_DEFAULT:
                rbDefault.setChecked(true);
                break;
            case DISPLAY_QUALITY_HIGH:
                rbHigh.setChecked(true);
                break;
            case DISPLAY_QUALITY_MIDDLE:
                rbMiddle.setChecked(true);
                break;
            default:
                break;
        }

        // This is installed after the saved choice has been checked, so restoring that choice does
        // not notify the listener.
        rgDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_display_default:
                        if (null != onDisplayQualitySelectedListener) {
                            // currentDisplayQuality never changes after opening, so the flag
                            // always compares with the stored value. For example, with 1 stored,
                            // picking middle sends false and 2, and picking high sends true and 1.
                            onDisplayQualitySelectedListener.displayQualitySelected(DisplayQualitySelectFragment.this, currentDisplayQuality == DISPLAY_QUALITY_DEFAULT, DISPLAY_QUALITY_DEFAULT);
                        }
                        break;
                    case R.id.rb_display_high:
                        if (null != onDisplayQualitySelectedListener) {
                            onDisplayQualitySelectedListener.displayQualitySelected(DisplayQualitySelectFragment.this, currentDisplayQuality == DISPLAY_QUALITY_HIGH, DISPLAY_QUALITY_HIGH);
                        }
                        break;
                    case R.id.rb_display_middle:
                        if (null != onDisplayQualitySelectedListener) {
                            onDisplayQualitySelectedListener.displayQualitySelected(DisplayQualitySelectFragment.this, currentDisplayQuality == DISPLAY_QUALITY_MIDDLE, DISPLAY_QUALITY_MIDDLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    protected void initData() {

    }

    public interface OnDisplayQualitySelectedListener {
        /**
         * The fragment is passed along so the listener can dismiss it. displayQuality is one of
         * the DISPLAY_QUALITY constants.
         */
        void displayQualitySelected(DialogFragment fragment, boolean isPreSelectedDisplayQuality, int displayQuality);
    }

}
