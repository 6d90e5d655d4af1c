/*
 * Drives MainActivity through its buttons against the PayFinesStandIn server. Each test first
 * looks up the total for plate number 1234, then submits an owner ID. One test checks the fines
 * list and the detail screen it opens, and the other checks the message shown for a wrong ID.
 */
package com.sellaria.mokhalfaty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final PayFinesStandIn PAY_FINES = new PayFinesStandIn();

    private MainActivity activity;
    private TextView result;

    @Before
    public void launchAndCheckTotal() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        result = activity.findViewById(R.id.result);
        ((EditText) activity.findViewById(R.id.plate_number)).setText("1234");
        activity.findViewById(R.id.check_total).performClick();
        // Waits for the formatted total, which checkFinished shows only after storing the response
        // that the details button will send.
        PayFinesStandIn.idleUntil(() -> result.getText().toString().equals("Fines total: 550"));
    }

    private void checkDetails(String ownerId) throws Exception {
        ((EditText) activity.findViewById(R.id.owner_id)).setText(ownerId);
        activity.findViewById(R.id.check_details).performClick();
        // The checking text is replaced once checkDetailsFinished runs, either by a status message
        // or by an empty string after the list is filled.
        PayFinesStandIn.idleUntil(() -> !result.getText().toString().equals(activity.getString(R.string.checking)));
    }

    @Test
    public void listsEachFineAndOpensTheTappedOne() throws Exception {
        checkDetails("29001010100011");
        ListView fines = activity.findViewById(R.id.fines);
        assertEquals(3, fines.getAdapter().getCount());

        // Position 1 is the second fine, id "2". The click listener puts that id and the whole
        // FinesContent into the intent that starts FineDetailActivity, and that intent is then
        // used to build the detail screen.
        fines.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        FineDetailActivity detail = Robolectric.buildActivity(FineDetailActivity.class, started).setup().get();
        assertEquals("التاريخ: 2026-02-03\nالمكان: Salah Salem\nالمخالفة: Parking\nالقيمة: 150",
                ((TextView) detail.findViewById(R.id.fine_detail)).getText().toString());
    }

    @Test
    public void wrongOwnerIdShowsItsMessage() throws Exception {
        checkDetails("28505050200022");
        // showStatus shows invalid_owner when the details task reports INVALID_OWNER_INFO.
        assertEquals(activity.getString(R.string.invalid_owner), result.getText().toString());
    }
}
