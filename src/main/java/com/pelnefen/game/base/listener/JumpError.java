/*
 * Error kinds for download callbacks; there is only one.
 */
package com.pelnefen.game.base.listener;

public enum JumpError {
    COMMON
}
