/*
 * Shows one event loaded from DynamoDB, lets the signed-in user say whether they are going, and
 * lets the event's host edit, re-picture or delete it. onCreate reads the event and user ids from
 * the launching Intent and starts asynchronous pulls. Every result, whether an event, a profile or
 * an S3 image, comes back through finishedDatabaseQuery, which dispatches on the result's type.
 * Loading the event fills the read-only views, geocodes the address onto the map and pulls one
 * profile per going attendee; each profile becomes a clickable bar kept in attendeeMap so its
 * picture can be attached when it arrives. Host editing swaps TextViews for EditTexts, validates
 * them with regexes and pushes the changed event back; a new picture goes through an image
 * chooser, a cropper and an S3 upload.
 */
package com.caldenor.everlink.frontend;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazonaws.mobile.util.ImageSelectorUtils;
import com.android.camera.CropImageIntentBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.AmazonS3Item;
import com.caldenor.everlink.backend.AmazonS3Talker;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the database callback, the map callback, the button click handler and the
 * touch handler for the event image.
 */
public class EventPageActivity extends AppCompatActivity
        implements DatabaseCaller, OnMapReadyCallback,
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {

    // request codes for activity results
    private static final int CHOOSE_PICTURE = 0;
    /**
     * onActivityResult uses CHOOSE_PICTURE and CROP_PICTURE to tell the chooser's result from the
     * cropper's, since both requests share one temp file.
     */
    private static final int CROP_PICTURE = 1;
    /**
     * The street line must start with digits, then at least one space, then any text. "12 Main St"
     * passes and "Main St" fails; matches() requires the whole string to fit.
     */
    private static final String STREET_ADDRESS_REGEX = "\\d+ +.+";
    /**
     * Exactly five digits, so "1234" and "12345-6789" both fail.
     */
    private static final String ZIP_REGEX = "\\d{5}";
    /**
     * Whole dollars with optional two-digit cents or a bare trailing point: "10", "10.50" and
     * "10." pass, while "10.5" and "$10" fail.
     */
    private static final String DOLLAR_REGEX = "[0-9]+((\\.\\d\\d)?|\\.)";
    /**
     * Zoom level that onMapReady applies after centering the camera on the geocoded address.
     */
    static final float STREET_LEVEL_ZOOM = 16;

    /**
     * Names an input that failed validation, so displayInvalidFields knows which EditText to reset
     * to the stored value.
     */
    private enum EventUpdateField {
        EVENTNAME, ADDRESSLINE1, ADDMISSON, ADDRESSZIP, ADDRESSCITY, ADDRESSSTATE
    }


    private DrawerWorker drawer;
    private ScrollView scrollView;

    private LinearLayout attendeeListView;
    /**
     * Maps an attendee's cognito id to that attendee's profile bar view. It stays null until the
     * first event load; a non-null map means the attendee list has already been requested.
     */
    private Map<String, View> attendeeMap;

    /**
     * Read from the launching Intent's "eventId" extra; when it is null, pullEvent requests
     * nothing.
     */
    private String eventId;
    /**
     * The signed-in user's id from the Intent. finishedDatabaseQuery and the edit paths call
     * equals on it, so it must be non-null by the time the event arrives.
     */
    private String cognitoId;
    private String eventPicURI;

    /**
     * Host id taken from the event id's prefix when the event loads.
     */
    private String eventHostCognitoID;

    private ImageView eventImage;

    private RadioGroup eventAttendingRadioGroup;
    private RadioButton yesRadioButton;
    private RadioButton noRadioButton;
    private RadioButton maybeRadioButton;

    // used to query database
    private DynamoDbTalker dynamoTalk;
    // the event shown on this page
    private DbEventItem currentEvent;
    /**
     * Set only when the signed-in user's own profile arrives. The update path reads its event
     * organizer as the host name.
     */
    private DbProfileItem userProfile;

    /**
     * Null until the map callback fires. onEventLoad checks it to decide whether it can place the
     * marker itself.
     */
    private GoogleMap mMap;


    // layout elements for user edits
    private TextView userNameTextView;
    private TextView userEmailTextView;
    private Button changeDateButton;
    private Button changeTimeButton;
    private TextView timeTextView;
    private TextView dateTextView;

    private RelativeLayout eventNameLine;
    private EditText eventNameEditText;
    private HrView eventNameHr;

    private Button deleteMyEventButton;
    private EditText descriptionEditText;
    private TextView descriptionTextView;
    private TextView admissionCost;
    private EditText admissionCostEditText;

    private TextView addressLine1TextView;
    private TextView addressLine2TextView;
    private EditText addressLine1EditText;
    private EditText addressZipEditText;
    private EditText addressCityEditText;
    private EditText addressStateEditText;


    /**
     * XML defined elements we need to manipulate
     */
    private TextView hostName;

    private int profilePictureNumber = 3;

    /**
     * Query codes passed to pullItem. PROFILE_DATA_SUBMIT is read back from a profile's
     * getQueryCode so that the user's own bar is inserted at the top after they choose yes.
     */
    private final static int EVENT_DATA = 0;
    private final static int PROFILE_DATA = 1;
    private final static int PROFILE_DATA_SUBMIT = 2;
    private final static int PROFILE_PICTURE = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI configurations.
        setContentView(R.layout.activity_event_page);

        // drawer setup
        drawer = new DrawerWorker((DrawerLayout) findViewById(R.id.drawer_layout),
                (Toolbar) findViewById(R.id.toolbar), this);

        // event and user ids passed by the caller
        eventId = getIntent().getStringExtra("eventId");
        cognitoId = getIntent().getStringExtra("cognitoId");
        // pullEvent creates dynamoTalk, so it has to run before the profile pull below uses that
        // object.
        pullEvent();


        // user information for the hamburger drawer
        userEmailTextView = (TextView) findViewById(R.id.drawer_user_email_text_view);
        userNameTextView = (TextView) findViewById(R.id.drawer_username_text_view);
        if (cognitoId != null) {
            // Pulls the signed-in user's profile. finishedDatabaseQuery fills the drawer name and
            // email from it and keeps it as userProfile.
            dynamoTalk.pullItem(EventPageActivity.this, cognitoId,PROFILE_DATA,DbProfileItem.class).execute();
        }

        // view event only UI Elements
        hostName = (TextView) findViewById(R.id.hostName);
        timeTextView = (TextView) findViewById(R.id.view_event_time_text_view);
        dateTextView = (TextView) findViewById(R.id.view_event_date_text_view);
        admissionCost = (TextView) findViewById(R.id.admissionCost);
        descriptionTextView = (TextView) findViewById(R.id.eventPageDescriptionTextView);

        // radio button list
        eventAttendingRadioGroup = (RadioGroup) findViewById(R.id.eventAttendingRadioGroup);
        yesRadioButton = (RadioButton) findViewById(R.id.eventAttendingRadioYes);
        noRadioButton = (RadioButton) findViewById(R.id.eventAttendingRadioNo);
        maybeRadioButton = (RadioButton) findViewById(R.id.eventAttendingRadioMaybe);

        // scrollView to allow user full background scroll on maps
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // putting image on the screen
        eventImage = (ImageView) findViewById(R.id.eventImage);

        // UI Elements editable by user when edit button is pressed
        changeTimeButton = (Button) findViewById(R.id.eventPageTimePickerButton);
        changeDateButton = (Button) findViewById(R.id.eventPageDatePickerButton);
        descriptionEditText = (EditText) findViewById(R.id.eventPageDescriptionEditText);
        admissionCostEditText = (EditText) findViewById(R.id.eventAdmissionCostEditText);
        addressLine1TextView = (TextView) findViewById(R.id.eventPageAddressLine1);
        addressLine2TextView = (TextView) findViewById(R.id.eventPageAddressLine2);
        addressLine1EditText = (EditText) findViewById(R.id.eventAddressLine1EditText);
        addressCityEditText = (EditText) findViewById(R.id.eventAddressCity);
        addressStateEditText = (EditText) findViewById(R.id.eventAddressState);
        addressZipEditText = (EditText) findViewById(R.id.eventAddressZip);

        // event listeners for UI element above
        changeTimeButton.setOnClickListener(this);
        changeDateButton.setOnClickListener(this);

        // UI elements for event name
        eventNameLine = (RelativeLayout) findViewById(R.id.eventNameLine);
        eventNameEditText = (EditText) findViewById(R.id.eventNameEditText);
        eventNameHr = (HrView) findViewById(R.id.hrEventName);

        // delete my Event Button
        deleteMyEventButton = (Button) findViewById(R.id.deleteMyEventButton);

        // loading the map below on the background
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Fetching the map is asynchronous, and its result may come before or after the event.
        // onMapReady and onEventLoad each check for the other so the marker is placed either way.
        mapFragment.getMapAsync(this);

        // allowing user to scroll font regardless if touching from transparent Map View
        ImageView imageHack = (ImageView) findViewById(R.id.transparent_image);
        assert imageHack != null;
        // scroll on touch
        imageHack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction(); // get the action

                switch (action) {
                    // while the map is touched, keep the scroll view from taking the gesture
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves the touch unconsumed so the map underneath still
                        // receives it and can pan.
                        return false; // Do not intercept touch event, let the child handle it

                    case MotionEvent.ACTION_UP:
                        // Lifting the finger gives gesture handling back to the ScrollView, so
                        // swipes that start elsewhere scroll the page again.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });
    }


    /**
     * Renders a freshly loaded or just-updated currentEvent into the read-only views. It also
     * triggers the map marker, the event picture pull and, on first load only, the attendee
     * profile pulls.
     */
    private void onEventLoad() {
        // populating hostName
        setTitle(currentEvent.getEventName());
        hostName.setText(currentEvent.getEventHost());
        timeTextView.setText(currentEvent.getEventTime());
        dateTextView.setText(currentEvent.getEventDate());
        admissionCost.setText(currentEvent.getEventCost());
        descriptionTextView.setText(currentEvent.getEventDescription());

        // updating address and map view
        String[] splitLoction = currentEvent.getEventLocation().split(",");
        addressLine1TextView.setText(splitLoction[0].trim());
        addressLine2TextView.setText(splitLoction[1].trim() + ", " + splitLoction[2].trim());


        // Before the map is ready, onMapReady places the marker when the map arrives.
        if (mMap != null) onMapReady(mMap);

        // The picture is pulled with the event id as its key, which is how finishedDatabaseQuery
        // later routes it to onEventPictureLoad rather than to a profile bar.
        if (currentEvent.getEventPicURI() != null) {
            AmazonS3Talker.getInstance().pullImage(this,
                    currentEvent.getEventId(), currentEvent.getEventPicURI()).execute();
        }

        // check if attendee list needs to be created
        if (attendeeMap == null) {
            // Runs on the first event load only. The update path calls onEventLoad again, but that
            // call keeps the existing bars rather than pulling every attendee again.
            attendeeListView = (LinearLayout) findViewById(R.id.eventPageAttendeeListListView);
            attendeeMap = new HashMap<>();
            getAttendeeList();
        }
    }

    /**
     * Builds a profile bar and adds it to the attendee list. A non-null profile of another user is
     * added directly. The user's own profile is added only if no bar for them exists yet and they
     * are in the event's going list, so the drawer pull in onCreate does not show them when they
     * are not going.
     */
    private void onProfileLoad(final DbProfileItem profile) {
        //not already in map
        if (profile == null) {
            Log.i("EventPageActivity", "null profile");
        } else if (!(profile.getCognitoId().equals(cognitoId)) || (!attendeeMap.containsKey(cognitoId)
                && currentEvent.getGoingList().contains(cognitoId))) {
            //basic view creation
            View frag = getLayoutInflater().inflate(R.layout.fragment_profile_bar, null);

            //cognito ID
            String cognitoId = profile.getCognitoId();
            // From here on, cognitoId is a local that holds the profile's id and hides the field
            // of the same name.
            if (cognitoId == null) {
                throw new IllegalArgumentException("profile cognito ID cannot be null");
            }
            ((TextView) frag.findViewById(R.id.profile_bar_cognito_id)).setText(cognitoId);

            //image
            String profilePictureUri = profile.getProfilePictureURI();
            // The image is pulled with the attendee's cognito id as its key, so
            // onProfilePictureLoad can find this bar in attendeeMap.
            if (!(profilePictureUri == null)) {
                AmazonS3Talker.getInstance().pullImage(this,
                        cognitoId, profilePictureUri).execute();
            }

            String fullName = profile.getFirstName() + " " + profile.getLastName();
            ((TextView) frag.findViewById(R.id.profile_bar_name)).setText(fullName);

            // Opens ProfilePageActivity2 for this attendee. It passes the whole profile and the id
            // read back from the bar's id TextView.
            frag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //opens second profile page
                    TextView cognitoId = (TextView) v.findViewById(R.id.profile_bar_cognito_id);
                    Intent attendeeProfileIntent = new Intent(EventPageActivity.this, ProfilePageActivity2.class);
                    attendeeProfileIntent.putExtra("parcelableDbProfileItem", profile);
                    attendeeProfileIntent.putExtra("cognitoId", cognitoId.getText());
                    startActivity(attendeeProfileIntent);
                }
            });

            // removeSelfFromGoing finds this bar through the tag, using findViewWithTag.
            frag.setTag(cognitoId);

            // A profile pulled by addSelfToGoing goes at index 0, so the user sees themselves at
            // the top of the list; profiles from the initial load are appended in arrival order.
            if (profile.getQueryCode() == PROFILE_DATA_SUBMIT) {
                attendeeListView.addView(frag, 0);
            } else {
                attendeeListView.addView(frag);
            }
            // Recording the bar here lets the profile picture find it and stops addSelfToGoing
            // from pulling the profile a second time.
            attendeeMap.put(cognitoId, frag);
        }
    }

    /**
     * Adds nothing right away. It requests the user's profile with PROFILE_DATA_SUBMIT, and the
     * bar appears once onProfileLoad receives it.
     */
    private void addSelfToGoing() {
        if (!(attendeeMap.containsKey(cognitoId))) {
            dynamoTalk.pullItem(EventPageActivity.this, cognitoId,PROFILE_DATA_SUBMIT,DbProfileItem.class).execute();
        }
    }

    /**
     * Removes both the on-screen bar and its map entry, so a later yes will pull the profile and
     * build the bar again.
     */
    private void removeSelfFromGoing() {
        attendeeListView.removeView(attendeeListView.findViewWithTag(cognitoId));
        attendeeMap.remove(cognitoId);
    }

    /**
     * Takes a View as a click handler does. It maps the checked radio button to "going",
     * "notgoing" or "interested" and updates the on-screen attendee list to match.
     */
    public void handleSubmitClick(View v) {
        // Handle presses of "Submit" button
        int selectedId = eventAttendingRadioGroup.getCheckedRadioButtonId();

        // Check for -1, meaning nothing is checked
        if (selectedId == -1) {
            Toast.makeText(getApplicationContext(), "Select an option first",
                    Toast.LENGTH_LONG).show();
            return;
        } else if (selectedId == yesRadioButton.getId()) {
            currentEvent.addAtendee("going", cognitoId);
            addSelfToGoing();
        } else if (selectedId == noRadioButton.getId()) {
            currentEvent.addAtendee("notgoing", cognitoId);
            removeSelfFromGoing();
        } else if (selectedId == maybeRadioButton.getId()) {
            currentEvent.addAtendee("interested", cognitoId);
            removeSelfFromGoing();
        }

        // The whole event, with its changed attendee lists, is pushed for any of the three
        // choices.
        dynamoTalk.pushItem(currentEvent);
        Toast.makeText(getApplicationContext(), "Attendee list updated",
                Toast.LENGTH_LONG).show();

        // Only a yes answer continues to AttendeeGoalActivity, with the user id and the updated
        // event as extras.
        if(selectedId == yesRadioButton.getId()){
            Intent goalIntent = new Intent(this, AttendeeGoalActivity.class);
            goalIntent.putExtra(AppConstants.EXTRA_COGNITO_ID, cognitoId);
            goalIntent.putExtra(AppConstants.PARCELABLE_DB_EVENT_ITEM, currentEvent);
            startActivity(goalIntent);
        }
    }


        /**
         * Starts one asynchronous profile pull per id in the going list and returns the new list
         * right away, still empty. The profiles reach the screen through finishedDatabaseQuery and
         * onProfileLoad, not through this return value.
         */
        public List<DbProfileItem> getAttendeeList () {
            List<DbProfileItem> attendees = new ArrayList<>();
            if (currentEvent != null) {

                for (int i = 0; i < currentEvent.getGoingList().size(); i++) {
                    final String currentUserId = currentEvent.getGoingList().get(i);

                    dynamoTalk.pullItem(EventPageActivity.this, currentUserId, PROFILE_DATA,DbProfileItem.class).execute();

                }
            }
            return attendees;
        }

        /**
         * Creates dynamoTalk on first use and requests the event under EVENT_DATA. The result
         * arrives later in finishedDatabaseQuery.
         */
        private void pullEvent () {
            if (dynamoTalk == null) {
                dynamoTalk = new DynamoDbTalker(getApplicationContext());
            }
            if (eventId != null)
                dynamoTalk.pullItem(EventPageActivity.this, eventId, EVENT_DATA, DbEventItem.class).execute();
        }

    /**
     * Finds the bar by the image key, which is the attendee's cognito id. If there is no bar the
     * image is ignored. Otherwise it sizes the picture to 50 density-independent pixels: at
     * density 1.5 that is 75 px, and at 2.625 it is ceil(131.25) = 132 px.
     */
    private void onProfilePictureLoad(AmazonS3Item imageObject) {
        View profileBar = attendeeMap.get(imageObject.getCognitoId());
        if (profileBar != null) {
            ImageView imageView = (ImageView) profileBar.findViewById(R.id.profile_bar_picture);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            imageView.getLayoutParams().height = (int) Math.ceil(metrics.density * 50);
            imageView.getLayoutParams().width = (int) Math.ceil(metrics.density * 50);
            imageView.requestLayout();

            // The stream is decoded straight into the bitmap and then closed. A failure while
            // closing is ignored.
            InputStream stream = imageObject.getStream();
            imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Drops everything from the first "=event=" onward, so "abc=event=42" gives "abc". An id
     * without that marker is returned unchanged.
     */
    private String getHostCognitoIdFromEventId(String eventID) {
        return eventID.replaceFirst("=event=.*","");
    }

    /**
     * Shows the edit button and registers this activity for the edit and update clicks, but only
     * for the host. The update path calls it again so the edit button comes back after a save.
     */
    private void allowEditing() {
        if (cognitoId.equals(getHostCognitoIdFromEventId(currentEvent.getEventId()))) {
            findViewById(R.id.editEventButton).setVisibility(View.VISIBLE);
            findViewById(R.id.editEventButton).setOnClickListener(this);
            findViewById(R.id.updateEventButton).setOnClickListener(this);
        }
    }

    /**
     * The single callback for every asynchronous pull. It dispatches on the result's type: an
     * event, a profile, or an S3 image.
     */
    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // have not implemented any other pullItem queries so this code will only be used by
        // this activity, otherwise we would need to add some logic in here
        if (result instanceof DbEventItem) {
            currentEvent = (DbEventItem) result;
            // The host is the event id's prefix, so the host check needs no extra query.
            eventHostCognitoID = getHostCognitoIdFromEventId(currentEvent.getEventId());
            if (cognitoId.equals(eventHostCognitoID)) {
                allowEditing();
            }
            onEventLoad();
        } else if (result instanceof DbProfileItem) {
            onProfileLoad((DbProfileItem) result);
            // Among all the profiles pulled, only the signed-in user's own fills the drawer and
            // becomes userProfile.
            if (((DbProfileItem) result).getCognitoId().equals(cognitoId)) {
                userProfile = (DbProfileItem) result;
                ((TextView) findViewById(R.id.drawer_username_text_view)).setText(((DbProfileItem) result).getFirstName() + " " + ((DbProfileItem) result).getLastName());
                ((TextView) findViewById(R.id.drawer_user_email_text_view)).setText(((DbProfileItem) result).getEmailAddress());
            }
        } else if (result instanceof AmazonS3Item) {
            // Event pictures are keyed by event id and profile pictures by cognito id, so
            // comparing the item's id with the event id decides where the image goes. currentEvent
            // must already be loaded at this point.
            if ( ((AmazonS3Item)result).getCognitoId().equals(currentEvent.getEventId())) {
                onEventPictureLoad(((AmazonS3Item) result).getStream());
            } else {
                onProfilePictureLoad((AmazonS3Item) result);
            }
        }
    }

    /**
     * Shows the event picture and closes the stream. Both the S3 result and the locally cropped
     * file use this path.
     */
    private void onEventPictureLoad(InputStream imageStream) {
        eventImage.setImageBitmap(BitmapFactory.decodeStream(imageStream));
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the map and places a marker at the event's address when it can. onEventLoad also
     * calls it, so whichever of the map and the event arrives last does the placing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (Geocoder.isPresent()) {

            Geocoder geocoder = new Geocoder(this);
            List<Address> locationsHits = new ArrayList<>();
            try {
                // With no event yet, or when geocoding throws IOException, the list stays empty
                // and no marker is drawn.
                if (currentEvent != null)
                    locationsHits = geocoder.getFromLocationName(currentEvent.getEventLocation(), 5);
            } catch (IOException ignored) {
            }

            // Up to five geocoder matches are requested, and only the first is used as the event's
            // position.
            if (!locationsHits.isEmpty()) {
                // selected topmost results (assume its the right one)
                Address event = locationsHits.get(0);
                LatLng eventLatLng = new LatLng(event.getLatitude(), event.getLongitude());

                mMap.addMarker(new MarkerOptions().position(eventLatLng).title(currentEvent.getEventName()));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(eventLatLng));
                // Zoom in to street level
                mMap.moveCamera(CameraUpdateFactory.zoomTo(STREET_LEVEL_ZOOM));
            }
        }
    }

    /**
     * While the drawer is open, Back only closes it; otherwise it leaves the activity as usual.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick (AdapterView < ? > parent, View view, int position, long id)
    {
        // The clicked row must be a TextView, since its text is read into the toast message.
        Toast.makeText(getApplicationContext(), "Open " + ((TextView) view).getText().toString() + "'s profile",
                Toast.LENGTH_LONG).show();
    }


    /**
     * Handles the edit, update, date, time and delete buttons. Edit and update switch the page
     * between view mode and edit mode by swapping visibility.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies each shown value into its EditText before revealing it, so the host edits the
            // current data rather than a blank field.
            case R.id.editEventButton:
                //make all of the edit text elements be visible
                admissionCostEditText.setText(admissionCost.getText());

                changeDateButton.setVisibility(View.VISIBLE);
                changeTimeButton.setVisibility(View.VISIBLE);

                admissionCostEditText.setVisibility(View.VISIBLE);
                admissionCost.setVisibility(View.GONE);

                addressLine1TextView.setVisibility(View.GONE);
                addressLine1EditText.setVisibility(View.VISIBLE);
                addressLine1EditText.setText(addressLine1TextView.getText());

                descriptionEditText.setText(descriptionTextView.getText());
                descriptionTextView.setVisibility(View.GONE);
                descriptionEditText.setVisibility(View.VISIBLE);

                // Editing needs at least four comma-separated parts in the location, since the zip
                // comes from index 3.
                String [] eventLocation = currentEvent.getEventLocation().split(",");

                addressZipEditText.setVisibility(View.VISIBLE);
                addressStateEditText.setVisibility(View.VISIBLE);
                addressCityEditText.setVisibility(View.VISIBLE);
                addressLine2TextView.setVisibility(View.GONE);

                addressCityEditText.setText(eventLocation[1].trim());
                addressStateEditText.setText(eventLocation[2].trim());
                addressZipEditText.setText(eventLocation[3].trim());


                //change Event name field
                eventNameEditText.setText(currentEvent.getEventName());

                eventNameLine.setVisibility(View.VISIBLE);
                eventNameHr.setVisibility(View.VISIBLE);

                //reveal delete Event Button
                deleteMyEventButton.setVisibility(View.VISIBLE);
                deleteMyEventButton.setOnClickListener(this);

                //remove Edit Event Button
                findViewById(R.id.editEventButton).setVisibility(View.GONE);
                //show update button
                findViewById(R.id.updateEventButton).setVisibility(View.VISIBLE);

                //make image touchable
                eventImage.setOnTouchListener(this);

                break;
            case R.id.updateEventButton:
                // An empty array means every field passed.
                EventUpdateField[] invalidFields = eventInputsAreValid();

                // The host check is repeated here, and the event is saved only when no field
                // failed; otherwise the fields that failed are reset.
                if (cognitoId.equals(getHostCognitoIdFromEventId(currentEvent.getEventId())) && invalidFields.length == 0) {

                    eventImage.setOnTouchListener(null);
                    // The host name is replaced by the user's event organizer when their profile
                    // has one. If userProfile has not arrived yet, this line needs it and cannot
                    // proceed.
                    currentEvent.setEventHost(userProfile.getEventOrganizer() == null? currentEvent.getEventHost() : userProfile.getEventOrganizer());
                    // The date and time come from the TextViews that the picker fragments write
                    // into, not from the pickers themselves.
                    currentEvent.setEventDate(dateTextView.getText().toString());
                    currentEvent.setEventTime(timeTextView.getText().toString());
                    currentEvent.setEventCost(admissionCostEditText.getText().toString());
                    currentEvent.setEventDescription(descriptionEditText.getText().toString());
                    // Rebuilds the location in the same comma order that onEventLoad splits, for
                    // example "12 Main St,Springfield,IL,62701,USA". The country is always
                    // appended as USA.
                    String newLocationString = (
                            addressLine1EditText.getText().toString() + "," +
                                    addressCityEditText.getText().toString() + "," +
                                    addressStateEditText.getText().toString() + "," +
                                    addressZipEditText.getText().toString() + "," + "USA");
                    currentEvent.setEventLocation(newLocationString);
                    currentEvent.setEventName(eventNameEditText.getText().toString() == null?
                            currentEvent.getEventName() : eventNameEditText.getText().toString() );

                    dynamoTalk.pushItem(currentEvent);

                    assert findViewById(R.id.updateEventButton) != null;
                    findViewById(R.id.updateEventButton).setVisibility(View.GONE);
                    // Shows the edit button again now that the update button is hidden.
                    allowEditing();

                    eventNameLine.setVisibility(View.GONE);
                    eventNameHr.setVisibility(View.GONE);

                    changeDateButton.setVisibility(View.GONE);
                    addressLine1EditText.setVisibility(View.GONE);
                    addressLine1TextView.setVisibility(View.VISIBLE);
                    addressZipEditText.setVisibility(View.GONE);
                    addressStateEditText.setVisibility(View.GONE);
                    addressCityEditText.setVisibility(View.GONE);
                    addressLine2TextView.setVisibility(View.VISIBLE);
                    deleteMyEventButton.setVisibility(View.GONE);
                    changeTimeButton.setVisibility(View.GONE);
                    admissionCostEditText.setVisibility(View.GONE);
                    descriptionEditText.setVisibility(View.GONE);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    admissionCost.setVisibility(View.VISIBLE);
                    deleteMyEventButton.setOnClickListener(null);

                    // Re-renders the saved values and calls onMapReady again for the new address.
                    onEventLoad();
                } else {

                    displayInvalidFields(invalidFields);
                }
                break;
            case R.id.eventPageDatePickerButton:
                // The fragment writes its result straight into the activity's date TextView, where
                // the update path later reads it.
                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getFragmentManager(), "datePicker");
                break;
            case R.id.eventPageTimePickerButton:
                DialogFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.show(getFragmentManager(), "timePicker");
                break;
            case R.id.deleteMyEventButton:
                // Let's check that they really want to delete their event
                new AlertDialog.Builder(this)
                        .setTitle("Confirm Delete Event")
                        .setMessage("Are you sure you wish to delete this event? This action cannot be undone.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(
                                "delete my event forever",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Continue with delete operation
                                        dynamoTalk.deleteItem(currentEvent);
                                        finish();
                                    }
                                }
                        )
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                break;
            default:
                //do nothing
                break;
        }
    }


    /**
     * Resets each failed field to the value stored on currentEvent so the host can try again. The
     * split parts are not trimmed, so a restored city or state keeps the space that followed its
     * comma.
     */
    private void displayInvalidFields(EventUpdateField[] invalidFields) {
        Toast.makeText(this, "Invalid Input\nEvent Not Pushed",Toast.LENGTH_SHORT).show();

        //change all the fields that need to be changed
        String[] currentEventLocationArray = currentEvent.getEventLocation().split(",");
        for (EventUpdateField e : invalidFields) {
            if (e == EventUpdateField.ADDMISSON) {
                admissionCostEditText.setText(currentEvent.getEventCost());
            } else if (e == EventUpdateField.ADDRESSCITY) {
                addressCityEditText.setText(currentEventLocationArray[1]);
            } else if (e == EventUpdateField.ADDRESSSTATE) {
                addressStateEditText.setText(currentEventLocationArray[2]);
            } else if (e == EventUpdateField.ADDRESSLINE1) {
                addressLine1EditText.setText(currentEventLocationArray[0]);
            } else if (e == EventUpdateField.ADDRESSZIP) {
                addressZipEditText.setText(currentEventLocationArray[3]);
            }
        }
    }

    //checks the current edit text for valid input (returns enum[] of bad fields or empty Array)
    private EventUpdateField[] eventInputsAreValid() {
        // Each check runs on its own, so several failed fields can be reported at once.
        ArrayList<EventUpdateField> returnArrayList = new ArrayList<>();
        if (!(admissionCostEditText.getText().toString().matches(DOLLAR_REGEX))) {
            returnArrayList.add(EventUpdateField.ADDMISSON);
        }
        if (!(addressLine1EditText.getText().toString().matches(STREET_ADDRESS_REGEX))) {
            returnArrayList.add(EventUpdateField.ADDRESSLINE1);
        }
        if (!(addressZipEditText.getText().toString().matches(ZIP_REGEX))) {
            returnArrayList.add(EventUpdateField.ADDRESSZIP);
        }
        //assume that state variable is two chars long
        if (addressStateEditText.getText().toString().length() < 2) {
            returnArrayList.add(EventUpdateField.ADDRESSSTATE);
        }
        //assume the city String is atleast two chars long
        if (addressCityEditText.getText().toString().length() < 2) {
            returnArrayList.add(EventUpdateField.ADDRESSCITY);
        }

        // Copies the list into a plain array so callers can test length == 0.
        EventUpdateField[] returnArray = new EventUpdateField[returnArrayList.size()];
        for (int i = 0; i < returnArrayList.size(); i++) {
            returnArray[i] = returnArrayList.get(i);
        }

        return returnArray;

    }


    // DatePicker fragment class to get date
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use current date as default date in picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        // What do we do when the date is set?
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView dateDisplay = (TextView) getActivity().findViewById(R.id.view_event_date_text_view);
            // DatePicker months start at 0, so index 2 is shown as 3, giving "3/day/year".
            dateDisplay.setText((month+1) + "/" + day + "/" + year);
        }
    }

    // TimePicker fragment class to get time
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use current time as default time in picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        // What do we do when the time is set?
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // convert to 12 hour clock
            TimePickerFragment.AMPM aMpM;
            // Converts to a 12-hour clock: 0 becomes 12 AM, 11 stays 11 AM, 12 gives 12 % 12 = 0
            // and so shows 12 PM, and 13 becomes 1 PM. With minute 5 the text reads "1:05 PM".
            if(hourOfDay <= 11){
                aMpM = TimePickerFragment.AMPM.AM;
                if(hourOfDay == 0){
                    hourOfDay = 12;
                }
            } else {
                aMpM = TimePickerFragment.AMPM.PM;
                hourOfDay = hourOfDay % 12;
                if(hourOfDay == 0){
                    hourOfDay = 12;
                }
            }
            TextView timeDisplay = (TextView) getActivity().findViewById(R.id.view_event_time_text_view);
            // Makes sure minute has two digits
            timeDisplay.setText(hourOfDay + ":" + String.format("%02d", minute) + " " + aMpM);
        }

        // For displaying AM/PM
        enum AMPM {
            AM, PM
        }
    }

    // When the event picture is touched while editing, let the user choose a new one
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press on the event image opens the chooser, so one tap does not start
        // it several times.
        if((v.getId() == R.id.eventImage) && (event.getAction() == MotionEvent.ACTION_DOWN)){
            final Intent choosePictureIntent = ImageSelectorUtils.getImageSelectionIntent();
            startActivityForResult(choosePictureIntent, CHOOSE_PICTURE);
        }
        // Returning false leaves the touch unconsumed for the view's normal handling.
        return false;
    }

    /**
     * Moves through two steps: the chosen image is cropped, then the crop is uploaded and shown.
     * Both steps use the same temp file path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File imageFile;
        // The cropper writes its output to this path, and the crop step reads the same path back.
        imageFile = new File(getFilesDir(), "tempEventPicture.png");

        if (requestCode == CHOOSE_PICTURE) {
            if (resultCode == RESULT_OK) {

                Uri uri = Uri.fromFile(imageFile);
                final CropImageIntentBuilder cropIntentBuilder = new CropImageIntentBuilder(
                        AmazonS3Item.EVENT_RESOLUTION_X, AmazonS3Item.EVENT_RESOLUTION_Y, uri);
                // The cropper is sized to the event resolution and writes a PNG into the temp
                // file. If the chooser did not return RESULT_OK, nothing happens.
                cropIntentBuilder.setSourceImage(data.getData()).setOutputFormat(Bitmap.CompressFormat.PNG.name());
                startActivityForResult(cropIntentBuilder.getIntent(this), CROP_PICTURE);

            }
        }  else if (requestCode == CROP_PICTURE && resultCode == RESULT_OK) {
            final AmazonS3Talker talker = AmazonS3Talker.getInstance();

            // Uploads under the event id plus "eventPicture", the same key that is stored as the
            // event's picture URI below.
            talker.pushImage(EventPageActivity.this, EventPageActivity.this,
                    currentEvent.getEventId() + "eventPicture",
                    imageFile).execute();
            eventPicURI = currentEvent.getEventId() + "eventPicture";

            // The new URI is set only on the in-memory event. It is saved to the database with the
            // next pushItem, which happens when the host presses update.
            currentEvent.setEventPicURI(eventPicURI);
            try {
                // Shows the cropped file right away instead of waiting for the upload to finish
                // and the image to be pulled again.
                onEventPictureLoad(new FileInputStream(imageFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
