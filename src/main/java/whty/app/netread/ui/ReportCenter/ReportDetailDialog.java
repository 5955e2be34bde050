/*
 * Shows a small popup at the top right edge, at a vertical offset the caller gives, offering two
 * buttons. The constructor picks the downward or upward animation style and places the window
 * before any content exists. onCreate then sets the layout, hides one of the two pointer triangles
 * and wires up the buttons. Each button dismisses the dialog before calling the listener set
 * through setOnItemClickListener.
 */
package whty.app.netread.ui.ReportCenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import whty.app.netread.R;

public class ReportDetailDialog extends Dialog {
    private boolean isDown = true;
    private boolean canReplay = true; // 是否显示回复按钮
    private boolean canDel = true; // 是否显示删除按钮
    OnItemClickListener mItemClickListener;
    public ReportDetailDialog(@NonNull Context context, boolean isDown, int dialogY) {
        // The style can only be chosen here, because the super call must come first and fixes the
        // theme.
        super(context, isDown?R.style.ResourcesExpandDialogDown:R.style.ResourcesExpandDialogUp);
        this.isDown = isDown;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.RIGHT|Gravity.TOP);
        window.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        // With TOP|RIGHT gravity, y is the offset from the top edge and x = 0 keeps the popup
        // flush against the right edge.
        lp.y = dialogY;
        window.setAttributes(lp);
        onWindowAttributesChanged(lp);
        // 点击以外可取消
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_message_expand_dialog);
        // 初始化view
        if (isDown) {
            // When isDown is true the down triangle is hidden and the up one stays visible; when
            // it is false, the reverse.
            findViewById(R.id.layout_triangle_down).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_triangle_up).setVisibility(View.GONE);
        }

        // Both flags start true, so both buttons show unless a flag has been set to false before
        // onCreate runs.
        if (!canReplay) {
            findViewById(R.id.btn_reply).setVisibility(View.GONE);
        }
        if (!canDel) {
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply button reports viewResult, while the delete button below reports
                // viewReport.
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.viewResult();
                }
            }
        });

        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mItemClickListener != null) {
                    mItemClickListener.viewReport();
                }
            }
        });
    }

    /**
     * 设置监听器
     */
    public ReportDetailDialog setOnItemClickListener(OnItemClickListener listener) {
        // The listener is read at click time, so setting it any time before a click works.
        // Returning this allows chaining after the constructor.
        this.mItemClickListener = listener;
        return this;
    }

    /**
     * item点击事件
     */
    public static interface OnItemClickListener {
        void viewResult();
        void viewReport();
    }
}
