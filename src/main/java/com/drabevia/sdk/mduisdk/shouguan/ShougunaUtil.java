/*
 * Wraps the coin-task ad flow: it points the shared SgConstant endpoints at the test or live
 * server, matches ad entities to coin tasks, and sends task lists, submissions, order completions,
 * monitor events and error codes as signed requests. Each request method reads the channel id,
 * cuid and IMEI, joins them with its own fields into one query string, signs that string, and
 * sends only the signature plus sdkversion through HttpUtil. submitTask is the one step that calls
 * CoinManager itself; its result is stored both on the ad bean and in
 * JuHeWebViewActivity.errorCode before the server is told. The rest builds the task-page URL and
 * shows the usage-access and uninstall prompts on the held Activity.
 */
package com.drabevia.sdk.mduisdk.shouguan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.drabevia.sdk.mduisdk.AdKeys;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.ConfirmDialog;
import com.drabevia.sdk.mduisdk.JuHeWebViewActivity;
import com.drabevia.sdk.mduisdk.PromptDialog;
import com.drabevia.sdk.mduisdk.ResponseCallback;
import com.drabevia.sdk.mduisdk.TipActivity;
import com.drabevia.sdk.mduisdk.utils.AppUtil;
import com.drabevia.sdk.mduisdk.utils.DeviceUtil;
import com.drabevia.sdk.mduisdk.utils.HttpUtil;
import com.drabevia.sdk.mduisdk.utils.LogUtil;
import com.drabevia.sdk.mduisdk.utils.SignUtil;
import com.drabevia.sdk.mduisdk.utils.SpUtil;
import com.drabevia.sdk.mduisdk.utils.ToastUtil2;
import com.drabevia.sdk.mduisdk.shouguan.bean.ShouGuanAdBean;
import com.drabevia.sdk.mduisdk.shouguan.bean.ShouGunaTasks;
import com.drabevia.sdk.mduisdk.shouguan.bean.TaskBean;
import com.tmsdk.module.ad.AdConfig;
import com.tmsdk.module.ad.StyleAdEntity;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTask;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.SubmitResultItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one Activity, used as the Context for preferences, device data, dialogs and startActivity,
 * so an instance must not outlive that Activity.
 */
public class ShougunaUtil {

    /**
     * The log tag is shared with JuHeWebViewActivity, so logs from both classes show up under one
     * tag.
     */
    public static final String TAG = "JuHeWebViewActivity";
    /**
     * Static host override read by getUrl; while it is empty, getUrl keeps the stored task URL as
     * it is.
     */
    public static String taskHost = "";

    private Activity mActivity;

    /**
     * Every construction rewrites the static SgConstant URLs, so the most recently built instance
     * decides the environment for all instances; build one before calling any request method.
     */
    public ShougunaUtil(Activity mActivity) {
        this.mActivity = mActivity;
        if (AdManager.isTestEnv) {

            SgConstant.USER_TASK_URL = "https://testad.adplatform.example/api/sgtask/usertask";
            SgConstant.MONITOR_URL = "https://testad.adplatform.example/api/sgtask/monitor";
            SgConstant.SUBMIT_TASK_URL = "https://testad.adplatform.example/api/sgtask/submitbatchtask";
            SgConstant.ORDER_OK_URL = "https://testad.adplatform.example/api/sgtask/orderok";
        } else {

            SgConstant.USER_TASK_URL = "https://ad.adplatform.example/api/sgtask/usertask";
            SgConstant.MONITOR_URL = "https://ad.adplatform.example/api/sgtask/monitor";
            SgConstant.SUBMIT_TASK_URL = "https://ad.adplatform.example/api/sgtask/submitbatchtask";
            SgConstant.ORDER_OK_URL = "https://ad.adplatform.example/api/sgtask/orderok";
        }
    }

