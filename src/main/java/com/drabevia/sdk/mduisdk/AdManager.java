package com.drabevia.sdk.mduisdk;

import android.content.Context;
import android.util.Log;

import com.drabevia.sdk.mduisdk.utils.SpUtil;

// 幂动SDK入口：保存渠道信息(app id, cuid, key, channel)，并持有奖励和余额转移的回调
public class AdManager {
    public static boolean isTestEnv = false;
    public static String sdkVersion = "1.0.0";
    private static AdManager instance;
    private Context context;
    private RewardListener iRewardSuccessListener;
    private ITransferBalanceListener iTransferBalanceListener;

    public interface RewardListener {
        void onRewardSuccess(boolean success);
    }

    public interface ITransferBalanceListener {
        void onTransferBalance(String cuid, double points);
    }

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void init(Context context, String appId, String cuid, String appKey, String channel) {
        Log.i("AdManager", "init appId:" + appId + " cuid:" + cuid + " channel:" + channel);
        SpUtil.put(this.context, Constants.SP_NAME, Constants.CID, appId == null ? "" : appId);
        SpUtil.put(this.context, Constants.SP_NAME, Constants.CUID, cuid == null ? "" : cuid);
        SpUtil.put(this.context, Constants.SP_NAME, Constants.APP_KEY, appKey == null ? "" : appKey);
        SpUtil.put(this.context, Constants.SP_NAME, Constants.CHANNEL, channel == null ? "" : channel);
    }

    public String getValue(String key) {
        return SpUtil.getString(context, Constants.SP_NAME, key, "");
    }

    public void setiRewardSuccessListener(RewardListener listener) {
        iRewardSuccessListener = listener;
    }

    public void setiTransferBalanceListener(ITransferBalanceListener listener) {
        iTransferBalanceListener = listener;
    }

    // 宿主没有设置余额转移回调时，SDK直接确认转移，交给奖励回调去调用余额转移接口
    public ITransferBalanceListener getiTransferBalanceListener() {
        if (iTransferBalanceListener != null) {
            return iTransferBalanceListener;
        }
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
