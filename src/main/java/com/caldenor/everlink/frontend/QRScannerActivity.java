/*
 * Shows the user's own cognito id as a QR code and scans other codes with the camera. A scanned
 * value shaped like a cognito id starts a profile pull, and finishedDatabaseQuery receives both
 * the user's own profile and any scanned ones. The own profile must arrive first: it fills the
 * drawer header and is kept in thisUsersProfile, and only after that can a scanned profile be
 * linked. Linking adds each user's id to the other's connection list, pushes the changed profiles,
 * and offers a follow-up reminder before the activity finishes.
 */
package com.caldenor.everlink.frontend;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DatabaseCaller;
import com.caldenor.everlink.backend.DatabaseQueryType;
import com.caldenor.everlink.backend.DbProfileItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import net.glxn.qrgen.android.QRCode;

public class QRScannerActivity extends AppCompatActivity implements DatabaseCaller{

    /**
     * Accepts any prefix, then a colon, then groups of 8, 4, 4, 4 and 12 word characters at the
     * very end, as in a value ending ':abcd1234-ab12-cd34-ef56-abcdef123456'; any other scanned
     * text is only displayed.
     */
    private static final String COGNITO_ID_REGEX = ".*:\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12}$";
    /**
     * Both pulls in this class pass this value, so finishedDatabaseQuery tells the own profile
     * from scanned ones by cognito id instead.
     */
    private static final int PROFILE_DATA = 0;
    private static final int PROFILE_PICTURE = 1;

    // member window objects

    private DrawerWorker drawer;
    private SurfaceView surfaceView;
    private TextView textView_qrcode_info;
    // model memeber variables

    QRScannerActivity thisActivity;
    QREader qrReader;
    DynamoDbTalker dynamoTalk;
    String thisUsersCognitoID;
    private DbProfileItem thisUsersProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kept so the anonymous scanner listener can hand this activity to pullItem as the object
        // to call back.
        thisActivity = this;

        super.onCreate(savedInstanceState);
        setTitle("Connection Scanner");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setContentView(R.layout.activity_qrscanner);
        drawer = new DrawerWorker((DrawerLayout) findViewById(R.id.drawer_layout), (Toolbar) findViewById(R.id.toolbar), this);
        thisUsersProfile = null;

        // The starting intent must carry a cognitoId string; the QR code built from it is what
        // other users scan to connect.
        thisUsersCognitoID = getIntent().getExtras().getString("cognitoId");
        Bitmap qrBitmap = QRCode.from(thisUsersCognitoID).bitmap();
        ImageView userQRImageView = (ImageView) findViewById(R.id.userQRImageView);
        userQRImageView.setImageBitmap(qrBitmap);

        surfaceView = (SurfaceView) findViewById(R.id.camera_view);
        textView_qrcode_info = (TextView) findViewById(R.id.code_info);

        dynamoTalk = new DynamoDbTalker(getApplicationContext());
        // Loads the user's own profile; until it arrives, scanned profiles are ignored by
        // finishedDatabaseQuery.
        dynamoTalk.pullItem(thisActivity, thisUsersCognitoID, PROFILE_DATA, DbProfileItem.class).execute();

        qrReader = new QREader.Builder(this, surfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String data) {

                Log.d("QREader", "Value : " + data);
                // Posting to the view runs the text update and the lookup on the UI thread.
                textView_qrcode_info.post(new Runnable() {
                    @Override
                    public void run() {
                        textView_qrcode_info.setText(data);
                        // only scanned cognito ids lead to a profile lookup
                        if (data.matches(COGNITO_ID_REGEX)){
                            dynamoTalk.pullItem(thisActivity, data, PROFILE_DATA, DbProfileItem.class).execute();
                        }
                    }
                });
            }
        }).build();
        qrReader.init();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Camera scanning begins here, after init in onCreate has set the reader up.
        qrReader.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is let go while the screen is not shown; onStart starts it again.
        qrReader.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        qrReader.stop();
        // Stopped first, then its resources are released.
        qrReader.releaseAndCleanup();
    }

    @Override
    public void finishedDatabaseQuery(DatabaseQueryType result) {
        // A profile whose id equals the user's own, including one reached by scanning one's own
        // code, only refreshes the drawer name and email and never creates a self-connection.
        if(result instanceof DbProfileItem && ((DbProfileItem) result).getCognitoId().equals(thisUsersCognitoID)) {
            thisUsersProfile = (DbProfileItem) result;
            ((TextView) findViewById(R.id.drawer_username_text_view)).setText(thisUsersProfile.getFirstName() + " " + thisUsersProfile.getLastName());
            ((TextView) findViewById(R.id.drawer_user_email_text_view)).setText(thisUsersProfile.getEmailAddress());
        }
        else if(result instanceof DbProfileItem && thisUsersProfile != null) {
            // Reached only once the own profile is loaded, because its connection list is the one
            // being changed.
            final DbProfileItem userToConnectWithProfile = (DbProfileItem) result;
            String userToConnectWithCognitoID = userToConnectWithProfile.getCognitoId();
            // If the user is already connected to this person nothing happens: no push and no
            // dialog, so rescanning the same code has no effect.
            if(!thisUsersProfile.getConnectedUsersArray().contains(userToConnectWithCognitoID)) {
                thisUsersProfile.addConnectedUser(userToConnectWithCognitoID);
                dynamoTalk.pushItem(thisUsersProfile);

                // The other user's list is changed and pushed only when it lacks this user, so
                // each side is written at most once per scan.
                if(!userToConnectWithProfile.getConnectedUsersArray().contains(thisUsersCognitoID)) {
                    userToConnectWithProfile.addConnectedUser(thisUsersCognitoID);
                    dynamoTalk.pushItem(userToConnectWithProfile);
                }

                // The reminder screen gets the other user's full name and email through the intent
                // extras.
                final Intent intent = new Intent(this, FollowUpRemidner.class);
                Bundle b = new Bundle();
                b.putString("usersName", userToConnectWithProfile.getFirstName() + " " + userToConnectWithProfile.getLastName());
                b.putString("usersEmail", userToConnectWithProfile.getEmailAddress());
                intent.putExtras(b);

                new AlertDialog.Builder(this)
                        .setTitle("Set Follow Up Reminder Now?")
                        .setMessage("Would you like to set a follow up reminder for " + userToConnectWithProfile.getFirstName() + " " + userToConnectWithProfile.getLastName() + " now?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Either answer ends the scanner; the connection was already saved
                                // before the dialog was shown.
                                startActivity(intent);
                                finish();
                            }})
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(QRScannerActivity.this, userToConnectWithProfile.getFirstName() + " " + userToConnectWithProfile.getLastName() + " was added to your profile under \"My Connections\" ", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        })
                        .show();
            }
        }
    }
}
