// Stand-in for the Leto container's loaded feed ad: its id and its plain view.
package com.vallavan.lib.leto.api.adext;

public class FeedAd {
    private final int adId;
    private FeedAdView view;

    public FeedAd(int adId, FeedAdView view) {
        this.adId = adId;
        this.view = view;
    }

    public int getAdId() {
        return adId;
    }

    public FeedAdView getView() {
        return view;
    }

    public void destroy() {
        if (view != null) {
            view.removeFromSuperview();
            view = null;
        }
    }
}
