package com.caldenor.everlink.frontend;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobile.AWSMobileClient;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfilePageInformationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfilePageInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only from the fragment arguments in onCreate, and onCreateView reads it without a null
     * check. The fragment must therefore be built with newInstance and a non-null profile. Edits
     * are written back into this same object.
     */
    private DbProfileItem      currentProfile;
    private String             userCognitoId;
    private DynamoDbTalker     dbTalker;

    private TextView           bioTextView;
    private EditText           bioEditText;
    private TextView           jobTextView;
    private EditText           jobEditText;
    private TextView           educationTextView;
    private EditText           educationEditText;
    private TextView           cityTextView;
    private EditText           cityEditText;
    private TextView           stateTextView;
    private TextView           companyTextView;
    private EditText           companyEditText;
    private Spinner            stateSpinner;
    private TextView           industryTextView;
    private Spinner            industrySpinner;
    private LinearLayout       emailLinearLayout;
    private EditText           emailEditText;

    private ImageButton        editProfileButton;
    private Button             updateProfileButton;

    public ProfilePageInformationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ProfilePageInformationFragment.
     */
    public static ProfilePageInformationFragment newInstance(DbProfileItem currentProfile) {
        // The profile travels as a Parcelable under the key "parcelableDbProfileItem". onCreate
        // reads it back with the same key, so the two must stay identical.
        ProfilePageInformationFragment fragment = new ProfilePageInformationFragment();
        Bundle args = new Bundle();
        args.putParcelable("parcelableDbProfileItem", currentProfile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentProfile = getArguments().getParcelable("parcelableDbProfileItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_profile_page_information, container, false);

        // get the users cognitoId from the client
        userCognitoId = AWSMobileClient.defaultMobileClient()
                .getIdentityManager().getCredentialsProvider().getCachedIdentityId();

        // get a reference to the dynamoDbTalker
        dbTalker = new DynamoDbTalker(getContext());

        // initialize all fields
        bioTextView        = (TextView) returnView.findViewById(R.id.profileFragmentAboutTextView);
        bioEditText        = (EditText) returnView.findViewById(R.id.profileFragmentAboutEditText);
        jobTextView        = (TextView) returnView.findViewById(R.id.profileFragmentCurrentJobTitleTextView);
        jobEditText        = (EditText) returnView.findViewById(R.id.profileFragmentCurrentJobEditText);
        educationTextView  = (TextView) returnView.findViewById(R.id.profileFragmentEducationTextView);
        educationEditText  = (EditText) returnView.findViewById(R.id.profileFragmentEducationEditText);
        cityTextView       = (TextView) returnView.findViewById(R.id.profileFragmentCityTextView);
        cityEditText       = (EditText) returnView.findViewById(R.id.profileFragmentCityEditText);
        stateTextView      = (TextView) returnView.findViewById(R.id.profileFragmentStateTextView);
        companyTextView    = (TextView) returnView.findViewById(R.id.profileFragmentCurrentCompanyTextView);
        companyEditText    = (EditText) returnView.findViewById(R.id.profileFragmentCurrentCompanyEditText);
        industryTextView   = (TextView) returnView.findViewById(R.id.profileFragmentIndustryTextView );
        industrySpinner    = (Spinner)  returnView.findViewById(R.id.profileFragmentIndustrySpinner);
        stateSpinner       = (Spinner)  returnView.findViewById(R.id.profileFragmentStateSpinner);
        emailLinearLayout  = (LinearLayout) returnView.findViewById(R.id.profileFragmentEmailAddressLinearLayout);
        emailEditText      = (EditText) returnView.findViewById(R.id.profileFragmentEmailEditText);


        // Location is stored as "city, state". For example, "Austin, TX" splits into ["Austin", "
        // TX"], so places[1] keeps the leading space. The stored value must contain a comma,
        // because places[1] is read without a length check.
        String[] places = currentProfile.getCurrentLocation().split(",");

        // set all of the fields to the correct data from the profile object
        bioTextView.setText(currentProfile.getProfileBio());
        jobTextView.setText(currentProfile.getJobTitle());
        educationTextView.setText(currentProfile.getEducation());
        cityTextView.setText(places[0]);
        stateTextView.setText(places[1]);
        companyTextView.setText(currentProfile.getCurrentCompany());
        industryTextView.setText(currentProfile.getIndustry());

        //Set up the Spinner for industry
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.industry_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        industrySpinner.setAdapter(adapter);

        //Set up the Spinner for states
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.state_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        stateSpinner.setAdapter(stateAdapter);

        editProfileButton   = (ImageButton) returnView.findViewById(R.id.profileFragmentEditProfileImageButton);
        updateProfileButton = (Button)      returnView.findViewById(R.id.profileFragmentUpdateButton);

        // if this is NOT the current user of the app's profile hide the edit button
        if(!currentProfile.getCognitoId().equals(userCognitoId)){
            editProfileButton.setVisibility(View.GONE);
        }
        // set listeners to both the edit and update button
        editProfileButton.setOnClickListener(this);
        updateProfileButton.setOnClickListener(this);
        return returnView;
    }


    /**
     * Refreshes all the TextViews with the current data of the profile object
     */
    private void updateTextFields() {
        // Repeats the display step of onCreateView with the same "city, state" split rule. Both
        // must change together if the location format changes.
        String[] places = currentProfile.getCurrentLocation().split(",");
        bioTextView.setText(currentProfile.getProfileBio());
        jobTextView.setText(currentProfile.getJobTitle());
        educationTextView.setText(currentProfile.getEducation());
        cityTextView.setText(places[0]);
        stateTextView.setText(places[1]);
        companyTextView.setText(currentProfile.getCurrentCompany());
        industryTextView.setText(currentProfile.getIndustry());
    }

    /**
     * This method is triggered once the edit button is pressed
     *
     * this method will:
     * 1. enable all of the editTextView to display the old(current) values of the TextViews so the user
     *    can edit the information
     * 2. turn off all the TextViews
     * 3. turn on the update Button
     * 4. turn off the edit button
     */
    private void enableEditing() {
        // The two modes are made only of visibility flips. Every view shown here is hidden again
        // in updateEdits, so the two lists must stay in step.
        editProfileButton.setVisibility(View.GONE);
        updateProfileButton.setVisibility(View.VISIBLE);
        jobEditText.setVisibility(View.VISIBLE);
        jobTextView.setVisibility(View.GONE);
        educationEditText.setVisibility(View.VISIBLE);
        educationTextView.setVisibility(View.GONE);
        cityEditText.setVisibility(View.VISIBLE);
        cityTextView.setVisibility(View.GONE);
        stateSpinner.setVisibility(View.VISIBLE);
        stateTextView.setVisibility(View.GONE);
        companyEditText.setVisibility(View.VISIBLE);
        companyTextView.setVisibility(View.GONE);
        bioEditText.setVisibility(View.VISIBLE);
        bioTextView.setVisibility(View.GONE);
        industryTextView.setVisibility(View.GONE);
        industrySpinner.setVisibility(View.VISIBLE);
        emailLinearLayout.setVisibility(View.VISIBLE);
        // Email has no read-only TextView, so it is seeded from the profile. The other fields are
        // seeded from what their TextViews currently show.
        emailEditText.setText(currentProfile.getEmailAddress());

        jobEditText.setText(jobTextView.getText());
        educationEditText.setText(educationTextView.getText());
        cityEditText.setText(cityTextView.getText());
        companyEditText.setText(companyTextView.getText());
        bioEditText.setText(bioTextView.getText());

        String[] industryArray = getResources().getStringArray(R.array.industry_array);
        // Stays 0 when the displayed industry is not in industry_array. The spinner then shows the
        // first entry, and saving writes that entry into the profile.
        int currentIndustryPosition = 0;
        String currentIndustry = industryTextView.getText().toString();
        //Need to find current industry in array and set the spinner
        for (int i =0; i < industryArray.length; i++){
            if (industryArray[i].equals(currentIndustry)){
                currentIndustryPosition = i;
                break;
            }
        }
        industrySpinner.setSelection(currentIndustryPosition);

        String[] stateArray = getResources().getStringArray(R.array.state_array);
        int currentStatePosition = 0;
        // trim drops the space left by the split, e.g. " TX" becomes "TX". Without it no state
        // would match and the spinner would fall back to position 0.
        String currentState = stateTextView.getText().toString().trim();
        for (int i = 0; i < stateArray.length; i++){
            if (stateArray[i].equals(currentState)){
                currentStatePosition = i;
                break;
            }
        }
        stateSpinner.setSelection(currentStatePosition);
    }

    /**
     * This method is triggered once the update button is pressed
     *
     * this method will:
     * 1. input the data from all the EditTexts that the user may or may no have edited back into the profile object
     * 2. if some fields are invalid, show them to the user and stay in editing mode
     * 3. otherwise signal the dynamoDbTalker to upload the new data to our database
     * 4. update all the TextViews to display all of the new data
     * 5. update the appearance of the fragment back to its original non-editable state
     */
    private void updateEdits() {

        // The profile is changed before validation. If validation fails, the object already holds
        // the edited values, while the TextViews still show the old ones, because updateTextFields
        // runs only on success.
        currentProfile.setProfileBio(bioEditText.getText().toString());
        currentProfile.setJobTitle(jobEditText.getText().toString());
        currentProfile.setEducation(educationEditText.getText().toString());
        // Rebuilt in the "city, state" form that the split in updateTextFields and onCreateView
        // expects. For example, "Austin" and "TX" become "Austin, TX".
        currentProfile.setCurrentLocation(cityEditText.getText().toString() + ", " + stateSpinner.getSelectedItem().toString());
        currentProfile.setCurrentCompany(companyEditText.getText().toString());
        currentProfile.setEmailAddress(emailEditText.getText().toString());
        currentProfile.setIndustry(industrySpinner.getSelectedItem().toString());

        DbProfileItem.ProfileItem[] invalidFieldArray = currentProfile.getInvalidProfileFields(getContext());
        if(invalidFieldArray.length != 0){
            // One long toast, then one short toast per invalid field, each named by the enum's
            // string form. The fragment stays in editing mode.
            Toast.makeText(getContext(),"Some Fields are Invalid Input Please Correct the Following Fields",Toast.LENGTH_LONG).show();
            for(DbProfileItem.ProfileItem invalidField : invalidFieldArray){
                Toast.makeText(getContext(),invalidField + "",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // The display is refreshed from the local object right after the push, not from the
            // stored record.
            dbTalker.pushItem(currentProfile);
            updateTextFields();

            editProfileButton.setVisibility(View.VISIBLE);
            updateProfileButton.setVisibility(View.GONE);
            jobEditText.setVisibility(View.GONE);
            jobTextView.setVisibility(View.VISIBLE);
            educationEditText.setVisibility(View.GONE);
            educationTextView.setVisibility(View.VISIBLE);
            cityEditText.setVisibility(View.GONE);
            cityTextView.setVisibility(View.VISIBLE);
            stateSpinner.setVisibility(View.GONE);
            stateTextView.setVisibility(View.VISIBLE);
            companyEditText.setVisibility(View.GONE);
            companyTextView.setVisibility(View.VISIBLE);
            bioEditText.setVisibility(View.GONE);
            bioTextView.setVisibility(View.VISIBLE);
            industryTextView.setVisibility(View.VISIBLE);
            industrySpinner.setVisibility(View.GONE);
            emailLinearLayout.setVisibility(View.GONE);
        }

    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This method is triggered when either button is pressed. It figures out which button was pressed and then takes the
     * appropriate action for that button
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        switch (v.getId()) {
            case R.id.profileFragmentUpdateButton : {
                updateEdits();
                break;
            }
            case R.id.profileFragmentEditProfileImageButton : {
                enableEditing();
                break;
            }
            default : {
                break;
            }
        }
    }
}
