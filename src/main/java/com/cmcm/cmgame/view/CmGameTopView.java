/*
 * Carries a host-supplied view and its display settings to the game screen. The content view and
 * click callback are fixed at construction. The layout params, drag permission, show-after-game
 * flag and screen event callback are set later and read by whatever shows the view. It has no
 * behavior of its own, and all optional fields start null or false.
 */
package com.cmcm.cmgame.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 游戏界面上的悬浮 view：宿主给出内容 view 和设置，由运行游戏的界面显示
 */
public class CmGameTopView {
    private final View contentView;
    private final CmViewClickCallback clickCallback;
    /**
     * Stays null unless setLayoutParams is called.
     */
    private FrameLayout.LayoutParams layoutParams;
    private boolean moveEnable;
    private boolean needShowAfterGameShow;
    private ScreenEventCallback screenCallback;

    public CmGameTopView(View contentView, CmViewClickCallback clickCallback) {
        this.contentView = contentView;
        this.clickCallback = clickCallback;
    }

    public View getContentView() {
        return contentView;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public CmViewClickCallback getClickCallback() {
        return clickCallback;
    }

    public ScreenEventCallback getScreenCallback() {
        return screenCallback;
    }

    public boolean isMoveEnable() {
        return moveEnable;
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnable = moveEnable;
    }

    public boolean isNeedShowAfterGameShow() {
        return needShowAfterGameShow;
    }

    public void setNeedShowAfterGameShow(boolean need) {
        this.needShowAfterGameShow = need;
    }

    public void setScreenCallback(ScreenEventCallback screenCallback) {
        this.screenCallback = screenCallback;
    }

    public interface CmViewClickCallback {
        void onClick(View view);
    }

    /**
     * Receives screen touches, drags and the moment the view becomes visible, each reported by the
     * code that shows it.
     */
    public interface ScreenEventCallback {
        void onScreenTouch(MotionEvent motionEvent);

        void onDrag(MotionEvent motionEvent);

        void onViewVisible();
    }
}
