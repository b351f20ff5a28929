/*
 * Drives the event creation form end to end. Each test saves the signed-in user's profile through
 * LocalCloud's mapper, opens the activity with open(), and fills text fields with the shared type
 * helper. It sets date and time through the real picker dialogs, then submits and checks both the
 * widgets and what reached storage. Saves finish off the click, so results are polled with
 * LocalCloud.waitUntil rather than read right after the submit. The first test follows a
 * successful create, including a picture upload and a second submit from the same form; the second
 * walks the validation rules that mark fields and block any save.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.mapper;
import static com.caldenor.everlink.frontend.EventPageActivityTest.text;
import static com.caldenor.everlink.frontend.EventPageActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CreateEventActivityTest {

    @Test
    public void validEventIsSavedWithTheNextIdAndTheHostGoing() throws Exception {
        // The host's profile must be saved before open(), which loads it; the hosted count set
        // below is what decides the new event's number.
        String me = LocalCloud.signedInId();
        DbProfileItem host = LocalCloud.profile(me, "Cara", "Creator");
        host.setEventOrganizer("Cara Org");
        host.setNumEventsHosted(2);
        mapper().save(host);
        CreateEventActivity activity = open();
        String name = "Gala " + UUID.randomUUID().toString().substring(0, 8);
        type(activity, R.id.event_name_edit_text, name, R.id.edit_event_street_address_edit_text, "12 Main St",
                R.id.event_edit_city_edit_text, "Austin", R.id.edit_event_zip_edit_text, "78701",
                R.id.event_cost_edit_text, "12.50", R.id.event_description_edit_text, "Dinner");
        Spinner state = activity.findViewById(R.id.edit_event_state_spinner);
        // Steps the spinner forward one entry at a time until "TX" is selected, so the test does
        // not depend on where that state sits in the list.
        while (!state.getSelectedItem().equals("TX")) {
            state.setSelection(state.getSelectedItemPosition() + 1);
        }
        // Picker months count from zero, so month index 6 is stored as month 7, and hour 20 with
        // minute 5 becomes "8:05 PM" in the saved time.
        pickDateAndTime(activity, 2031, 6, 4, 20, 5);
        // Clicking the picture button starts the content picker that pickAndCropPicture answers
        // and checks.
        activity.findViewById(R.id.eventPictureImageButton).performClick();
        EventPageActivityTest.pickAndCropPicture(activity);

        activity.findViewById(R.id.event_edit_submit_button).performClick();
        assertEquals("Event Created", ShadowToast.getTextOfLatestToast());
        assertEquals(HostPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The id is the host's id plus the hosted count after the increment: 2 hosted before, so
        // this event is number 3.
        String id = me + "=event=3";
        // The event save, the profile count update and the picture upload finish separately, so
        // all three are awaited before any field is read.
        LocalCloud.waitUntil(() -> mapper().load(DbEventItem.class, id) != null
                && mapper().load(DbProfileItem.class, me).getNumEventsHosted() == 3
                && LocalCloud.s3().doesObjectExist("your-userfiles-bucket", id + "eventPicture"));
        DbEventItem saved = mapper().load(DbEventItem.class, id);
        // The location is the typed street, city, selected state and zip joined with commas plus a
        // fixed country, and the going list holds only the host.
        assertEquals(name + "|12 Main St,Austin,TX,78701,USA|7/4/2031|8:05 PM|12.50|Dinner|Cara Org|" + id + "eventPicture|[" + me + "]",
                String.join("|", saved.getEventName(), saved.getEventLocation(), saved.getEventDate(), saved.getEventTime(),
                        saved.getEventCost(), saved.getEventDescription(), saved.getEventHost(), saved.getEventPicURI(),
                        saved.getGoingList().toString()));

        // back on the form: a cancelled crop keeps the picture, and a second submit makes the next event
        activity.findViewById(R.id.eventPictureImageButton).performClick();
        // A new pick returns a different content item, but the crop that follows is cancelled, so
        // no new picture replaces the stored key.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/8")));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.event_edit_submit_button).performClick();
        // The form still holds its earlier input, so the second submit creates the next number, 4.
        String next = me + "=event=4";
        LocalCloud.waitUntil(() -> mapper().load(DbEventItem.class, next) != null
                && mapper().load(DbProfileItem.class, me).getNumEventsHosted() == 4);
        // The second event reuses the first event's picture key, and adding the host to the new
        // event leaves the first event's going list unchanged.
        assertEquals(id + "eventPicture|[" + me + "]|[" + me + "]", mapper().load(DbEventItem.class, next).getEventPicURI()
                + "|" + mapper().load(DbEventItem.class, next).getGoingList() + "|" + mapper().load(DbEventItem.class, id).getGoingList());
    }

    @Test
    public void invalidFieldsShowInputInvalidAndNothingIsSaved() throws Exception {
        // Only a plain profile is saved, so the hosted count starts at zero, which the final
        // assertions rely on.
        String me = LocalCloud.signedInId();
        mapper().save(LocalCloud.profile(me, "Cara", "Creator"));
        CreateEventActivity activity = open();
        // no date picked, the time still at its default "0:00PM", cost not a number
        type(activity, R.id.event_name_edit_text, "ab", R.id.edit_event_street_address_edit_text, "Main St",
                R.id.event_edit_city_edit_text, "Austin", R.id.edit_event_zip_edit_text, "787", R.id.event_cost_edit_text, "abc");
        activity.findViewById(R.id.event_edit_submit_button).performClick();
        // Each field that fails its rule is overwritten with "Input Invalid" while valid ones keep
        // their text, as the untouched city shows.
        assertEquals("Input Invalid|Input Invalid|Austin|Input Invalid|Input Invalid|Input Invalid|Input Invalid",
                text(activity, R.id.event_name_edit_text, R.id.edit_event_street_address_edit_text, R.id.event_edit_city_edit_text,
                        R.id.edit_event_zip_edit_text, R.id.event_cost_edit_text, R.id.edit_event_date_display_text_view,
                        R.id.edit_event_time_display_text_view));

        // the marks themselves fail too, where the name and time rules alone would pass them
        type(activity, R.id.edit_event_street_address_edit_text, "12 Main St", R.id.edit_event_zip_edit_text, "78701",
                R.id.event_cost_edit_text, "12");
        ((TextView) activity.findViewById(R.id.edit_event_date_display_text_view)).setText("1/15/2031");
        // Name and time still hold the "Input Invalid" text from the first submit, and those
        // values fail once more.
        activity.findViewById(R.id.event_edit_submit_button).performClick();
        // The cost "12" is left as typed, so a whole-number amount passes.
        assertEquals("Input Invalid|Input Invalid|12", text(activity, R.id.event_name_edit_text,
                R.id.edit_event_time_display_text_view, R.id.event_cost_edit_text));

        // name one character too long, cost a number with one decimal; the rest valid
        type(activity, R.id.event_name_edit_text, "abcdefghijklmnopqrstuvwxyz1234", R.id.edit_event_street_address_edit_text,
                "12 Main St", R.id.edit_event_zip_edit_text, "78701", R.id.event_cost_edit_text, "12.5");
        // Month index 0 shows as month 1, and hour 0 shows as 12 in the 12-hour display, giving
        // "12:30 AM".
        pickDateAndTime(activity, 2031, 0, 15, 0, 30);
        activity.findViewById(R.id.event_edit_submit_button).performClick();
        // Street and zip now pass and the picked date and time display normally, but the name and
        // the one-decimal cost still fail, so the submit is blocked.
        assertEquals("Input Invalid|12 Main St|78701|Input Invalid|1/15/2031|12:30 AM", text(activity, R.id.event_name_edit_text,
                R.id.edit_event_street_address_edit_text, R.id.edit_event_zip_edit_text, R.id.event_cost_edit_text,
                R.id.edit_event_date_display_text_view, R.id.edit_event_time_display_text_view));
        // Draining queued tasks first means any pending save would already be stored before the
        // checks below.
        LocalCloud.finishQueuedTasks();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With a hosted count of zero the first event would be number 1, so its absence shows no
        // event was written.
        assertNull(mapper().load(DbEventItem.class, me + "=event=1"));
        assertEquals(0, mapper().load(DbProfileItem.class, me).getNumEventsHosted());
    }

    /** Opens the form and lets the host's profile arrive. */
    private static CreateEventActivity open() throws Exception {
        // setup() runs the activity through creation to a resumed, visible state.
        CreateEventActivity activity = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        // The profile load queued at creation runs here, and idling the main looper then delivers
        // its result to the form.
        LocalCloud.finishQueuedTasks();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pickDateAndTime(CreateEventActivity activity, int year, int month, int day, int hour, int minute) {
        activity.findViewById(R.id.edit_event_pick_date_button).performClick();
        // The dialog is shown through the main looper, so it must be idled before the latest
        // dialog can be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // Only the positive button hands the updated value to the activity's listener; the time
        // dialog follows the same steps.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.edit_event_time_picker_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
