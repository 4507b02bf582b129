/*
 * Hosts the game SDK's list view and registers this activity as the receiver of seven SDK
 * callbacks, which only log what they receive. onCreate sets up the layout and status bar, wires
 * the back button, fills the GameView, registers the callbacks and then builds a draggable
 * floating view that is handed to the SDK. onDestroy removes each callback and clears the floating
 * view, undoing what onCreate registered, so setup and teardown should be changed together.
 */
package com.tallator.cmgame;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.IGameAdCallback;
import com.cmcm.cmgame.IGameExitInfoCallback;
import com.cmcm.cmgame.IGameListReadyCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.cmcm.cmgame.IGameStateCallback;
import com.cmcm.cmgame.view.CmGameTopView;
import com.td.sdktest.R;
import com.util.StatusBarUtil;

public class CMGameActivity extends AppCompatActivity implements IAppCallback
        , IGamePlayTimeCallback, IGameAdCallback, IGameAccountCallback
        ,IGameExitInfoCallback, IGameStateCallback, IGameListReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        StatusBarUtil.setImmersiveStatusBar(this,false);
        StatusBarUtil.setStatusBarColor(this,Color.parseColor("#26262E"));
        findViewById(R.id.page_back).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        // On Android versions below 5.0 this only shows a warning toast; setup still continues
        // below.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast.makeText(this, "不支持低版本，仅支持android 5.0或以上版本!", Toast.LENGTH_LONG).show();
        }
        GameView gameView = findViewById(R.id.gameView);
        // The game list is filled into the layout's existing GameView, so activity_classify must
        // contain the gameView id.
        gameView.inflate(this);
        // Every registration passes this activity, so every SDK event arrives at the logging
        // methods below.
        CmGameSdk.setGameClickCallback(this);
        CmGameSdk.setGamePlayTimeCallback(this);
        CmGameSdk.setGameAdCallback(this);
        CmGameSdk.setGameAccountCallback(this);
        CmGameSdk.setGameExitInfoCallback(this);
        CmGameSdk.setGameStateCallback(this);
        CmGameSdk.setGameListReadyCallback(this);
        initMoveView();
    }

    /**
     * Logs the clicked game's name followed by its id.
     */
    @Override
    public void gameClickCallback(String id, String name) {
        Log.d("cmgamesdk_Main2Activity", name + "----" + id);
    }

    @Override
    public void gamePlayTimeCallback(String appId, int playTimeInSeconds) {
        Log.d("cmgamesdk_Main2Activity", "play game ："+ appId +"playTimeInSeconds : "+playTimeInSeconds) ;
    }


    @Override
    public void onGameAdAction(String gameId, int adType, int adAction)  {
        Log.d("cmgamesdk_Main2Activity", "onGameAdAction " +
                "gameId: " + gameId +" adType: " + adType +" adAction: " +adAction);
    }

    @Override
    public void onGameAccount(String loginInfo) {
        Log.d("cmgamesdk_Main2Activity", "onGameAccount " +
                "loginInfo: " + loginInfo);
    }

    @Override
    public void gameExitInfoCallback(String gameInfo) {
        Log.d("cmgamesdk_Main2Activity", "gameExitInfoCallback: "+ gameInfo);
    }

    @Override
    public void gameStateCallback(int gameState) {
        Log.d("cmgamesdk_Main2Activity", "gameStateCallback: "+ gameState);
    }

    @Override
    public void onGameListReady() {
        Log.d("cmgamesdk_Main2Activity", "onGameListReady");
    }

    /**
     * Each removal matches one registration in onCreate, plus the floating view set in
     * initMoveView; adding a callback there needs a matching removal here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CmGameSdk.removeGameClickCallback();
        CmGameSdk.setMoveView(null);
        CmGameSdk.removeGamePlayTimeCallback();
        CmGameSdk.removeGameAdCallback();
        CmGameSdk.removeGameAccountCallback();
        CmGameSdk.removeGameStateCallback();
        CmGameSdk.removeGameExitInfoCallback();
        CmGameSdk.removeGameListReadyCallback();
    }

    /**
     * Builds the floating view shown over games: tapping the view reveals button_two and tapping
     * button_two hides it again, giving a simple show/hide toggle.
     */
    private void initMoveView(){
        // Inflated with no parent, so its size and position come only from the layout params set
        // further down.
        View moveView = LayoutInflater.from(this).inflate(R.layout.test_move_layout, null);
        // The click callback shows a toast and makes button_two visible; moveView is captured by
        // both listeners.
        CmGameTopView cmGameTopView = new CmGameTopView(moveView,  new CmGameTopView.CmViewClickCallback() {
            @Override
            public void onClick(View view) {
                Toast.makeText(CMGameActivity.this, "这里被点击了", Toast.LENGTH_SHORT).show();
                moveView.findViewById(R.id.button_two).setVisibility(View.VISIBLE);
            }
        });
        moveView.findViewById(R.id.button_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveView.findViewById(R.id.button_two).setVisibility(View.GONE);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Anchored to the end edge with margins in raw pixels (100 right, 350 top), so the
        // on-screen offset varies with screen density.
        layoutParams.gravity = Gravity.END;
        layoutParams.rightMargin = 100;
        layoutParams.topMargin = 350;
        cmGameTopView.setLayoutParams(layoutParams);
        cmGameTopView.setMoveEnable(true);
        cmGameTopView.setNeedShowAfterGameShow(true);
        // The touch, drag and visibility callbacks only log the event action and its x,y
        // coordinates.
        cmGameTopView.setScreenCallback(new CmGameTopView.ScreenEventCallback() {
            @Override
            public void onScreenTouch(MotionEvent motionEvent) {
                Log.d("cmgamesdk_Main2Activity", "屏幕点击：" +motionEvent.getAction()+
                        ":" +motionEvent.getX() +"," +motionEvent.getY());
            }

            @Override
            public void onDrag(MotionEvent motionEvent) {
                Log.d("cmgamesdk_Main2Activity", "控件拖拽：" +motionEvent.getAction()+
                        ":" +motionEvent.getX() +"," +motionEvent.getY());
            }

            @Override
            public void onViewVisible() {
                Log.d("cmgamesdk_Main2Activity", "onVisible");
            }
        });
        // The SDK keeps this view until onDestroy passes null.
        CmGameSdk.setMoveView(cmGameTopView);
    }
}
