package com.pelnefen.game.base.event;

/**
 * Posted on EventBus after a coin request finishes, so screens refresh the coins.
 */
public class GetCoinEvent {
}
