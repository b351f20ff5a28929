/*
 * Drives ProfilePageActivity2 under Robolectric against the local store reached through
 * LocalCloud, covering its three pager tabs: editing one's own profile with validation, the
 * follow-up tab for another user, and the connections list. Each test saves the profiles it needs
 * through LocalCloud.mapper() and opens the activity with the profile parceled into the intent. It
 * then clicks views and types into boxes, and checks both the screen and the DbProfileItem read
 * back from the store. Loads and saves run as queued background tasks, so the tests either drain
 * them with finishQueuedTasks, hold them with the latch from holdTasks, or poll with waitUntil
 * until the expected value appears.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * The Robolectric runner simulates views, toasts and started intents on the JVM; the tests read
 * them back through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageActivity2Test {

    /** Opens the tabs as FirstTimeUseActivity does, on the given tab. */
    private static ProfilePageActivity2 open(DbProfileItem profile, int tab) {
        // The intent carries the id and the whole parcelable profile under the same two extra keys
        // that a connections row puts on the intent it starts, as the last test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePageActivity2.class)
                .putExtra("cognitoId", profile.getCognitoId())
                .putExtra("parcelableDbProfileItem", profile);
        // setup() takes the activity through create, start and resume. The tab is switched after
        // that, and the main looper is idled so the pager's fragment for that tab is attached
        // before the caller looks up its views.
        ProfilePageActivity2 activity = Robolectric.buildActivity(ProfilePageActivity2.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the profile straight from the local store, so assertions see what was saved rather
     * than what the screen shows.
     */
    private static DbProfileItem stored(String id) {
        return LocalCloud.mapper().load(DbProfileItem.class, id);
    }

    /**
     * Replaces the box's whole contents at once, as if the user had typed them.
     */
    private static void type(Activity activity, int box, String text) {
        ((EditText) activity.findViewById(box)).setText(text);
    }

    @Test
    public void ownInformationIsShownValidatedAndSaved() throws Exception {
        // The assertions below expect the profile built here to carry the job title Engineer and
        // the city Austin besides the given names.
        DbProfileItem me = LocalCloud.profile(LocalCloud.signedInId(), "Ada", "Lovelace");
        LocalCloud.mapper().save(me);
        final String id = me.getCognitoId();
        ProfilePageActivity2 activity = open(me, 0);
        // The title is the first and last name joined by one space.
        assertEquals("Ada Lovelace", activity.getTitle().toString());
        assertEquals("Engineer Austin", text(activity, R.id.profileFragmentCurrentJobTitleTextView) + " "
                + text(activity, R.id.profileFragmentCityTextView));

        // Edit is clicked before any typing, so the update below reads the edit boxes.
        activity.findViewById(R.id.profileFragmentEditProfileImageButton).performClick();
        type(activity, R.id.profileFragmentCurrentJobEditText, "Analyst");
        type(activity, R.id.profileFragmentCityEditText, "Dallas");
        // An email without an @ and a company written as "dotcom" are the two values expected to
        // be rejected; the job title and city are valid.
        type(activity, R.id.profileFragmentEmailEditText, "ada-at-example");
        type(activity, R.id.profileFragmentCurrentCompanyEditText, "acme dotcom");
        activity.findViewById(R.id.profileFragmentUpdateButton).performClick();
        assertTrue(ShadowToast.showedToast("Some Fields are Invalid Input Please Correct the Following Fields"));
        assertTrue(ShadowToast.showedToast("EMAIL_ADDRESS") && ShadowToast.showedToast("CURRENT_COMPANY"));
        // Three toasts in all: the header plus one per invalid field name. The valid job title and
        // city add none.
        assertEquals(3, ShadowToast.shownToastCount());
        LocalCloud.finishQueuedTasks(); // tasks run in order: a push would come first
        // The job title is still Engineer, so even the valid fields were not saved while other
        // fields were invalid.
        assertEquals("Engineer", stored(id).getJobTitle());

        type(activity, R.id.profileFragmentEmailEditText, "ada@example.net");
        type(activity, R.id.profileFragmentCurrentCompanyEditText, "Acme");
        // With the two bad fields corrected, the same update is accepted and the screen shows the
        // new values at once.
        activity.findViewById(R.id.profileFragmentUpdateButton).performClick();
        assertEquals("Analyst Dallas", text(activity, R.id.profileFragmentCurrentJobTitleTextView) + " "
                + text(activity, R.id.profileFragmentCityTextView));
        // The save runs in the background, so the test polls the store until the new job title
        // lands before checking the other fields.
        waitUntil(() -> "Analyst".equals(stored(id).getJobTitle()));
        // After typing Dallas, the stored location is expected to read "Dallas, TX". The industry
        // stays at Technology and the new email is stored.
        assertEquals("Dallas, TX Technology ada@example.net", stored(id).getCurrentLocation() + " "
                + stored(id).getIndustry() + " " + stored(id).getEmailAddress());
    }

    @Test
    public void followUpNoteIsKeptPerUserAndContactAndReminderAreOffered() throws Exception {
        final String id = LocalCloud.signedInId();
        LocalCloud.mapper().save(LocalCloud.profile(id, "Ada", "Lovelace"));
        // A second user with a Cognito-style id, whose page is viewed while the first user is
        // signed in.
        final String otherId = "us-east-1:" + UUID.randomUUID();
        DbProfileItem other = LocalCloud.profile(otherId, "Charles", "Babbage");
        LocalCloud.mapper().save(other);

        // holdTasks returns a latch that keeps queued background tasks waiting until it is counted
        // down. The clicks below therefore happen while both profiles are still unloaded.
        CountDownLatch held = LocalCloud.holdTasks();
        final ProfilePageActivity2 activity = open(other, 1);
        // The edit button is hidden because this is someone else's profile.
        assertEquals(View.GONE, activity.findViewById(R.id.profileFragmentEditProfileImageButton).getVisibility());
        // before the two profiles have loaded, the buttons wait for them
        activity.findViewById(R.id.followUpFragmentAddToContactsButton).performClick();
        activity.findViewById(R.id.profileFragmentSetFollowUpReminderImageButton).performClick();
        activity.findViewById(R.id.profileEditNoteImageButton).performClick();
        type(activity, R.id.profileFragmentNoteContentEditText, "Too early");
        activity.findViewById(R.id.updateNoteImageButton).performClick();
        // None of the early clicks started an activity, because the profiles they need had not
        // arrived yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Releases the held tasks so both profiles can load.
        held.countDown();
        // The other user's email appearing on the tab is taken as the sign that loading has
        // finished.
        waitUntil(() -> text(activity, R.id.profileFragmentFollowUpEmailTextView).equals("charles@example.org"));
        activity.findViewById(R.id.profileEditNoteImageButton).performClick();
        type(activity, R.id.profileFragmentNoteContentEditText, "Ask about engines");
        activity.findViewById(R.id.updateNoteImageButton).performClick();
        // The note is stored on the signed-in user's profile in a map keyed by the other user's
        // id; that map is what keeps notes apart per viewed user.
        waitUntil(() -> "Ask about engines".equals(stored(id).getFollowUpNotes().get(otherId)));

        // The contacts button now starts a standard contacts insert intent, filled from the viewed
        // profile's name, email, job title and company.
        activity.findViewById(R.id.followUpFragmentAddToContactsButton).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Charles Babbage", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("charles@example.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Engineer Acme", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE) + " "
                + contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));

        // The reminder button opens FollowUpRemidner with the viewed user's name and email, and
        // finishes this activity.
        activity.findViewById(R.id.profileFragmentSetFollowUpReminderImageButton).performClick();
        Intent reminder = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowUpRemidner.class.getName(), reminder.getComponent().getClassName());
        assertEquals("Charles Babbage", reminder.getStringExtra("usersName"));
        assertEquals("charles@example.org", reminder.getStringExtra("usersEmail"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectionsAreListedAndOpenTheirTabs() {
        String otherId = "us-east-1:" + UUID.randomUUID();
        LocalCloud.mapper().save(LocalCloud.profile(otherId, "Charles", "Babbage"));
        DbProfileItem me = LocalCloud.profile(LocalCloud.signedInId(), "Ada", "Lovelace");
        // The signed-in profile lists the other user as a connection, which the connections tab
        // (index 2) renders.
        me.addConnectedUser(otherId);
        LocalCloud.mapper().save(me);

        // Loads are held so the tab can be left before any answer arrives.
        CountDownLatch held = LocalCloud.holdTasks();
        ProfilePageActivity2 activity = open(me, 2);
        // leaving the tab drops its fragment; the answers it still gets must do no harm
        ViewPager pager = activity.findViewById(R.id.pager);
        // Switching away without smooth scrolling, then idling, lets the pager drop the
        // connections fragment right away.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing, draining and idling delivers the held answers after their fragment is gone.
        // The test passes only if they do not break the activity.
        held.countDown();
        LocalCloud.finishQueuedTasks();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to the tab builds a fresh fragment, which loads the connections again; the
        // list is polled until exactly one row appears.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        final LinearLayout list = activity.findViewById(R.id.profileFragmentMyConnectionsLinearLayout);
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Charles Babbage", ((TextView) row.findViewById(R.id.profile_bar_name)).getText().toString());
        // Clicking a row opens another ProfilePageActivity2 for that user, with the id and the
        // parcelable profile as extras.
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePageActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(otherId, next.getStringExtra("cognitoId"));
        assertEquals("Charles", ((DbProfileItem) next.getParcelableExtra("parcelableDbProfileItem")).getFirstName());
    }
}
