/*
 * Drives FYData.getInstance() as a game does and checks the form posts the StandIn server records.
 * start() launches FYData with app id 1001, key "key" and channel google, then waits until the
 * server's two switches show in FYDataServerConfig, so each test begins with known switches.
 * restoreConfig turns both switches back on, so the next test starts with them on. Recorded posts
 * build up across tests, so each test notes a path's count before acting, and awaitNew returns
 * only the posts after it.
 */
package com.obdavex.youli.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import standin.StandIn;
import standin.StandInServer;

/** FYData as a game uses it, against the stand-in analytics server. */
@RunWith(RobolectricTestRunner.class)
public class FYDataTest {

    /**
     * Common prefix of the analytics paths; each call posts to DA plus its name.
     */
    private static final String DA = "/da/v2.0/";
    private final StandInServer server = StandIn.server();
    private final FYData fyData = FYData.getInstance();

    @After
    public void restoreConfig() {
        server.analyticsConfig().put("crashReportSwitch", "1");
        server.analyticsConfig().put("recordEventSwitch", "1");
    }

    @Test
    public void startReportsTheDeviceSignedAndFetchesTheConfig() throws Exception {
        // The activity post carries the app, channel and game version, the device id FYData
        // reports, and a sign equal to FYUtils.generateSign over the other fields with the app
        // key. sign is removed first so it is not part of its own input.
        int activities = server.received(DA + "activity").size();
        start();
        Map<String, String> activity = awaitNew(DA + "activity", activities, 1).get(0);
        assertEquals("1001", activity.get("app_id"));
        assertEquals("google", activity.get("channel_id"));
        assertEquals("1.0", activity.get("game_version"));
        assertEquals(fyData.getDeviceId(RuntimeEnvironment.getApplication()), activity.get("device_id"));
        String sign = activity.remove("sign");
        assertEquals(FYUtils.generateSign(activity, "key"), sign);

        // The config fetch carries the same app and channel ids; only the last fetch is checked,
        // since earlier starts also fetched.
        List<Map<String, String>> configs = server.received("/config/");
        assertEquals("1001", configs.get(configs.size() - 1).get("app_id"));
        assertEquals("google", configs.get(configs.size() - 1).get("channel_id"));
        assertTrue(FYDataServerConfig.getInstance().getRecordEventSwitch());
    }

    @Test
    public void accountCallsCarryThePlayer() throws Exception {
        // The logout is the last call, so awaiting it comes before last() reads the other posts.
        // The user and server from login carry into the logout and role posts.
        start();
        int logouts = server.received(DA + "logout").size();
        fyData.doCreatUser("u1", "Ann");
        fyData.doLogin("u1", "s9", "sess");
        fyData.doCreateRole("s9", "r1", "Hero");
        fyData.doUpdateRole("{\"level\":2}");
        fyData.doLogout();
        Map<String, String> logout = awaitNew(DA + "logout", logouts, 1).get(0);
        assertEquals("u1", logout.get("user_id"));
        assertEquals("s9", logout.get("server_id"));
        assertEquals("Ann", last(DA + "create_user").get("user_name"));
        assertEquals("sess", last(DA + "login").get("session_id"));
        Map<String, String> role = last(DA + "create_role");
        assertEquals("u1", role.get("user_id"));
        assertEquals("Hero", role.get("role_name"));
        assertEquals("{\"level\":2}", last(DA + "update_role").get("role_info"));
        assertEquals("u1", last(DA + "update_role").get("user_id"));
    }

    @Test
    public void tenRecordedEventsAreSentAsOneBatch() throws Exception {
        start();
        int batches = server.received(DA + "event").size();
        // Ten recorded events go out as one /event post. Its events field is a JSON array in
        // recording order, and each element has event and data.
        for (int i = 0; i < 10; i++) {
            fyData.doRecordEvent("level_up", Collections.singletonMap("level", String.valueOf(i)));
        }
        JSONArray events = new JSONArray(awaitNew(DA + "event", batches, 1).get(0).get("events"));
        assertEquals(10, events.length());
        assertEquals("level_up", events.getJSONObject(0).getString("event"));
        assertEquals("9", events.getJSONObject(9).getJSONObject("data").getString("level"));
    }

    @Test
    public void timerSendsStoredEventsAndResumesEveryFifteenTicks() throws Exception {
        start();
        int batches = server.received(DA + "event").size();
        int resumes = server.received(DA + "resume").size();
        // A single recorded event is not sent on its own; fifteen onTimer ticks send it in a
        // one-element batch and post exactly one resume.
        fyData.doRecordEvent("quit", null);
        for (int i = 0; i < 15; i++) {
            fyData.onTimer();
        }
        JSONArray events = new JSONArray(awaitNew(DA + "event", batches, 1).get(0).get("events"));
        assertEquals(1, events.length());
        assertEquals("quit", events.getJSONObject(0).getString("event"));
        awaitNew(DA + "resume", resumes, 1);
        assertEquals(resumes + 1, server.received(DA + "resume").size());
    }

