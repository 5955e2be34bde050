/*
 * Presents a settings panel with two checkboxes, one for auto-submitting scores and one for a
 * confirmation tip. initViews loads both flags from preferences, with false when unset, and shows
 * them with matching label colors. It then installs a listener on each box, which recolors that
 * box's label, saves the new value under the same key at once and forwards it to the optional
 * listener. Because the listeners are added after setChecked, loading the saved values neither
 * writes them back nor sends a callback.
 */
package whty.app.netread.ui.markdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import whty.app.netread.EyuPreference;
import whty.app.netread.R;
import whty.app.netread.base.BaseLazyLoadFragment;

/**
 * 评卷设置
 */
public class MarkSettingFragment extends BaseLazyLoadFragment {

    private TextView tvAutoSubmit;
    private CheckBox cbAutoSubmit;

    private TextView tvTip;
    private CheckBox cbTip;

    private OnCheckedBoxChangeListener onCheckedBoxChangeListener;

    public void setonCheckedBoxChangeListener(OnCheckedBoxChangeListener onCheckedBoxChangeListener) {
        this.onCheckedBoxChangeListener = onCheckedBoxChangeListener;
    }

    /**
     * Builds the panel with its listener already attached, so every toggle is reported.
     */
    public static MarkSettingFragment newInstance(OnCheckedBoxChangeListener onCheckedBoxChangeListener) {
        MarkSettingFragment fragment = new MarkSettingFragment();
        fragment.setonCheckedBoxChangeListener(onCheckedBoxChangeListener);
        return fragment;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mark_setting_fragment, container, false);
        tvAutoSubmit = rootView.findViewById(R.id.tv_auto_submit);
        cbAutoSubmit = rootView.findViewById(R.id.cb_auto_submit);
        tvTip = rootView.findViewById(R.id.tv_tip);
        cbTip = rootView.findViewById(R.id.cb_tip);

        // "score_auto_submit" and "score_confirm_tip" are the same keys the listeners below write,
        // so the panel always opens showing the last saved state.
        final boolean bAutoSubmit = EyuPreference.I().getBoolean("score_auto_submit", false);
        final boolean bTip = EyuPreference.I().getBoolean("score_confirm_tip", false);
        cbAutoSubmit.setChecked(bAutoSubmit);
        // A checked box gets a check_box_tv_checked label and an unchecked one gets a white label.
        // The listeners apply the same rule, which keeps the label and box in step.
        tvAutoSubmit.setTextColor(bAutoSubmit ? getResources().getColor(R.color.check_box_tv_checked) : getResources().getColor(R.color.white));
        cbTip.setChecked(bTip);
        tvTip.setTextColor(bTip ? getResources().getColor(R.color.check_box_tv_checked) : getResources().getColor(R.color.white));

        cbAutoSubmit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvAutoSubmit.setTextColor(isChecked ? getResources().getColor(R.color.check_box_tv_checked) : getResources().getColor(R.color.white));
                // Saved immediately on each toggle, so the value persists without any separate
                // save step.
                EyuPreference.I().putBoolean("score_auto_submit", isChecked);
                if (null != onCheckedBoxChangeListener) {
                    onCheckedBoxChangeListener.autoSubmitCheckedBoxChangeListener(isChecked);
                }
            }
        });

        cbTip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvTip.setTextColor(isChecked ? getResources().getColor(R.color.check_box_tv_checked) : getResources().getColor(R.color.white));
                EyuPreference.I().putBoolean("score_confirm_tip", isChecked);
                if (null != onCheckedBoxChangeListener) {
                    onCheckedBoxChangeListener.confirmTipCheckedBoxChangeListener(isChecked);
                }
            }
        });
        return rootView;
    }

    @Override
    protected void initData() {

    }

    public interface OnCheckedBoxChangeListener {
        /**
         * Each method receives the new checked state after it has already been saved to
         * preferences.
         */
        void autoSubmitCheckedBoxChangeListener(boolean isChecked);
        void confirmTipCheckedBoxChangeListener(boolean isChecked);
    }

}
