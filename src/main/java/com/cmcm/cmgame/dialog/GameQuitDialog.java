/*
 * Shows a quit dialog over a game with a tip line, an optional grid or list of recommended games,
 * quit and cancel buttons, and a feed ad in its own container. The constructor stores the layout
 * choice, game ids, listener and report tag. onCreate builds the views the first time the dialog
 * is shown, and show then sizes the window and reports the display. Every button and every started
 * game leads to dismiss, which releases the feed ad before closing, and the matching QuitListener
 * method carries the user's choice back to the caller.
 */
package com.cmcm.cmgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.GameGridView;
import com.cmcm.cmgame.GameListView;
import com.cmcm.cmgame.GameStartListener;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.feedad.FeedAdManager;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.DialogReporter;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.DensityUtils;
import com.cmcm.cmgame.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GameQuitDialog extends Dialog implements View.OnClickListener {

    /**
     * Base constructor that the public one chains to, so the field initializers below have already
     * run by the time that constructor reads mScene.
     */
    private GameQuitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public GameQuitDialog(Context context, int style, List<String> ids, String tag, String extra,
            QuitListener listener) {
        // Always uses the platform dialog theme; onCreate makes the window background transparent
        // so the layout's own background shows.
        this(context, android.R.style.Theme_Dialog);
        // At this point mScene still holds its initializer value, the list layout, so the
        // condition holds and style always becomes the scene. A style other than 1 or 2 leaves
        // initGameList adding no game view.
        if (mScene == SCENE_QUIT_RECOMMEND_GAME_LIST
                || mScene == SCENE_QUIT_RECOMMEND_GAME_GRID) {
            mScene = style;
        }
        // The ids are copied into the dialog's own list; a null or empty list adds nothing, and
        // the recommend view then gets an empty list.
        if (ids != null && !ids.isEmpty()) {
            mGameIds.addAll(ids);
        }
        mListener = listener;
        mSourceTag = tag;
        mExtraInfo = extra;
    }

    // 游戏退出界面, 列表数据
    private ViewGroup recommendLayout;
    // 游戏退出界面, 退出提醒文字
    private TextView exitTip;
    // 游戏退出界面, 推荐文字
    private TextView recommendTip;
    // 游戏退出界面, 确定退出按钮
    private TextView quitButton;
    // 游戏退出界面, 不退出直接关闭按钮
    private ImageView closeButton;
    // 游戏退出界面,分割线
    private View divider;
    // 游戏退出界面,按钮布局
    private LinearLayout buttonLayout;
    // 游戏退出界面,取消按钮
    private TextView cancelButton;

    // 广告容器
    private ViewGroup adContainer;

    // 界面类型：1-列表类型，2-宫格类型
    private static final int SCENE_QUIT_RECOMMEND_GAME_LIST = 1;
    private static final int SCENE_QUIT_RECOMMEND_GAME_GRID = 2;

    /**
     * Selects the grid or list view in initGameList, and is cast to a byte as the scene value in
     * every report.
     */
    private int mScene = SCENE_QUIT_RECOMMEND_GAME_LIST;

    // 显示列表或者宫格游戏，使用传递过来的游戏id列表
    private List<String> mGameIds = new ArrayList<>();

    // 退出游戏弹窗监听
    private QuitListener mListener = null;
    // 弹窗来源，用于数据上报
    private String mSourceTag = "";
    /**
     * Passed, together with mSourceTag, to the feed ad manager when the views are built.
     */
    private String mExtraInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The layout must be set before initViews, because every findViewById call there looks up
        // ids in it.
        setContentView(R.layout.cmgame_sdk_dialog_game_quit);
        initViews();
        bindListeners();
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        cancelButton = findViewById(R.id.cmgame_sdk_tv_cancel_btn);
        quitButton = findViewById(R.id.cmgame_sdk_tv_quit_btn);
        closeButton = findViewById(R.id.cmgame_sdk_iv_close_btn);
        recommendLayout = findViewById(R.id.cmgame_sdk_game_recommend_layout);
        exitTip = findViewById(R.id.cmgame_sdk_tv_tv_exit_tip);
        recommendTip = findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip);
        divider = findViewById(R.id.cmgame_sdk_line);
        buttonLayout = findViewById(R.id.cmgame_sdk_buttonlayout);

        // Runs after the lookups above because it uses recommendLayout, divider, recommendTip and
        // buttonLayout, either filling them or hiding them depending on the recommend switch.
        initGameList();

        String lastExitTips = AppUtils.getQuitTips();
        // The tip is shown only when it has 1 to 60 characters, counting any HTML markup; a
        // 61-character string, for example, hides the view.
        if (lastExitTips.isEmpty() || lastExitTips.length() > 60) {
            exitTip.setVisibility(View.GONE);
        } else {
            exitTip.setVisibility(View.VISIBLE);
            exitTip.setText(Html.fromHtml(lastExitTips));
        }

        recommendTip.setText(Html.fromHtml(getContext().getResources()
                .getString(R.string.cmgame_sdk_label_game_recommend)));

        Drawable cancelBg = ResourcesCompat
                .getDrawable(getContext().getResources(), R.drawable.cmgame_sdk_bg_quit_cancel_2_selector,
                        null);
        cancelButton.setBackgroundDrawable(cancelBg);
        Drawable quitBg = ResourcesCompat
                .getDrawable(getContext().getResources(), R.drawable.cmgame_sdk_bg_quit_confirm_2_selector,
                        null);

        quitButton.setBackgroundDrawable(quitBg);
        cancelButton.setTextColor(ContextCompat
                .getColor(getContext(), R.color.cmgame_sdk_game_yellow));
        quitButton.setTextColor(ContextCompat
                .getColor(getContext(), R.color.cmgame_sdk_game_red));

        // 信息流广告容器
        adContainer = findViewById(R.id.cmgame_sdk_ad_container);

        // The ad is requested while the dialog is being created, using the tag and extra info
        // given to the constructor; dismiss later calls releaseAd on the same manager.
        FeedAdManager.getInstance()
                .showAd(adContainer, mSourceTag, mExtraInfo);
    }

    private void bindListeners() {
        quitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void initGameList() {
        // When the switch is on, the view matching mScene is built from mGameIds and added under
        // recommendLayout; otherwise the recommend section is hidden and the buttons are moved
        // into the freed space.
        if (AppUtils.isQuitRecommendEnabled()) {
            // 显示退出推荐游戏列表，根据游戏开关
            ViewGroup game = null;
            switch (mScene) {
                case SCENE_QUIT_RECOMMEND_GAME_GRID:
                    GameGridView gameGrid = new GameGridView(getContext());
                    game = gameGrid;
                    gameGrid.setShowData(mGameIds);
                    gameGrid.setGameStartListener(new GameStartListener() {
                        @Override
                        public void onGameStart(String gameId) {
                            // A game missing from the cache is not reported, but the dialog still
                            // closes and the listener is still told.
                            GameInfo gameInfo = GameInfoCache.getGameInfo(gameId);
                            if (gameInfo != null) {
                                new DialogReporter()
                                        .report((byte) 2, (byte) mScene,
                                                gameInfo.getName());
                            }
                            // Dismissing first means the feed ad is released before the caller
                            // reacts to the started game.
                            GameQuitDialog.this.dismiss();
                            if (mListener != null) {
                                mListener.onGameStart(gameId);
                            }
                        }
                    });
                    break;
                case SCENE_QUIT_RECOMMEND_GAME_LIST:
                    GameListView gameList = new GameListView(getContext());
                    game = gameList;
                    gameList.setShowData(mGameIds);
                    gameList.setGameStartListener(new GameStartListener() {
                        @Override
                        public void onGameStart(String gameId) {
                            GameInfo gameInfo = GameInfoCache.getGameInfo(gameId);
                            if (gameInfo != null) {
                                new DialogReporter()
                                        .report((byte) 2, (byte) mScene,
                                                gameInfo.getName());
                            }
                            GameQuitDialog.this.dismiss();
                            if (mListener != null) {
                                mListener.onGameStart(gameId);
                            }
                        }
                    });
                    break;
                default:
            }
            // Null only when mScene matched neither case.
            if (game != null) {
                recommendLayout.addView(game);
            }
        } else {
            // 如果不显示游戏列表，则隐藏布局中的元素。
            divider.setVisibility(View.GONE);
            recommendTip.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            // 调整按钮布局的边距
            LinearLayout.LayoutParams
                    params = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            // Margins are given in dp and converted to pixels for this screen: 90 on each side,
            // 210 above and 160 below.
            params.setMargins(DensityUtils.dp2px(getContext(), 90f),
                    DensityUtils.dp2px(getContext(), 210f),
                    DensityUtils.dp2px(getContext(), 90f),
                    DensityUtils.dp2px(getContext(), 160f));
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so the window and its views exist before the
        // size is set; the display report is sent on every call, not only the first.
        super.show();
        setWindowSize();
        // Dialog 展示上报
        new DialogReporter()
                .report((byte) 1, (byte) mScene, mSourceTag);
    }

    /**
     * 设置Dialog的大小
     */
    private void setWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Width is 83% of the screen width, truncated: a 1080-pixel screen gives 896 pixels (1080
        // x 0.83 = 896.4). Height follows the content.
        WindowManager.LayoutParams lp = window.getAttributes();
        // window的宽
        lp.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.83);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Quit reports code 3 and cancel reports code 4, while the close icon calls onCancel with
        // no report. Every click, including an unmatched view id, ends in dismiss after the
        // listener has run.
        if (v.getId() == R.id.cmgame_sdk_tv_quit_btn) {
            // 上报点击事件
            new DialogReporter()
                    .report((byte) 3, (byte) mScene, mSourceTag);
            if (mListener != null) {
                mListener.onQuit();
            }
        } else if (v.getId() == R.id.cmgame_sdk_tv_cancel_btn) {
            // 上报点击事件
            new DialogReporter()
                    .report((byte) 4, (byte) mScene, mSourceTag);
            if (mListener != null) {
                mListener.onCancel();
            }
        } else if (v.getId() == R.id.cmgame_sdk_iv_close_btn) {
            if (mListener != null) {
                mListener.onCancel();
            }
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // 释放广告资源
        FeedAdManager.getInstance()
                .releaseAd();
        // The ad is released before closing, so every close path, including a started game, frees
        // it.
        super.dismiss();
    }

    /**
     * 退出游戏或者点击游戏监听
     */
    public interface QuitListener {

        /**
         * Called after the quit button's report and before the dialog closes.
         */
        void onQuit();

        /**
         * Called after the dialog has closed, with the id of the game started from the recommend
         * view.
         */
        void onGameStart(String gameId);

        /**
         * Called for both the cancel button and the close icon, before the dialog closes.
         */
        void onCancel();
    }
}
