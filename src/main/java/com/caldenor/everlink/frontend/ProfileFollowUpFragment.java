/*
 * Shows follow-up details for the profile whose Cognito ID is passed in newInstance: its email, a
 * private note about it, and buttons to add it as a contact or set a reminder. onCreateView reads
 * the signed-in user's cached ID and starts a profile pull for each known ID, and
 * finishedDatabaseQuery routes each returned DbProfileItem by its Cognito ID. The user's own item
 * supplies the stored note for the viewed profile, and the viewed item supplies its email and
 * contact details. onClick acts on those two items once they have arrived, and saving a note
 * pushes the user's whole profile back.
 */
package com.caldenor.everlink.frontend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

/**
 * Fragment that contains contact and followup information for the user's profile their viewing.
 */
public class ProfileFollowUpFragment extends Fragment implements  DatabaseCaller, View.OnClickListener {

    /**
     * Read from the "cognitoId" argument; it stays null without arguments, and then no pull runs
     * and no result matches it.
     */
    private String profileViewingCognitoID;

    /**
     * Signed-in user's cached Cognito ID, set in onCreateView.
     */
    private String userCognitoId;

    /**
     * Both profiles stay null until their pull returns through finishedDatabaseQuery; onClick
     * checks for null before using them.
     */
    private DbProfileItem userProfile;
    private DbProfileItem profileViewingProfile;

    private TextView profileViewingEmailTextView;

    private DynamoDbTalker dynamoTalk;

    private ImageButton addToContactsImageButton;
    private ImageButton setFollowUpReminderImageButton;

    /**
     * The update and edit buttons swap visibility, so after a click only one of the two is shown.
     */
    private ImageButton updateNoteButton;
    private ImageButton notesEditButton;
    /**
     * The note is edited in the EditText and shown in the TextView; the two swap in onClick.
     */
    private EditText noteContentEditText;
    private TextView noteContentTextView;



