// Stand-in for the CSJ ad SDK's manager and its loader. A load answers on the main thread: it fails
// for an empty code id or while failNextLoads is counting down, else it delivers the slot's count of
// plain StandInAd ads (none while emptyNextLoads counts down, without images while imagelessNextLoads
// does). No network is used.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {
    private static int sFailLoads;
    private static int sEmptyLoads;
    private static int sImagelessLoads;
    private static int sLoads;
    private final Context context;
    private final TTAdConfig config;

    TTAdManager(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Stand-in control: the next count loads answer onError. */
    public static void failNextLoads(int count) {
        sFailLoads = count;
    }

    /** Stand-in control: the next count loads answer an empty list (no fill). */
    public static void emptyNextLoads(int count) {
        sEmptyLoads = count;
    }

    /** Stand-in control: the ads of the next count loads have no image list (a non-image creative). */
    public static void imagelessNextLoads(int count) {
        sImagelessLoads = count;
    }

    /** Stand-in record: how many loads were asked since start. */
    public static int loadCount() {
        return sLoads;
    }

    public TTAdNative createAdNative(Context context) {
        return new Loader();
    }

    public void requestPermissionIfNecessary(Context context) {
        // Only logs in this stub; the real manager asks the user for the permissions the SDK
        // needs.
        Log.i("TTAdManager", "requestPermissionIfNecessary");
    }

    private interface Delivery {
        void ok(List<StandInAd> ads);

        void error(int code, String message);
    }

    private void load(final AdSlot slot, final Delivery delivery) {
        sLoads++;
        final boolean fail = sFailLoads > 0;
        if (fail) {
            sFailLoads--;
        }
        final boolean empty = sEmptyLoads > 0;
        if (empty) {
            sEmptyLoads--;
        }
        final boolean imageless = sImagelessLoads > 0;
        if (imageless) {
            sImagelessLoads--;
        }
        android.net.NetworkInfo net = ((android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            return; // with no network a load never answers
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
                    delivery.error(40004, "code id empty");
                } else if (fail) {
                    delivery.error(20001, "no ad fill");
                } else {
                    List<StandInAd> ads = new ArrayList<>();
                    for (int i = 0; !empty && i < Math.max(1, slot.getAdCount()); i++) {
                        ads.add(new StandInAd(context, slot, sLoads + "-" + i, !imageless));
                    }
                    Log.i("TTAdManager", "load " + slot.getCodeId() + " -> " + ads.size() + " ads for " + config.getAppId());
                    delivery.ok(ads);
                }
            }
        });
    }

    private class Loader implements TTAdNative {
        /**
         * The timeout argument is ignored and onTimeout is never called in this stub, while the
         * real SDK reports onTimeout when no splash arrives in time.
         */
        @Override
        public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
            load(slot, new Delivery() {
                public void ok(List<StandInAd> ads) {
                    listener.onSplashAdLoad(ads.get(0));
                }

                public void error(int code, String message) {
                    listener.onError(code, message);
                }
            });
        }

        @Override
        public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
            load(slot, new Delivery() {
                public void ok(List<StandInAd> ads) {
                    listener.onFeedAdLoad(new ArrayList<TTFeedAd>(ads));
                }

                public void error(int code, String message) {
                    listener.onError(code, message);
                }
            });
        }

        @Override
        public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
            load(slot, new Delivery() {
                public void ok(List<StandInAd> ads) {
                    listener.onNativeExpressAdLoad(new ArrayList<TTNativeExpressAd>(ads));
                }

                public void error(int code, String message) {
                    listener.onError(code, message);
                }
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadNativeExpressAd(slot, listener);
        }

        @Override
        public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            loadNativeExpressAd(slot, listener);
        }
    }
}
