/*
 * Runs ApiContainer's user API against StandInServer's Leto endpoints. login obtains a code kept
 * in the AppConfig, which getUserInfo, checkSession, code2Session, refreshSession and
 * getUserProperty then rely on. Each call goes through invoke with one callback that queues its
 * JSON result, and call waits by idling the main looper while polling that queue. The other tests
 * cover an empty app id, malformed or absent server answers, authorize waiting for a permission,
 * and exitMiniProgram.
 */
package com.vallavan.lib.leto.api.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.pelnefen.game.base.login.LoginManager;
import com.standin.server.LetoEndpoints;
import com.standin.server.StandInServer;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {
    private Activity activity;
    private ApiContainer container;
    /**
     * A blocking queue, so results added from any thread can be polled by the test thread.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final IApiCallback callback = new IApiCallback() {
        public void onResult(String result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // App id 1001; an empty id, as in failuresAndMalformedAnswers, makes every call fail.
        container = new ApiContainer(activity, new AppConfig("1001", "u"), null);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
        // A test may replace endpoints with StandInServer.route, so the Leto endpoints are
        // registered again after each test.
        LetoEndpoints.register();
    }

    private JSONObject call(ApiContainer on, String api, String params) throws Exception {
        on.invoke(api, params, callback);
        return await();
    }

    /**
     * Runs up to 500 rounds of an idle and a 20 ms poll, about ten seconds, before failing; the
     * first queued result is returned.
     */
    private JSONObject await() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return new JSONObject(result);
            }
        }
        throw new AssertionError("no result");
    }

    @Test
    public void loginUserInfoAndSessionsAgainstTheServer() throws Exception {
        JSONObject login = call(container, "login", "{}");
        assertEquals(0, login.getInt("status"));
        String code = login.getJSONObject("data").getString("code");
        // The code the server returned is kept in the app config for later calls.
        assertEquals(code, container.getAppConfig().getCode());

        JSONObject info = call(container, "getUserInfo", "{}");
        assertEquals(0, info.getInt("status"));
        // The user's mobile is LoginManager's user id for this context.
        assertEquals(LoginManager.getUserId(activity), info.getJSONObject("data").getString("mobile"));

        // There is no session yet, so status is 1; code2Session creates one, and the same check
        // then returns 0.
        assertEquals(1, call(container, "checkSession", "{}").getInt("status"));
        JSONObject session = call(container, "code2Session", "{}");
        assertEquals(0, session.getInt("status"));
        String key = session.getJSONObject("data").getString("session_key");
        assertEquals(0, call(container, "checkSession", "{}").getInt("status"));

        JSONObject refreshed = call(container, "refreshSession", "{}");
        assertEquals(0, refreshed.getInt("status"));
        // A refresh issues a new session key.
        assertTrue(!key.equals(refreshed.getJSONObject("data").getString("session_key")));

        // a code the server does not know: no user info but the cached copy, and no session
        container.getAppConfig().setCode("stale");
        info = call(container, "getUserInfo", "{}");
        // The cached user is still returned, but with status 1.
        assertEquals(1, info.getInt("status"));
        assertEquals(LoginManager.getUserId(activity), info.getJSONObject("data").getString("mobile"));
        assertEquals(1, call(container, "code2Session", "{}").getInt("status"));
    }

    @Test
    public void failuresAndMalformedAnswers() throws Exception {
        ApiContainer noApp = new ApiContainer(activity, new AppConfig("", "u"), null);
        // An empty app id fails every call with status 1.
        assertEquals(1, call(noApp, "login", "{}").getInt("status"));
        assertEquals(1, call(noApp, "getUserInfo", "{}").getInt("status"));
        assertEquals(1, call(noApp, "checkSession", "{}").getInt("status"));
        JSONObject info = call(container, "getUserInfo", "{}");
        // Before any login there is no cached user, so data is null.
        assertTrue(info.getInt("status") == 1 && info.isNull("data"));

        // An answer with code 200 but no user code in its data fails login; the data comes back
        // with a fail entry added.
        StandInServer.route("leto.example", "/api/user/code", new StandInServer.Endpoint() {
            public StandInServer.Response answer(StandInServer.Request request) {
                return StandInServer.Response.json("{\"code\":200,\"data\":{\"other\":1}}");
            }
        });
        JSONObject login = call(container, "login", "{}");
        assertEquals(1, login.getInt("status"));
        assertEquals(1, login.getJSONObject("data").getInt("other"));
        assertTrue(login.getJSONObject("data").has("fail"));
        StandInServer.route("leto.example", "/api/user/checksession", new StandInServer.Endpoint() {
            public StandInServer.Response answer(StandInServer.Request request) {
                // A checksession answer without data counts as no session.
                return StandInServer.Response.json("{\"code\":200}");
            }
        });
        assertEquals(1, call(container, "checkSession", "{}").getInt("status"));

        // With the server stopped each call fails in its own way: login adds fail, getUserInfo
        // adds exception, and getUserProperty reports errCode as the string "-1".
        StandInServer.stop();
        assertTrue(call(container, "login", "{}").getJSONObject("data").has("fail"));
        assertTrue(call(container, "getUserInfo", "{}").getJSONObject("data").has("exception"));
        assertEquals(1, call(container, "code2Session", "{}").getInt("status"));
        JSONObject property = call(container, "getUserProperty", "{}");
        assertEquals("-1", property.getJSONObject("data").getString("errCode"));
    }

    @Test
    public void authorizeExitAndUserProperty() throws Exception {
        String record = "{\"scope\":\"scope.record\"}";
        container.invoke("authorize", record, callback);
        // Without RECORD_AUDIO no answer comes; the params and callback wait in pendingPermission.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
        assertEquals(record, container.pendingPermission.params);
        assertEquals(callback, container.pendingPermission.callback);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, call(container, "authorize", record).getInt("status"));
        assertEquals(0, call(container, "authorize", "{\"scope\":\"scope.userInfo\"}").getInt("status"));
        // Params that are not JSON fail with status 1.
        assertEquals(1, call(container, "authorize", "not json").getInt("status"));

        JSONObject property = call(container, "getUserProperty", "{}");
        assertEquals(0, property.getInt("status"));
        // property is 0 before login and 1 after it.
        assertEquals(0, property.getJSONObject("data").getInt("property"));
        call(container, "login", "{}");
        assertEquals(1, call(container, "getUserProperty", "{}").getJSONObject("data").getInt("property"));

        assertEquals(0, call(container, "exitMiniProgram", "{}").getInt("status"));
        // Exiting marks the container killed and finishes the activity.
        assertTrue(container.killed);
        assertTrue(activity.isFinishing());
    }
}
