/*
 * Drives the video web page activity under Robolectric and checks what it sends out over
 * LocalBroadcastManager and which activity it starts. A receiver collects every matching broadcast
 * in arrival order, and later assertions index that list. Each step must therefore add exactly the
 * broadcasts expected before the next step runs. Main-looper time is advanced by hand to trigger
 * the delayed display-time report. Calls to WebViewClient URL interception stand in for the page
 * navigating to mdtec URLs.
 */
package com.drabevia.sdk.mduisdk.shouguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drabevia.sdk.mduisdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoWebviewTest {

    @Test
    public void videoPageReportsDisplayTimeClicksAndNewPageAndFinishesOnCommand() {
        Application app = RuntimeEnvironment.getApplication();
        // Indices 0 to 3 follow the order of the steps: the display report, two click reports,
        // then the new-page jump.
        final List<Intent> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter("SUBMIT_TASK");
        filter.addAction("DOWNLOAD_H5");
        filter.addAction("jumpNewPage");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
        String url = "https://ad.adplatform.example/h5/video/?utoken=t&params=%7B%7D";
        // The DURATION_H5 extra of 3 is the value expected back later as the DIASPLAY_TIME extra
        // of the report.
        VideoWebview activity = Robolectric.buildActivity(VideoWebview.class,
                new Intent(app, VideoWebview.class).putExtra("video_url", url).putExtra("DURATION_H5", 3)).setup().get();
        WebView webView = activity.findViewById(R.id.video_webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The report must not fire within 2 seconds but must have fired by 7, so idle time is
        // split to bound when it arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, got.size());
        assertEquals("SUBMIT_TASK", got.get(0).getAction());
        assertEquals(3, got.get(0).getIntExtra("DIASPLAY_TIME", 0));

        String click = "mdtec://SGTaskReportOnClick?mUniqueKey=ad9&fromClose=1";
        // The same click URL is sent twice; the first report carries isHaveClick false and the
        // second true.
        web.getWebViewClient().shouldOverrideUrlLoading(webView, click);
        web.getWebViewClient().shouldOverrideUrlLoading(webView, click);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DOWNLOAD_H5", got.get(1).getAction());
        assertEquals(click, got.get(1).getStringExtra("JS_URL_H5"));
        assertEquals("1", got.get(1).getStringExtra("fromClose"));
        assertFalse(got.get(1).getBooleanExtra("isHaveClick", true));
        assertTrue(got.get(2).getBooleanExtra("isHaveClick", false));

        // The pagUrl query value is percent-encoded and must arrive decoded as the URL extra of
        // the started page.
        web.getWebViewClient().shouldOverrideUrlLoading(webView,
                "mdtec://jumpNewPage?pagUrl=https%3A%2F%2Fad.adplatform.example%2Fh5%2Fland&fromClose=0");
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShouGuanWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://ad.adplatform.example/h5/land", page.getStringExtra("URL"));
        assertEquals("jumpNewPage", got.get(3).getAction());
        assertEquals("0", got.get(3).getStringExtra("fromClose"));

        // A back press alone leaves the activity open; only the finishVideoPage URL finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "mdtec://finishVideoPage");
        assertTrue(activity.isFinishing());
    }
}
