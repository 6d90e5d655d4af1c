/*
 * Runs CheckFinesTask and CheckFinesDetailsTask directly against the PayFinesStandIn server, which
 * is shared by the whole class, and checks the totals, status codes and parsed fines they report.
 * Each run waits on the main looper until its delegate fires. A details lookup reuses the
 * Connection.Response captured by the total lookup before it, so it must come after a total call
 * in the same test.
 */
package com.sellaria.mokhalfaty;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    /**
     * Starts the server once before the first test and stops it after the last, setting
     * mokhalfaty.url for the tasks.
     */
    @ClassRule
    public static final PayFinesStandIn PAY_FINES = new PayFinesStandIn();

    /**
     * Set by the delegates. It is reset to null before each run, so idleUntil waits for this run's
     * result and not a previous one.
     */
    private String output;
    private Connection.Response response;

    /**
     * Runs CheckFinesTask as the app does, with every cSearch$ key: the format, the plate's number,
     * letters and digits, its type and governorate, and an empty site.
     */
    private String checkTotal(String format, String number, String letters, String digits,
                              String type, String governorate) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("cSearch$PlateFormat", format);
        data.put("cSearch$txtPlateNum", number);
        // Splits the letters one per box: "FST".charAt(i) + "L" gives the keys txtFL, txtSL and
        // txtTL, so "بطع" puts one letter in each. Empty letters leave all three boxes empty,
        // while non-empty letters must have at least three characters or substring throws.
        for (int i = 0; i < 3; i++) {
            data.put("cSearch$txtPlateAlpaNum$txt" + "FST".charAt(i) + "L", letters.isEmpty() ? "" : letters.substring(i, i + 1));
        }
        data.put("cSearch$txtPlateAlpaNum$txtDg", digits);
        data.put("cSearch$ddlPlateType", type);
        data.put("cSearch$ddlGovern", governorate);
        data.put("cSearch$ddlSite", "");
        output = null;
        CheckFinesTask task = new CheckFinesTask();
        task.delegate = (result, latestResponse) -> {
            output = result;
            response = latestResponse;
        };
        task.execute(data);
        // Runs the main looper until the delegate has set output, failing after 30 seconds.
        PayFinesStandIn.idleUntil(() -> output != null);
        return output;
    }

    private String checkDetails(Connection.Response latestResponse, String ownerId) throws Exception {
        output = null;
        CheckFinesDetailsTask task = new CheckFinesDetailsTask();
        task.delegate = result -> output = result;
        task.latestResponse = latestResponse;
        task.execute(Collections.singletonMap("cConfirmOwner$txtIDNum", ownerId));
        PayFinesStandIn.idleUntil(() -> output != null);
        return output;
    }

    @Test
    public void totalIsTheSumOfThePlatesFinesInBothFormats() throws Exception {
        assertEquals("550", checkTotal("rdNum", "1234", "", "", "1", "1"));
        assertEquals("1500", checkTotal("rdAlphaNum", "", "بطع", "567", "1", "2"));
    }

    @Test
    public void totalReportsWhatThePageRefuses() throws Exception {
        // An unregistered number and an empty number both come back as INVALID_LICENSE_NUMBER.
        // Plate 9999 with type 2 and governorate 3 comes back as LICENSE_CHECK_DENIED.
        assertEquals("INVALID_LICENSE_NUMBER", checkTotal("rdNum", "4321", "", "", "1", "1"));
        assertEquals("INVALID_LICENSE_NUMBER", checkTotal("rdNum", "", "", "", "1", "1"));
        assertEquals("LICENSE_CHECK_DENIED", checkTotal("rdNum", "9999", "", "", "2", "3"));

        String url = System.getProperty("mokhalfaty.url");
        // Port 0 takes a free port, and closing the socket at once leaves nothing listening there.
        // A lookup aimed at it is expected to report ERROR, and the finally restores the class
        // rule's URL so later tests still reach the server.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mokhalfaty.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            assertEquals("ERROR", checkTotal("rdNum", "1234", "", "", "1", "1"));
        } finally {
            System.setProperty("mokhalfaty.url", url);
        }
    }

    @Test
    public void detailsListEveryFineOfThePlateInOrder() throws Exception {
        // The total lookup stores the response that the details lookup continues from. Its JSON is
        // then parsed with Gson, as MainActivity does.
        checkTotal("rdNum", "1234", "", "", "1", "1");
        FinesContent content = new Gson().fromJson(checkDetails(response, "29001010100011"), FinesContent.class);

        assertEquals(3, content.ITEMS.size());
        // Content joins the first row's cells with " - ".
        assertEquals("2026-01-12 - Nasr City - Speeding - 300", content.ITEMS.get(0).content);
        // Key "2" is the second fine. Its details pair each th header with its td cell, one per
        // line.
        assertEquals("التاريخ: 2026-02-03\nالمكان: Salah Salem\nالمخالفة: Parking\nالقيمة: 150",
                content.ITEM_MAP.get("2").details);
    }

    @Test
    public void detailsWithoutAResponseEndInError() throws Exception {
        // Without a prior response, the details task reports ERROR.
        assertEquals("ERROR", checkDetails(null, "29001010100011"));
    }
}