    @Test
    public void crashIsReportedOnceWhileSwitchedOnAndHandedOn() throws Exception {
        // handedOn counts the crashes that reach the previous default handler; the original
        // handler is restored in finally.
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            int crashes = server.received(DA + "crash").size();
            // With crash reporting off, crash "off" is only handed on. With it on, "first" is
            // reported and "second" is not, yet all three reach the previous handler.
            server.analyticsConfig().put("crashReportSwitch", "0");
            start();
            crash("off");
            server.analyticsConfig().put("crashReportSwitch", "1");
            start();
            crash("first");
            crash("second");
            assertEquals(3, handedOn.size());
            List<Map<String, String>> reports = server.received(DA + "crash");
            assertEquals(crashes + 1, reports.size());
            // The report holds the exception's toString as crash_info, a stack trace naming this
            // class as crash_details, and the MD5 of those details as crash_id.
            Map<String, String> report = reports.get(crashes);
            assertEquals("java.lang.IllegalStateException: first", report.get("crash_info"));
            assertTrue(report.get("crash_details").contains("FYDataTest"));
            assertEquals(FYUtils.md5Encrypt(report.get("crash_details")), report.get("crash_id"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void recordSwitchOffDropsEvents() throws Exception {
        // Events recorded while the switch is off are dropped, not stored: after the switch is
        // turned on, one new event and one tick produce a batch of just that event.
        server.analyticsConfig().put("recordEventSwitch", "0");
        start();
        for (int i = 0; i < 10; i++) {
            fyData.doRecordEvent("dropped", null);
        }
        server.analyticsConfig().put("recordEventSwitch", "1");
        start();
        int batches = server.received(DA + "event").size();
        fyData.doRecordEvent("kept", null);
        fyData.onTimer();
        JSONArray events = new JSONArray(awaitNew(DA + "event", batches, 1).get(0).get("events"));
        assertEquals(1, events.length());
        assertEquals("kept", events.getJSONObject(0).getString("event"));
    }

    @Test
    public void aSecondStartAddsNoTimers() throws Exception {
        // A fresh instance started twice must still hold one scheduled task in each timer field.
        // shutdownNow returns the queued tasks, so a size of 1 shows that the second start added
        // none; the call also stops both timers.
        FYData fresh = new FYData();
        FYDataInitInfo info = new FYDataInitInfo();
        info.setAppId("1001");
        info.setAppKey("key");
        info.setChannelId("google");
        fresh.start(RuntimeEnvironment.getApplication(), info);
        fresh.start(RuntimeEnvironment.getApplication(), info);
        for (String timer : new String[] {"timerService", "serverConfigTimer"}) {
            Field field = FYData.class.getDeclaredField(timer);
            field.setAccessible(true);
            assertEquals(timer, 1, ((ScheduledExecutorService) field.get(fresh)).shutdownNow().size());
        }
    }

    /** Starts FYData and waits until the switches the server answers are applied. */
    private void start() throws InterruptedException {
        FYDataInitInfo info = new FYDataInitInfo();
        info.setAppId("1001");
        info.setAppKey("key");
        info.setChannelId("google");
        fyData.start(RuntimeEnvironment.getApplication(), info);
        // Copies the server's answer first, then idles the main looper and polls up to 200 × 50 ms
        // until both switches match it, failing with "config not applied" otherwise.
        FYDataServerConfig config = FYDataServerConfig.getInstance();
        Map<String, String> answer = new HashMap<String, String>(server.analyticsConfig());
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each getter is compared with whether the answer is "1", so "0" or a missing key
            // expects false.
            if (config.getRecordEventSwitch() == "1".equals(answer.get("recordEventSwitch"))
                    && config.getCrashReportSwitch() == "1".equals(answer.get("crashReportSwitch"))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("config not applied");
    }

    /**
     * Throws in a new thread and joins it; the uncaught handler runs on that thread before it
     * ends, so it has finished when this returns.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    /**
     * Polls up to 200 × 50 ms for at least count posts past before, asserts they arrived, and
     * returns every post after before, which may be more than count.
     */
    private List<Map<String, String>> awaitNew(String path, int before, int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.received(path).size() < before + count; i++) {
            Thread.sleep(50);
        }
        List<Map<String, String>> all = server.received(path);
        assertTrue(path + " not received", all.size() >= before + count);
        return all.subList(before, all.size());
    }

    /**
     * Newest post recorded for path; throws IndexOutOfBoundsException if there is none.
     */
    private Map<String, String> last(String path) {
        List<Map<String, String>> all = server.received(path);
        return all.get(all.size() - 1);
    }
}
