/*
 * Shows an H5 video page full screen in a WebView, counts the seconds it is on screen and reports
 * progress through broadcasts. While the activity is resumed, a handler message with what==1 fires
 * each second and increments mDisplayTime. When the count reaches the DURATION_H5 extra,
 * SUBMIT_TASK is sent and ticking stops. Navigations to "mdtec" URLs act as commands from the
 * page: close, report a click, or open another page. Pause and resume call the page's
 * videoPause/videoStart scripts and stop or restart the tick. Destroy sends VIDEO_CLOSE.
 */
package com.drabevia.sdk.mduisdk.shouguan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevia.sdk.mduisdk.R;
import com.drabevia.sdk.mduisdk.cpl.UrlParamParser;
import com.drabevia.sdk.mduisdk.utils.LogUtil;

public class VideoWebview extends Activity{

    private WebView mWebView;
    /**
     * Set in onCreate, and click reports compute elapsed seconds from it by wall clock, so paused
     * time is included.
     */
    private long startTime;
    private int durationH5;
    /**
     * Counts only ticks delivered while the activity is resumed.
     */
    private int mDisplayTime;
    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what==1) {
                mDisplayTime++;
                // An exact match sends once and queues no further tick. With durationH5=15, the
                // 15th tick broadcasts and stops. With durationH5=0 the count starts at 1, never
                // matches, and keeps ticking. A resume after the submit restarts ticking past the
                // target, so the broadcast is not repeated.
                if (mDisplayTime == durationH5) {
                    LogUtil.d("CpaWeb","mDisplayTime:"+mDisplayTime+"    durationH5:"+durationH5);
                    Intent intent = new Intent();
                    intent.setAction("SUBMIT_TASK");
                    intent.putExtra("DIASPLAY_TIME", mDisplayTime);
                    LocalBroadcastManager.getInstance(VideoWebview.this).sendBroadcast(intent);
                } else {
                    // Each tick queues the next one, so onResume posts one chain and onPause
                    // removes it.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

    private void initListener(){
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.d("devtag", "shouldOverrideUrlLoading url:" + url);
                Uri uri = Uri.parse(url);
                Intent intent;
                // Every mdtec URL is consumed by returning true, even one with an unknown host.
                // Other schemes fall through to default loading.
                if (uri.getScheme().equals("mdtec")) {
                    if ("finishVideoPage".equals(uri.getHost())) {
                        finish();
                    } else if("SGTaskReportOnClick".equals(uri.getHost())){
                        intent = new Intent();
                        intent.putExtra("JS_URL_H5", url);
                        // Integer division truncates, so 12750 ms reports 12.
                        long time = ((System.currentTimeMillis() - startTime) / 1000);
                        intent.putExtra("DIASPLAY_TIME", (int)time);
                        intent.putExtra("fromClose", mUrlParser.getParam(uri, "fromClose"));
                        // The value sent is the one before this click, so the first click reports
                        // false and every later click reports true.
                        intent.putExtra("isHaveClick", isHaveClick);
                        isHaveClick = true;
                        intent.setAction("DOWNLOAD_H5");
                        LocalBroadcastManager.getInstance(VideoWebview.this).sendBroadcast(intent);
                    } else if ("jumpNewPage".equals(uri.getHost())){
                        // Opens the pagUrl parameter in ShouGuanWebActivity, then tells listeners,
                        // passing along fromClose.
                        Intent intentWeb = new Intent(VideoWebview.this ,ShouGuanWebActivity.class);
                        intentWeb.putExtra("URL", mUrlParser.getParam(uri, "pagUrl"));
                        startActivity(intentWeb);
                        intent = new Intent();
                        intent.setAction("jumpNewPage");
                        intent.putExtra("fromClose", mUrlParser.getParam(uri, "fromClose"));
                        LocalBroadcastManager.getInstance(VideoWebview.this).sendBroadcast(intent);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * On KitKat and above the script runs through evaluateJavascript with its result logged. Older
     * versions use a javascript: URL instead, which returns no result.
     */
    private void videoPause(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("javascript:videoPause()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtil.log("devtag", "value:"+value);
                }
            });
        }else{
            mWebView.loadUrl("javascript:videoPause()");
        }
    }

    private void videoStart(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("javascript:videoStart()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogUtil.log("devtag", "value:"+value);
                }
            });
        }else{
            mWebView.loadUrl("javascript:videoStart()");
        }
    }

    /**
     * Created at the end of onCreate and used only from page navigation callbacks.
     */
    private UrlParamParser mUrlParser;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medec_activity_video_webview);
        mWebView = findViewById(R.id.video_webview);

        WebSettings settings = mWebView.getSettings(); // 获取webView的设置
        settings.setJavaScriptEnabled(true); // 设置是否支持JavaScript
        settings.setBlockNetworkImage(false); //设置网络图像的加载
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);//支持自动加载图片
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断当前的手机SDK版本号
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        String url = getIntent().getStringExtra("video_url");
        // The extra defaults to 0 when absent.
        durationH5 = getIntent().getIntExtra("DURATION_H5", 0);
        mDisplayTime = 0;
        LogUtil.d("devtag", "url:"+url+"  durationH5:"+durationH5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断当前的手机SDK版本号
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//判断当前的手机SDK版本号
            settings.setMediaPlaybackRequiresUserGesture(false);//支持H5视频自动播放
        }
        settings.setPluginState(WebSettings.PluginState.ON);
        mWebView.loadUrl(url);
        initListener();
        startTime =  System.currentTimeMillis();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mUrlParser = new UrlParamParser(VideoWebview.this);
    }

    private boolean isHaveClick;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks keeps SUBMIT_TASK from firing after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        Intent intent = new Intent();
        intent.setAction("VIDEO_CLOSE");
        // Unlike the other events, this one goes through Context.sendBroadcast rather than
        // LocalBroadcastManager, so a receiver must be registered globally to see it.
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPause();
        // Removing the tick here means display time stops counting while the activity is not
        // visible.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoStart();
        // Starts a fresh chain one second out. This includes the first resume after onCreate, so
        // counting begins only once the activity is shown.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The empty body leaves back presses with no effect, so the page closes only through an mdtec
     * finishVideoPage navigation.
     */
    @Override
    public void onBackPressed() {
        //禁止按返回键
    }
}
