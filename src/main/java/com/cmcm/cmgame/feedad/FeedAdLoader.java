/*
 * Loads self-rendered feed ads for one code id, one at a time, and draws each into a caller's
 * container through an inflated item layout. loadAndShowAd requests an ad and shows it in the
 * stored parent when it arrives. showAd takes the first held ad, fills in the title, description,
 * logo and image, registers the image for clicks, and then preloads the next ad so a later call
 * can show at once. Show and click callbacks are reported and recorded under the caller's report
 * id. dismissAd detaches the view and drops every view reference, so the next showAd inflates the
 * layout again.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.ReportBuilder;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedAdLoader {

    private TTAdNative adNative;
    private AdSlot adSlot;
    private String codeId;
    private String pageTag;
    private String reportId;
    /**
     * Ads loaded but not yet shown; a new load replaces the contents, and showAd removes the ad it
     * shows.
     */
    private List<TTFeedAd> feedAds = new ArrayList<>();
    /**
     * The container last passed to a load or show; dismissAd sets it to null.
     */
    private ViewGroup adParent;
    /**
     * Inflated once and reused across shows until dismissAd clears it; it is moved between parents
     * as needed.
     */
    private View adItemView;
    private FrameLayout adContainer;
    private ViewGroup contentLayout;
    private ImageView imageView, logoView;
    private TextView titleView, descView;

    /**
     * No request is made here; the slot and SDK object are created on the first load.
     */
    public FeedAdLoader(String codeId) {
        this.codeId = codeId;
    }

    public void loadAndShowAd(ViewGroup adParent, String pageTag, String reportId) {
        Log.d("gamesdk_ttFeedAd", "loadAndShowAd mCodeId:" + this.codeId);
        this.adParent = adParent;
        this.pageTag = pageTag;
        this.reportId = reportId;
        // The parent, tag and report id are stored first so that onFeedAdLoad can show into them
        // once loading ends, unless dismissAd has dropped the parent by then.
        loadAd(true);
    }

    public void preloadAd() {
        loadAd(false);
    }

    public void loadAd(final boolean withShow) {
        Log.d("gamesdk_ttFeedAd", "loadAd mCodeId:" + this.codeId);

        // The slot is built once and reused, and each request asks for a single ad.
        if (this.adSlot == null) {
            this.adSlot = new AdSlot.Builder()
                    .setCodeId(this.codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1) //请求广告数量
                    .setUserID("user123") //用户id
                    .build();
        }
        if (this.adNative == null) {
            try {
                this.adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If the SDK could not create adNative, nothing is loaded and no error is reported.
        if (this.adNative == null) {
            return;
        }
        this.adNative.loadFeedAd(this.adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failure is only reported with code 21; there is no retry, and a waiting parent
                // is left as it is.
                Log.d("gamesdk_ttFeedAd", "loadAd onError code: " + code + " message: " + message);
                // 上报信息流广告加载错误
                reportEvent((byte) 21);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ttFeedAds) {
                if (!ttFeedAds.isEmpty()) {
                    for (TTNativeAd nativeAd : ttFeedAds) {
                        Log.d("gamesdk_ttFeedAd", "loadAd onNativeAdLoad imageMode: " + nativeAd.getImageMode() + " title:" + nativeAd.getTitle() + " desc: " + nativeAd.getDescription());
                    }
                    // A successful load replaces any ads still held instead of adding to them.
                    feedAds.clear();
                    feedAds.addAll(ttFeedAds);
                    // Only loads started by loadAndShowAd show at once; a preload just keeps the
                    // ad for the next showAd.
                    if (withShow && adParent != null) {
                        showAd(adParent, pageTag, reportId);
                    }
                }
            }
        });
    }

    public boolean showAd(ViewGroup adParent, String pageTag, String reportId) {
        this.adParent = adParent;
        this.pageTag = pageTag;
        this.reportId = reportId;

        // With no ad held, the container is hidden and a preload starts, so this call shows
        // nothing but a later showAd can.
        if (feedAds.isEmpty()) {
            Log.i("gamesdk_ttFeedAd", "showAd error ad is empty and mCodeId: " + this.codeId);
            this.adParent.setVisibility(View.GONE);
            preloadAd();
            return false;
        }

        // inflateAdView uses adParent's context, which is why the parent is stored above before
        // this runs.
        if (adItemView == null) {
            inflateAdView();
        }
        try {
            // The ad is removed before use, so each ad is shown at most once, even if the
            // rendering below throws.
            TTFeedAd nativeAd = feedAds.get(0);
            feedAds.remove(0);
            // The image is loaded only when the first image has a non-empty URL; otherwise the
            // reused image view keeps whatever it showed before.
            if (nativeAd != null && nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty() && !TextUtils.isEmpty(((TTImage) nativeAd.getImageList().get(0)).getImageUrl())) {
                ImageLoader.loadImage(AppUtils.getContext(), ((TTImage) nativeAd.getImageList().get(0)).getImageUrl(), imageView);
            }
            descView.setText(nativeAd.getDescription());
            titleView.setText(nativeAd.getTitle());
            logoView.setImageBitmap(nativeAd.getAdLogo());
            // Only the image is clickable, and the same list is passed for both plain and creative
            // clicks.
            List<View> clickViewList = new ArrayList<>();
            clickViewList.add(imageView);

            adItemView.setVisibility(View.VISIBLE);
            // Removing it first from the parent that holds it, this one or an earlier one, lets it
            // be added here without a duplicate parent error.
            if (adItemView.getParent() != null) {
                ((ViewGroup) adItemView.getParent()).removeView(adItemView);
            }
            this.adParent.addView(adItemView);
            this.adParent.setVisibility(View.VISIBLE);

            // Interaction is registered on the content layout for this ad only. Its callbacks
            // report and record using the report id, code id and page tag held when they fire.
            nativeAd.registerViewForInteraction(contentLayout, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd nativeAd) {
                    Log.d("gamesdk_ttFeedAd", "onAdClicked and mCodeId: " + codeId);
                    // 上报用户点击元素
                    reportEvent((byte) 2);
                    SpUtils.recordAdAction(FeedAdLoader.this.reportId, 13, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd nativeAd) {
                    Log.d("gamesdk_ttFeedAd", "onAdCreativeClick and mCodeId: " + codeId);
                    // 上报用户点击元素
                    reportEvent((byte) 2);
                    SpUtils.recordAdAction(FeedAdLoader.this.reportId, 13, 2);
                }

                @Override
                public void onAdShow(TTNativeAd nativeAd) {
                    Log.d("gamesdk_ttFeedAd", "onAdShow and mCodeId: " + codeId);
                    // 上报广告展示事件，每显示一次算一次
                    reportEvent((byte) 1);
                    SpUtils.recordAdAction(FeedAdLoader.this.reportId, 13, 1);
                }
            });
            Log.d("gamesdk_ttFeedAd", "showAd and type: " + nativeAd.getInteractionType() + " title: " + nativeAd.getTitle() + " desc: " + nativeAd.getDescription()+ " url: "+(nativeAd.getImageList() == null || nativeAd.getImageList().isEmpty() ? null : ((TTImage) nativeAd.getImageList().get(0)).getImageUrl()));
            // 使用完成后再预加载下次广告
            preloadAd();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the container is hidden and false is returned; the removed ad is not
            // put back.
            this.adParent.setVisibility(View.GONE);
            Log.e("gamesdk_ttFeedAd", "showAd error and mCodeId: " + this.codeId + " message: " + e.getMessage());
            return false;
        }
    }

    private void inflateAdView() {
        // Inflated without a parent so it can be added to whichever container showAd is given.
        this.adItemView = LayoutInflater.from(this.adParent.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        View viewLine = this.adItemView.findViewById(R.id.cmgame_sdk_ad_bottom_line);
        // The item layout's bottom divider line is always hidden here.
        viewLine.setVisibility(View.GONE);
        //需要设置点击和展示监听的View
        this.contentLayout = this.adItemView.findViewById(R.id.cmgame_sdk_content_layout);

        //中间广告内容区
        this.adContainer = this.adItemView.findViewById(R.id.cmgame_sdk_ad_container);
        //自渲染
        View adRenderView = LayoutInflater.from(this.adParent.getContext()).inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null, false);
        //图片素材
        this.imageView = adRenderView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        //logo
        this.logoView = adRenderView.findViewById(R.id.cmgame_sdk_ad_logo);
        //标题
        this.titleView = adRenderView.findViewById(R.id.cmgame_sdk_ad_title);
        //描述
        this.descView = adRenderView.findViewById(R.id.cmgame_sdk_ad_desc);
        // The rendered ad view lives inside adContainer, which dismissAd empties.
        this.adContainer.addView(adRenderView);
    }

    /**
     * 关闭广告，移除广告界面
     */
    public void dismissAd() {
        // Does nothing before the first inflate or after an earlier dismiss; ads already held in
        // feedAds are kept.
        if (adItemView != null) {
            Log.d("gamesdk_ttFeedAd", "dismissAd");
            adItemView.setVisibility(View.GONE);
            adParent.setVisibility(View.GONE);
            adParent.removeView(adItemView);
            adContainer.removeAllViews();

            contentLayout = null;
            adContainer = null;
            imageView = null;
            logoView = null;
            titleView = null;
            descView = null;
            // Setting every view reference to null makes the next showAd inflate fresh views under
            // its own parent.
            adParent = null;
            adItemView = null;
        }
    }

    /**
     * 游戏退出信息流广告 上报用户点击和展示事件
     * @param eventCode byte类型，广告展示或点击操作标
     */
    private void reportEvent(byte eventCode) {
        // Each report carries codeId and the pageTag of the latest load or show; the codes sent
        // are 1 for a display, 2 for a click and 21 for a load failure.
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.report("",this.codeId,"",eventCode,"游戏退出信息流",this.pageTag,"信息流","今日头条");
    }
}
