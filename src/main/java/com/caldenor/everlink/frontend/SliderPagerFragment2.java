/*
 * Builds a new DbProfileItem from a first-time-use form of five text inputs and a state spinner.
 * The state is not read from the spinner when the profile is built: onItemSelected copies the
 * selected text into the state field, and getInputFromFields appends that cached value to the
 * city. updateInvalidFields takes the fields a profile check reported as invalid, shows one toast
 * per recognized field and replaces its cached string with a placeholder, returning whether any
 * were recognized.
 */
package com.caldenor.everlink.frontend;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

public class SliderPagerFragment2 extends Fragment implements AdapterView.OnItemSelectedListener{

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText ageEditText;
    private EditText cityEditText;
    Spinner stateSpinner;

    // for keeping track of the values
    private String firstName = "";
    private String lastName  = "";
    private String emailAddress = "";
    private String age = "";
    private String city = "";
    /**
     * Starts empty, so if no selection has been reported the location becomes just the city
     * followed by ", ".
     */
    private String state  = "";

    public SliderPagerFragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewToInflate = inflater.inflate(R.layout.first_time_use_page2, container, false);
        stateSpinner = (Spinner) viewToInflate.findViewById(R.id.stateSpinner);
        stateSpinner.setOnItemSelectedListener(this);
        firstNameEditText  = (EditText) viewToInflate.findViewById(R.id.ftuFirstNameEditText);
        lastNameEditText   = (EditText) viewToInflate.findViewById(R.id.ftuLastNameEditText);
        emailEditText      = (EditText) viewToInflate.findViewById(R.id.ftuEmailEditText);
        ageEditText        = (EditText) viewToInflate.findViewById(R.id.ftuAgeEditText);
        cityEditText       = (EditText) viewToInflate.findViewById(R.id.ftuCityEditText);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.state_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        stateSpinner.setAdapter(adapter);

        return viewToInflate;
    }

    /**
     * Names are trimmed in the profile but cached untrimmed, and the email is kept exactly as
     * typed.
     */
    protected DbProfileItem getInputFromFields() {
        // get in input from each of the fields and put in profile bucket
        DbProfileItem returnProfile = new DbProfileItem();
        returnProfile.setFirstName(getInput(firstNameEditText).trim());
        firstName = getInput(firstNameEditText);
        returnProfile.setLastName(getInput(lastNameEditText).trim());
        lastName =  getInput(lastNameEditText);
        returnProfile.setEmailAddress(getInput(emailEditText));
        emailAddress =  getInput(emailEditText);
        // A blank or non-numeric age, such as "" or "twenty", makes parseInt throw, so the profile
        // age becomes -1 and the cached age string keeps its previous value.
        try {
            returnProfile.setAge(Integer.parseInt(getInput(ageEditText)));
            age= getInput(ageEditText);
        }
        catch (NumberFormatException e) {
            returnProfile.setAge(-1);
        }
        // City "Austin" with a selected "TX" gives "Austin, TX", the comma form that the profile
        // page splits back into city and state.
        returnProfile.setCurrentLocation(getInput(cityEditText) + ", " + state);

        return returnProfile;
    }

    /**
     * An empty array returns false; any enum value not listed below falls to default and neither
     * toasts nor counts as invalid.
     */
    protected boolean updateInvalidFields(DbProfileItem.ProfileItem[] invalidFields) {
        boolean someInputsAreInvalid = false;
        for(DbProfileItem.ProfileItem p : invalidFields) {
            switch (p) {
                case FIRST_NAME : {
                    Toast.makeText(getContext(), "First Name", Toast.LENGTH_LONG).show();
                    someInputsAreInvalid = true;
                    firstName = "Invalid First Name";
                    break;
                }
                case LAST_NAME : {
                    Toast.makeText(getContext(), "last Name", Toast.LENGTH_LONG).show();
                    someInputsAreInvalid = true;
                    lastName =  "Invalid Last Name";
                    break;
                }
                case EMAIL_ADDRESS : {
                    Toast.makeText(getContext(), "email", Toast.LENGTH_LONG).show();
                    someInputsAreInvalid = true;
                    emailAddress = "Invalid Email";
                    break;
                }
                case AGE : {
                    Toast.makeText(getContext(), "age", Toast.LENGTH_LONG).show();
                    someInputsAreInvalid = true;
                    age = "-1";
                    break;
                }
                case CURRENT_LOCATION : {
                    Toast.makeText(getContext(), "current Location", Toast.LENGTH_LONG).show();
                    someInputsAreInvalid = true;
                    city = "Invalid City";
                    // A bad location resets both halves, the city to a placeholder and the state
                    // to "US".
                    state = "US";
                    break;
                }
                default: {
                    break;
                }
            }
        }

        return someInputsAreInvalid;

    }


    private String getInput(EditText editText) {
        // Returns "" for a missing view or text, so callers never get null; an empty age input
        // therefore leads to an age of -1.
        return (editText != null && editText.getText() != null) ? editText.getText().toString() : "";

    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        if(parent.getId()==R.id.stateSpinner){
            // Child 0 is the spinner's shown item view; when it is null the state is left
            // unchanged.
            TextView spinnerTextView = (TextView) parent.getChildAt(0);
            if (spinnerTextView != null) {
                // The shown selection is painted white and its text becomes the cached state.
                spinnerTextView.setTextColor(Color.WHITE);
                state = spinnerTextView.getText().toString();
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
