package com.caldenor.everlink.frontend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.AmazonS3Item;
import com.caldenor.everlink.backend.AmazonS3Talker;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

/**
 * Fragment that lists the profiles the user is connected to.
 */
public class ProfileMyConnectionsFragment extends Fragment implements  DatabaseCaller {

    private static final String ARG_PARAM1 = "param1";

    private DbProfileItem userProfile;

    private LinearLayout myConnectionsLinearLayout;

    private DynamoDbTalker dbTalker;

    public ProfileMyConnectionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param profile profile whose connections are listed.
     * @return A new instance of fragment ProfileMyConnectionsFragment.
     */
    public static ProfileMyConnectionsFragment newInstance(DbProfileItem profile) {
        ProfileMyConnectionsFragment fragment = new ProfileMyConnectionsFragment();
        Bundle args = new Bundle();
        args.putParcelable("parcelableDbProfileItem",profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize db talker
        dbTalker = new DynamoDbTalker(getContext());


        if (getArguments() != null) {
            // This is the parcel that newInstance stored under "parcelableDbProfileItem".
            userProfile = getArguments().getParcelable("parcelableDbProfileItem");
        }
        // Starts one background pull per connected ID. Rows are added as results arrive, so their
        // order follows completion, not the list.
        for (String connectedUserCognitoID : userProfile.getConnectedUsersArray()) {
            dbTalker.pullItem(this, connectedUserCognitoID, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View returnView =  inflater.inflate(R.layout.fragment_profile_my_connections, container, false);

        myConnectionsLinearLayout = (LinearLayout) returnView.findViewById(R.id.profileFragmentMyConnectionsLinearLayout);

        return returnView;
    }


    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {

        if (result instanceof DbProfileItem) {
            final DbProfileItem profile = (DbProfileItem)result;
            // Skips any profile that is not in the connection list.
            if (userProfile.getConnectedUsersArray().contains(profile.getCognitoId())) {
                // The layout's own context still serves when the fragment has left its activity
                // before this result arrived.
                View child = LayoutInflater.from(myConnectionsLinearLayout.getContext()).inflate(R.layout.fragment_profile_bar, null);
                ((TextView) child.findViewById(R.id.profile_bar_cognito_id)).setText(profile.getCognitoId());
                ((TextView) child.findViewById(R.id.profile_bar_name)).setText(profile.getFirstName() + " " + profile.getLastName());

                // Setting the onClick listener
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ID is read back from the row's own text view.
                        TextView cognitoId = (TextView) v.findViewById(R.id.profile_bar_cognito_id);
                        // Starts profile page activity
                        Intent attendeeProfileIntent = new Intent(getActivity(), ProfilePageActivity2.class);
                        attendeeProfileIntent.putExtra("parcelableDbProfileItem", profile);
                        attendeeProfileIntent.putExtra("cognitoId", cognitoId.getText());
                        startActivity(attendeeProfileIntent);
                    }
                });

                // Setting Cognito identity to the row for later retrieval
                child.setTag(profile.getCognitoId());
                // The tag set above lets a later image result find this row through
                // findViewWithTag. It is set before the image pull starts.
                myConnectionsLinearLayout.addView(child);

                // get profile photo
                String profilePictureUri = profile.getProfilePictureURI();
                // Rows without a picture URI keep the layout's default image.
                if (profilePictureUri != null) {
                    AmazonS3Talker.getInstance().pullImage(this, profile.getCognitoId(), profilePictureUri).execute();
                }
            }
        } else if (result instanceof AmazonS3Item){
            // An image result is matched to its row by the Cognito ID it was requested with.
            AmazonS3Item s3Item = (AmazonS3Item) result;

            // Get the bitmap object
            Bitmap resultBitmap = BitmapFactory.decodeStream(s3Item.getStream());

            // Get the cognito ID of the result
            String resultCognitoID = s3Item.getCognitoId();

            // Get the row corresponding to the cognitoID
            ImageView connectedUserProfileImageView = (ImageView) myConnectionsLinearLayout.findViewWithTag(resultCognitoID).findViewById(R.id.profile_bar_picture);

            // load the image into the row
            connectedUserProfileImageView.setImageBitmap(resultBitmap);
        }
    }
}
