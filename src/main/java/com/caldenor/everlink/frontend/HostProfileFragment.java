/*
 * Lets the host view and edit the organizer name, description and picture stored in their profile.
 * onCreateView reads the cached identity, requests the profile without waiting for it and routes
 * every click to onClick. finishedDatabaseQuery stores the profile and fills the views; if a
 * picture key is set, it also requests the image from S3, which comes back through the same
 * callback. Edit buttons swap each text view for an edit text, and submit writes both fields into
 * the stored profile, pushes it and pulls it again. A picture change takes two activity results:
 * choose an image, then crop it into a temp file that is uploaded, recorded on the profile and
 * shown.
 */
package com.caldenor.everlink.frontend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.util.ImageSelectorUtils;
import com.android.camera.CropImageIntentBuilder;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.AmazonS3Item;
import com.caldenor.everlink.backend.AmazonS3Talker;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fragment for the host profile tab
 */

public class HostProfileFragment extends Fragment implements View.OnClickListener, DatabaseCaller {

    /**
     * Set from the last matching profile load. While it is null, submit and the crop result do
     * nothing.
     */
    private DbProfileItem hostProfile;
    /**
     * Request codes that route the two steps of a picture change through onActivityResult.
     */
    private static final int CHOOSE_PICTURE = 0;
    private static final int CROP_PICTURE = 1;

    private ImageButton organizerImageImageButton;
    private ImageButton organizerNameEditButton;
    private ImageButton organizerDescriptionEditButton;


    private TextView organizerNameTextView;
    private TextView organizerDescriptionTextView;

    private EditText organizerNameEditText;
    private EditText organizerDescriptionEditText;

    private Button updateHostProfileButton;

    /**
     * Obtained from AmazonS3Talker.getInstance rather than constructed here.
     */
    private AmazonS3Talker s3Talker;

    /**
     * Used to filter incoming results and as the prefix of the picture's S3 key.
     */
    private String userCognitoId;

    private DynamoDbTalker dynamoTalk;


