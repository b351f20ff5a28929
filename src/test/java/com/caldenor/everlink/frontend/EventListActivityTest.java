/*
 * Seeds three events on far-future days, opens the event list, and checks ordering, per-row text,
 * day headers, picture loading, item clicks and the refresh restart. Rows are found by a per-test
 * name tag because the shared table may hold other events. positions() refills one index list on
 * every poll, so the indexes match the adapter at the moment waitUntil succeeds. Row contents are
 * read through CompleteListViewHolder, taken from the tag of a freshly built row view.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.mapper;
import static com.caldenor.everlink.frontend.EventPageActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.frontend.EventListActivity.CompleteListViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

    @Test
    public void listsEventsByDateAndTimeUnderDayHeaders() throws Exception {
        String me = LocalCloud.signedInId();
        mapper().save(LocalCloud.profile(me, "Lena", "Lister"));
        String tag = "List " + UUID.randomUUID();
        // A random year between 2200 and 9199 makes it unlikely another event shares these two
        // days, so the header checks see only this test's rows.
        int year = 2200 + new Random().nextInt(7000); // days no other event shares
        // Saved out of order: the latest time first, then an earlier time the same day, then the
        // day before.
        DbEventItem late = save(tag + " late", "03/07/" + year, "09:15 PM", "7", true);
        DbEventItem early = save(tag + " early", "03/07/" + year, "08:05 AM", "0", false);
        DbEventItem eve = save(tag + " eve", "03/06/" + year, "11:00 PM", "12.50", false);
        // Two going entries on the early event should show as "2 Going".
        early.addAtendee("going", me);
        early.addAtendee("going", "us-east-1:" + UUID.randomUUID());
        mapper().save(early);

        EventListActivity activity = LocalCloud.show(Robolectric.buildActivity(EventListActivity.class,
                new Intent().putExtra("cognitoId", me)));
        ListView list = activity.findViewById(android.R.id.list);
        List<Integer> mine = new ArrayList<>();
        // Only the late event has a picture, so waiting for the third row's bitmap also waits for
        // the image download.
        LocalCloud.waitUntil(() -> positions(list, tag, mine).size() == 3 && picture(row(list, mine.get(2))));
        // The expected order is by day, then time: day 6 at 11:00 PM, then day 7 at 8:05 AM, then
        // day 7 at 9:15 PM.
        assertEquals(eve.getEventId() + early.getEventId() + late.getEventId(),
                id(list, mine.get(0)) + id(list, mine.get(1)) + id(list, mine.get(2)));
        CompleteListViewHolder first = row(list, mine.get(0));
        CompleteListViewHolder second = row(list, mine.get(1));
        // The cost is shown with a dollar sign before the stored text, and the first row has no
        // picture.
        assertEquals(header(year, 6) + "|0 Going|$12.50|false", first.headerText.getText() + "|"
                + first.eventGoingTextView.getText() + "|" + first.eventCostView.getText() + "|" + picture(first));
        assertEquals(header(year, 7) + "|08:05 AM|2 Going|$0", second.headerText.getText() + "|"
                + second.eventTimeAndDateTextView.getText() + "|" + second.eventGoingTextView.getText() + "|"
                + second.eventCostView.getText());
        // View.VISIBLE is 0 and the other visibility values are not, so the OR equals VISIBLE only
        // when both rows show a header; the two rows start different days.
        assertEquals(View.VISIBLE, first.headerView.getVisibility() | second.headerView.getVisibility());
        // The third row shares the second row's day, so its header is hidden.
        assertEquals(View.GONE, row(list, mine.get(2)).headerView.getVisibility());
        assertEquals("Lena Lister|lena@example.org", text(activity, R.id.drawer_username_text_view, R.id.drawer_user_email_text_view));

        // The click opens the event page for that adapter position, passing the event id and the
        // viewer's id.
        list.performItemClick(null, mine.get(2), 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(late.getEventId() + me, page.getStringExtra("eventId") + page.getStringExtra("cognitoId"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The settings item is handled, so the call returns true.
        assertTrue(activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings)));

        // pull to refresh: the screen restarts itself with the same intent
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();
        assertTrue(activity.isFinishing());
        assertEquals(me, shadowOf(activity).getNextStartedActivity().getStringExtra("cognitoId"));
        // Deletes the seeded events so later runs over the shared table do not see them; this runs
        // only if every assertion above passed.
        for (DbEventItem event : new DbEventItem[] {late, early, eve}) {
            mapper().delete(event);
        }
    }

    private static DbEventItem save(String name, String date, String time, String cost, boolean picture) throws Exception {
        // Each event gets its own random owner id with number 1, so ids do not collide between
        // calls.
        DbEventItem event = EventPageActivityTest.event("us-east-1:" + UUID.randomUUID() + "=event=1", picture);
        event.setEventName(name);
        event.setEventDate(date);
        event.setEventTime(time);
        event.setEventCost(cost);
        mapper().save(event);
        return event;
    }

    /** Fills in the list positions of this test's events, in list order. */
    private static List<Integer> positions(ListView list, String tag, List<Integer> mine) {
        // Cleared first because waitUntil calls this repeatedly.
        mine.clear();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns a null name into "null", so unnamed events are skipped instead
            // of throwing.
            if (String.valueOf(((DbEventItem) list.getAdapter().getItem(i)).getEventName()).startsWith(tag)) {
                mine.add(i);
            }
        }
        return mine;
    }

    private static String id(ListView list, int position) {
        return ((DbEventItem) list.getAdapter().getItem(position)).getEventId();
    }

    private static CompleteListViewHolder row(ListView list, int position) {
        // Passing null as the convert view makes the adapter build a new row, whose tag is the
        // holder.
        return (CompleteListViewHolder) list.getAdapter().getView(position, null, list).getTag();
    }

    private static boolean picture(CompleteListViewHolder row) {
        // True once a bitmap is set on the row's picture view.
        return ((BitmapDrawable) row.eventPictureImageView.getDrawable()).getBitmap() != null;
    }

    private static String header(int year, int dayOfMarch) {
        // Matches the list's header format: short weekday, short month and two-digit day in US
        // English, so day 6 ends in "Mar 06".
        return LocalDate.of(year, 3, dayOfMarch).format(DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.US));
    }
}
