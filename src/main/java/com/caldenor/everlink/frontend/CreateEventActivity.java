/*
 * Lets a host fill in a form for a new event and saves it together with the host's updated
 * profile. onCreate builds an empty DbEventItem and asks DynamoDbTalker for the signed-in user's
 * profile. finishedDatabaseQuery stores that profile and gives the event an id built from the
 * host's hosted-event count. Buttons open a date picker, a time picker, or an image chooser
 * followed by a crop step whose PNG is sent through AmazonS3Talker under a key built from the
 * event id. ButtonOnClick waits until the profile has loaded and validates the fields with
 * eventInputIsValid. It then pushes the event and the profile, with the profile's count raised by
 * one, and opens HostPageActivity.
 */
package com.caldenor.everlink.frontend;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.util.ImageSelectorUtils;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.android.camera.CropImageIntentBuilder;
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

/**
 * Serves both as the click listener for the picture, date and time buttons and as the
 * DatabaseCaller that receives the profile lookup result.
 */
public class CreateEventActivity extends AppCompatActivity implements DatabaseCaller, View.OnClickListener {


    /* WEB SERVICE */
    DynamoDbTalker dynamoTalk;
    private final static String TAG = "CreateEventActivity";
    private AmazonDynamoDBClient ddbClient;
    private CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * The storage key of the uploaded picture, set only after a crop succeeds; it stays null when
     * no picture is chosen and is copied onto the event on submit.
     */
    private String eventPicURI;

    /* UI ELEMENTS */
    EditText eventNameEditText, eventCityEditText, eventZipEditText, eventStreetAddressEditText, eventCostEditText, eventDescriptionEditText;
    Spinner eventStateSpinner;
    TextView eventDateTextView, eventTimeTextView;
    Button updateButton, timePickerButton, datePickerButton;
    ImageButton eventImageButton;

