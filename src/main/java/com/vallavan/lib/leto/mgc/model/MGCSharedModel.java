package com.vallavan.lib.leto.mgc.model;

/**
 * Coin settings and the user's coins, shared by the coin dialogs.
 */
public class MGCSharedModel {
    // 金币兑人民币比例: coins per yuan
    public static int coinRmbRatio = 10000;
    // 最低提现金币
    public static int minWithdrawCoin = 3000;
    // 我的金币
    public static int myCoin = 0;
    // 由宿主发币 (Leto.getThirdpartyMintage)
    public static boolean thirdpartyCoin = false;
}
