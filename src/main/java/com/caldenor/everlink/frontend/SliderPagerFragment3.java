/*
 * Collects the user's job title, company and education from three text fields and their industry
 * from a spinner filled from a string-array resource, then packs them into a DbProfileItem when
 * asked. onCreateView must run before getInputFromFields so the fields are bound. The industry
 * value is set only by the spinner's selection callback, so it stays null until a selection is
 * reported. Missing or unbound text fields come back as empty strings rather than null.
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

import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

/**
 * First time use page where the user can set their industry, job title, company, and education.
 */
public class SliderPagerFragment3 extends Fragment implements AdapterView.OnItemSelectedListener {

    EditText jobTitleEditText;
    EditText companyEditText;
    EditText educationEditText;
    /**
     * Text of the most recently reported spinner selection; null until onItemSelected has run at
     * least once.
     */
    String industry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewToInflate = inflater.inflate(R.layout.first_time_use_page3, container, false);

        // The listener is attached before the adapter is set, so the spinner's first selection
        // callback after layout sets industry to the default entry.
        industrySpinner = (Spinner) viewToInflate.findViewById(R.id.industrySpinner);
        industrySpinner.setOnItemSelectedListener(this);

        jobTitleEditText = (EditText) viewToInflate.findViewById(R.id.ftuJobTitleEditText);
        companyEditText = (EditText) viewToInflate.findViewById(R.id.ftuCompanyEditText);
        educationEditText = (EditText) viewToInflate.findViewById(R.id.ftuEducationEditText);

        // Populates spinner for industry
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getContext(),
                R.array.industry_array,
                android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        industrySpinner.setAdapter(adapter);

        return viewToInflate;
    }


    // Returns a DbProfileItem holding the information inputted into this page of the first time use.
    protected DbProfileItem getInputFromFields() {
        // Each text field goes through getInput, so the item never gets a null job title, company
        // or education, while industry is copied as is and may still be null.
        DbProfileItem returnProfile = new DbProfileItem();
        returnProfile.setJobTitle(getInput(jobTitleEditText));
        returnProfile.setCurrentCompany(getInput(companyEditText));
        returnProfile.setEducation(getInput(educationEditText));
        returnProfile.setIndustry(industry);

        return returnProfile;
    }

    private String getInput(EditText editText) {
        // Covers being called before onCreateView has bound the fields, for example if the page
        // was never shown.
        if (editText == null || editText.getText() == null) {
            return "";
        }

        return editText.getText().toString();
    }

    // INDUSTRY SCROLLER STUFF
    Spinner industrySpinner;
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id check keeps this listener tied to the industry spinner, even if the same fragment
        // is registered on other adapter views.
        if (parent.getId() == R.id.industrySpinner) {
            // Reads the shown selection from the spinner's first child view rather than from the
            // adapter at position; if that view is not laid out yet, industry keeps its previous
            // value.
            TextView spinnerTextView = (TextView) parent.getChildAt(0);

            if (spinnerTextView != null) {
                spinnerTextView.setTextColor(Color.WHITE);
                industry = spinnerTextView.getText().toString();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
