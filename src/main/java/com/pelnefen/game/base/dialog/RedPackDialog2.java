/*
 * Shows a red-pack dialog whose container is the context itself, a provider's container, or else a
 * new ApiContainer; that container supplies the config, the ad calls and the service
 * notifications. Tapping open disables the button, hides abort and starts the frame animation.
 * Between 500 and 1000 ms later it shows a CustomVideoCoinDialog built from the request and
 * dismisses itself. Abort and back both end in reportRedPackClose followed by exitDialog; when an
 * interstitial is preloaded, abort shows it first and finishes in onApiSuccess or onApiFailed.
 * With feed ads enabled, attaching requests a feed ad for extraContainer, and detaching releases
 * it along with the ApiContainer.
 */
package com.pelnefen.game.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.api.adext.FeedAd;
import com.vallavan.lib.leto.api.adext.FeedAdView;
import com.vallavan.lib.leto.api.mgc.RedPackRequest;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.dialog.CustomVideoCoinDialog;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.ad.AdPreloader;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Red-pack dialog. Opening it plays an animation, then after a random delay shows a
 * CustomVideoCoinDialog and closes itself. Aborting may first show an interstitial ad. When
 * AdPreloader.getInstance(context).isFeedAdEnabled() is true, a feed ad slot sits below the dialog.
 */
public class RedPackDialog2 extends Dialog implements ApiContainer.IApiResultListener{
    /**
     * Supplies coin, video ratio, scene, mode, ids and listener to both showCoinDialog and
     * reportRedPackClose.
     */
    private RedPackRequest request;
    /**
     * Used by showCoinDialog for its context and by reportRedPackClose to notify subscribers.
     */
    private ILetoContainer container;
    private AppConfig appConfig;
    /**
     * Delivers its ad results back through this dialog's onApiSuccess and onApiFailed; it is set
     * to null in onDetachedFromWindow.
     */
    private ApiContainer apiContainer;
    private View rootView;
    private View titleContainer;
    private TextView titleText;
    private ImageView iconView;
    private TextView msgText;
    private TextView openButton;
    private ImageView claimView;
    private TextView bottomMsgText;
    private FrameLayout buttonContainer;
    private ImageView openAnimView;
    private TextView abortButton;
    /**
     * Taken from openAnimView's background, so the layout must give that view an AnimationDrawable
     * or the constructor's cast throws.
     */
    private AnimationDrawable openAnimation;
    private ImageView handView;
    private View resultContainer;
    private FrameLayout extraContainer;
    private View dialogContainer;
    private View middleSep;
    private String loadingText;
    private String failText;
    /**
     * Set by a successful LOAD_FEED_AD call and destroyed and cleared on detach.
     */
    private FeedAd feedAd;

