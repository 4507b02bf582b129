package com.drabevia.sdk.mduisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;

import com.drabevia.sdk.mduisdk.shouguan.ShougunaUtil;
import com.drabevia.sdk.mduisdk.shouguan.VideoWebview;
import com.drabevia.sdk.mduisdk.utils.SpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.standin.server.MiDongEndpoints;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JuHeWebViewActivityTest {
    private Application app;
    private org.robolectric.android.controller.ActivityController<JuHeWebViewActivity> controller;
    private JuHeWebViewActivity activity;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 与设备相同：公共下载目录在外部存储目录下
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The report list is static, so it is emptied here for each test's exact order checks.
        com.tmsdk.module.ad.AdManager.reports.clear();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Polls the condition; each round runs the main looper and sleeps 20 ms so background threads
     * can make progress, and the test fails after ten seconds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String initSdk(String cuid) throws Exception {
        // The token is empty until init's server answer is stored, so the wait ends when it
        // becomes non-empty.
        AdManager.getInstance(app).init(app, "md100", cuid, "mdkey", "");
        await(() -> !AdManager.getInstance(app).getValue("token").isEmpty());
        return AdManager.getInstance(app).getValue("token");
    }

    private void open(Intent intent) {
        // setup takes the activity through resume, so the wall page has been loaded by the time
        // the shadow is read.
        controller = Robolectric.buildActivity(JuHeWebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
    }

    private boolean command(String url) {
        // Returns whether the client consumed the link as a command instead of letting the page
        // load it.
        return web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private String awaitJs(String call) throws Exception {
        // String.valueOf covers the null before any script has run; the substring then drops the
        // call prefix and closing parenthesis, so javascript:receiveSGTask({...}) yields {...}.
        await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("javascript:" + call + "("));
        String js = web.getLastEvaluatedJavascript();
        return js.substring(("javascript:" + call + "(").length(), js.length() - 1);
    }

    /**
     * Returns the first task of that type and fails the test when there is none.
     */
    private JsonObject task(JsonArray tasks, int type) {
        for (JsonElement e : tasks) {
            if (e.getAsJsonObject().get("task_type").getAsInt() == type) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + type);
    }

    /**
     * Records a MOVE_TO_FOREGROUND usage event at the current time, so the SDK's usage-stats
     * lookup sees this package and activity in front.
     */
    private void foreground(String pkg, String activity) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ((ShadowUsageStatsManager) org.robolectric.shadow.api.Shadow.extract(usm)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(activity)
                        .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    @Test
    public void appTaskRunsFromWallToOrderOkAndBalanceTransfer() throws Exception {
        String token = initSdk("u103");
        open(new Intent(app, JuHeWebViewActivity.class));
        // The wall URL carries the cid twice and the token that init obtained.
        assertTrue(web.getLastLoadedUrl().startsWith("https://ad.adplatform.example/h5/task/#/?cid=md100&cid=md100&token=" + token));

        assertTrue(command("mdtec://getSGTask"));
        JsonArray tasks = new JsonParser().parse(awaitJs("receiveSGTask")).getAsJsonObject().getAsJsonArray("data");
        assertEquals(3, tasks.size());
        JsonObject t = task(tasks, 103);
        String key = t.get("mUniqueKey").getAsString();
        String pkg = t.get("mPkgName").getAsString();
        MiDongEndpoints.Order order = MiDongEndpoints.orders.get(t.get("order_id").getAsString());

        // The click shows the bottom progress bar and queues a download; the loop keeps the id of
        // the last queued download.
        command("mdtec://SGTaskReportOnClick?mUniqueKey=" + key);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor c = dm.query(new DownloadManager.Query());
        long id = -1;
        while (c.moveToNext()) {
            id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        assertTrue(shadowOf(dm).getRequest(id).toString().length() > 0);
        // The completion broadcast names that download id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        foreground(pkg, pkg + ".Main");
        // The package is installed and in the foreground before PACKAGE_ADDED arrives, and the
        // order must then be submitted.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> order.submitted);
        // Letting the task's required duration pass on the main looper is what brings the success
        // callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MiDongEndpoints.DURATION));
        JsonObject done = new JsonParser().parse(awaitJs("submitTaskSuccess")).getAsJsonObject();
        assertEquals(1, done.get("order_status").getAsInt());
        assertEquals(1, done.get("submit_status").getAsInt());
        assertEquals(0, done.get("errorCode").getAsInt());
        assertTrue(order.ok);
        // The reports come in the exact lifecycle order, all for this task's key.
        assertEquals(Arrays.asList("onAdDisplay " + key, "onAdClick " + key, "onAdAppDownloadStart " + key,
                "onAdAppDownloadSucceed " + key, "onAdAppInstall " + key, "onAdAppActive " + key),
                com.tmsdk.module.ad.AdManager.reports);
        assertTrue(order.monitors.containsAll(Arrays.asList("onAdDisplay", "onAdClick", "onAdAppInstall", "onAdAppActive")));

        // 余额转移：不超过余额时转出，超出时平台拒绝，页面不收到结果
        activity.transferBalance(token, "u103", 60);
        // A transfer of 60 leaves 40.0, so the starting balance was 100.
        assertTrue(awaitJs("receiveTransferResult").contains("\"balance\":40.0"));
        activity.transferBalance(token, "u103", 60);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The newest callback is still the first result, and the server balance stays at 40.
        assertTrue(web.getLastEvaluatedJavascript().startsWith("javascript:receiveTransferResult"));
        assertEquals(40.0, MiDongEndpoints.users.get("md100/u103").balance, 0.001);
    }

    @Test
    public void twoAppDownloadsEachCompleteAndInstallOnlyWithTheirOwnPackage() throws Exception {
        initSdk("u107");
        open(new Intent(app, JuHeWebViewActivity.class));
        command("mdtec://getSGTask");
        JsonArray tasks = new JsonParser().parse(awaitJs("receiveSGTask")).getAsJsonObject().getAsJsonArray("data");
        List<String> keys = new ArrayList<>();
        for (JsonElement e : tasks) {
            if (e.getAsJsonObject().get("task_type").getAsInt() == 103) {
                keys.add(e.getAsJsonObject().get("mUniqueKey").getAsString());
                // Each app task is clicked in turn, so two downloads are queued, one per key.
                command("mdtec://SGTaskReportOnClick?mUniqueKey=" + keys.get(keys.size() - 1));
            }
        }
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor c = dm.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID))));
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> reports = com.tmsdk.module.ad.AdManager.reports;
        assertTrue(reports.containsAll(Arrays.asList("onAdAppDownloadSucceed " + keys.get(0), "onAdAppDownloadSucceed " + keys.get(1))));
        // An unrelated package being added must not count as an install for either task.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reports.toString().contains("onAdAppInstall"));
        for (JsonElement e : tasks) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + e.getAsJsonObject().get("mPkgName").getAsString())));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each task's own package being added reports the install under that task's key.
        assertTrue(reports.containsAll(Arrays.asList("onAdAppInstall " + keys.get(0), "onAdAppInstall " + keys.get(1))));
    }

    @Test
    public void anAppTaskIsDoneWhenItsActivityIsReachedAfterItsDuration() throws Exception {
        initSdk("u108");
        open(new Intent(app, JuHeWebViewActivity.class));
        command("mdtec://getSGTask");
        JsonObject t = task(new JsonParser().parse(awaitJs("receiveSGTask")).getAsJsonObject().getAsJsonArray("data"), 103);
        String pkg = t.get("mPkgName").getAsString();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The app is already installed and in front before the click; the short sleeps keep later
        // usage events from sharing a timestamp.
        foreground(pkg, pkg + ".Main");
        Thread.sleep(5);
        command("mdtec://SGTaskReportOnClick?mUniqueKey=" + t.get("mUniqueKey").getAsString());
        // The current task now also lists the Game activity, so the task counts as done only once
        // that activity is reached after its duration.
        ShouGuanTaskHelper.getCurrentTask().getActivityList().add(pkg + ".Game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MiDongEndpoints.DURATION + 2));
        MiDongEndpoints.Order order = MiDongEndpoints.orders.get(t.get("order_id").getAsString());
        await(() -> order.submitted);
        foreground(pkg, pkg + ".Game");
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reaching Game after the duration completes the task with order_status 1.
        assertEquals(1, new JsonParser().parse(awaitJs("submitTaskSuccess")).getAsJsonObject().get("order_status").getAsInt());
        assertTrue(order.ok);
    }

    @Test
    public void videoTaskOpensVideoPageAndSubmitsOnDisplayTime() throws Exception {
        String token = initSdk("u104");
        open(new Intent(app, JuHeWebViewActivity.class));
        // actionFromJs asks for the task list just as the getSGTask command does.
        activity.actionFromJs();
        JsonObject t = task(new JsonParser().parse(awaitJs("receiveSGTask")).getAsJsonObject().getAsJsonArray("data"), 104);
        String key = t.get("mUniqueKey").getAsString();
        // the wall page's own link: its script adds the video part, with the token from its address
        String page = new java.util.Scanner(new java.net.URL(web.getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The offset 11 is the length of the var video=' marker; the slice is the script's video
        // part, followed by the token from the wall URL's fragment.
        String videoPart = page.substring(page.indexOf("var video='") + 11, page.indexOf("'+new URLSearchParams"));
        command("mdtec://SGTaskReportOnClick?mUniqueKey=" + key + videoPart
                + Uri.parse(Uri.parse(web.getLastLoadedUrl()).getFragment()).getQueryParameter("token"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoWebview.class.getName(), video.getComponent().getClassName());
        // The video screen is given the task's H5 duration.
        assertEquals(MiDongEndpoints.DURATION_H5, video.getIntExtra("DURATION_H5", 0));
        String videoUrl = shadowOf((WebView) Robolectric.buildActivity(VideoWebview.class, video).setup().get()
                .findViewById(R.id.video_webview)).getLastLoadedUrl();
        assertTrue(videoUrl.startsWith("https://ad.adplatform.example/h5/video/?utoken=" + token + "&params="));

        activity.displayFromJs(key);
        command("mdtec://SGTaskItemDisplay?mUniqueKey=" + key);
        // By now exactly three onAdDisplay reports for the key are recorded, and no other kind.
        assertEquals(Arrays.asList("onAdDisplay " + key, "onAdDisplay " + key, "onAdDisplay " + key),
                com.tmsdk.module.ad.AdManager.reports);
        // A local SUBMIT_TASK broadcast carrying a display time equal to the H5 duration submits
        // the video task.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("SUBMIT_TASK").putExtra("DIASPLAY_TIME", MiDongEndpoints.DURATION_H5));
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject done = new JsonParser().parse(awaitJs("submitTaskSuccess")).getAsJsonObject();
        assertEquals(key, done.get("mUniqueKey").getAsString());
        assertEquals(1, done.get("submit_status").getAsInt());
        assertTrue(MiDongEndpoints.orders.get(t.get("order_id").getAsString()).submitted);
    }

    @Test
    public void aTaskHostServesTheWallOverHttps() throws Exception {
        String token = initSdk("u106");
        // taskHost is static and has no scheme; the wall must still load over https, and finally
        // resets it for later tests.
        ShougunaUtil.taskHost = "ad.adplatform.example/h5/task";
        try {
            open(new Intent(app, JuHeWebViewActivity.class));
        } finally {
            ShougunaUtil.taskHost = "";
        }
        assertTrue(web.getLastLoadedUrl().startsWith("https://ad.adplatform.example/h5/task/#/?cid=md100&cid=md100&token=" + token));
    }

    @Test
    public void withoutAccountTheWallGetsTheEmptyAnswerAndTheErrorIsReported() throws Exception {
        // A cuid the server does not know is written straight into preferences without init, and
        // the url extra is loaded unchanged.
        SpUtil.put(app, AdKeys.SP_NAME, AdKeys.CUID, "nobody");
        String page = "https://ad.adplatform.example/h5/task/#/detail?id=1";
        open(new Intent(app, JuHeWebViewActivity.class).putExtra("url", page));
        assertEquals(page, web.getLastLoadedUrl());
        int errors = MiDongEndpoints.errors.size();
        command("mdtec://getSGTask");
        // The page gets the fixed empty answer, while error 1001 is reported with that cuid.
        assertEquals("{code:0}", awaitJs("receiveSGTask"));
        await(() -> MiDongEndpoints.errors.size() > errors);
        assertEquals("1001", MiDongEndpoints.errors.get(errors).get("ErrorCode"));
        assertEquals("nobody", MiDongEndpoints.errors.get(errors).get("cuid"));
        command("mdtec://finishPage");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commandsDoTheirPart() throws Exception {
        open(new Intent(app, JuHeWebViewActivity.class).putExtra("url", "https://ad.adplatform.example/h5/task/#/home?a=1"));
        // This command separates its parameter with an ampersand, and the content is URL-encoded.
        command("mdtec://toastStr&content=" + Uri.encode("你好"));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        command("mdtec://type=jumpNewPage&pageUrl=https://ad.adplatform.example/h5/task/#/more");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // jumpNewPage opens another activity with pageUrl in its url extra.
        assertEquals("https://ad.adplatform.example/h5/task/#/more", next.getStringExtra("url"));

        command("mdtec://bcpaItemClick?title=aso&pageUrl=https://ad.adplatform.example/h5/aso/&duration=5");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AsoWebViewActivity.class.getName(), next.getComponent().getClassName());
        // bcpaItemClick opens AsoWebViewActivity and records the title as the current app info
        // type.
        assertEquals("aso", ShouGuanTaskHelper.getAppInfo().getType());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.standin.installed";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName);
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = info.packageName;
        ri.activityInfo.name = info.packageName + ".Main";
        // A launcher entry is registered so that openApp can resolve a launch intent for the
        // package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
        command("mdtec://openApp?packageName=com.standin.installed");
        assertEquals(info.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        command("mdtec://downloadPackage?appUrl=" + Uri.encode("https://ad.adplatform.example/apk/com.standin.new.apk")
                + "&packageName=com.standin.new&adid=7");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        int events = MiDongEndpoints.events.size();
        await(() -> MiDongEndpoints.events.size() > events
                && "cpldown".equals(MiDongEndpoints.events.get(events).get("type")));
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
        // 无包名的下载同样走完并安装
        ShadowToast.reset();
        command("mdtec://downloadPackage?appUrl=" + Uri.encode("https://ad.adplatform.example/apk/com.standin.nopkg.apk"));
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

        // cpa：打开已安装的应用，体验满时长后回到页面时通知页面
        command("mdtec://cpaItemClick?packageName=com.standin.installed&adid=3&duration=0");
        assertEquals(info.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        controller.pause().resume();
        assertTrue(awaitJs("receiveCPASuc").contains("\"type\":\"cpa\""));
        command("mdtec://refreshPage");
        assertEquals("mdtec://refreshPage", web.getLastLoadedUrl());

        command("mdtec://shareMiniProgram?title=t&shareUrl=https://ad.adplatform.example/s&imageUrl=");
        // shareMiniProgram shows a popup window instead of starting an activity.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // 返回：在首页列表中的页面直接关闭，否则网页后退
        web.pushEntryToHistory("https://ad.adplatform.example/h5/task/#/home?a=1");
        web.pushEntryToHistory("https://ad.adplatform.example/h5/task/#/detail?b=2");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Home URLs are given as a comma-separated list; detail?b=3 matches #/detail, so the next
        // back finishes the activity.
        activity.homePageUrls("https://ad.adplatform.example/h5/task/#/detail,x");
        web.pushEntryToHistory("https://ad.adplatform.example/h5/task/#/detail?b=3");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void taskLinksWithAnUnknownKeyTellTheOrderError() {
        open(new Intent(app, JuHeWebViewActivity.class));
        for (String link : new String[]{"SGTaskReportOnClick", "SGTaskItemDisplay"}) {
            ShadowToast.reset();
            // Both link kinds are consumed even with an unknown key; the toast names the key and
            // nothing is reported.
            assertTrue(command("mdtec://" + link + "?mUniqueKey=none"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("订单id异常：none", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(com.tmsdk.module.ad.AdManager.reports.isEmpty());
    }

    @Test
    public void theUninstallDialogOffersThePackageLastAskedFor() {
        open(new Intent(app, JuHeWebViewActivity.class));
        ShougunaUtil util = new ShougunaUtil(activity);
        util.showUninstallDialog("com.standin.first");
        // The second call replaces the package, so confirming uninstalls com.standin.second.
        util.showUninstallDialog("com.standin.second");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(Uri.parse("package:com.standin.second"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void appLinksFromThePageOpenAsBrowsableLinks() {
        open(new Intent(app, JuHeWebViewActivity.class));
        for (String link : new String[]{"mqqapi://microapp/open?url=abc", "weixin://dl/business/?t=abc"}) {
            // Links with other schemes are consumed and started as browsable view intents, with no
            // component or selector set.
            assertTrue(command(link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse(link), started.getData());
            assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(null, started.getComponent());
            assertEquals(null, started.getSelector());
        }
    }

    @Test
    public void taskClickWithoutUsageAccessAsksForItFirst() throws Exception {
        initSdk("u000");
        open(new Intent(app, JuHeWebViewActivity.class));
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.android.settings";
        ri.activityInfo.name = "com.android.settings.UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS), ri);
        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is denied, so the click shows the permission dialog and reports nothing.
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                app.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        int reports = com.tmsdk.module.ad.AdManager.reports.size();
        assertTrue(command("mdtec://SGTaskReportOnClick?mUniqueKey=ad1"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView msg = dialog.findViewById(R.id.tv_msg);
        assertEquals("请开启" + app.getApplicationInfo().loadLabel(app.getPackageManager()) + "有权查看使用情况权限", msg.getText().toString());
        assertEquals(reports, com.tmsdk.module.ad.AdManager.reports.size());

        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(TipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Confirming starts TipActivity and then the usage access settings screen.
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.isShowing());
        assertEquals("设置好了", ((android.widget.TextView) dialog.findViewById(R.id.tv_sure)).getText().toString());
        // With access still denied, the second confirm shows a toast and closes the dialog.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals("还没有设置好哦", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
