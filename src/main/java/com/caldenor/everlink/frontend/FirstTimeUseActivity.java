/*
 * Walks a new user through a four-page swipe setup and creates their profile. The pager's adapter
 * supplies one fragment per position. The attendee button merges the fields from pages two and
 * three into one profile and validates it. If the profile is valid, it is saved under the Cognito
 * id from the launching intent, and then the profile page opens. Back steps to the previous page,
 * leaving only from the first one.
 */
package com.caldenor.everlink.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

public class FirstTimeUseActivity extends AppCompatActivity {
    /**
     * Fixed page count, matched by the four cases in the adapter's switch.
     */
    private static final int NUM_PAGES = 4;
    private final int[] pages = new int[NUM_PAGES];

    private ViewPager pager;

    private PagerAdapter pagerAdapter;
    private String userCognitoId;
    DynamoDbTalker dbTalker;
    private static final String FIRST_TIME_USE_FILENAME = "first_time_use_page";
    /**
     * Count reported to the pager through getCount; it starts at all four pages.
     */
    private int lastAllowedPage = NUM_PAGES;
    public static final String PAGE_ID_KEY = "pageId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras holding cognitoId, since getExtras is null for an
        // intent without extras.
        userCognitoId = getIntent().getExtras().getString("cognitoId");
        dbTalker = new DynamoDbTalker(getApplicationContext());
        for (int n = 0; n < NUM_PAGES; ++n) {
            // Looks up layouts by name: n = 0 gives first_time_use_page1. getIdentifier returns 0
            // when no such layout exists.
            pages[n] = getResources().getIdentifier(FIRST_TIME_USE_FILENAME+(n+1), "layout", getPackageName());
        }
        setContentView(R.layout.activity_first_time_use);
        pager = (ViewPager)findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private int getAllowedCount() {
        return lastAllowedPage;
    }

    private void setAllowedCount(int lastAllowedPage) {
        if (lastAllowedPage >= NUM_PAGES) {
            throw new IllegalArgumentException("the page number is too damn high");
        }
        // Makes the pager ask getCount again and refresh its pages.
        pagerAdapter.notifyDataSetChanged();

    }
    /**
     * Called from a button. It fetches the fragments at positions 1 and 2 by tag, so the pager
     * must already have created both of them.
     */
    public void attendeeOnClick(View v) {

        SliderPagerFragment2 page2 = (SliderPagerFragment2) getSupportFragmentManager().findFragmentByTag(
                getFragmentTag(pager.getId(),1));

        SliderPagerFragment3 page3 = (SliderPagerFragment3) getSupportFragmentManager().findFragmentByTag(
                getFragmentTag(pager.getId(),2));

        DbProfileItem page2InputProfile = page2.getInputFromFields();
        DbProfileItem page3InputProfile = page3.getInputFromFields();

        // Page two's profile takes page three's job title, company, industry and education, and is
        // the one validated and saved.
        page2InputProfile.setJobTitle(page3InputProfile.getJobTitle());
        page2InputProfile.setCurrentCompany(page3InputProfile.getCurrentCompany());
        page2InputProfile.setIndustry(page3InputProfile.getIndustry());
        page2InputProfile.setEducation(page3InputProfile.getEducation());
        DbProfileItem.ProfileItem [] invalidItemList = page2InputProfile.getInvalidProfileFields(getApplicationContext());
        // Any invalid field blocks saving. One long toast appears, then a short toast naming each
        // invalid field.
        if ( invalidItemList.length != 0) {
            Toast.makeText(getApplicationContext(), "Some Items Are Invalid Please Swipe Back And Correct the Following Elements", Toast.LENGTH_LONG).show();
            for (DbProfileItem.ProfileItem p : invalidItemList) {
                Toast.makeText(getApplicationContext(),p.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            page2InputProfile.setCognitoId(userCognitoId);
            // New profiles start in attendee view, which the drawer's mode switch reads to title
            // itself.
            page2InputProfile.setIsViewingAsHost(false);
            dbTalker.pushItem(page2InputProfile);
            Intent intent = new Intent(getApplicationContext(), ProfilePageActivity2.class);
            Bundle b = new Bundle();
            b.putString("cognitoId", userCognitoId);
            b.putParcelable("parcelableDbProfileItem",page2InputProfile);
            intent.putExtras(b);
            startActivity(intent);
            // Finishing takes the setup screens off the back stack once the profile page is open.
            finish();
        }

    }

    /**
     * Rebuilds the tag that FragmentPagerAdapter gives each page: position 1 becomes
     * "android:switcher:", the pager id, then ":1".
     */
    private String getFragmentTag(int viewPagerId, int fragmentPosition)
    {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 3 leave this null.
            Fragment pageFragment = null;
            switch (position) {
                case 0:
                    pageFragment = new SliderPagerFragment1();
                    break;
                case 1:
                    pageFragment = new SliderPagerFragment2();
                    break;
                case 2:
                    pageFragment = new SliderPagerFragment3();
                    break;
                case 3:
                    pageFragment = new SliderPagerFragment4();
                    break;
                default: break;
            }
            return pageFragment;
        }

        @Override
        public int getCount() {
            // The page count comes from lastAllowedPage, so the pager offers no pages beyond it.
            return getAllowedCount();
        }
    }
}
