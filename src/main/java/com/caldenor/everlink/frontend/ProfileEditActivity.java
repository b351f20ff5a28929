/*
 * Shows the profile form in edit mode and saves it, plus lets the user pick an image to upload.
 * onCreate reads the cached Cognito identity, builds the DynamoDB client and DynamoDbTalker, and
 * binds each profile field's EditText/TextView pair, showing only the editors. ButtonOnClick
 * copies every field into the shared DbProfileItem `user` and pushes it through DynamoDbTalker.
 * uploadImageOnClick opens the picker, and onActivityResult uploads the chosen file to S3 with
 * TransferUtility and may push `user` again. `user`, `userCognitoId` and `credentialsProvider` are
 * the state the handlers share.
 */
package com.caldenor.everlink.frontend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.util.ImageSelectorUtils;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

import java.io.File;

public class ProfileEditActivity extends AppCompatActivity {

    /**
     * Tag for the upload logging in onActivityResult.
     */
    private static final String TAG = "SignInActivity";
    /**
     * Request code handed to startActivityForResult; onActivityResult tests only resultCode, not
     * this value.
     */
    private static final int CHOOSE_PICTURE = 0;
    /**
     * One provider serves both the DynamoDB client built in onCreate and the S3 client built on
     * each upload in onActivityResult.
     */
    private CognitoCachingCredentialsProvider credentialsProvider;
    private AmazonS3Client s3;
    private DynamoDBMapper mapper;
    private AmazonDynamoDBClient ddbClient;
    /**
     * Every profile write in this activity goes through this talker's pushItem.
     */
    private DynamoDbTalker dynamoTalk;

    //XML objects
    private DbProfileItem user;

    /**
     * Each profile field has an EditText for editing and a TextView for display; onCreate shows
     * the first and hides the second.
     */
    private EditText firstNameEditText;
    private TextView firsNameTextView;

    private EditText lastNameEditText;
    private TextView lastnameTextView;

    private EditText emailAddressEditText;
    private TextView emailAddressTextView;

    private EditText currentLocationEditText;
    private TextView currentLocationTextView;

    private EditText ageEditText;
    private TextView ageTextView;

    private Button updateButton;
    private Button editProfileButton;

    private EditText educationEditText;
    private TextView educationTextView;

    private EditText jobTitleEditText;
    private TextView jobTitleTextView;

    private EditText experienceEditText;
    private TextView experienceTextView;

    private EditText bioEditText;
    private TextView bioTextView;

    //onClick strings
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String currentLocation;
    private String education;
    private String jobTitle;
    private String experience;
    private String bioString;
    /**
     * Holds -1 when the age field does not parse as an int.
     */
    private int age;

    //UserCognitoId
    private String userCognitoId;
    private String profileCognitoID;

    private boolean userIsViewingProfile;

    //for upload image
    private boolean hasFailedUpload;

