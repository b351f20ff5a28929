package com.caldenor.everlink.frontend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

/**
 * Profile page with tabs: the profile's information, the follow-up note on that user and the
 * profile's connections. The launching intent carries the viewed user's "cognitoId" and profile.
 */
public class ProfilePageActivity2 extends AppCompatActivity {

    private String profileCognitoId;
    private DbProfileItem profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        profileCognitoId = getIntent().getStringExtra(AppConstants.EXTRA_COGNITO_ID);
        profile = getIntent().getParcelableExtra(AppConstants.PARCELABLE_DB_PROFILE_ITEM);
        setTitle(profile.getFirstName() + " " + profile.getLastName());

        // Tab order must match the positions in PagerAdapter.getItem.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Information"));
        tabLayout.addTab(tabLayout.newTab().setText("Follow Up"));
        tabLayout.addTab(tabLayout.newTab().setText("Connections"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * Builds a new fragment for each page it is asked for.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ProfilePageInformationFragment.newInstance(profile);
                case 1:
                    return ProfileFollowUpFragment.newInstance(profileCognitoId);
                case 2:
                    return ProfileMyConnectionsFragment.newInstance(profile);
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
