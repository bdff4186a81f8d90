/*
 * Tests the reporter's rules through two outputs: the GDTAction log lines and the forms the
 * ReportServer received. setUp starts a server on the report URL, writes the config and runs
 * initLogReport, so GDTAction's first line is the init call. Indexes into that log therefore count
 * from 1.
 */
package com.eltator.logreport.sdk;

import static com.eltator.logreport.sdk.GDTLogReporterExample.awaitLog;
import static com.eltator.logreport.sdk.GDTLogReporterExample.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class GDTLogReporterTest {
    /**
     * JUnit builds a new test object per method, so each test gets its own reporter.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final GDTLogReporter reporter = new GDTLogReporter();
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before init, so any post made during init reaches it.
        server = new ReportServer(BaseService.TOUTIAO_UP_DATE);
        setConfig(app, "1110000001", "secret");
        reporter.initLogReport(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReadsConfigFromMetaData() {
        // The site id was stored as the int 1001 and is expected here as text.
        assertTrue(logs("GDTAction").contains("init(1110000001, secret, 1001)"));

        // An empty secret counts as missing, just as null does.
        setConfig(app, "1110000001", "");
        reporter.initLogReport(app);
        assertTrue(logs("eltator").contains("LogReportSDK args is null"));

        // Cleared so the null case cannot pass on the line the empty-secret case already logged.
        ShadowLog.clear();
        setConfig(app, null, null);
        reporter.initLogReport(app);
        assertTrue(logs("eltator").contains("LogReportSDK args is null"));
    }

    @Test
    public void resumeReportsStartApp() {
        reporter.onResumeReport();
        // Index 1 follows init. Resume alone is expected to log START_APP with no parameters.
        assertEquals("logAction(START_APP)", logs("GDTAction").get(1));
    }

    @Test
    public void installIsReportedOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        reporter.onCreateReport(activity, null);
        // The create's work finishes off the test thread, so the test waits for START_APP before
        // checking. audience_type 0 follows an install the server accepted.
        awaitLog("GDTAction", "START_APP");
        assertTrue(logs("GDTAction").contains("logAction(START_APP, {\"audience_type\":0})"));
        assertEquals("install", SPUtils.get(app, "install", ""));
        // The first form is the install post: ad_appid carries the action set id, and ext carries
        // the device JSON.
        Map<String, String> install = server.received.get(0);
        assertEquals("install", install.get("do"));
        assertEquals("1110000001", install.get("ad_appid"));
        assertTrue(new JSONObject(install.get("ext")).has("model"));

        // Logging in and waiting for its line gives any second install post time to arrive before
        // the count.
        reporter.onCreateReport(activity, null);
        login("player1");
        assertEquals(1, posts("install").size());
    }

    @Test
    public void installFailureReportsPlainStartAppAndRetries() throws Exception {
        // With the server stopped, the install post fails with a connection error.
        server.stop();
        reporter.onCreateReport(Robolectric.buildActivity(Activity.class).create().get(), null);
        awaitLog("eltator", "激活 不上报");
        // A failed install is expected to log START_APP without parameters and to leave the
        // install key empty, so a later create can try again.
        assertEquals("logAction(START_APP)", logs("GDTAction").get(1));
        assertEquals("", SPUtils.get(app, "install", ""));
    }

    @Test
    public void onlyTheFirstLoginOfANameReportsRegister() throws Exception {
        login("player1");
        String register = logs("GDTAction").get(1);
        // registeration_time changes from run to run, so only its first two characters are pinned.
        assertTrue(register, register.startsWith("logAction(REGISTER, {\"uname\":\"player1\",\"registeration_time\":20"));

        reporter.onLoginReport("player1", "");
        awaitLog("eltator", "注册 不上报");
        // Two lines mean init plus the first REGISTER, so the repeated login added no GDTAction
        // line.
        assertEquals(2, logs("GDTAction").size());
    }

    @Test
    public void retentionIsReportedForRegisteredNamesOnly() throws Exception {
        // This name never logged in, so the step must be skipped and nothing beyond init may
        // appear.
        reporter.onExtension(new JSONObject().put("ext_type", "retained_ext").put("uname", "stranger"));
        awaitLog("eltator", "次留 +不上报");
        assertEquals(1, logs("GDTAction").size());

        login("player1");
        reporter.onExtension(new JSONObject().put("ext_type", "retained_ext").put("uname", "player1"));
        awaitLog("GDTAction", "length_of_stay");
        // Next-day retention is expected as START_APP with length_of_stay 1.
        assertTrue(logs("GDTAction").contains("logAction(START_APP, {\"length_of_stay\":1})"));
    }

    @Test
    public void paidOrderPostsFourRecordsAndReportsEachEvent() throws Exception {
        // A non-ASCII name checks that the form survives UTF-8 encoding and decoding.
        login("玩家1");
        TWPayParams payParams = new TWPayParams();
        payParams.setOrderID("order-7");
        payParams.setProductName("gems");
        payParams.setPrice(6.5f);
        // The unpaid report comes first. The exact count of 4 records below shows that it posts
        // nothing.
        reporter.onPayReport(payParams, "", false);
        reporter.onPayReport(payParams, "", true);
        for (String event : new String[]{"PURCHASE", "COMPLETE_ORDER", "ADD_TO_CART", "REG_PAY_NUM"}) {
            awaitLog("GDTAction", event);
        }

        // Index 0 is the post made by the login, so only the payment posts remain.
        List<Map<String, String>> records = server.received.subList(1, server.received.size());
        assertEquals(4, records.size());
        for (Map<String, String> record : records) {
            assertEquals("order-7", record.get("ext"));
            assertEquals("玩家1", record.get("uname"));
            // money is the price as text, so 6.5f prints as "6.5".
            assertEquals("6.5", record.get("money"));
        }
        List<String> actions = logs("GDTAction");
        // PURCHASE and COMPLETE_ORDER carry value as the price times 100 (6.5 gives 650).
        // ADD_TO_CART, APPLY and REG_PAY_NUM carry 1.
        assertTrue(actions.contains("logAction(PURCHASE, {\"orderID\":\"order-7\",\"name\":\"gems\",\"value\":650})"));
        assertTrue(actions.contains("logAction(COMPLETE_ORDER, {\"orderID\":\"order-7\",\"name\":\"gems\",\"value\":650})"));
        assertTrue(actions.contains("logAction(ADD_TO_CART, {\"orderID\":\"order-7\",\"name\":\"gems\",\"value\":1})"));
        assertTrue(actions.contains("logAction(APPLY, {\"value\":1})"));
        assertTrue(actions.contains("logAction(REG_PAY_NUM, {\"value\":1})"));
    }

    /**
     * The register line, reported or skipped, marks the end of the login's work before the test
     * goes on.
     */
    private void login(String uname) throws InterruptedException {
        reporter.onLoginReport(uname, "");
        awaitLog("eltator", "注册");
    }

    private List<Map<String, String>> posts(String recordType) {
        // Received forms whose do field equals recordType, in arrival order.
        return server.received.stream().filter(form -> recordType.equals(form.get("do"))).collect(Collectors.toList());
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
