/*
 * Checks the host page's Insights tab. One owned event has two going, one interested and three not
 * going, and it must show as a single row with those counts, its name in the header, and its time
 * and date. Tapping the row must open the event page. The test reuses the event-seeding and
 * row-text helpers from HostMyEventsFragmentTest and the page helpers from HostPageActivityTest.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static com.caldenor.everlink.frontend.HostMyEventsFragmentTest.event;
import static com.caldenor.everlink.frontend.HostMyEventsFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InsightsFragmentTest {

    @Test
    public void showsRsvpCountsPerOwnEventAndOpensIt() {
        String id = LocalCloud.signedInId();
        // event saves this with a and b going. The interested and not-going lists are added
        // afterwards and the item is saved again.
        DbEventItem talk = event(id + "=event=1", "Compiler Night", "04/10/2031", "10", "a", "b");
        talk.setInterestedList(Collections.singletonList("c"));
        talk.setNotGoingList(Arrays.asList("d", "e", "f"));
        LocalCloud.mapper().save(talk);

        HostPageActivity activity = HostPageActivityTest.openAsHost(id);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ListView list = HostPageActivityTest.tab(activity, InsightsFragment.class)
                .getView().findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Compiler Night", text(row, R.id.eventListHeaderText));
        // This row reuses the event list's view ids for different content. The host-name view
        // holds the going count, the time view holds the other two counts on two lines, and the
        // going view holds the time and date on one line.
        assertEquals("2 going", text(row, R.id.eventListEventHostName));
        assertEquals("1 interested\n3 not going", text(row, R.id.eventListEventTime));
        // the adapter's negative top padding must not push the first line out of its view
        assertTrue(((TextView) row.findViewById(R.id.eventListEventTime)).getExtendedPaddingTop() >= 0);
        assertEquals("07:30 PM 04/10/2031", text(row, R.id.eventListGoingTextView));

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id + "=event=1", open.getStringExtra("eventId"));
        assertEquals(id, open.getStringExtra("cognitoId"));
        // Opening the event clears the stored host flag in the background.
        waitUntil(() -> !LocalCloud.mapper().load(DbProfileItem.class, id).getIsViewingAsHost());
    }
}
