/*
 * Builds a custom Toast from the notice layout, pinned to the top and stretched across the width.
 * show is the title-only form and passes an empty subtitle. A new view and toast are made on every
 * call.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabevia.sdk.mduisdk.R;

// 任务提示条：在顶部浮出当前任务的提示
public class NoticeView {
    private final Context context;

    public NoticeView(Context context) {
        this.context = context;
    }

    public void show(long duration, String title) {
        showWithSubtitle(duration, title, "");
    }

    public void showWithSubtitle(long duration, String title, String subtitle) {
        View view = LayoutInflater.from(context).inflate(R.layout.mdtec_notice_view, null);
        ((TextView) view.findViewById(R.id.tv_notice_title)).setText(title);
        TextView tvSub = view.findViewById(R.id.tv_notice_subtitle);
        tvSub.setText(subtitle);
        // An empty subtitle hides its view, so the title stands alone.
        tvSub.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        // Only the threshold matters: 3000 picks LENGTH_LONG, and 2000 or less picks LENGTH_SHORT.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
