package com.drabevia.sdk.mduisdk;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drabevia.sdk.mduisdk.cpl.CplReporter;
import com.drabevia.sdk.mduisdk.cpl.UrlParamParser;
import com.drabevia.sdk.mduisdk.customview.TitleBar;
import com.drabevia.sdk.mduisdk.download.DownloadTask;
import com.drabevia.sdk.mduisdk.share.model.ShareInfo;
import com.drabevia.sdk.mduisdk.shouguan.CommonUtil;
import com.drabevia.sdk.mduisdk.shouguan.ShougunaUtil;
import com.drabevia.sdk.mduisdk.shouguan.VideoWebview;
import com.drabevia.sdk.mduisdk.shouguan.bean.SgResponse;
import com.drabevia.sdk.mduisdk.shouguan.bean.ShouGuanAdBean;
import com.drabevia.sdk.mduisdk.utils.AppUtil;
import com.drabevia.sdk.mduisdk.utils.BalanceHelper;
import com.drabevia.sdk.mduisdk.utils.FileUtil;
import com.drabevia.sdk.mduisdk.utils.HttpUtil;
import com.drabevia.sdk.mduisdk.utils.ImageUtil;
import com.drabevia.sdk.mduisdk.utils.LogUtil;
import com.drabevia.sdk.mduisdk.utils.NoticeView;
import com.drabevia.sdk.mduisdk.utils.ShareUtil;
import com.drabevia.sdk.mduisdk.utils.SpUtil;
import com.drabevia.sdk.mduisdk.utils.ToastUtil2;
import com.drabevia.sdk.mduisdk.utils.UiUtil;
import com.drabevia.sdk.mduisdk.utils.UrlUtil;
import com.tmsdk.ManagerCreator;
import com.tmsdk.module.ad.AdAppReportResult;
import com.tmsdk.module.ad.AdConfig;
import com.tmsdk.module.ad.StyleAdEntity;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinTaskType;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the progress text, the bottom layout and the title bar back
 * button. As DownloadTask's listener it receives onDownloadProgress, onDownloadComplete and
 * onDownloadFailed for downloads started by handleDownloadPackage.
 */
public class JuHeWebViewActivity extends BaseWebActivity implements View.OnClickListener, DownloadTask.DownloadListener2 {
    /**
     * Target directory for DownloadTask files. handleDownloadPackage and openCplDetail reset it
     * and append a file name, so after a download command it holds a full file path.
     * PackageReceiver deletes whatever file it names whenever any package is added.
     */
    private String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
            + File.separator + "external_files" + File.separator;
    /**
     * Ad id from the adid query parameter of the last download or detail command. Every
     * cplReporter call and package event reports it, and it stays empty until such a command
     * arrives.
     */
    private String adId = "";
    private Context appContext;
    private String uniqueKey;
    /**
     * Set from the isuninstall query parameter. Only "1" triggers the uninstall prompt, and only
     * when the package is installed and was not the last one changed.
     */
    private String isUninstall = "0";
    private TitleBar titleBar;
    private TextView progressText;
    private ProgressBar progressBar;
    private RelativeLayout bottomBar;
    private DownloadTask downloadTask;
    private WebView webView;
    private String packageName;
    /**
     * Default dialog text. Each downloadPackage command replaces it with that command's
     * uninstallMsg parameter, and the dialog text changes only when the parameter is non-empty.
     */
    private String uninstallMsg = "因游戏方要求，需卸载旧版重新安装";
    private String currentUrl = "";
    private PackageReceiver packageReceiver;
    private UninstallDialog uninstallDialog;
    /**
     * URI held while the storage permission request is pending. onRequestPermissionsResult replays
     * it through handleDownloadPackage, even when openCplDetail was the method that stored it.
     */
    private Uri pendingUri;
    /**
     * Package of the last add or remove broadcast. handleDownloadPackage skips the uninstall
     * prompt for this package, so the user is not asked again right after removing it.
     */
    private String lastChangedPkg;
    private CplReporter cplReporter;
    /**
     * utoken and points are stored by transferBalance and read later, when the reward listener
     * registered in initListeners fires and calls balanceHelper.transfer.
     */
    private String utoken;
    private double points;
    private FrameLayout bottomLayout;

    private WindowManager.LayoutParams windowParams;
    private Window window;
    ImageView shareBackground;
    PopupWindow sharePopup;

    /**
     * Two-element array that initData replaces with ShareUtil.getSdkInfo. It is static, so every
     * instance of this activity shares the latest value.
     */
    public static String[] sdkInfo = new String[2];
    private BalanceHelper balanceHelper;
    private SimpleDateFormat dateFormat;
    private String timestamp = "";
    private UrlParamParser urlParser;
    private SharedPreferences sp;
    /**
     * Download percentage shared by both DownloadManager polling loops. Each loop reposts itself
     * every 800 ms until this reaches 100, and registerDownloadReceiver resets it to 0 before
     * starting.
     */
    int progress = 0;
    /**
     * Static code attached to the task JSON in refreshDataToH5. When it is non-zero at task
     * completion, the handler calls submitTask before sendOrderOk.
     */
    public static int errorCode;

    private CoinManager coinManager;
    private com.tmsdk.module.ad.AdManager adManager;
    /**
     * Hash-route names sent by the page through homePageUrls. Back navigation closes the activity
     * instead of going back when the current route matches one of them.
     */
    private String[] homePageUrls;
    /**
     * Ads and server task beans filled by sendUserTask. Task clicks, displays and broadcasts look
     * both lists up by mUniqueKey through shouGuanUtil.
     */
    private List<StyleAdEntity> styleAdEntities = new ArrayList<>();
    private List<ShouGuanAdBean> shouGuanAdBeans = new ArrayList<>();
    private ArrayList<CoinTaskType> coinTaskTypes;

    /**
     * Key of the last clicked or installed task. A click with a different key resets openCount and
     * cancels pending handler work.
     */
    private String lastUniqueKey="";
    private BroadcastReceiver downloadReceiver;
    String filePath;
    private BroadcastReceiver installReceiver;
    /**
     * Package currently being fetched by startDownload. It blocks a second enqueue for the same
     * package and is cleared when updateDownloadProgress sees the download finish.
     */
    private String downloadingPkg;
    /**
     * Created in initData. Messages with what 1 drive the once-a-second foreground check, and
     * progress runnables are posted here too. removeCallbacksAndMessages(null) therefore cancels
     * both kinds of work at once.
     */
    private Handler handler;
    /**
     * Number of counted foreground seconds a task needs. It starts from the KEY_DURATION
     * preference and is replaced by a task's own duration when that is above zero.
     */
    private int duration;
    /**
     * Lists of ad-event names; a stage such as onAdClick triggers submitTask only when its name
     * occurs in the string. submitPos is checked for task type 103 and submitPosH5 for type 104.
     */
    private String submitPos;
    private String submitPosH5;
    private int durationH5;
    private String orderId;
    private String fromClose;
    /**
     * Type of the last clicked task: 103 for app-download tasks and 104 for tasks that go through
     * VideoWebview. While it is 104, the download progress bar is not shown.
     */
    private int taskType;
    /**
     * Display time carried in TaskReceiver intents and passed to submitTask. submitTask forces it
     * to 0 before any 103 submission.
     */
    private int displayTime;
    private TaskReceiver taskReceiver;
    private ShouGuanAdBean shouGuanAdBean;
    /**
     * True from the first polling tick until the task completes. When it is still set, onDestroy
     * uploads error code 1 and onResume shows a reminder notice for non-104 tasks.
     */
    private boolean taskPending;
    private HashMap<AdConfig, List<StyleAdEntity>> adMap;
    /**
     * Foreground tick counter for the current task. The first tick with the target on top raises
     * it from 0 to 2, then each further tick adds 1. With duration 30, completion comes after 29
     * foreground ticks.
     */
    int openCount = 0;
    private ShougunaUtil shouGuanUtil;

