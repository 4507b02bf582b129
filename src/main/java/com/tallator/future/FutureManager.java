/*
 * Routes banner, interstitial and reward video requests to one ad network wrapper, chosen by the
 * shared static type field (default CSJ). type is read on every call, so changing it redirects
 * later requests. Banners fall back to CSJ for unmatched types, interstitials always use CSJ, and
 * reward videos do nothing for unmatched types.
 */
package com.tallator.future;

import android.util.Log;

import com.tallator.future.CSJSDK.CSJBannerExpress;
import com.tallator.future.CSJSDK.CSJInteractionExpress;
import com.tallator.future.GDTSDK.GDTBanner;
import com.tallator.future.GDTSDK.GDTRewardVideo;
import com.tallator.future.JooMobSDK.JooMobBanner;
import com.tallator.future.JooMobSDK.JooMobRewardVideo;
import com.tallator.future.MiDongSDK.MiDongRewardVideo;

public class FutureManager {
    public static int TYPE_CSJ = 1;
    public static int TYPE_GDT = 2;
    public static int TYPE_JOOMOB = 3;
    public static int TYPE_MIDONG = 4;
    /**
     * Because hideBanner dispatches on the current value, a banner shown under one type should be
     * hidden before type changes, or the wrong network's hide is called.
     */
    public static int type = TYPE_CSJ;


    /**
     * t1 goes to every network; t2 and t3 are used only by CSJ. Example: type 4 (MiDong) has no
     * banner branch, so it reaches the CSJ fallback.
     */
    public static void showBanner(String t1,String t2,String t3){
        if(type == TYPE_CSJ){
            CSJBannerExpress.getInstance().loadExpressAd(t1,t2,t3);
            return;
        }else
        if(type == TYPE_GDT) {
            GDTBanner.Instance.load(t1);
            return;
        }else
        if(type == TYPE_JOOMOB) {
            JooMobBanner.Instance.load(t1);
            return;
        }else{
            CSJBannerExpress.getInstance().loadExpressAd(t1,t2,t3);
        }

    }

    public static void hideBanner(){
        if(type == TYPE_CSJ){
            CSJBannerExpress.getInstance().hide();
            return;
        }else
        if(type == TYPE_GDT) {
            GDTBanner.Instance.hide();
            return;
        }else
        if(type == TYPE_JOOMOB) {
            JooMobBanner.Instance.hide();
            return;
        }else{
            CSJBannerExpress.getInstance().hide();
        }

    }

    /**
     * Both branches are identical, so type has no effect here.
     */
    public static void showInteraction(String t1,String t2,String t3){
        if(type == TYPE_CSJ){
            CSJInteractionExpress.getInstance().loadInteractionExpressAd(t1,t2,t3);
            return;
        }else{
            CSJInteractionExpress.getInstance().loadInteractionExpressAd(t1,t2,t3);
        }

    }

    /**
     * For the CSJ type nothing loads; it logs an error asking for the CSJ Unity interface instead.
     */
    public static void showRewardVideo(String t1){
        Log.i("Unity","type:" + type + " codeId:" + t1);
        if(type == TYPE_CSJ){
            Log.e("Unity","请调用CSJ Unity 接口");
           return;
        }else
        if(type == TYPE_GDT) {
            GDTRewardVideo.Instance.load(t1);
            return;
        } else
        if(type == TYPE_JOOMOB) {
            JooMobRewardVideo.Instance.load(t1);
            return;
        } else
        if(type == TYPE_MIDONG) {
            MiDongRewardVideo.Instance.load(t1);
            return;
        }

    }
}
