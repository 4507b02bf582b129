/*
 * Shows a coin offer whose video button plays a video through ApiContainer. A successful play
 * leads to an add-coin request, and the reply to that request closes the dialog. Control runs from
 * the button click through showVideo to onApiSuccess or onApiFailed, and on success on to addCoin,
 * MGCApiUtil and finally exit. Every way out goes through exit, which tells the listener, destroys
 * apiContainer and dismisses the dialog. setCoinOrderId or setCredit must be called before the
 * video finishes, because addCoin reads them at that moment.
 */
package com.vallavan.lib.leto.mgc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.MResource;
import com.pelnefen.game.base.util.ToastUtil;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.widget.ClickGuard;

/**
 * 看视频领金币: a video grants coin * videoRatio coins on the server; giving up grants none. The
 * listener hears the outcome once.
 */
public class CustomVideoCoinDialog extends Dialog implements ApiContainer.IApiResultListener {
    /**
     * Already multiplied by videoRatio, so this is both the amount shown and the amount requested.
     */
    private int coin;
    private CoinDialogScene scene;
    private IMGCCoinDialogListener listener;
    private ApiContainer apiContainer;
    private AppConfig appConfig;
    private int coinOrderId;
    private String credit;
    private TextView videoButton;

    public CustomVideoCoinDialog(Context context, String title, int coin, int videoRatio, CoinDialogScene scene,
                                 IMGCCoinDialogListener listener) {
        super(context, MResource.getIdByName(context, "R.style.LetoCustomDialog"));
        // Example: coin 50 with videoRatio 3 shows and requests 150.
        this.coin = coin * videoRatio;
        this.scene = scene;
        this.listener = listener;
        apiContainer = new ApiContainer(context);
        // The channel id serves as the game id in the add-coin calls.
        appConfig = new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context));
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "R.layout.leto_mgc_video_coin_dialog"), null);
        TextView titleText = view.findViewById(MResource.getIdByName(context, "R.id.title"));
        TextView coinText = view.findViewById(MResource.getIdByName(context, "R.id.coin"));
        videoButton = view.findViewById(MResource.getIdByName(context, "R.id.video"));
        View closeButton = view.findViewById(MResource.getIdByName(context, "R.id.close"));
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        coinText.setText(String.valueOf(this.coin));
        videoButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                // Stays disabled until the video either fails, which enables it again, or
                // succeeds, after which the dialog closes, so a second showVideo cannot start in
                // between.
                videoButton.setEnabled(false);
                apiContainer.showVideo(CustomVideoCoinDialog.this);
                return true;
            }
        });
        closeButton.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
            @Override
            public boolean onClicked() {
                exit(false, 0);
                return true;
            }
        });
        setContentView(view);
        // Outside taps do not cancel, and back is overridden, so every close goes through exit.
        setCanceledOnTouchOutside(false);
    }

    public void setCoinOrderId(int coinOrderId) {
        this.coinOrderId = coinOrderId;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    private void addCoin() {
        final Context context = getContext();
        HttpCallbackDecode<AddCoinResultBean> callback = new HttpCallbackDecode<AddCoinResultBean>(context, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
                // The shared coin total grows by what the server granted, not by the amount
                // requested.
                MGCSharedModel.myCoin += data.getAdd_coins();
                ToastUtil.s(context, "获得" + data.getAdd_coins() + "金币");
                exit(true, data.getAdd_coins());
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code, msg);
                // At the daily limit the dialog stays until the user acknowledges the notice, and
                // then it closes reporting a shown video and 0 coins.
                if (LetoError.MGC_COIN_LIMIT.equals(code)) {
                    MGCDialogUtil.showCoinLimit(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exit(true, 0);
                        }
                    });
                } else {
                    // Any other failure also reports videoShown true with 0 coins, because the
                    // video was already watched.
                    ToastUtil.s(context, context.getString(MResource.getIdByName(context, "R.string.leto_mgc_video_add_coin_failed")));
                    exit(true, 0);
                }
            }
        };
        // Example: GAME_UPGRADE gives server scene 103.
        int serverScene = CoinDialogScene.getScene(scene, true);
        // Event scenes are paid against credit, and all others against coinOrderId, which stays 0
        // if it was never set.
        if (scene == CoinDialogScene.SCENE_EVENT) {
            MGCApiUtil.addCoinByCredit(context, appConfig.getAppId(), coin, serverScene, credit, callback);
        } else {
            MGCApiUtil.addCoin(context, appConfig.getAppId(), coin, "", serverScene, coinOrderId, callback);
        }
    }

    @Override
    public void onBackPressed() {
        exit(false, 0); // as close does, so the listener hears it
    }

    private void exit(boolean videoShown, int coins) {
        // Clearing the listener means it hears the outcome at most once, even if exit runs again.
        if (listener != null) {
            listener.onExit(videoShown, coins);
            listener = null;
        }
        // Runs on every exit path, so the container is released whether or not a video played.
        apiContainer.destroy();
        dismiss();
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName api, Object result) {
        // Only SHOW_VIDEO results lead anywhere, and other api results are ignored.
        if (api == ApiContainer.ApiName.SHOW_VIDEO) {
            addCoin();
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName api, boolean hasAnswer) {
        if (api == ApiContainer.ApiName.SHOW_VIDEO) {
            ToastUtil.s(getContext(), "广告还没准备好");
            // Enabling the button again lets the user retry the video.
            videoButton.setEnabled(true);
        }
    }
}
