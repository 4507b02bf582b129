/*
 * Builds a dialog with no title bar from a layout holding a title, icon, message and two buttons,
 * and routes the buttons to a Listener. Cancel always closes before calling onCancel. Sure closes
 * only while dismissOnSure is true, which subclasses can turn off.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

// 确认框：标题、图标、消息、取消/确定
public class ConfirmDialog extends Dialog {
    public interface Listener {
        void onSure();

        void onCancel();
    }

    protected Listener listener;
    /**
     * When false, onSure runs with the dialog still showing, and closing it is left to the caller.
     */
    protected boolean dismissOnSure = true;
    protected final TextView tvTitle;
    protected final ImageView ivIcon;
    private final TextView tvSure;
    private final TextView tvCancel;

    public ConfirmDialog(Context context, String title, String msg, Listener listener) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mdtec_dialog_confirm);
        this.listener = listener;
        tvTitle = findViewById(R.id.tv_dialog_title);
        ivIcon = findViewById(R.id.iv_dialog_icon);
        tvSure = findViewById(R.id.tv_sure);
        tvCancel = findViewById(R.id.tv_cancel);
        setTitleText(title);
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnSure) {
                    dismiss();
                }
                // The listener field is read at click time, so setListener affects later clicks. A
                // null listener only closes the dialog.
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onSure();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (ConfirmDialog.this.listener != null) {
                    ConfirmDialog.this.listener.onCancel();
                }
            }
        });
    }

    protected void setTitleText(String title) {
        tvTitle.setText(title);
        // An empty title hides the title view instead of leaving a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSureText(String text) {
        tvSure.setText(text);
    }

    public void setCancelText(String text) {
        tvCancel.setText(text);
    }
}
