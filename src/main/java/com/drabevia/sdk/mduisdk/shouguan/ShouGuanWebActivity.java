package com.drabevia.sdk.mduisdk.shouguan;

import com.drabevia.sdk.mduisdk.AsoWebViewActivity;

// 视频任务页里打开的落地页 (extra: URL)，与任务详情页相同
public class ShouGuanWebActivity extends AsoWebViewActivity {
}
