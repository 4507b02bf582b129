/*
 * Builds rows of game items from ids looked up in GameInfoCache. When no ids are given, it falls
 * back to the cached quit-recommend list. Items are laid out in rows of columns equal-weight
 * cells: one column gives an icon beside the name, more columns give the icon above the name.
 * Clicks go to the GameStartListener that is set at the moment of the click.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表：每行一个游戏（图标 + 名字）；没有给 id 时显示缓存的退出推荐游戏
 */
public class GameListView extends LinearLayout {
    /**
     * Must be at least 1, because setShowData takes count modulo this value.
     */
    private final int columns;
    private GameStartListener listener;

    public GameListView(Context context) {
        this(context, 1);
    }

    protected GameListView(Context context, int columns) {
        super(context);
        this.columns = columns;
        setOrientation(VERTICAL);
    }

    public void setGameStartListener(GameStartListener listener) {
        this.listener = listener;
    }

    /**
     * 显示缓存中有的游戏，未知 id 跳过
     */
    public void setShowData(List<String> gameIds) {
        // Clears the old rows so that calling this again replaces the list instead of adding to
        // it.
        removeAllViews();
        List<String> ids = gameIds;
        // A null or empty list is replaced by the cached quit-recommend ids. If that cache is also
        // missing, nothing is shown.
        if (ids == null || ids.isEmpty()) {
            ids = new ArrayList<>();
            CmQuitRecommendInfo recommend = GameInfoCache.getQuitRecommendInfo();
            if (recommend != null && recommend.getQuitGameList() != null) {
                for (CmQuitRecommendInfo.QuitRecommendItemBean item : recommend.getQuitGameList()) {
                    ids.add(item.getGameId());
                }
            }
        }
        LinearLayout row = null;
        int count = 0;
        for (String id : ids) {
            GameInfo game = GameInfoCache.getGameInfo(id);
            if (game == null) {
                continue;
            }
            // A new row starts every columns found games. With 4 columns, found games 0–3 fill row
            // one and games 4–5 start row two. Skipped ids are not counted, so they never leave a
            // gap.
            if (count % columns == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(itemView(game), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            count++;
        }
        // 宫格最后一行补空位，保持列宽
        while (row != null && row.getChildCount() < columns) {
            // Continuing the example, row two has 2 items and gets 2 empty weighted cells, so its
            // items stay the same width as those in row one. A single-column list never pads, and
            // if no id was found, row stays null and no row is added.
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1f));
        }
    }

    private View itemView(final GameInfo game) {
        LinearLayout item = new LinearLayout(getContext());
        // A single column puts the icon beside the name. A grid puts it above the name.
        item.setOrientation(columns == 1 ? HORIZONTAL : VERTICAL);
        item.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dp2px(getContext(), 6);
        item.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(getContext());
        int size = DensityUtils.dp2px(getContext(), 48);
        item.addView(icon, new LayoutParams(size, size));
        ImageLoader.loadImage(getContext(), game.getIconUrl(), icon);
        TextView name = new TextView(getContext());
        name.setText(game.getName());
        name.setTextColor(0xFF333333);
        name.setPadding(pad, 0, pad, 0);
        item.addView(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a click before setGameStartListener is
                // called does nothing.
                if (listener != null) {
                    listener.onGameStart(game.getGameId());
                }
            }
        });
        return item;
    }
}