    /* DATA CACHE */
    private DbEventItem event;
    /**
     * Filled only by finishedDatabaseQuery; while it is null ButtonOnClick ignores taps.
     */
    private DbProfileItem currentProfile;
    /**
     * Snapshots of the form's text, refreshed from the views on each submit; eventZip is filled
     * only by eventInputIsValid.
     */
    private String eventName, eventId, eventCity, eventState, eventStreetAddress, eventZip, eventDate, eventTime, eventHost, eventCost, eventDescription;
    private String goingList, interestedList, invitedList, notGoingList;
    /**
     * The cached identity id, used as the profile key, as the prefix of the event id and as the
     * host's entry in the going list.
     */
    private String cognitoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_create);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Create An Event");
        // The event exists before the profile query returns so that finishedDatabaseQuery can give
        // it its id.
        this.event = new DbEventItem();


        AWSMobileClient.initializeMobileClientIfNecessary(this.getApplicationContext());
        this.credentialsProvider = AWSMobileClient.defaultMobileClient()
                .getIdentityManager().getCredentialsProvider();
        this.cognitoId = this.credentialsProvider.getCachedIdentityId();
        this.ddbClient = new AmazonDynamoDBClient(this.credentialsProvider);
        this.dynamoTalk = new DynamoDbTalker(this.getApplicationContext());
        // Without a cached identity id the profile is never requested, so currentProfile stays
        // null and submit never does anything.
        if (this.cognitoId != null) {
            this.dynamoTalk.pullItem(this, this.cognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }
        eventNameEditText = findViewById(R.id.event_name_edit_text);
        eventCityEditText = findViewById(R.id.event_edit_city_edit_text);
        eventStateSpinner = findViewById(R.id.edit_event_state_spinner);
        eventZipEditText = findViewById(R.id.edit_event_zip_edit_text);
        eventStreetAddressEditText = findViewById(R.id.edit_event_street_address_edit_text);
        eventDateTextView = findViewById(R.id.edit_event_date_display_text_view);
        eventTimeTextView = findViewById(R.id.edit_event_time_display_text_view);
        eventCostEditText = findViewById(R.id.event_cost_edit_text);
        eventDescriptionEditText = findViewById(R.id.event_description_edit_text);
        updateButton = findViewById(R.id.event_edit_submit_button);
        timePickerButton = findViewById(R.id.edit_event_time_picker_button);
        datePickerButton = findViewById(R.id.edit_event_pick_date_button);
        eventImageButton = findViewById(R.id.eventPictureImageButton);

        eventImageButton.setOnClickListener(this);
        timePickerButton.setOnClickListener(this);
        datePickerButton.setOnClickListener(this);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.state_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        eventStateSpinner.setAdapter(adapter);
    }

    /**
     * Does nothing until the profile has arrived, since the host name and the event count come
     * from it.
     */
    public void ButtonOnClick(View v) {
        if (this.currentProfile != null) {
            this.eventName = this.eventNameEditText.getText().toString();
            this.eventCity = this.eventCityEditText.getText().toString();
            this.eventState = this.eventStateSpinner.getSelectedItem().toString();
            this.eventStreetAddress = this.eventStreetAddressEditText.getText().toString();
            this.eventDate = this.eventDateTextView.getText().toString();
            this.eventTime = this.eventTimeTextView.getText().toString();
            this.eventHost = this.currentProfile.getEventOrganizer();
            this.eventCost = this.eventCostEditText.getText().toString();
            this.eventDescription = this.eventDescriptionEditText.getText().toString();
            // An empty array means every rule passed; otherwise each returned view is a field that
            // failed.
            TextView[] invalidViews = this.eventInputIsValid();
            if(invalidViews.length != 0){
                for(TextView i : invalidViews){
                    // The text of each failing field is replaced with "Input Invalid", so the
                    // user's entry there is lost. Validation rejects that text in the name and
                    // time, the two fields whose rules it would pass.
                    i.setText("Input Invalid");
                }
            } else {
                this.event.setEventName(this.eventName);
                // The location is one comma-separated string: street, city, state, zip and the
                // fixed country USA. eventZip is set only inside eventInputIsValid, so this line
                // depends on validation running first.
                this.event.setEventLocation(this.eventStreetAddress + "," + this.eventCity +
                        "," + this.eventState + "," + this.eventZip +
                        "," + "USA");
                this.event.setEventTime(this.eventTime);
                this.event.setEventDate(this.eventDate);
                this.event.setEventHost(this.eventHost);
                this.event.setEventCost(this.eventCost);
                this.event.setEventDescription(this.eventDescription);
                // The creator is recorded as going to their own event.
                this.event.addAtendee("going", this.cognitoId);
                this.event.setEventPicURI(this.eventPicURI);
                // The hosted count is raised before both pushes so the stored profile counts this
                // event: with a count of 2 the event just pushed was number 3, and the profile now
                // says 3.
                this.currentProfile.setNumEventsHosted(this.currentProfile.getNumEventsHosted() + 1);
                this.dynamoTalk.pushItem(this.event);
                this.dynamoTalk.pushItem(this.currentProfile);
                // A later submit from this form, after coming back to it, makes a new event under
                // that next number instead of writing over this one.
                this.event = new DbEventItem();
                // Continuing that example, the count is now 3, so the fresh event's id ends in
                // =event=4.
                this.event.setEventId(this.cognitoId + "=event=" + (this.currentProfile.getNumEventsHosted() + 1));
                Toast.makeText(getApplicationContext(), "Event Created", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, HostPageActivity.class);
                // This form activity is not finished here, so it stays below the host page.
                startActivity(intent);
            }
        }
    }

    /**
     * Re-reads every field, then collects each view whose text breaks its rule, in the order name,
     * cost, street, zip, time, date. The result can be empty but never null.
     */
    private TextView[] eventInputIsValid() {
        this.eventName = this.eventNameEditText.getText().toString();
        this.eventCity = this.eventCityEditText.getText().toString();
        this.eventState = this.eventStateSpinner.getSelectedItem().toString();
        this.eventStreetAddress = this.eventStreetAddressEditText.getText().toString();
        this.eventZip = this.eventZipEditText.getText().toString();
        this.eventDate = this.eventDateTextView.getText().toString();
        this.eventTime = this.eventTimeTextView.getText().toString();
        this.eventHost = this.currentProfile.getEventOrganizer();
        this.eventCost = this.eventCostEditText.getText().toString();
        this.eventDescription = this.eventDescriptionEditText.getText().toString();
        ArrayList<TextView> returnArray = new ArrayList<>();
        // The name must be 3 to 29 characters long.
        if (this.eventName == null || this.eventName.length() < 3 || this.eventName.length() > 29
                || this.eventName.equals("Input Invalid")) {
            returnArray.add(eventNameEditText);
        }
        // The cost must both parse as a float and match DOLLAR_REGEX: an empty field throws
        // NumberFormatException, and "1e3" parses but fails the pattern.
        try {
            Float.parseFloat(this.eventCost);
            if (this.eventCost == null || !this.eventCost.matches(DOLLAR_REGEX)) {
                returnArray.add(eventCostEditText);
            }
        } catch (NumberFormatException e) {
            returnArray.add(eventCostEditText);
        } catch (NullPointerException e) {
            returnArray.add(eventCostEditText);
        }
        // The street must start with digits, then at least one space, then more text; a street
        // name with no house number fails.
        if (this.eventStreetAddress == null || !this.eventStreetAddress.matches(STREET_ADDRESS_REGEX)) {
            returnArray.add(eventStreetAddressEditText);
        }
        // The zip must be exactly five digits, so a ZIP+4 form fails.
        if (this.eventZip == null || !this.eventZip.matches(ZIP_REGEX)) {
            returnArray.add(eventZipEditText);
        }
        // Only this exact text and the "Input Invalid" mark are rejected. onTimeSet writes hours
        // 1–12 followed by a space and AM or PM.
        if (this.eventTime.equals("0:00PM") || this.eventTime.equals("Input Invalid")) {
            returnArray.add(this.eventTimeTextView);
        }
        // The date must have the month/day/year shape that onDateSet writes: an unpadded month
        // from 1 to 12, a day up to 31 and a year from 2000 to 2099.
        if (!this.eventDate.matches(DATE_REGEX)) {
            returnArray.add(this.eventDateTextView);
        }
        TextView[] returnList = new TextView[returnArray.size()];
        for (int i = 0; i < returnArray.size(); i++) {
            returnList[i] = returnArray.get(i);
        }
        return returnList;
    }


    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // A profile result sets the event id to the cognito id, "=event=" and the hosted count
        // plus one; with 0 events hosted the id ends in =event=1. Any other result changes
        // nothing.
        if (result instanceof DbProfileItem) {
            this.currentProfile = (DbProfileItem) result;
            this.event.setEventId(this.cognitoId + "=event=" + (this.currentProfile.getNumEventsHosted() + 1));
        } else if (result instanceof AmazonS3Item) {

        }
    }

    @Override
    public void onClick(View v){
        Intent intent;
        DialogFragment newFragment;
        switch(v.getId()){
            case R.id.eventPictureImageButton:
                // The chosen image comes back in onActivityResult under CHOOSE_PICTURE, which
                // starts the crop step.
                intent = ImageSelectorUtils.getImageSelectionIntent();
                startActivityForResult(intent, CHOOSE_PICTURE);
                break;
            case R.id.edit_event_time_picker_button:
                // The picker fragments write their result straight into this activity's time or
                // date text view.
                newFragment = new TimePickerFragment();
                newFragment.show(getFragmentManager(), "timePicker");
                break;
            case R.id.edit_event_pick_date_button:
                newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                break;
        }
    }

    /**
     * Shows the picture on the image button and closes the stream it was given, so the caller must
     * not reuse that stream.
     */
    private void onEventPictureLoad(InputStream imageStream){
        this.eventImageButton.setImageBitmap(BitmapFactory.decodeStream(imageStream));
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes that tell the choose step from the crop step in onActivityResult.
     */
    private static final int CHOOSE_PICTURE = 0;
    private static final int CROP_PICTURE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same file in app storage is both the crop output and the upload source, so each new
        // pick overwrites the last one.
        File tempFile = new File(this.getFilesDir(), "tempEventPicture.png");
        switch (requestCode) {
            case CHOOSE_PICTURE:
                // Only a successful choice starts the crop; a cancelled one leaves everything as
                // it was.
                if (resultCode == RESULT_OK) {
                    Uri outputUri = Uri.fromFile(tempFile);
                    // Crops to the size AmazonS3Item sets for event pictures and writes a PNG to
                    // tempFile, returning under CROP_PICTURE.
                    final CropImageIntentBuilder cropImageIntentBuilder =
                            new CropImageIntentBuilder(AmazonS3Item.EVENT_RESOLUTION_X,
                                    AmazonS3Item.EVENT_RESOLUTION_Y, outputUri);
                    cropImageIntentBuilder.setSourceImage(data.getData());
                    cropImageIntentBuilder.setOutputFormat(Bitmap.CompressFormat.PNG.name());
                    startActivityForResult(cropImageIntentBuilder.getIntent(this), CROP_PICTURE);
                }
                break;
            case CROP_PICTURE:
                // A cancelled crop leaves the picture as it was.
                if (resultCode != RESULT_OK) break;
                AmazonS3Talker talker = AmazonS3Talker.getInstance();
                // The upload key is the event id followed by eventPicture, so the id must already
                // be set from the profile for the key to name this event; eventPicURI records the
                // same key for the submit step.
                talker.pushImage(this, this, this.event.getEventId() + "eventPicture", tempFile).execute();
                this.eventPicURI = this.event.getEventId() + "eventPicture";
                InputStream imageStream = null;
                try {
                    // The cropped file is read back only for the preview; if it cannot be opened
                    // the preview is skipped, but the upload has already been started.
                    imageStream = new FileInputStream(tempFile);
                    this.onEventPictureLoad(imageStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Shows the given time in a toast and stores it in eventTime; submit still reads the time
     * again from the time view.
     */
    protected void updateEventTime(String time) {
        Toast.makeText(this, time, Toast.LENGTH_LONG).show();
        this.eventTime = time;
    }
    //VALIDATION REGEX
    private static final String STREET_ADDRESS_REGEX = "\\d+ +.+";
    private static final String DATE_REGEX = "([1-9]|[1][0-2])/([0-9]|[1-2][0-9]|[3][0-1])/([2][0][0-9][0-9])";
    /**
     * "10", "10." and "10.00" match, but "10.5" does not.
     */
    private static final String DOLLAR_REGEX = "[0-9]+((\\.\\d\\d)?|\\.)";
    private static final String ZIP_REGEX = "\\d{5}";
    //DATE PICKER
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * The dialog opens on today's date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView dateDisplay = (TextView) getActivity().findViewById(R.id.edit_event_date_display_text_view);
            // DatePicker months count from 0, so adding 1 gives the calendar month: March arrives
            // as 2 and is written as 3. Month and day are not zero-padded, which is the form
            // DATE_REGEX accepts.
            dateDisplay.setText((month + 1) + "/" + day + "/" + year);
        }
    }
    //TIME PICKER
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener{
        /**
         * The constant's name is printed directly after the time.
         */
        enum AMPM{
            AM,PM
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The dialog opens on the current time, in 24-hour mode only when the device uses that
            // format.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            TextView timeDisplay = (TextView) getActivity().findViewById(R.id.edit_event_time_display_text_view);
            AMPM am_pm;
            // Hours 12 to 23 are PM and map to 12, 1 to 11 through the modulo and the zero check:
            // 12 gives 12 PM, 13 gives 1 PM, 23 gives 11 PM.
            if (hourOfDay > 11) {
                am_pm = AMPM.PM;
                hourOfDay %= 12;
                if(hourOfDay == 0){
                    hourOfDay = 12;
                }
            }
            else {
                am_pm = AMPM.AM;
                // Midnight, hour 0, is shown as 12 AM; hours 1 to 11 stay as they are.
                if(hourOfDay == 0){
                    hourOfDay = 12;
                }
            }
            // Minutes are zero-padded to two digits and a space comes before AM or PM, so 13:05 is
            // written 1:05 PM.
            timeDisplay.setText(hourOfDay + ":" + String.format("%02d", minute) + " " + am_pm);
        }
    }
}
