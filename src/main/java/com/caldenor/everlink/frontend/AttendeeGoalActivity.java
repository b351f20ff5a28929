/*
 * Lets an attendee choose one or more goals for an event and stores that choice on the event
 * record. A goal tile whose alpha is above 0.5 is dimmed to 0.4 when tapped, and a dimmed tile
 * goes back to 1, so the selection lives only in the tiles' alpha. Each hint icon opens a dialog
 * describing its goal. On submit the dimmed tiles become a role list, which DbEventItem encodes as
 * one integer. That integer is written into the event's attendee role map under the user's cognito
 * id, and the event taken from the launching Intent is pushed through DynamoDbTalker before the
 * screen closes.
 */
package com.caldenor.everlink.frontend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;
import com.caldenor.everlink.backend.DynamoDbTalker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the click listener for every tile, hint icon and the submit button, so a single
 * onClick dispatches on the view id.
 */
public class AttendeeGoalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The five goal tiles; a tile's alpha is its selection state, below 0.5 meaning chosen, and
     * submit reads nothing else.
     */
    LinearLayout seekerLinearLayout, teamPlayerLinearLayout, scoutLinearLayout, socialButterflyLinearLayout, studentLinearLayout;
    /**
     * Hint icons, each opening a dialog with one fixed description and no effect on the selection.
     */
    ImageView seekerHintImageView, teamPlayerHintImageView, scoutHintImageView, socialButterflyHintImageView, studentHintImageView;
    Button submitButton;
    private String userCognitoID;
    private DbEventItem currentEvent;
    private DynamoDbTalker dynamoDbTalker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_goal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The cognito id extra carries the user id. It becomes this user's key in the role map on
        // submit.
        userCognitoID = getIntent().getStringExtra(AppConstants.EXTRA_COGNITO_ID);
        // The event to update arrives as a Parcelable extra under this key; submit edits this
        // instance and pushes it, so the extra must be present for the submit button to work.
        currentEvent = getIntent().getParcelableExtra("parcelableDBEventItem");
        dynamoDbTalker = new DynamoDbTalker(this);

        seekerLinearLayout = findViewById(R.id.attendeeGoalSeekerLinearLayout);
        teamPlayerLinearLayout = findViewById(R.id.attendeeGoalTeamPlayerLinearLayout);
        scoutLinearLayout = findViewById(R.id.attendeeGoalScoutLinearLayout);
        socialButterflyLinearLayout = findViewById(R.id.attendeeGoalSocialButterflyLinearLayout);
        studentLinearLayout = findViewById(R.id.attendeeGoalStudentLinearLayout);
        seekerLinearLayout.setOnClickListener(this);
        teamPlayerLinearLayout.setOnClickListener(this);
        scoutLinearLayout.setOnClickListener(this);
        socialButterflyLinearLayout.setOnClickListener(this);
        studentLinearLayout.setOnClickListener(this);

        seekerHintImageView = findViewById(R.id.attendeeGoalSeekerInfoImageView);
        teamPlayerHintImageView = findViewById(R.id.attendeeGoalTeamPlayerImageView);
        scoutHintImageView = findViewById(R.id.attendeeGoalScoutImageView);
        socialButterflyHintImageView = findViewById(R.id.attendeeGoalSocialButterflyImageView);
        studentHintImageView = findViewById(R.id.attendeeGoalStudentImageView);
        seekerHintImageView.setOnClickListener(this);
        teamPlayerHintImageView.setOnClickListener(this);
        scoutHintImageView.setOnClickListener(this);
        socialButterflyHintImageView.setOnClickListener(this);
        studentHintImageView.setOnClickListener(this);

        submitButton = findViewById(R.id.attendeeGoalSubmitButton);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh builder is made on every click; only the hint cases use it, and the tile and
        // submit cases leave it unused.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (v.getId()) {
            case R.id.attendeeGoalSeekerLinearLayout:
                // The toggle tests a threshold rather than an exact value: alpha 1 becomes 0.4
                // (chosen), and 0.4 becomes 1 on the next tap. The same pattern repeats for each
                // tile below.
                if (seekerLinearLayout.getAlpha() > 0.5) {
                    seekerLinearLayout.setAlpha(0.4F);
                } else {
                    seekerLinearLayout.setAlpha(1F);
                }
                break;
            case R.id.attendeeGoalSeekerInfoImageView:
                builder.setMessage("The Seeker’s goal is to meet employers or recruiters relevant to their preferred industry.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.attendeeGoalTeamPlayerLinearLayout:
                if (teamPlayerLinearLayout.getAlpha() > 0.5) {
                    teamPlayerLinearLayout.setAlpha(0.4F);
                } else {
                    teamPlayerLinearLayout.setAlpha(1F);
                }
                break;
            case R.id.attendeeGoalTeamPlayerImageView:
                builder.setMessage("The Team Player craves collaboration. They are searching for strategic partnerships.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.attendeeGoalScoutLinearLayout:
                if (scoutLinearLayout.getAlpha() > 0.5) {
                    scoutLinearLayout.setAlpha(0.4F);
                } else {
                    scoutLinearLayout.setAlpha(1F);
                }
                break;
            case R.id.attendeeGoalScoutImageView:
                builder.setMessage("The scout needs top talent to bring on board!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.attendeeGoalSocialButterflyLinearLayout:
                if (socialButterflyLinearLayout.getAlpha() > 0.5) {
                    socialButterflyLinearLayout.setAlpha(0.4F);
                } else {
                    socialButterflyLinearLayout.setAlpha(1F);
                }
                break;
            case R.id.attendeeGoalSocialButterflyImageView:
                builder.setMessage("The Social Butterfly isn’t picky. They just want to network!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.attendeeGoalStudentLinearLayout:
                if (studentLinearLayout.getAlpha() > 0.5) {
                    studentLinearLayout.setAlpha(0.4F);
                } else {
                    studentLinearLayout.setAlpha(1F);
                }
                break;
            case R.id.attendeeGoalStudentImageView:
                builder.setMessage("The Student’s mission is to learn and keep ahead of the game!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.attendeeGoalSubmitButton:
                // Roles are added in a fixed order (seeker, team player, scout, social butterfly,
                // student), whatever order the tiles were tapped in. With seeker and scout dimmed
                // the list is [SEEKER, SCOUT].
                ArrayList<AppConstants.EventRole> returnEventList = new ArrayList<>();
                // The test is below 0.5, the mirror of the toggle, so a tile at 0.4 counts as
                // chosen.
                if (seekerLinearLayout.getAlpha() < 0.5F) {
                    returnEventList.add(AppConstants.EventRole.SEEKER);
                }
                if (teamPlayerLinearLayout.getAlpha() < 0.5F) {
                    returnEventList.add(AppConstants.EventRole.TEAM_PLAYER);
                }
                if (scoutLinearLayout.getAlpha() < 0.5F) {
                    returnEventList.add(AppConstants.EventRole.SCOUT);
                }
                if (socialButterflyLinearLayout.getAlpha() < 0.5F) {
                    returnEventList.add(AppConstants.EventRole.SOCIAL_BUTTERFLY);
                }
                if (studentLinearLayout.getAlpha() < 0.5F) {
                    returnEventList.add(AppConstants.EventRole.STUDENT);
                }
                // With no tile chosen the tap does nothing: nothing is written and the screen
                // stays open.
                if (returnEventList.size() > 0) {
                    Map<String, Integer> map = currentEvent.getAttendeeRoleMap();
                    // An event that has no role map yet gets a new empty one here.
                    if (map == null) {
                        map = new HashMap<>();
                    }
                    // Map.put replaces any earlier entry for this user, so submitting again
                    // overwrites their previous choice instead of adding a second one.
                    map.put(userCognitoID, DbEventItem.getCodeFromEventRoleList(returnEventList));
                    // Setting the map back is what attaches it to the event in the case where a
                    // new map was just created.
                    currentEvent.setAttendeeRoleMap(map);
                    dynamoDbTalker.pushItem(currentEvent);
                    // Closing the screen returns to whatever launched it; no result is set, so the
                    // updated event is not handed back to the caller.
                    finish();
                }
                break;
        }
    }
}
