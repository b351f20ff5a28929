/*
 * Shows one user's profile, chosen by the cognitoId extra of the launching intent, and lets the
 * signed-in user edit their own. Loading is asynchronous: onCreate asks DynamoDbTalker for the
 * profile, and each DynamoDB or S3 result comes back through finishedDatabaseQuery, which sends
 * profiles to onProfileLoad and images to the two picture handlers. onProfileLoad fills the text
 * fields of the shown profile, then requests its picture and each connected user's profile; those
 * return through the same callback and become clickable bars tracked in connectedUserMap. On one's
 * own profile, edit buttons swap a field's TextView for an EditText (or the spinner for industry),
 * and the submit button copies open fields into currentProfile, validates them and pushes the
 * item. A new picture goes from gallery, to crop into a local file, to an S3 upload whose key is
 * saved in the profile.
 */
package com.caldenor.everlink.frontend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for everything: it receives database and S3 results as the
 * DatabaseCaller, handles every button click in one onClick switch, and handles the industry
 * spinner selection.
 */
public class ProfilePageActivity extends AppCompatActivity implements DatabaseCaller, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final String NAME_REGEX = "^[A-Z]([a-z]|[A-Z]|-|')+";
    private static final String LINK_REGEX = "(?i).*(www\\.|www\\(dot\\)|wwwdot|\\.com|dotcom|\\(dot\\)com|\\.net|dotnet|\\(dot\\)net|\\.org|dotorg|\\(dot\\)org|\\.co|dotco|\\(dot\\)co|\\.io|dotio|\\(dot\\)io|http://|https://)+(((.*)|(\n*)))";
    /**
     * Request code value indicates a profile picture is being fetched.
     */
    private static final int PROFILE_PICTURE = 1;
    /**
     * Request code value for choosing a picture from an image gallery.
     */
    private static final int CHOOSE_PICTURE = 0;
    /**
     * Request code value for cropping a chosen picture.
     */
    private static final int CROP_PICTURE = 1;
    private static final int PROFILE_DATA_SUBMIT = 2;
    /**
     * Each editable field has a trio: a TextView showing the saved value, an ImageButton that
     * opens editing, and an EditText used while editing. Industry is the exception and uses
     * industrySpinner in place of an EditText.
     */
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView bioTextView;
    private TextView jobTitleTextView;
    private TextView experienceTextView;
    private TextView educationTextView;
    private TextView currentLocationTextView;
    private TextView emailAddressTextView;
    private TextView ageTextView;
    private TextView industryTextView;
    private TextView currentCompanyTextView;
    private ImageButton firstNameEditButton;
    private ImageButton lastNameEditButton;
    private ImageButton bioEditButton;
    private ImageButton jobTitleEditButton;
    private ImageButton experienceEditButton;
    private ImageButton educationEditButton;
    private ImageButton currentLocationEditButton;
    private ImageButton emailAddressEditButton;
    private ImageButton ageEditButton;
    private ImageButton industryEditImageButton;
    private ImageButton currentCompanyEditButton;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText bioEditText;
    private EditText jobTitleEditText;
    private EditText experienceEditText;
    private EditText educationEditText;
    private EditText currentLocationEditText;
    private EditText emailAddressEditText;
    private EditText ageEditText;
    private Button updateProfileButton;
    private ImageButton profileImageButton;
    private EditText currentCompanyEditText;
    private LinearLayout becomeAHostLinearLayout;
    private Spinner industrySpinner;
    private LinearLayout connectedUsersLinearLayout;
    /**
     * Maps a connected user's cognito id to the inflated bar view shown for them. It stops a
     * second bar being added for the same user and lets an arriving image find the bar it belongs
     * to.
     */
    private Map<String, View> connectedUserMap;

    /**
     * Kept as a field so the navigation drawer wiring lives as long as the activity.
     */
    DrawerWorker drawer;

    /**
     * Identity of the signed-in user, used to decide edit rights, to fill the drawer header and to
     * name the uploaded picture.
     */
    private String userCognitoId;
    /**
     * Identity of the profile being shown; results carrying this id are treated as the main
     * profile rather than as a connected user.
     */
    private String profileCognitoId;
    /**
     * Stays null until the main profile's fetch returns in finishedDatabaseQuery; onClick ignores
     * all clicks until it is set.
     */
    private DbProfileItem currentProfile;
    private DynamoDbTalker dynamoTalk;
    /**
     * Decides in onCreate which edit controls are shown, and is checked again in onClick before
     * any change is made.
     */
    private boolean userIsViewingOwnProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);
        // The mobile client must be set up before its identity manager is read on the next line.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());

        // Uses the identity id already cached by the credentials provider for the signed-in user.
        userCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();

        // The launching intent must carry this extra; the connected-user bars below start this
        // same activity with the id of the user they show.
        profileCognitoId = getIntent().getExtras().getString("cognitoId");
        // True when the viewer opened their own profile, which unlocks the edit buttons and the
        // become-a-host section.
        userIsViewingOwnProfile = profileCognitoId.equals(userCognitoId);

        dynamoTalk = new DynamoDbTalker(getApplicationContext());
        if (profileCognitoId != null) {
            // The pull runs later; its DbProfileItem is delivered to finishedDatabaseQuery with
            // this activity as the caller.
            dynamoTalk.pullItem(this, profileCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class)
                    .execute();
        }
        drawer = new DrawerWorker(
                (DrawerLayout) findViewById(R.id.drawer_layout),
                (Toolbar) findViewById(R.id.toolbar),
                this);
        // Binds every field's trio; all edit buttons share onClick, which tells them apart by view
        // id.
        firstNameEditText = (EditText) findViewById(R.id.first_name_edit_text);
        firstNameTextView = (TextView) findViewById(R.id.first_name_text_view);
        firstNameEditButton = (ImageButton) findViewById(R.id.edit_first_name_image_button);
        firstNameEditButton.setOnClickListener(this);

        lastNameEditText = (EditText) findViewById(R.id.last_name_edit_text);
        lastNameTextView = (TextView) findViewById(R.id.last_name_text_view);
        lastNameEditButton = (ImageButton) findViewById(R.id.edit_last_name_image_button);
        lastNameEditButton.setOnClickListener(this);

        emailAddressEditText = (EditText) findViewById(R.id.email_address_edit_text);
        emailAddressTextView = (TextView) findViewById(R.id.email_address_text_view);
        emailAddressEditButton = (ImageButton) findViewById(R.id.edit_email_address_image_button);
        emailAddressEditButton.setOnClickListener(this);

        currentLocationEditText = (EditText) findViewById(R.id.location_edit_text);
        currentLocationTextView = (TextView) findViewById(R.id.location_text_view);
        currentLocationEditButton = (ImageButton) findViewById(R.id.edit_location_image_button);
        currentLocationEditButton.setOnClickListener(this);

        ageEditText = (EditText) findViewById(R.id.age_edit_text);
        ageTextView = (TextView) findViewById(R.id.age_text_view);
        ageEditButton = (ImageButton) findViewById(R.id.edit_age_image_button);
        ageEditButton.setOnClickListener(this);

        educationEditText = (EditText) findViewById(R.id.education_edit_text);
        educationTextView = (TextView) findViewById(R.id.education_text_view);
        educationEditButton = (ImageButton) findViewById(R.id.edit_education_image_button);
        educationEditButton.setOnClickListener(this);

        jobTitleEditText = (EditText) findViewById(R.id.job_title_edit_text);
        jobTitleTextView = (TextView) findViewById(R.id.job_title_text_view);
        jobTitleEditButton = (ImageButton) findViewById(R.id.edit_job_title_image_button);
        jobTitleEditButton.setOnClickListener(this);

        currentCompanyEditText = (EditText) findViewById(R.id.current_company_edit_text);
        currentCompanyTextView = (TextView) findViewById(R.id.current_company_text_view);
        currentCompanyEditButton = (ImageButton) findViewById(R.id.edit_current_company_image_button);
        currentCompanyEditButton.setOnClickListener(this);

        industryTextView = (TextView) findViewById(R.id.industry_text_view);
        industryEditImageButton = (ImageButton) findViewById(R.id.edit_industry_image_button);
        industryEditImageButton.setOnClickListener(this);

        // Selections are handled in onItemSelected, which writes the chosen industry straight into
        // currentProfile.
        industrySpinner = (Spinner) findViewById(R.id.profileIndustrySpinner);
        industrySpinner.setOnItemSelectedListener(this);

        // Create an ArrayAdapter using the string array and a default spinner layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(),
                R.array.industry_array,android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner.
        industrySpinner.setAdapter(adapter);

        experienceEditText = (EditText) findViewById(R.id.experience_edit_text);
        experienceTextView = (TextView) findViewById(R.id.experience_text_view);
        experienceEditButton = (ImageButton) findViewById(R.id.edit_experience_image_button);
        experienceEditButton.setOnClickListener(this);

        bioEditText = (EditText) findViewById(R.id.bio_edit_text);
        bioTextView = (TextView) findViewById(R.id.bio_text_view);
        bioEditButton = (ImageButton) findViewById(R.id.edit_bio_image_button);
        bioEditButton.setOnClickListener(this);

        // Held only as a local because nothing after setup changes this button; its layout is
        // toggled through becomeAHostLinearLayout.
        Button becomeAHostButton = (Button) findViewById(R.id.becomeAHostButton);
        becomeAHostButton.setOnClickListener(this);

        becomeAHostLinearLayout = (LinearLayout) findViewById(R.id.becomeAHostLinearLayout);

        // Tapping the picture starts the gallery, crop and upload sequence handled in
        // onActivityResult.
        profileImageButton = (ImageButton) findViewById(R.id.edit_profile_image_button);
        profileImageButton.setOnClickListener(this);

        // Commits whatever fields are open for editing; it is shown each time an edit button is
        // pressed and hidden again on submit.
        updateProfileButton = (Button) findViewById(R.id.user_profile_submit_button);
        updateProfileButton.setOnClickListener(this);


        // Toggle visibility depending on userIsViewingOwnProfile
        if (userIsViewingOwnProfile) {
            // Both branches start in display mode, with edit views and the spinner hidden and
            // saved values shown. They differ only in the edit buttons and the become-a-host
            // section, which are visible here for one's own profile.
            firstNameEditText.setVisibility(View.GONE);
            lastNameEditText.setVisibility(View.GONE);
            emailAddressEditText.setVisibility(View.GONE);
            currentLocationEditText.setVisibility(View.GONE);
            ageEditText.setVisibility(View.GONE);
            educationEditText.setVisibility(View.GONE);
            jobTitleEditText.setVisibility(View.GONE);
            experienceEditText.setVisibility(View.GONE);
            bioEditText.setVisibility(View.GONE);
            industrySpinner.setVisibility(View.GONE);
            currentCompanyEditText.setVisibility(View.GONE);

            firstNameTextView.setVisibility(View.VISIBLE);
            lastNameTextView.setVisibility(View.VISIBLE);
            emailAddressTextView.setVisibility(View.VISIBLE);
            currentLocationTextView.setVisibility(View.VISIBLE);
            ageTextView.setVisibility(View.VISIBLE);
            educationTextView.setVisibility(View.VISIBLE);
            jobTitleTextView.setVisibility(View.VISIBLE);
            experienceTextView.setVisibility(View.VISIBLE);
            bioTextView.setVisibility(View.VISIBLE);
            industryTextView.setVisibility(View.VISIBLE);
            currentCompanyTextView.setVisibility(View.VISIBLE);

            firstNameEditButton.setVisibility(View.VISIBLE);
            lastNameEditButton.setVisibility(View.VISIBLE);
            emailAddressEditButton.setVisibility(View.VISIBLE);
            currentLocationEditButton.setVisibility(View.VISIBLE);
            ageEditButton.setVisibility(View.VISIBLE);
            educationEditButton.setVisibility(View.VISIBLE);
            jobTitleEditButton.setVisibility(View.VISIBLE);
            experienceEditButton.setVisibility(View.VISIBLE);
            bioEditButton.setVisibility(View.VISIBLE);
            currentCompanyEditButton.setVisibility(View.VISIBLE);
            industryEditImageButton.setVisibility(View.VISIBLE);

            becomeAHostLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // Read-only mode for another user's profile: the same display views are shown, but
            // every edit button and the host section stay hidden.
            firstNameEditText.setVisibility(View.GONE);
            lastNameEditText.setVisibility(View.GONE);
            emailAddressEditText.setVisibility(View.GONE);
            currentLocationEditText.setVisibility(View.GONE);
            ageEditText.setVisibility(View.GONE);
            educationEditText.setVisibility(View.GONE);
            jobTitleEditText.setVisibility(View.GONE);
            experienceEditText.setVisibility(View.GONE);
            bioEditText.setVisibility(View.GONE);
            industrySpinner.setVisibility(View.GONE);
            currentCompanyEditText.setVisibility(View.GONE);

            firstNameTextView.setVisibility(View.VISIBLE);
            lastNameTextView.setVisibility(View.VISIBLE);
            emailAddressTextView.setVisibility(View.VISIBLE);
            currentLocationTextView.setVisibility(View.VISIBLE);
            ageTextView.setVisibility(View.VISIBLE);
            educationTextView.setVisibility(View.VISIBLE);
            jobTitleTextView.setVisibility(View.VISIBLE);
            experienceTextView.setVisibility(View.VISIBLE);
            bioTextView.setVisibility(View.VISIBLE);
            industryTextView.setVisibility(View.VISIBLE);
            currentCompanyTextView.setVisibility(View.VISIBLE);

            firstNameEditButton.setVisibility(View.GONE);
            lastNameEditButton.setVisibility(View.GONE);
            emailAddressEditButton.setVisibility(View.GONE);
            currentLocationEditButton.setVisibility(View.GONE);
            ageEditButton.setVisibility(View.GONE);
            educationEditButton.setVisibility(View.GONE);
            jobTitleEditButton.setVisibility(View.GONE);
            experienceEditButton.setVisibility(View.GONE);
            bioEditButton.setVisibility(View.GONE);
            industryEditImageButton.setVisibility(View.GONE);
            currentCompanyEditButton.setVisibility(View.GONE);

            becomeAHostLinearLayout.setVisibility(View.GONE);
        }
        // Container that receives one bar per connected user; the map starts empty on each
        // creation, so bars are rebuilt as the connected profiles arrive.
        connectedUsersLinearLayout = (LinearLayout) findViewById(R.id.profilePageConnectedUsersLinearLayout);
        connectedUserMap = new HashMap<>();
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Switching on the parent's id lets this single listener serve more spinners; only the
        // industry spinner has a case.
        int parentId = parent.getId();
        switch(parentId){
            case R.id.profileIndustrySpinner:
                // The spinner's first child is the view showing the current selection; its text is
                // recolored and stored as the profile's industry. The change stays in memory until
                // submit pushes currentProfile.
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setTextColor(Color.BLACK);
                    currentProfile.setIndustry(tv.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private static List<View> findViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Two paths: a profile with the same id as currentProfile refreshes the main page, while a
     * profile listed among currentProfile's connected users that has no bar yet gets a new bar.
     * Any other profile is ignored.
     */
    private void onProfileLoad(DbProfileItem profile) {
        // The first branch reads from currentProfile rather than the argument; it matches after
        // the initial fetch and again when submit calls this with currentProfile itself.
        if (currentProfile != null && currentProfile.getCognitoId().equals(profile.getCognitoId())) {
            firstNameTextView.setText(currentProfile.getFirstName());
            lastNameTextView.setText(currentProfile.getLastName());
            bioTextView.setText(currentProfile.getProfileBio());
            jobTitleTextView.setText(currentProfile.getJobTitle());
            experienceTextView.setText(currentProfile.getExperience());
            educationTextView.setText(currentProfile.getEducation());
            currentLocationTextView.setText(currentProfile.getCurrentLocation());
            emailAddressTextView.setText(currentProfile.getEmailAddress());
            String profilePictureURI = currentProfile.getProfilePictureURI();
            ageTextView.setText(String.valueOf(currentProfile.getAge()));
            industryTextView.setText(currentProfile.getIndustry());
            currentCompanyTextView.setText(currentProfile.getCurrentCompany());
            // The picture is fetched only when a URI is stored; the S3 result carries the
            // profile's id, which finishedDatabaseQuery uses to send it to onProfilePictureLoad.
            if (profilePictureURI != null) {
                AmazonS3Talker.getInstance().pullImage(this, profile.getCognitoId(), profilePictureURI)
                        .execute();

            }
            // Each connected user's profile is pulled and returns through finishedDatabaseQuery
            // into the second branch. When submit calls this method again they are pulled again,
            // but connectedUserMap keeps a second bar from being added.
            for (String s : currentProfile.getConnectedUsersArray()) {

                dynamoTalk.pullItem(this, s, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
                Log.w("PROFILE_PAGE_ACTICITY", "pulled conencted User profile");
            }
        } else if (currentProfile != null && currentProfile.getConnectedUsersArray().contains(profile.getCognitoId())
                && !connectedUserMap.containsKey(profile.getCognitoId())) {

            final View child= getLayoutInflater().inflate(R.layout.fragment_profile_bar, null);
            String cognitoId = profile.getCognitoId();
            // The id is the key for the map, the tag and the click target, so a bar cannot be
            // built without one.
            if (cognitoId == null) {
                throw new IllegalArgumentException("profile cognito ID cannot be null");
            }
            ((TextView) child.findViewById(R.id.profile_bar_cognito_id)).setText(cognitoId);
            String imageURI = profile.getProfilePictureURI();
            if (imageURI != null) {
                // This image carries the connected user's id, so finishedDatabaseQuery routes it
                // to onConnectedUsersProfilePictureLoad, which finds the bar through
                // connectedUserMap.
                AmazonS3Talker.getInstance().pullImage(this, cognitoId, imageURI).execute();
                Log.w("ProfilePageActivity", "pulled connected User Profile Image");
            }
            // The name is joined with a single space; by Java string concatenation, a null first
            // or last name appears as the text null.
            String name = profile.getFirstName() + " " + profile.getLastName();
            ((TextView) child.findViewById(R.id.profile_bar_name)).setText(name);
            // Opening a bar starts a new instance of this activity for that user on top of the
            // current one, so back returns to this profile.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v.findViewById(R.id.profile_bar_cognito_id);
                    Intent attendeeProfileIntent = new Intent(ProfilePageActivity.this, ProfilePageActivity.class);
                    attendeeProfileIntent.putExtra("cognitoId", tv.getText());
                    ProfilePageActivity.this.startActivity(attendeeProfileIntent);

                }
            });
            // The id is set as the tag too, so the bar can also be found by a tag search over the
            // layout.
            child.setTag(cognitoId);
            connectedUsersLinearLayout.addView(child);
            // Recording the bar here marks the user as shown and gives the image callback a view
            // to fill.
            connectedUserMap.put(cognitoId, child);


        }

    }

    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // Results are told apart by their concrete type: profiles from DynamoDB and images from
        // S3.
        if (result instanceof DbProfileItem) {
            // Only the profile whose id matches profileCognitoId replaces currentProfile;
            // connected users' profiles pass through without touching it. It is assigned before
            // onProfileLoad so that method's first branch matches.
            if (((DbProfileItem) result).getCognitoId().equals(profileCognitoId)) {
                currentProfile = (DbProfileItem) result;
            }
            // When the result is the signed-in user's own profile, its name and email also fill
            // the navigation drawer header.
            if (((DbProfileItem) result).getCognitoId().equals(userCognitoId)) {
                TextView name = (TextView) findViewById(R.id.drawer_username_text_view);
                name.setText(((DbProfileItem) result).getFirstName() + " " + ((DbProfileItem) result).getLastName());
                TextView emailText = (TextView) findViewById(R.id.drawer_user_email_text_view);
                emailText.setText(((DbProfileItem) result).getEmailAddress());
            }
            onProfileLoad((DbProfileItem) result);
        } else if (result instanceof AmazonS3Item) {
            // Images are keyed by the cognito id they were requested for; results with no id are
            // dropped.
            String imageCognitoID = ((AmazonS3Item) result).getCognitoId();
            if (imageCognitoID != null) {
                // The shown profile's picture goes to the large image button; any other id must be
                // in currentProfile's connected list to be placed in a bar.
                if (imageCognitoID.equals(profileCognitoId)) {
                    onProfilePictureLoad(((AmazonS3Item) result).getStream());
                } else if (currentProfile.getConnectedUsersArray() != null && currentProfile.getConnectedUsersArray().size() != 0
                        && currentProfile.getConnectedUsersArray().contains(imageCognitoID)) {
                    onConnectedUsersProfilePictureLoad((AmazonS3Item) result);
                }
            }
        }
    }

    /**
     * Places a connected user's picture in that user's bar, sized to a fixed square. Images for
     * users without a bar in connectedUserMap are dropped.
     */
    private void onConnectedUsersProfilePictureLoad(AmazonS3Item imageObject) {
        Log.w("ProfilePageActivity", "onConnectedUsersProfilePictureLoad() called");
        View profileBar = connectedUserMap.get(imageObject.getCognitoId());
        if (profileBar != null) {
            ImageView imageButton = (ImageView) profileBar.findViewById(R.id.profile_bar_picture);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);


            // Converts 50 density-independent pixels to physical pixels and rounds up: density 2.0
            // gives 100 px, density 1.5 gives 75, and density 1.33 gives ceil(66.5) = 67.
            imageButton.getLayoutParams().height = (int) Math.ceil(50 * dm.density);
            imageButton.getLayoutParams().width = (int) Math.ceil(50 * dm.density);
            // Needed because the layout params were changed in place, which does not by itself
            // trigger a new layout pass.
            imageButton.requestLayout();
            InputStream is = imageObject.getStream();
            // BitmapFactory returns null for data it cannot decode, in which case the view is
            // cleared instead of failing.
            Bitmap image = BitmapFactory.decodeStream(is);
            imageButton.setImageBitmap(image);
            // The stream is closed whether or not decoding succeeded; a failure while closing is
            // ignored.
            try {
                is.close();
            } catch (IOException e1) {
                //fail silently
            }
        }
    }

    /**
     * Decodes the stream into the large profile image button and then closes the stream; used both
     * for the S3 download and for the freshly cropped local file.
     */
    private void onProfilePictureLoad(InputStream imageStream) {
        profileImageButton.setImageBitmap(BitmapFactory.decodeStream(imageStream));
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // All clicks are ignored until the main profile has loaded and unless the viewer owns it,
        // so none of the cases below can run on a null currentProfile.
        if (currentProfile != null && userIsViewingOwnProfile) {


            switch (v.getId()) {
                case R.id.edit_profile_image_button:

                    // The chosen image comes back in onActivityResult under CHOOSE_PICTURE.
                    Intent intent = ImageSelectorUtils.getImageSelectionIntent();
                    startActivityForResult(intent, CHOOSE_PICTURE);
                    break;

                // Every field edit case follows this pattern: hide the saved text, copy it into
                // the EditText, show the EditText, hide the edit button and show submit. Nothing
                // is written to currentProfile until submit.
                case R.id.edit_first_name_image_button:
                    firstNameTextView.setVisibility(View.GONE);
                    firstNameEditText.setText(firstNameTextView.getText() == null ? "" : firstNameTextView.getText());
                    firstNameEditText.setVisibility(View.VISIBLE);
                    firstNameEditButton.setVisibility(View.GONE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_last_name_image_button:
                    lastNameTextView.setVisibility(View.GONE);
                    lastNameEditText.setText(lastNameTextView.getText() == null ? "" : lastNameTextView.getText());
                    lastNameEditButton.setVisibility(View.GONE);
                    lastNameEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_email_address_image_button:
                    emailAddressTextView.setVisibility(View.GONE);
                    emailAddressEditText.setText(emailAddressTextView.getText() == null ? "" : emailAddressTextView.getText());
                    emailAddressEditButton.setVisibility(View.GONE);
                    emailAddressEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_age_image_button:
                    ageTextView.setVisibility(View.GONE);
                    ageEditText.setText(ageTextView.getText() == null ? "" : ageTextView.getText());
                    ageEditButton.setVisibility(View.GONE);
                    ageEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_education_image_button:
                    educationTextView.setVisibility(View.GONE);
                    educationEditText.setText(educationTextView.getText() == null ? "" : educationTextView.getText());
                    educationEditButton.setVisibility(View.GONE);
                    educationEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_job_title_image_button:
                    jobTitleTextView.setVisibility(View.GONE);
                    jobTitleEditText.setText(jobTitleTextView.getText() == null ? "" : jobTitleTextView.getText());
                    jobTitleEditButton.setVisibility(View.GONE);
                    jobTitleEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_experience_image_button:
                    experienceTextView.setVisibility(View.GONE);
                    experienceEditText.setText(experienceTextView.getText() == null ? "" : experienceTextView.getText());
                    experienceEditButton.setVisibility(View.GONE);
                    experienceEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_location_image_button:
                    currentLocationTextView.setVisibility(View.GONE);
                    currentLocationEditText.setText(currentLocationTextView.getText() == null ? "" : currentLocationTextView.getText());
                    currentLocationEditButton.setVisibility(View.GONE);
                    currentLocationEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.edit_bio_image_button:
                    bioTextView.setVisibility(View.GONE);
                    bioEditText.setText(bioTextView.getText() == null ? "" : bioTextView.getText());
                    bioEditButton.setVisibility(View.GONE);
                    bioEditText.setVisibility(View.VISIBLE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;

                // Each field whose EditText is visible is copied into currentProfile and put back
                // into display mode. Several fields opened before one press are all committed by
                // it.
                case R.id.user_profile_submit_button:
                    // TODO add code to only call invalid field display method if the
                    // user is actually trying to edit  an EditText field.

                    if (firstNameEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setFirstName(firstNameEditText.getText().toString());
                        firstNameEditText.setVisibility(View.GONE);
                        firstNameTextView.setVisibility(View.VISIBLE);
                        firstNameEditButton.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (lastNameEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setLastName(lastNameEditText.getText().toString());
                        lastNameEditText.setVisibility(View.GONE);
                        lastNameTextView.setVisibility(View.VISIBLE);
                        lastNameEditButton.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (bioEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setProfileBio(bioEditText.getText().toString());
                        bioEditButton.setVisibility(View.VISIBLE);
                        bioTextView.setVisibility(View.VISIBLE);
                        bioEditText.setVisibility(View.GONE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (experienceEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setExperience(experienceEditText.getText().toString());
                        experienceEditButton.setVisibility(View.VISIBLE);
                        experienceEditText.setVisibility(View.GONE);
                        experienceTextView.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (educationEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setEducation(educationEditText.getText().toString());
                        educationEditButton.setVisibility(View.VISIBLE);
                        educationEditText.setVisibility(View.GONE);
                        educationTextView.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }


                    if (currentLocationEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setCurrentLocation(currentLocationEditText.getText().toString());
                        currentLocationEditText.setVisibility(View.GONE);
                        currentLocationEditButton.setVisibility(View.VISIBLE);
                        currentLocationTextView.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (emailAddressEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setEmailAddress(emailAddressEditText.getText().toString());
                        emailAddressEditText.setVisibility(View.GONE);
                        emailAddressTextView.setVisibility(View.VISIBLE);
                        emailAddressEditButton.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    // Age is parsed as an integer; text that is not a number, such as an empty
                    // field or "2x", is stored as -1.
                    if (ageEditText.getVisibility() == View.VISIBLE) {
                        String age = ageEditText.getText().toString();
                        try {
                            currentProfile.setAge(Integer.parseInt(age));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            currentProfile.setAge(-1);
                        }
                        ageEditButton.setVisibility(View.VISIBLE);
                        ageTextView.setVisibility(View.VISIBLE);
                        ageEditText.setVisibility(View.GONE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (jobTitleEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setJobTitle(jobTitleEditText.getText().toString());
                        jobTitleEditText.setVisibility(View.GONE);
                        jobTitleTextView.setVisibility(View.VISIBLE);
                        jobTitleEditButton.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    if (currentCompanyEditText.getVisibility() == View.VISIBLE) {
                        currentProfile.setCurrentCompany(currentCompanyEditText.getText().toString());
                        currentCompanyEditText.setVisibility(View.GONE);
                        currentCompanyTextView.setVisibility(View.VISIBLE);
                        currentCompanyEditButton.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }

                    // The industry value was already written by onItemSelected, so this step only
                    // returns the spinner to display mode.
                    if (industrySpinner.getVisibility() == View.VISIBLE) {
                        industrySpinner.setVisibility(View.GONE);
                        industryTextView.setVisibility(View.VISIBLE);
                        industryEditImageButton.setVisibility(View.VISIBLE);
                        updateProfileButton.setVisibility(View.GONE);
                    }
                    // Validation runs on the whole profile after all open edits have been copied
                    // in.
                    DbProfileItem.ProfileItem[] invalidProfileItems = currentProfile
                            .getInvalidProfileFields(getApplicationContext());
                    // With no invalid fields the profile is pushed, and onProfileLoad redraws the
                    // page from currentProfile; it also pulls the picture and connected profiles
                    // again.
                    if (userIsViewingOwnProfile && invalidProfileItems.length == 0) {
                        dynamoTalk.pushItem(currentProfile);
                        onProfileLoad(currentProfile);
                    } else if (userIsViewingOwnProfile) {
                        displayInvalidInputFields(currentProfile, invalidProfileItems);
                    } else if (!userIsViewingOwnProfile) {
                    }

                    break;
                // Marks the profile for viewing as a host, saves it, and opens the host page.
                // finish() removes this page from the back stack.
                case R.id.becomeAHostButton:
                    currentProfile.setIsViewingAsHost(true);
                    dynamoTalk.pushItem(currentProfile);
                    Intent intent1 = new Intent(getApplicationContext(), HostPageActivity.class);
                    startActivity(intent1);
                    finish();
                    break;

                case R.id.edit_current_company_image_button:
                    currentCompanyTextView.setVisibility(View.GONE);
                    currentCompanyEditText.setText(currentCompanyTextView.getText() == null ? "" : currentCompanyTextView.getText());
                    currentCompanyEditText.setVisibility(View.VISIBLE);
                    currentCompanyEditButton.setVisibility(View.GONE);
                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;
                // Opens the spinner at the stored industry's position in the same resource array
                // the adapter uses. An industry not found in the array leaves the position at 0,
                // the first entry.
                case R.id.edit_industry_image_button:
                    industryTextView.setVisibility(View.GONE);
                    industrySpinner.setVisibility(View.VISIBLE);
                    industryEditImageButton.setVisibility(View.GONE);

                    String[] industryArray = getResources().getStringArray(R.array.industry_array);
                    int currentIndustryPosition = 0;
                    String currentIndustry = currentProfile.getIndustry();
                    for (int i = 0; i < industryArray.length; i++) {
                        if (industryArray[i].equals(currentIndustry)) {
                            currentIndustryPosition = i;
                            break;
                        }
                    }
                    industrySpinner.setSelection(currentIndustryPosition);

                    updateProfileButton.setVisibility(View.VISIBLE);
                    break;
                // Any view whose click reaches this listener must have a case here, or the click
                // throws.
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Replaces the text shown for each invalid field with a message describing the rule it broke.
     * Any ProfileItem value without a case here throws.
     */
    private void displayInvalidInputFields(DbProfileItem currentProfile, DbProfileItem.ProfileItem[] invalidProfileItems) {
        for (DbProfileItem.ProfileItem p : invalidProfileItems) {
            switch (p) {

                case FIRST_NAME:
                    firstNameTextView.setText("Invalid Input. Valid characters are([A-z],-,\') ");
                    break;
                case LAST_NAME:
                    lastNameTextView.setText("Invalid Input. Valid characters are([A-z],-,\') ");
                    break;
                case EMAIL_ADDRESS:
                    emailAddressTextView.setText("Invalid Input email must be valid");
                    break;
                case AGE:
                    ageTextView.setText("Invalid Input all users must be older than 14");
                    break;
                case EDUCATION:
                    educationTextView.setText("Invalid Input text may not contain links or parts of links");
                    break;
                case JOB_TITLE:
                    jobTitleTextView.setText("Invalid Input text may not contain links or parts of links");
                    break;
                case EXPERIENCE:
                    experienceTextView.setText("Invalid Input text may not contain links or parts of links");
                    break;
                case CURRENT_LOCATION:
                    currentLocationTextView.setText("Invalid Input text may not contain links or parts of links");
                    break;
                case PROFILE_BIO:
                    bioTextView.setText("Invalid Input text may not contain links or parts of links");
                    break;
                case CURRENT_COMPANY:
                    currentCompanyTextView.setText("Invalid Input text may not contain links or parts of links");
                    break;
                default:
                    throw new IllegalArgumentException();
            }

        }

    }

    /**
     * Drives the two-step picture change: a gallery pick starts a crop, and a finished crop
     * uploads the image and records its key in the profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both steps use this fixed path in the app's private files directory, so the crop output
        // written in the first step is the file read in the second; each new pick overwrites it.
        File outputFile = new File(this.getFilesDir(), "tempProfilePicture.png");
        if (requestCode == CHOOSE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop activity writes a PNG of the size given by AmazonS3Item's profile
                // resolution to the output file, and its result returns under CROP_PICTURE.
                Uri outputFileUri = Uri.fromFile(outputFile);
                CropImageIntentBuilder cropImageIntent =
                        new CropImageIntentBuilder(AmazonS3Item.PROFILE_RESOLUTION_X,
                                AmazonS3Item.PROFILE_RESOLUTION_Y, outputFileUri);
                cropImageIntent.setSourceImage(data.getData());
                cropImageIntent.setOutputFormat(Bitmap.CompressFormat.PNG.name());
                startActivityForResult(cropImageIntent.getIntent(this),
                        CROP_PICTURE);
            }
        } else if (requestCode == CROP_PICTURE && resultCode == Activity.RESULT_OK) {
            AmazonS3Talker talker = AmazonS3Talker.getInstance();
            // The S3 key is the user's id followed by profilePicture; for an id of abc the key is
            // abcprofilePicture.
            talker.pushImage(this, this, userCognitoId + "profilePicture",
                    outputFile).execute();
            // The same key is stored in the profile and pushed, so later loads fetch the new
            // picture from S3.
            currentProfile.setProfilePictureURI(userCognitoId + "profilePicture");
            dynamoTalk.pushItem(currentProfile);
            try {
                // The cropped file is shown straight away from local storage rather than waiting
                // for the upload to finish.
                onProfilePictureLoad(new FileInputStream(outputFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
