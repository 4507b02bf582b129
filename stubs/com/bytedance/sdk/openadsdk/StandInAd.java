// Stand-in for the ads the CSJ ad SDK delivers (feed, template and splash): a plain coloured view
// that reports show when it reaches a window, click when tapped, and for splash skip or time over
// (none once its view has left the window).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

class StandInAd implements TTFeedAd, TTNativeExpressAd, TTSplashAd {
    private final Context context;
    private final AdSlot slot;
    private final String name;
    private final boolean images;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View view;
    private TTNativeExpressAd.ExpressAdInteractionListener expressListener;
    private TTSplashAd.AdInteractionListener splashListener;
    private boolean splashDone;

    StandInAd(Context context, AdSlot slot, String name, boolean images) {
        this.context = context;
        this.slot = slot;
        this.name = name;
        this.images = images;
    }

    public String getTitle() {
        return "广告 " + name;
    }

    public String getDescription() {
        return "Stand-in ad " + name + " for " + slot.getCodeId();
    }

    public List<TTImage> getImageList() {
        return images ? Collections.singletonList(new TTImage(
                "https://ad.adplatform.example/standin/" + slot.getCodeId() + "/" + name + ".png")) : null;
    }

    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public int getImageMode() {
        // Always 3 in this stub, for every ad and creative; the real SDK reports the mode of each
        // ad's own material.
        return 3;
    }

    public int getInteractionType() {
        // Always 3 in this stub, so every ad and every click callback in this class reports the
        // same type; the real SDK gives each ad its own type.
        return 3;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
            final TTNativeAd.AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    listener.onAdClicked(clicked, StandInAd.this);
                }
            });
        }
        for (View v : creativeViews) {
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clicked) {
                    listener.onAdCreativeClick(clicked, StandInAd.this);
                }
            });
        }
        whenShown(container, new Runnable() {
            public void run() {
                listener.onAdShow(StandInAd.this);
            }
        });
    }

    // template ads

    public void setExpressInteractionListener(TTNativeExpressAd.ExpressAdInteractionListener listener) {
        expressListener = listener;
    }

    /**
     * Always reports success, posted to the main thread with the slot's accepted width and height,
     * and only if a listener is already set when the post runs; onRenderFail is never called here,
     * while the real SDK can report a failed render through it.
     */
    public void render() {
        final View v = getExpressAdView();
        handler.post(new Runnable() {
            public void run() {
                if (expressListener != null) {
                    expressListener.onRenderSuccess(v, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
                }
            }
        });
    }

    public View getExpressAdView() {
        if (view == null) {
            view = plainView(getTitle(), Color.rgb(255, 224, 130));
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (expressListener != null) {
                        expressListener.onAdClicked(v, getInteractionType());
                    }
                }
            });
            whenShown(view, new Runnable() {
                public void run() {
                    if (expressListener != null) {
                        expressListener.onAdShow(view, getInteractionType());
                    }
                }
            });
        }
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        View v = getExpressAdView();
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(v);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (expressListener instanceof TTNativeExpressAd.AdInteractionListener) {
                    ((TTNativeExpressAd.AdInteractionListener) expressListener).onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        expressListener = null;
        view = null;
    }

    // splash ads

    public View getSplashView() {
        if (view == null) {
            FrameLayout frame = new FrameLayout(context);
            frame.addView(plainView("开屏广告", Color.rgb(144, 202, 249)));
            TextView skip = plainView("跳过", Color.DKGRAY);
            skip.setTextColor(Color.WHITE);
            frame.addView(skip, new FrameLayout.LayoutParams(200, 100, Gravity.TOP | Gravity.END));
            frame.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (splashListener != null) {
                        splashListener.onAdClicked(v, getInteractionType());
                    }
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!splashDone && splashListener != null) {
                        splashDone = true;
                        splashListener.onAdSkip();
                    }
                }
            });
            view = frame;
            whenShown(frame, new Runnable() {
                public void run() {
                    if (splashListener != null) {
                        splashListener.onAdShow(view, getInteractionType());
                    }
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!splashDone && splashListener != null && frame.isAttachedToWindow()) {
                                splashDone = true;
                                splashListener.onAdTimeOver();
                            }
                        }
                    }, 3000);
                }
            });
        }
        return view;
    }

    public void setSplashInteractionListener(TTSplashAd.AdInteractionListener listener) {
        splashListener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        // only download ads (interaction type 4) download; the stand-in's ads open a page
    }

    private TextView plainView(String text, int color) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setBackgroundColor(color);
        v.setTextColor(Color.BLACK);
        v.setMinHeight(120);
        return v;
    }

    private static void whenShown(View v, final Runnable shown) {
        if (v.isAttachedToWindow()) {
            shown.run();
            return;
        }
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View attached) {
                attached.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            public void onViewDetachedFromWindow(View detached) {
            }
        });
    }
}
