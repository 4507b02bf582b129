// Stand-in for the CSJ ad SDK's feed ad (a self-rendered ad in a list).
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