    public HostProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host_profile, container, false);

        // The talkers and identity are set up again each time the view is created.
        s3Talker = AmazonS3Talker.getInstance();

        AWSMobileClient.initializeMobileClientIfNecessary(getContext());
        userCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();

        dynamoTalk = new DynamoDbTalker(getContext());

        // The result arrives later in finishedDatabaseQuery, which then fills the views found
        // below.
        if(userCognitoId != null) {
            dynamoTalk.pullItem(this, userCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }

        this.organizerDescriptionEditText = (EditText) view.findViewById(R.id.hostOrganizerDescriptionEditText);
        this.organizerNameEditText = (EditText) view.findViewById(R.id.hostOrganizerNameEditText);
        this.organizerImageImageButton = (ImageButton) view.findViewById(R.id.OrganizerImageView);

        this.organizerNameTextView = (TextView) view.findViewById(R.id.hostOrganizerNameTextView);
        this.organizerDescriptionTextView = (TextView) view.findViewById(R.id.hostOrganizerDescriptionTextView);

        this.updateHostProfileButton = (Button) view.findViewById(R.id.host_profile_submit_button);

        this.organizerNameEditButton = (ImageButton) view.findViewById(R.id.hostOrganizerEditNameImageButton);
        this.organizerDescriptionEditButton = (ImageButton) view.findViewById(R.id.hostOrganizerDescriptionImageButton);


        // The single onClick tells the four clickable views apart by id.
        organizerNameEditButton.setOnClickListener(this);
        organizerDescriptionEditButton.setOnClickListener(this);

        updateHostProfileButton.setOnClickListener(this);
        organizerImageImageButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            // Each edit button switches only its own field to edit mode. The update button is
            // shown in both cases, so one submit saves both fields.
            case R.id.hostOrganizerEditNameImageButton:
                organizerNameEditButton.setVisibility(View.GONE);
                organizerNameEditText.setVisibility(View.VISIBLE);
                organizerNameTextView.setVisibility(View.GONE);

                updateHostProfileButton.setVisibility(View.VISIBLE);
                break;
            case R.id.hostOrganizerDescriptionImageButton:
                organizerDescriptionEditButton.setVisibility(View.GONE);
                organizerDescriptionEditText.setVisibility(View.VISIBLE);
                organizerDescriptionTextView.setVisibility(View.GONE);

                updateHostProfileButton.setVisibility(View.VISIBLE);
                break;
            case R.id.host_profile_submit_button:
                // Until the profile has loaded there is nothing to save into, and the fields stay
                // in edit mode.
                if (hostProfile == null) break;
                // A null edit text value is saved as an empty string.
                hostProfile.setEventOrganizer(organizerNameEditText.getText() == null ? "" : organizerNameEditText.getText().toString());
                hostProfile.setEventOrganizerDescription(organizerDescriptionEditText.getText() == null ? "" : organizerDescriptionEditText.getText().toString());

                // Returns the layout to display mode before the save is sent.
                displayTextFields();

                // After the push, the profile is pulled again so that finishedDatabaseQuery
                // refreshes the views from the fetched item.
                dynamoTalk.pushItem(hostProfile);
                dynamoTalk.pullItem(this, userCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
                break;
            case R.id.OrganizerImageView:
                // The chosen image comes back to onActivityResult with CHOOSE_PICTURE.
                Intent imageSelectionIntent = ImageSelectorUtils.getImageSelectionIntent();
                startActivityForResult(imageSelectionIntent, CHOOSE_PICTURE);
                break;
        }

    }

    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // Handles two kinds of result, a profile and an S3 image. Each is accepted only when its
        // cognito id matches this user's.
        if(result instanceof DbProfileItem && ((DbProfileItem)result).getCognitoId().equals(userCognitoId)) {
            hostProfile = (DbProfileItem)result;
            onHostProfileLoad((DbProfileItem)result);
        }
        else if(result instanceof AmazonS3Item && ((AmazonS3Item)result).getCognitoId().equals(userCognitoId)) {
            onProfilePictureLoad(((AmazonS3Item) result).getStream());
        }
    }


    /**
     * Shows the text views and edit buttons, hides the edit texts and the update button
     */
    private void displayTextFields() {
        this.organizerDescriptionEditText.setVisibility(View.GONE);
        this.organizerNameEditText.setVisibility(View.GONE);

        this.organizerDescriptionTextView.setVisibility(View.VISIBLE);
        this.organizerNameTextView.setVisibility(View.VISIBLE);

        this.organizerNameEditButton.setVisibility(View.VISIBLE);
        this.organizerDescriptionEditButton.setVisibility(View.VISIBLE);

        this.updateHostProfileButton.setVisibility(View.GONE);
    }

    /**
     * Called on dynamoDB profile item load
     * @param result the loaded host profile
     */
    private void onHostProfileLoad(DbProfileItem result) {
        // A null organizer shows "No Name" in both the text view and the edit text, so submitting
        // without editing saves the literal "No Name".
        this.organizerNameTextView.setText(result.getEventOrganizer() == null ? "No Name" : result.getEventOrganizer());
        this.organizerDescriptionTextView.setText(result.getEventOrganizerDescription() == null ? "" : result.getEventOrganizerDescription());

        this.organizerNameEditText.setText(result.getEventOrganizer() == null ? "No Name" : result.getEventOrganizer());
        this.organizerDescriptionEditText.setText(result.getEventOrganizerDescription() == null ? "" : result.getEventOrganizerDescription());

        // The image is fetched only when the profile holds a picture key.
        if(result.getEventOrganizerPictureURI() != null) {
            s3Talker.pullImage(this, userCognitoId, result.getEventOrganizerPictureURI()).execute();
        }

        displayTextFields();
    }

    /**
     * Starts cropping a chosen image, and pushes the cropped image to S3
     * @param requestCode CHOOSE_PICTURE or CROP_PICTURE
     * @param resultCode result of the finished activity
     * @param imageReturnedIntent Contains the data of the chosen image
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // The same file path is built on every call. The crop output written after CHOOSE_PICTURE
        // is therefore found again on the separate CROP_PICTURE call.
        File photoFile = new File(getContext().getFilesDir(), "tempProfilePicture.png");

        switch(requestCode) {
            case CHOOSE_PICTURE:

                if (resultCode == Activity.RESULT_OK) {
                    // The cropper writes its result to this file URI.
                    Uri photoUri = Uri.fromFile(photoFile);

                    // The cropped image size is fixed by the organizer resolution constants in
                    // AmazonS3Item.
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(AmazonS3Item.ORGANIZER_RESOLUTION_X,
                            AmazonS3Item.ORGANIZER_RESOLUTION_Y, photoUri);

                    //Sets image data based off returned intent from gallery intent
                    cropImage.setSourceImage(imageReturnedIntent.getData())
                             .setOutputFormat(Bitmap.CompressFormat.PNG.name());

                    Intent intent = cropImage.getIntent(getContext());

                    startActivityForResult(intent, CROP_PICTURE);
                }
                break;
            case CROP_PICTURE:
                // A cancelled crop, or a profile not loaded yet, leaves the picture as it was.
                if (resultCode != Activity.RESULT_OK || hostProfile == null) break;
                // The key is the cognito id with "organizerPicture" appended, for example "abc"
                // becomes "abcorganizerPicture". The upload runs asynchronously.
                s3Talker.pushImage(this, getContext(), userCognitoId+"organizerPicture", photoFile).execute();

                // Storing the key on the profile lets later loads fetch the image from S3.
                hostProfile.setEventOrganizerPictureURI(userCognitoId+"organizerPicture");
                dynamoTalk.pushItem(hostProfile);

                try {
                    // Shows the local cropped file straight away instead of waiting for a
                    // download.
                    onProfilePictureLoad(new FileInputStream(photoFile));
                } catch (FileNotFoundException e) {
                    // A missing file is only logged, and the displayed picture stays as it was.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Decodes the stream into the picture button's bitmap and then closes it. A failure to close
     * is only logged.
     */
    private void onProfilePictureLoad(InputStream imageStream) {
        this.organizerImageImageButton.setImageBitmap(BitmapFactory.decodeStream(imageStream));
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
