/*
 * Inflates the title bar layout into this LinearLayout and keeps the back, title and feedback
 * views. Hosts can then set the title text, the feedback visibility and the back action.
 */
package com.drabevia.sdk.mduisdk.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevia.sdk.mduisdk.R;

// 页面标题栏：返回、标题、反馈
public class TitleBar extends LinearLayout {
    private final TextView tvTitle;
    private final TextView tvFeedback;
    private final View back;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated views to this layout, so the lookups below only work
        // after this call.
        LayoutInflater.from(context).inflate(R.layout.mdtec_title_bar, this, true);
        back = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvFeedback = findViewById(R.id.tv_feedback);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    // 1 显示反馈入口，其它隐藏
    public void setFeedbackVisible(int visible) {
        // Any other value, such as 0 or 2, uses GONE, which also frees the entry's space in the
        // row.
        tvFeedback.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
    }

    // the page name served only the feedback report, and every page hides the feedback entry
    public void setUrlActivity(String urlActivity) {
    }

    /**
     * The listener replaces any earlier one on the back view.
     */
    public void setBackPressListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }
}
