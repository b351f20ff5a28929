/*
 * Seeds three events through LocalCloud, two owned by the signed-in host and one by another id. It
 * then checks that the host's My Events tab lists only the host's two, earliest date first, with
 * cost, going count, time and picture. Tapping a row must open the event page, and tapping the
 * create button must open the create screen. The only difference between the host's events and the
 * foreign one here is the id prefix before =event=. The event and text helpers are static so
 * InsightsFragmentTest can reuse them.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HostMyEventsFragmentTest {

    /**
     * Builds and saves an event with a fixed 07:30 PM time and a fixed location. going becomes the
     * going list, so passing no names gives an empty list. The event is returned so callers can
     * set more fields and save it again.
     */
    static DbEventItem event(String eventId, String name, String date, String cost, String... going) {
        DbEventItem event = new DbEventItem();
        event.setEventId(eventId);
        event.setEventName(name);
        event.setEventDate(date);
        event.setEventTime("07:30 PM");
        event.setEventCost(cost);
        event.setEventLocation("1 Main St, Austin, TX 78701");
        event.setGoingList(Arrays.asList(going));
        LocalCloud.mapper().save(event);
        return event;
    }

    /**
     * Returns the text of the TextView with the given id inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOwnEventsByDateWithCostGoingAndPictureAndOpensThem() throws Exception {
        String id = LocalCloud.signedInId();
        // A random key keeps picture objects from different runs apart in the bucket.
        String picKey = "hostEvents-" + UUID.randomUUID();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "event.png");
        // Writes a blank 260 × 130 RGB PNG to the cache directory, which is then uploaded under
        // picKey.
        ImageIO.write(new BufferedImage(260, 130, BufferedImage.TYPE_INT_RGB), "png", png);
        LocalCloud.s3().putObject("your-userfiles-bucket", picKey, png);
        // 03/05/2031 sorts after 01/02/2031, so Winter Talk must be row 0 even though it is saved
        // second.
        event(id + "=event=1", "Spring Mixer", "03/05/2031", "0");
        DbEventItem winter = event(id + "=event=2", "Winter Talk", "01/02/2031", "15", "a", "b");
        winter.setEventPicURI(picKey);
        // Saved again because the picture key was set after event had already stored the item.
        LocalCloud.mapper().save(winter);
        // This has the earliest date of all but another owner's id, so a count of 2 shows it was
        // filtered out rather than sorted last.
        event("us-east-1:" + UUID.randomUUID() + "=event=1", "Someone Else's", "01/01/2031", "5");

        HostPageActivity activity = HostPageActivityTest.openAsHost(id);
        ListView list = HostPageActivityTest.tab(activity, HostMyEventsFragment.class)
                .getView().findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The picture loads asynchronously, so each poll builds a fresh row view and checks its
        // image.
        waitUntil(() -> ((ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.eventListEventImage)).getDrawable() != null);
        assertEquals("Winter Talk", text(first, R.id.eventListEventHostName));
        // A cost of 15 shows as $15 and a cost of 0 as Free. Two names in the going list show as 2
        // Going.
        assertEquals("$15", text(first, R.id.eventListCostView));
        assertEquals("2 Going", text(first, R.id.eventListGoingTextView));
        // Time and date appear on two lines, time first.
        assertEquals("07:30 PM\n01/02/2031", text(first, R.id.eventListEventTime));
        // Measured at an exact width of 320 px so the header's measured height reflects real
        // layout.
        first.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(0, first.findViewById(R.id.eventListHeader).getMeasuredHeight()); // no empty header strip
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Spring Mixer", text(second, R.id.eventListEventHostName));
        assertEquals("Free", text(second, R.id.eventListCostView));
        assertEquals("0 Going", text(second, R.id.eventListGoingTextView));

        // Tapping row 0 must pass on that event's id and the host's id.
        list.performItemClick(first, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id + "=event=2", open.getStringExtra("eventId"));
        assertEquals(id, open.getStringExtra("cognitoId"));
        // Opening an event also clears the stored host-view flag, which is written in the
        // background.
        waitUntil(() -> !LocalCloud.mapper().load(DbProfileItem.class, id).getIsViewingAsHost());

        activity.findViewById(R.id.hostEventFragmentCreateEventButton).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateEventActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
