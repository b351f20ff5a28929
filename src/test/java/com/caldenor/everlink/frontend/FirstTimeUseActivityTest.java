/*
 * Drives the first-time-use pager in a Robolectric activity and presses the attendee button twice.
 * type moves the pager to a page and fills its EditText boxes, and select picks a spinner entry by
 * its text. The first pass uses invalid values and must only raise toasts and store nothing. The
 * second pass must store a profile under the signed-in id and hand it to the profile page. Both
 * helpers read the activity field, so each test must set it before calling either one.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FirstTimeUseActivityTest {

    /**
     * Set by the test before type or select run, because both helpers look up their views on it.
     */
    private FirstTimeUseActivity activity;

    /**
     * Pairs boxes[i] with texts[i], so texts needs at least as many entries as boxes. An empty
     * boxes array, as used for index 3, only moves the pager.
     */
    private void type(int page, int[] boxes, String... texts) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // Runs the main looper's queued work so the page switch, and any views the pager adds for
        // it, settle before the boxes are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(texts[i]);
        }
    }

    private void select(int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Scans every entry and selects each one whose text matches. If none matches, the spinner
        // keeps its current selection.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        // Lets the selection's listeners run on the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void attendeeButtonNamesInvalidFieldsOrSavesTheAttendee() throws Exception {
        final String id = LocalCloud.signedInId();
        // The id travels as the cognitoId extra, and the same key is checked later on the intent
        // that opens the profile page.
        activity = Robolectric.buildActivity(FirstTimeUseActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), FirstTimeUseActivity.class).putExtra("cognitoId", id))
                .setup().get();
        int[] page2 = {R.id.ftuFirstNameEditText, R.id.ftuLastNameEditText, R.id.ftuEmailEditText,
                R.id.ftuAgeEditText, R.id.ftuCityEditText};
        int[] page3 = {R.id.ftuJobTitleEditText, R.id.ftuCompanyEditText, R.id.ftuEducationEditText};
        // In this first pass, the first name, email, age and job title are the values the
        // assertions below expect to be flagged. The last name and city must pass.
        type(1, page2, "grace", "Hopper", "grace-at-example", "twelve", "Austin");
        type(2, page3, "www.jobs", "Navy", "Yale");
        // Index 3 is the fourth page, the one that holds the button pressed next.
        type(3, new int[0]);
        activity.attendeeOnClick(null); // page 4's button: android:onClick="attendeeOnClick"

        assertTrue(ShadowToast.showedToast("Some Items Are Invalid Please Swipe Back And Correct the Following Elements"));
        for (String field : new String[] {"FIRST_NAME", "EMAIL_ADDRESS", "AGE", "JOB_TITLE"}) {
            assertTrue(field, ShadowToast.showedToast(field));
        }
        // One summary toast plus four field toasts makes five, so no other field may be flagged.
        assertEquals(5, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        LocalCloud.finishQueuedTasks(); // tasks run in order: a push would come first
        // With nothing stored under the id, the invalid pass is shown to have skipped the save.
        assertNull(LocalCloud.mapper().load(DbProfileItem.class, id));

        // The first name has spaces around it, and both the stored name and the name passed on
        // must come back as Grace.
        type(1, page2, " Grace ", "Hopper", "grace@example.org", "45", "Austin");
        select(R.id.stateSpinner, "TX");
        type(2, page3, "Admiral", "Navy", "Yale");
        select(R.id.industrySpinner, "Government");
        type(3, new int[0]);
        activity.attendeeOnClick(null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePageActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("cognitoId"));
        assertEquals("Grace", ((DbProfileItem) next.getParcelableExtra("parcelableDbProfileItem")).getFirstName());
        assertTrue(activity.isFinishing());
        // The save completes after the activity has moved on, so the test polls until the row
        // appears.
        waitUntil(() -> LocalCloud.mapper().load(DbProfileItem.class, id) != null);
        DbProfileItem p = LocalCloud.mapper().load(DbProfileItem.class, id);
        // Location is stored as city, a comma and the state. The final false is the stored
        // host-view flag.
        assertEquals("Grace Hopper grace@example.org 45 Austin, TX Admiral Navy Yale Government false",
                p.getFirstName() + " " + p.getLastName() + " " + p.getEmailAddress() + " " + p.getAge() + " "
                        + p.getCurrentLocation() + " " + p.getJobTitle() + " " + p.getCurrentCompany() + " "
                        + p.getEducation() + " " + p.getIndustry() + " " + p.getIsViewingAsHost());
    }
}
