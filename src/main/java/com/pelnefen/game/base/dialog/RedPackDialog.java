/*
 * Shows a red-pack reward dialog in which the user watches a rewarded video to earn coins, or
 * abandons the offer, sometimes through an interstitial ad first. Button clicks call ApiContainer,
 * and its results come back through onApiSuccess and onApiFailed. After the video, coins are
 * requested from a third-party mintage or from the server. Those callbacks only set the
 * coinGranted and coinFailed flags, which checkRunnable polls every two seconds, up to three
 * checks, before showing the result or closing. Each close path in the code calls reportClose,
 * which logs statistics and notifies the container, and then closeWithResult, which tells the
 * request listener. An optional feed ad is loaded into the extra container when the preloader
 * enables it.
 */
package com.pelnefen.game.base.dialog;

import android.animation.ObjectAnimator;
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

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.ad.MainHandler;
import com.vallavan.lib.leto.api.adext.FeedAd;
import com.vallavan.lib.leto.api.adext.FeedAdView;
import com.vallavan.lib.leto.api.mgc.RedPackRequest;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.MintageRequest;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.ad.AdPreloader;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.event.GetCoinEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPackDialog extends Dialog implements ApiContainer.IApiResultListener {
    private TextView titleText;
    private TextView msgText;
    private TextView openButton;
    private TextView bottomMsgText;
    private TextView resultHintText;
    private TextView resultMoneyText;
    private TextView resultCoinText;
    private TextView abortButton;
    private View contentView;
    private View titleContainer;
    private View resultContainer;
    private View msgContainer;
    private FrameLayout buttonContainer;
    private ImageView openAnim;
    private ImageView iconView;
    private ImageView claimButton;
    private ImageView handView;
    private AnimationDrawable openAnimDrawable;
    private ObjectAnimator animator;
    private FeedAd feedAd;
    private FrameLayout extraContainer;
    private View dialogContainer;
    private View middleSep;

    /**
     * Starts as the offered amount, the base coin times the video multiplier: for example 10 * 3 =
     * 30. After a successful grant it holds the amount actually granted.
     */
    private int coin;
    private ApiContainer apiContainer;
    /**
     * Resolved from the context when possible, otherwise it is the ApiContainer itself. Either way
     * reportClose has a target for its close notification.
     */
    private ILetoContainer container;
    private AppConfig appConfig;
    private RedPackRequest request;
    private String loadingText;
    private String addCoinFailedText;

    /**
     * Guards requestCoins so a dialog sends at most one coin request; it is never cleared.
     */
    private boolean requesting = false;
    /**
     * Set only by onCoinsGranted and onCoinsFailed, each of which clears the other flag.
     * checkRunnable reads them to pick the outcome.
     */
    private boolean coinGranted = false;
    private boolean coinFailed = false;
    private String failMessage = null;

    private boolean videoShown = false;
    /**
     * Extra polls allowed after the first check, so the coin result is checked three times in all,
     * at 2s, 4s and 6s after the video.
     */
    private int retryCount = 2;

    public RedPackDialog(Context context, RedPackRequest request) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        this.request = request;
        this.coin = this.request.coin * this.request.videoRatio;
        // A context that is itself a container is used directly. Otherwise a provider is asked for
        // its container, and if neither applies a standalone ApiContainer is built below.
        if (context instanceof ILetoContainer) {
            container = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            container = ((ILetoContainerProvider) context).getLetoContainer();
        }
        if (container != null) {
            appConfig = container.getAppConfig();
            apiContainer = new ApiContainer(container.getLetoContext(), appConfig, container.getAdContainer());
        } else {
            appConfig = new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context));
            apiContainer = new ApiContainer(context);
            container = apiContainer;
        }

        contentView = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_red_pack_dialog"), null);
        titleContainer = contentView.findViewById(MResource.getIdByName(context, "R.id.title_container"));
        titleText = contentView.findViewById(MResource.getIdByName(context, "R.id.title"));
        msgText = contentView.findViewById(MResource.getIdByName(context, "R.id.msg"));
        openButton = contentView.findViewById(MResource.getIdByName(context, "R.id.open"));
        bottomMsgText = contentView.findViewById(MResource.getIdByName(context, "R.id.bottom_msg"));
        resultHintText = contentView.findViewById(MResource.getIdByName(context, "R.id.result_hint"));
        resultMoneyText = contentView.findViewById(MResource.getIdByName(context, "R.id.result_money"));
        resultCoinText = contentView.findViewById(MResource.getIdByName(context, "R.id.result_coin"));
        resultContainer = contentView.findViewById(MResource.getIdByName(context, "R.id.result_container"));
        msgContainer = contentView.findViewById(MResource.getIdByName(context, "R.id.msg_container"));
        buttonContainer = contentView.findViewById(MResource.getIdByName(context, "R.id.button_container"));
        openAnim = contentView.findViewById(MResource.getIdByName(context, "R.id.open_anim"));
        iconView = contentView.findViewById(MResource.getIdByName(context, "R.id.icon"));
        abortButton = contentView.findViewById(MResource.getIdByName(context, "R.id.abort"));
        claimButton = contentView.findViewById(MResource.getIdByName(context, "R.id.claim"));
        handView = contentView.findViewById(MResource.getIdByName(context, "R.id.hand"));
        openAnimDrawable = (AnimationDrawable) openAnim.getBackground();
        extraContainer = contentView.findViewById(MResource.getIdByName(context, "R.id.extra_container"));
        dialogContainer = contentView.findViewById(MResource.getIdByName(context, "R.id.dialog_container"));
        middleSep = contentView.findViewById(MResource.getIdByName(context, "R.id.middle_sep"));
        loadingText = context.getString(MResource.getIdByName(context, "R.string.loading"));
        addCoinFailedText = context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed"));

        boolean adPreloaded = AdPreloader.getInstance(context).isFeedAdEnabled();
        // With a feed ad, the separator and ad slot are shown. In landscape, both the dialog and
        // the slot are widened to the ad width plus 6dp of padding, so the ad fits.
        if (adPreloaded) {
            // feed ad is present, adjust dialog size in landscape
            middleSep.setVisibility(View.VISIBLE);
            extraContainer.setVisibility(View.VISIBLE);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            boolean isLandscape = dm.widthPixels > dm.heightPixels;
            if (isLandscape) {
                Point size = AdPreloader.getInstance(context).getFeedAdSize();
                int padding = DensityUtil.dip2px(context, 6);
                ViewGroup.LayoutParams lp = dialogContainer.getLayoutParams();
                lp.width = size.x + padding;
                dialogContainer.setLayoutParams(lp);
                lp = extraContainer.getLayoutParams();
                lp.width = size.x + padding;
                extraContainer.setLayoutParams(lp);
            }
        } else {
            middleSep.setVisibility(View.GONE);
            extraContainer.setVisibility(View.GONE);
        }

        // The claim button and result panel start hidden and appear only in showResult.
        claimButton.setVisibility(View.INVISIBLE);
        resultContainer.setVisibility(View.INVISIBLE);
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getIconUrl())) {
            loadIcon(appConfig.getIconUrl());
            titleText.setText(appConfig.getGameName());
        } else {
            iconView.setVisibility(View.GONE);
            titleText.setText("恭喜您!");
            titleText.setTextSize(30f);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
            lp.topMargin = DensityUtil.dip2px(context, 33);
        }

        // Orientation is sampled once here and captured by the open button, so the video check
        // uses the orientation at construction.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean landscape = dm.widthPixels > dm.heightPixels;

        openButton.setOnClickListener(new ClickGuard.GuardedOnClickListener(){
            @Override
            public boolean onClicked() {
                if (AdPreloader.isVideoPreloaded(landscape)) {
                    // Disabled so repeated taps cannot start more videos. onApiFailed enables it
                    // again if the video fails.
                    openButton.setEnabled(false);
                    apiContainer.showVideo(RedPackDialog.this);
                } else {
                    ToastUtil.s(context, "广告还未准备好");
                    AdPreloader.preloadVideoIfNeeded();
                }
                return true;
            }
        });

        claimButton.setOnClickListener(new ClickGuard.GuardedOnClickListener(){
            @Override
            public boolean onClicked() {
                // Claim is only visible after showResult, so it always reports success with the
                // granted coins.
                reportClose(true, false, coin);
                closeWithResult();
                return true;
            }
        });

        abortButton.setOnClickListener(new ClickGuard.GuardedOnClickListener(){
            @Override
            public boolean onClicked() {
                // With an interstitial ready, the dialog hides its content and closes later from
                // the ad's success or failure callback. Without one, it reports the abort and
                // closes right away.
                if (AdPreloader.isInterstitialPreloaded()) {
                    apiContainer.presentInterstitialAd(RedPackDialog.this, true);
                    contentView.setVisibility(View.INVISIBLE);
                } else {
                    // 上报拒绝
                    reportClose(false, true, 0);
                    closeWithResult();
                }
                return true;
            }
        });

        // The hand bounces 20px up and back, 300ms each way, until the dialog closes.
        animator = ObjectAnimator.ofFloat(handView, "translationY", 0, -20);
        animator.setDuration(300);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();

        setContentView(contentView);
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The window is centered and its attribute width is set to the device width.
        lp.width = DeviceInfo.getWidth(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // The feed ad result arrives in onApiSuccess or onApiFailed with LOAD_FEED_AD.
        if (AdPreloader.getInstance(context).isFeedAdEnabled()) {
            apiContainer.loadFeedAd(this, -1);
        }
        // Caches the user's coin balance in MGCSharedModel.myCoin, which showResult uses to
        // compute how far the user is from a withdrawal.
        MGCApiUtil.getUserCoin(context, new HttpCallbackDecode<GetUserCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                onUserCoinResult(data);
            }

            public void onUserCoinResult(GetUserCoinResultBean userCoinResult) { MGCSharedModel.myCoin = userCoinResult.getCoins(); }
        });
        // Logs that the user entered the benefit dialog, tagged with the benefit type for the
        // request scene.
        GameStatisticManager.statisticBenefitLog(context, appConfig.getAppId(),
                StatisticEvent.LETO_BENEFITS_ENTER_CLICK.ordinal(), 0, 0, 0, 0,
                CoinDialogScene.getBenefitTypeByScene(request.scene), 0);
    }

    @Override
    public void onBackPressed() {
        // Back closes as abort does, or as claim does once the coins are granted, so the listener
        // hears the outcome.
        reportClose(coinGranted, !coinGranted, coinGranted ? coin : 0);
        closeWithResult();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A closed dialog stops its hand animation and its coin checks.
        animator.cancel();
        // checkRunnable is removed so a pending poll cannot touch the dismissed dialog. The feed
        // ad is released before the container that owns it is destroyed.
        MainHandler.getInstance().removeCallbacks(checkRunnable);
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

    /**
     * An abort logs a statistic with a pass id taken from the pass gift or level reward in the
     * remote modes, and 0 otherwise. The container is sent an "onAppRedPackClose" message only
     * when the request carries a red-pack id of 0 or more.
     */
    private void reportClose(boolean success, boolean abort, int addCoin) {
        if (abort) {
            int passId = 0;
            switch (request.mode) {
                case PASS_REMOTE:
                    passId = request.passGift.getPass_id();
                    break;
                case UPGRADE_REMOTE:
                    passId = request.levelReward.level_list_id;
                    break;
                default:
                    break;
            }
            GameStatisticManager.statisticBenefitLog(getContext(), appConfig.getAppId(),
                    StatisticEvent.LETO_BENEFITS_ABORT.ordinal(), request.coin, 0,
                    request.videoRatio, CoinDialogScene.getScene(request.scene, true),
                    CoinDialogScene.getBenefitTypeByScene(request.scene), passId);

        }
        if (container != null && request.redPackId >= 0) {
            try {
                JSONObject data = new JSONObject();
                data.put("success", success);
                data.put("abort", abort);
                data.put("add_coin", addCoin);
                data.put("redPackId", request.redPackId);
                container.notifyServiceSubscribeHandler("onAppRedPackClose", data.toString(), 0);
            } catch (JSONException e) {
                // unlikely
            }

        }
    }

    public void loadIcon(String iconUrl) {
        if (iconView == null || TextUtils.isEmpty(iconUrl))
            return;
        iconView.setVisibility(View.VISIBLE);
        GlideUtil.loadRoundedCorner(getContext(), iconUrl, iconView, 10);
    }

    /**
     * Stops the open animation if it is running and shows its first frame again, which leaves the
     * opening graphic at rest on the result view.
     */
    private void resetAnimation() {
        if (openAnimDrawable.isRunning()) {
            openAnimDrawable.stop();
        }
        openAnimDrawable.selectDrawable(0);
    }

    private void startAnimation() {
        if (openAnimDrawable != null && !openAnimDrawable.isRunning()) {
            openAnimDrawable.start();
        }
    }

    /**
     * Unlike the open button, this hides the content while the video plays. onVideoShown shows it
     * again.
     */
    public void playVideo() {
        contentView.setVisibility(View.INVISIBLE);
        openButton.setEnabled(false);
        apiContainer.showVideo(this);
    }

    /**
     * Switches the dialog to its waiting state, with hand, abort and hint hidden and the opening
     * animation running. It then requests the coins and schedules the first result check two
     * seconds later.
     */
    private void onVideoShown() {
        videoShown = true;
        contentView.setVisibility(View.VISIBLE);
        handView.setVisibility(View.INVISIBLE);
        abortButton.setVisibility(View.INVISIBLE);
        bottomMsgText.setVisibility(View.INVISIBLE);
        startAnimation();
        requestCoins(coin, "");
        MainHandler.getInstance().postDelayed(checkRunnable, 2000);

        // The pass id rule matches the abort statistic in reportClose.
        int passId = 0;
        switch (request.mode) {
            case PASS_REMOTE:
                passId = request.passGift.getPass_id();
                break;
            case UPGRADE_REMOTE:
                passId = request.levelReward.level_list_id;
                break;
            default:
                break;
        }
        GameStatisticManager.statisticBenefitLog(getContext(), appConfig.getAppId(),
                StatisticEvent.LETO_BENEFITS_VIEW_VIDEO_DRAWCASH_COIN.ordinal(), request.coin, 0,
                request.videoRatio, CoinDialogScene.getScene(request.scene, true),
                CoinDialogScene.getBenefitTypeByScene(request.scene), passId);
    }

    /**
     * Closes any loading dialog, then reports to the request listener whether a video was shown
     * and the coins granted, or 0 if none were.
     */
    private void closeWithResult() {
        DialogUtil.dismissDialog();
        if (request.listener != null) {
            request.listener.onExit(videoShown, coinGranted ? coin : 0);
        }
        dismiss();
    }

    /**
     * For example, with coin 500 and a ratio of 10000 the money shows "0.05元". With a minimum of
     * 3000 and a cached balance of 1000, the hint shows 1500 coins still needed, as "0.15".
     */
    private void showResult() {
        DialogUtil.dismissDialog();
        claimButton.setVisibility(View.VISIBLE);
        msgContainer.setVisibility(View.INVISIBLE);
        resultContainer.setVisibility(View.VISIBLE);
        titleText.setText("恭喜获得");
        resultCoinText.setText(String.valueOf(coin));
        resultMoneyText.setText(String.format("%.02f元", coin / (float)MGCSharedModel.coinRmbRatio));
        // 所需提现金额 - 我的金币 - 这次获得
        int needMoreCoin = MGCSharedModel.minWithdrawCoin - MGCSharedModel.myCoin - coin;
        if (needMoreCoin > 0) {
            resultHintText.setText(String.format("距离提现还差%.02f", (float)needMoreCoin / MGCSharedModel.coinRmbRatio));
        } else {
            resultHintText.setText("恭喜您可以提现了!");
        }
    }

    private void requestCoins(int coin, String openId) {
        if (requesting) {
            return;
        }
        requesting = true;
        IMintage mintage = Leto.getInstance().getThirdpartyMintage();
        // Third-party mintage is used only when the shared model enables it and a mintage provider
        // is registered. Otherwise the server is asked.
        if (MGCSharedModel.thirdpartyCoin && mintage != null) {
            addCoinsByMintage(coin);
        } else {
            addCoinOnServer(openId, coin);
        }
    }

    private void addCoinOnServer(String openId, int coin) {
        Context context = getContext();
        HttpCallbackDecode<AddCoinResultBean> httpCallbackDecode
                = new HttpCallbackDecode<AddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                onAddCoinResult(data);
            }

            // A non-null result replaces the offered coin with the server's granted amount. A null
            // result counts as a failure.
            public void onAddCoinResult(AddCoinResultBean result){
                if (result != null) {
                    RedPackDialog.this.coin = result.getAdd_coins();
                    onCoinsGranted(RedPackDialog.this.coin);
                } else {
                    RedPackDialog.this.onCoinsFailed(addCoinFailedText);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // At the coin limit, the loading dialog is closed and a limit dialog is shown. Its
                // click records a failure with an empty message, so checkRunnable closes without a
                // toast. Until that click, the flags stay unset and polling can still time out.
                if (!TextUtils.isEmpty(code) && code.equalsIgnoreCase(LetoError.MGC_COIN_LIMIT)) {
                    DialogUtil.dismissDialog();
                    MGCDialogUtil.showCoinLimit(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RedPackDialog.this.onCoinsFailed("");
                        }
                    });
                } else {
                    RedPackDialog.this.onCoinsFailed(addCoinFailedText);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A GetCoinEvent is posted on EventBus after every server reply, success or
                // failure.
                EventBus.getDefault().post(new GetCoinEvent());
            }
        };
        // Only these four scenes send a request. For any other scene, neither flag is ever set,
        // and checkRunnable closes after its last check with the failure toast.
        switch (request.scene) {
            case SCENE_LOCAL_LIMIT:
                MGCApiUtil.addCoin(context, appConfig.getAppId(), coin, openId,
                        CoinDialogScene.getScene(request.scene, true), httpCallbackDecode);
                break;
            case PASS_LEVEL:
                MGCApiUtil.addCoin(context, appConfig.getAppId(), coin, openId,
                        CoinDialogScene.getScene(request.scene, true), request.passGift.getPass_id(), httpCallbackDecode);
                break;
            case GAME_UPGRADE:
                MGCApiUtil.addCoin(context, appConfig.getAppId(), coin, openId,
                        CoinDialogScene.getScene(request.scene, true), request.levelReward.level_list_id, httpCallbackDecode);
                break;
            case SCENE_EVENT:
                MGCApiUtil.addCoinByCredit(context, appConfig.getAppId(), coin,
                        CoinDialogScene.getScene(request.scene, true), request.credit, httpCallbackDecode);
                break;
        }
    }

    private void addCoinsByMintage(int coin) {
        Context context = getContext();
        // The loading dialog stays up until showResult or closeWithResult closes it through
        // DialogUtil.
        DialogUtil.showDialog(context, loadingText);
        IMintage mintage = Leto.getInstance().getThirdpartyMintage();
        // A missing provider or a coin count of 0 or less fails at once, without calling the
        // mintage.
        if (mintage != null && coin > 0) {
            mintage.requestMintage(context, new MintageRequest(context, appConfig.getAppId(), coin) {
                @Override
                public void notifyMintageResult(final MintageResult result) {
                    // An error code of 0 counts as success, and the mintage's own coin count
                    // replaces the offered amount.
                    if (result.getErrCode() == 0) {
                        onCoinsGranted(result.getCoin());
                    } else {
                        onCoinsFailed(addCoinFailedText);
                    }
                }
            });
        } else {
            onCoinsFailed(addCoinFailedText);
        }
    }


    private void onCoinsGranted(int coin) {
        coinFailed = false;
        coinGranted = true;
        this.coin = coin;
    }

    private void onCoinsFailed(String message) {
        coinFailed = true;
        coinGranted = false;
        failMessage = message;
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName api, Object result) {
        if (api == ApiContainer.ApiName.SHOW_VIDEO) {
            onVideoShown();
        } else if (api == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            // 上报拒绝
            reportClose(false, true, 0);
            closeWithResult();
        } else if (api == ApiContainer.ApiName.LOAD_FEED_AD) {
            // The result is taken as the id of the loaded feed ad. Its view is detached from any
            // parent, then placed full width in the extra container.
            int adId = (int) result;
            feedAd = apiContainer.getFeedAd(adId);
            if (feedAd != null) {
                FeedAdView view = feedAd.getView();
                if (view != null) {
                    view.removeFromSuperview();
                    extraContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName api, boolean hasAnswer) {
        if (api == ApiContainer.ApiName.SHOW_VIDEO) {
            ToastUtil.s(getContext(), "广告还没准备好");
            openButton.setEnabled(true);
        } else if (api == ApiContainer.ApiName.PRESENT_INTERSTITIAL_AD) {
            // 上报拒绝
            reportClose(false, true, 0);
            closeWithResult();
        } else if (api == ApiContainer.ApiName.LOAD_FEED_AD) {
            // If the feed ad fails to load, its slot and separator are hidden, so the dialog lays
            // out as if no ad were enabled.
            middleSep.setVisibility(View.GONE);
            extraContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main handler. A granted result shows the result panel and leaves the dialog open
     * for claim, while a failure toasts its message if present, then reports and closes.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (coinGranted) {
                resetAnimation();
                showResult();
            } else if (coinFailed) {

                if (!TextUtils.isEmpty(failMessage)) {
                    ToastUtil.s(getContext(), failMessage);
                }

                reportClose(false, false, 0);
                closeWithResult();
            } else {
                // With neither flag set, it polls again after two seconds until retryCount reaches
                // 0, then treats the request as failed.
                if (retryCount > 0) {
                    retryCount--;
                    MainHandler.getInstance().postDelayed(checkRunnable, 2000);
                } else {
                    ToastUtil.s(getContext(), addCoinFailedText);
                    reportClose(false, false, 0);
                    closeWithResult();
                }
            }
        }
    };
}
