/*
 * Builds FineDetailActivity from an intent that carries a two-fine FinesContent and the id of its
 * second fine. It then checks the detail text, the toolbar's Up option, the AdView and Tracker
 * logs, and that Up finishes the activity.
 */
package com.sellaria.mokhalfaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FineDetailActivityTest {

    @Test
    public void showsTheChosenFineUnderAToolbarWithUp() {
        // The header row has only th cells, so it yields no fine. The Giza and Dokki rows get ids
        // "1" and "2" in page order, so id "2" picks Dokki, whose details are "Place:
        // Dokki\nAmount: 150" once the trailing newline is trimmed.
        FinesContent content = new FinesContent(Jsoup.parse("<table><tr><th>Place</th><th>Amount</th></tr>"
                + "<tr><td>Giza</td><td>300</td></tr><tr><td>Dokki</td><td>150</td></tr></table>"));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra(FineDetailFragment.ARG_ITEM_ID, "2")
                .putExtra("FINES_CONTENT", content);

        FineDetailActivity activity = Robolectric.buildActivity(FineDetailActivity.class, intent).setup().get();

        assertEquals("Place: Dokki\nAmount: 150",
                ((TextView) activity.findViewById(R.id.fine_detail)).getText().toString());
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The AdView used here logs each loadAd call's keywords under the tag AdView, and the
        // Tracker logs each hit with its screen name under Tracker, so these logs stand for the ad
        // request and the screen view.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.contains("traffic fines"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen FineDetailActivity"));

        // Selecting android.R.id.home must be handled, returning true, and must finish the
        // activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
