package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.mapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.caldenor.everlink.AppConstants;
import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbEventItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AttendeeGoalActivityTest {

    @Test
    public void chosenRolesAreSavedUnderTheUserInTheEvent() throws Exception {
        String me = LocalCloud.signedInId();
        DbEventItem event = EventPageActivityTest.event("us-east-1:" + UUID.randomUUID() + "=event=1", false);
        event.addAtendee("going", me);
        event.getAttendeeRoleMap().put("us-east-1:other", 2);
        mapper().save(event);
        Intent intent = new Intent().putExtra(AppConstants.EXTRA_COGNITO_ID, me).putExtra(AppConstants.PARCELABLE_DB_EVENT_ITEM, event);
        AttendeeGoalActivity activity = Robolectric.buildActivity(AttendeeGoalActivity.class, intent).setup().get();

        activity.findViewById(R.id.attendeeGoalScoutImageView).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The scout needs top talent to bring on board!",
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.dismiss();

        activity.findViewById(R.id.attendeeGoalSubmitButton).performClick(); // nothing chosen: nothing happens
        assertFalse(activity.isFinishing());
        LocalCloud.finishQueuedTasks();
        assertFalse(mapper().load(DbEventItem.class, event.getEventId()).getAttendeeRoleMap().containsKey(me));

        for (int role : new int[] {R.id.attendeeGoalStudentLinearLayout, R.id.attendeeGoalScoutLinearLayout,
                R.id.attendeeGoalSeekerLinearLayout, R.id.attendeeGoalScoutLinearLayout /* again: unchosen */}) {
            activity.findViewById(role).performClick();
        }
        activity.findViewById(R.id.attendeeGoalSubmitButton).performClick();
        assertTrue(activity.isFinishing());
        LocalCloud.waitUntil(() -> mapper().load(DbEventItem.class, event.getEventId()).getAttendeeRoleMap().containsKey(me));
        Map<String, Integer> roles = mapper().load(DbEventItem.class, event.getEventId()).getAttendeeRoleMap();
        assertEquals(15, (int) roles.get(me));
        assertEquals(2, (int) roles.get("us-east-1:other"));
    }

    @Test
    public void aRefusedSaveDoesNotCloseTheApp() throws Exception {
        DbEventItem event = EventPageActivityTest.event("us-east-1:" + UUID.randomUUID() + "=event=1", false);
        Intent intent = new Intent().putExtra(AppConstants.EXTRA_COGNITO_ID, LocalCloud.signedInId()).putExtra(AppConstants.PARCELABLE_DB_EVENT_ITEM, event);
        String endpoint = System.getProperty("everlink.dynamodb.endpoint");
        // the S3 replacement refuses every DynamoDB request
        System.setProperty("everlink.dynamodb.endpoint", System.getProperty("everlink.s3.endpoint"));
        AttendeeGoalActivity activity;
        try {
            activity = Robolectric.buildActivity(AttendeeGoalActivity.class, intent).setup().get();
        } finally {
            System.setProperty("everlink.dynamodb.endpoint", endpoint);
        }
        CountDownLatch crashed = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashed.countDown());
        try {
            activity.findViewById(R.id.attendeeGoalStudentLinearLayout).performClick();
            activity.findViewById(R.id.attendeeGoalSubmitButton).performClick();
            LocalCloud.finishQueuedTasks();
            assertFalse(crashed.await(1, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