    /**
     * Linear scan that returns the first bean whose unique key equals id, or null when none does;
     * every bean must have a non-null key, or equals throws.
     */
    public ShouGuanAdBean getShouGuanAdEntityById(List<ShouGuanAdBean> shouGuanAdBeans, String id) {
        ShouGuanAdBean entity;
        int len = shouGuanAdBeans.size();
        for (int i = 0; i < len; i++) {
            entity = shouGuanAdBeans.get(i);
            if (entity.getmUniqueKey().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Prefers an entity the SDK already supplied; only when none matches id does it build one from
     * the stored ShouGuanAdBean with the same key.
     */
    public StyleAdEntity getAdEntityById(List<StyleAdEntity> contentAdEntities, List<ShouGuanAdBean> shouGuanAdBeans, String id) {
        StyleAdEntity entity;
        int len = contentAdEntities.size();
        for (int i = 0; i < len; i++) {
            entity = contentAdEntities.get(i);
            if (entity.mUniqueKey.equals(id)) {
                return entity;
            }
        }
        // Null is returned only when id is in neither list.
        LogUtil.d(TAG, "构建new 一个 StyleAdEntity");
        entity = new StyleAdEntity();
        ShouGuanAdBean shouGuanAdBean = getShouGuanAdEntityById(shouGuanAdBeans, id);
        if (shouGuanAdBean == null) {
            return null;
        }
        // A built entity is always given the TITLE_AD style and APP type, whatever the bean held.
        entity.mAdStyle = StyleAdEntity.AD_STYLE.TITLE_AD;
        entity.mUniqueKey = id;
        entity.mAdType = StyleAdEntity.AD_TYPE.APP;
        entity.mStyleId = shouGuanAdBean.getMStyleId();
        entity.mBtnText = shouGuanAdBean.getMBtnText();
        entity.mDownloadUrl = shouGuanAdBean.getMDownloadUrl();
        entity.mIconUrl = shouGuanAdBean.getMIconUrl();
        entity.mJumpUrl = shouGuanAdBean.getMJumpUrl();
        entity.mMainTitle = shouGuanAdBean.getMMainTitle();
        entity.mPkgName = shouGuanAdBean.getMPkgName();
        Log.e(TAG, "mPkgName:" + shouGuanAdBean.getMPkgName());
        entity.mSubTitle = shouGuanAdBean.getMSubTitle();
        entity.mVideoUrl = shouGuanAdBean.getMVideoUrl();
        return entity;
    }

    /**
     * Builds the account identity for CoinManager calls; the account id comes from preferences and
     * becomes "0" when none is saved, since the default is 0.
     */
    public CoinRequestInfo getCoinInfo() {
        CoinRequestInfo coinRequestInfo = new CoinRequestInfo();
        coinRequestInfo.accountId = "" + SpUtil.get(mActivity, AdKeys.SP_NAME, AdKeys.ACCOUNT_ID, 0);

        coinRequestInfo.loginKey = "YOUR_LOGIN_KEY";
        coinRequestInfo.versionCode = 1;
        coinRequestInfo.productId = 8002;
        // The test environment swaps only the login key; the product id is the same in both
        // branches.
        if (AdManager.isTestEnv) {
            coinRequestInfo.loginKey = "YOUR_TEST_LOGIN_KEY";
            coinRequestInfo.productId = 8002;
        }
        return coinRequestInfo;
    }

    /**
     * 获取用户任务
     */
    public void sendUserTask(ArrayList<CoinTaskType> coinTaskTypes, HashMap<AdConfig, List<StyleAdEntity>> contentAdEntityHashMap,
                             List<StyleAdEntity> adEntities, ResponseCallback responseCallback) {
        // Read again on every call, so later changes to CID or CUID in AdManager show up in the
        // next request.
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);
        ShouGunaTasks shouGunaTasks = new ShouGunaTasks();
        List<TaskBean> tasks = new ArrayList<>();
        // adEntities is an output list owned by the caller: it is emptied and refilled with every
        // ad entity matched below, so it is safe to pass the same list on each refresh.
        adEntities.clear();
        for (CoinTaskType coinTaskType : coinTaskTypes) {
            TaskBean taskBean = new TaskBean();
            taskBean.setTask_type(coinTaskType.task_type);
            // Task type 103 is paired with COIN_DOWNLOAD_APP_AD configs and 104 with
            // COIN_VIDEO_EXIT; if several configs match one type, the last one the HashMap yields
            // wins, and its order is not defined.
            for (AdConfig adConfig : contentAdEntityHashMap.keySet()) {
                if (adConfig.getBusiness() == AdConfig.BUSINESS.COIN_DOWNLOAD_APP_AD && coinTaskType.task_type == 103 || adConfig.getBusiness() == AdConfig.BUSINESS.COIN_VIDEO_EXIT && coinTaskType.task_type == 104) {
                    taskBean.setAdEntitys(contentAdEntityHashMap.get(adConfig));
                    taskBean.setCoinTasks(coinTaskType.coinTasks);
                }
            }
            // A task type with no matching config is still sent, but with a null ad list and no
            // coin tasks, and it adds nothing to adEntities.
            if (taskBean.getAdEntitys() != null) {
                adEntities.addAll(taskBean.getAdEntitys());
            }
            tasks.add(taskBean);
        }
        shouGunaTasks.setTasks(tasks);

        // Field values are joined raw, with no URL encoding, so a value holding '&' or '=' changes
        // how the string reads; the JSON task list is included whole.
        String pars = "cid=" + channelId +
                "&imei=" + imei +
                "&cuid=" + cuid +
                "&tasks=" + new Gson().toJson(shouGunaTasks.getTasks());
        // The body carries only the URL-encoded output of SignUtil.sign over the field string, so
        // the fields reach the server only inside that output; the one-argument URLEncoder.encode
        // uses the platform default charset.
        String signText = SignUtil.sign(pars);
        pars = "sign=" + URLEncoder.encode(signText);

        // sdkversion is added after signing, so it is outside the signed text.
        pars += "&sdkversion=" + AdManager.sdkVersion;
        LogUtil.d(TAG, "sendUserTask params:" + pars);
        // The caller's callback gets the raw response of the user-task request.
        HttpUtil.request(SgConstant.USER_TASK_URL, pars, responseCallback);
    }

    /**
     * 上报信日志统计
     */
    public void sendMonitor(String reportType, StyleAdEntity adEntity, int taskType, String adAppReportResult, String orderId) {
        // Fire-and-forget event report: the result is only logged, and nothing comes back to the
        // caller.
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);

        // The entity is sent as Gson JSON of all its fields, and video is always 1; a null orderId
        // or result becomes the text "null".
        String pars = "cid=" + channelId +
                "&imei=" + imei +
                "&cuid=" + cuid +
                "&reportType=" + reportType +
                "&AdEntity=" + new Gson().toJson(adEntity) +
                "&taskType=" + taskType +
                "&AdAppReportResult=" + adAppReportResult +
                "&order_id=" + orderId +
                "&video=1";
        String signText = SignUtil.sign(pars);
        pars = "sign=" + URLEncoder.encode(signText);
        pars += "&sdkversion=" + AdManager.sdkVersion;
        // This callback only logs, so a failed monitor report is neither retried nor surfaced.
        HttpUtil.request(SgConstant.MONITOR_URL, pars, new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d(TAG, "sendMonitor onFailure ");
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.d(TAG, "sendMonitor onFailure response:" + errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.d(TAG, "sendMonitor onSuccess response:" + response);
            }
        });
    }