    public RedPackDialog2(Context context, RedPackRequest request) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        this.request = request;
        // The context is checked first, then a provider of a container.
        if (context instanceof ILetoContainer) {
            this.container = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            this.container = ((ILetoContainerProvider) context).getLetoContainer();
        }
        if (container != null) {
            this.appConfig = container.getAppConfig();
            apiContainer = new ApiContainer(container.getLetoContext(), appConfig, container.getAdContainer());
        } else {
            appConfig = new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context));
            apiContainer = new ApiContainer(context);
            container = apiContainer;
        }
        // Layout, views and strings are resolved by resource name through MResource.
        rootView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_red_pack_dialog"), null);
        titleContainer = rootView.findViewById(MResource.getIdByName(context, "R.id.title_container"));
        titleText = rootView.findViewById(MResource.getIdByName(context, "R.id.title"));
        iconView = rootView.findViewById(MResource.getIdByName(context, "R.id.icon"));
        msgText = rootView.findViewById(MResource.getIdByName(context, "R.id.msg"));
        openButton = rootView.findViewById(MResource.getIdByName(context, "R.id.open"));
        claimView = rootView.findViewById(MResource.getIdByName(context, "R.id.claim"));
        bottomMsgText = rootView.findViewById(MResource.getIdByName(context, "R.id.bottom_msg"));
        buttonContainer = rootView.findViewById(MResource.getIdByName(context, "R.id.button_container"));
        openAnimView = rootView.findViewById(MResource.getIdByName(context, "R.id.open_anim"));
        abortButton = rootView.findViewById(MResource.getIdByName(context, "R.id.abort"));
        openAnimation = (AnimationDrawable) openAnimView.getBackground();
        handView = rootView.findViewById(MResource.getIdByName(context, "R.id.hand"));
        resultContainer = rootView.findViewById(MResource.getIdByName(context, "R.id.result_container"));
        extraContainer = rootView.findViewById(MResource.getIdByName(context, "R.id.extra_container"));
        dialogContainer = rootView.findViewById(MResource.getIdByName(context, "R.id.dialog_container"));
        middleSep = rootView.findViewById(MResource.getIdByName(context, "R.id.middle_sep"));
        loadingText = context.getString(MResource.getIdByName(context, "R.string.loading"));
        failText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed"));
        if (AdPreloader.getInstance(context).isFeedAdEnabled()) {
            middleSep.setVisibility(View.VISIBLE);
            extraContainer.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Orientation is judged once, at construction, from the current display size.
            boolean isLandscape = metrics.widthPixels > metrics.heightPixels;
            if (isLandscape) {
                // Dialog body and ad slot are both widened to the feed ad width plus 6 dp; if
                // dip2px turns 6 dp into 18 px, a 900 px ad gives both 918 px.
                Point p = AdPreloader.getInstance(context).getFeedAdSize();
                int diff = DensityUtil.dip2px(context, 6);
                ViewGroup.LayoutParams lp = dialogContainer.getLayoutParams();
                lp.width = p.x + diff;
                dialogContainer.setLayoutParams(lp);
                lp = extraContainer.getLayoutParams();
                lp.width = p.x + diff;
                extraContainer.setLayoutParams(lp);
            }
        } else {
            middleSep.setVisibility(View.GONE);
            extraContainer.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE, so these views keep their space in the layout.
        handView.setVisibility(View.INVISIBLE);
        resultContainer.setVisibility(View.INVISIBLE);
        claimView.setVisibility(View.INVISIBLE);
        bottomMsgText.setText("可提现");
        // With no icon URL the icon is dropped, a larger generic title is used, and the title is
        // pushed down 33 dp to fill the gap.
        if (appConfig == null || TextUtils.isEmpty(appConfig.getIconUrl())) {
            iconView.setVisibility(View.GONE);
            titleText.setText("恭喜您!");
            titleText.setTextSize(30);
            msgText.setText("获得一个现金红包");
            ((ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams()).topMargin = DensityUtil.dip2px(context, 33);
        } else {
            loadIcon(appConfig.getIconUrl());
            titleText.setText(appConfig.getGameName());
        }
        openButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Disabling open blocks repeat taps and also marks the dialog as opened for
                // onBackPressed.
                openButton.setEnabled(false);
                abortButton.setVisibility(View.INVISIBLE);
                startOpenAnimation();
                // Delay is random*500+500, so it falls in [500, 1000) ms; e.g. random 0.3 gives
                // 650 ms. The coin dialog is shown before this one is dismissed.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCoinDialog();
                        dismiss();
                    }
                }, (int)(Math.random() * 500 + 500));
                return true;
            }
        });
        abortButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // The interstitial reports back to this dialog, and the content is hidden while it
                // plays; the close report waits for the ad result callbacks.
                if (AdPreloader.isInterstitialPreloaded()) {
                    apiContainer.presentInterstitialAd(RedPackDialog2.this, true);
                    rootView.setVisibility(View.INVISIBLE);
                } else {
                    // Without a preloaded interstitial, the abort is reported and the dialog exits
                    // at once.
                    reportRedPackClose(false, true, 0);
                    exitDialog();
                }
                return true;
            }
        });
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is set to the full device width.
        layoutParams.width = DeviceInfo.getWidth(context);
    }

    /**
     * Logs the enter event with the benefit type of the request's scene, then, if feed ads are
     * enabled, asks for a feed ad with id -1; the result arrives in onApiSuccess or onApiFailed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (container == null) {
            reportRedPackClose(false, false, 0);
            exitDialog();
        } else {
            GameStatisticManager.statisticBenefitLog(getContext(), appConfig.getAppId(), StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0, CoinDialogScene.getBenefitTypeByScene(request.scene), 0);
            if (AdPreloader.getInstance(getContext()).isFeedAdEnabled()) {
                apiContainer.loadFeedAd(this, -1);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The feed ad is released through the container and then on its own; the ApiContainer is
        // destroyed last and nulled, which is why both steps check for null.
        if (feedAd != null && apiContainer != null) {
            apiContainer.destroyFeedAd(this, feedAd.getAdId());
            feedAd.destroy();
            feedAd = null;
        }
        if (apiContainer != null) {
            apiContainer.destroy();
            apiContainer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back aborts as abort does when no interstitial is ready, so the listener hears it. Once
        // open is tapped, the coin dialog that follows tells the listener instead.
        if (openButton.isEnabled()) {
            reportRedPackClose(false, true, 0);
            exitDialog();
        }
    }

    /**
     * The listener, if any, gets onExit(false, 0) before the dialog is dismissed.
     */
    private void exitDialog() {
        if (request.listener != null) {
            request.listener.onExit(false, 0);
        }
        dismiss();
    }

    private void showCoinDialog() {
        // The coin dialog is built on the container's context. The scene picks the extra value:
        // PASS_LEVEL uses the pass id and GAME_UPGRADE the level list id as order id, SCENE_EVENT
        // passes credit, and other scenes add nothing. The first two need passGift or levelReward
        // to be set.
        CustomVideoCoinDialog dialog = new CustomVideoCoinDialog(container.getLetoContext(), null, request.coin, request.videoRatio, request.scene, request.listener);
        switch (request.scene) {
            case PASS_LEVEL:
                dialog.setCoinOrderId(request.passGift.getPass_id());
                break;
            case GAME_UPGRADE:
                dialog.setCoinOrderId(request.levelReward.level_list_id);
                break;
            case SCENE_EVENT:
                dialog.setCredit(request.credit);
                break;
        }
        dialog.show();
    }

    /**
     * For an abort, logs the ABORT event with a level taken from the mode: the pass id for
     * PASS_REMOTE, the level list id for UPGRADE_REMOTE, otherwise 0. Then, if redPackId >= 0, it
     * sends onAppRedPackClose; e.g. redPackId 3 gives
     * {"success":false,"abort":true,"add_coin":0,"redPackId":3}. A negative id sends nothing.
     */
    private void reportRedPackClose(boolean success, boolean abort, int addCoin) {
        if (abort) {
            int level = 0;
            switch (request.mode) {
                case PASS_REMOTE:
                    level = request.passGift.getPass_id();
                    break;
                case UPGRADE_REMOTE:
                    level = request.levelReward.level_list_id;
                    break;
            }
            GameStatisticManager.statisticBenefitLog(getContext(), appConfig.getAppId(), StatisticEvent.LETO_BENEFITS_ABORT.ordinal(), request.coin, 0, request.videoRatio, CoinDialogScene.getScene(request.scene, true), CoinDialogScene.getBenefitTypeByScene(request.scene), level);
        }
        if (container != null && request.redPackId >= 0) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("success", success);
                jo.put("abort", abort);
                jo.put("add_coin", addCoin);
                jo.put("redPackId", request.redPackId);
                container.notifyServiceSubscribeHandler("onAppRedPackClose", jo.toString(), 0);
            } catch (JSONException e) {
            }
        }
    }

    public void loadIcon(String imageUrl) {
        // Skipped when the URL is empty; otherwise the icon is shown and loaded with a corner
        // radius of 10.
        if (iconView != null && !TextUtils.isEmpty(imageUrl)) {
            iconView.setVisibility(View.VISIBLE);
            GlideUtil.loadRoundedCorner(getContext(), imageUrl, iconView, 10);
        }
    }

    private void startOpenAnimation() {
        // Starting only when not running keeps a repeat call from restarting the frames.
        if (openAnimation != null && !openAnimation.isRunning()) {
            openAnimation.start();
        }
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName apiName, Object data) {
        // Once the interstitial finishes, the hidden dialog closes as an abort.
        if (apiName == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            reportRedPackClose(false, true, 0);
            exitDialog();
        } else if (apiName == ApiContainer.ApiName.LOAD_FEED_AD) {
            // The data is the loaded ad's int id. Its view goes through removeFromSuperview before
            // it is added full width and wrap height.
            int adId = (int) data;
            feedAd = apiContainer.getFeedAd(adId);
            if (feedAd != null) {
                FeedAdView adView = feedAd.getView();
                if (adView != null) {
                    adView.removeFromSuperview();
                    extraContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName apiName, boolean cancelled) {
        // A failed or cancelled interstitial still closes the hidden dialog as an abort.
        if (apiName == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            reportRedPackClose(false, true, 0);
            exitDialog();
        } else if (apiName == ApiContainer.ApiName.LOAD_FEED_AD) {
            // If the feed ad fails, the separator and the slot collapse so no empty space is left.
            middleSep.setVisibility(View.GONE);
            extraContainer.setVisibility(View.GONE);
        }
    }
}
