/*
 * Runs the navigation drawer for whichever activity creates it. The constructor installs the
 * toolbar as the action bar, links a toggle to the drawer and registers itself for menu clicks,
 * then starts an asynchronous load of the signed-in user's profile. Menu clicks read and update
 * that profile, pushing the host/attendee flag back to the database before launching the next
 * activity. Opening the profile page goes through a second pull, whose result arrives in
 * finishedDatabaseQuery. Hosting activities call isDrawerOpen and closeDrawer from their back
 * handling.
 */
package com.caldenor.everlink.frontend;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.amazonaws.mobile.AWSMobileClient;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

public class DrawerWorker implements NavigationView.OnNavigationItemSelectedListener, DatabaseCaller {
    private DrawerLayout drawer;
    private AppCompatActivity activity;
    /**
     * Cached Cognito identity of the signed-in user; stays null when no default mobile client
     * exists. It is the key for every profile pull and the extra handed to launched screens.
     */
    private String cognitoId;
    /**
     * The loaded profile, whose host-view flag decides which screen the mode switch opens and
     * whether other items push a cleared flag first.
     */
    private DbProfileItem currentProfile;
    private DynamoDbTalker dynamoDbTalker;
    /**
     * Kept so the load callback can retitle the mode switch item once the profile arrives.
     */
    private MenuItem switchModesItem;

    // The layout passed into the constructor is the hosting activity layout
    public DrawerWorker(DrawerLayout drawerLayout, Toolbar toolbar, AppCompatActivity activity) {
        // Set the fields to references
        drawer = drawerLayout;
        this.activity = activity;
        // The toolbar has to be the action bar before the toggle is built against it.
        activity.setSupportActionBar(toolbar);

        // Set up ActionBar
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toggle's icon in line with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Get Our Data
        AWSMobileClient.initializeMobileClientIfNecessary(activity.getApplicationContext());
        // initializeMobileClientIfNecessary may still leave no default client, in which case
        // cognitoId stays null.
        if (AWSMobileClient.defaultMobileClient() != null) {
            cognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().
                    getCredentialsProvider().getCachedIdentityId();
        }
        switchModesItem = navigationView.getMenu().findItem(R.id.switch_modes);

        dynamoDbTalker = new DynamoDbTalker(this.activity.getApplicationContext());
        // currentProfile is null until this callback runs. Every item checks for that.
        dynamoDbTalker.pullItem(new DatabaseCaller() {
            @Override
            public void finishedDatabaseQuery(DatabaseQueryType result) {
                currentProfile = (DbProfileItem) result;
                // The title names the mode the user would move to: a profile viewing as attendee
                // gets "Switch To Host Mode", and a host gets the attendee title.
                if (currentProfile.getIsViewingAsHost() == false){
                    switchModesItem.setTitle("Switch To Host Mode");
                }
                else switchModesItem.setTitle("Switch To Attendee Mode");
            }
        }, cognitoId,AppConstants.PROFILE_DATA,DbProfileItem.class).execute();

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // A fresh talker is made on each click; only the mode switch uses the shared
        // dynamoDbTalker field.
        DynamoDbTalker dbTalker = new DynamoDbTalker(activity.getApplicationContext());
        // One Bundle serves every case; the launched screens read the cognitoId put into it.
        Bundle b = new Bundle();
        switch (id){
            case R.id.nav_profile:
                // Opening an attendee screen clears the host flag and saves it first, once the
                // profile has loaded.
                if (currentProfile != null && currentProfile.getIsViewingAsHost()){
                    currentProfile.setIsViewingAsHost(false);
                    dbTalker.pushItem(currentProfile);
                }
                // This pull runs whether or not the profile has loaded; the profile screen opens
                // from finishedDatabaseQuery when it returns.
                dbTalker.pullItem(this,cognitoId,AppConstants.PROFILE_DATA,DbProfileItem.class).execute();
                break;
            case R.id.nav_view_events:
                if (currentProfile != null && currentProfile.getIsViewingAsHost()){
                    currentProfile.setIsViewingAsHost(false);
                    dbTalker.pushItem(currentProfile);
                }
                Intent intent = new Intent(activity,EventListActivity.class);
                b.putString("cognitoId", cognitoId);
                intent.putExtras(b);
                activity.startActivity(intent);
                break;
            case R.id.nav_connect_user:
                if (currentProfile != null && currentProfile.getIsViewingAsHost()){
                    currentProfile.setIsViewingAsHost(false);
                    dbTalker.pushItem(currentProfile);
                }
                intent = new Intent(activity,QRScannerActivity.class);
                b.putString("cognitoId", cognitoId);
                intent.putExtras(b);
                activity.startActivity(intent);
                break;
            case R.id.switch_modes:
                // Clicks made before the profile loads do nothing except close the drawer.
                if (currentProfile != null){
                    // Example: the flag is false, so the host page opens and the flag is stored as
                    // true. The next click on the same item opens the event list and stores false.
                    if (currentProfile.getIsViewingAsHost() == false){
                        Intent intent1 = new Intent(activity, HostPageActivity.class);
                        activity.startActivity(intent1);
                        currentProfile.setIsViewingAsHost(true);
                        dynamoDbTalker.pushItem(currentProfile);
                    }
                    else {
                        Intent intent2 = new Intent(activity, EventListActivity.class);
                        activity.startActivity(intent2);
                        currentProfile.setIsViewingAsHost(false);
                        dynamoDbTalker.pushItem(currentProfile);
                    }
                    // Finishing the hosting activity keeps the previous mode's screen off the back
                    // stack.
                    activity.finish();
                }
                break;
            default:
                break;
        }

        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shown as selected.
        return true;
    }

    /* ///// Drawer Controls \\\\\ */
    public boolean isDrawerOpen(){
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer(){
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Only a profile whose id matches the signed-in identity opens the profile page. The profile
     * travels as the parcelable extra alongside the id.
     */
    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        if (result instanceof  DbProfileItem){
            if(((DbProfileItem)result).getCognitoId().equals(cognitoId)){
                Intent intent = new Intent(activity.getApplicationContext(), ProfilePageActivity2.class);
                Bundle b = new Bundle();
                b.putString("cognitoId", cognitoId);
                intent.putExtras(b);
                intent.putExtra("parcelableDbProfileItem", (DbProfileItem) result);
                activity.startActivity(intent);
            }
        }
    }
}