    private String bucket;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_demo);

        // The calls below read the identity and credentials from the default mobile client, so it
        // must be set up first.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

        /* Extract cognito information */
        userCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();
        // A missing cached identity is only logged; ButtonOnClick then stores a null Cognito ID in
        // user, and onActivityResult's null check skips its push.
        if (userCognitoId == null) {
            Log.i("PROFILE EDIT", "cached idenity id is null");
        }


        /* Get the Amazon Cognito credentials provider */
        credentialsProvider = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider();

        /* Store credentials into a DynamoDBClient object */
        ddbClient = new AmazonDynamoDBClient(credentialsProvider);

        /* Store ddbclient into DynamoDBMapper for simple puts and gets */
        mapper = new DynamoDBMapper(ddbClient);

        /* Create a class to interact with the DynamoDBMapper (through DynamoDbTalker) */
        dynamoTalk = new DynamoDbTalker(this);


        /* Set up DbProfileItem */
        user = new DbProfileItem();

        // Views are looked up once here, so every later handler uses these references rather than
        // searching the layout again.
        firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
        firsNameTextView = (TextView) findViewById(R.id.first_name_text_view);

        lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        lastnameTextView = (TextView) findViewById(R.id.last_name_text_view);

        emailAddressEditText = (EditText) findViewById(R.id.email_address_edit_text);
        emailAddressTextView = (TextView) findViewById(R.id.email_address_text_view);

        currentLocationEditText = (EditText) findViewById(R.id.location_edit_text);
        currentLocationTextView = (TextView) findViewById(R.id.location_text_view);

        ageEditText = (EditText) findViewById(R.id.age_edit_text);
        ageTextView = (TextView) findViewById(R.id.age_text_view);

        updateButton = (Button) findViewById(R.id.user_profile_submit_button);
        editProfileButton = (Button) findViewById(R.id.user_profile_edit_button);
        educationEditText = (EditText) findViewById(R.id.education_edit_text);
        educationTextView = (TextView) findViewById(R.id.education_text_view);

        jobTitleEditText = (EditText) findViewById(R.id.job_title_edit_text);
        jobTitleTextView = (TextView) findViewById(R.id.job_title_text_view);

        experienceEditText = (EditText) findViewById(R.id.experience_edit_text);
        experienceTextView = (TextView) findViewById(R.id.experience_text_view);

        bioEditText = (EditText) findViewById(R.id.bio_edit_text);
        bioTextView = (TextView) findViewById(R.id.bio_text_view);

        //show and hide proper elements
        firstNameEditText.setVisibility(View.VISIBLE);
        // The screen always opens in edit mode: every field shows its EditText and hides its
        // TextView.
        firsNameTextView.setVisibility(View.GONE);

        lastNameEditText.setVisibility(View.VISIBLE);
        lastnameTextView.setVisibility(View.GONE);

        emailAddressEditText.setVisibility(View.VISIBLE);
        emailAddressTextView.setVisibility(View.GONE);

        currentLocationEditText.setVisibility(View.VISIBLE);
        currentLocationTextView.setVisibility(View.GONE);

        ageEditText.setVisibility(View.VISIBLE);
        ageTextView.setVisibility(View.GONE);

        // Submit is shown and the edit button hidden, matching the all-editable state above.
        updateButton.setVisibility(View.VISIBLE);
        editProfileButton.setVisibility(View.GONE);

        educationEditText.setVisibility(View.VISIBLE);
        educationTextView.setVisibility(View.GONE);

        jobTitleEditText.setVisibility(View.VISIBLE);
        jobTitleTextView.setVisibility(View.GONE);

        experienceEditText.setVisibility(View.VISIBLE);
        experienceTextView.setVisibility(View.GONE);

        bioEditText.setVisibility(View.VISIBLE);
        bioTextView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // Click handler for button
    public void ButtonOnClick(View v) {

        /* Retrieve the user submitted profile fields in the string format */
        firstName = firstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();
        emailAddress = emailAddressEditText.getText().toString();
        currentLocation = currentLocationEditText.getText().toString();
        // Only a whole decimal int parses, e.g. "42" gives 42, while "", "abc", "30.5", " 42" or
        // "99999999999" throw and fall back to -1.
        try {
            age = Integer.parseInt(ageEditText.getText().toString());
        } catch (NumberFormatException e){
            age = -1;
        }
        education = educationEditText.getText().toString();
        jobTitle = jobTitleEditText.getText().toString();
        experience = experienceEditText.getText().toString();
        bioString = bioEditText.getText().toString();

        // All ten fields of the shared user are overwritten on every submit; this is the same
        // object onActivityResult later pushes again.
        user.setCognitoId(userCognitoId);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setEmailAddress(emailAddress);
        user.setAge(age);
        user.setCurrentLocation(currentLocation);
        user.setEducation(education);
        user.setJobTitle(jobTitle);
        user.setExperience(experience);
        user.setProfileBio(bioString);

        // The item goes to DynamoDbTalker as a whole, with the text exactly as typed, empty
        // strings included.
        dynamoTalk.pushItem(user);


        // The toast appears as soon as pushItem returns; nothing here reads an outcome of the
        // write.
        Toast.makeText(this, "Profile Updated", Toast.LENGTH_LONG).show();

    }

    //image upload to S3
    public void uploadImageOnClick(View v) {
        // Opens the image picker; its result comes back to onActivityResult with CHOOSE_PICTURE.
        Intent intent = ImageSelectorUtils.getImageSelectionIntent();
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    //Get ready to upload image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset for each picker result, so an error flagged during an earlier upload does not
        // block this one's push.
        hasFailedUpload = false;

        // A cancelled picker does nothing; because requestCode is not tested, any RESULT_OK result
        // returned to this activity runs the upload.
        if (resultCode == RESULT_OK) {

            //get image from gallary
            Uri uri = data.getData();
            // The content URI from the picker is turned into a local file path below, because the
            // upload needs a File.
            Log.d(TAG, "data uri: " + uri);

            //get file path from local directory
            String path = ImageSelectorUtils.getFilePathFromUri(this, uri);
            Log.d(TAG, "file path: " + path);

            //create new S3 client
            s3 = new AmazonS3Client(credentialsProvider);
            // An optional endpoint comes from the JVM system property; when it is unset the client
            // keeps its default endpoint.
            if (System.getProperty("everlink.s3.endpoint") != null) {
                s3.setEndpoint(System.getProperty("everlink.s3.endpoint"));
            }

            //create a new file data handler
            File file = new File(path);

            // The S3 object key is the bare file name, e.g. a picked "/sdcard/DCIM/img.jpg" is
            // stored as "img.jpg", so two same-named files map to one key.
            TransferUtility transferUtility = new TransferUtility(s3, this);
            TransferObserver observer = transferUtility.upload("YOUR_S3_BUCKET_NAME", file.getName(), file);
            // State and progress callbacks only log; onError is the one that changes state.
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState transferState) {
                    Log.d(TAG, "******ON STATE CHANGED******");
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    Log.d(TAG, "******ON PROGRESS CHANGED******");
                }
                @Override
                public void onError(int id, Exception e) {
                    // Flags the failure read by the push check below.
                    hasFailedUpload = true;
                    Log.d(TAG, "******ON ERROR******");
                }
            });

            // Only push the profile if no upload error has been reported, and only once a submit
            // has filled user: before that it holds no fields and would empty the stored profile.
            if (!this.hasFailedUpload && user.getCognitoId() != null) {
                // Only the Cognito ID is set here. The other fields hold whatever the last submit
                // put into user.
                user.setCognitoId(userCognitoId);
                dynamoTalk.pushItem(user);
            }
        }

    }
}
