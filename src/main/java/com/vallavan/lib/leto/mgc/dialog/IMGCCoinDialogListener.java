/*
 * Implemented by callers of coin dialogs. CustomVideoCoinDialog calls onExit at most once.
 */
package com.vallavan.lib.leto.mgc.dialog;

/**
 * Hears how a coin dialog ended: whether a video was shown and the coins granted.
 */
public interface IMGCCoinDialogListener {
    void onExit(boolean videoShown, int coinsAdded);
}
