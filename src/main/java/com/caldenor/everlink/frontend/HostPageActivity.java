/*
 * Runs the host-mode screen, with a toolbar, a navigation drawer, a three-tab pager and a menu for
 * going back to attendee mode. onCreate reads the cached identity id and, when one exists, asks
 * DynamoDbTalker for the host's profile without waiting for it. The profile comes back through
 * finishedDatabaseQuery, which stores it and fills in the drawer's name and email. The menu
 * handler depends on that stored profile: it clears the viewing-as-host flag and saves it, but
 * only if the profile has already arrived, and then opens the event list. Tabs and pager are kept
 * in step by listeners in both directions.
 */
package com.caldenor.everlink.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

/**
 * Activity to display host page with associated layout
 */


public class HostPageActivity extends AppCompatActivity implements DatabaseCaller {

    /**
     * Identity id cached by the mobile client; when it is null no profile request is made in
     * onCreate.
     */
    String hostCognitoId;
    DrawerWorker drawer;
    DynamoDbTalker dynamoTalk;
    /**
     * Null until finishedDatabaseQuery receives the profile whose cognito id matches the host's.
     */
    DbProfileItem currentProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_page);

        this.setTitle("Host View");

        Toolbar toolbar = (Toolbar) findViewById(R.id.hostProfileToolbar);
        setSupportActionBar(toolbar);

        // The client must be initialized before defaultMobileClient is read on the next line.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        hostCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();

        dynamoTalk = new DynamoDbTalker(getApplicationContext());
        drawer = new DrawerWorker((DrawerLayout)findViewById(R.id.drawer_layout), (Toolbar)findViewById(R.id.hostProfileToolbar), this);

        // The pull runs asynchronously with this activity as caller, so its result is delivered
        // later to finishedDatabaseQuery.
        if(hostCognitoId != null) {
            dynamoTalk.pullItem(this, hostCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }

        // Tab order must match the positions in PagerAdapter.getItem: 0 is the profile, 1 the
        // events and 2 the insights.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("My Profile"));
        tabLayout.addTab(tabLayout.newTab().setText("My Events"));
        tabLayout.addTab(tabLayout.newTab().setText("Insights"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Page count is taken from the tab count, so the pager has exactly the three pages added
        // above.
        final PagerAdapter adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping moves the selected tab, and the tab listener below moves the pager when a tab is
        // clicked, so the two never disagree.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.host_page_menu, menu);
        // Replaces the "Host View" title set in onCreate once the menu has been built.
        this.setTitle("Host Mode");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        int id = item.getItemId();

        switch(id) {
            // Both menu item ids lead to the same switch to attendee mode.
            case R.id.switchToAttendeeModeMenuItem1:
            case R.id.switchToAttendeeModeMenuItem:
                // The flag is saved only once the profile has loaded, but navigation happens
                // either way.
                if(currentProfile != null) {
                    currentProfile.setIsViewingAsHost(false);
                    dynamoTalk.pushItem(currentProfile);
                }

                Intent eventListIntent = new Intent(this, EventListActivity.class);
                startActivity(eventListIntent);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // Only a profile whose cognito id equals the host's is accepted; any other result is
        // ignored.
        if(result instanceof DbProfileItem && this.hostCognitoId.equals(((DbProfileItem) result).getCognitoId())) {
            currentProfile = (DbProfileItem) result;

            TextView nameTextView = (TextView) findViewById(R.id.drawer_username_text_view);
            nameTextView.setText(currentProfile.getFirstName() + " " + currentProfile.getLastName());

            TextView emailTextView = (TextView)findViewById(R.id.drawer_user_email_text_view);
            emailTextView.setText(currentProfile.getEmailAddress());
        }
    }

    /**
     * Creates each tab's fragment on demand, and the state pager adapter may destroy off-screen
     * fragments while keeping their saved state.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions follow the tab order set up in onCreate.
            switch (position) {
                case 0:
                    return new HostProfileFragment();
                case 1:
                    return new HostMyEventsFragment();
                case 2:
                    return new InsightsFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }


}
