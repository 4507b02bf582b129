/*
 * A GameListView fixed at four columns, which GameView uses for each group of games.
 */
package com.cmcm.cmgame;

import android.content.Context;

/**
 * 游戏宫格：每行四个游戏
 */
public class GameGridView extends GameListView {
    public GameGridView(Context context) {
        super(context, 4);
    }
}