    /**
     * 上报信日志统计
     */
    public void sendMonitor(String reportType, StyleAdEntity adEntity, int taskType, String adAppReportResult, String fromClose, String toNewPage, String orderId) {
        // Same report as the five-argument overload with fromClose and toNewPage added at the end
        // of the signed text.
        LogUtil.d(TAG, "reportType:" + reportType + "   fromClose:" + fromClose + "   toNewPage:" + toNewPage);
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);

        String pars = "cid=" + channelId +
                "&imei=" + imei +
                "&cuid=" + cuid +
                "&reportType=" + reportType +
                "&AdEntity=" + new Gson().toJson(adEntity) +
                "&taskType=" + taskType +
                "&AdAppReportResult=" + adAppReportResult +
                "&order_id=" + orderId +
                "&video=1" +
                "&fromClose=" + fromClose +
                "&toNewPage=" + toNewPage;
        String signText = SignUtil.sign(pars);
        pars = "sign=" + URLEncoder.encode(signText);
        pars += "&sdkversion=" + AdManager.sdkVersion;
        HttpUtil.request(SgConstant.MONITOR_URL, pars, new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d(TAG, "sendMonitor onFailure ");
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.d(TAG, "sendMonitor onFailure response:" + errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.d(TAG, "sendMonitor onSuccess response:" + response);
            }
        });
    }


    /**
     * 上报信日志统计
     */
    public void sendMonitor(String reportType, StyleAdEntity adEntity, int taskType, String adAppReportResult, String orderId, int io, int ioReportDelay) {
        // Same report with io and io_report_delay added after video; both are ints, so they always
        // print as plain numbers.
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);

        String pars = "cid=" + channelId +
                "&imei=" + imei +
                "&cuid=" + cuid +
                "&reportType=" + reportType +
                "&AdEntity=" + new Gson().toJson(adEntity) +
                "&taskType=" + taskType +
                "&AdAppReportResult=" + adAppReportResult +
                "&order_id=" + orderId +
                "&video=1" +
                "&io=" + io +
                "&io_report_delay=" + ioReportDelay;
        String signText = SignUtil.sign(pars);
        pars = "sign=" + URLEncoder.encode(signText);
        pars += "&sdkversion=" + AdManager.sdkVersion;
        // This callback only logs, like the other monitor overloads.
        HttpUtil.request(SgConstant.MONITOR_URL, pars, new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d(TAG, "sendMonitor onFailure ");
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.d(TAG, "sendMonitor onFailure response:" + errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.d(TAG, "sendMonitor onSuccess response:" + response);
            }
        });
    }


    /**
     * 提交任务
     */
    public void submitTask(CoinManager coinManager, ArrayList<CoinTaskType> coinTaskTypes, ShouGuanAdBean shouGuanAdBean, int displayTime, int openTime, ResponseCallback responseCallback) {
        // When coinTaskTypes is null or empty, nothing is submitted, sent or stored, and
        // responseCallback is never called.
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);
        CoinRequestInfo coinRequestInfo = getCoinInfo();
        ArrayList<CoinTask> coinTasks = new ArrayList<>();
        // getOrder_id must not be null, since equals is called on it below.
        if (coinTaskTypes != null && coinTaskTypes.size() > 0) {
            // 只在第一个任务类型相同且有任务的分组中查找订单
            for (CoinTaskType coinTaskType : coinTaskTypes) {
                // Only the first group whose type matches the bean and that has tasks is searched;
                // the outer break ends the search after that group even when no order id matched.
                if (coinTaskType.task_type == shouGuanAdBean.getTask_type()) {
                    if (coinTaskType.coinTasks != null && coinTaskType.coinTasks.size() > 0) {
                        for (CoinTask coinTask : coinTaskType.coinTasks) {
                            if (shouGuanAdBean.getOrder_id().equals(coinTask.order_id)) {
                                // At most one CoinTask is submitted: the first one in that group
                                // whose order_id equals the bean's.
                                coinTasks.add(coinTask);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            Gson gson = new Gson();
            ArrayList<SubmitResultItem> submitResultItems = new ArrayList<>();

            // SubmitBatchTask is called even when coinTasks is empty; it fills submitResultItems
            // and returns a status code.
            int errorCode = coinManager.SubmitBatchTask(coinRequestInfo, coinTasks, submitResultItems);
            if (coinTasks.size() > 0) {
                LogUtil.d(TAG, "coinTasks11:" + coinTasks.get(0).toString());
            } else {
                LogUtil.d(TAG, "coinTasks is empty:" + shouGuanAdBean.getOrder_id());
            }

            LogUtil.d(TAG, "shouGuanAdBean:" + gson.toJson(shouGuanAdBean) + "   ret:" + errorCode);
            // The status is reset to 0 first so that a failed attempt never keeps a 1 from an
            // earlier submit.
            shouGuanAdBean.setSubmit_status(0);
            // A nonzero code from the call is reported to the error endpoint and kept as the final
            // code.
            if (errorCode != 0) {
                uploadErrorCode(errorCode, "sgtask.submitbatchtask", shouGuanAdBean.getTask_type() + "", shouGuanAdBean.getOrder_id(), displayTime, shouGuanAdBean.getmUniqueKey(), openTime);
            } else {
                // With code 0 the final code becomes -1 unless the first result item shows 0; for
                // example, code 0 with an empty result list ends as -1 with status 0, while code 0
                // with a first item of 0 ends as 0 with status 1.
                errorCode = -1;
                if (submitResultItems.size() > 0) {
                    SubmitResultItem submitResultItem = submitResultItems.get(0);
                    if (submitResultItem != null && submitResultItem.errorCode == 0) {
                        errorCode = 0;
                        shouGuanAdBean.setSubmit_status(1);
                    }
                }

            }
            LogUtil.d(TAG, "111submitResultItems:" + gson.toJson(submitResultItems) + "   ret:" + errorCode);
            // The final code is stored in a static field of JuHeWebViewActivity, where it stays
            // until the next submit.
            JuHeWebViewActivity.errorCode = errorCode;

            // The server report is sent whatever the outcome, with the request info, the tasks
            // submitted and the raw result items as JSON.
            String pars = "cid=" + channelId +
                    "&imei=" + imei +
                    "&cuid=" + cuid +
                    "&taskType=" + shouGuanAdBean.getTask_type() +
                    "&coinRequestInfo=" +
                    gson.toJson(coinRequestInfo) +
                    "&submitTasks=" +
                    gson.toJson(coinTasks) +
                    "&submitResultItems=" +
                    gson.toJson(submitResultItems) +
                    "&displayTime=" + displayTime +
                    "&mUniqueKey=" + shouGuanAdBean.getmUniqueKey()
                    ;
            String signText = SignUtil.sign(pars);
            pars = "sign=" + URLEncoder.encode(signText);
            // Only this send hands its outcome to responseCallback; the error upload above only
            // logs.
            LogUtil.d(TAG, "submitTask :111111 mDispalyTime:" + displayTime);
            pars += "&sdkversion=" + AdManager.sdkVersion;
            HttpUtil.request(SgConstant.SUBMIT_TASK_URL, pars, responseCallback);
        }
    }

    /**
     * 上报订单完成
     */
    public void sendOrderOk(String orderId, String mUniqueKey, int openTime, ResponseCallback responseCallback) {
        // Sends the order id, unique key and open time so the server can mark the order complete;
        // the account id falls back to "0" as in getCoinInfo.
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);
        String accountId = "" + SpUtil.get(mActivity, AdKeys.SP_NAME, AdKeys.ACCOUNT_ID, 0);

        String pars = "cid=" + channelId +
                "&imei=" + imei +
                "&cuid=" + cuid +
                "&accountId=" + accountId +
                "&order_id=" + orderId +
                "&mUniqueKey=" + mUniqueKey +
                "&openTime=" + openTime
                ;
        // Signed and sent the same way as the other requests, with sdkversion outside the signed
        // text.
        String signText = SignUtil.sign(pars);
        pars = "sign=" + URLEncoder.encode(signText);
        pars += "&sdkversion=" + AdManager.sdkVersion;
        HttpUtil.request(SgConstant.ORDER_OK_URL, pars, responseCallback);
    }

    /**
     * 上传错误码
     */
    public void uploadErrorCode(int errorCode, String type, String taskType, String order_id, int displayTime, String mUniqueKey, int openTime) {
        // Unlike the other requests, this one goes through HttpUtil.report as a key-value map,
        // with no signing step shown here.
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String imei = DeviceUtil.getImei(mActivity);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        map.put("cid", channelId);
        map.put("imei", imei);
        map.put("cuid", cuid);
        map.put("url_activity", "com.drabevia.sdk.mduisdk.shouguan.CpaWebNewActivity");
        map.put("accountId", "" + SpUtil.get(mActivity, AdKeys.SP_NAME, AdKeys.ACCOUNT_ID, 0));
        // Extra fields depend on type: submit errors carry order and task data, gettasks errors
        // carry the same login fields as getCoinInfo, and orderok errors carry the order and open
        // time; any other type sends only the common fields.
        if ("sgtask.submitbatchtask".equals(type)) {
            map.put("order_id", order_id);
            map.put("displayTime", displayTime);
            map.put("mUniqueKey", mUniqueKey);
            map.put("task_type", taskType);
        } else if ("sgtask.gettasks".equals(type)) {
            map.put("loginKey", "YOUR_LOGIN_KEY");
            map.put("versionCode", 1);
            map.put("productId", 8002);
            if (AdManager.isTestEnv) {
                map.put("productId", 8002);
            }
        } else if ("sgtask.orderok".equals(type)) {
            map.put("order_id", order_id);
            map.put("displayTime", displayTime);
            map.put("mUniqueKey", mUniqueKey);
            map.put("openTime", openTime);
        }
        // The code is added last, so it is in the map for every type.
        map.put("ErrorCode", errorCode);
        LogUtil.log(TAG, "map:" + map);
        // Failures only log, so an error report that cannot be sent is lost.
        HttpUtil.report(map, mActivity, new ResponseCallback() {
            @Override
            public void onFailure() {
                LogUtil.d(TAG, "uploadErrorCode onFailure:");
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtil.d(TAG, "uploadErrorCode onFailure:" + errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.log(TAG, "uploadErrorCode onSuccess:" + response);
            }
        });
    }

    /**
     * 获取url
     *
     * @param from 进入类型，为空时不带 enterType
     */
    public String getUrl(String from) {
        StringBuilder stringBuilder = new StringBuilder();
        String channelId = AdManager.getInstance(mActivity).getValue(AdKeys.CID);
        String cuid = AdManager.getInstance(mActivity).getValue(AdKeys.CUID);
        stringBuilder.append("cid=")
                .append(channelId)
                .append("&cuid=")
                .append(cuid)
                .append("&deviceid=")
                .append(DeviceUtil.getImei(mActivity))
                .append("&osversion=")
                .append(Build.VERSION.RELEASE)
                .append("&phonemodel=")
                .append(Build.MODEL.replaceAll(" ", ""))
                .append("&time=")
                .append(System.currentTimeMillis())
        ;
        // The token and task-page URL come from preferences; with neither saved, both are empty.
        String userToken = SpUtil.get(mActivity, AdKeys.SP_NAME, "token", "");
        String url = SpUtil.get(mActivity, AdKeys.SP_NAME, "taskh5_url", "");

        if (!TextUtils.isEmpty(taskHost) && !TextUtils.isEmpty(url)) {
            String[] hs = url.split("\\?");
            url = "https://" + taskHost + "/#/?" + hs[1];
        }
        // The parameters are appended with a leading '&', so they join an existing query; when no
        // URL is stored, the result begins with "&cid=".
        if (TextUtils.isEmpty(from)) {
            url += ("&cid=" + channelId +
                    "&token=" + userToken +
                    "&imei=" + DeviceUtil.getImei(mActivity)
                    + "&sdkversion=" + AdManager.sdkVersion
                    + "&cuid=" + cuid
            );
        } else {
            // A non-empty from adds enterType between token and imei; everything else matches the
            // branch above.
            url += (
                    "&cid=" + channelId +
                            "&token=" + userToken +
                            "&enterType=" + from +
                            "&imei=" + DeviceUtil.getImei(mActivity)
                            + "&sdkversion=" + AdManager.sdkVersion
                            + "&cuid=" + cuid
            );
        }
        return url;
    }

    /**
     * Held in a field so that the delayed runnable and the swapped listener below change the same
     * dialog that was shown.
     */
    private PromptDialog dialog;

    /**
     * 请求权限
     */
    public void requestUsagesPermission() {
        // The prompt appears only on Lollipop and later, on devices that support usage stats and
        // whose permission is not yet granted; otherwise the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppUtil.supportsUsageStats(mActivity)) {
                if (!AppUtil.hasUsagePermission(mActivity)) {
                    String appName = AdManager.getInstance(mActivity).getValue("app_name");
                    String iconUrl = AdManager.getInstance(mActivity).getValue("iconUrl");
                    dialog = new PromptDialog(mActivity, null,
                            "请开启" + appName + "有权查看使用情况权限", new PromptDialog.Listener() {
                        public void onCancel() {

                        }

                        @Override
                        public void onSure() {
                            // Checked again on tap, because the user may have granted access while
                            // the dialog was open.
                            if (AppUtil.supportsUsageStats(mActivity)) {

                                if (!AppUtil.hasUsagePermission(mActivity)) {
                                    // The usage-access settings screen opens first and TipActivity
                                    // is started right after it, so the tip screen is shown above
                                    // settings.
                                    mActivity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                                    Intent intent = new Intent(mActivity, TipActivity.class);
                                    intent.putExtra("name", appName);
                                    mActivity.startActivity(intent);
                                    // new Handler() binds to the calling thread's Looper, so this
                                    // must run on a thread that has one, such as the main thread
                                    // where dialog taps arrive.
                                    Handler delayHandler = new Handler();
                                    delayHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After 1200 ms the same dialog's button is relabelled
                                            // to say setup is done, ready for when the user comes
                                            // back.
                                            dialog.setSureText("设置好了");
                                        }
                                    }, 1200);
                                    // The listener is swapped so that the next tap checks the
                                    // permission instead of opening settings again.
                                    dialog.setListener(new PromptDialog.Listener() {
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onSure() {
                                            // If access is still missing, a toast tells the user;
                                            // the dialog is dismissed in either case.
                                            if (!AppUtil.hasUsagePermission(mActivity)) {
                                                ToastUtil2.show(mActivity, "还没有设置好哦");
                                                dialog.dismiss();

                                            }
                                            dialog.dismiss();


                                        }
                                    });

                                }
                            }

                        }
                    });
                    dialog.show(appName, iconUrl);

                }
            }
        }
    }


    /**
     * Text for the prompt asking the user to uninstall the local app before downloading.
     */
    private String uninstallMsg = "请先卸载本地应用再下载";

    private ConfirmDialog uninstallDialog;
    /**
     * Read by the dialog's sure handler when the button is tapped, not when the dialog is built,
     * so the reused dialog always acts on the latest package.
     */
    private String uninstallPackage;

    /**
     * 显示卸载提示框
     */
    public void showUninstallDialog(String mPackageName) {
        // The package is saved before showing because the dialog is created only once and then
        // reused.
        uninstallPackage = mPackageName;
        // The dialog is built lazily on the first call; later calls only show it again.
        if (uninstallDialog == null) {
            uninstallDialog = new ConfirmDialog(mActivity, null, uninstallMsg, new ConfirmDialog.Listener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSure() {
                    // ACTION_DELETE with a "package:" URI asks the system to uninstall that
                    // package; the user still has to confirm it.
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    Uri packageURI = Uri.parse("package:" + uninstallPackage);
                    intent.setData(packageURI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                }
            });
            uninstallDialog.setSureText("卸载");
            uninstallDialog.setCancelText("取消");
        }
        uninstallDialog.show();
    }
}
