/*
 * Shows a hint built from a string resource and the launching intent's "name" extra, and closes
 * when the hint container is tapped.
 */
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

// 盖在系统“使用情况访问权限”设置页上的操作提示 (extra: name 应用名)，点击关闭
public class TipActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mdtec_activity_tip);
        TextView tip = findViewById(R.id.tv_tip);
        tip.setText(getString(R.string.mdtec_usage_tip, getIntent().getStringExtra("name")));
        // Tapping anywhere on the container finishes the activity and returns to whatever screen
        // lies beneath it.
        findViewById(R.id.ll_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
