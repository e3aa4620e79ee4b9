/*
 * Tests the scoreboard screen, which shows a web dashboard in a WebView and a list of driving
 * events from the server for review. Opened plainly, it loads the dashboard page and shows a
 * Review item with the event count. Tapping an event loads the page for that vehicle and time and
 * hides the list. Opened from a scoreboard push, it loads the event in the extra directly and
 * keeps the Review item hidden.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreboardActivityTest {

    @Test
    public void reviewListShowsTheServersEventsAndOpensOne() {
        Fleet.signIn("driver1");
        ScoreboardActivity activity = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
        assertTrue(shadowOf(activity.mWebView).getLastLoadedUrl().contains("/dashboard/Scoreboard.html?"));
        // The Review item shows only once the server's events have arrived, so its visibility is
        // awaited.
        assertTrue(Fleet.await(() -> activity.reviewMenuItem.isVisible()));
        // The number in brackets is the count of events to review, one here.
        assertEquals("Review (1)", activity.reviewMenuItem.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_review);
        assertEquals(View.VISIBLE, activity.listView.getVisibility());
        // getView with a null convertView builds the first row straight from the adapter, without
        // laying the list out.
        View row = activity.listView.getAdapter().getView(0, null, activity.listView);
        assertEquals("Speeding", ((TextView) row.findViewById(R.id.txtType)).getText().toString());
        assertEquals("2024-05-08 08:15:00", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
        assertEquals("12 Harbor Rd", ((TextView) row.findViewById(R.id.txtAddress)).getText().toString());

        row.performClick();
        // The URL ends with the tapped event's MdtId and its time in ISO form, with a T in place
        // of the space shown in the row.
        assertTrue(shadowOf(activity.mWebView).getLastLoadedUrl().endsWith("&event_mdt=1234567890123&event_time=2024-05-08T08:15:00"));
        assertEquals(View.GONE, activity.listView.getVisibility());
        // The title names the signed-in driver.
        assertEquals("Scoreboard - driver1", activity.getTitle().toString());
    }

    @Test
    public void aScoreboardPushOpensItsEventWithoutTheReviewButton() {
        Fleet.signIn("driver1");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ScoreboardActivity.class)
                .putExtra("scoreboard", "{\"MdtId\":1234567890123,\"TimeStampLocal\":\"2024-05-08T08:15:00\"}");
        ScoreboardActivity activity = Robolectric.buildActivity(ScoreboardActivity.class, push).setup().get();
        // The push's MdtId and TimeStampLocal go straight into the URL's event_mdt and event_time.
        assertTrue(shadowOf(activity.mWebView).getLastLoadedUrl().endsWith("&event_mdt=1234567890123&event_time=2024-05-08T08:15:00"));
        // Waiting until the events have loaded means the hidden item is a real result and not just
        // a screen still loading.
        assertTrue(Fleet.await(() -> activity.driverBehaviorEvents != null));
        assertFalse(activity.reviewMenuItem.isVisible());
    }
}
