package com.pelnefen.game.base.statistic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelnefen.game.base.bean.IntegralTaskLog;
import com.pelnefen.game.base.login.LoginManager;
import com.standin.server.LetoEndpoints;
import com.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IntegralTaskReportManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The outcome may arrive on another thread, so a blocking queue lets the test wait for each
     * result in order, for up to ten seconds.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final IntegralTaskReportManager.StatisticCallBack callback = new IntegralTaskReportManager.StatisticCallBack() {
        public void onSuccess(String data) {
            results.add("success");
        }

        public void onFail(String code, String msg) {
            // The code is kept in the string so the test can assert on it, for example "fail -1".
            results.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void aReportReachesTheServerAsJsonInData() throws Exception {
        IntegralTaskLog log = new IntegralTaskLog();
        log.setMobile("13800000000");
        log.setCkey("report-ckey");
        log.setLogin_type(47);
        IntegralTaskReportManager.sendReportLog(context, log, callback);
        assertEquals("success", results.poll(10, TimeUnit.SECONDS));
        // The newest recorded log is the one just sent, so its fields show what went over the
        // wire.
        JSONObject got = LetoEndpoints.STATISTIC_LOGS.get(LetoEndpoints.STATISTIC_LOGS.size() - 1);
        assertEquals("report-ckey", got.getString("ckey"));
        assertEquals(47, got.getInt("login_type"));

        // the server refuses a log without user or type, and a stopped server does not answer
        IntegralTaskReportManager.sendReportLog(context, new IntegralTaskLog(), callback);
        // A refused log and an unreachable server both report code -1.
        assertEquals("fail -1", results.poll(10, TimeUnit.SECONDS));
        StandInServer.stop();
        IntegralTaskReportManager.sendReportLog(context, log, callback);
        assertEquals("fail -1", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void eachHelperSendsItsLoginType() throws Exception {
        // The nanoTime suffix makes the ckey unique, so logs recorded by earlier tests are
        // filtered out below.
        String ckey = "ckey" + System.nanoTime();
        IntegralTaskReportManager.sendLoadedIntegralTask(context, ckey, "g1", 2, null, 3, 1);
        IntegralTaskReportManager.sendDownloadStart(context, ckey, "g1", 2, null, 3);
        IntegralTaskReportManager.sendDownloadSucceed(context, ckey, "g1", 2, null, 3);
        IntegralTaskReportManager.sendInstallSucceed(context, ckey, "g1", 2, null, 3);
        IntegralTaskReportManager.sendOpenApp(context, ckey, "g1", 2, null, 3);
        IntegralTaskReportManager.sendGetReward(context, ckey, "g1", 2, null, 3);
        IntegralTaskReportManager.sendVideoClick(context, ckey, "g1", 2);
        TreeMap<Integer, String> got = new TreeMap<>();
        // The helpers take no callback, so the test polls for up to 500 × 20 ms = 10 s until seven
        // distinct login types have arrived.
        for (int i = 0; i < 500 && got.size() < 7; i++) {
            Thread.sleep(20);
            for (JSONObject log : LetoEndpoints.STATISTIC_LOGS) {
                if (ckey.equals(log.optString("ckey"))) {
                    assertEquals(LoginManager.getUserId(context), log.getString("mobile"));
                    // A TreeMap keyed by login_type gives toString a fixed, sorted order, and each
                    // value reads ad_from/fail.
                    got.put(log.getInt("login_type"), log.optInt("ad_from") + "/" + log.optInt("fail"));
                }
            }
        }
        // The helpers, in call order, map to types 46 to 52. Only the loaded report has fail 1,
        // matching its extra last argument of 1. Only sendVideoClick, which takes no ad arguments,
        // reports ad_from 0.
        assertEquals("{46=4/1, 47=4/0, 48=4/0, 49=4/0, 50=4/0, 51=4/0, 52=0/0}", got.toString());
    }
}
