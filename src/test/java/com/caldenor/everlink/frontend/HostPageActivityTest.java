/*
 * Supplies shared setup for the host-page tests and checks the page itself. openAsHost stores a
 * Grace Hopper profile with its host flag set, then shows the activity. tab polls the support
 * fragment manager until a fragment of the requested class has a view, and other test files call
 * both helpers. The test here covers the drawer header, the three tabs, tab selection and the menu
 * switch back to attendee mode.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostPageActivityTest {

    /** Saves a profile of the signed-in user in host mode and opens the host page as the app does. */
    static HostPageActivity openAsHost(String id) {
        // The profile is saved before the activity is built, so the activity's first load already
        // sees host mode.
        DbProfileItem profile = LocalCloud.profile(id, "Grace", "Hopper");
        profile.setIsViewingAsHost(true);
        LocalCloud.mapper().save(profile);
        return LocalCloud.show(Robolectric.buildActivity(HostPageActivity.class, new Intent()));
    }

    /** The fragment of the given class that the host page's pager has added, waiting for it. */
    static <T extends Fragment> T tab(HostPageActivity activity, Class<T> type) {
        // A one-element array lets the lambda hand the fragment out, since a lambda cannot assign
        // a local variable.
        final Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, because callers call getView on it
                // straight away. If several fragments match, the last one found is returned.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    @Test
    public void showsTabsAndDrawerHeaderAndSwitchesToAttendeeMode() {
        String id = LocalCloud.signedInId();
        HostPageActivity activity = openAsHost(id);

        TextView name = activity.findViewById(R.id.drawer_username_text_view);
        TextView email = activity.findViewById(R.id.drawer_user_email_text_view);
        // The name arrives from a background load, so it is polled for. The email is read only
        // after the name has appeared.
        waitUntil(() -> name.getText().toString().equals("Grace Hopper"));
        assertEquals("grace@example.org", email.getText().toString());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("My Profile", tabs.getTabAt(0).getText());
        assertEquals("My Events", tabs.getTabAt(1).getText());
        assertEquals("Insights", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Waits for the insights fragment to exist with a view after the tab switch.
        tab(activity, InsightsFragment.class);

        shadowOf(activity).clickMenuItem(R.id.switchToAttendeeModeMenuItem);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
        // Switching mode clears the stored host flag in the background.
        waitUntil(() -> !LocalCloud.mapper().load(DbProfileItem.class, id).getIsViewingAsHost());
    }
}
