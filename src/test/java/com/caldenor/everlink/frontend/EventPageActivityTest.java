/*
 * Exercises the event page in viewer and host roles against LocalCloud's mapper and S3 client, and
 * holds helpers the other screen tests share. event() builds a stock event, pickAndCropPicture
 * answers the picture flow, and type and text fill and read widgets by id. A Geocoder shadow
 * answers the stock address at once, so the map marker can be checked. The viewer test walks every
 * RSVP answer and checks that each moves the viewer between the stored lists. The host tests enter
 * edit mode through startAsHost, then save valid edits with a new picture, delete, or see invalid
 * fields reset; background saves are awaited with waitUntil before storage is read.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.mapper;
import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Registers the geocoder shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventPageActivityTest.GeocoderBackend.class)
public class EventPageActivityTest {

    /** Knows the test address (Robolectric's own geocoder waits 15 s, then fails). */
    @Implements(Geocoder.class)
    public static class GeocoderBackend {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the activity go on to call getFromLocationName.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address address = new Address(java.util.Locale.US);
            // These coordinates are what the map marker check reads back.
            address.setLatitude(30.25);
            address.setLongitude(-97.75);
            // Matches only names that begin with the stock street, city and state; any other
            // address, such as an edited one, gets an empty result.
            return name.startsWith("12 Main St,Austin,TX") ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    @Test
    public void viewerSeesTheEventAndAnswersRsvp() throws Exception {
        String me = LocalCloud.signedInId();
        mapper().save(LocalCloud.profile(me, "Vera", "Viewer"));
        String other = "us-east-1:" + UUID.randomUUID();
        mapper().save(LocalCloud.profile(other, "Otto", "Other"));
        // The event belongs to the other user and lists that user as going, so exactly one
        // attendee bar is expected at first.
        DbEventItem event = event(other + "=event=1", true);
        event.addAtendee("going", other);
        mapper().save(event);

        EventPageActivity activity = start(event.getEventId(), me);
        LinearLayout bars = activity.findViewById(R.id.eventPageAttendeeListListView);
        ImageView picture = activity.findViewById(R.id.eventImage);
        // Attendee bars are tagged with the user's id, and the picture view gets a drawable once
        // the stored image is shown.
        waitUntil(() -> bars.findViewWithTag(other) != null && picture.getDrawable() != null);
        assertEquals(event.getEventName(), activity.getTitle().toString());
        // The stored location is split into a street line and a "city, state" line, and the drawer
        // shows the viewer's full name.
        assertEquals("Otto Org|7/4/2031|8:15 PM|15|Fireworks|12 Main St|Austin, TX|Vera Viewer",
                text(activity, R.id.hostName, R.id.view_event_date_text_view, R.id.view_event_time_text_view, R.id.admissionCost,
                        R.id.eventPageDescriptionTextView, R.id.eventPageAddressLine1, R.id.eventPageAddressLine2,
                        R.id.drawer_username_text_view));
        assertEquals("Otto Other", ((TextView) bars.findViewWithTag(other).findViewById(R.id.profile_bar_name)).getText().toString());
        // Reads the map fragment's private "map" field and then that object's "markers" list by
        // reflection; the first marker's longitude comes from the geocoder shadow.
        Object marker = ((List<?>) get(get(activity.getFragmentManager().findFragmentById(R.id.map), "map"), "markers")).get(0);
        assertEquals(-97.75, ((LatLng) get(marker, "position")).longitude, 0);
        // The viewer has not answered yet, so no bar carries the viewer's id.
        assertNull(bars.findViewWithTag(me)); // not going: no own bar

        // Nothing is checked yet, so submitting only shows the hint toast.
        activity.handleSubmitClick(null);
        assertEquals("Select an option first", ShadowToast.getTextOfLatestToast());
        ((RadioButton) activity.findViewById(R.id.eventAttendingRadioYes)).setChecked(true);
        activity.handleSubmitClick(null);
        // A yes answer puts the viewer's bar first in the list and adds the viewer to the stored
        // going list.
        waitUntil(() -> bars.getChildAt(0) == bars.findViewWithTag(me)
                && mapper().load(DbEventItem.class, event.getEventId()).getGoingList().contains(me));
        // A yes also opens the goal screen with the viewer's id and the event.
        Intent goals = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendeeGoalActivity.class.getName(), goals.getComponent().getClassName());
        assertEquals(me, goals.getStringExtra(AppConstants.EXTRA_COGNITO_ID));
        assertEquals(event.getEventId(), ((DbEventItem) goals.getParcelableExtra(AppConstants.PARCELABLE_DB_EVENT_ITEM)).getEventId());

        ((RadioButton) activity.findViewById(R.id.eventAttendingRadioNo)).setChecked(true);
        activity.handleSubmitClick(null);
        // Switching to no removes the viewer's bar at once, before the save finishes.
        assertNull(bars.findViewWithTag(me));
        waitUntil(() -> mapper().load(DbEventItem.class, event.getEventId()).getNotGoingList().contains(me));
        ((RadioButton) activity.findViewById(R.id.eventAttendingRadioMaybe)).setChecked(true);
        activity.handleSubmitClick(null);
        waitUntil(() -> mapper().load(DbEventItem.class, event.getEventId()).getInterestedList().contains(me));
        DbEventItem saved = mapper().load(DbEventItem.class, event.getEventId());
        // After yes, then no, then maybe, going holds only the other user and not going is empty,
        // so each answer takes the viewer out of the earlier list.
        assertEquals("[" + other + "][]", saved.getGoingList() + "" + saved.getNotGoingList());
    }

    @Test
    public void hostEditsTheEventChangesItsPictureAndDeletesIt() throws Exception {
        String me = LocalCloud.signedInId();
        DbProfileItem host = LocalCloud.profile(me, "Hana", "Host");
        host.setEventOrganizer("Hana Org");
        mapper().save(host);
        // Saved with no picture, so the one picked below is the event's first.
        DbEventItem event = event(me + "=event=1", false);
        mapper().save(event);
        EventPageActivity activity = startAsHost(event);
        String name = "Renamed " + UUID.randomUUID();
        // Only the street line, city and zip change; the state field is left as stored and ends up
        // in the saved location.
        type(activity, R.id.eventNameEditText, name, R.id.eventAdmissionCostEditText, "20", R.id.eventAddressLine1EditText,
                "34 Oak Ave", R.id.eventAddressCity, "Dallas", R.id.eventAddressZip, "75201");

        // A touch down on the image, not a click, starts the picture picker in edit mode.
        activity.findViewById(R.id.eventImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        String key = event.getEventId() + "eventPicture";
        pickAndCropPicture(activity);
        activity.findViewById(R.id.updateEventButton).performClick();
        // The saved name and the uploaded object are awaited together because they finish
        // separately.
        waitUntil(() -> name.equals(mapper().load(DbEventItem.class, event.getEventId()).getEventName())
                && LocalCloud.s3().doesObjectExist("your-userfiles-bucket", key));
        DbEventItem saved = mapper().load(DbEventItem.class, event.getEventId());
        // The host field now holds the host profile's organizer name instead of the stock one, and
        // the picture key is the event id plus "eventPicture".
        assertEquals("20|34 Oak Ave,Dallas,TX,75201,USA|Hana Org|" + key, saved.getEventCost() + "|"
                + saved.getEventLocation() + "|" + saved.getEventHost() + "|" + saved.getEventPicURI());
        // The read-only views already show the new values after the update.
        assertEquals("20|34 Oak Ave|Dallas, TX", text(activity, R.id.admissionCost, R.id.eventPageAddressLine1, R.id.eventPageAddressLine2));

        // Edit mode is entered again because the delete button is reached from there.
        activity.findViewById(R.id.editEventButton).performClick();
        activity.findViewById(R.id.deleteMyEventButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> mapper().load(DbEventItem.class, event.getEventId()) == null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidEditsAreResetAndNotSaved() throws Exception {
        String me = LocalCloud.signedInId();
        mapper().save(LocalCloud.profile(me, "Hana", "Host"));
        DbEventItem event = event(me + "=event=4", false);
        mapper().save(event);
        EventPageActivity activity = startAsHost(event);
        type(activity, R.id.eventAdmissionCostEditText, "abc", R.id.eventAddressLine1EditText, "Oak Ave",
                R.id.eventAddressCity, "D", R.id.eventAddressState, "T", R.id.eventAddressZip, "7520");
        activity.findViewById(R.id.updateEventButton).performClick();
        // A rejected update shows this toast and pushes nothing.
        assertEquals("Invalid Input\nEvent Not Pushed", ShadowToast.getTextOfLatestToast());
        // Each rejected field is reset to the value loaded from storage.
        assertEquals("15|12 Main St|Austin|TX|78701", text(activity, R.id.eventAdmissionCostEditText,
                R.id.eventAddressLine1EditText, R.id.eventAddressCity, R.id.eventAddressState, R.id.eventAddressZip));

        // only the invalid field is reset; valid edits stay for another try
        type(activity, R.id.eventAdmissionCostEditText, "20.50", R.id.eventAddressCity, "Dallas", R.id.eventAddressZip, "752010");
        activity.findViewById(R.id.updateEventButton).performClick();
        // The six-digit zip is the only failure this time, so only it is reset, while the cost and
        // city edits remain.
        assertEquals("20.50|Dallas|78701", text(activity, R.id.eventAdmissionCostEditText, R.id.eventAddressCity, R.id.eventAddressZip));
        // Draining queued tasks first means any save would already be stored, yet the cost is
        // still the stock one.
        LocalCloud.finishQueuedTasks();
        assertEquals("15", mapper().load(DbEventItem.class, event.getEventId()).getEventCost());
    }

    /**
     * Callers save the returned event themselves; only the picture bytes are stored here.
     */
    static DbEventItem event(String id, boolean picture) throws Exception {
        DbEventItem event = new DbEventItem();
        event.setEventId(id);
        event.setEventName("Page " + UUID.randomUUID());
        event.setEventHost("Otto Org");
        event.setEventDate("7/4/2031");
        event.setEventTime("8:15 PM");
        event.setEventCost("15");
        event.setEventDescription("Fireworks");
        event.setEventLocation("12 Main St,Austin,TX,78701,USA");
        if (picture) {
            // The picture key is the event id plus "eventPicture", the same form the activities
            // write.
            event.setEventPicURI(id + "eventPicture");
            LocalCloud.s3().putObject("your-userfiles-bucket", event.getEventPicURI(), new ByteArrayInputStream(png()), null);
        }
        return event;
    }

    /** Answers the picker, checks the 260x130 crop request, answers the crop and runs the upload. */
    static void pickAndCropPicture(Activity activity) throws Exception {
        // Precondition: the activity has already asked for a picture, and this reads that pending
        // request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("260x130", crop.getIntExtra("outputX", 0) + "x" + crop.getIntExtra("outputY", 0));
        // The crop result carries no data, so the cropped image is read from this file in the
        // files directory, and it must be written before the result arrives.
        Files.write(new File(activity.getFilesDir(), "tempEventPicture.png").toPath(), png());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload goes through the S3 TransferService, which Robolectric only records as
        // started, so the test waits for that start and then runs the service itself.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Creating the service and calling startCommand makes it carry out the queued transfer to
        // LocalCloud's S3.
        Robolectric.buildService(TransferService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 26 by 13 RGB image, the same 2:1 shape as the 260x130 crop.
        ImageIO.write(new BufferedImage(26, 13, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Opened as the event list opens it. */
    private static EventPageActivity start(String eventId, String cognitoId) {
        // "eventId" and "cognitoId" are the extras the list puts on this intent.
        Intent intent = new Intent().putExtra("eventId", eventId).putExtra("cognitoId", cognitoId);
        return LocalCloud.show(Robolectric.buildActivity(EventPageActivity.class, intent));
    }

    private static EventPageActivity startAsHost(DbEventItem event) {
        // Both host tests save the event under the signed-in id, so the page sees the viewer as
        // its owner.
        EventPageActivity activity = start(event.getEventId(), LocalCloud.signedInId());
        View edit = activity.findViewById(R.id.editEventButton);
        // The edit button appears only once the page knows the viewer is the host, and the drawer
        // name shows the profile has loaded, so both are awaited before clicking.
        waitUntil(() -> edit.getVisibility() == View.VISIBLE && "Hana Host".equals(text(activity, R.id.drawer_username_text_view)));
        edit.performClick();
        return activity;
    }

    static void type(Activity activity, Object... idsAndTexts) {
        // Arguments alternate an Integer id and a String text; an odd count throws
        // ArrayIndexOutOfBoundsException on the last id.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String text(Activity activity, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Joins the texts with "|" and no leading separator, so a single id gives its text
            // alone.
            s.append(s.length() == 0 ? "" : "|").append(((TextView) activity.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, and
        // setAccessible lets private fields be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
