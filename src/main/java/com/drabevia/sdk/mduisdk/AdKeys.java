/*
 * Names the SharedPreferences file and the keys used for channel info and timing settings.
 * AdManager also saves every key of the init answer, so stored keys can go beyond these.
 */
package com.drabevia.sdk.mduisdk;

// 幂动SDK的偏好设置文件和键名
public class AdKeys {
    public static final String SP_NAME = "mdtec_sdk";
    public static final String CID = "cid";
    public static final String CUID = "cuid";
    public static final String APP_KEY = "app_key";
    public static final String CHANNEL = "channel";
    public static final String ACCOUNT_ID = "account_id";
    public static final String KEY_SUBMIT_POS = "submit_pos";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_SUBMIT_POS_H5 = "submit_pos_h5";
    public static final String KEY_DURATION_H5 = "duration_h5";
}
