// Stand-in (com.tmsdk ad service): one app ad.
package com.tmsdk.module.ad;

public class StyleAdEntity {
    public enum AD_STYLE { TITLE_AD }

    public enum AD_TYPE { APP }

    public AD_STYLE mAdStyle;
    public AD_TYPE mAdType;
    public String mUniqueKey;
    public int mStyleId;
    public String mBtnText;
    public String mDownloadUrl;
    public String mIconUrl;
    public String mJumpUrl;
    public String mMainTitle;
    public String mSubTitle;
    public String mPkgName;
    public String mVideoUrl;
}
