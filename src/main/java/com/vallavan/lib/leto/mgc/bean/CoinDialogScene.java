/*
 * Maps each coin dialog origin to the integers sent to the server.
 */
package com.vallavan.lib.leto.mgc.bean;

/**
 * Where a coin dialog comes from, with the scene and benefit type the server logs for it.
 */
public enum CoinDialogScene {
    SCENE_LOCAL_LIMIT(1, 1),
    PASS_LEVEL(2, 2),
    GAME_UPGRADE(3, 3),
    SCENE_EVENT(4, 4);

    private final int scene;
    private final int benefitType;

    CoinDialogScene(int scene, int benefitType) {
        this.scene = scene;
        this.benefitType = benefitType;
    }

    /** The server's scene; coins after a video count 100 above the plain scene. */
    public static int getScene(CoinDialogScene scene, boolean video) {
        // Example: PASS_LEVEL gives 2 without a video and 102 with one.
        return video ? scene.scene + 100 : scene.scene;
    }

    public static int getBenefitTypeByScene(CoinDialogScene scene) {
        // Every constant here uses the same number for scene and benefit type.
        return scene.benefitType;
    }
}
