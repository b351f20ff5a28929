/*
 * Home screen that loads the signed-in user's profile from DynamoDB by their cached Cognito
 * identity id, shows their name, and fetches their profile picture from S3 into app-private
 * storage before showing it. onCreate starts the profile request, and finishedDatabaseQuery
 * receives it and calls onProfileLoad. onProfileLoad then starts the image request, whose result
 * comes back to finishedDatabaseQuery again. loggedInUser is the state these steps share, and the
 * image branch relies on it already being set. If no profile is returned the user is sent to
 * onboarding; button handlers open the other screens.
 */
package com.caldenor.everlink.frontend;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.AWSMobileClient;
import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.AmazonS3Item;
import com.caldenor.everlink.backend.AmazonS3Talker;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StartPageActivity extends AppCompatActivity implements DatabaseCaller {

    private DynamoDbTalker dynamoTalk;
    private CognitoCachingCredentialsProvider credentialsProvider;
    private DbProfileItem loggedInUser;
    private String cognitoId;
    private TextView nameDisplayTextView;
    private ImageView profilePicture;

    private static final String TAG = "StartPageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        nameDisplayTextView= (TextView) this.findViewById(R.id.nameDisplay);
        profilePicture = (ImageView) this.findViewById(R.id.profilePictureImageView);
        setSupportActionBar(toolbar);

        AWSMobileClient.initializeMobileClientIfNecessary(this.getApplicationContext());
        AWSMobileClient awsMobileClient = AWSMobileClient.defaultMobileClient();
        if (awsMobileClient != null) {

            credentialsProvider = awsMobileClient.getIdentityManager().getCredentialsProvider();

            dynamoTalk = new DynamoDbTalker(this.getApplicationContext());
            // This cached id is the key for the profile lookup and is forwarded to the edit, view
            // and onboarding screens.
            cognitoId = credentialsProvider.getCachedIdentityId();

            // Pull the logged in user from the dynamoDB table.
            dynamoTalk.pullItem(this, cognitoId, AppConstants.PROFILE_DATA, DbProfileItem.class).execute();

        } else {
            Log.i(TAG, "why is this happening?");
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Redisplays the picture from the local file copy with no new S3 request. On the first
        // resume the profile query has usually not returned yet, so loggedInUser is still null and
        // nothing happens.
        if (loggedInUser != null && loggedInUser.getProfilePictureURI() != null) {
            profilePicture.setImageBitmap(BitmapFactory.decodeStream(getLocalImage(loggedInUser.getProfilePictureURI())));
        }

    }

    private void storeImageLocally(InputStream inputStream, String fileName) {
        try {
            // MODE_PRIVATE replaces any earlier file with the same name, so a newly downloaded
            // picture overwrites the old copy.
            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            int read;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read reports no more bytes.
            while ((read = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.close();
        } catch (Exception e) {
            // Failures are only logged, so the caller then reads whatever file exists under that
            // name, if any.
            Log.d("Store Image", "Can't store image : " + e);
        }
    }

    // Returns null when the image is not stored locally.
    private InputStream getLocalImage(String image) {
        FileInputStream fin = null;
        try {
            // Opens from the same private files directory that storeImageLocally writes to, using
            // the profile picture URI as the file name.
            fin = openFileInput(image);

        } catch (FileNotFoundException e) {
        }
        return fin;
    }

    public void editProfileClick(View view) {
        Intent intent = new Intent(getApplicationContext(), ProfileEditActivity.class);
        Bundle b = new Bundle();
        // The receiving activity gets the identity id under the "cognitoId" key.
        b.putString("cognitoId", cognitoId ); //Your id
        intent.putExtras(b); //Put your id to your next Intent
        startActivity(intent);
    }
    public void viewProfileClick(View view) {
        Intent intent = new Intent(getApplicationContext(), ProfilePageActivity.class);
        Bundle b = new Bundle();
        b.putString("cognitoId", cognitoId ); //Your id
        intent.putExtras(b); //Put your id to your next Intent
        startActivity(intent);
    }
    public void createEventClick(View view) {
        Intent intent = new Intent(getApplicationContext(), CreateEventActivity.class);
        startActivity(intent);
    }
    public void connectionsClick(View view) {

    }
    public void viewEventClick(View view) {
        Intent intent = new Intent(getApplicationContext(), EventListActivity.class);
        startActivity(intent);
    }
    public void followupInfoClick(View view) {

    }

    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // The result's runtime type chooses the branch: a profile item, an S3 image, or null.
        if (result instanceof DbProfileItem) {
            this.loggedInUser = (DbProfileItem) result;
            onProfileLoad();
        } else if (result instanceof AmazonS3Item) {
            // Saved under the profile picture URI so onResume can find it later; loggedInUser is
            // set here because the image request is only sent from onProfileLoad after the profile
            // arrived.
            storeImageLocally(((AmazonS3Item) result).getStream(), loggedInUser.getProfilePictureURI());
            profilePicture.setImageBitmap(BitmapFactory.decodeStream(getLocalImage(loggedInUser.getProfilePictureURI())));
        } else if (result == null && loggedInUser == null) {
            // A signed-in user without a profile goes through onboarding.
            Intent intent = new Intent(getApplicationContext(), FirstTimeUseActivity.class);
            intent.putExtra("cognitoId", cognitoId);
            startActivity(intent);
        }
    }

    private void onProfileLoad() {
        // Only the first name is checked, so a profile without one shows the placeholder text.
        if (this.loggedInUser != null && this.loggedInUser.getFirstName() != null) {
            this.nameDisplayTextView.setText(loggedInUser.getFirstName() + " " + loggedInUser.getLastName());
        } else {
            this.nameDisplayTextView.setText("No Name Set");
        }
        if (this.loggedInUser != null && this.loggedInUser.getProfilePictureURI() != null) {
            // Request the profile picture from S3.
            AmazonS3Talker.getInstance().pullImage(this, 0, loggedInUser.getProfilePictureURI()).execute();
        }


    }

}
