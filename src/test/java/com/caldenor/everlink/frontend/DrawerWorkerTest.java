/*
 * Checks the navigation drawer that host and attendee screens share: which screen each item
 * starts, which extras go with it, and how the mode switch flips the stored profile flag.
 * loadedDrawer and tap are static so other tests can reuse them, and both poll with waitUntil
 * because the drawer fills in after the profile loads. Each started intent is consumed with
 * getNextStartedActivity, so successive taps read their own intents in order.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DrawerWorkerTest {

    /** The drawer menu once DrawerWorker has loaded the profile (the switch item is retitled then). */
    static Menu loadedDrawer(Activity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The switch item keeps its layout title until the profile arrives and is then retitled
        // for the other mode, so a changed title marks the load.
        waitUntil(() -> !menu.findItem(R.id.switch_modes).getTitle().toString().equals("Switch Modes"));
        return menu;
    }

    static Intent tap(Activity activity, int item) {
        // performIdentifierAction runs the item's handler as a tap would; the 0 means no flags.
        loadedDrawer(activity).performIdentifierAction(item, 0);
        // peek leaves the intent queued, so the following get returns and removes it, keeping
        // later taps separate.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void itemsOpenOwnProfileEventsAndConnect() {
        String id = LocalCloud.signedInId();
        HostPageActivity activity = HostPageActivityTest.openAsHost(id);

        Intent events = tap(activity, R.id.nav_view_events);
        assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
        assertEquals(id, events.getStringExtra("cognitoId"));
        // Opening the event list from host mode also saves the profile with host viewing turned
        // off.
        waitUntil(() -> !LocalCloud.mapper().load(DbProfileItem.class, id).getIsViewingAsHost());

        Intent connect = tap(activity, R.id.nav_connect_user);
        assertEquals(QRScannerActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals(id, connect.getStringExtra("cognitoId"));

        Intent profile = tap(activity, R.id.nav_profile);
        assertEquals(ProfilePageActivity2.class.getName(), profile.getComponent().getClassName());
        assertEquals(id, profile.getStringExtra("cognitoId"));
        // The profile screen receives the whole loaded profile as a parcelable, not just the id.
        DbProfileItem sent = profile.getParcelableExtra("parcelableDbProfileItem");
        assertEquals(id, sent.getCognitoId());
        assertEquals("Grace", sent.getFirstName());
    }

    @Test
    public void itemsWorkBeforeTheProfileHasLoaded() {
        String id = LocalCloud.signedInId();
        // While this latch holds LocalCloud's queued tasks, the drawer is tapped before its
        // profile load can complete.
        CountDownLatch held = LocalCloud.holdTasks();
        HostPageActivity activity = HostPageActivityTest.openAsHost(id);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_view_events, 0);
        // Events and connect need only the id already in the intent, so their screens start at
        // once.
        assertEquals(EventListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_connect_user, 0);
        assertEquals(QRScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.nav_profile, 0);
        // Releasing the held tasks lets the profile load, and the profile screen's intent is
        // awaited only after that.
        held.countDown();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ProfilePageActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchModesNamesTheOtherModeAndSwitchesBothWays() {
        String id = LocalCloud.signedInId();
        HostPageActivity host = HostPageActivityTest.openAsHost(id);
        assertEquals("Switch To Attendee Mode", loadedDrawer(host).findItem(R.id.switch_modes).getTitle());
        Intent toAttendee = tap(host, R.id.switch_modes);
        assertEquals(EventListActivity.class.getName(), toAttendee.getComponent().getClassName());
        // Switching modes finishes the current screen instead of leaving it on the back stack.
        assertTrue(host.isFinishing());
        waitUntil(() -> !LocalCloud.mapper().load(DbProfileItem.class, id).getIsViewingAsHost());

        // A scanner screen opened with the same id serves as an attendee-mode screen that carries
        // the drawer.
        Activity attendee = LocalCloud.show(Robolectric.buildActivity(QRScannerActivity.class,
                new Intent().putExtra("cognitoId", id)));
        // The profile now says attendee, so the title offers host mode.
        assertEquals("Switch To Host Mode", loadedDrawer(attendee).findItem(R.id.switch_modes).getTitle());
        Intent toHost = tap(attendee, R.id.switch_modes);
        assertEquals(HostPageActivity.class.getName(), toHost.getComponent().getClassName());
        assertTrue(attendee.isFinishing());
        waitUntil(() -> LocalCloud.mapper().load(DbProfileItem.class, id).getIsViewingAsHost());
    }
}
