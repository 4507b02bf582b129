package com.tallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.branoza.Event;
import com.branoza.EventID;
import com.td.sdktest.R;
import com.tencent.bugly.Bugly;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Event's handlers and Bugly's context are static: start each test without earlier ones. */
    @Before
    public void clearStatics() throws Exception {
        Field handlers = Event.class.getDeclaredField("handlerList");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
        Bugly.applicationContext = null;
    }

    @Test
    public void mainScreenShowsUnityWithTheAdContainersOverItAndRegistersWeChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        View express = main.findViewById(R.id.express_container);
        View banner = main.findViewById(R.id.bannerLayout);
        assertSame(content.getChildAt(1), express.getParent());
        assertSame(content.getChildAt(1), banner.getParent());
        assertSame(main, UnityPlayer.currentActivity);

        assertEquals("{\"ret\":false}", Event.SendEvent(EventID.EVENT_WX_IS_SETUP, ""));
        assertEquals("{\"appId\":\"wxstandin0001\"}", Event.SendEvent(EventID.EVENT_GET_WX_APPID, ""));
        assertNotNull(Bugly.applicationContext);
    }

    @Test
    public void noUpgradeCheckWithoutABuglyAppId() {
        SplashFlowTest.setMeta("bugly_app_id", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(Bugly.applicationContext);
    }
}
