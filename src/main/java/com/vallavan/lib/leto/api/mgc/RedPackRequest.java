/*
 * Bundles everything a coin offer needs, with defaults that describe a locally decided offer.
 */
package com.vallavan.lib.leto.api.mgc;

import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.bean.LevelRewardBean;
import com.vallavan.lib.leto.mgc.bean.PassGiftBean;
import com.vallavan.lib.leto.mgc.dialog.IMGCCoinDialogListener;

/**
 * 红包请求: the coins offered, the video ratio, where it comes from and who hears the outcome.
 */
public class RedPackRequest {
    public enum Mode {
        LOCAL,
        PASS_REMOTE,
        UPGRADE_REMOTE
    }

    public int coin;
    /**
     * Defaults to 1, so a ratio that is never set leaves coin unchanged when it is multiplied.
     */
    public int videoRatio = 1;
    public CoinDialogScene scene = CoinDialogScene.SCENE_LOCAL_LIMIT;
    public Mode mode = Mode.LOCAL;
    public PassGiftBean passGift;
    public LevelRewardBean levelReward;
    // the page's red pack id, -1 for none
    public int redPackId = -1;
    public String credit;
    public IMGCCoinDialogListener listener;
}
