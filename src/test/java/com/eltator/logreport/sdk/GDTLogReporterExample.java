/*
 * Drives one reporter through a session in a fixed order: init, create, resume, login, a retention
 * extension, then a paid order. A local ReportServer answers on the report URL. After each step
 * the test waits for the eltator log line that ends that step. The patterns accept either a result
 * or a skip marker (不上报), so the run passes whatever the server answered. setConfig and awaitLog
 * are shared with GDTLogReporterTest.
 */
package com.eltator.logreport.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.service.BaseService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Pattern;

import reportserver.ReportServer;

/**
 * The start: plays the game SDK's part once, against the report server stand-in in stubs/.
 * mvn -q test -Dtest=GDTLogReporterExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class GDTLogReporterExample {
    /**
     * Meta-data keys for the two GDT values, used as given. The tests rely on these being the keys
     * the reporter reads.
     */
    static final String ACTION_SET_ID = "R0RUX1NFUl9BQ1RJT05fU0VUX0lE";
    static final String SECRET_KEY = "R0LUJ7LNUO7IUMKPAROnZ6ZE";

    @Test
    public void run() throws Exception {
        // The server binds the port of the report URL, so the reporter's posts reach it. It is
        // stopped in finally to free the port for the next test.
        ReportServer server = new ReportServer(BaseService.TOUTIAO_UP_DATE);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This must come before initLogReport, which reads the values.
            setConfig(app, "1110000001", "example-secret-key");
            GDTLogReporter reporter = new GDTLogReporter();
            reporter.initLogReport(app);
            // A freshly created Robolectric Activity with no saved state, as on a first start.
            reporter.onCreateReport(Robolectric.buildActivity(Activity.class).create().get(), null);
            awaitLog("eltator", "激活");
            reporter.onResumeReport();
            // The second argument stays empty in every shown call.
            reporter.onLoginReport("player1", "");
            awaitLog("eltator", "注册");
            reporter.onExtension(new JSONObject().put("ext_type", "retained_ext").put("uname", "player1"));
            // " +" allows one or more spaces. Either the skipped next-day line or the
            // retention-report line ends this step.
            awaitLog("eltator", "次留 +不上报|留存上报");
            TWPayParams payParams = new TWPayParams();
            payParams.setOrderID("order-0001");
            payParams.setProductName("60 gems");
            payParams.setPrice(6.5f);
            reporter.onPayReport(payParams, "", true);
            // A paid order must log each of these four records, each with either a result or a
            // skip.
            for (String record : new String[]{"PURCHASE", "COMPLETE_ORDER", "ADD_TO_CART", "Apply"}) {
                awaitLog("eltator", record + " +(结果|不上报)");
            }
        } finally {
            server.stop();
        }
    }

    /** Gives the app the two GDT values and a site id as manifest meta-data, as a game app would. */
    static void setConfig(Application app, String actionSetId, String secretKey) {
        Bundle metaData = new Bundle();
        metaData.putString(ACTION_SET_ID, actionSetId);
        metaData.putString(SECRET_KEY, secretKey);
        metaData.putInt(CommonFunctionUtils.SITE_ID, 1001);
        // Replaces the app's whole meta-data Bundle, and later getApplicationInfo calls return it,
        // as the tests rely on. A null id or key is stored as a null value. The site id is stored
        // as an int.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Waits up to 10 s for a log line of tag that matches regex; fails when none comes. */
    static void awaitLog(String tag, String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        // Polls every 20 ms for up to 10 s. find lets the regex match anywhere in the message.
        // Lines from earlier steps count too, so a match already logged passes at once.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (pattern.matcher(item.msg).find()) {
                    return;
                }
            }
        }
        throw new AssertionError("no " + tag + " log line matches " + regex);
    }
}
