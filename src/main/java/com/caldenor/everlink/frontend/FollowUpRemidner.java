/*
 * Lets the user set a reminder to follow up with one person, whose name and email arrive as intent
 * extras. The user picks a preset delay or a date and time through picker dialogs. Each preset
 * button turns straight into a delay. The picker dialogs instead write their raw values into text
 * views, and the remind-me button reads, checks and parses those views back into a delay. Every
 * path ends in scheduleNotification, which builds the alarm around a notification from
 * getNotification, whose tap action opens a pre-filled email to that person.
 */
package com.caldenor.everlink.frontend;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldenor.everlink.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FollowUpRemidner extends AppCompatActivity implements View.OnClickListener {

    private Button oneDayButton;
    private Button twoDaysButton;
    private Button oneWeekButton;
    private Button twoWeeksButton;
    private Button datePickerButton;
    private Button remindMeButton;
    private Button timePickerButton;

    private TextView userToRemindToConnectWith;
    /**
     * Used only in getNotification, as the single recipient of the follow-up email.
     */
    private String userToRemindToConnectWithsEmail;

    /**
     * These views hold the raw picker values as text: hour in 24-hour form and month as a 0-based
     * index. The remind-me branch parses them back into numbers.
     */
    private TextView hourOfDayForFollowUp;
    private TextView minuteOfDayForFollowUp;
    private TextView yearOfFollowUp;
    private TextView monthOfFollowUp;
    private TextView dayOfFollowUp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_remidner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        hourOfDayForFollowUp = (TextView) findViewById(R.id.hourOfDay);
        minuteOfDayForFollowUp = (TextView) findViewById(R.id.minute);
        yearOfFollowUp = (TextView) findViewById(R.id.year);
        monthOfFollowUp = (TextView) findViewById(R.id.month);
        dayOfFollowUp = (TextView) findViewById(R.id.day);

        userToRemindToConnectWith = (TextView) findViewById(R.id.followUpReminderUsersNameTextView);
        // The launching intent must carry extras with the keys "usersName" and "usersEmail"; the
        // name shown here is also the text later used in the notification and the email greeting.
        userToRemindToConnectWith.setText(getIntent().getExtras().getString("usersName"));

        userToRemindToConnectWithsEmail = getIntent().getExtras().getString("usersEmail");

        oneDayButton = (Button) findViewById(R.id.followUpReminderOneDayButton);
        twoDaysButton = (Button) findViewById(R.id.followUpReminderTwoDayButton);
        oneWeekButton = (Button) findViewById(R.id.followUpReminderOneWeekButton);
        twoWeeksButton = (Button) findViewById(R.id.followUpReminderTwoWeekButton);

        datePickerButton = (Button) findViewById(R.id.followUpReminderPickDateButton);
        timePickerButton = (Button) findViewById(R.id.followUpReminderTimePickerButton);
        remindMeButton = (Button) findViewById(R.id.followUpReminderRemindMeButton);


        oneDayButton.setOnClickListener(this);
        twoDaysButton.setOnClickListener(this);
        oneWeekButton.setOnClickListener(this);
        twoWeeksButton.setOnClickListener(this);
        datePickerButton.setOnClickListener(this);
        timePickerButton.setOnClickListener(this);
        remindMeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        final Intent eventListIntent = new Intent(FollowUpRemidner.this, EventListActivity.class);

        switch (view.getId()) {


            case R.id.followUpReminderOneDayButton:
                // Delays are computed in int arithmetic; the largest, two weeks, is 1,209,600,000
                // ms, still below the int limit of 2,147,483,647, and widens to long at the call.
                scheduleNotification(
                        getNotification(userToRemindToConnectWith.getText().toString() ),
                        1000 * 60 * 60 * 24);    //  1000 ms/s * 60 s/min * 60 min/hr * 24 hr = 1 day
                startActivity(eventListIntent);
                break;

            case R.id.followUpReminderTwoDayButton:
                scheduleNotification(getNotification(userToRemindToConnectWith.getText().toString() ), 1000 * 60 * 60 * 48);
                startActivity(eventListIntent);
                break;

            case R.id.followUpReminderOneWeekButton:
                scheduleNotification(getNotification(userToRemindToConnectWith.getText().toString() ), 1000 * 60 * 60 * 24 * 7);
                startActivity(eventListIntent);
                break;

            case R.id.followUpReminderTwoWeekButton:
                scheduleNotification(getNotification(userToRemindToConnectWith.getText().toString() ), 1000 * 60 * 60 * 24 * 14);
                startActivity(eventListIntent);
                break;

            case R.id.followUpReminderTimePickerButton:
                // Neither picker schedules anything; each only fills text views that the remind-me
                // branch reads later.
                DialogFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.show(getFragmentManager(), "timePicker");
                break;

            case R.id.followUpReminderPickDateButton:
                DialogFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getFragmentManager(), "datePicker");
                break;

            case R.id.followUpReminderRemindMeButton:

                //  will take the information in the text views and send it to the alarm manager for notification scheduling

                final String[] followUpReminderTimeArray = {
                        hourOfDayForFollowUp.getText().toString(),
                        minuteOfDayForFollowUp.getText().toString(),
                        dayOfFollowUp.getText().toString(),
                        monthOfFollowUp.getText().toString(),
                        yearOfFollowUp.getText().toString(),
                };

                TextView dateDisplay = (TextView) findViewById(R.id.followUpReminderDateDisplayTextView);
                TextView timeDisplay = (TextView) findViewById(R.id.followUpReminderTimeDisplayTextView);

                try {

                    // Each of the five fields must have been filled by a picker before parsing; an
                    // empty one is raised as IllegalArgumentException and handled by the second
                    // catch.
                    for (String s : followUpReminderTimeArray) {
                        if (s == null || s.length() == 0) {
                            Log.e("FollowUpReminder", "follow Up Reminder Date is invalid");
                            throw new IllegalArgumentException();
                        }
                    }

                    Date now = new Date(System.currentTimeMillis());
                    GregorianCalendar followUpTime = new GregorianCalendar();
                    // Argument order is year, month, day, hour, minute (indices 4, 3, 2, 0, 1).
                    // The month is passed as stored, which already matches the 0-based month
                    // Calendar expects. Seconds and milliseconds keep the values from the current
                    // time.
                    followUpTime.set(
                            Integer.parseInt(followUpReminderTimeArray[4]),
                            Integer.parseInt(followUpReminderTimeArray[3]),
                            Integer.parseInt(followUpReminderTimeArray[2]),
                            Integer.parseInt(followUpReminderTimeArray[0]),
                            Integer.parseInt(followUpReminderTimeArray[1]));

                    // The reminder's wall-clock time is turned into a relative delay, since
                    // scheduleNotification measures from elapsed realtime, not from the clock.
                    long timeUntilReminderInMills = followUpTime.getTimeInMillis() - System.currentTimeMillis();   //  the time from now to when the reminder will be given

                    if(timeUntilReminderInMills <= 0) {
                        throw new IllegalArgumentException();
                    }
                    scheduleNotification(
                            getNotification(userToRemindToConnectWith.getText().toString() ),
                            timeUntilReminderInMills );

                    startActivity(eventListIntent);
                    break;

                } catch (NumberFormatException e) {
                    dateDisplay.setText("Date is Invalid");
                    timeDisplay.setText("Date is Invalid");
                    Log.e("FollowUpReminder", "follow Up Reminder Date is invalid");
                } catch (IllegalArgumentException e) {
                    dateDisplay.setText("Date for reminder must not be before now");
                    timeDisplay.setText("Date for reminder must not be before now");
                }
                break;
            default:
                Log.e("FollowUpRemidner", "onClick Event not handled");
        }
    }




    //  will take a notification and the time in when that notification will show in ms
    private void scheduleNotification(Notification notification, long delay) {

        // The pending intent has the same target and request code 0 on every call, and
        // FLAG_UPDATE_CURRENT swaps in the new extras. AlarmManager.set with an equal pending
        // intent cancels the earlier alarm, so only one reminder from this screen is pending at a
        // time.
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification", notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device when
        // due. For example, a one-day delay fires 86,400,000 ms after this call, whatever the
        // clock reads.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    //  will take in a string to show who should be followed up with and return the built notification
    private Notification getNotification(String content) {


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("EverLink\nFollow Up With:");
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.everlinklogo);



        //  send user to their email client when they tap the notification
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        String[] addresses = {userToRemindToConnectWithsEmail};
        intent.putExtra(Intent.EXTRA_EMAIL, addresses); // recipients
        intent.putExtra(Intent.EXTRA_SUBJECT, "Following up");
        intent.putExtra(Intent.EXTRA_TEXT, "Hello " + userToRemindToConnectWith.getText().toString() + ":\n\n\n\n\n\n\n\nThanks,\n");
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the email
        // extras in the same pending intent.
        PendingIntent emailUserPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(emailUserPendingIntent);

        return builder.build();
    }




    //  the time picker that allows the user to input the time the notification will be given
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Receives the chosen time in 24-hour form; the picker opens on the current time and
         * follows the device's 24-hour setting.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            TextView hourTextView = (TextView) getActivity().findViewById(R.id.hourOfDay);
            // The raw 24-hour values are stored before hourOfDay is converted below, so the
            // remind-me parse gets 0–23, not the 12-hour display value.
            hourTextView.setText("" + hourOfDay);
            TextView minuteTextView = (TextView) getActivity().findViewById(R.id.minute);
            minuteTextView.setText("" + minute);

            TextView timeDisplay = (TextView) getActivity().findViewById(R.id.followUpReminderTimeDisplayTextView);
            AMPM amOrPm;
            // Converts to 12-hour display. For example, 0:05 shows as "12:05 AM", 12:30 stays
            // "12:30 PM" because 12 % 12 is 0 and is reset to 12, and 13:07 shows as "1:07 PM".
            // The %02d format pads single-digit minutes.
            if (hourOfDay <= 11) {
                amOrPm = AMPM.AM;
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }
            } else {
                amOrPm = AMPM.PM;
                hourOfDay %= 12;
                if (hourOfDay == 0) {
                    hourOfDay = 12;
                }
            }
            timeDisplay.setText(hourOfDay + ":" + String.format("%02d", minute) + " " + amOrPm);
        }

        enum AMPM {
            AM, PM
        }
    }

    //  the date picker that allows the user to input the date the notification will be given
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The month arrives 0-based; it is stored unchanged for the Calendar parse, and only the
         * display adds one, so an index of 2 is stored as "2" and shown as month 3.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView yearTextView = (TextView) getActivity().findViewById(R.id.year);
            yearTextView.setText("" + year);
            TextView monthTextView = (TextView) getActivity().findViewById(R.id.month);
            monthTextView.setText("" + month);
            TextView dayTextView = (TextView) getActivity().findViewById(R.id.day);
            dayTextView.setText("" + day);

            TextView dateDisplay = (TextView) getActivity().findViewById(R.id.followUpReminderDateDisplayTextView);
            dateDisplay.setText((month + 1) + "/" + (day) + "/" + year);
        }
    }
}
