/*
 * Checks that each FollowUpRemidner button press schedules one elapsed-realtime wakeup alarm with
 * the right delay and returns to the event list, and that times not after now are refused. click
 * measures each alarm's trigger against the clock read just before the press. alarms gives the
 * shadow of the application's AlarmManager, which every test reads. The first test also fires the
 * alarm and follows it into a posted notification whose tap sends an email. pick feeds a date and
 * then a time into the activity's picker fragments, as the dialogs would.
 */
package com.caldenor.everlink.frontend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.caldenor.everlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowUpRemidnerTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private FollowUpRemidner open() {
        // The notification text and the email recipient are later compared against these name and
        // email extras.
        Intent intent = new Intent().putExtra("usersName", "Grace Hopper").putExtra("usersEmail", "grace@example.org");
        return Robolectric.buildActivity(FollowUpRemidner.class, intent).setup().get();
    }

    private static ShadowAlarmManager alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Clicks a button and returns how far ahead of now the alarm it set is due. */
    private static long click(FollowUpRemidner activity, int button) {
        // The clock is read before the click so that the difference is the delay the activity
        // requested. The exact assertEquals checks on these deltas rely on the clock not moving
        // during the click.
        long before = SystemClock.elapsedRealtime();
        activity.findViewById(button).performClick();
        // If the click set no alarm, this is null and the getType call below fails the test.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        return alarm.getTriggerAtMs() - before;
    }

    private static String startedActivity(FollowUpRemidner activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing, which unsetOrPastReminderTimeIsRefused
        // relies on.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void oneDayReminderFiresANotificationThatEmailsTheContact() throws Exception {
        FollowUpRemidner activity = open();
        assertEquals(DAY, click(activity, R.id.followUpReminderOneDayButton));
        assertEquals(EventListActivity.class.getName(), startedActivity(activity));

        // the alarm goes off: its broadcast reaches NotificationPublisher (the manifest receiver)
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Firing an alarm only reaches the component its PendingIntent names, so the target is
        // checked before firing.
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarms().fireAlarm(alarm);
        // Runs the broadcast's delivery on the main looper so the notification is posted before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Grace Hopper", shadowOf(posted.get(0)).getContentText().toString());
        // The notification's tap intent must be a mailto SENDTO addressed to the email given when
        // the activity was opened.
        Intent email = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertArrayEquals(new String[] {"grace@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void presetsScheduleTheirOwnDelays() {
        FollowUpRemidner activity = open();
        // Each click schedules another alarm on the same activity: 2, 7 and 14 days, which is
        // 172,800,000, 604,800,000 and 1,209,600,000 ms.
        assertEquals(2 * DAY, click(activity, R.id.followUpReminderTwoDayButton));
        assertEquals(7 * DAY, click(activity, R.id.followUpReminderOneWeekButton));
        assertEquals(14 * DAY, click(activity, R.id.followUpReminderTwoWeekButton));
        // Only one started activity is read after three clicks, and it must be the event list.
        assertEquals(EventListActivity.class.getName(), startedActivity(activity));
    }

    private static void pick(FollowUpRemidner activity, Calendar when) {
        // The fragments are created directly and committed with commitNow so they are attached
        // before their callbacks run. The callbacks receive a null picker view.
        FollowUpRemidner.DatePickerFragment date = new FollowUpRemidner.DatePickerFragment();
        activity.getFragmentManager().beginTransaction().add(date, "datePicker").commitNow();
        // Calendar.MONTH is zero-based and is passed through unchanged, matching how
        // DatePickerDialog reports the month.
        date.onDateSet(null, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        FollowUpRemidner.TimePickerFragment time = new FollowUpRemidner.TimePickerFragment();
        activity.getFragmentManager().beginTransaction().add(time, "timePicker").commitNow();
        time.onTimeSet(null, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
    }

    @Test
    public void pickedDateAndTimeScheduleTheReminderThen() {
        FollowUpRemidner activity = open();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        // This sets 13:07 three days ahead, and the display must show it in 12-hour form as 1:07
        // PM.
        when.set(Calendar.HOUR_OF_DAY, 13);
        when.set(Calendar.MINUTE, 7);
        pick(activity, when);
        assertEquals("1:07 PM", ((TextView) activity.findViewById(R.id.followUpReminderTimeDisplayTextView)).getText().toString());

        // The expected delay is taken from the wall clock while the alarm uses elapsed realtime,
        // so the check allows up to 5000 ms of difference.
        long expected = when.getTimeInMillis() - System.currentTimeMillis();
        long delay = click(activity, R.id.followUpReminderRemindMeButton);
        assertTrue("delay " + delay + " expected " + expected, Math.abs(delay - expected) < 5000);
        assertEquals(EventListActivity.class.getName(), startedActivity(activity));
    }

    @Test
    public void unsetOrPastReminderTimeIsRefused() {
        String refused = "Date for reminder must not be before now";
        FollowUpRemidner activity = open();
        TextView dateDisplay = activity.findViewById(R.id.followUpReminderDateDisplayTextView);

        activity.findViewById(R.id.followUpReminderRemindMeButton).performClick(); // nothing picked
        assertEquals(refused, dateDisplay.getText().toString());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // One day back from now, at the current time of day.
        pick(activity, yesterday);
        activity.findViewById(R.id.followUpReminderRemindMeButton).performClick();
        assertEquals(refused, dateDisplay.getText().toString());
        // A past time writes the refusal into both the date display and the time display.
        assertEquals(refused, ((TextView) activity.findViewById(R.id.followUpReminderTimeDisplayTextView)).getText().toString());

        // Neither refused press may schedule an alarm or leave the screen.
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(startedActivity(activity));
    }
}