    /**
     * Fragments are recreated through this no-argument constructor, so the ID travels in the
     * arguments Bundle instead.
     */
    public ProfileFollowUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param profileCognitoID Cognito ID of the profile being viewed.
     * @return A new instance of fragment ProfileFollowUpFragment.
     */
    public static ProfileFollowUpFragment newInstance(String profileCognitoID) {
        ProfileFollowUpFragment fragment = new ProfileFollowUpFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putString("cognitoId",profileCognitoID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            profileViewingCognitoID = getArguments().getString("cognitoId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View returnView =  inflater.inflate(R.layout.fragment_profile_follow_up, container, false);

        // Null when no identity is cached; then only the viewed profile is pulled and the note
        // button does nothing.
        userCognitoId = AWSMobileClient.defaultMobileClient().getIdentityManager().getCredentialsProvider().getCachedIdentityId();

        // create DynamoDbTalker with the fragment's context
        dynamoTalk = new DynamoDbTalker(getContext());

        //NULL CHECK
        if (userCognitoId != null) {
            //this will run the pull operation in the background, can return the value using the abstract method to retrieve data
            dynamoTalk.pullItem(this, userCognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }

        // Each result is matched by its Cognito ID in finishedDatabaseQuery, so it does not matter
        // which pull reports first.
        if (profileViewingCognitoID != null) {
            //this will run the pull operation in the background, can return the value using the abstract method to retrieve data
            dynamoTalk.pullItem(this, profileViewingCognitoID, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }

        // The fragment is the click listener for all four buttons, and onClick dispatches on the
        // view ID.
        addToContactsImageButton = (ImageButton) returnView.findViewById(R.id.followUpFragmentAddToContactsButton);
        addToContactsImageButton.setOnClickListener(this);


        setFollowUpReminderImageButton = (ImageButton) returnView.findViewById(R.id.profileFragmentSetFollowUpReminderImageButton);
        profileViewingEmailTextView = (TextView) returnView.findViewById(R.id.profileFragmentFollowUpEmailTextView);
        noteContentEditText = (EditText) returnView.findViewById(R.id.profileFragmentNoteContentEditText);
        noteContentTextView = (TextView) returnView.findViewById(R.id.profileFragmentNoteContentTextView);
        notesEditButton = (ImageButton) returnView.findViewById(R.id.profileEditNoteImageButton);
        updateNoteButton = (ImageButton) returnView.findViewById(R.id.updateNoteImageButton);


        setFollowUpReminderImageButton.setOnClickListener(this);
        updateNoteButton.setOnClickListener(this);
        notesEditButton.setOnClickListener(this);

        return returnView;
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
     * Called when a database query finishes; fills in the user's note or the viewed profile's email.
     *
     * @param result the item returned by the query
     */
    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {

        // Results of any other type are ignored.
        if (result instanceof  DbProfileItem) {
            String resultCognitoID = ((DbProfileItem) result).getCognitoId();

            // When the user views their own profile, both IDs match and only this first branch
            // runs, so the email field is not filled.
            if (resultCognitoID.equals(userCognitoId)) {
                userProfile = (DbProfileItem)result;
                // The note is shown only when the user's map has an entry keyed by the viewed ID;
                // otherwise the TextView keeps its layout text.
                if (userProfile.getFollowUpNotes() != null) {
                    if (userProfile.getFollowUpNotes().containsKey(profileViewingCognitoID)) {
                        noteContentTextView.setText(userProfile.getFollowUpNotes().get(profileViewingCognitoID));
                    }
                }
            }
            else if (resultCognitoID.equals(profileViewingCognitoID)){
                profileViewingProfile = (DbProfileItem)result;
                // This also fills in profileViewingProfile, which unlocks the contact and reminder
                // buttons.
                profileViewingEmailTextView.setText(profileViewingProfile.getEmailAddress());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Declared once and reused by the two cases that start activities.
        Intent intent;
        Bundle b;
        switch(v.getId()){
            case R.id.followUpFragmentAddToContactsButton:
                // Both buttons wait for the viewed profile's query to return.
                if (profileViewingProfile == null) break;

                // The insert action with the raw-contact type opens the contacts app's new-contact
                // form pre-filled; the user confirms the save there.
                intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

                // First and last name are joined with one space, e.g. "Ana" and "Lee" become "Ana
                // Lee".
                intent.putExtra(ContactsContract.Intents.Insert.NAME, profileViewingProfile.getFirstName() + " " + profileViewingProfile.getLastName());
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, profileViewingProfile.getEmailAddress());
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, profileViewingProfile.getJobTitle());
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, profileViewingProfile.getCurrentCompany());

                startActivity(intent);
                break;
            case R.id.profileFragmentSetFollowUpReminderImageButton:
                if (profileViewingProfile == null) break;
                // The reminder screen gets the name and email under "usersName" and "usersEmail".
                intent = new Intent(getActivity(), FollowUpRemidner.class);
                b = new Bundle();
                b.putString("usersName", profileViewingProfile.getFirstName() + " " + profileViewingProfile.getLastName());
                b.putString("usersEmail", profileViewingProfile.getEmailAddress());
                intent.putExtras(b); //put the Bundle into an intent
                startActivity(intent);
                // The hosting activity is closed after the reminder screen starts, so Back does
                // not return to it.
                getActivity().finish();
                break;
            case R.id.profileEditNoteImageButton:
                // Switches to edit mode and seeds the editor with the note currently shown.
                noteContentTextView.setVisibility(View.GONE);
                noteContentEditText.setVisibility(View.VISIBLE);
                notesEditButton.setVisibility(View.GONE);
                updateNoteButton.setVisibility(View.VISIBLE);
                if (noteContentTextView.getText() != null) {
                    noteContentEditText.setText(noteContentTextView.getText());
                }
                break;
            case R.id.updateNoteImageButton:
                // The note is kept in the user's own profile, so it waits for that query.
                if (userProfile == null) break;
                // An empty note leaves the stored map unchanged, but the profile is still pushed
                // and the text view below still takes the empty text.
                if (noteContentEditText.getText() != null && !noteContentEditText.getText().toString().equals("")) {
                    userProfile.addFollowUpNote(profileViewingCognitoID,noteContentEditText.getText().toString());
                }
                // The whole user profile is written back, since the notes live inside it.
                dynamoTalk.pushItem(userProfile);

                // Returns to read mode, showing what was just typed.
                noteContentTextView.setVisibility(View.VISIBLE);
                noteContentEditText.setVisibility(View.GONE);
                notesEditButton.setVisibility(View.VISIBLE);
                updateNoteButton.setVisibility(View.GONE);
                noteContentTextView.setText(noteContentEditText.getText());

                break;
            // Clicks from any other view fall through with no effect.
            default:
                break;
        }
    }

}