    /**
     * Submits the current task through shouGuanUtil. It requires shouGuanAdBean and coinTaskTypes
     * to already be set by a task click and by requestTasks.
     */
    private void submitTask(int taskType){
        LogUtil.d("JuHeWebViewActivity","shouGuanAdBean:"+shouGuanAdBean);
        // A 103 task that was already submitted is never submitted again. If its order is also
        // done, the page only gets fresh data.
        if (shouGuanAdBean.getSubmit_status() == 1&&taskType==103){
            LogUtil.d("JuHeWebViewActivity","submitTask:已经提交过任务，返回");
            if (shouGuanAdBean.getOrder_status() == 1){
                refreshDataToH5();
            }
            return;
        }
        if (taskType == 103){
            displayTime = 0;
        }
        shouGuanUtil.submitTask(coinManager, coinTaskTypes, shouGuanAdBean, displayTime, openCount, new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d("JuHeWebViewActivity","submitTask onFailure ");
            }

            @Override
            public void onFailure(String response) {
                LogUtil.d("JuHeWebViewActivity","submitTask onFailure response:"+response);
            }
            @Override
            public void onSuccess(String response) {
                LogUtil.d("JuHeWebViewActivity","submitTask onSuccess response:"+response);
                // Only a successful 104 submission refreshes the page. For 103 the page is
                // refreshed later by sendOrderOk once the app has been used long enough.
                switch (taskType){
                    case 104:
                        refreshDataToH5();
                        break;
                    case 103:
                        break;
                }
            }
        });
    }

    DownloadManager downloadManager;
    /**
     * Gets the DownloadManager on first use, reads the row for downloadId and turns its byte
     * counts into a percentage in progress. An id of 0 is skipped.
     */
    private void updateDownloadProgress(long downloadId) {
        if (downloadManager==null){
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }
        DownloadManager.Query query = new DownloadManager.Query();
        if (downloadId != 0) {
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int totalSizeBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytesDownloadedSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSizeBytes = cursor.getInt(totalSizeBytesIndex);
                int bytesDownloadedSoFar = cursor.getInt(bytesDownloadedSoFarIndex);
                // Float division avoids truncating to 0. For example, 5,242,880 of 10,485,760
                // bytes gives 0.5 × 100 = 50.
                progress = (int) ((bytesDownloadedSoFar * 1.0f / totalSizeBytes) * 100);
                // Completion needs a total of at least 100 bytes. An unknown total (reported as
                // -1) or a tiny one is therefore never treated as finished.
                if (bytesDownloadedSoFar>=totalSizeBytes&&totalSizeBytes>=100){
                    LogUtil.d("JuHeWebViewActivity","totalSizeBytes100");
                    bottomBar.setVisibility(View.GONE);
                    downloadingPkg = "";
                }
                progressBar.setProgress(progress);
                LogUtil.d("JuHeWebViewActivity","当前进度："+progress+"%");
                progressText.setText("当前进度："+progress+"%");
                cursor.close();
            }
        }
    }

    /**
     * Polls progress after 1 s and then every 800 ms, and listens for the download-complete
     * broadcast. That broadcast is sent for every download, so the id is compared before acting.
     */
    private void registerDownloadReceiver(long downloadId,  StyleAdEntity entity, String filename, int type) {

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        progress = 0;
        handler.postDelayed(new Runnable() {
            @Override
            public void run(){
                updateDownloadProgress(downloadId);
                if (progress < 100) {
                    handler.postDelayed(this, 800);
                }
            }
        },1000);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long completeDownloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                if (completeDownloadId == downloadId) {
                    try {
                        // The receiver removes itself once its own download finishes, so a later
                        // download needs a new registration. Failures such as double unregistering
                        // are only printed.
                        unregisterReceiver(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rebuilds the same path startDownload computed from filename. This lets the
                    // install receiver later delete the exact file that was installed.
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+Environment.DIRECTORY_DOWNLOADS
                            +File.separator+"external_files/"+filename;
                    AdAppReportResult adAppReportResult = adManager.onAdAppDownloadSucceed(entity,filePath);
                    LogUtil.d("JuHeWebViewActivity","下载成功mAdManager.onAdAppDownloadSucceed");
                    bottomBar.setVisibility(View.GONE);
                    // Download success is submitted for 103 only when submitPos names
                    // onAdAppDownloadSucceed. A 104 task reports a monitor event without an SDK
                    // result body.
                    if (type==103){
                        if (submitPos.contains("onAdAppDownloadSucceed")){
                            submitTask(type);
                        }
                        shouGuanUtil.sendMonitor("onAdAppDownloadSucceed",entity,type,new Gson().toJson(adAppReportResult),orderId);

                    }else if (type==104){
                        submitPosH5.contains("onAdAppDownloadSucceed");
                        shouGuanUtil.sendMonitor("onAdAppDownloadSucceed",entity,type,"",orderId);
                    }
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);

                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        LogUtil.d("JuHeWebViewActivity","status："+status);
                        cursor.close();
                    }
                    // The install receiver is registered before the installer starts, so the
                    // package-added broadcast cannot arrive before anything is listening for it.
                    registerInstallReceiver(entity,type);
                    LogUtil.d("JuHeWebViewActivity","下载成功:"+filePath);
                    AppUtil.installApk(JuHeWebViewActivity.this, filePath);
                }
            }
        };
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Handles the page's downloadPackage command. Without storage permission it stores the URI and
     * asks for permission, and onRequestPermissionsResult calls this again after a grant.
     */
    private void handleDownloadPackage(Uri uri) {
        this.pendingUri = uri;
        if (ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            String appUrl = uri.getQueryParameter("appUrl");
            if(!TextUtils.isEmpty(appUrl)) {
                appUrl = URLDecoder.decode(appUrl);
            }

            uninstallMsg = uri.getQueryParameter("uninstallMsg");
            if(!TextUtils.isEmpty(uninstallMsg)) {
                uninstallMsg = URLDecoder.decode(uninstallMsg);
                ((TextView) uninstallDialog.findViewById(R.id.tv_msg)).setText(uninstallMsg);
            }
            packageName = uri.getQueryParameter("packageName");
            isUninstall = uri.getQueryParameter("isuninstall");
            adId = uri.getQueryParameter("adid");
            // Checks are made in order: the uninstall prompt first, then opening an already
            // installed app, then an external link for downloadtype 1. Only when none of these
            // applies does the in-app download start.
            if("1".equals(isUninstall)&&!TextUtils.isEmpty(packageName)&&!packageName.equals(lastChangedPkg)&&AppUtil.isInstalled(appContext, packageName)) {
                uninstallDialog.show();
                cplReporter.report("removeClick", packageName, adId, currentUrl);
                return;
            }


            if (!TextUtils.isEmpty(packageName) && AppUtil.isInstalled(this, packageName)) {
                AppUtil.openApp(appContext, packageName);
                cplReporter.report("cplopen", packageName, adId, currentUrl);
                return;
            }

            apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "external_files" + File.separator;
            File file = new File(apkPath);
            if (!file.exists()) {
                try{
                    file.mkdirs();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            String downloadType = uri.getQueryParameter("downloadtype");
            if ("1".equals(downloadType)){
                AppUtil.openLink(this, appUrl);
                return;
            }

            if(!TextUtils.isEmpty(appUrl)){
                // The file name is the last path segment. Names longer than 16 characters keep
                // their last 15: "game_release_v2_full.apk" (24 characters) becomes
                // "ase_v2_full.apk".
                String[] split = appUrl.split("\\/");

                String apkName = split[split.length - 1];
                LogUtil.info("hyw","apkName:"+apkName);
                if(!TextUtils.isEmpty(apkName)&&apkName.length()>16){
                    apkName = apkName.substring(apkName.length()-15, apkName.length());
                }
                apkPath+=apkName;
                // ".apk" is appended only when the URL itself does not end in it. A truncated name
                // from such a URL still keeps the URL's own ending.
                if(!appUrl.endsWith(".apk")){
                    apkPath+=".apk";
                }
                LogUtil.d("hyw", "filePath:"+apkPath);
            }
            updateBottomVisibility();

            cplReporter.report("cpldown", packageName, adId, currentUrl);
            // A URL already in DownloadTask.downloadingUrls is not started twice. Before a fresh
            // start, any existing file is deleted when the count stored under the URL in
            // download_file is below 10.
            if(!DownloadTask.downloadingUrls.contains(appUrl)){
                if(sp.getInt(appUrl, 0) < 10){
                    File filePrev = new File(apkPath);
                    if(filePrev.exists()) {
                        filePrev.delete();
                    }
                }
                downloadTask = new DownloadTask(this, appUrl, apkPath,packageName);
                downloadTask.setListener(this);
                downloadTask.start();
            }else {
                LogUtil.d("hyw","正在下载中");
            }
        }
    }


    /**
     * Builds the share popup once and reuses it on later calls, where only the background image
     * changes. While shown, the window is dimmed to alpha 0.5, and the dismiss listener restores
     * it to 1.
     */
    private void showShareDialog(final ShareInfo shareInfo) {
        if(sharePopup == null) {
            View shareView = LayoutInflater.from(this).inflate(R.layout.mdtec_share_view, null);
            shareBackground = shareView.findViewById(R.id.iv_background);
            final View shareLayout = shareView.findViewById(R.id.ll_share);
            shareView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Friend sharing and its event report run on a new thread, and the popup is
                    // dismissed right away on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ShareUtil.shareToFriend(JuHeWebViewActivity.this, shareInfo, shareLayout);
                            Map<String,Object> params = new HashMap<String ,Object>();
                            params.put("type","WechatFriendShareCli");
                            HttpUtil.reportEvent(params,JuHeWebViewActivity.this,null);
                        }
                    }).start();
                    if(sharePopup != null &&sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                }
            });
            View llMoment = shareView.findViewById(R.id.ll_moment);
            // The moments row is shown only when ShareUtil.momentsSwitch is 1. Its click listener
            // is attached either way.
            if(ShareUtil.momentsSwitch == 1) {
                llMoment.setVisibility(View.VISIBLE);
            }else{
                llMoment.setVisibility(View.GONE);
            }
            llMoment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.shareToMoments(JuHeWebViewActivity.this, 1, shareLayout, shareInfo.getShareUrl());
                    Map<String,Object> params = new HashMap<String ,Object>();
                    params.put("type","WechatMomentsShareCli");
                    HttpUtil.reportEvent(params,JuHeWebViewActivity.this,null);
                    if(sharePopup != null && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                }
            });

            shareView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sharePopup != null && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                }
            });

            sharePopup = new PopupWindow(this);
            sharePopup.setContentView(shareView);
            sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(null);

            // The window and its attributes are captured once with the popup. Show and dismiss
            // both change alpha on this same object.
            window = getWindow();
            windowParams = window.getAttributes();
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowParams.alpha = 1f;
                    window.setAttributes(windowParams);
                }
            });
        }
        ImageUtil.load(shareInfo.getImageUrl(), shareBackground);
        windowParams.alpha = 0.5f;
        window.setAttributes(windowParams);
        sharePopup.showAtLocation((View) findViewById(android.R.id.content),
                Gravity.BOTTOM, 0, 0);
    }



    /**
     * Waits for the given package to be added or replaced. The filter matches the package name
     * literally, so other installs do not trigger this receiver.
     */
    private void registerInstallReceiver(StyleAdEntity entity, int type) {
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        intentFilter.addDataSchemeSpecificPart(entity.mPkgName, PatternMatcher.PATTERN_LITERAL);
        // The path is copied now because filePath is a field that later downloads overwrite before
        // this install finishes.
        final String apkFile = filePath;
        installReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AdAppReportResult adAppReportResult = null;
                // An exception from the install report is caught so the file cleanup, monitoring
                // and polling below still run.
                try {
                    adAppReportResult = adManager.onAdAppInstall(entity);
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e("JuHeWebViewActivity", "onAdAppInstall Exception:"+e.getMessage());
                }
                LogUtil.d("JuHeWebViewActivity","安装成功mAdManager.onAdAppInstall");

                FileUtil.delete(new File(apkFile));
                if (type==103){
                    if (submitPos.contains("onAdAppInstall")){
                        submitTask(type);
                    }
                    shouGuanUtil.sendMonitor("onAdAppInstall",entity,type,new Gson().toJson(adAppReportResult),orderId);
                }else if (type==104){
                    submitPosH5.contains("onAdAppInstall");
                    shouGuanUtil.sendMonitor("onAdAppInstall",entity,type,"",orderId);

                    LogUtil.info("JuHeWebViewActivity","delayTime:"+shouGuanAdBean.getIo_report_delay()+"    io:"+shouGuanAdBean.getIo());
                    // For 104 tasks, the active event is reported after io_report_delay
                    // milliseconds. With io 1 the app is opened first; with io 0 it is only
                    // reported, and io -1 is left to the handler's first tick.
                    if (shouGuanAdBean.getIo() == 1){
                        Handler openHandler = new Handler(Looper.getMainLooper());
                        Runnable openRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.e("JuHeWebViewActivity", "打开应用:"+entity.mPkgName);
                                AppUtil.openApp(JuHeWebViewActivity.this, entity.mPkgName);
                                AdAppReportResult adAppReportResult = adManager.onAdAppActive(entity);
                                shouGuanUtil.sendMonitor("onAdAppActive",entity,type,new Gson().toJson(adAppReportResult),orderId,1,shouGuanAdBean.getIo_report_delay());
                                LogUtil.d("JuHeWebViewActivity","打开mAdManager.onAdAppActive");
                            }
                        };
                        openHandler.postDelayed(openRunnable,shouGuanAdBean.getIo_report_delay());
                    }else if (shouGuanAdBean.getIo() == 0){
                        Handler openHandler = new Handler(Looper.getMainLooper());
                        Runnable openRunnable = new Runnable() {
                            @Override
                            public void run() {
                                AdAppReportResult adAppReportResult = adManager.onAdAppActive(entity);
                                shouGuanUtil.sendMonitor("onAdAppActive",entity,type,new Gson().toJson(adAppReportResult),orderId,0,shouGuanAdBean.getIo_report_delay());
                                LogUtil.d("JuHeWebViewActivity","打开mAdManager.onAdAppActive");
                            }
                        };
                        openHandler.postDelayed(openRunnable,shouGuanAdBean.getIo_report_delay());
                    }
                }

                // Resets the counter and starts foreground polling for the installed app.
                // lastUniqueKey keeps the next click on this task from resetting the count.
                openCount = 0;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = entity;
                message.arg2 = type;
                handler.sendMessage(message);
                lastUniqueKey = entity.mUniqueKey;
            }
        };
        registerReceiver(installReceiver, intentFilter);
    }

    /**
     * Posts to the main looper so callers on any thread can show the ten-second notice.
     */
    private void showNotice(final String mMainTitle,String mSubTitle){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new NoticeView(appContext).showWithSubtitle(10 * 1000, mMainTitle,mSubTitle);
            }
        });

    }

    /**
     * Runs on requestTasks' background thread. Each coin task group becomes an AdConfig chosen by
     * the type of its first task: 103 for download-app ads and 104 for video-exit ads, each
     * requesting as many ads as the group has tasks. Other types are skipped.
     */
    private void loadAdList(final ArrayList<CoinTaskType> taskTypes) {
        LogUtil.d("JuHeWebViewActivity","getAdList:"+taskTypes);
        List<AdConfig> adConfigs = new ArrayList<>();
        for (CoinTaskType coinTaskType : taskTypes) {
            int task_type = coinTaskType.coinTasks.get(0).task_type;
            AdConfig.BUSINESS business = null;
            Bundle params = new Bundle();
            if (task_type == 103) {
                business = AdConfig.BUSINESS.COIN_DOWNLOAD_APP_AD;
                params.putInt(AdConfig.AD_KEY.AD_NUM.name(),coinTaskType.coinTasks.size());
            }else if (task_type == 104){
                business = AdConfig.BUSINESS.COIN_VIDEO_EXIT;
                params.putInt(AdConfig.AD_KEY.AD_NUM.name(),coinTaskType.coinTasks.size());
            }
            if (business != null) {
                AdConfig adConfig = new AdConfig(business, params);
                adConfigs.add(adConfig);
            }
        }
        // Fetches ads for all configs in one call with 5000 as its second argument. Success is
        // handed to the UI thread because sendUserTask leads to WebView calls.
        adMap = adManager.getMultPositionAdByList(adConfigs,5000);
        if (taskTypes==null||taskTypes.size()<=0||adMap==null||adMap.size()<0){
            sendEmptyTask();
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendUserTask(taskTypes,adMap);
                }
            });
        }
    }



    /**
     * Sends the coin tasks and fetched ads to shouGuanUtil, which fills styleAdEntities. Any
     * failure gives the page an empty task list.
     */
    private void sendUserTask(ArrayList<CoinTaskType> coinTaskTypes, HashMap<AdConfig, List<StyleAdEntity>> adMap) {
       shouGuanUtil.sendUserTask(coinTaskTypes, adMap, styleAdEntities, new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d("JuHeWebViewActivity","onFailure ");
                sendEmptyTask();
            }

            @Override
            public void onFailure(String response) {
                LogUtil.d("JuHeWebViewActivity","onFailure response:"+response);
                sendEmptyTask();
            }

            @Override
            public void onSuccess(final String response) {
                LogUtil.d("JuHeWebViewActivity","onSuccess response:"+response);
                // An empty success response sends nothing to the page. Otherwise the response is
                // parsed into shouGuanAdBeans for later lookups and also passed as-is to
                // receiveSGTask.
                if (!TextUtils.isEmpty(response)) {
                    JuHeWebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SgResponse sgResponse = new Gson().fromJson(response, SgResponse.class);
                            shouGuanAdBeans = sgResponse.getData();
                            if (shouGuanAdBeans != null) {
                                LogUtil.d("JuHeWebViewActivity","sendUserTask listBean:"+shouGuanAdBeans.size());
                            }
                            evaluateJs("receiveSGTask(" + response + ")");
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the views, sets the title from the metec_juhe_title value or a default, and
     * configures the WebView. initListeners later replaces this back listener with the activity's
     * own onClick.
     */
    private void initViews(){
        webView = findViewById(R.id.webview);
        titleBar = findViewById(R.id.titlebar);
        bottomBar = findViewById(R.id.rl_bottom);

        bottomLayout = findViewById(R.id.bottom_ll);
        titleBar = findViewById(R.id.titlebar);

        String title = AdManager.getInstance(this).getValue("metec_juhe_title");
        if(!TextUtils.isEmpty(title)){
            titleBar.setTitleText(title);
        }else{
            titleBar.setTitleText("聚合任务");
        }
        titleBar.setFeedbackVisible(0);
        titleBar.setUrlActivity("com.drabevia.sdk.mduisdk.JuHeWebViewActivity");
        titleBar.setBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView!=null&&webView.canGoBack()){
                    Log.e("hyw", "mWebView.getUrl():"+webView.getUrl());
                    // Takes the hash route between "/#/" and "?". For
                    // ".../index.html#/taskList?id=1" this is "taskList", and if any home page
                    // entry contains it, the activity finishes instead of going back.
                    String subString = UrlUtil.substringBetween(webView.getUrl(), "/#/", "?");
                    if (homePageUrls!=null&&homePageUrls.length>0&&!TextUtils.isEmpty(subString)){
                        for (String url : homePageUrls) {
                            if(url.contains(subString)){
                                finish();
                                return;
                            }
                        }
                    }
                    webView.goBack();
                    bottomBar.setVisibility(View.GONE);
                }else{
                    finish();
                }
            }
        });
        progressBar = findViewById(R.id.progressbar);
        progressText = findViewById(R.id.tv_progress);
        bottomBar = findViewById(R.id.rl_bottom);
        progressText.setOnClickListener(this);
        WebSettings settings = webView.getSettings();
        // Pages are always loaded fresh with LOAD_NO_CACHE. Under the name task_protocol,
        // JavaScript can call the @JavascriptInterface methods actionFromJs, displayFromJs,
        // homePageUrls and transferBalance.
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(this, "task_protocol");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Parses a detail page's parameters the same way handleDownloadPackage does, but never
     * prompts, opens or downloads. It only updates the shared fields and shows the progress bar
     * when that URL is already downloading, which restores the progress view on return.
     */
    private void openCplDetail(Uri uri) {
        this.pendingUri = uri;
        if (ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            String appUrl = uri.getQueryParameter("appUrl");
            if(!TextUtils.isEmpty(appUrl)) {
                appUrl = URLDecoder.decode(appUrl);
            }

            packageName = uri.getQueryParameter("packageName");
            isUninstall = uri.getQueryParameter("isuninstall");
            adId = uri.getQueryParameter("adid");
            if("1".equals(isUninstall)&&!TextUtils.isEmpty(packageName)&&!packageName.equals(lastChangedPkg)) {
                return;
            }

            if (!TextUtils.isEmpty(packageName) && AppUtil.isInstalled(this, packageName)) {
                return;
            }

            apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + "external_files" + File.separator;
            File file = new File(apkPath);
            if (!file.exists()) {
                try{
                    file.mkdirs();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            String downloadType = uri.getQueryParameter("downloadtype");
            if ("1".equals(downloadType)){
                return;
            }

            if(!TextUtils.isEmpty(appUrl)){
                String[] split = appUrl.split("\\/");

                String apkName = split[split.length - 1];
                LogUtil.info("hyw","apkName:"+apkName);
                if(!TextUtils.isEmpty(apkName)&&apkName.length()>16){
                    apkName = apkName.substring(apkName.length()-15, apkName.length());
                }
                apkPath+=apkName;
                if(!appUrl.endsWith(".apk")){
                    apkPath+=".apk";
                }
                LogUtil.d("hyw", "filePath:"+apkPath);
            }
            if(DownloadTask.downloadingUrls.contains(appUrl)){
                LogUtil.d("hyw","正在下载中");
                updateBottomVisibility();
            }
        }
    }

    /**
     * Opens the app and restarts foreground polling from scratch. Clearing the handler first drops
     * any earlier polling chain and progress runnables, so only one chain runs. Any Throwable is
     * ignored.
     */
    private void openInstalledApp(StyleAdEntity entity, int type){
        try {
            packageName = entity.mPkgName;
            AppUtil.openApp(this, packageName);
            handler.removeCallbacksAndMessages(null);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = entity;
            message.arg2 = type;
            handler.sendMessage(message);
        } catch (Throwable throwable){
        }
    }

    /**
     * Builds the WebViewClient and loads the start URL, then creates the helpers and the handler.
     * loadUrl only schedules loading, so the page callbacks that use urlParser and handler run
     * after these are assigned.
     */
    private void initData() {
        appContext = getApplicationContext();
        cplReporter = new CplReporter(this);
        sp = appContext.getSharedPreferences("download_file", Context.MODE_PRIVATE);
        if(null != DownloadTask.downloadingUrls){
            // Clears the static set of in-progress URLs so entries left by an earlier instance do
            // not block downloads here.
            DownloadTask.downloadingUrls.clear();
        }

        sdkInfo = ShareUtil.getSdkInfo(this);
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Each finished page sets packageName from its packagename parameter. This
                // controls bottom bar visibility and which DownloadTask progress gets shown.
                packageName = urlParser.getParam(Uri.parse(url), "packagename");
                currentUrl = url;
            }
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.info("hyw","url:"+url);
                Uri uri = Uri.parse(url);
                String command = url.replace("mdtec://","");
                if (uri.getScheme().equals("mdtec")) {
                    if ("downloadPackage".equals(uri.getHost())) {
                        // A new download command is ignored while the progress bar is visible, so
                        // only one in-app download is driven at a time.
                        if (bottomBar.getVisibility()==View.GONE) {
                            handleDownloadPackage(uri);
                        }
                    }else if ("cplPageDetail".equals(uri.getHost())) {
                        openCplDetail(uri);
                    }else if(command.contains("openMiniProgram")){
                        ShareUtil.openMiniProgram(JuHeWebViewActivity.this, command);
                    }else if(command.contains("shareMiniProgram")) {
                        ShareInfo info = ShareUtil.parseShareInfo(command);
                        showShareDialog(info);
                    }else if(command.contains("jumpNewPage")){
                        jumpNewPage(command);
                    }else if(command.contains("toastStr")){
                        showToast(command);
                    }else if(command.contains("refreshPage")){
                        JuHeWebViewActivity.this.webView.loadUrl(url);
                    }else if(command.contains("finishPage")){
                        finish();
                    }else if ("cpaItemClick".equals(uri.getHost())) {
                        // On Lollipop and later, when the device supports usage stats but access
                        // is not granted, the click only requests that access. The user must tap
                        // again afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            if (AppUtil.supportsUsageStats(appContext)){
                                if (!AppUtil.hasUsagePermission(appContext)){
                                    shouGuanUtil.requestUsagesPermission();
                                    return true;
                                }
                            }
                        }
                        handler.removeCallbacksAndMessages(null);
                        urlParser.handleCpaItemClick(uri);
                    }else if ("bcpaItemClick".equals(uri.getHost())) {
                        handler.removeCallbacksAndMessages(null);
                        urlParser.handleBcpaItemClick(JuHeWebViewActivity.this,uri);
                    }else if (url.contains("loadNewPage")){
                        loadNewPageCount++;
                        final String pageUrl = urlParser.getParam(uri, "pageUrl");
                        if(!TextUtils.isEmpty(pageUrl)){
                            JuHeWebViewActivity.this.webView.loadUrl(pageUrl);
                        }
                    }else if (url.contains("jumpNewPage")){
                        final String title = urlParser.getParam(uri, "title");
                        String pageUrl = urlParser.getParam(uri, "pageUrl");
                        if (url.split("pageUrl=").length>1){
                            pageUrl = url.split("pageUrl=")[1];
                        }

                        Intent intent = new Intent(JuHeWebViewActivity.this, AsoWebViewActivity.class);
                        intent.putExtra("TITLE",title);
                        intent.putExtra("URL",pageUrl);
                        startActivity(intent);
                    }else if("openApp".equals(uri.getHost())){
                        final String packageName = urlParser.getParam(uri, "packageName");
                        final String download_link = urlParser.getParam(uri, "download_link");
                        if(!TextUtils.isEmpty(packageName)){
                            if(AppUtil.isInstalled(JuHeWebViewActivity.this, packageName)){
                                AppUtil.openApp(JuHeWebViewActivity.this, packageName);
                            }else if(!TextUtils.isEmpty(download_link)) {
                                String rename = timestamp+"_"+CommonUtil.getMD5(URLDecoder.decode(download_link))+".apk";
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+Environment.DIRECTORY_DOWNLOADS
                                        +File.separator+"external_files/"+rename;
                                File downloadFile = new File(filePath);
                                if(downloadFile.exists()){
                                    AppUtil.installApk(JuHeWebViewActivity.this, filePath);
                                }else {
                                    showToastOnUi("正在下载");
                                    try {
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URLDecoder.decode(download_link)));
                                        request.setTitle("广告应用");
                                        request.setDescription("下载应用");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            request.allowScanningByMediaScanner();
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        }
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "external_files/" + rename);
                                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                        final long downloadId = manager.enqueue(request);
                                        // The progress bar is shown only for non-104 tasks.
                                        // Polling works as in registerDownloadReceiver, but this
                                        // completion receiver only installs the file and reports
                                        // nothing to the ad SDK.
                                        if (taskType != 104) {
                                            bottomBar.setVisibility(View.VISIBLE);
                                        }
                                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run(){
                                                updateDownloadProgress(downloadId);
                                                if (progress < 100) {
                                                    handler.postDelayed(this, 800);
                                                }
                                            }
                                        },1000);
                                        downloadReceiver = new BroadcastReceiver() {
                                            @Override
                                            public void onReceive(Context context, Intent intent) {
                                                long completeDownloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                                                if (completeDownloadId == downloadId) {
                                                    try {
                                                        unregisterReceiver(this);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    bottomBar.setVisibility(View.GONE);
                                                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                    DownloadManager.Query query = new DownloadManager.Query();
                                                    query.setFilterById(downloadId);
                                                    Cursor cursor = downloadManager.query(query);
                                                    if (cursor != null && cursor.moveToFirst()) {
                                                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                                        int status = cursor.getInt(columnIndex);
                                                        LogUtil.d("JuHeWebViewActivity","status："+status);
                                                        cursor.close();
                                                    }
                                                    LogUtil.d("JuHeWebViewActivity","下载成功:"+downloadFile);
                                                    AppUtil.installApk(JuHeWebViewActivity.this, downloadFile.getPath());
                                                }
                                            }
                                        };
                                        registerReceiver(downloadReceiver,filter);

                                    }catch (Exception e){
                                        LogUtil.d("JuHeWebViewActivity","DownloadManager.Request (Throwable)"+e.getMessage());
                                    }
                                }
                            }
                        }
                    }else if("getSGTask".equals(uri.getHost())){
                        requestTasks();
                    }else if("SGTaskReportOnClick".equals(uri.getHost())){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            if (AppUtil.supportsUsageStats(appContext)){
                                if (!AppUtil.hasUsagePermission(appContext)){
                                    shouGuanUtil.requestUsagesPermission();
                                    return true;
                                }
                            }
                        }
                        fromClose="";
                        uniqueKey = urlParser.getParam(uri, "mUniqueKey");

                        final StyleAdEntity adEntityById = shouGuanUtil.getAdEntityById(styleAdEntities, shouGuanAdBeans, uniqueKey);
                        shouGuanAdBean = shouGuanUtil.getShouGuanAdEntityById(shouGuanAdBeans,uniqueKey);
                        // A task whose order is done and already submitted, with its app
                        // installed, just opens the app. Nothing is reported or restarted.
                        if (shouGuanAdBean != null && 1 == shouGuanAdBean.getOrder_status()&&1 == shouGuanAdBean.getSubmit_status() && AppUtil.isInstalled(appContext, adEntityById.mPkgName)) {
                            AppUtil.openApp(JuHeWebViewActivity.this, adEntityById.mPkgName);
                            return true;
                        }
                        // Switching to another task resets the count and clears the pending flag.
                        // Pending handler work is kept only when the new task's package is the one
                        // downloading, and then the progress bar is shown again.
                        if(!uniqueKey.equals(lastUniqueKey)){
                            openCount = 0;
                            if (handler!=null){
                                if (adEntityById!=null&&adEntityById.mPkgName.equals(downloadingPkg)){
                                    bottomBar.setVisibility(View.VISIBLE);
                                }else {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                taskPending = false;
                            }
                        }
                        lastUniqueKey = uniqueKey;

                        if (shouGuanAdBean == null) {
                            showToastOnUi("订单id异常："+uniqueKey);
                            return true;
                        }
                        // A task's own duration applies only when positive; otherwise the value
                        // from the previous task or the stored default stays.
                        if (shouGuanAdBean.getDuration()>0){
                            duration = shouGuanAdBean.getDuration();
                        }
                        // Stores the bean as the current task, which the polling handler prefers
                        // over the shouGuanAdBean field.
                        ShouGuanTaskHelper.setCurrentTask(shouGuanAdBean);
                        LogUtil.d("JuHeWebViewActivity","mUniqueKey:"+uniqueKey+"  orderId:"+shouGuanAdBean.getOrder_id());
                        orderId = shouGuanAdBean.getOrder_id();

                        if (adEntityById==null) {
                            return true;
                        }
                        adManager.onAdDisplay(adEntityById);
                        shouGuanUtil.sendMonitor("onAdDisplay", adEntityById, shouGuanAdBean.getTask_type(), "", orderId);
                        LogUtil.d("JuHeWebViewActivity", "展示mAdManager.onAdDisplay");
                        // For 103 tasks, display and click are reported together. submitTask may
                        // then run at the onAdDisplay and onAdClick stages, as submitPos lists
                        // them, around opening or downloading the app.
                        if (shouGuanAdBean.getTask_type() == 103){
                            taskType = 103;
                            adManager.onAdClick(adEntityById);
                            shouGuanUtil.sendMonitor("onAdClick", adEntityById, taskType, "", orderId);
                            LogUtil.d("JuHeWebViewActivity","点击mAdManager.onAdClick");

                            if (submitPos.contains("onAdDisplay")){
                                submitTask(103);
                            }
                            if (AppUtil.isInstalled(JuHeWebViewActivity.this, shouGuanAdBean.getMPkgName())) {
                                openInstalledApp(adEntityById,103);
                            } else {
                                startDownload(adEntityById,"下载应用","广告应用",taskType);
                            }
                            if (submitPos.contains("onAdClick")){
                                submitTask(103);
                            }
                        }else if(shouGuanAdBean.getTask_type() == 104){
                            taskType = 104;
                            submitPosH5.contains("onAdDisplay");
                            String cpaH5Url = SpUtil.getString(JuHeWebViewActivity.this, AdKeys.SP_NAME, "cpah5_url", "");
                            String [] h5url = cpaH5Url.split("\\?");
                            final String baseH5Url = h5url[0];
                            // The video page URL is the decoded url parameter plus the page's
                            // utoken and the URL-encoded JSON of the bean. A url value V with
                            // utoken T gives V?utoken=T&params=<encoded JSON>.
                            String videoPageUrl = URLDecoder.decode(urlParser.getParam(Uri.parse(url), "url"));
                            String userToken = urlParser.getParam(Uri.parse(url), "utoken");
                            String videoUrl = videoPageUrl+"?utoken="+userToken+"&params="+URLEncoder.encode(new Gson().toJson(shouGuanAdBean));

                            LogUtil.d("JuHeWebViewActivity","urlViewo:"+videoUrl);

                            Intent intent = new Intent(JuHeWebViewActivity.this, VideoWebview.class);
                            intent.putExtra("video_url",videoUrl);
                            intent.putExtra("DURATION_H5",durationH5);
                            Log.e("hyw", "startActivity");
                            startActivity(intent);
                            if (submitPosH5.contains("onAdClick")){
                                submitTask(104);
                            }
                            // TaskReceiver is registered on the first 104 click and stays
                            // registered until onDestroy.
                            if (taskReceiver==null){
                                registerTaskReceiver();
                            }
                        }

                    }else if("SGTaskItemDisplay".equals(uri.getHost())) {
                        final String mUniqueKey = urlParser.getParam(uri, "mUniqueKey");
                        uniqueKey = mUniqueKey;
                        final StyleAdEntity adEntityById = shouGuanUtil.getAdEntityById(styleAdEntities, shouGuanAdBeans, mUniqueKey);
                        shouGuanAdBean = shouGuanUtil.getShouGuanAdEntityById(shouGuanAdBeans,mUniqueKey);
                        if (shouGuanAdBean == null) {
                            showToastOnUi("订单id异常："+mUniqueKey);
                            return true;
                        }

                        orderId = shouGuanAdBean.getOrder_id();
                        adManager.onAdDisplay(adEntityById);
                        shouGuanUtil.sendMonitor("onAdDisplay", adEntityById, shouGuanAdBean.getTask_type(), "", orderId);
                        LogUtil.d("JuHeWebViewActivity", "展示mAdManager.onAdDisplay");


                        LogUtil.d("JuHeWebViewActivity","mUniqueKey:"+mUniqueKey+"  orderId:"+shouGuanAdBean.getOrder_id());
                        orderId = shouGuanAdBean.getOrder_id();
                        if (shouGuanAdBean != null && shouGuanAdBean.getTask_type() == 103) {
                            if (submitPos.contains("onAdDisplay")) {
                                submitTask(103);
                            }
                        }
                    }
                    return true;
                }

                // A mini-app link with exactly one "url=" is started as an intent. Clearing the
                // component and selector makes it resolve only by its action and data, and the
                // browsable category limits it to activities that accept web links.
                if (url.contains("mqqapi://microapp/open?")) {
                    String[] split = url.split("url=");
                    if (split != null && split.length == 2) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }else if(url.contains("m.q.qq.com")) {
                    JuHeWebViewActivity.this.webView.loadUrl(url);
                    return true;
                }
                else if(url.contains(".apk")) {
                    AppUtil.openLink(JuHeWebViewActivity.this, url);
                }else if(url.contains("ad.midongtech.com/cpl/detail.html")) {
                    String urlWithoutHttp = url.replace("http://", "").replace("https://", "");
                    // The version parameter is added only when the URL, without its scheme, starts
                    // with the detail path, and the page is then loaded explicitly.
                    if(urlWithoutHttp.startsWith("ad.midongtech.com/cpl/detail.html")) {
                        url += "&v=2";
                    }
                    webView.loadUrl(url);
                }else if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException e) {
                       return false;
                    }
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        ToastUtil2.show(JuHeWebViewActivity.this, "应用未安装");
                    }
                    return false;
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }
        };

        webView.setWebViewClient(client);

        // The start page comes from shouGuanUtil for the enterType extra. A non-empty url extra,
        // as set by jumpNewPage, takes precedence.
        String enterType = getIntent().getStringExtra("enterType");
        String url = shouGuanUtil.getUrl(enterType);
        if (getIntent()!=null&&!TextUtils.isEmpty(getIntent().getStringExtra("url"))){
            url = getIntent().getStringExtra("url");
        }
        Log.e("hyw", "url:"+url);
        webView.loadUrl(url);
        // Confirming uninstall acts on the packageName field at that moment, which
        // handleDownloadPackage sets just before showing the dialog. PackageReceiver then reports
        // removeOk once the package is gone.
        uninstallDialog = new UninstallDialog(this, null, uninstallMsg, new UninstallDialog.Callback() {
            @Override
            public void onSure() {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                Uri data = Uri.parse("package:" + packageName);
                intent.setData(data);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                cplReporter.report("removeConfirm", packageName,adId,currentUrl);
            }

            @Override
            public void onCancel() {

            }
        });
        uninstallDialog.setSureText("卸载");
        uninstallDialog.setCancelText("取消");

        balanceHelper = new BalanceHelper(this);

        // The timestamp is fixed at minute resolution when the activity is created. Download file
        // names built from it therefore stay the same for a given URL for the whole life of this
        // instance.
        dateFormat = new SimpleDateFormat("yyMMdd-HHmm");
        timestamp = dateFormat.format(System.currentTimeMillis());

        urlParser = new UrlParamParser(this);

        // From here on appContext is the activity itself rather than the application context set
        // earlier. Later notices and permission checks use the activity.
        appContext = this;

        // Creation failures are only printed, so coinManager and adManager can stay null for later
        // calls.
        try {
            coinManager = ManagerCreator.getManager(CoinManager.class);
            adManager = ManagerCreator.getManager(com.tmsdk.module.ad.AdManager.class);
            adManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final int type = msg.arg2;
                final StyleAdEntity entity = (StyleAdEntity) msg.obj;
                // Foreground check, once per second. An empty top package returns without posting
                // another message, which ends this polling chain.
                if (msg.what == 1) {
                    String[] topPkgInfo = AppUtil.getTopAppInfo(appContext);
                    final String topPackageName = topPkgInfo[0];
                    final String topActivityName = topPkgInfo[1];


                    if (TextUtils.isEmpty(topPackageName)) {
                        return;
                    }
                    LogUtil.d("JuHeWebViewActivity","任务时长:"+duration+"   已打开时长:"+openCount+" 任务包名:"+entity.mPkgName);
                    LogUtil.d("JuHeWebViewActivity","任务activity:"+shouGuanAdBean.getActivityList()+"当前activity:"+topActivityName);

                    ShouGuanAdBean currentTask = ShouGuanTaskHelper.getCurrentTask();
                    ShouGuanAdBean task;
                    if(currentTask == null){
                        task = shouGuanAdBean;
                    }else {
                        task = currentTask;
                    }
                    // Counts a tick only while the target package is on top. On such a tick at
                    // most one entry is removed from the task's activity list: the first that
                    // equals the top activity or is empty. For a list [A, B], a tick with A on top
                    // removes A, and a later one with B on top removes B.
                    if (topPackageName.equals(entity.mPkgName)) {
                        openCount+=1;
                        if (task.getActivityList()!=null){
                            for (String className:task.getActivityList()) {
                                LogUtil.print("JuHeWebViewActivity","className："+className+"  顶部activity："+topActivityName);

                                if (topActivityName.equals(className)||className.equals("")){
                                    task.getActivityList().remove(className);
                                    LogUtil.print("JuHeWebViewActivity","activity匹配成功，移除");
                                    break;
                                }
                            }
                        }
                    }
                    taskPending = true;

                    int logInterval = 1000;
                    // The first counted tick adds an extra 1 and reports the app as active. For
                    // non-104 tasks it also shows the task notice and may submit at onAdAppActive.
                    if (openCount == 1) {
                        openCount++;
                        if (taskType!=104){
                            final String mMainTitle = "当前体验的任务为：["+task.getMSubTitle()+"]  "+task.getMMainTitle();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    new NoticeView(appContext).show(10 * 1000, mMainTitle);
                                }
                            });

                            AdAppReportResult adAppReportResult = adManager.onAdAppActive(entity);
                            shouGuanUtil.sendMonitor("onAdAppActive",entity,type,new Gson().toJson(adAppReportResult),orderId);
                            LogUtil.d("JuHeWebViewActivity","打开mAdManager.onAdAppActive");
                            if (submitPos.contains("onAdAppActive")){
                                submitTask(type);
                            }
                        }
                        // A 104 task with io -1 reports active here, because io 0 and 1 are
                        // reported by the delayed runnable in the install receiver.
                        if (type==104&&task.getIo() == -1){
                            AdAppReportResult adAppReportResult = adManager.onAdAppActive(entity);
                            shouGuanUtil.sendMonitor("onAdAppActive",entity,type,new Gson().toJson(adAppReportResult),orderId,-1 ,task.getIo_report_delay());
                            LogUtil.d("JuHeWebViewActivity","打开mAdManager.onAdAppActive");
                        }
                    }

                    // Completion needs both the tick count and an empty or missing activity list.
                    // With duration 3 and no list, the first foreground tick gives 2 and the next
                    // gives 3, which completes the task; otherwise the check is reposted after
                    // 1000 ms.
                    if (openCount >= duration
                            && (task.getActivityList() == null || task.getActivityList().size() == 0)) {
                        taskPending = false;
                        if (type==103){
                            if (submitPos.contains("onAdAppActive")){
                                // For 103 tasks whose submitPos lists onAdAppActive, a non-zero
                                // errorCode first triggers submitTask. The order is then marked
                                // done through sendOrderOk.
                                if (errorCode != 0){
                                    submitTask(type);
                                }
                                Log.e("hyw","refreshDataToH5 11");
                                sendOrderOk();
                            }
                        }else if (type==104) {
                            submitPos.contains("onAdAppActive");
                        }
                        openCount = 0;
                    } else {
                        Message newMessage = Message.obtain();
                        newMessage.what = 1;
                        newMessage.obj = entity;
                        newMessage.arg2 = type;
                        sendMessageDelayed(newMessage, logInterval);
                        LogUtil.d("JuHeWebViewActivity","sendMessageDelayed");
                    }
                }
            }
        };

        //获取参数
        submitPos = SpUtil.getString(JuHeWebViewActivity.this, AdKeys.SP_NAME, AdKeys.KEY_SUBMIT_POS, "");
        LogUtil.d("JuHeWebViewActivity","nitData mSubmitPos:"+submitPos);
        // Defaults for both task kinds come from the AdKeys.SP_NAME preferences, with 0 and the
        // empty string when nothing is stored.
        duration = SpUtil.getInt(JuHeWebViewActivity.this, AdKeys.SP_NAME, AdKeys.KEY_DURATION, 0);
        submitPosH5 = SpUtil.getString(JuHeWebViewActivity.this, AdKeys.SP_NAME, AdKeys.KEY_SUBMIT_POS_H5, "");
        LogUtil.d("JuHeWebViewActivity","nitData mSubmitPosH5:"+submitPosH5);
        durationH5 = SpUtil.getInt(JuHeWebViewActivity.this, AdKeys.SP_NAME, AdKeys.KEY_DURATION_H5, 0);
    }

    private int loadNewPageCount;
    /**
     * Opens a new instance of this activity. The command with its "type=jumpNewPage&pageUrl="
     * prefix removed becomes the url extra that initData loads.
     */
    private void jumpNewPage(String command) {
        Intent intent = new Intent(this, JuHeWebViewActivity.class);
        intent.putExtra("url",command.replace("type=jumpNewPage&pageUrl=",""));
        intent.putExtra("refresh",1);
        startActivity(intent);
    }

    /**
     * Replaces the title bar back listener with onClick, which leads to onBackPressed. It
     * registers PackageReceiver for every package add or remove and routes file chooser requests
     * to the base class.
     */
    private void initListeners() {
        titleBar.setBackPressListener(this);
        bottomLayout.setOnClickListener(this);
        packageReceiver = new PackageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the stored callback will be answered later,
                // after the chooser finishes.
                uploadFiles = filePathCallback;
                openFileChooseProcess();
                return true;
            }
        });

        AdManager adManager = AdManager.getInstance(this);
        adManager.setiRewardSuccessListener(new AdManager.RewardListener() {
            @Override
            public void onRewardSuccess(boolean success) {
                // When the host reports a reward, the utoken and points last stored by
                // transferBalance are sent through BalanceHelper. A success result is passed to
                // the page's receiveTransferResult.
                balanceHelper.transfer(utoken, points, new ResponseCallback() {
                    @Override
                    public void onFailure() {
                        Log.e("hyw", "balanceTransfer onFailure:");
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.e("hyw", "balanceTransfer onFailure:" + msg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.e("hyw", "balanceTransfer onSuccess:" + result);
                        evaluateJs("receiveTransferResult(" + result + ")");
                    }
                });
            }
        });
    }

    /**
     * Takes the text after "content=" in the "&"-separated command and URL-decodes it; the last
     * matching segment wins. "type=toastStr&content=Hi%21" shows "Hi!", and an empty text shows
     * nothing.
     */
    private void showToast(String command) {
        String toastStr="";
        String[] split = command.split("&");
        for (int i = 0; i < split.length; i++) {
           if (split[i].contains("content=")){
               toastStr = URLDecoder.decode(split[i].replace("content=",""));
           }
        }
        if (!TextUtils.isEmpty(toastStr)){
            ToastUtil2.show(this,toastStr);
        }
    }

    /**
     * The bar is hidden when no package is known or the package is already installed, since there
     * is nothing left to download.
     */
    private void updateBottomVisibility(){
        if (TextUtils.isEmpty(packageName)||AppUtil.isInstalled(this, packageName)){
            bottomBar.setVisibility(View.GONE);
        }else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts to the main looper so the toast can be shown from the background threads used for task
     * requests as well as from WebView callbacks.
     */
    private void showToastOnUi(final String toast){
       new Handler(getMainLooper()).post(new Runnable() {
           @Override
           public void run() {
               Toast.makeText(JuHeWebViewActivity.this, toast, Toast.LENGTH_SHORT).show();
           }
       });
    }

    /**
     * 请求获得任务
     */
    private void requestTasks() {
        // Fetches coin tasks on a new thread because GetTasks is a direct call that fills the
        // list. A zero return with at least one task stores coinTaskTypes for submitTask and loads
        // ads on this same thread. Any other result or exception sends an empty list to the page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CoinTaskType> coinTaskTypeList = new ArrayList<>();
                    int ret = coinManager.GetTasks(shouGuanUtil.getCoinInfo(),null,coinTaskTypeList);
                    LogUtil.d("JuHeWebViewActivity","ret:"+ret+"coinTaskTypes:"+coinTaskTypeList);
                    if (ret==0&&coinTaskTypeList.size()>0){
                        coinTaskTypes = coinTaskTypeList;
                        loadAdList(coinTaskTypes);
                    }else {
                        // The failure report carries the return code and the current task context,
                        // so a fetch made after a click also reports that task's fields.
                        shouGuanUtil.uploadErrorCode(ret,"sgtask.gettasks",""+taskType,orderId,displayTime,uniqueKey,openCount);
                        sendEmptyTask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendEmptyTask();
                    Log.e("hyw","Exception:"+e.getMessage());
                }
            }}).start();
    }

    private void sendEmptyTask(){
        LogUtil.d("JuHeWebViewActivity","sendEmptyTask");
        // A JavaScript object literal passed to receiveSGTask. It is evaluated as code, not parsed
        // as JSON, so the unquoted key works.
        String json = "{code:0}";
        evaluateJs("receiveSGTask("+json+")");
    }

    private void sendOrderOk(){
        // Marks the order done on the server. On success the bean's order_status becomes 1, so a
        // later 103 click or submitTask only opens the app or refreshes the page.
        shouGuanUtil.sendOrderOk(orderId,uniqueKey,openCount,new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d("JuHeWebViewActivity","sendOrderOk onFailure ");
            }

            @Override
            public void onFailure(String response) {
                LogUtil.d("JuHeWebViewActivity","sendOrderOk onFailure response:"+response);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.d("JuHeWebViewActivity","sendOrderOk onSuccess response:"+response);
                shouGuanAdBean.setOrder_status(1);
                refreshDataToH5();
            }
        });
    }


    /**
     * 刷新数据
     */
    private void refreshDataToH5(){
        // Attaches the static errorCode and passes the bean's JSON to the page's
        // submitTaskSuccess. The page receives the current shouGuanAdBean, whichever task that is
        // at the time.
        shouGuanAdBean.setErrorCode(errorCode);
        String objectString = "";
        if (shouGuanAdBean!=null){
            objectString=new Gson().toJson(shouGuanAdBean);
        }
        Log.e("JuHeWebViewActivity","refreshDataToH5:"+objectString);
        evaluateJs("submitTaskSuccess("+objectString+")");
    }


    private void registerTaskReceiver() {
        // Uses in-process local broadcasts for the three actions TaskReceiver handles. onDestroy
        // unregisters it when it exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SUBMIT_TASK");
        intentFilter.addAction("DOWNLOAD_H5");
        intentFilter.addAction("jumpNewPage");
        taskReceiver = new TaskReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver, intentFilter);
    }


    /**
     * Called by DownloadTask for a failed download. Hiding the bar lets the page's next
     * downloadPackage command through again.
     */
    @Override
    public void onDownloadFailed() {
        Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * DownloadTask progress may arrive off the UI thread, so the update is posted. Only the
     * package of the current page is shown, so progress from other downloads does not overwrite
     * the bar.
     */
    @Override
    public void onDownloadProgress(final int percent, final String pkg) {
        LogUtil.d("hyw", pkg+":"+percent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.equals(packageName, pkg)){
                    progressText.setText("当前进度 ：" + percent + " %");
                    progressBar.setProgress(percent);
                }
            }
        });
    }

    /**
     * Downloads an ad's APK with DownloadManager to a file named from the creation timestamp and
     * the MD5 of the URL. A package already downloading only shows the bar again, and an existing
     * file is installed directly.
     */
    public void startDownload(final StyleAdEntity entity, String description, String title, int type) {
        String filename = timestamp + "_" + CommonUtil.getMD5(entity.mDownloadUrl) + ".apk";
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+Environment.DIRECTORY_DOWNLOADS
                +File.separator+"external_files/"+filename;
        if (entity.mPkgName.equals(downloadingPkg)){
            bottomBar.setVisibility(View.VISIBLE);
            return;
        }
        if (new File(filePath).exists()){
            AppUtil.installApk(this,filePath);
            return;
        }
        // The package is marked as downloading before reporting and building the request. A later
        // click on the same ad is then caught by the check above.
        downloadingPkg = entity.mPkgName;
        AdAppReportResult adAppReportResult = adManager.onAdAppDownloadStart(entity);
        LogUtil.d("JuHeWebViewActivity","开始下载mAdManager.onAdAppDownloadStart");
       if (type == 103){
            shouGuanUtil.sendMonitor("onAdAppDownloadStart",entity,type,new Gson().toJson(adAppReportResult),orderId);
            if (submitPos.contains("onAdAppDownloadStart")){
                submitTask(type);
            }
        }else if (type == 104){
            submitPosH5.contains("onAdAppDownloadStart");
            shouGuanUtil.sendMonitor("onAdAppDownloadStart",entity,type,"",orderId);
        }
        DownloadManager.Request request=null;
        try {
            request = new DownloadManager.Request(Uri.parse(entity.mDownloadUrl));
        }catch (Throwable e){
            LogUtil.d("JuHeWebViewActivity","DownloadManager.Request (Throwable)"+e.getMessage());
            return;
        }
        request.setTitle(title);
        request.setDescription(description);
        // 103 downloads show a notification only on completion. 104 downloads show one while
        // running and on completion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
            if (type == 104){
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "external_files/" + filename);
        DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The receiver is registered right after enqueue, using the returned id to pick out this
        // download's completion broadcast and to poll its progress.
        final long downloadId = manager.enqueue(request);
        registerDownloadReceiver(downloadId,entity,filename,type);
        if (taskType != 104) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * DownloadTask completion installs the file right away and hides the bar. No ad report is made
     * on this path.
     */
    @Override
    public void onDownloadComplete(String filePath) {
        Toast.makeText(appContext,"下载完成",Toast.LENGTH_SHORT).show();
        LogUtil.info("hyw","install filePath:"+filePath);
        AppUtil.installApk(appContext, filePath);
        bottomBar.setVisibility(View.GONE);
    }



    /**
     * Bridge calls arrive on a WebView background thread, so the work is posted to the UI thread.
     * requestTasks still moves the fetch to its own thread.
     */
    @JavascriptInterface
    public void actionFromJs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("JuHeWebViewActivity","actionFromJs");
                requestTasks();
            }
        });
    }

    /**
     * WebView calls must run on the UI thread, so every call is posted there. On KitKat and later
     * the page's return value is only logged.
     */
    public void evaluateJs(final String method){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:"+method, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogUtil.print("hyw","action value:"+value);
                        }
                    });
                }else {
                    webView.loadUrl("javascript:refreshPage()");
                }
            }
        });
    }
    /**
     * 广告展示
     */
    @JavascriptInterface
    public void displayFromJs(String mUniqueKey) {
        // Sets the current key, bean and orderId from the page's display event and reports the
        // display. Any exception is caught and printed so nothing is thrown back into the page's
        // JavaScript.
        LogUtil.d("JuHeWebViewActivity","displayFromJs :"+mUniqueKey);
        StyleAdEntity adEntityById;
        uniqueKey = mUniqueKey;
        try {
            adEntityById = shouGuanUtil.getAdEntityById(styleAdEntities, shouGuanAdBeans, mUniqueKey);
            shouGuanAdBean = shouGuanUtil.getShouGuanAdEntityById(shouGuanAdBeans,mUniqueKey);
            LogUtil.d("JuHeWebViewActivity","展示mAdManager.onAdDisplay");
            orderId = shouGuanAdBean.getOrder_id();
            adManager.onAdDisplay(adEntityById);
            shouGuanUtil.sendMonitor("onAdDisplay",adEntityById,shouGuanAdBean.getTask_type(),"",orderId);
            if (shouGuanAdBean != null && shouGuanAdBean.getTask_type() == 103) {
                if (submitPos.contains("onAdDisplay")){
                    submitTask(103);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void homePageUrls(String urls) {
        Log.e("hyw", "homePageUrls:" + urls);
        if (!TextUtils.isEmpty(urls)) {
            homePageUrls = urls.split(",");
        }
    }

    @Override
    public void onBackPressed() {
        if (webView!=null&&webView.canGoBack()) {
            Log.e("hyw", "mWebView.getUrl():"+webView.getUrl());
            String subString = UrlUtil.substringBetween(webView.getUrl(), "/#/", "?");
            Log.e("hyw", "subString:"+subString);
            if (homePageUrls!=null&&homePageUrls.length>0&&!TextUtils.isEmpty(subString)){

                for (String url : homePageUrls) {
                    if(url.contains(subString)){
                        finish();
                        return;
                    }
                }
            }
            webView.goBack();
            bottomBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_progress) {
            if ("下载".equals(progressText.getText().toString())) {
                progressText.setText("暂停");
                if (downloadTask != null) {
                    downloadTask.start();
                }
            } else if ("暂停".equals(progressText.getText().toString())) {
                progressText.setText("下载");
                if (downloadTask != null) {
                    downloadTask.pause();
                }
            } else {
                if (downloadTask != null) {
                    downloadTask.pause();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("下载");
                    }
                }, 100);
            }
        }else if (v.getId() == R.id.bottom_ll){
            // The bottom layout opens the app named by the current packageName. Any other clicked
            // view, such as the title bar back button, acts like the back key.
            AppUtil.openApp(appContext, packageName);
        }else{
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtil.applyStyle(this);
        setContentView(R.layout.mdtec_activity_ju_he_web_view);
        appContext = getApplicationContext();
        shouGuanUtil = new ShougunaUtil(this);

        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
        if(downloadTask != null) {
            downloadTask.pause();
            downloadTask.release();
        }
        handler.removeCallbacksAndMessages(null);
        if (taskPending){
            shouGuanUtil.uploadErrorCode(1,"",""+taskType,orderId,displayTime,uniqueKey,openCount);
        }
        taskPending = false;
        try {
            if (taskReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleDownloadPackage(pendingUri);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        evaluateJs("refreshPage()");
        AppInfoBean appInfo = ShouGuanTaskHelper.getAppInfo();
        Log.e("JuHeWebViewActivity","appInfo:"+new Gson().toJson(appInfo));
        if (appInfo!=null&&appInfo.isFinished()){
            ShouGuanTaskHelper.setAppInfo(new AppInfoBean());
            if (!"aso".equals(appInfo.getType())){
                evaluateJs("receiveCPASuc(" + new Gson().toJson(appInfo) + ")");
                if (urlParser!=null){
                    urlParser.reset();
                }
            }
        }

        // Reminds the user of a non-104 task still being tracked, for example after returning
        // before enough foreground time has passed.
        if(taskPending&&taskType!=104){
            showNotice("任务未完成："+ shouGuanAdBean.getMMainTitle(),"");
        }
    }


    @JavascriptInterface
    public void transferBalance(String utoken, String cuid, double points) {
        this.utoken = utoken;
        this.points = points;
        Log.e("hyw", "utoken:" + utoken + "   cuid:" + cuid + "   points:" + points);
        AdManager.ITransferBalanceListener iTransferBalanceListener = AdManager.getInstance(this).getiTransferBalanceListener();
        if(iTransferBalanceListener != null) {
            iTransferBalanceListener.onTransferBalance(cuid, points);
        }
    }


    /**
     * Handles local broadcasts for 104 tasks. SUBMIT_TASK submits with the sent display time only
     * when submitPosH5 lists onAdDisplay. jumpNewPage reports a click for the current key, with
     * fromClose defaulting to "0". DOWNLOAD_H5 runs the click, download or open steps for the task
     * in the sent URL.
     */
    class TaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
           if ("SUBMIT_TASK".equals(intent.getAction())){
               LogUtil.d("JuHeWebViewActivity","SUBMIT_TASK");
               displayTime = intent.getIntExtra("DIASPLAY_TIME", 0);
               if (!submitPosH5.contains("onAdDisplay")){
                   return;
               }
               submitTask(104);
           }else if ("jumpNewPage".equals(intent.getAction())){
               LogUtil.d("JuHeWebViewActivity","jumpNewPage");
               final StyleAdEntity adEntityById = shouGuanUtil.getAdEntityById(styleAdEntities, shouGuanAdBeans, uniqueKey);
               adManager.onAdClick(adEntityById);
               String inFromClose = intent.getStringExtra("fromClose");
               if (TextUtils.isEmpty(inFromClose)) {
                   inFromClose = "0";
               }
               Log.e("hyw","fromClose:"+inFromClose);

               shouGuanUtil.sendMonitor("onAdClick", adEntityById, 104, "", inFromClose,"0", orderId);
               LogUtil.d("JuHeWebViewActivity","点击mAdManager.onAdClick");
               return;
           }else if ("DOWNLOAD_H5".equals(intent.getAction())){
               String clickUrl = intent.getStringExtra("JS_URL_H5");
               displayTime = intent.getIntExtra("DIASPLAY_TIME", 0);
               LogUtil.d("JuHeWebViewActivity","mDispalyTime："+displayTime);
               Uri uri = Uri.parse(clickUrl);
               // Only mdtec URLs are acted on. The key in the URL replaces the current task before
               // the click is reported.
               if (uri.getScheme().equals("mdtec")){
                   uniqueKey = urlParser.getParam(uri, "mUniqueKey");
                   shouGuanAdBean = shouGuanUtil.getShouGuanAdEntityById(shouGuanAdBeans,uniqueKey);
                   LogUtil.d("JuHeWebViewActivity","mUniqueKey:"+uniqueKey);
                   final StyleAdEntity adEntityById = shouGuanUtil.getAdEntityById(styleAdEntities, shouGuanAdBeans, uniqueKey);
                   fromClose = intent.getStringExtra("fromClose");
                   if (TextUtils.isEmpty(fromClose))
                   {
                       fromClose = "0";
                   }
                   Log.e("hyw","fromClose:"+fromClose);
                   boolean isHaveClick = intent.getBooleanExtra("isHaveClick", false);
                   // isHaveClick true means the click was already reported elsewhere, so it is not
                   // reported twice. Download or open still follows when the ad is found.
                   if (!isHaveClick){
                       adManager.onAdClick(adEntityById);
                       LogUtil.d("JuHeWebViewActivity","点击mAdManager.onAdClick");
                       shouGuanUtil.sendMonitor("onAdClick", adEntityById, 104, "", fromClose,"0", orderId);
                   }else {
                       LogUtil.info("JuHeWebViewActivity", "已上报过点击，此次不上报");
                   }
                   if(adEntityById == null) {
                       return;
                   }
                   if (AppUtil.isInstalled(JuHeWebViewActivity.this, shouGuanAdBean.getMPkgName())) {
                       openInstalledApp(adEntityById,104);
                   } else {
                       startDownload(adEntityById,"下载应用","广告应用",104);
                   }
                   if (submitPosH5.contains("onAdClick")){
                       submitTask(104);
                   }
               }

           }
        }
    }


    /**
     * Receives add and remove broadcasts for every package. The data string
     * "package:com.example.app" is reduced to "com.example.app" before use.
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getDataString();
            LogUtil.info("hyw","MyAppInstallReceive:"+intent.getAction()+"  packageName:"+packageName);
            if (packageName != null && packageName.length() > 0 && packageName.contains("package:")){
                packageName = packageName.replace("package:", "");
            }

            if(TextUtils.isEmpty(packageName)) {
                return;
            }

            // An added package is reported with event 1 under the current adId, and the file at
            // apkPath is deleted no matter which package was installed.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                LogUtil.print("hyw","安装了:" +packageName+ "包名的程序");
                cplReporter.reportPackageEvent(adId, 1);
                lastChangedPkg = packageName;
                File file = new File(apkPath);
                if (file.exists()) {
                    file.delete();
                }
            }else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                cplReporter.reportPackageEvent(adId, 2);
                LogUtil.print("hyw","卸载了:" +packageName+ "包名的程序");
                lastChangedPkg = packageName;
                cplReporter.report("removeOk", JuHeWebViewActivity.this.packageName,adId,currentUrl);

            }
        }
    }

}
