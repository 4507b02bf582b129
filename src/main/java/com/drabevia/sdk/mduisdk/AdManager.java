/*
 * Registers the app with the platform. init saves the channel values and app name, posts them to
 * the init endpoint, and on success copies every field of the answer's data object into the same
 * preferences file. getValue reads any saved value back as a string. The host's reward listener is
 * reached only through the balance-transfer listener this class hands out.
 */
package com.drabevia.sdk.mduisdk;

import android.content.Context;
import android.util.Log;

import com.drabevia.sdk.mduisdk.utils.HttpUtil;
import com.drabevia.sdk.mduisdk.utils.SpUtil;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

// 幂动SDK入口：保存渠道信息(app id, cuid, key, channel)，向平台登记后保存平台下发的配置
// (token、账号、任务页地址、任务提交时机与时长)，并持有奖励回调
public class AdManager {
    public static final String INIT_PATH = "/api/sdk/init";
    public static boolean isTestEnv = false;
    public static String sdkVersion = "1.0.0";
    private static AdManager instance;
    private Context context;
    private RewardListener iRewardSuccessListener;

    public interface RewardListener {
        void onRewardSuccess(boolean success);
    }

    public interface ITransferBalanceListener {
        void onTransferBalance(String cuid, double points);
    }

    /**
     * One shared instance, and each call sets the context that init, saveConfig and getValue use.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held alive.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void init(Context context, String appId, String cuid, String appKey, String channel) {
        Log.i("AdManager", "init appId:" + appId + " cuid:" + cuid + " channel:" + channel);
        // Null arguments are saved as empty strings, so the values encoded below are never null.
        SpUtil.put(this.context, AdKeys.SP_NAME, AdKeys.CID, appId == null ? "" : appId);
        SpUtil.put(this.context, AdKeys.SP_NAME, AdKeys.CUID, cuid == null ? "" : cuid);
        SpUtil.put(this.context, AdKeys.SP_NAME, AdKeys.APP_KEY, appKey == null ? "" : appKey);
        SpUtil.put(this.context, AdKeys.SP_NAME, AdKeys.CHANNEL, channel == null ? "" : channel);
        SpUtil.put(this.context, AdKeys.SP_NAME, "app_name", String.valueOf(this.context.getApplicationInfo().loadLabel(this.context.getPackageManager())));
        // Values are read back from preferences and URL-encoded. The one-argument
        // URLEncoder.encode uses the platform default charset.
        String pars = "cid=" + URLEncoder.encode(getValue(AdKeys.CID)) + "&cuid=" + URLEncoder.encode(getValue(AdKeys.CUID))
                + "&key=" + URLEncoder.encode(getValue(AdKeys.APP_KEY)) + "&channel=" + URLEncoder.encode(getValue(AdKeys.CHANNEL))
                + "&sdkversion=" + sdkVersion;
        // Failures are only logged, so config saved by an earlier init stays in place.
        HttpUtil.request(HttpUtil.host() + INIT_PATH, pars, new ResponseCallback() {
            @Override
            public void onFailure() {
                Log.e("AdManager", "init failed");
            }

            @Override
            public void onFailure(String msg) {
                Log.e("AdManager", "init failed:" + msg);
            }

            @Override
            public void onSuccess(String response) {
                saveConfig(response);
            }
        });
    }

    private void saveConfig(String response) {
        try {
            // Expects a json object with a data object. Anything else is logged and nothing is
            // saved.
            JSONObject data = new JSONObject(response).getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key is saved under its own name, so a server field such as cid overwrites
                // the value saved above.
                SpUtil.put(context, AdKeys.SP_NAME, key, data.get(key));
            }
            Log.i("AdManager", "config:" + data);
        } catch (Exception e) {
            Log.e("AdManager", "bad config:" + e);
        }
    }

    public String getValue(String key) {
        return SpUtil.getString(context, AdKeys.SP_NAME, key, "");
    }

    public void setiRewardSuccessListener(RewardListener listener) {
        iRewardSuccessListener = listener;
    }

    // SDK直接确认余额转移，交给奖励回调去调用余额转移接口
    public ITransferBalanceListener getiTransferBalanceListener() {
        // Returns a new listener on each call. It ignores cuid and points, and reports success to
        // whatever reward listener is set when it fires.
        return new ITransferBalanceListener() {
            @Override
            public void onTransferBalance(String cuid, double points) {
                if (iRewardSuccessListener != null) {
                    iRewardSuccessListener.onRewardSuccess(true);
                }
            }
        };
    }
}
